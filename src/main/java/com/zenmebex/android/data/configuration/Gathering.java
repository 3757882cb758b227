/*
 * Reads the bundled gathering configuration and wraps any JSON object within it. Typed getters
 * fall back to the org.json defaults when a key is missing.
 */
package com.zenmebex.android.data.configuration;

import android.content.Context;

import com.zenmebex.android.R;

import org.json.*;

import java.util.Scanner;

/** A part of res/raw/gathering.json: the active gathering, one of its features or its design. */
public class Gathering {
	JSONObject json;

	Gathering(JSONObject json) {
		this.json = json;
	}

	public static Gathering getActive(Context context) {
		// The whole resource is read on every call. The \\A delimiter makes next() return the
		// entire input as one token.
		try (Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.gathering))) {
			return new Gathering(new JSONObject(scanner.useDelimiter("\\A").next()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getId() {
		return json.optLong("id");
	}

	public String getLabel() {
		return json.optString("label");
	}

	public boolean isTrackRequired() {
		return json.optBoolean("track_required");
	}

	public Gathering getDesign() {
		return new Gathering(json.optJSONObject("design"));
	}

	public ColorMap getColors() {
		return new ColorMap(json.optJSONObject("colors"));
	}

	public String prependFragmentStyles(String html) {
		return json.optString("fragment_styles") + html;
	}

	public Gathering getFeature(String field, Object value) {
		JSONArray features = json.optJSONArray("features");
		// A linear scan in which the first feature whose field, compared as text, equals the value
		// wins.
		for (int i = 0; i < features.length(); i++) {
			if (features.optJSONObject(i).optString(field).equals(String.valueOf(value))) {
				return new Gathering(features.optJSONObject(i));
			}
		}
		return null;
	}
}
