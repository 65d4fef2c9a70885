/*
 * Keeps a login GUID in two copies, one under external storage and one in the app's private files
 * directory, in a file whose name depends on the current login server type. getGUID and saveGUID
 * call initPath first, which fills the two shared static directory paths and creates the
 * directories and an empty GUID file in each. The read and write helpers depend on those paths
 * being set. verifyGuid reconciles the two copies: the internal copy wins, and when they differ
 * one side is rewritten to match the other. Separately, isSimulator scores the device against a
 * set of emulator markers.
 */
package com.lanveria.entity.login;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.SDTools;
import com.lanveria.texaspoker.LanveriaApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LoginUtil {
	/**
	 * Both paths stay null until initPath runs. Every read and write helper concatenates them, so
	 * initPath must come first.
	 */
	private static String GUID_SDCARD_DIR = null;
	private static String GUID_SYSAPP_DIR = null;

	/**
	 * Sets both paths only on the first call. On every call it makes sure both directories and the
	 * current server type's GUID file exist, creating an empty file when missing so later reads
	 * find a file. An IOException in one location is printed and does not stop the other location
	 * from being prepared.
	 */
	private static void initPath(Context context) {
		// Only the SD path is tested, because both fields are assigned together.
		if (GUID_SDCARD_DIR == null) {
			GUID_SDCARD_DIR = SDTools.getSDPath() + "/.lanveria/"
					+ context.getPackageName() + "/sysdata/";
			GUID_SYSAPP_DIR = context.getFilesDir() + "/";
		}
		try {
			File info = new File(GUID_SDCARD_DIR);
			if (!info.exists()) {
				info.mkdirs();
			}
			File file = new File(GUID_SDCARD_DIR
					+ getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			File info = new File(GUID_SYSAPP_DIR);
			if (!info.exists()) {
				info.mkdirs();
			}
			File file = new File(GUID_SYSAPP_DIR
					+ getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Each server type reads and writes its own file, so switching the login server type switches
	 * to a different stored GUID. DEMO and GUANGZHOU have their own names, and every other type
	 * shares "guid.txt".
	 */
	public static String getGuidName(LanveriaApp.LoginServerType type) {
		String str = "guid.txt";
		switch (type) {
		case DEMO:
			str = "demo_guid.txt";
			break;
		case GUANGZHOU:
			str = "gz_guid.txt";
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * The SINA, QQ, WECHAT and FB login types get an empty string without touching storage. Any
	 * other type prepares the paths with Game.mGame as context, so that activity must exist, and
	 * returns the reconciled value.
	 */
	public static String getGUID(LoginType loginType) {
		switch (loginType) {
		case SINA:
		case QQ:
		case WECHAT:
		case FB:
			return "";
		default:
			initPath(Game.mGame);
			return verifyGuid();
		}
	}

	/**
	 * Writes only when external storage is mounted and the value is non-empty. It overwrites the
	 * whole file with the string's bytes in the platform default charset, and failures are
	 * printed, not thrown.
	 */
	private static void saveSDGUID(String str) {
		if (!isHasUseableSDCard()) {
			return;
		}
		if (str == null || "".equals(str)) {
			return;
		}
		try {
			File file = new File(GUID_SDCARD_DIR
					+ getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			FileOutputStream out = new FileOutputStream(file);
			out.write(str.getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same write as saveSDGUID, but with no storage-state check, since the target is the app's own
	 * files directory.
	 */
	private static void saveAppDirGUID(String str) {
		if (str == null || "".equals(str)) {
			return;
		}
		try {
			File file = new File(GUID_SYSAPP_DIR
					+ getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			FileOutputStream out = new FileOutputStream(file);
			out.write(str.getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reconciliation traced through the code. If the internal copy is "" and the SD copy is "abc",
	 * the internal file gets "abc" and "abc" is returned. If the internal copy is "abc" and the SD
	 * copy is "xyz", the SD file is rewritten to "abc" and "abc" is returned. When either read
	 * returned null, or both copies are equal, nothing is written and the internal value is
	 * returned, or "" if it is null.
	 */
	private static String verifyGuid() {

		String guidApp = getSysAppDirGuid();
		// With no mounted external storage, only the internal copy is consulted.
		if (!isHasUseableSDCard()) {
			return guidApp == null ? "" : guidApp;
		}

		String guidSD = getSdcardGuid();
		if (guidSD != null && guidApp != null && !guidSD.equals(guidApp)) {
			// An empty internal copy, as initPath leaves a newly created file, is restored from
			// the SD copy instead of overwriting the SD value with nothing.
			if (guidApp.equals("")) {
				saveAppDirGUID(guidSD);
				return guidSD;
			} else {
				saveSDGUID(guidApp);
				return guidApp;
			}
		} else {
			return guidApp == null ? "" : guidApp;
		}

	}

	/**
	 * Reads the whole SD file in 1024-byte chunks and decodes it with the default charset. It
	 * returns null when storage is not mounted or reading fails, and "" for an empty file.
	 */
	private static String getSdcardGuid() {
		if (!isHasUseableSDCard()) {
			return null;
		}
		String guid = null;
		try {
			File file = new File(GUID_SDCARD_DIR
					+ getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			in.close();
			outStream.close();
			byte[] data = outStream.toByteArray();
			guid = new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return guid;
	}

	/**
	 * Same read for the internal copy, returning null only when opening or reading throws.
	 */
	private static String getSysAppDirGuid() {
		String guid = null;
		try {
			File file = new File(GUID_SYSAPP_DIR
					+ getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			in.close();
			outStream.close();
			byte[] data = outStream.toByteArray();
			guid = new String(data);

		} catch (Exception e)

		{
			e.printStackTrace();
		}

		return guid;
	}

	/**
	 * Public store path: initPath runs first so both files and directories exist, then the SD copy
	 * is written, then the internal one. A null or empty value writes neither.
	 */
	public static void saveGUID(Context context, String str) {
		initPath(context);

		saveSDGUID(str);
		saveAppDirGUID(str);
	}

	/**
	 * Only MEDIA_MOUNTED counts as usable, so read-only mounted storage is treated like no card.
	 */
	private static boolean isHasUseableSDCard() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Runs twelve independent checks over build properties, Wi-Fi connection info, the telephony
	 * device ID, the GL renderer string and a folder path on external storage. Each hit is logged
	 * under its check name and raises the count. A single hit is enough for a true result.
	 */
	public static boolean isSimulator(Context context) {
		int exceptionNum = 0;
		// check1
		if (Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("Andy")
				|| Build.PRODUCT.contains("ttVM_Hdragon")
				|| Build.PRODUCT.contains("google_sdk")
				|| Build.PRODUCT.contains("Droid4X")
				|| Build.PRODUCT.contains("sdk_x86")
				|| Build.PRODUCT.contains("sdk_google")
				|| Build.PRODUCT.contains("vbox86p")) {
			exceptionNum++;
			Log.i("TAG", "isSimulator: PRODUCT");
		}

		// check2
		if (Build.MANUFACTURER.equals("unknown") || Build.MANUFACTURER.equals("Genymotion")
				|| Build.MANUFACTURER.contains("Andy")
				|| Build.MANUFACTURER.contains("TiantianVM") ) {
			exceptionNum++;
			Log.i("TAG", "isSimulator: MANUFACTURER");
		}

		// check3
		if (Build.BRAND.equals("generic")
				|| Build.BRAND.equals("generic_x86")
				|| Build.BRAND.equals("TTVM")
				|| Build.BRAND.contains("Andy") ) {
			exceptionNum++;
			Log.i("TAG", "isSimulator: BRAND");
		}

		// check4
		if (Build.DEVICE.contains("generic") || Build.DEVICE.contains("generic_x86")
				|| Build.DEVICE.contains("Andy")
				|| Build.DEVICE.contains("ttVM_Hdragon")
				|| Build.DEVICE.contains("Droid4X")
				|| Build.DEVICE.contains("generic_x86_64")
				|| Build.DEVICE.contains("vbox86p")) {
			exceptionNum++;
			Log.i("TAG", "isSimulator: DEVICE");
		}

		//check5
		if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")
				|| Build.MODEL.contains("Droid4X")
				|| Build.MODEL.contains("TiantianVM")
				|| Build.MODEL.contains("Andy")
				|| Build.MODEL.equals("Android SDK built for x86_64")
				|| Build.MODEL.equals("Android SDK built for x86")) {
			exceptionNum++;
			Log.i("TAG", "isSimulator: MODEL");
		}

		//check6
		if (Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("vbox86")
				|| Build.HARDWARE.contains("ttVM_x86")) {
			exceptionNum++;
			Log.i("TAG", "isSimulator: HARDWARE");
		}
		//check7
		if (Build.FINGERPRINT.contains("generic/sdk/generic")
				|| Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86")
				|| Build.FINGERPRINT.contains("Andy")
				|| Build.FINGERPRINT.contains("ttVM_Hdragon")
				|| Build.FINGERPRINT.contains("generic_x86_64")
				|| Build.FINGERPRINT.contains("generic/google_sdk/generic")
				|| Build.FINGERPRINT.contains("vbox86p")
				|| Build.FINGERPRINT.contains("generic/vbox86p/vbox86p")) {
			exceptionNum++;
			Log.i("TAG", "isSimulator: FINGERPRINT");
		}
		// check8: from API 28 an app that targets it always reads "unknown" here: no hit.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && "unknown".equals(Build.SERIAL)) {
			exceptionNum++;
			Log.i("TAG", "isSimulator: SERIAL");
		}

		//check 9
		WifiManager wifiManager = (WifiManager) Game.mGame.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();


		if (wifiInfo == null || "null".equals(wifiInfo)) {
			exceptionNum++;
			Log.i("TAG", "isSimulator: wifiinfo");
		}

		//check 10
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// If getDeviceId throws, imei keeps this initial value, which matches neither test below.
		String imei = "";
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// Unreadable without READ_PHONE_STATE, and for ordinary apps from API 29: no hit.
		}
		Log.d("TAG", "isSimulator: "+imei);
		if (imei == null || imei.equals("000000000000000")) {
			exceptionNum++;
			Log.i("TAG", "isSimulator: imei");
		}

		//check 11
		try {
			// The renderer string is read on the calling thread, and a null result is treated as
			// no hit.
			String sGlRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
			if (sGlRenderer != null && sGlRenderer.contains("Bluestacks")) {
				exceptionNum++;
				Log.i("TAG", "isSimulator: opengl");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//check 12
		try {
			// Builds a folder path under the external storage root. If the lookup throws, the
			// exception is printed and counted as no hit.
			File sharedFolder = new File(Environment.getExternalStorageDirectory().toString() + File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder");
			if (sharedFolder.exists()) {
				exceptionNum++;
				Log.i("TAG", "isSimulator: sharedFolder");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (exceptionNum > 0 ? true : false);
	}
}
