/*
 * Builds the terms URI that GatheringProvider queries for one gathering.
 */
package com.zenmebex.android.data.providers;

import android.net.Uri;

public class TermProvider extends GatheringProvider {
	public static Uri getContentUri(long gatheringId) {
		return contentUri("terms", gatheringId);
	}
}
