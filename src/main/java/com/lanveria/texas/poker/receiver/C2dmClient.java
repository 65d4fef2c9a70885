/*
 * Handles push-token registration and reporting of opened pushes. register reuses the token cached
 * in GameSetting under gcm_registered_id, or fetches one from InstanceID for the project number in
 * R.string.push_id, caches it and passes it to SystemInfo. pushNotify reports by HTTP GET with the
 * ruleId that C2dmReceiver stored when the push arrived, then clears it. getInstallAppInfos sets
 * the static flag that C2dmManager.gotoGPMarket reads.
 */
package com.lanveria.texas.poker.receiver;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.androidmarketid.R;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.entity.http.HttpRequest;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.made.AppActivity;
import com.google.android.gms.iid.InstanceID;

import java.net.URLEncoder;
import java.util.List;

public class C2dmClient {
	public static boolean googlePlayInstalled = false;
	@SuppressWarnings("unused")
	public static void register(Context context) {
		String registrationId = GameSetting.getString("gcm_registered_id", "");
		// A cached id of 0 or 1 characters counts as absent, so the default empty string leads to
		// a fresh token request.
		if (registrationId.length() > 1) {
			SystemInfo.initPushClientId(registrationId);
			Log.i("C2dmClient1", registrationId);
		} else {
			String projectNumber = Game.mGame.getString(R.string.push_id);
			String scope = "GCM";
			String token = "";
			try {
				// getToken blocks until it returns; any exception leaves token empty, nothing is
				// cached, and the next register call tries again.
				token = InstanceID.getInstance(context).getToken(projectNumber,
						scope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (token == null || "".equals(token)) {

			} else {
				// Strips the 7-character prefix, e.g. "|ID|1|:abc" becomes "abc".
				if (token.startsWith("|ID|1|:")) {
					token = token.substring(7);
				}
				GameSetting.putString("gcm_registered_id", token);
				SystemInfo.initPushClientId(token);
				Log.i("C2dmClient2", token);
			}
		}
	}

	public static void pushNotify(String gameid, String mid, String url) {
		if (gameid == null || mid == null || url == null) {
			return;
		}
		PackageManager manager = Game.mGame.getPackageManager();
		String version = null;
		try {
			PackageInfo info = manager.getPackageInfo(AppActivity.mActivity
					.getPackageName(), 0);
			// If the package lookup fails, version stays null and is written into the report as
			// "null".
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String myurl = url + "?PushNotify=";
		// For ruleId "r5", gameid "g", version "1.0" and mid "m", the value encoded is
		// "r5|0|<current millis>|g|1.0|m", with each | sent as %7C.
		myurl = myurl
				+ URLEncoder.encode(GameSetting.getString("ruleId", "") + "|"
						+ 0 + "|" + System.currentTimeMillis()
						+ "|" + gameid + "|" + version + "|" + mid);
		reportingC2DM(myurl);
		// Clearing after the report means each stored ruleId is reported once; later reports send
		// an empty first field until a new push stores one.
		GameSetting.putString("ruleId", "");
	}

	public static void reportingC2DM(String url) {
		HttpRequest.httpGet(url);
	}

	public static boolean isInstallApp(Context context, String packageName) {
		PackageManager pckManager = context.getPackageManager();
		List<PackageInfo> packageInfo = pckManager.getInstalledPackages(
				PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_UNINSTALLED_PACKAGES);
		// Linear scan that returns true on the first exact package-name match, false if none
		// match.
		for (PackageInfo info : packageInfo) {
			if (packageName.equals(info.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * googlePlayInstalled is only ever set true here and never reset.
	 */
	public static void getInstallAppInfos(Context context) {
		//Verify GP
		if (isInstallApp(context, "com.android.vending")) {
			// C2dmManager.gotoGPMarket reads this flag, so only after this call finds the store
			// package does it open the store app instead of the web page.
			googlePlayInstalled = true;
		}
	}

}
