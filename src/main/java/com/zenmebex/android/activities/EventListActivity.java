/*
 * Shows events in one tab per day, narrowed by a free-text search, chosen term filters and chosen
 * tracks. All three choices live in the shared bundle field. Each change stores its value there,
 * drops any day condition and calls updateTabs. queryTabs turns the bundle into SQL conditions to
 * fetch the distinct days, and getTabFragment gives each tab a copy of the bundle plus that tab's
 * day. Track and filter choices are also written to the private application preferences under a
 * per-gathering key, and the two labels above the tabs list the chosen names.
 */
package com.zenmebex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.action_providers.ISearchActionObserver;
import com.zenmebex.android.action_providers.SearchActionProvider;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.fragments.AbstractEventListFragment;
import com.zenmebex.android.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class EventListActivity extends TabBarActivity implements ISearchActionObserver,
		TermFilterActivity.ITermFilterListener,
		TrackListActivity.ITrackListener {
	/**
	 * Event list shown in each tab; it adds only the selection conditions built from its arguments
	 * and leaves the projection and orderBy lists untouched.
	 */
	public static class PagedEventListFragment extends AbstractEventListFragment {
		protected void prepareQuery(Bundle bundle, List<String> projection, List<String> selections, List<String> selectionValues, List<String> orderBy) {
			queryConditions(bundle, selections, selectionValues);
		}
	}

	/**
	 * Shared query state holding the query text, selected_terms and selected_tracks. Tab fragments
	 * receive copies, so later changes here do not alter fragments already created.
	 */
	Bundle bundle = new Bundle(3);
	TextView activeTracksView;
	TextView activeFiltersView;
	/**
	 * Field initializers run after the superclass constructor, so featureType here already holds
	 * whatever that constructor assigned.
	 */
	TrackListActivity.TracksDelegate tracksDelegate = new TrackListActivity.TracksDelegate(this, featureType);
	TermFilterActivity.TermFilterDelegate termFilterDelegate;
	/**
	 * Read from the events feature in onCreate; when true, an empty track choice is not accepted.
	 */
	boolean tracksRequired;

	public EventListActivity() {
		super("events", true);
		// Both delegates report back to this activity through onTracksChanged and onFilterChanged.
		tracksDelegate.addListener(this);
		termFilterDelegate = new TermFilterActivity.TermFilterDelegate(this, featureType);
		termFilterDelegate.addListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracksRequired = getEventsFeature().isTrackRequired();
		// The label views are looked up only after super.onCreate returns, so code that runs
		// earlier sees them as null.
		activeTracksView = findViewById(R.id.active_tracks);
		activeFiltersView = findViewById(R.id.active_filters);
		registerResourceLoaded();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // The result is routed by which extra it carries, so each delegate only handles results
        // from its own picker screen.
        if (resultIntent != null && resultIntent.hasExtra("selected_terms")) {
            termFilterDelegate.onActivityResult(requestCode, resultCode, resultIntent);
        }
        if (resultIntent != null && resultIntent.hasExtra("selected_tracks")) {
            tracksDelegate.onActivityResult(requestCode, resultCode, resultIntent);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_filter_menu, menu);
        initializeOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void initializeOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchActionProvider searchProvider = new SearchActionProvider(this, searchItem);
        searchProvider.setSearchObserver(this);
        searchProvider.setHint(R.string.hint_search);
        // Both callbacks return true so the search view is allowed to expand and collapse
        // normally.
        searchProvider.setOnActionExpandListener(new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });

        // Each menu manager is also the callback for its own loader, started under its own id from
        // generateLoaderId so the two loaders do not collide.
        TrackListActivity.TrackMenuItemManager trackItemManager = new TrackListActivity.TrackMenuItemManager(this, tracksDelegate, menu, getActiveGathering().getId());
        getSupportLoaderManager().initLoader(generateLoaderId(), null, trackItemManager);

        TermFilterActivity.FilterMenuItemManager filterItemManager = new TermFilterActivity.FilterMenuItemManager(this, termFilterDelegate, menu, getActiveGathering().getId(), "event");
        getSupportLoaderManager().initLoader(generateLoaderId(), null, filterItemManager);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items open the matching picker; the choice comes back later through
        // onActivityResult.
        if (item.getItemId() == R.id.action_track_filter) {
            tracksDelegate.startActivity();
            return true;
        } else if (item.getItemId() == R.id.action_term_filter) {
            termFilterDelegate.startActivity("event");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void registerResourceLoaded() {
		resourceLoadedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only broadcasts whose type equals this feature's type refresh the tabs; a
				// broadcast with no type is ignored.
				if (intent.getType() != null && intent.getType().equals(EventListActivity.this.featureType)) {
					EventListActivity.this.updateTabs();
				}
			}
		};
		// The filter matches the loading-finished action with any MIME type, so the type check
		// above does the actual narrowing.
		registerLocalBroadcastReceiver(resourceLoadedReceiver, IntentFilter.create("ResourceDependency.FINISHED_LOADING_RESOURCE", "*/*"));
	}

	@Override
	protected void applyDesignCustomizations() {
		super.applyDesignCustomizations();

		ColorMap colors = getCurrentDesign().getColors();
		int textColor = colors.getColor(ColorMap.TextColor.BUTTON);

		// The null checks guard against this running before onCreate has found the label views.
		if (activeTracksView != null) {
			activeTracksView.setBackgroundColor(colors.getColor("button_bg"));
			activeTracksView.setTextColor(textColor);
		}

		if (activeFiltersView != null) {
			activeFiltersView.setBackgroundColor(colors.getColor("button_bg"));
			activeFiltersView.setTextColor(textColor);
		}
	}

	@Override
	Fragment getTabFragment(String tabIdentifier, String tabLabel, Cursor tabCursor) {
		// Copying keeps the per-tab dayCondition out of the shared bundle, so each tab gets its
		// own day while sharing the search, terms and tracks.
		Bundle newBundle = new Bundle();
		newBundle.putAll(bundle);
		newBundle.putString("dayCondition", tabIdentifier);

		PagedEventListFragment fragment = new PagedEventListFragment();
		fragment.setArguments(newBundle);

		return fragment;
	}

	public void onSearch(String query) {
		bundle.putString("query", query);
		// Removing dayCondition keeps the shared bundle free of any single day before the tabs are
		// rebuilt.
		bundle.remove("dayCondition");
		updateTabs();
	}

	public void onFilterChanged(Map<Long,List<Long>> filters) {
		bundle.putSerializable("selected_terms", (HashMap)filters);
		bundle.remove("dayCondition");
		// The label, the saved preferences and the tabs are all refreshed from the same map, in
		// that order.
		updateActiveFiltersLabel(filters);
		saveFilters(filters);
		updateTabs();
	}

    public void onTracksChanged(Map<Long, String> selectedTracks) {
        // With tracks required, an empty choice reopens the track picker and leaves the previous
        // tracks in effect.
        if (selectedTracks.isEmpty() && tracksRequired) {
            tracksDelegate.startActivity();
            return;
        }
        bundle.putSerializable("selected_tracks", (HashMap)selectedTracks);
        bundle.remove("dayCondition");
        updateActiveTracksLabel(selectedTracks);
        saveTracks(selectedTracks);
        updateTabs();
    }

	void updateActiveTracksLabel(Map<Long, String> selectedTracks) {
        if (selectedTracks != null && !selectedTracks.isEmpty()) {
            activeTracksView.setVisibility(View.VISIBLE);
            // Ids with no known name are skipped, so selecting only unknown tracks still shows the
            // label, with an empty list after the colon.
            LongSparseArray<String> tracksMap = tracksDelegate.getTrackNamesMap();
            List<String> labelStrings = new ArrayList<String>();
            for (Long t : selectedTracks.keySet()) {
                String str = tracksMap.get(t);
                if (str != null) {
                    labelStrings.add(str);
                }
            }
            // For example, tracks named Design and Mobile give the dialog title, a colon, then
            // "Design, Mobile".
            String labelText = String.format("%s: %s", getString(R.string.tracks_dialog_title),
                        TextUtils.join(", ", labelStrings));
            activeTracksView.setText(labelText);
        } else {
            activeTracksView.setVisibility(View.GONE);
            activeTracksView.setText(null);
        }
    }

	void updateActiveFiltersLabel(Map<Long, List<Long>> selectedTerms) {
		// A null or empty map hides the label and clears its text instead of showing a bare title.
		if (selectedTerms == null || selectedTerms.isEmpty()) {
			activeFiltersView.setVisibility(View.GONE);
			activeFiltersView.setText(null);
			return;
		}

        LongSparseArray<String> termsMap = termFilterDelegate.getTermNamesMap();
        activeFiltersView.setVisibility(View.VISIBLE);

		List<String> labelStrings = new ArrayList<String>();
		// The taxonomy grouping is flattened, so every selected term name goes into one
		// comma-separated list.
		for (List<Long> termIds : selectedTerms.values()) {
			for (Long t : termIds) {
				String str = termsMap.get(t);
				if (str != null) {
					labelStrings.add(str);
				}
			}
		}
        String labelText = String.format("%s: %s", getString(R.string.filter_dialog_title),
                    TextUtils.join(", ", labelStrings));
        activeFiltersView.setText(labelText);
    }

	void saveTracks(Map<Long, String> selectedTracks) {
        // Only the track ids are kept, as string keys with empty values; for tracks 5 and 9 the
        // stored JSON has keys "5" and "9", each mapped to an empty string.
        Map<String, String> selectedTracksMap = new HashMap<String, String>();
        for (Long k : selectedTracks.keySet()) {
            selectedTracksMap.put(k.toString(), "");
        }

        JSONObject trackObject = new JSONObject(selectedTracksMap);
        // The key is scoped by gathering: gathering 7 gives "gatherings/7/" followed by the
        // delegate's saved-tracks key. Locale.US keeps the digits ASCII whatever the device
        // locale.
        String key = String.format(Locale.US, "gatherings/%d/%s", getActiveGathering().getId(), tracksDelegate.savedTracksKey());

        PreferencesHelper prefs = new PreferencesHelper(this, getSharedPreferences("application", ContextWrapper.MODE_PRIVATE));
        prefs.put(key, trackObject.toString());
        prefs.commit();
    }

	void saveFilters(Map<Long, List<Long>> selectedTerms) {
        // Ids are turned into strings for JSON; taxonomy 3 with terms 10 and 11 is stored under
        // key "3" with the values "10" and "11".
        Map<String, List<String>> selectedTermsMap = new HashMap<String, List<String>>();
        for (Map.Entry<Long, List<Long>> entry : selectedTerms.entrySet()) {
            Long taxonomyId = entry.getKey();
            List<Long> termIds = entry.getValue();
            List<String> termIdsList = new ArrayList<String>();
            for (Long tId : termIds) {
                termIdsList.add(tId.toString());
            }

            selectedTermsMap.put(taxonomyId.toString(), termIdsList);
        }

        JSONObject termsObject = new JSONObject(selectedTermsMap);
        // Same per-gathering key scheme as saveTracks but with the filter delegate's key, so the
        // two choices are stored apart.
        String key = String.format(Locale.US, "gatherings/%d/%s", getActiveGathering().getId(), termFilterDelegate.savedFiltersKey());

        PreferencesHelper prefs = new PreferencesHelper(this, getSharedPreferences("application", ContextWrapper.MODE_PRIVATE));
        prefs.put(key, termsObject.toString());
        prefs.commit();
    }

	@Override
	Cursor queryTabs() {
		ArrayList<String> where = new ArrayList<String>();
		List<String> projection = new ArrayList<String>();
		List<String> selectionValues = new ArrayList<String>();
		// DISTINCT on day yields one row per day that has matching events; the day serves as both
		// tab id and tab label.
		projection.add("DISTINCT day AS tab_identifier");
		projection.add("day AS tab_label");
		// Built from the shared bundle, which holds no dayCondition, so every day that has a
		// matching event gets a tab.
		AbstractEventListFragment.queryConditions(bundle, where, selectionValues);
		// Conditions are joined with AND and their placeholders are filled from selectionValues in
		// the same order; tabs come out ordered by start time.
		return getContentResolver().query(
				EventProvider.getContentUri(getActiveGathering().getId()),
				projection.toArray(new String[0]),
				TextUtils.join(" AND ", where),
				selectionValues.toArray(new String[0]),
				"sort_starts_at ASC"
		);
	}

	@Override
	int getContentViewId() {
		return R.layout.activity_searchable_tab_bar;
	}
}
