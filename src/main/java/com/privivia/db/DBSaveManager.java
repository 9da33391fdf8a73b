/*
 * Static wrapper around the app's default SharedPreferences. initializeSharedPreferences must run
 * first, because the preferences and the shared editor are null until then. Counts are stored as
 * ints keyed by URL, committed synchronously, and read back as 0 when missing. Page and album
 * counts use the same keys, so saving one for a URL overwrites the other.
 */
package com.privivia.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DBSaveManager {
	private static SharedPreferences app_preferences;
	private static SharedPreferences.Editor editor;

	public static void initializeSharedPreferences(Context ctx) {
		app_preferences =
				PreferenceManager.getDefaultSharedPreferences(ctx
						.getApplicationContext());
		// A single editor is created here and reused by every save method.
		editor = app_preferences.edit();
	}

	public static SharedPreferences.Editor getSharedPreferencesEditor() {
		return editor;
	}

	public static SharedPreferences getSharedPreferences() {
		return app_preferences;
	}

	public static void savePageCount(String url, int pageCount) {
		editor.putInt(url, pageCount);
		editor.commit();
	}

	public static int fetchPageCount(String url) {
		return app_preferences.getInt(url, 0);
	}

	public static void saveAlbumCount(String url, int pageCount) {
		editor.putInt(url, pageCount);
		editor.commit();
	}

	public static int fetchAlbumCount(String url) {
		return app_preferences.getInt(url, 0);
	}
}
