/*
 * Shows an HTML string as UTF-8 text/html, with no base URL, in a WebView found by id.
 */
package com.zenmebex.android.util;

import android.app.Activity;
import android.webkit.WebView;

public class WebViews {
	public static void displayContent(Activity activity, int webViewId, String html) {
		((WebView) activity.findViewById(webViewId)).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}
}
