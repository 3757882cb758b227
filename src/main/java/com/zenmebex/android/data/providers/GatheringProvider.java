/*
 * A read-only content provider base over one SQLite database that holds events, terms, tracks and
 * pages. The table comes from the URI authority and the gathering id from the last path segment.
 * Every query is limited to that gathering. Subclasses add only a helper that builds their URI.
 */
package com.zenmebex.android.data.providers;

import android.content.*;
import android.database.*;
import android.database.sqlite.*;
import android.net.Uri;

public abstract class GatheringProvider extends ContentProvider {
	public static class Database extends SQLiteOpenHelper {
		public Database(Context context) {
			// onUpgrade does nothing, so the tables are created only when the database file is
			// first made.
			super(context, "zenmebex.db", null, 1);
		}

		public void onCreate(SQLiteDatabase db) {
			// event_terms links events to terms many-to-many. Columns without a declared type take
			// SQLite's default affinity.
			for (String table : new String[]{
					"events(_id INT PRIMARY KEY, gathering_id INT, title, day, starts_at, sort_starts_at, track_id INT)",
					"event_terms(event_id INT, term_id INT)",
					"terms(_id INT PRIMARY KEY, gathering_id INT, taxonomy_id INT, type, name)",
					"tracks(_id INT PRIMARY KEY, gathering_id INT, name)",
					"pages(_id INT PRIMARY KEY, gathering_id INT, feature_id INT, body)"}) {
				db.execSQL("CREATE TABLE " + table);
			}
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	Database database;

	static Uri contentUri(String table, long gatheringId) {
		// Puts the table into the authority and the gathering id into the final path segment,
		// which query reads back.
		return Uri.parse("content://com.zenmebex.android." + table + "/gatherings/" + gatheringId);
	}

	public boolean onCreate() {
		database = new Database(getContext());
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Stripping the package prefix from the authority recovers the table name, for example
		// events.
		String table = uri.getAuthority().replace("com.zenmebex.android.", "");
		// The gathering condition is ANDed onto any caller selection, and its argument is appended
		// last, so the caller's placeholders keep their positions.
		return database.getReadableDatabase().query(table, projection, DatabaseUtils.concatenateWhere(selection, "gathering_id = ?"),
				DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}), null, null, sortOrder);
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
