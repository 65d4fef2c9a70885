package com.lanveria.texaspoker;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

public class LanveriaApp extends Application {

	/**
	 * The login server the GUID files belong to.
	 */
	public enum LoginServerType {
		DEMO, GUANGZHOU, ONLINE
	}

	public static String versionName;
	public static int versionCode;
	public static String phpVersionName;

	private static LanveriaApp sApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
	}

	public static LanveriaApp getApplication() {
		return sApplication;
	}

	public boolean isDebug() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public LoginServerType getLoginServerType() {
		return LoginServerType.ONLINE;
	}

	/**
	 * Stand-in for the login server's header cipher keyed by the seed, which no file of this
	 * program holds: plain Base64 of the data, the seed unused. Not the real cipher.
	 */
	public String encode1(byte[] data, int seed) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Stand-in for the header cipher keyed by the server key: plain Base64 of the data, the key
	 * unused. Not the real cipher.
	 */
	public String encode2(byte[] data, int key) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
