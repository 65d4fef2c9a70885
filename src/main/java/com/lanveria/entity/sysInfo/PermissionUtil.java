package com.lanveria.entity.sysInfo;

import android.util.Log;

public class PermissionUtil {
	/**
	 * Whether location may be read now; asks for it when not. The tag names the caller in the log.
	 */
	public static boolean checkLocationPermissions(String tag) {
		boolean granted = PermissionManager.getInstance().checkLocationPermissions();
		Log.d(tag, "location permission " + granted);
		return granted;
	}
}
