/*
 * A feature activity whose content is a ViewPager with one fragment per row of a tabs cursor that
 * the subclass supplies. Each tab's identifier and label come from the tab_identifier and
 * tab_label columns. updateTabs can rerun the query, installing a fresh adapter before it closes
 * the old cursor.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.*;
import android.support.v4.view.ViewPager;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Gathering;

public abstract class TabBarActivity extends FeatureActivity {

	public TabBarActivity(String featureType, boolean unused) {
		super(0L, featureType, unused);
	}

	abstract Fragment getTabFragment(String tabIdentifier, String tabLabel, Cursor tabCursor);

	abstract Cursor queryTabs();

	abstract int getContentViewId();

	Gathering getEventsFeature() {
		return getActiveGathering().getFeature("type", "events");
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain R.id.tab_pager before updateTabs looks it up.
		setContentView(getContentViewId());
		updateTabs();
	}

	Cursor tabs;

	void updateTabs() {
		Cursor previous = tabs;
		tabs = queryTabs();
		((ViewPager) findViewById(R.id.tab_pager)).setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			public Fragment getItem(int position) {
				// The whole cursor is passed along. The tab() calls leave it positioned on this
				// tab's row.
				return getTabFragment(tab(position, "tab_identifier"), tab(position, "tab_label"), tabs);
			}

			public int getCount() {
				return tabs.getCount();
			}

			public CharSequence getPageTitle(int position) {
				return tab(position, "tab_label");
			}

			String tab(int position, String column) {
				// The cursor is shared, and every call moves it, so its position cannot be relied
				// on between calls.
				tabs.moveToPosition(position);
				return tabs.getString(tabs.getColumnIndex(column));
			}
		});
		// The old cursor is closed only after the new adapter replaces the one that read from it.
		if (previous != null) {
			previous.close();
		}
	}
}
