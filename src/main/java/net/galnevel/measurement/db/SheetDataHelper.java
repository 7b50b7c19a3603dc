/*
 * Keeps the rows of one SQLite table, menu03_sheet, in measurement.db through SQLiteOpenHelper;
 * each row holds a dtype, a name, a data text and an rdate time, keyed by an autoincrement id.
 * Writes (insert, update, delete) get the writable database, wait in one-second steps while the
 * handle is read-only, run the statement and close the database. The list and single-row reads map
 * each cursor row onto a SheetData, carrying the id into its seq so that later update and delete
 * calls by seq can find the row. The table is created from onCreate and again from
 * initADDataTable, which uses IF NOT EXISTS so it does nothing on a database that already has the
 * table; onUpgrade drops the table and its rows before recreating it.
 */
package net.galnevel.measurement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import net.galnevel.measurement.widget.myLog;

public class SheetDataHelper extends SQLiteOpenHelper {
	
    private static String TAG = "SheetDataHelper";
    private static final String DATABASE_NAME = "measurement.db";
    /**
     * Raising this number makes the helper run onUpgrade on an existing database, which removes
     * every stored row.
     */
    private static int DATABASE_VERSION = 1;
    /**
     * Used only by checkOldDataBase, which opens the file at this path directly rather than
     * through the helper.
     */
    private final String DATABASE_PATH = "/data/data/net.galnevel.measurement/databases/"; 
    private final String TABLE_CONTACTS = "menu03_sheet";
 
    /**
     * Column names are public so callers can pass them as the column arguments of
     * getADData(String, String) and getADDataCount(String, String).
     */
    public final String PNO = "id";
    public final String M_DTYPE = "dtype";
    public final String M_NAME = "name";
    public final String M_DATA = "data";
    public final String M_RDATE = "rdate";
 
