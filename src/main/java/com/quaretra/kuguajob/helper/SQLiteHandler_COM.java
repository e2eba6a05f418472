/*
 * Stores company account records in the com_info table of its own database file, kuguajob_com_api,
 * following the same SQLiteOpenHelper pattern as the user store. onCreate builds the table on
 * first open. onUpgrade drops and rebuilds the table when DATABASE_VERSION is raised, which
 * discards saved rows. addCom inserts a row, getComDetails returns the first row as a map,
 * getRowCount counts rows and deleteUsers clears the table, and each of them opens and closes its
 * own connection.
 */
package com.quaretra.kuguajob.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class SQLiteHandler_COM extends SQLiteOpenHelper {

	// All Static variables
	public static final String TAG = "[" + SQLiteHandler_COM.class.getSimpleName()+ "]";

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "kuguajob_com_api";

	// Company table name
	private static final String TABLE_COMINFO = "com_info";

	// Company table column names
	private static final String KEY_COMID = "com_id";
	private static final String KEY_ACC = "acc";
	private static final String KEY_FULLNAME = "fullname";
	private static final String KEY_DISPLAYNAME = "displayname";

	public SQLiteHandler_COM(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Create tables
	@Override
	public void onCreate(SQLiteDatabase db) {

		// No column is a key or unique, so calling addCom twice with the same com_id stores two
		// rows. getRowCount would then report 2 while getComDetails still returns a single record.
		String CREATE_COMINFO_TABLE = "CREATE TABLE " + TABLE_COMINFO + "("
				+ KEY_COMID + " TEXT, "
				+ KEY_ACC + " TEXT, "
				+ KEY_FULLNAME + " TEXT, "
				+ KEY_DISPLAYNAME + " TEXT)";
		db.execSQL(CREATE_COMINFO_TABLE);

		Log.d("==>Log<==", TAG + "Database tables created");
	}



	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMINFO);

		// Create tables again
		onCreate(db);
	}



	/**
	 * Storing company details in database
	 * */
	public void addCom(String com_id, String acc, String fullname, String displayname) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_COMID, com_id);
		values.put(KEY_ACC, acc);
		values.put(KEY_FULLNAME, fullname);
		values.put(KEY_DISPLAYNAME, displayname);

		Log.d("==>Log<==", TAG + "values are ==> " + values.toString());
		// Inserting Row
		long id = db.insert(TABLE_COMINFO, null, values);
		// The insert above yields the new row id, or -1 if SQLite rejects the row; that value is
		// only logged.
		db.close(); // Closing database connection

		Log.d("==>Log<==", TAG + "NEW com inserted into sqlite: " + id);
	}

	/**
	 * Getting company data from database
	 * */
	public HashMap<String, String> getComDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		String selectQuery = "SELECT * FROM " + TABLE_COMINFO;

		SQLiteDatabase db = this.getReadableDatabase();
		// With no ORDER BY, when several rows exist the one copied below is whichever SQLite
		// returns first. Positions 0 to 3 follow the column order in onCreate.
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Move to first row
		cursor.moveToFirst();

		Log.d("==>Log<==", TAG + "cursor.getCount() ==>" +cursor.getCount());
		Log.d("==>Log<==", TAG + "cursor toString ==> " +cursor.toString());
		
		
    	 // An empty table leaves the map empty; the method never returns null.
    	 if(cursor.getCount() > 0) {
    		user.put("com_id", cursor.getString(0));
    		user.put("acc", cursor.getString(1));
    		user.put("fullname", cursor.getString(2));
    		user.put("displayname", cursor.getString(3));
    	 }
		
		cursor.close();
		db.close();
		// return user
		Log.d("==>Log<==", TAG + "Fetching user from Sqlite: " + user.toString());

		return user;
	}

	/**
	 * Getting the number of rows in the company table
	 * */
	public int getRowCount() {
		String countQuery = "SELECT * FROM " + TABLE_COMINFO;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// Counts by loading every row from SELECT * rather than using COUNT(*).
		int rowCount = cursor.getCount();
		db.close();
		cursor.close();

		// return row count
		return rowCount;
	}

	/**
	 * Delete all rows from the company table
	 * */
	public void deleteUsers() {
		// Clears com_info, not the user table, and the null where clause deletes every company
		// row.
		Log.d("==>Log<==", TAG + "In deleteUsers. TABLE: " + TABLE_COMINFO);
		SQLiteDatabase db = this.getWritableDatabase();
		// Delete All Rows
		db.delete(TABLE_COMINFO, null, null);
		db.close();

		Log.d("==>Log<==", TAG + "Deleted all company user info from sqlite");
	}

}
