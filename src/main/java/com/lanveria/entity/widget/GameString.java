package com.lanveria.entity.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveria.texaspoker.LanveriaApp;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The native UI strings that Lua sends as "native_strs" (a JSON object of key to text). They are
 * kept in preferences, so a fresh process that Lua has not reached yet still has them.
 */
public class GameString {

	private static final String PREFS = "game_strings";

	public static void initString(String json) {
		try {
			JSONObject strings = new JSONObject(json);
			SharedPreferences.Editor editor = prefs().edit();
			for (Iterator<String> keys = strings.keys(); keys.hasNext();) {
				String key = keys.next();
				editor.putString(key, strings.getString(key));
			}
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A key Lua never sent falls back to the app's string resource of that name, else to the key
	 * itself.
	 */
	public static String getString(String key) {
		String value = prefs().getString(key, null);
		if (value != null)
			return value;
		Context context = LanveriaApp.getApplication();
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : key;
	}

	private static SharedPreferences prefs() {
		return LanveriaApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
