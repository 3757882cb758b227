/*
 * Robolectric tests that drive the event list screen end to end. They seed the SQLite tables,
 * start activities, let the loaders deliver, and check the tab titles and filter summaries that
 * are shown. Gathering 7 holds the events under test, while event 5 belongs to gathering 8 and
 * should never appear. Pickers are exercised through the real menu, the started intents and the
 * results handed back to the list activity.
 */
package com.zenmebex.android.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.SearchView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.GatheringProvider;

import java.util.concurrent.locks.LockSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	EventListActivity events;

	static void insert(String values) {
		// Each call opens the app database through the provider's helper, which creates the tables
		// on first use, and runs a raw insert.
		new GatheringProvider.Database(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("INSERT INTO " + values);
	}

	/** Starts the activity and lets the loaders, on threads of their own, deliver. */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Fifty rounds of draining the main looper, with a sleep of about 9 ms between them, give
		// the loader threads time to finish and post their results.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(9000000);
		}
		return activity;
	}

	@Before
	public void startEvents() {
		// Gathering 7 has events on Mon, Tue and Wed. sort_starts_at orders them, and the last
		// column links each event to a track below.
		insert("events VALUES (1, 7, 'Keynote', 'Mon', '', 1, 1), (2, 7, 'Talk', 'Tue', '', 2, 2), (3, 7, 'Lunch', 'Wed', '', 3, 3),"
				+ " (4, 7, 'Party', 'Mon', '', 4, 3), (5, 8, 'X', 'Sun', '', 0, 1)");
		// Terms 10 and 11 share taxonomy 3. Term 12 is alone in taxonomy 4.
		insert("terms VALUES (10, 7, 3, 'event', 'Java'), (11, 7, 3, 'event', 'Kotlin'), (12, 7, 4, 'event', 'Intro')");
		insert("event_terms VALUES (1, 10), (2, 11), (2, 12), (3, 12)");
		insert("tracks VALUES (1, 7, 'Main'), (2, 7, 'Side'), (3, 7, 'Food')");
		events = start(EventListActivity.class, null);
	}

	String shown() {
		// Starting a throwaway activity runs the idle loop, so pending loads and rebuilds settle
		// before the views are read.
		start(Activity.class, null);
		ViewPager pager = events.findViewById(R.id.tab_pager);
		String shown = "";
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			shown += pager.getAdapter().getPageTitle(i);
		}
		// Concatenates the tab titles with the two summary texts, which are empty when nothing is
		// selected.
		return shown + events.activeFiltersView.getText() + events.activeTracksView.getText();
	}

	/** Opens the picker from the menu, ticks the rows at these positions and leaves it. */
	void pick(Class<? extends PickerActivity> type, int item, int... rows) {
		shadowOf(events).clickMenuItem(item);
		// The request code from this intent is handed back below, as the activity system would do.
		ShadowActivity.IntentForResult started = shadowOf(events).getNextStartedActivityForResult();
		PickerActivity picker = start(type, started.intent);
		for (int row : rows) {
			picker.getListView().setItemChecked(row, true);
		}
		picker.onBackPressed();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		events.onActivityResult(started.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void showsOneTabPerDayInDesignColours() {
		assertEquals("MonTueWed", shown());
		ViewPager pager = events.findViewById(R.id.tab_pager);
		// The Monday tab lists Keynote and Party.
		assertEquals(2, ((ListFragment) pager.getAdapter().instantiateItem(pager, 0)).getListAdapter().getCount());
		assertEquals(0xFF1565C0, ((ColorDrawable) events.activeFiltersView.getBackground()).getColor());
		assertEquals(0xFFFFFFFF, events.activeTracksView.getCurrentTextColor());
	}

	@Test
	public void searchKeepsMatchingEvents() {
		SearchView search = (SearchView) shadowOf(events).getOptionsMenu().findItem(R.id.action_search).getActionView();
		search.setQuery("unc", false);
		// Only Lunch contains "unc", which leaves the Wednesday tab.
		assertEquals("Wed", shown());
		search.setQuery("", false);
		assertEquals("MonTueWed", shown());
	}

	@Test
	public void eventsLoadedRebuildTabs() {
		insert("events VALUES (6, 7, 'Dinner', 'Thu', '', 6, 1)");
		Intent loaded = new Intent("ResourceDependency.FINISHED_LOADING_RESOURCE");
		LocalBroadcastManager.getInstance(events).sendBroadcast(loaded.setType("pages"));
		// A broadcast of type pages leaves the tabs as they were, so the new Thursday event is not
		// shown yet.
		assertEquals("MonTueWed", shown());
		LocalBroadcastManager.getInstance(events).sendBroadcast(loaded.setType("events"));
		assertEquals("MonTueWedThu", shown());
	}

	@Test
	public void filtersAreChosenSavedAndRestored() {
		// Terms sort as Java, Kotlin, Intro, so positions 0 and 1 pick the taxonomy 3 terms, which
		// match Keynote on Mon and Talk on Tue.
		pick(TermFilterActivity.class, R.id.action_term_filter, 0, 1);
		assertEquals("MonTueFilter: Java, Kotlin", shown());
		// Leaving with nothing ticked clears the filter.
		pick(TermFilterActivity.class, R.id.action_term_filter);
		assertEquals("MonTueWed", shown());
		// Kotlin and Intro sit in different taxonomies, so both must match, and only Talk has
		// terms 11 and 12. Tracks sort as Food, Main, Side, so positions 1 and 2 pick Main and
		// Side.
		pick(TermFilterActivity.class, R.id.action_term_filter, 1, 2);
		pick(TrackListActivity.class, R.id.action_track_filter, 1, 2);
		assertEquals("TueFilter: Kotlin, IntroTracks: Main, Side", shown());
		// With tracks required, an empty track choice is expected to start another activity for
		// result rather than clear the tracks.
		events.tracksRequired = true;
		pick(TrackListActivity.class, R.id.action_track_filter);
		assertNotNull(shadowOf(events).getNextStartedActivityForResult());
		// A fresh list activity restores both selections from saved preferences.
		events = start(EventListActivity.class, null);
		assertEquals("TueFilter: Kotlin, IntroTracks: Main, Side", shown());
	}

	WebView page() {
		PageActivity page = start(PageActivity.class, new Intent().putExtra("feature_id", 2L));
		assertEquals("About", page.getTitle());
		assertEquals("pages/show About /apps/2410/gatherings/7/pages/2", ShadowLog.getLogsForTag("tracking").get(0).msg);
		// Clearing the log means the next page() call again reads its own tracking line first.
		ShadowLog.clear();
		return page.findViewById(R.id.page_body);
	}

	@Test
	public void pageShowsBodyAndTracksView() {
		// With no page rows the body is never loaded.
		assertNull(shadowOf(page()).getLastLoadDataWithBaseURL());
		// Only page 1 is in gathering 7 with feature 2. The other rows differ in feature or in
		// gathering.
		insert("pages VALUES (1, 7, 2, '<p>Hi'), (2, 7, 3, 'No'), (3, 8, 2, 'No')");
		// The body is shown after the design's fragment styles.
		assertTrue(shadowOf(page()).getLastLoadDataWithBaseURL().data.matches("<style>.+</style><p>Hi"));
	}
}
