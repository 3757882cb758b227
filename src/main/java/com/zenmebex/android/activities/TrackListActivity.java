/*
 * A picker for a gathering's tracks, plus the delegate and menu manager that a listing screen uses
 * to start it. The listing screen receives the chosen tracks as a map from id to name.
 */
package com.zenmebex.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.util.LongSparseArray;
import android.view.Menu;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.TrackProvider;

import java.util.Map;

public class TrackListActivity extends PickerActivity {
	public interface ITrackListener {
		void onTracksChanged(Map<Long, String> selectedTracks);
	}

	public static class TracksDelegate extends Delegate<ITrackListener> {
		public TracksDelegate(Activity activity, String featureType) {
			super(activity, featureType, "selected_tracks");
		}

		public void startActivity() {
			// Tracks have no type, so the type extra is null.
			start(TrackListActivity.class, null);
		}

		public LongSparseArray<String> getTrackNamesMap() {
			return names;
		}

		public String savedTracksKey() {
			return savedKey;
		}

		CursorLoader rows(long gatheringId, String type) {
			// Only _id and name are projected. That two-column shape is what makes PickerActivity
			// treat the rows as tracks rather than terms.
			return new CursorLoader(activity, TrackProvider.getContentUri(gatheringId), new String[]{"_id", "name"}, null, null, "name");
		}

		void notify(ITrackListener listener, Map choice) {
			listener.onTracksChanged(choice);
		}
	}

	public static class TrackMenuItemManager extends MenuItemManager {
		public TrackMenuItemManager(Activity activity, TracksDelegate delegate, Menu menu, long gatheringId) {
			super(delegate, gatheringId, null);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Here the delegate only supplies rows and the result key, so its feature type is left
		// null.
		show(R.string.tracks_dialog_title, new TracksDelegate(this, null));
	}
}
