/*
 * Eager singleton that keeps two booleans in the private SharedPreferences file GAME_USER_COUNTER.
 * Each call looks the file up through the context it is given. Both readers return false when
 * nothing is stored.
 */
package com.lanveria.entity.counter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class GameUserCount {

	private final static GameUserCount userCount = new GameUserCount();
	//保存在本地的数据文件
	private final String SETTINGS_NAME = "GAME_USER_COUNTER";
	//是否安装了游戏字段的key
	private final String FIELD_ISINSTALL = "isInstall";
	//统计成功字段的key
	private final String FIELD_COUNTER_SUCCESS = "counterSuccess";
	
	public static GameUserCount getInstance(){
		return userCount;
	}
	
	/**
	 * Both flags are always written together in a single edit.
	 */
	public void saveIsInstall(Context context,boolean isInstall,boolean isSuccess){
		SharedPreferences preferences = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		Editor ed = preferences.edit();
		ed.putBoolean(FIELD_ISINSTALL, isInstall);
		ed.putBoolean(FIELD_COUNTER_SUCCESS, isSuccess);
		// commit writes synchronously, so a read made right after it sees the new values.
		ed.commit();
	}
	
	public boolean getIsInstall(Context context){
		SharedPreferences preferences = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(FIELD_ISINSTALL, false);
	}
	
	public boolean getIsCounterSuccess(Context context){
		SharedPreferences preferences = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(FIELD_COUNTER_SUCCESS, false);
	}
}
