/*
 * A multi-choice list screen and its helpers for picking tracks or terms. A Delegate owned by the
 * calling activity starts the picker for a result, turns the returned choice map into listener
 * calls and caches an id-to-name map. A MenuItemManager rebuilds the initial choice from saved
 * preferences once its loader finishes. The picker activity loads its rows directly, shows them
 * with checkboxes and, on back, packs the ticked rows into the same map shape under the delegate's
 * extra key.
 */
package com.zenmebex.android.activities;

import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.*;
import android.util.LongSparseArray;
import android.widget.*;

import com.zenmebex.android.data.configuration.Gathering;

import org.json.*;

import java.util.*;

/** Rows to tick, tracks (_id, name) or terms (_id, name, taxonomy_id); leaving hands the choice back. */
abstract class PickerActivity extends ListActivity {
	/**
	 * L is the listener type. Subclasses supply the row query and adapt the untyped choice map to
	 * their listener's callback.
	 */
	abstract static class Delegate<L> {
		Activity activity;
		String extra;
		String savedKey;
		List<L> listeners = new ArrayList<L>();
		LongSparseArray<String> names = new LongSparseArray<String>();

		Delegate(Activity activity, String featureType, String extra) {
			this.activity = activity;
			this.extra = extra;
			// For example, feature type events and extra selected_terms give
			// events/selected_terms. MenuItemManager prefixes this key with the gathering.
			savedKey = featureType + "/" + extra;
		}

		public void addListener(L listener) {
			listeners.add(listener);
		}

		abstract CursorLoader rows(long gatheringId, String type);

		abstract void notify(L listener, Map choice);

		void start(Class<?> picker, String type) {
			// The request code is always 1, and onActivityResult ignores it, acting on the result
			// code alone.
			activity.startActivityForResult(new Intent(activity, picker).putExtra("type", type), 1);
		}

		public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
			if (resultCode == RESULT_OK) {
				// A cancelled result leaves the listeners untouched.
				changed((Map) resultIntent.getSerializableExtra(extra));
			}
		}

		void changed(Map choice) {
			for (L listener : listeners) {
				notify(listener, choice);
			}
		}
	}

	static class MenuItemManager implements LoaderManager.LoaderCallbacks<Cursor> {
		Delegate<?> delegate;
		String savedKey;
		CursorLoader rows;

		MenuItemManager(Delegate<?> delegate, long gatheringId, String type) {
			this.delegate = delegate;
			// For example, gathering 7 with delegate key events/selected_tracks gives
			// gatherings/7/events/selected_tracks.
			savedKey = "gatherings/" + gatheringId + "/" + delegate.savedKey;
			// The loader is built once here and returned from every onCreateLoader call.
			rows = delegate.rows(gatheringId, type);
		}

		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return rows;
		}

		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			HashMap choice = new HashMap();
			try {
				// Saved by EventListActivity, e.g. {"12":""} or {"3":["10","11"]}.
				JSONObject saved = new JSONObject(delegate.activity.getSharedPreferences("application", MODE_PRIVATE).getString(savedKey, "{}"));
				// Every row's name is cached, whether or not it was saved as chosen.
				while (cursor.moveToNext()) {
					delegate.names.put(cursor.getLong(0), cursor.getString(1));
					// Two columns mean track rows. A third column carries the term's taxonomy.
					String taxonomy = cursor.getColumnCount() == 2 ? null : cursor.getString(2);
					// A track counts as chosen when the saved object has its id as a key. A term
					// counts when the array under its taxonomy contains its quoted id. So with
					// {"3":["10","11"]}, term 10 of taxonomy 3 matches and term 1 does not,
					// because the quotes keep "1" from matching inside "10".
					if (taxonomy == null ? saved.has(cursor.getString(0)) : saved.has(taxonomy) && saved.getJSONArray(taxonomy).toString().contains('"' + cursor.getString(0) + '"')) {
						add(choice, cursor);
					}
				}
			} catch (JSONException e) {
				// Saved JSON that cannot be parsed stops the screen with an unchecked exception.
				throw new IllegalStateException(e);
			}
			// Listeners are always called, with an empty map when nothing matched.
			delegate.changed(choice);
		}

		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}

	/**
	 * Builds the map shape the listeners expect: tracks as id to name, terms as taxonomy id to a
	 * list of term ids. For example, rows (10, Java, 3) and (11, Kotlin, 3) give {3=[10, 11]}.
	 */
	@SuppressWarnings("unchecked")
	static void add(HashMap choice, Cursor row) {
		if (row.getColumnCount() == 2) {
			choice.put(row.getLong(0), row.getString(1));
		} else {
			if (!choice.containsKey(row.getLong(2))) {
				choice.put(row.getLong(2), new ArrayList<Long>());
			}
			((List<Long>) choice.get(row.getLong(2))).add(row.getLong(0));
		}
	}

	Delegate<?> delegate;
	Cursor rows;

	void show(int titleId, Delegate<?> delegate) {
		this.delegate = delegate;
		setTitle(titleId);
		// Loads on the calling thread. The type extra selects the term type; it is null for
		// tracks, whose delegate ignores it.
		rows = delegate.rows(Gathering.getActive(this).getId(), getIntent().getStringExtra("type")).loadInBackground();
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, rows,
				new String[]{"name"}, new int[]{android.R.id.text1}, 0));
		// Checked state is kept by list position, which onBackPressed maps back to cursor rows.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	public void onBackPressed() {
		HashMap choice = new HashMap();
		// Walks every row and keeps those whose position is checked.
		for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
			if (getListView().isItemChecked(rows.getPosition())) {
				add(choice, rows);
			}
		}
		// The result is OK even with nothing ticked, so leaving an untouched list hands back an
		// empty map that clears the selection.
		setResult(RESULT_OK, new Intent().putExtra(delegate.extra, choice));
		super.onBackPressed();
	}
}
