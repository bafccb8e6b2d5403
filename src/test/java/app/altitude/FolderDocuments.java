package app.altitude;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The folder picker's side for the tests: answers the documents contract's child listing of a
 * picked tree and opens its documents, over one folder of files. (Robolectric's content resolver
 * cannot reach a DocumentsProvider's queries, so this is a plain provider of the same URIs.)
 */
public class FolderDocuments extends ContentProvider {
    static final String AUTHORITY = "app.altitude.test.documents";
    /**
     * A test must set this before any query or openFile call.
     */
    static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor has only the columns the caller asked for, and MatrixCursor drops values
        // added for any other column.
        MatrixCursor cursor = new MatrixCursor(projection);
        // The uri is not read, so every tree and parent gives the same listing of the folder's
        // direct entries.
        for (File file : folder.listFiles())
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, file.getName())
                    .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                    .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                    .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain");
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The document id is the file name that query handed out. The file always opens read-only,
        // whatever mode is asked.
        return ParcelFileDescriptor.open(new File(folder, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not served: insert, delete and update change nothing.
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
