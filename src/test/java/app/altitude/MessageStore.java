/*
 * A content provider for tests that answers queries from three static row lists. Tests empty and
 * fill these lists before the app reads them. `query` picks its result by the URI's authority and
 * then by the first path segment. It builds a `MatrixCursor` for each request and ignores
 * projection, selection and sort order, except where noted below. Rows come out in list order.
 */
package app.altitude;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts and its SMS and MMS inboxes, for the tests: one small provider registered
 * under the "com.android.contacts", "sms" and "mms" authorities, answering the URIs the app reads.
 */
public class MessageStore extends ContentProvider {
    /** {contact id, number, name, phone type} */
    static final List<Object[]> contacts = new ArrayList<>();
    /** {address, date in ms, body}, newest first */
    static final List<Object[]> sms = new ArrayList<>();
    /** {id, date in s, m_id, sender, text}, newest first */
    static final List<Object[]> mms = new ArrayList<>();

    /**
     * The lists are static, so rows stay across provider instances and across tests until this
     * runs. The test setup calls it before it registers the provider.
     */
    static void clear() {
        contacts.clear();
        sms.clear();
        mms.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // A phone lookup matches the second path segment against the stored number with `equals`,
        // so "01012345678" does not match "010-1234-5678". Each match adds a one-value row, so the
        // projection must name exactly one column.
        if (uri.getAuthority().equals(ContactsContract.AUTHORITY)) {
            if (path.get(0).equals("phone_lookup")) {
                MatrixCursor names = new MatrixCursor(projection);
                for (Object[] c : contacts)
                    if (c[1].equals(path.get(1)))
                        names.addRow(new Object[]{c[2]});
                return names;
            }
            // Any other contacts path returns whole four-value rows, so the caller's projection
            // must list four columns in the field order above.
            MatrixCursor phones = new MatrixCursor(projection);
            for (Object[] c : contacts)
                phones.addRow(c);
            return phones;
        }
        if (uri.getAuthority().equals("sms")) {
            MatrixCursor inbox = new MatrixCursor(new String[]{"address", "date", "body"});
            for (Object[] m : sms)
                inbox.addRow(m);
            return inbox;
        }
        // Only the "mms" authority is left. Its inbox rows take the first three fields of each
        // entry.
        if (path.get(0).equals("inbox")) {
            MatrixCursor inbox = new MatrixCursor(new String[]{"_id", "date", "m_id"});
            for (Object[] m : mms)
                inbox.addRow(new Object[]{m[0], m[1], m[2]});
            return inbox;
        }
        // A "part" path gets part columns. Any other first segment is taken as a message id and
        // gets that message's sender in an "address" column.
        MatrixCursor rows = new MatrixCursor(path.get(0).equals("part")
                ? new String[]{"_id", "ct", "_data", "text"} : new String[]{"address"});
        for (Object[] m : mms) {
            // The selection must be exactly "mid = " plus the id. For id 7 the part row is {107,
            // "text/plain", null, the text}. The (int) cast needs the id stored as an Integer.
            if (path.get(0).equals("part") && selection.equals("mid = " + m[0]))
                rows.addRow(new Object[]{100 + (int) m[0], "text/plain", null, m[4]});
            else if (path.get(0).equals(String.valueOf(m[0])))
                rows.addRow(new Object[]{m[3]});
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are not recorded, so tests see only the rows they put in the lists.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
