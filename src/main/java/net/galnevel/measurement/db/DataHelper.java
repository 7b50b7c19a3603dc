/*
 * Stores records in one SQLite table, files, with an autoincrement id and four text columns, and
 * converts rows to and from DataContact. Inserts, updates and deletes first loop on
 * getWritableDatabase until the handle is not read-only, then run and close the connection. Rows
 * can be read by id, all at once sorted by date, by any column value, as counts or as a single
 * column. checkOldDataBase and getAllADDataOLD open the database file at a fixed path directly
 * instead of through the helper. A version change drops the table, losing every row.
 */
package net.galnevel.measurement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.galnevel.measurement.widget.myLog;

public class DataHelper extends SQLiteOpenHelper {

	private static String TAG = "DataHelper";
	private static final String DATABASE_NAME = "measurement.db";
	/**
	 * Raising this makes onUpgrade run on existing installs, which drops and recreates the table
	 * with no rows kept.
	 */
	private static int DATABASE_VERSION = 1;
	/**
	 * Used only by checkOldDataBase and getAllADDataOLD, which open the file at this path
	 * directly.
	 */
	private final String DATABASE_PATH = "/data/data/net.galnevel.measurement/databases/";
	private final String TABLE_CONTACTS = "files";
	public final String PNO = "id";
	public final String M_DATA = "data";
	public final String M_PROJECT = "project";
	public final String M_DATE = "date";
	public final String M_NAME = "name";

	/**
	 * The table is created through onCreate the first time a new database is opened for reading or
	 * writing.
	 */
	public DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failure here is only logged; the table then stays missing until initADDataTable
		// creates it.
		try {
			String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "( "
					+ PNO + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ M_DATA + " TEXT,"
					+ M_PROJECT + " TEXT,"
					+ M_DATE + " TEXT,"
					+ M_NAME + " TEXT"
					+ ")";
			db.execSQL(CREATE_CONTACTS_TABLE);
			myLog.d(TAG, "files Table is created!");
		} catch (SQLException e) {
			myLog.e(TAG, "CREATE TABLE Error: " + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
			myLog.d(TAG, "files Table is droped!");
		} catch (SQLException e) {
			myLog.e(TAG, "DROP TABLE Error: " + e.toString());
		}
		// Runs even if the drop failed; the CREATE then fails on the existing table and is only
		// logged.
		onCreate(db);
	}

	/**
	 * True only when the directory exists and the database file there opens read-only; an open
	 * failure is caught and gives false.
	 */
	public boolean checkOldDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DATABASE_PATH;
			if(new File(DATABASE_PATH).exists() && new File(DATABASE_PATH).isDirectory())
				checkDB = SQLiteDatabase.openDatabase(myPath + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return (checkDB != null) ? true : false;
	}

	public void initADDataTable() {
		SQLiteDatabase db = getWritableDatabase();
		try{
			// IF NOT EXISTS lets this run any number of times; an existing table keeps its rows.
			String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + "( "
					+ PNO + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ M_DATA + " TEXT,"
					+ M_PROJECT + " TEXT,"
					+ M_DATE + " TEXT,"
					+ M_NAME + " TEXT"
					+ ")";
			db.execSQL(CREATE_CONTACTS_TABLE);
			myLog.d(TAG, "files Table is created!");
		} catch (SQLException e) {
			myLog.e(TAG, "CREATE TABLE Error: " + e.toString());
		}
	}

	public long addADData(DataContact contact) {
		long time = System.currentTimeMillis();
		long count = 0;
		try {
			SQLiteDatabase db;
			// Retries with a one-second sleep, closing the handle each time, as long as the
			// database comes back read-only; there is no limit on attempts.
			for (db = this.getWritableDatabase(); db.isReadOnly(); db = this.getWritableDatabase()) {
				SystemClock.sleep(1000);
				db.close();
			}
			ContentValues values = new ContentValues();
			values.put(M_DATA, contact.getData());
			values.put(M_PROJECT, contact.getProject());
			values.put(M_DATE, contact.getDate());
			values.put(M_NAME, contact.getName());
			// insert returns the new row id, or -1 if the row could not be inserted; a caught
			// SQLException leaves count at 0.
			count = db.insert(TABLE_CONTACTS, null, values);
			db.close();
			myLog.d(TAG, "files Add new Row! : " + count);
		} catch (SQLException e) {
			myLog.e(TAG, "INSERT ROW Error: " + e.toString());
		}
		return count;
	}

