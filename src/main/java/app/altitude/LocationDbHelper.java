/*
 * Wraps SQLite access to three tables: location (saved points with time, address and note), trace
 * (coordinate points grouped by tracenumber) and tracezone (one row per trace with time and
 * address). Inserts and deletes build SQL strings, run them with execSQL and close the database.
 * The select methods return an open Cursor that the caller must close. copyTraceDbToArray loads
 * one trace's points into drawView.traceMark.traceArray. Text is embedded inside single quotes
 * after each apostrophe has been doubled.
 */
package app.altitude;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cyd.altitude.drawView.drawView;

public class LocationDbHelper extends SQLiteOpenHelper {

	public LocationDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	// 작은따옴표(') 문자를 두 개('')로 바꾼다.
	static public String addApostropheToApostrophe(String str) {
		if (str == null)
			return null;
		// Each apostrophe becomes two, so "it's" turns into "it''s" and the SQL literal still
		// holds one apostrophe.
		char chr[] = str.toCharArray();
		String temp = "";
		for (int i = 0; i < chr.length; i++) {
			if (chr[i] == '\'')
				temp += "'" + '\'';
			else
				temp += chr[i];
		}
		return temp;
	}

	// Location 테이블에 데이터 삽입(Insert)
	public boolean insertDB(AltitudeRecords.LocationRecord lRecord) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();
		{
			// The record's own fields are overwritten with the escaped text.
			lRecord.address = addApostropheToApostrophe(lRecord.address);
			lRecord.explanation = addApostropheToApostrophe(lRecord.explanation);
			lRecord.etc = addApostropheToApostrophe(lRecord.etc);

			// The values follow the column order in onCreate; null for _id lets AUTOINCREMENT
			// assign the key.
			String insert_Record = "INSERT INTO location VALUES (null,"
					+ lRecord.year + "," + lRecord.month + "," + lRecord.day
					+ "," + lRecord.amORpm + "," + lRecord.hour + ","
					+ lRecord.minute + ",'" + lRecord.address + "',"
					+ lRecord.altitude + "," + lRecord.latitude + ","
					+ lRecord.longitude + ",'" + lRecord.explanation + "','"
					+ lRecord.etc + "');";
			db.execSQL(insert_Record);
		}
		db.close();
		// Always true; a failing statement throws from execSQL instead of returning false.
		return result;
	}

	public boolean insertTraceDB(AltitudeRecords.TraceRecord tRecord) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();
		{
			// There are no text columns here, so no apostrophe escaping is needed.
			String insert_Record = "INSERT INTO trace VALUES (null,"
					+ tRecord.tracenumber + "," + tRecord.latitude + ","
					+ tRecord.longitude + ");";
			db.execSQL(insert_Record);
		}
		db.close();
		return result;
	}

	public boolean insertTraceZoneDB(AltitudeRecords.TraceZoneRecord tzRecord) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();
		{
			// SQL 문자열 안의 작은따옴표를 이스케이프하기 위하여
			tzRecord.addr = addApostropheToApostrophe(tzRecord.addr);
			tzRecord.etc = addApostropheToApostrophe(tzRecord.etc);

			String insert_Record = "INSERT INTO tracezone VALUES (null,"
					+ tzRecord.tracenumber + "," + tzRecord.year + ","
					+ tzRecord.month + "," + tzRecord.day + "," + tzRecord.hour
					+ "," + tzRecord.min + ",'" + tzRecord.addr + "','"
					+ tzRecord.etc + "');";
			db.execSQL(insert_Record);
		}
		db.close();
		return result;
	}

	public Cursor selectDB() {

		SQLiteDatabase db = this.getReadableDatabase();
		String SQL = "SELECT * FROM location";
		// The cursor is returned open and the database is not closed here; the caller owns both.
		Cursor c = db.rawQuery(SQL, null);

		return c;
	}

	public Cursor selectTraceDB(int tracenumber) {

		SQLiteDatabase db = this.getReadableDatabase();
		String id = tracenumber + "";
		String SQL = "SELECT * FROM trace WHERE tracenumber=" + id;
		Cursor c = db.rawQuery(SQL, null);

		return c;
	}

	public void copyTraceDbToArray(int tracenumber) {
		AltitudeRecords.TraceRecord tData;

		// The list is cleared first, so a trace with no rows leaves it empty.
		drawView.traceMark.traceArray.clear();
		SQLiteDatabase db = this.getReadableDatabase();
		if (db == null)
			return;

		String id = tracenumber + "";
		String SQL = "SELECT * FROM trace WHERE tracenumber=" + id;
		Cursor c = db.rawQuery(SQL, null);
		AltitudeRecords ar = new AltitudeRecords();

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();

			do {
				tData = ar.getTraceDB();
				// The trace number comes from drawView.traceMark.id, not from the row. Columns 2
				// and 3 are latitude and longitude after _id and tracenumber, and they are read as
				// float.
				tData.tracenumber = drawView.traceMark.id;
				tData.latitude = c.getFloat(2); // 위도
				tData.longitude = c.getFloat(3); // 경도

				drawView.traceMark.traceArray.add(tData);

			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		db.close();
	}

	public Cursor selectTraceZoneDB() {

		SQLiteDatabase db = this.getReadableDatabase();
		String SQL = "SELECT * FROM tracezone";
		Cursor c = db.rawQuery(SQL, null);

		return c;
	}

	/**
	 * The result is one more than the tracenumber of the last row the cursor returns, or 1 when
	 * the table is empty. This relies on that last row holding the highest number.
	 */
	public int getNextTraceNumber() {
		int nextTraceNum = 1;
		SQLiteDatabase db = this.getReadableDatabase();
		String SQL = "SELECT * FROM tracezone";
		Cursor c = db.rawQuery(SQL, null);

		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			db.close();
			return nextTraceNum;
		}

		c.moveToLast();
		// Column 1 is tracenumber; for example, if the last row holds 7, the result is 8.
		int tracenum = c.getInt(1);
		nextTraceNum = tracenum + 1;

		c.close();
		db.close();

		return nextTraceNum;
	}

	// location 테이블에서 선택한 레코드만 삭제(Delete)한다.
	public boolean deleteDB(int rec) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();

		// _id=rec 의 레코드를 삭제한다. rec는 DB자료에서 _id 열의 번호이다.
		String delete_Record = "DELETE FROM location WHERE _id=" + rec;
		db.execSQL(delete_Record);
		db.close();

		return result;
	}

	public boolean deleteTraceDB(int traceNumber) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();

		// tracenumber 에 해당하는 레코드를 모두 삭제한다.
		String delete_Record = "DELETE FROM trace WHERE tracenumber="
				+ traceNumber;
		db.execSQL(delete_Record);
		db.close();

		return result;
	}

	public boolean deleteTraceZoneDB(int traceNumber) {
		boolean result = true;
		SQLiteDatabase db = this.getWritableDatabase();

		// tracenumber 에 해당하는 레코드를 모두 삭제한다.
		String delete_Record = "DELETE FROM tracezone WHERE tracenumber="
				+ traceNumber;
		db.execSQL(delete_Record);
		db.close();

		return result;
	}

	// DB를 생성(Create)한다.
	@Override
	public void onCreate(SQLiteDatabase db) {
		String create_Table;

		// The column order here fixes the order of the values in insertDB.
		create_Table = "CREATE TABLE location (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					   + " year INTEGER, month INTEGER, day INTEGER, amORpm INTEGER, hour INTEGER, minute INTEGER"
					   + ", address TEXT,  altitude FLOAT, latitude FLOAT, longitude FLOAT, explanation TEXT, etc TEXT"
					   + ");";
		db.execSQL(create_Table);
		create_Table = "CREATE TABLE trace (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ " tracenumber INTEGER, latitude FLOAT, longitude FLOAT);";
		db.execSQL(create_Table);
		create_Table = "CREATE TABLE tracezone (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ " tracenumber INTEGER, "
				+ " year INTEGER, month INTEGER, day INTEGER, hour INTEGER, min INTEGER, addr Text, etc Text"
				+ ");";
		db.execSQL(create_Table);
	}

	// DB를 새로 업그레이드 할때 (버전을 올릴때) 생성자의 마지막에 들어가는 숫자를 다르게 바꿔줘야 한다.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion : 어플이 이전에 사용되었던 버전 , newVersion : 새로 설치된 버전
		String create_Table;

		// A database created at version 1 has only the location table, so this adds trace and
		// tracezone and keeps the existing location rows.
		if(oldVersion < 2){
			// 1 : 어플이 버전 1로 설치되었었다.
			create_Table = "CREATE TABLE trace (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ " tracenumber INTEGER, latitude FLOAT, longitude FLOAT"
					+");";
			db.execSQL(create_Table);
			create_Table = "CREATE TABLE tracezone (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ " tracenumber INTEGER, "
					+ " year INTEGER, month INTEGER, day INTEGER, hour INTEGER, min INTEGER, addr Text, etc Text"
					+ ");";
			db.execSQL(create_Table);
		}
	}

}
