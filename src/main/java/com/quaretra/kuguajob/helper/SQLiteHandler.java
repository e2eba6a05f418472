/*
 * Keeps a locally stored user profile in one SQLite table, user_info, inside the kuguajob_api
 * database, using the Android SQLiteOpenHelper lifecycle. The framework calls onCreate when the
 * database is first opened, and it calls onUpgrade when DATABASE_VERSION rises above the stored
 * version. That upgrade drops the table and rebuilds it, so saved rows are lost. addUser writes a
 * row, getUserDetails reads the first row back as a map, getRowCount counts rows and deleteUsers
 * empties the table. Each public method opens its own connection and closes it before returning,
 * so no connection is held between calls.
 */
package com.quaretra.kuguajob.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class SQLiteHandler extends SQLiteOpenHelper {

	// All Static variables
	public static final String TAG = "[" + SQLiteHandler.class.getSimpleName()+ "]"; //$NON-NLS-1$

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "kuguajob_api";

	// User table name
	private static final String TABLE_USERINFO = "user_info";

	// User table key
	private static final String KEY_USERID = "user_id";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_NAME = "name";
	private static final String KEY_BIRTHDAY = "birthday";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_HEIGHT = "height";
	/**
	 * The column is spelled intorducer in the table, while getUserDetails returns it under the map
	 * key introducer; queries against the table itself must use the column spelling.
	 */
	private static final String KEY_INTRODUCER = "intorducer";
	private static final String KEY_CREATED_AT = "created_at";
	private static final String KEY_UPDATED_AT = "updated_at";
	private static final String KEY_BIRTHPLACE = "birthplace";

	public SQLiteHandler(Context context) {
		// Passing DATABASE_VERSION here makes the framework run onUpgrade on the next open once
		// the constant is raised, and that deletes every stored user.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Create tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("==>Log<==", TAG + "Pre - Database table created"); //$NON-NLS-1$
		// mobile is the primary key, so at most one row per mobile number can exist, and user_id
		// has no uniqueness constraint. The column order here fixes the positions that
		// getUserDetails reads by index.
		String CREATE_USERINFO_TABLE = "CREATE TABLE " + TABLE_USERINFO + "("
				+ KEY_USERID + " TEXT, "
				+ KEY_MOBILE + " TEXT PRIMARY KEY, "
				+ KEY_NAME + " TEXT , "
				+ KEY_BIRTHDAY + " TEXT , "
				+ KEY_GENDER  + " TEXT , "
				+ KEY_HEIGHT + " TEXT , "
				+ KEY_INTRODUCER + " varchar(11) DEFAULT NULL,"
				+ KEY_CREATED_AT + " datetime,"
				+ KEY_UPDATED_AT + " datetime, "
				+ KEY_BIRTHPLACE + " TEXT)";
		db.execSQL(CREATE_USERINFO_TABLE);
		
		Log.d("==>Log<==", TAG + "Database tables created"); //$NON-NLS-1$
	}



	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERINFO); //$NON-NLS-1$

		// Create tables again
		onCreate(db);
	}



	/**
	 * Storing user details in database
	 * */
	public void addUser(String user_id, String mobile, String name, String
			birthday,String gender, String height, String introducer, String created_at, String updated_at,
			String birthplace) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_USERID, user_id);
		values.put(KEY_MOBILE, mobile);
		values.put(KEY_NAME, name);
		values.put(KEY_BIRTHDAY, birthday);
		values.put(KEY_GENDER, gender);
		values.put(KEY_HEIGHT, height);
		values.put(KEY_INTRODUCER, introducer);
		values.put(KEY_CREATED_AT, created_at);
		values.put(KEY_UPDATED_AT, updated_at);
		values.put(KEY_BIRTHPLACE, birthplace);

		Log.d("==>Log<==", TAG + "values are ==> " + values.toString()); //$NON-NLS-1$
		// Inserting Row
		long id = db.insert(TABLE_USERINFO, null, values);
		// id from the insert above is the new row id, or -1 when SQLite rejects the row, for
		// example a second row with an existing mobile; that result is only logged.
		db.close(); // Closing database connection

		Log.d("==>Log<==", TAG + "NEW user inserted into sqlite: " + id); //$NON-NLS-1$
	}

	/**
	 * Getting user data from database
	 * */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		String selectQuery = "SELECT * FROM " + TABLE_USERINFO;

		SQLiteDatabase db = this.getReadableDatabase();
		// SELECT * returns columns in CREATE TABLE order, which is why the puts below use fixed
		// positions 0 to 9; adding or reordering columns in onCreate must be matched there.
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Move to first row
		cursor.moveToFirst();

		Log.d("==>Log<==", TAG + "cursor.getCount() ==>" +cursor.getCount()); //$NON-NLS-1$
		Log.d("==>Log<==", TAG + "cursor toString ==> " +cursor.toString()); //$NON-NLS-1$
		
		
    	 // Only the first row is copied, and an empty table leaves the map empty rather than null,
    	 // so every get on it then returns null.
    	 if(cursor.getCount() > 0) {
    		user.put("user_id", cursor.getString(0));
    		user.put("mobile", cursor.getString(1));
    		user.put("name", cursor.getString(2));
    		user.put("birthday", cursor.getString(3));
    		user.put("gender", cursor.getString(4));
    		user.put("height", cursor.getString(5));
    		user.put("introducer", cursor.getString(6));
    		user.put("created_at", cursor.getString(7));
    		user.put("updated_at", cursor.getString(8));
    		user.put("birthplace", cursor.getString(9));
    	 }
		
		cursor.close();
		db.close();
		// return user
		Log.d("==>Log<==", TAG + "Fetching user from Sqlite: " + user.toString()); //$NON-NLS-1$

		return user;
	}

	/**
	 * Getting the number of rows in the user table
	 * */
	public int getRowCount() {
		String countQuery = "SELECT * FROM " + TABLE_USERINFO;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// The count comes from loading every row of SELECT * rather than COUNT(*); an empty table
		// gives 0.
		int rowCount = cursor.getCount();
		db.close();
		cursor.close();

		// return row count
		return rowCount;
	}

	/**
	 * Delete all rows from the user table
	 * */
	public void deleteUsers() {
		Log.d("==>Log<==", TAG + "In deleteUsers"); //$NON-NLS-1$
		// A null where clause removes every row but keeps the table, so addUser works again
		// afterwards without recreating anything.
		SQLiteDatabase db = this.getWritableDatabase();
		// Delete All Rows
		db.delete(TABLE_USERINFO, null, null);
		db.close();

		Log.d("==>Log<==", TAG + "Deleted all user info from sqlite"); //$NON-NLS-1$
	}

}
