/*
 * Callback that receives each search text change from SearchActionProvider.
 */
package com.zenmebex.android.action_providers;

public interface ISearchActionObserver {
	void onSearch(String query);
}
