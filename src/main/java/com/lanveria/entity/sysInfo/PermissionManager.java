/*
 * Each check finds whether all of its permissions are granted to the current activity and, if not,
 * opens the system request dialog under a request code. The request does not block, so the first
 * check on a fresh install returns false. The user's answer arrives later through
 * onRequestPermissionResult, which only logs it, so callers must check again afterwards.
 */
package com.lanveria.entity.sysInfo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanveria.made.AppActivity;

/**
 * Runtime permissions of the game: each check answers whether the permission is granted now and
 * asks the user for it when it is not.
 */
public class PermissionManager {

	/**
	 * Distinct codes let the result callback tell which check asked; the camera check takes its
	 * code from the caller instead.
	 */
	public static final int REQUEST_STORAGE = 1020;
	public static final int REQUEST_AUDIO = 1021;
	public static final int REQUEST_PHONE = 1022;
	public static final int REQUEST_LOCATION = 1023;

	private static PermissionManager instance;

	/**
	 * Synchronized so two threads racing on the first call cannot build two instances.
	 */
	public static synchronized PermissionManager getInstance() {
		if (instance == null)
			instance = new PermissionManager();
		return instance;
	}

	public boolean checkStoPermission() {
		return check(REQUEST_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public boolean checkCameraPermissions(int requestCode) {
		return check(requestCode, Manifest.permission.CAMERA);
	}

	public boolean checkAudioPermissions() {
		return check(REQUEST_AUDIO, Manifest.permission.RECORD_AUDIO);
	}

	public boolean checkPhonePermissions() {
		return check(REQUEST_PHONE, Manifest.permission.READ_PHONE_STATE);
	}

	boolean checkLocationPermissions() {
		return check(REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		// Bounded by both arrays, since the system can pass empty arrays when a request is
		// interrupted.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			Log.d("PermissionManager", requestCode + " " + permissions[i] + " "
					+ (grantResults[i] == PackageManager.PERMISSION_GRANTED));
		}
	}

	/**
	 * Granted when every permission is; otherwise asks for the missing ones with the request code.
	 */
	private boolean check(int requestCode, String... permissions) {
		Activity activity = AppActivity.mActivity;
		// Before an activity exists nothing can be asked, so every check reports not granted.
		if (activity == null)
			return false;
		boolean granted = true;
		// The &= keeps checking every permission, so location needs both fine and coarse granted.
		for (String permission : permissions)
			granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		if (!granted)
			activity.requestPermissions(permissions, requestCode);
		return granted;
	}
}
