/*
 * Restores location records from backup text into the local database. addBackupDataToDB reads the
 * header and hands the body to one of two row parsers, one for the "#01" format and one for older
 * headerless text. Each parser walks the string with indexOf, fills one shared LocationRecord
 * field by field, and inserts it once a row is complete. Rows are inserted as they are parsed, so
 * a damaged row stops the import after the earlier rows are already stored. The helper, context
 * and record are static, so each new instance replaces them for all instances.
 */
package app.altitude.backup;

import android.content.Context;
import android.widget.Toast;

import app.altitude.AltitudeRecords;
import app.altitude.LocationDbHelper;
import app.altitude.R;

public class BackupImporter {
    static LocationDbHelper dbHelper;
    static Context mContext;
    /**
     * One record object is reused: each row overwrites its fields, and the same object is passed
     * to insertDB.
     */
    static AltitudeRecords.LocationRecord dbdata;

    public BackupImporter(Context context) {
        mContext = context;
        dbHelper = new LocationDbHelper(mContext, "location.db", null, 2);
        dbdata = new AltitudeRecords().getLocationDB();
    }

    /**
     * Dispatches on the header. Text starting with "#" carries a two-digit format number in
     * characters 1 and 2, and the body begins at index 4, for example "#01" plus one separator
     * character. Any other text is parsed as the old format. Returns the parser's result; a header
     * number other than 1 matches no case, so nothing is imported and false is returned.
     */
    public boolean addBackupDataToDB(String readData) {
        try {
            // Empty text makes this substring throw, and text shorter than four characters after a
            // "#" makes a later substring throw; both land in the catch below. With exactly four
            // characters, e.g. "#01" plus a newline, the body is empty and the #01 parser returns
            // false.
            String type = readData.substring(0, 1);
            if (type.equals("#")) {
                // Characters 1 and 2 are parsed as the format number, so "#01" gives 1; non-digits
                // such as "#0a" throw NumberFormatException, which is caught below.
                int idx = Integer.parseInt(readData.substring(1, 3));
                switch (idx) {
                    case 1:     //구분문자가 #01인 경우
                        readData = readData.substring(4);
                        return addBackupDataToDB_01(readData);
                }
            } else {//이전 버전의 data 복원
                return addBackupDataToDB_old(readData);
            }
            Toast.makeText(mContext, R.string.damagefile, Toast.LENGTH_SHORT).show();
            return false;
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            Toast.makeText(mContext, "일정파일이 손상되었습니다...", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public boolean addBackupDataToDB_01(String readData) {
        int arrayFrom = 0;
        int nIdx = 0;
        String strRead;
        int chunkSize = readData.length();

        // arrayFrom is the start of the next field and nIdx the delimiter that ends it; each field
        // moves arrayFrom to nIdx + 1. Example: for a body starting "12,7," the first indexOf
        // gives 2, so year is "12"; the next search starts at 3 and gives nIdx 4, so month is "7".
        do {
            nIdx = readData.indexOf(",", arrayFrom);
            // A missing delimiter anywhere in a row breaks out to the damagefile toast; the record
            // is left partly overwritten and is not inserted.
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            // Only year, month and day are guarded: a non-number here, including an empty field
            // since parseInt("") throws, ends the import with the damagefile toast and false.
            try {
                dbdata.year = Integer.parseInt(strRead);
            } catch(NumberFormatException e) {
                break;
            }

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            try {
                dbdata.month = Integer.parseInt(strRead);
            } catch(NumberFormatException e) {
                break;
            }

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            try {
                dbdata.day = Integer.parseInt(strRead);
            } catch(NumberFormatException e) {
                break;
            }

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            // Unguarded: a non-number in amORpm, hour, minute or the three float fields throws
            // NumberFormatException out of this method instead of breaking.
            dbdata.amORpm = Integer.parseInt(strRead);

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.hour = Integer.parseInt(strRead);

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.minute = Integer.parseInt(strRead);

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf("\u2519", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.address = strRead;

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.altitude = Float.parseFloat(strRead);

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.latitude = Float.parseFloat(strRead);

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.longitude = Float.parseFloat(strRead);

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf("\u2519", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.explanation = strRead;

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf("\u2519", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.etc = strRead;

            // Skips the terminator and the line break after it, \n or \r\n.
            arrayFrom = nIdx + 1;
            while (arrayFrom < chunkSize && (readData.charAt(arrayFrom) == '\r' || readData.charAt(arrayFrom) == '\n')) arrayFrom++;//구분문자 뒤의 \n까지 건너뜀
            // The row is inserted before the end check, so the last row is stored, and rows
            // already inserted are kept even if a later one fails.
            dbHelper.insertDB(dbdata);
            // Success needs the last row's terminator and line break to reach the end of the text.
            // Empty text, or trailing text with no comma, ends at the toast and returns false.
            if (arrayFrom >= chunkSize) return true;
        } while (true);
        Toast.makeText(mContext,R.string.damagefile,Toast.LENGTH_SHORT).show();
        return false;
    }

    public boolean addBackupDataToDB_old(String readData) {
        int arrayFrom = 0;
        int nIdx = 0;
        String strRead;
        int chunkSize = readData.length();

        do {
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            try {
                dbdata.year = Integer.parseInt(strRead);
            } catch(NumberFormatException e) {
                break;
            }

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            try {
                dbdata.month = Integer.parseInt(strRead);
            } catch(NumberFormatException e) {
                break;
            }

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            try {
                dbdata.day = Integer.parseInt(strRead);
            } catch(NumberFormatException e) {
                break;
            }

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.amORpm = Integer.parseInt(strRead);

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.hour = Integer.parseInt(strRead);

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.minute = Integer.parseInt(strRead);

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            // Because it ends at a comma, an address with a comma splits into two fields, and its
            // second part is parsed as altitude.
            dbdata.address = strRead;

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.altitude = Float.parseFloat(strRead);

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.latitude = Float.parseFloat(strRead);

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.longitude = Float.parseFloat(strRead);

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf(",", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.explanation = strRead;

            arrayFrom = nIdx + 1;
            nIdx = readData.indexOf("\u2519", arrayFrom);
            if (nIdx == -1) break;
            try {
                strRead = readData.substring(arrayFrom, nIdx);
            } catch(IndexOutOfBoundsException e) {
                break;
            }
            dbdata.etc = strRead;

            // Same step past the terminator and line break as in the #01 parser.
            arrayFrom = nIdx + 1;
            while (arrayFrom < chunkSize && (readData.charAt(arrayFrom) == '\r' || readData.charAt(arrayFrom) == '\n')) arrayFrom++;//구분문자 뒤의 \n까지 건너뜀
            dbHelper.insertDB(dbdata);
            // As in the #01 parser, true needs the final row's delimiters to reach the end of the
            // text.
            if (arrayFrom >= chunkSize) return true;
        } while (true);
        Toast.makeText(mContext,R.string.damagefile,Toast.LENGTH_SHORT).show();
        return false;
    }
}
