/*
 * Handles update bookkeeping requests that carry JSON: deleting a directory named in the request,
 * and saving or loading a per-resource version code in private SharedPreferences. The loaded
 * version is not returned but written into the native dictionary under system_info/update_version.
 * The constructor reads Game.mGame, so that must be set before an instance is created.
 */
package com.lanveria.entity.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveria.activity.Game;
import com.lanveria.entity.file.FileUtil;
import com.lanveria.made.AppActivity;

import java.io.File;

import org.json.JSONObject;

public class UpdateManager {
	private SharedPreferences sharedPreferences;
	private static final String KEY_VERSION_CODE = "updateVersionCode";
	private static final String PREFS_NAME = "update_version";

	public UpdateManager() {
		sharedPreferences = Game.mGame.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 
	 * @param jsonData
	 *            { updatepath : 更新目录 }
	 * @notice 清理动态更新目录
	 */
	public void removeUpdateDir(String callbackId, String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			// A missing updatepath yields an empty path string, which is still passed to
			// FileUtil.deleteDir.
			String updatePath = jsonObject.optString("updatepath");
			File updatePathFile = new File(updatePath);
			FileUtil.deleteDir(updatePathFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存大厅版本号
	 * 
	 * @param jsonData
	 *            { updateVersionCode : 厅版本号 ， unid : 厅的资源标识 }
	 */
	public void saveUpdateVersion(String callbackId, String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			int updateVersionCode = jsonObject.optInt("updateVersionCode");
			String unid = jsonObject.optString("unid");
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The key is the prefix plus unid, so unid "a1" is stored under "updateVersionCodea1";
			// missing fields become "" and 0 through optString and optInt.
			editor.putInt(KEY_VERSION_CODE + unid, updateVersionCode);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取大厅版本号
	 * 
	 * @param jsonData
	 *            { unid : 厅的资源标识 }
	 */
	public void getUpdateVersion(String callbackId, String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			String unid = jsonObject.optString("unid");
			// Falls back to 0 when no version was saved for this unid.
			int updateVersion = sharedPreferences.getInt(KEY_VERSION_CODE + unid, 0);
			AppActivity.dict_set_int("system_info", "update_version", updateVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