	public DataContact getADData(int no) throws SQLException {
		SQLiteDatabase db = this.getReadableDatabase();
		// With no row for this id null is returned.
		Cursor cursor = db.query(TABLE_CONTACTS, new String[]{M_DATA, M_PROJECT, M_DATE, M_NAME}, PNO + "=?", new String[]{ String.valueOf(no)}, null, null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		DataContact contact = new DataContact(
				cursor.getString(cursor.getColumnIndex(M_DATA)),
				cursor.getString(cursor.getColumnIndex(M_PROJECT)),
				cursor.getString(cursor.getColumnIndex(M_DATE)),
				cursor.getString(cursor.getColumnIndex(M_NAME))
		);
		myLog.d(TAG, "files (" + no + ") getRow!");
		// The id is not among the columns read; set it so update and delete find this row.
		contact.setNo(no);
		cursor.close();
		return contact;
	}

	public ArrayList<DataContact> getAllADData() throws SQLException {
		ArrayList<DataContact> contactList = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		// date is TEXT, so the sort is by string: in descending order "9" comes before "10", and
		// dates must be stored in a form that sorts correctly as text.
		String selectQuery = "SELECT * FROM " + TABLE_CONTACTS + " ORDER BY " + M_DATE + " DESC";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				DataContact contact = new DataContact();
				contact.setNo(cursor.getInt(cursor.getColumnIndex(PNO)));
				contact.setData(cursor.getString(cursor.getColumnIndex(M_DATA)));
				contact.setProject(cursor.getString(cursor.getColumnIndex(M_PROJECT)));
				contact.setDate(cursor.getString(cursor.getColumnIndex(M_DATE)));
				contact.setName(cursor.getString(cursor.getColumnIndex(M_NAME)));

				contactList.add(contact);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		myLog.d(TAG, "files Get all rows: " + contactList.size());
		return contactList;
	}

	public ArrayList<DataContact> getAllADDataOLD() throws SQLException{
		ArrayList<DataContact> contactList = new ArrayList<>();
		// Bypasses the helper: no table is created, and a missing file makes openDatabase throw
		// instead of returning an empty list.
		SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
		String selectQuery = "SELECT * FROM " + TABLE_CONTACTS + " ORDER BY " + M_DATE + " DESC";
		Cursor cursor = checkDB.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				DataContact contact = new DataContact();
				contact.setNo(cursor.getInt(cursor.getColumnIndex(PNO)));
				contact.setData(cursor.getString(cursor.getColumnIndex(M_DATA)));
				contact.setProject(cursor.getString(cursor.getColumnIndex(M_PROJECT)));
				contact.setDate(cursor.getString(cursor.getColumnIndex(M_DATE)));
				contact.setName(cursor.getString(cursor.getColumnIndex(M_NAME)));

				contactList.add(contact);
			} while (cursor.moveToNext());
		}
		cursor.close();
		checkDB.close();
		myLog.d(TAG,"files Get all rows: " + contactList.size());
		return contactList;
	}

	public List<DataContact> getADData(String key, String value) throws SQLException {
		// Only value is quoted and escaped; key goes into the SQL as written, so it must be one of
		// the column names. A null value becomes the text "null" through String.valueOf and
		// matches only that string.
		String selectQuery = "SELECT * FROM " + TABLE_CONTACTS + " WHERE "  + key + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(value)) + " ";
		List<DataContact> contactList = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				DataContact contact = new DataContact();
				contact.setNo(cursor.getInt(cursor.getColumnIndex(PNO)));
				contact.setData(cursor.getString(cursor.getColumnIndex(M_DATA)));
				contact.setProject(cursor.getString(cursor.getColumnIndex(M_PROJECT)));
				contact.setDate(cursor.getString(cursor.getColumnIndex(M_DATE)));
				contact.setName(cursor.getString(cursor.getColumnIndex(M_NAME)));
				contactList.add(contact);
			} while (cursor.moveToNext());
		}
		cursor.close();
		myLog.d(TAG, "files Get rows from " + key + "= '" +  value + "': " + contactList.size());
		return contactList;
	}

	public int updateADData(DataContact contact) throws SQLException {
		SQLiteDatabase db;
		for (db = this.getWritableDatabase(); db.isReadOnly(); db = this.getWritableDatabase()) {
			SystemClock.sleep(1000);
			db.close();
		}
		ContentValues values = new ContentValues();
		values.put(M_DATA, contact.getData());
		values.put(M_PROJECT, contact.getProject());
		values.put(M_DATE, contact.getDate());
		values.put(M_NAME, contact.getName());
		myLog.d(TAG, "files Update row!");
		// Matches by getNo, so the contact must carry the id read from the table; the result is
		// the number of rows changed, 0 when no row has that id.
		int r = db.update(TABLE_CONTACTS, values, PNO + " = ?", new String[]{String.valueOf(contact.getNo())});
		db.close();
		myLog.d(TAG, "files updateADData " + (r!=0 ? "SUCCESS":"FAIL"));
		return r;
	}

	public int deleteADData(DataContact contact) throws SQLException {
		SQLiteDatabase db;
		for (db = this.getWritableDatabase(); db.isReadOnly(); db = this.getWritableDatabase()) {
			SystemClock.sleep(1000);
			db.close();
		}
		int r =  db.delete(TABLE_CONTACTS, PNO + " = ?", new String[]{String.valueOf(contact.getNo())});
		db.close();
		myLog.d(TAG, "files 1 deleteADData Delete " + (r!=0 ? "SUCCESS":"FAIL"));
		return r;
	}

	public int deleteAllADData() throws SQLException {
		SQLiteDatabase db;
		for (db = this.getWritableDatabase(); db.isReadOnly(); db = this.getWritableDatabase()) {
			SystemClock.sleep(1000);
			db.close();
		}
		// A null where clause deletes every row and returns how many were removed; the table
		// itself stays.
		int r =  db.delete(TABLE_CONTACTS, null, null);
		db.close();
		myLog.d(TAG, "files deleteADDataAll " + (r!=0 ? "SUCCESS":"FAIL"));
		return r;
	}


	public int deleteADData(int no) throws SQLException {
		SQLiteDatabase db;
		for (db = this.getWritableDatabase(); db.isReadOnly(); db = this.getWritableDatabase()) {
			SystemClock.sleep(1000);
			db.close();
		}
		int r =  db.delete(TABLE_CONTACTS, PNO + " = ?", new String[]{String.valueOf(no)});
		db.close();
		myLog.d(TAG, "files 2 deleteADData Delete " + (r!=0 ? "SUCCESS":"FAIL"));
		return r;
	}

	public int deleteADData(String project) throws SQLException {
		SQLiteDatabase db;
		for (db = this.getWritableDatabase(); db.isReadOnly(); db = this.getWritableDatabase()) {
			SystemClock.sleep(1000);
			db.close();
		}
		// Removes every row of the project; the log says SUCCESS only for exactly one row, while
		// the return value is the full count, e.g. 3.
		int r =  db.delete(TABLE_CONTACTS, M_PROJECT + " = ?", new String[]{String.valueOf(project)});
		db.close();
		myLog.d(TAG, "files 3 deleteADData Delete " + (r==1 ? "SUCCESS":"FAIL"));
		return r;
	}

	public int getADDataCount() throws SQLException {

		String countQuery = "SELECT COUNT(*) FROM " + TABLE_CONTACTS;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		int count = 0;
		// COUNT(*) always yields one row, so count becomes that row's single value.
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			count = cursor.getInt(0);
		}

		cursor.close();
		db.close();
		myLog.d(TAG, "files Get count: " + count);
		return count;
	}

	public int getADDataCount(String key, String value) throws SQLException {

		String countQuery = "SELECT COUNT(*) FROM " + TABLE_CONTACTS + " WHERE "  + key + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(value));

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		int count = 0;
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			count = cursor.getInt(0);
		}

		cursor.close();
		db.close();
		myLog.d(TAG, "files " + key + " = '" +  value + "', Get count: " + count);
		return count;
	}

	public String getADDataValue(String key, int no) throws SQLException {

		// For no = 5 the id is compared with the quoted text '5', which SQLite converts to an
		// integer because the id column has integer affinity. key is inserted unescaped as the
		// column to read.
		String selectQuery = "SELECT " + key +" FROM " + TABLE_CONTACTS + " WHERE " + PNO + " = '" + no +"'";

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery , null);

		// Stays empty when no row matches or the column holds NULL, since no branch below handles
		// that type.
		String value = "";

		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			if(cursor.getType(0) == Cursor.FIELD_TYPE_INTEGER){
				value = String.valueOf(cursor.getInt(0));
			} else if(cursor.getType(0) == Cursor.FIELD_TYPE_FLOAT){
				value = String.valueOf(cursor.getFloat(0));
			} else if(cursor.getType(0) == Cursor.FIELD_TYPE_STRING){
				value = cursor.getString(0);
			} else if(cursor.getType(0) == Cursor.FIELD_TYPE_BLOB){
				value = String.valueOf(cursor.getBlob(0));
			}
		}
		cursor.close();
		db.close();
		return value;
	}

	/**
	 * Afterwards the other methods fail on the missing table until initADDataTable runs; onCreate
	 * is not called again because the version has not changed.
	 */
	public void dropADDataTable() throws SQLException {
		SQLiteDatabase db = getWritableDatabase();
		String query = "DROP TABLE IF EXISTS " + TABLE_CONTACTS;
		db.execSQL(query);
	}
}
