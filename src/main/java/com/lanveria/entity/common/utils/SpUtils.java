package com.lanveria.entity.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage for the web pages; a value may carry an expiry.
 */
public class SpUtils {

	private static final String PREFS = "sp_utils";
	private static final String EXPIRY = "_expire_at";
	private static SpUtils instance;
	private final SharedPreferences prefs;

	private SpUtils(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized SpUtils getInstance(Context context) {
		if (instance == null)
			instance = new SpUtils(context);
		return instance;
	}

	/**
	 * def when the key is absent or its time has run out.
	 */
	public String getString(String key, String def) {
		long expireAt = prefs.getLong(key + EXPIRY, 0);
		if (expireAt > 0 && System.currentTimeMillis() > expireAt)
			return def;
		return prefs.getString(key, def);
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).remove(key + EXPIRY).apply();
	}

	/**
	 * Keeps the value for time seconds.
	 */
	public void setString(String key, String value, int time) {
		prefs.edit().putString(key, value)
				.putLong(key + EXPIRY, System.currentTimeMillis() + time * 1000L).apply();
	}
}