    public SheetDataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
	@Override
    public void onCreate(SQLiteDatabase db) {
        try {
	        // SQLite gives the declared type LONG numeric affinity, so rdate millisecond values
	        // are stored as integers.
	        String CREATE_CONTACTS_TABLE = "CREATE TABLE "+TABLE_CONTACTS+"("
					+PNO+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+M_DTYPE+" INTEGER,"
					+M_NAME+" TEXT,"
					+M_DATA+" TEXT,"
					+M_RDATE+" LONG"
					+")";
	        db.execSQL(CREATE_CONTACTS_TABLE);
	        myLog.d(TAG,TABLE_CONTACTS+" Table is created!");
		} catch (SQLException e) {
			myLog.e(TAG, "CREATE TABLE Error: "+e.toString());
		}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
	        // No rows are carried over: the whole table is dropped whatever the old and new
	        // versions are.
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
	        myLog.d(TAG,TABLE_CONTACTS+" Table is droped!");
        } catch (SQLException e) {
			myLog.e(TAG, "DROP TABLE Error: "+e.toString());
		}
        // Runs even when the drop failed, in which case its CREATE TABLE fails and is only logged.
        onCreate(db);
    }
    
    /**
     * Returns true when the file at the fixed path opens read-only; a missing or unopenable file
     * throws SQLiteException, which is caught and leaves checkDB null, so the result is false.
     * Because it bypasses the helper, it neither creates nor upgrades the database.
     */
    public boolean checkOldDataBase() {
    	SQLiteDatabase checkDB = null;
     
    	try {
    		String myPath = DATABASE_PATH + DATABASE_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
     
    	} catch (SQLiteException e) {
    		e.printStackTrace();
    	}
     
    	if(checkDB != null) {
    		// The handle is only a probe; the return below checks only that it was non-null, so
    		// closing it first does not change the result.
    		checkDB.close();
    	}
     
    	return checkDB != null ? true : false;
    }   
 
    /**
     * getWritableDatabase opens the database through the helper first, which may itself run
     * onCreate or onUpgrade; IF NOT EXISTS then turns the statement into a no-op when the table is
     * already present.
     */
    public void initADDataTable() {
    	SQLiteDatabase db = this.getWritableDatabase();
    	
	    try {
			String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_CONTACTS+"("
					+PNO+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+M_DTYPE+" INTEGER,"
					+M_NAME+" TEXT,"
					+M_DATA+" TEXT,"
					+M_RDATE+" LONG"
					+")";
			db.execSQL(CREATE_CONTACTS_TABLE);
			myLog.d(TAG,TABLE_CONTACTS+" Table is created!");
	    } catch (SQLException e) {
			myLog.e(TAG, "CREATE TABLE Error: "+e.toString());
		}
    }
    
    
    // insert
    public long addADData(SheetData contact) {
    	long time = System.currentTimeMillis();
		// Stays 0 only if an SQLException escapes before the insert; db.insert itself returns -1
		// on failure, and AUTOINCREMENT ids start at 1, so 0 and -1 never name a row.
		long result=0;
		
		try {
	        // wait until the database is writable
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	// Closes and reopens the database once a second until the handle is writable; there is
	    	// no limit, so the calling thread blocks for as long as it stays read-only.
	    	while (db.isReadOnly()) {
				SystemClock.sleep(1000);
		    	db.close();
		    	db = this.getWritableDatabase();
			}
		    ContentValues values = new ContentValues();
		    // The id is not put, so SQLite assigns the next autoincrement value and any seq
		    // already set on the SheetData is ignored.
		    values.put(M_DTYPE, contact.getDtype());
		    values.put(M_NAME, contact.getName());
		    values.put(M_DATA, contact.getData());
		    values.put(M_RDATE, contact.getRdate());
		    
	        // 3. insert
		    result = db.insert(TABLE_CONTACTS, null, values);
	     
	        // 4. close
	        db.close();
	        	        
	        // On success result is the id of the new row, which getADData(int), deleteADData(int)
	        // and getADDataValue take.
	        myLog.d(TAG,TABLE_CONTACTS+" Add new Row! : "+result);
		} catch (SQLException e) {
			myLog.e(TAG, "INSERT ROW Error: "+e.toString());
		}
        
        return result;
    }
 
    // 2. get contact
    public SheetData getADData(int pNo) throws SQLException {
        // 1. get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();
     
        // 2. build query
        Cursor cursor = 
                db.query(	TABLE_CONTACTS, // a. table
	        				new String[] {M_DTYPE,M_NAME,M_DATA,M_RDATE}, // b. column names
	        				PNO+"=?", // c. selections 
	        				new String[] { String.valueOf(pNo) }, // d. selections args
	        				null, // e. group by
	        				null, // f. having
	        				null); // g. order by
	     
        // 3. if we got results get the first one; with no row for this id null is returned
        if (!cursor.moveToFirst()) {
            // The cursor is closed on both the empty and the found path; this method leaves the
            // database itself open.
            cursor.close();
            return null;
        }
     
        // 4. build data object
        SheetData contact = new SheetData(	cursor.getInt(cursor.getColumnIndex(M_DTYPE)), // dtype
												cursor.getString(cursor.getColumnIndex(M_NAME)), // name
												cursor.getString(cursor.getColumnIndex(M_DATA)), // data
												cursor.getLong(cursor.getColumnIndex(M_RDATE))); // rdate
        myLog.d(TAG,TABLE_CONTACTS+" ("+pNo+") getRow!");
        // The id is not among the columns read, so the seq is set from the id asked for; update
        // and delete then find this row.
        contact.setSeq(pNo);
        cursor.close();
        // 5. return data
        return contact;
    }
    
    // Select All Query
    public ArrayList<SheetData> getAllADData() throws SQLException {
        // Rows come back newest rdate first; an empty table gives an empty list, not null.
        ArrayList<SheetData> contactList = new ArrayList<SheetData>();
     
        // 1. build the query
        String selectQuery = "SELECT * FROM "+TABLE_CONTACTS+ " ORDER BY " + M_RDATE + " DESC";
     
        // 2. get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
     
        // 3. go over each row, build data and add it to list
        SheetData contact = null;
        // moveToFirst is false for an empty result, so the do-while body runs only when at least
        // one row exists.
        if (cursor.moveToFirst()) {
            do {
                contact = new SheetData();
                // SELECT * includes the id column, so seq is read from the row here rather than
                // passed in.
                contact.setSeq(cursor.getInt(cursor.getColumnIndex(PNO)));
                contact.setDtype(cursor.getInt(cursor.getColumnIndex(M_DTYPE)));
                contact.setName(cursor.getString(cursor.getColumnIndex(M_NAME)));
                contact.setData(cursor.getString(cursor.getColumnIndex(M_DATA)));
                contact.setRdate(cursor.getLong(cursor.getColumnIndex(M_RDATE)));
                // Add contact to contacts
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closes the database after reading; the next call reopens it through the helper.
        db.close();
        myLog.d(TAG,TABLE_CONTACTS+" Get all rows: "+contactList.size());
        
        // 4. return contacts
        return contactList;
    }
    
    // Select all rows of one dtype
    public ArrayList<SheetData> getAllADData(int dtype) throws SQLException {
        // The int dtype is joined into the SQL in quotes, for example 3 gives WHERE dtype = '3';
        // the column's integer affinity turns '3' into 3 for the comparison, and only digits and a
        // minus sign can enter the text. Order is newest rdate first.
        ArrayList<SheetData> dataList = new ArrayList<SheetData>();
     
        // 1. build the query
        String selectQuery = "SELECT * FROM "+TABLE_CONTACTS+ " WHERE "+M_DTYPE+" = \'"+dtype+"\'" + " ORDER BY " + M_RDATE + " DESC";
     
        // 2. get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
     
        // 3. go over each row, build data and add it to list
        SheetData contact = null;
        if (cursor.moveToFirst()) {
            do {
            	contact = new SheetData();
                contact.setSeq(cursor.getInt(cursor.getColumnIndex(PNO)));
                contact.setDtype(cursor.getInt(cursor.getColumnIndex(M_DTYPE)));
                contact.setName(cursor.getString(cursor.getColumnIndex(M_NAME)));
                contact.setData(cursor.getString(cursor.getColumnIndex(M_DATA)));
                contact.setRdate(cursor.getLong(cursor.getColumnIndex(M_RDATE)));
                // Add contact to contacts
                dataList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        myLog.d(TAG,TABLE_CONTACTS+" Get all rows: "+dataList.size());
        
        // 4. return contacts
        return dataList;
    }
    
	/**
	 * dbField is pasted into the SQL as a column name while fName is bound as an argument; with
	 * "dtype" and "3" the column's integer affinity makes the bound text match stored 3. No ORDER
	 * BY is given, so row order is whatever SQLite returns, and the database is left open.
	 */
	public List<SheetData> getADData(String dbField, String fName) throws SQLException {
        List<SheetData> dataList = new ArrayList<SheetData>();
        
        // 1. build the query
        String selectQuery = "SELECT * FROM "+TABLE_CONTACTS+" WHERE "+dbField+" = ? ";
     
        // 2. get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { fName });
     
        // 3. go over each row, build data and add it to list
        SheetData data = null;
        if (cursor.moveToFirst()) {
            do {
            	data = new SheetData();
                data.setSeq(cursor.getInt(cursor.getColumnIndex(PNO)));
                data.setDtype(cursor.getInt(cursor.getColumnIndex(M_DTYPE)));
                data.setName(cursor.getString(cursor.getColumnIndex(M_NAME)));
                data.setData(cursor.getString(cursor.getColumnIndex(M_DATA)));
                data.setRdate(cursor.getLong(cursor.getColumnIndex(M_RDATE)));
                // Add contact to contacts
                dataList.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        myLog.d(TAG,TABLE_CONTACTS+" Get rows from "+dbField+"= \'"+fName+"\': "+dataList.size());
        
        // 4. return contacts
        return dataList;
    }
    
    /**
     * Matches the row by contact.getSeq() and overwrites all four data columns; returns the number
     * of rows changed, 0 when no row has that id.
     */
    public int updateADData(SheetData contact) throws SQLException {
    	SQLiteDatabase db = this.getWritableDatabase();
    	while (db.isReadOnly()) {
			SystemClock.sleep(1000);
	    	db.close();
	    	db = this.getWritableDatabase();
		}
        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(M_DTYPE, contact.getDtype());
        values.put(M_NAME, contact.getName());
        values.put(M_DATA, contact.getData());
        values.put(M_RDATE, contact.getRdate());
        // Logged before the update runs; the outcome is logged after it.
        myLog.d(TAG,TABLE_CONTACTS+" Update row!");
     
        // 3. updating row
        int i = db.update(TABLE_CONTACTS, // table
                values, // column/value
                PNO+" = ?", // selections
                new String[] { String.valueOf(contact.getSeq()) }); //selection
     
        // 4. close
        db.close();
        // With id as primary key i is 0 or 1, so any non-zero count means the row was found.
        myLog.d(TAG,TABLE_CONTACTS+" updateADData "+((i!=0)?"SUCCESS":"FAIL"));
        return i;
    }
    
    // Deleting single contact
    public int deleteADData(SheetData contact) throws SQLException {
    	// Deletes the row whose id equals the seq of the given SheetData, such as one returned by
    	// getAllADData, and returns how many rows went.
    	SQLiteDatabase db = this.getWritableDatabase();
    	while (db.isReadOnly()) {
			SystemClock.sleep(1000);
	    	db.close();
	    	db = this.getWritableDatabase();
		}
        // 2. delete
        int i = db.delete(TABLE_CONTACTS,
        		PNO+" = ?",
                new String[] { String.valueOf(contact.getSeq()) });
     
        // 4. close
        db.close();
        myLog.d(TAG,TABLE_CONTACTS+" 1 deleteADData Delete "+((i!=0)?"SUCCESS":"FAIL"));
        return i;
    }
    
    // Deleting all rows
    public int deleteAllADData() throws SQLException {
    	// A null where clause removes every row; AUTOINCREMENT still keeps its counter, so later
    	// inserts do not reuse old ids.
    	SQLiteDatabase db = this.getWritableDatabase();
    	while (db.isReadOnly()) {
			SystemClock.sleep(1000);
	    	db.close();
	    	db = this.getWritableDatabase();
		}
        // 2. delete
        int i = db.delete(TABLE_CONTACTS,
                null,
                null);
     
        // 4. close
        db.close();
        myLog.d(TAG,TABLE_CONTACTS+" deleteADDataAll "+((i!=0)?"SUCCESS":"FAIL"));
        return i;
    }
    
    // Deleting single contact
    public int deleteADData(int pNo) throws SQLException {
    	// Same as the SheetData overload but takes the id directly, for example the value returned
    	// by addADData.
    	SQLiteDatabase db = this.getWritableDatabase();
    	while (db.isReadOnly()) {
			SystemClock.sleep(1000);
	    	db.close();
	    	db = this.getWritableDatabase();
		}
        // 2. delete
        int i = db.delete(TABLE_CONTACTS,
                PNO+" = ?",
                new String[] { String.valueOf(pNo) });
     
        // 4. close
        db.close();
        myLog.d(TAG,TABLE_CONTACTS+" 2 deleteADData Delete "+((i!=0)?"SUCCESS":"FAIL"));
        return i;
    }
    
    // Deleting contacts by name
    public int deleteADData(String mName) throws SQLException {
    	// Several rows may share a name and all of them are removed; i is how many.
    	SQLiteDatabase db = this.getWritableDatabase();
    	while (db.isReadOnly()) {
			SystemClock.sleep(1000);
	    	db.close();
	    	db = this.getWritableDatabase();
		}
        // 2. delete
        int i = db.delete(TABLE_CONTACTS,
        		M_NAME+" = ?",
                new String[] { mName });
     
        // 4. close
        db.close();
        // Logs SUCCESS only when exactly one row went, so deleting two rows of the same name logs
        // FAIL while returning 2.
        myLog.d(TAG,TABLE_CONTACTS+" 3 deleteADData Delete "+((i==1)?"SUCCESS":"FAIL"));
        return i;
    }
    
    // Get contacts Count
    public int getADDataCount() throws SQLException {
        // COUNT(*) always returns one row, so column 0 holds the count, 0 for an empty table.
        String countQuery = "SELECT COUNT(*) FROM "+TABLE_CONTACTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
        	cursor.moveToFirst();
        	count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        myLog.d(TAG,TABLE_CONTACTS+" Get count: "+count);
        
        return count;
    }
    
    // Get contacts Count
    public int getADDataCount(String columnName, String columnValue) throws SQLException {
        // columnName is placed into the SQL text as a column name; only columnValue is bound as an
        // argument.
        String countQuery = "SELECT COUNT(*) FROM "+TABLE_CONTACTS+" WHERE "+columnName+" = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[] { columnValue });
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
        	cursor.moveToFirst();
        	count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        myLog.d(TAG,TABLE_CONTACTS+" "+columnName+" = \'"+columnValue+"\'"+", Get count: "+count);
        
        return count;
    }
    
    // Get ADData value
    public String getADDataValue(String columnName, int pNo) throws SQLException {
    	// Stays empty when no row has that id or the value is NULL, which falls to the default
    	// branch.
    	String result = "";
        // The id is quoted, but the INTEGER primary key compares '5' equal to 5, so the right row
        // is found.
        String selectQuery = "SELECT "+columnName+" FROM "+TABLE_CONTACTS+" WHERE "+PNO+" = \'"+pNo+"\'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int type = 0;
        if (cursor != null && cursor.getCount() > 0) {
        	cursor.moveToFirst();
        	type = cursor.getType(0);
        	switch (type) {
			case Cursor.FIELD_TYPE_BLOB:
				result = String.valueOf(cursor.getBlob(0));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				// REAL values are read through getFloat, so they come back at float precision.
				result = String.valueOf(cursor.getFloat(0));
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				// INTEGER values are read as long, so millisecond dates such as rdate come back
				// whole.
				result = String.valueOf(cursor.getLong(0));
				break;
			case Cursor.FIELD_TYPE_STRING:
				result = cursor.getString(0);
				break;

			default:
				break;
			}
        }
        cursor.close();
        db.close();
        return result;
    }
    
    /**
     * Drops the table without recreating it, so later reads and writes fail until initADDataTable
     * creates it again.
     */
    public void dropADDataTable() throws SQLException {
    	SQLiteDatabase db = this.getWritableDatabase();
    	String dropQuery = "DROP TABLE IF EXISTS "+TABLE_CONTACTS;
    	db.execSQL(dropQuery);
    }
 
}
