/*
 * A list fragment that shows events of the active gathering as title and start time. Once its
 * activity exists, it sets an empty adapter and starts loader 0 with the fragment arguments.
 * onCreateLoader lets the subclass extend the default projection, conditions and ordering, then
 * queries the event provider. A static helper turns search text, chosen tracks, chosen terms and a
 * day into SQL conditions with bound values.
 */
package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.*;
import android.support.v4.content.*;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;

import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.data.providers.EventProvider;

import java.util.*;

public abstract class AbstractEventListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	protected abstract void prepareQuery(Bundle bundle, List<String> projection, List<String> selections, List<String> selectionValues, List<String> orderBy);

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
				new String[]{"title", "starts_at"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
		// The fragment arguments become the bundle that onCreateLoader hands to prepareQuery.
		getLoaderManager().initLoader(0, getArguments(), this);
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// The lists are mutable so prepareQuery can add to them. The cursor adapter needs the _id
		// column.
		List<String> projection = new ArrayList<String>(Arrays.asList("_id", "title", "starts_at"));
		List<String> selections = new ArrayList<String>();
		List<String> selectionValues = new ArrayList<String>();
		List<String> orderBy = new ArrayList<String>(Arrays.asList("sort_starts_at"));
		prepareQuery(bundle, projection, selections, selectionValues, orderBy);
		// The host must be a FeatureActivity. Conditions are joined with AND. With no conditions
		// the selection is empty, and only the provider's gathering condition applies.
		return new CursorLoader(getActivity(), EventProvider.getContentUri(((FeatureActivity) getActivity()).getActiveGathering().getId()),
				projection.toArray(new String[0]), TextUtils.join(" AND ", selections), selectionValues.toArray(new String[0]),
				TextUtils.join(", ", orderBy));
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		((SimpleCursorAdapter) getListAdapter()).swapCursor(cursor);
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
	}

	/** Per taxonomy in "selected_terms", an event needs one of its terms. */
	@SuppressWarnings("unchecked")
	public static void queryConditions(Bundle bundle, List<String> selections, List<String> selectionValues) {
		// An empty or missing query adds nothing. Otherwise the title must contain the text
		// anywhere, so "unc" matches Lunch.
		if (!TextUtils.isEmpty(bundle.getString("query"))) {
			selections.add("title LIKE ?");
			selectionValues.add("%" + bundle.getString("query") + "%");
		}
		Map<Long, String> tracks = (Map<Long, String>) bundle.getSerializable("selected_tracks");
		if (tracks != null && !tracks.isEmpty()) {
			// Uses one placeholder per track id. For example, {1=Main, 2=Side} gives track_id IN
			// (?, ?) with the values 1 and 2.
			selections.add("track_id IN (" + values(tracks.keySet(), selectionValues) + ")");
		}
		Map<Long, List<Long>> terms = (Map<Long, List<Long>>) bundle.getSerializable("selected_terms");
		// For example, {3=[10, 11], 4=[12]} adds two subqueries, so an event needs term 10 or term
		// 11, and also term 12.
		for (List<Long> termIds : terms == null ? Collections.<List<Long>>emptyList() : terms.values()) {
			selections.add("_id IN (SELECT event_id FROM event_terms WHERE term_id IN (" + values(termIds, selectionValues) + "))");
		}
		if (bundle.getString("dayCondition") != null) {
			selections.add("day = ?");
			selectionValues.add(bundle.getString("dayCondition"));
		}
	}

	static String values(Collection<Long> ids, List<String> selectionValues) {
		for (Long id : ids) {
			selectionValues.add(id.toString());
		}
		// Ids are appended in iteration order, matching the placeholders. Callers add the
		// condition right away, so the values line up with earlier conditions.
		return TextUtils.join(", ", Collections.nCopies(ids.size(), "?"));
	}
}
