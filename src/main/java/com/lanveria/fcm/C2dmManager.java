/*
 * Offers push-related operations called with a function name and argument string. pushNotify
 * parses mid, api and url from JSON and reports a receipt by HTTP GET built from those values, the
 * stored ruleId, the app version and a timestamp, then clears ruleId. getRegId passes the stored
 * push token onward under system_info. gotoGPMarket opens the app's store page through the Play
 * Store app when installed, otherwise through a web URL.
 */
package com.lanveria.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.entity.http.HttpRequest;
import com.lanveria.made.AppActivity;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * C2dm同步类，提供给LUA调用
 * 
 * 
 */
public class C2dmManager {

	/**
	 * 推送接口，在接受到推送消息的时候执行返回相关的回报数据
	 * 
	 * @param func
	 * @param args
	 */
	public void pushNotify(String func, String args) {
		String mid = "";
		String api = "";
		String url = "";

		// getString throws when any of the three keys is missing, so the method returns without
		// reporting.
		try {
			JSONObject root = new JSONObject(args);
			mid = root.getString("mid");
			api = root.getString("api");
			url = root.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		pushNotify(api, mid, url);
	}

	public void getRegId(String func, String args){
		String id = GameSetting.getString("gcm_registered_id","");
		// Only a token longer than one character is passed on; an empty default does nothing.
		if(id.length()>1){
			AppActivity.dict_set_string("system_info", "push_clientid", id);
		}
	}
	
	public void gotoGPMarket(String funcName, String args) {
		Intent intent = new Intent();
		String packageName = AppActivity.mActivity.getApplication()
				.getPackageName();
		// The market URI is aimed at the Play Store's own activity; without the store app, a plain
		// https view intent lets any browser open the page.
		if (isInstallGP(Game.mGame)) {
			intent.setData(Uri.parse("market://details?id=" + packageName));
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.vending",
					"com.android.vending.AssetBrowserActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 加这句启动intent
		} else {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
					+ packageName));
			intent.setAction(Intent.ACTION_VIEW);
		}
		Game.mGame.startActivity(intent);
	}

	private static void pushNotify(String api, String mid, String url) {
		if (api != null) {
			if (mid != null) {
				if (url != null) {
					PackageManager pm = Game.mGame.getPackageManager();
					String version = null;
					try {
						version = pm.getPackageInfo(
								AppActivity.mActivity.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// The query value is ruleId|0|timestamp|api|version|mid; for ruleId 7, api a,
					// version 1.0 and mid m it reads 7|0|<millis>|a|1.0|m, URL-encoded after
					// PushNotify=. A '?' is appended, so url must carry no query of its own. If
					// the version lookup failed, version stays null and is appended as the text
					// null.
					String info = "PushNotify=";

					StringBuilder sb = new StringBuilder();
					String ruleid = GameSetting.getString("ruleId", "");
					sb.append(ruleid); // 规则ID
					sb.append('|');
					sb.append(0);
					sb.append('|');
					sb.append(System.currentTimeMillis()); // 时间戳
					sb.append('|');
					sb.append(api); // api模块
					sb.append('|');
					sb.append(version); // 版本号
					sb.append('|');
					sb.append(mid); // 通知唯一ID
					String s = url + '?' + info
							+ URLEncoder.encode(sb.toString());
					reportingC2DM(s);
					// Clearing ruleId means a later report without a new push sends an empty first
					// field.
					GameSetting.putString("ruleId", "");
				}
			}
		}
	}

	/**
	 * 上报C2DM数据
	 * 
	 * @param url
	 */
	private static void reportingC2DM(String url) {
		HttpRequest.httpGet(url);
	}

	/**
	 * 判断应用是否已安装
	 * 
	 * @param context
	 *            上下文
	 * @param pkgName
	 *            应用包名
	 */
	public static boolean isInstallApp(Context context, String pkgName) {
		List<PackageInfo> pkgInfoList = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		boolean installed = false;
		// A linear scan of all installed packages that stops at the first exact name match.
		for (PackageInfo pi : pkgInfoList) {
			if (pkgName.equals(pi.packageName)) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	private boolean isInstallGP(Context context) {
		return isInstallApp(context, "com.android.vending");
	}
}
