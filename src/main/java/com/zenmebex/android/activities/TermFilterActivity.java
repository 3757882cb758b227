/*
 * A picker for the terms of one type, plus the delegate and menu manager that a listing screen
 * uses to start it. The listing screen receives the chosen terms grouped by taxonomy.
 */
package com.zenmebex.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.util.LongSparseArray;
import android.view.Menu;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.TermProvider;

import java.util.*;

public class TermFilterActivity extends PickerActivity {
	public interface ITermFilterListener {
		void onFilterChanged(Map<Long, List<Long>> filters);
	}

	/**
	 * Results arrive under selected_terms, the same key that queryConditions reads when filtering
	 * events.
	 */
	public static class TermFilterDelegate extends Delegate<ITermFilterListener> {
		public TermFilterDelegate(Activity activity, String featureType) {
			super(activity, featureType, "selected_terms");
		}

		public void startActivity(String type) {
			start(TermFilterActivity.class, type);
		}

		public LongSparseArray<String> getTermNamesMap() {
			return names;
		}

		public String savedFiltersKey() {
			return savedKey;
		}

		/**
		 * Rows are limited to the requested type and ordered by taxonomy, then name. The provider
		 * adds the gathering condition itself.
		 */
		CursorLoader rows(long gatheringId, String type) {
			return new CursorLoader(activity, TermProvider.getContentUri(gatheringId), new String[]{"_id", "name", "taxonomy_id"},
					"type = ?", new String[]{type}, "taxonomy_id, name");
		}

		void notify(ITermFilterListener listener, Map choice) {
			listener.onFilterChanged(choice);
		}
	}

	public static class FilterMenuItemManager extends MenuItemManager {
		public FilterMenuItemManager(Activity activity, TermFilterDelegate delegate, Menu menu, long gatheringId, String type) {
			super(delegate, gatheringId, type);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Here the delegate only supplies rows and the result key, so its feature type is left
		// null.
		show(R.string.filter_dialog_title, new TermFilterDelegate(this, null));
	}
}
