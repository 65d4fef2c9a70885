/*
 * Reads the LANVERIA_CHANNEL manifest meta-data and splits it at '-' into a channel id and an app
 * key. The pair is published twice: into the default SharedPreferences together with the app's
 * version code, and into the "system_info" dictionary through AppActivity.dict_set_string.
 * setChannel simply delegates to parseChannel.
 */
package com.lanveria.entity.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.lanveria.made.AppActivity;

/**
 * ChannelUtil<br>
 * function : 通过读取MainifestMetaData解析当前渠道号和appKey值<br>
 * <p>
 *     MetaData格式 : LANVERIA_CHANNEL = xxx-******** <br>
 *     此格式中 “-” 两边分别代表渠道号和渠道的appKey值
 * </p>
 */
public class ChannelUtil {
	private static final String CHANNEL_VERSION_KEY = "channel_version"; // 渠道版本的key
	private static final String CHANNEL_APPID = "appid"; // 渠道号
	private static final String CHANNEL_APPKEY = "appkey"; //渠道的appKey

	/**
	 * 新增和更新渠道信息
	 * @param context
	 */
	public static void setChannel(Context context) {
		parseChannel(context);
	}

	/**
	 * 解析当前渠道配置并保存<br>
	 *     若mainifest metadata 信息没配置 或者解析错误 则 渠道号：10000  渠道AppKey：init
	 * @param context
	 */
	public static void parseChannel(Context context) {
		// These defaults stay in place when the meta-data is absent, has no '-', or reading it
		// throws. The finally block stores whatever values are current at that point.
		String appId = "10000"; // 渠道ID
		String appKey = "init"; // 渠道的APPKEY

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data; the resulting exception is
			// caught and the defaults are saved.
			Object channelId = appInfo.metaData.get("LANVERIA_CHANNEL");
			if (channelId != null) {
				String channel = channelId.toString();
				if (channel != null) {
					if (channel.contains("-")) {
						// Only the first two parts are used: "12-abc" gives 12 and abc, and
						// "12-abc-x" drops x. "12-" splits into one element, so appId becomes 12,
						// the index error is caught, and appKey stays init.
						String id[] = channel.split("-");
						appId = id[0];
						appKey = id[1];
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			saveChannelBySharedPreferences(context, appId, appKey);
			AppActivity.dict_set_string("system_info", "channelNo", appId);
			AppActivity.dict_set_string("system_info", "appKey", appKey);
		}
	}

	/**
	 * 写入SharedPreferences
	 * @param context
	 */
	private static void saveChannelBySharedPreferences(Context context, String appId, String appKey) {
		SharedPreferences prefe = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor etr = prefe.edit();
		etr.putString(CHANNEL_APPID, appId);
		etr.putString(CHANNEL_APPKEY, appKey);

		/** 保存当前版本渠道号的版本 */
		etr.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
		// apply writes asynchronously, so the values may not yet be on disk when this method
		// returns.
		etr.apply();

	}

	private static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// -1 is stored as the version when the package lookup fails.
		return -1;
	}

}
