/*
 * Parses JSON requests and forwards them to Umeng: reportError passes the error text, plus the key
 * when one is present, and reportEvent passes an event id only when parsing succeeded.
 */
package com.lanveria.entity.umeng;

import com.lanveria.activity.Game;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengManager {

	/**
	 * 捕获的程序错误
	 * 
	 * @param jsonData
	 *            { error : 错误信息, key : 错误标识 }
	 */
	public void reportError(String callbackId, String jsonData) {
		String str = null;
		String key = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			str = jsonObject.getString("error");
			key = jsonObject.getString("key");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If "key" is missing, getString throws after str is already set, so key stays null and
		// the one-argument overload receives the error text.
		if (key == null || "".equals(key.trim())) {
			Umeng.error(Game.mGame, str);
		} else {
			Umeng.error(Game.mGame, str, key);
		}
	}

	public void reportEvent(String callbackId, String jsonData) {
		String eventId = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			eventId = jsonObject.getString("eventId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (eventId != null) {
			Umeng.event(Game.mGame, eventId);
		}
	}
}
