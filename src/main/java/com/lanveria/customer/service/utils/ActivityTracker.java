package com.lanveria.customer.service.utils;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * In debug mode, the chat screen attached here; its start and end are logged.
 */
public class ActivityTracker {

	private static final ActivityTracker instance = new ActivityTracker();
	private WeakReference<Activity> activity;

	public static ActivityTracker getInstance() {
		return instance;
	}

	public void attach(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
		Log.d("lanveria_kefu", "attached " + activity);
	}

	public void detach() {
		if (activity != null) {
			Log.d("lanveria_kefu", "detached " + activity.get());
			activity = null;
		}
	}
}
