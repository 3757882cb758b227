/*
 * Collects string preferences in one editor and writes them together when commit is called.
 * Nothing is saved before that.
 */
package com.zenmebex.android.util;

import android.content.*;

public class PreferencesHelper {
	SharedPreferences.Editor editor;

	public PreferencesHelper(Context context, SharedPreferences preferences) {
		editor = preferences.edit();
	}

	public void put(String key, String value) {
		editor.putString(key, value);
	}

	public boolean commit() {
		// Writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
}
