/*
 * Switches the application's resource locale according to a numeric language type read from JSON.
 */
package com.lanveria.entity.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanveria.activity.Game;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchLanguage {

	/**
	 * 切换简体中文、繁体中文或英文
	 * 
	 * @param jsonData
	 *            { languageType : "1 简体中文 2 英文 其他 繁体中文" }
	 */
	public void changeLanguage(String callbackId, String jsonData) {
		// The change is applied to the application context's Resources rather than to one
		// activity's.
		Resources resources = Game.mGame.getApplicationContext().getResources();
		Configuration configuration = resources.getConfiguration();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			int languageType = jsonObject.optInt("languageType", 0);
			// Type 2 selects English and 1 simplified Chinese; anything else, including a missing
			// field that defaults to 0, selects traditional Chinese.
			configuration.locale = languageType == 2 ? Locale.ENGLISH
					: languageType == 1 ? Locale.SIMPLIFIED_CHINESE : Locale.TRADITIONAL_CHINESE;
			resources.updateConfiguration(configuration, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
