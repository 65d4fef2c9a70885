package com.lanveria.entity.php;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-tolerant JSON reading: bad input or a missing key gives the default.
 */
public class JSONUtil {

	/**
	 * null when the text is not a JSON object.
	 */
	public static JSONObject parse(String text) {
		if (text == null)
			return null;
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public static int getInt(JSONObject json, String key, int def) {
		return json == null ? def : json.optInt(key, def);
	}

	public static long getLong(JSONObject json, String key, long def) {
		return json == null ? def : json.optLong(key, def);
	}

	public static String getString(JSONObject json, String key, String def) {
		return json == null || json.isNull(key) ? def : json.optString(key, def);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}
}
