/*
 * Shows the body of one content page in a web view. The feature id comes from the constructor or,
 * when that is zero, from the launching intent. A cursor loader then fetches the page row for that
 * feature within the active gathering, and the view is tracked once loading finishes.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.PageProvider;
import com.zenmebex.android.util.WebViews;

public class PageActivity extends FeatureActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public PageActivity() {
        super(0L, "pages", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so getFeature and the loader below use the id from the
        // intent.
        if (featureId == 0) {
            featureId = getIntent().getLongExtra("feature_id", 0);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_view);

        setTitle(getFeature().getLabel());
        getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), this);
    }

    @Override
    String getTrackingScreen() {
        return String.format("%s/show", featureType);
    }

    @Override
    String getTrackingTitle() {
        return String.format("%s", getTitle());
    }

    @Override
    String getTrackingPath() {
        // With gathering 7 and feature 12 this gives "/apps/2410/gatherings/7/pages/12".
        return String.format("/apps/%d/gatherings/%d/pages/%d",
                2410, getActiveGathering().getId(), featureId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String[] projection = new String[]{BaseColumns._ID, "body"};
        String where = "feature_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(featureId)};
        return new CursorLoader(this,
                PageProvider.getContentUri(getActiveGathering().getId()),
                projection, where, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Column 1 is body, per the projection. With no matching row nothing is displayed, but the
        // view is still tracked.
        if (cursor.moveToFirst()) {
            WebViews.displayContent(this, R.id.page_body,
                    getGatheringDesign().prependFragmentStyles(cursor.getString(1)));
        }
        trackView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }
}
