/*
 * Keeps a single logged-in flag in a private SharedPreferences file, committed at once on each
 * write and read back as false when nothing has been stored yet.
 */
package com.obsator.taxi.driver.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
	SharedPreferences pref;

	SharedPreferences.Editor editor;

	Context _context;

	int PRIVATE_MODE = Context.MODE_PRIVATE;

	private static final String PREF_NAME = "TAKSISIAPC";

	private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// One editor is kept for the object's life and reused by every setter.
		editor = pref.edit();
	}

	public void setLogin(boolean isLoggedIn) {
		editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
		editor.commit();
	}

	public boolean isLoggedIn() {
		return pref.getBoolean(KEY_IS_LOGGEDIN, false);
	}
}
