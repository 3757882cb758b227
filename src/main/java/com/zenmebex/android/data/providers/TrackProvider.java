/*
 * Builds the tracks URI that GatheringProvider queries for one gathering.
 */
package com.zenmebex.android.data.providers;

import android.net.Uri;

public class TrackProvider extends GatheringProvider {
	public static Uri getContentUri(long gatheringId) {
		return contentUri("tracks", gatheringId);
	}
}
