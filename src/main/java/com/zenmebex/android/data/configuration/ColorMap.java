/*
 * Wraps a JSON object of colour strings and parses them into Android colour ints on request.
 */
package com.zenmebex.android.data.configuration;

import android.graphics.Color;

import org.json.JSONObject;

public class ColorMap {
	public enum TextColor {
		BUTTON
	}

	JSONObject colors;

	ColorMap(JSONObject colors) {
		this.colors = colors;
	}

	public int getColor(String name) {
		return Color.parseColor(colors.optString(name));
	}

	public int getColor(TextColor textColor) {
		// For example, BUTTON looks up the key button_text.
		return getColor(textColor.name().toLowerCase() + "_text");
	}
}
