/*
 * A SearchView that installs itself as the action view of the menu item it is given and forwards
 * every change of its query text to one registered observer. Submitting the query adds no
 * behaviour of its own.
 */
package com.zenmebex.android.action_providers;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.widget.SearchView;

public class SearchActionProvider extends SearchView implements SearchView.OnQueryTextListener {
	MenuItem item;
	ISearchActionObserver observer;

	public SearchActionProvider(Context context, MenuItem item) {
		super(context);
		this.item = item;
		setOnQueryTextListener(this);
		item.setActionView(this);
	}

	public void setSearchObserver(ISearchActionObserver observer) {
		this.observer = observer;
	}

	public void setHint(int hint) {
		setQueryHint(getContext().getText(hint));
	}

	public void setOnActionExpandListener(MenuItemCompat.OnActionExpandListener listener) {
		MenuItemCompat.setOnActionExpandListener(item, listener);
	}

	/**
	 * Runs on every edit, including when the text is cleared to an empty string. The observer must
	 * be set before the user types, because it is called without a null check.
	 */
	public boolean onQueryTextChange(String text) {
		observer.onSearch(text);
		return true;
	}

	/**
	 * Returning false leaves the submit to the SearchView's default handling.
	 */
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
}
