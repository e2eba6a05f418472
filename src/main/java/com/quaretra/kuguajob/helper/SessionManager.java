package com.quaretra.kuguajob.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * This class is used for saving user session
 * 1. set login session
 * 2. retrieve login session
 * 3. TODO clear login session
 */

public class SessionManager {

	private static String TAG = "[" + SessionManager.class.getSimpleName()+ "]";
	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Shared preferences file name
	private static final String PREF_NAME = "KuguaJobLogin";

	// All Shared Preferences Keys
	private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;



	// Constructor
	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// One editor is created here and reused for every setLogin call.
		editor = pref.edit();
	}


	/**
	 * Login state is stored as an int, not a boolean.
	 */
	public void setLogin(int isLoggedIn) {
		editor.putInt(KEY_IS_LOGGEDIN, isLoggedIn);
		// commit writes to disk before returning, so a read right after sees the new value.
		editor.commit();

		Log.d("==>Log<==", "User login session modified!    ===> isLoggedIn = " + isLoggedIn);
	}

	// Get Login State
	public int isLoggedIn() {

		Log.d("==>Log<==", TAG + "KEY_IS_LOGGEDIN: " + pref.getInt(KEY_IS_LOGGEDIN, 0));

		// Returns 0 when setLogin was never called.
		return pref.getInt(KEY_IS_LOGGEDIN, 0);
	}


}
