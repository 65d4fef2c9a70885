package com.lanveria.entity.umeng;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK, which no registry serves: it logs each event and error
 * and sends nothing.
 */
public class Umeng {
	private static final String TAG = "Umeng";

	public static void event(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void error(Context context, String msg) {
		Log.i(TAG, "error " + msg);
	}

	public static void error(Context context, String msg, String key) {
		Log.i(TAG, "error " + key + ": " + msg);
	}
}
