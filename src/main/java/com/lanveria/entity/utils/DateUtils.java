/*
 * Writes the default time zone ID, such as "Europe/Paris", into the native dictionary, using
 * callbackId as both dictionary name and key.
 */
package com.lanveria.entity.utils;

import com.lanveria.made.AppActivity;

import java.util.TimeZone;

public class DateUtils {
	/**
	 * 获取当前时区
	 * 
	 * @param callbackId
	 * @param jsonData
	 */
	public void getCountry(String callbackId, String jsonData) {
		TimeZone tz = TimeZone.getDefault();
		AppActivity.dict_set_string(callbackId, callbackId, tz.getID());
	}
}
