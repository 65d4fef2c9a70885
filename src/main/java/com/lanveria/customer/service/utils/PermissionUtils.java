package com.lanveria.customer.service.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

public class PermissionUtils {

	/**
	 * Whether the permission is held; if not and request is true, it is asked for with the request
	 * code (the answer comes to the activity's onRequestPermissionsResult). Picking a picture needs
	 * no storage permission from Android Q on.
	 */
	public static boolean checkPermission(Activity activity, String permission, int requestCode, boolean request) {
		if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && canPickWithoutPermission()) {
			return true;
		}
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		if (request) {
			activity.requestPermissions(new String[] { permission }, requestCode);
		}
		return false;
	}

	/**
	 * As above, asked through the fragment, so that its onRequestPermissionsResult gets the answer.
	 */
	public static boolean checkPermission(Activity activity, Fragment fragment, String permission, int requestCode) {
		if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && canPickWithoutPermission()) {
			return true;
		}
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		fragment.requestPermissions(new String[] { permission }, requestCode);
		return false;
	}

	public static boolean isAndroidQOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	public static boolean canPickWithoutPermission() {
		return isAndroidQOrAbove();
	}

	/**
	 * Whether the app is a debuggable build.
	 */
	public static boolean isDebugMode() {
		Context context = CacheUtils.getContext();
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
