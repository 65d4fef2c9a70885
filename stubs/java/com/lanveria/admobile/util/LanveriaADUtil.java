package com.lanveria.admobile.util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Stand-in for the ad-tracking library, which is not served here: an event is only logged, never
 * sent.
 */
public class LanveriaADUtil {

	private static final String TAG = "LanveriaADUtil";

	public static void push(Context context, HashMap<String, String> params, int event) {
		Log.i(TAG, "event " + event + " " + new TreeMap<String, String>(params));
	}
}
