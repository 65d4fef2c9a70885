/*
 * Schedules and cancels one-shot alarms that broadcast to MttAlarmNotifyReceiver, and reports a
 * stored result to Lua. Each method parses a JSON param. An alarm is identified by its mtype
 * request code together with the receiver component and action. Extras play no part in matching,
 * so cancel only needs the same mtype.
 */
package com.lanveria.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.made.AppActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MttManager {

	private static String ACTION = "com.lanveria.broadcast.MttAlarmNotify";
	private static int alarmCount = 0;
	/**
	 * getMttNotifyData reads this value and then resets it to 0, so each value set here is
	 * reported once.
	 */
	public static int notifyResult = 0;

	public void setMttAlarmNotify(String responseKey, String param) {
		Log.d("MttManager", "---->setMttAlarmNotify " + param);
		try {
			JSONObject paramObj = new JSONObject(param);
			// time is a delay in seconds from now. optInt gives 0 when the key is absent, and the
			// alarm then fires at once.
			int time = paramObj.optInt("time");
			String name = paramObj.optString("name");
			int mtype = paramObj.optInt("mtype");

			Intent intent = new Intent(AppActivity.mActivity,
					MttAlarmNotifyReceiver.class);
			intent.putExtra("name", name);
			intent.putExtra("mtype", mtype);
			intent.setAction(ACTION);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					AppActivity.mActivity, mtype, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) AppActivity.mActivity
					.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP counts in wall-clock time and wakes the device. Example: time 600
			// schedules the alarm 600000 ms after now.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time
					* 1000, pendingIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void cancelMttAlarmNotify(String responseKey, String param) {
		Log.d("MttManager", "---->cancelMttAlarmNotify " + param);
		try {
			JSONObject paramObj = new JSONObject(param);
			int mtype = paramObj.optInt("mtype");
			Intent intent = new Intent(AppActivity.mActivity,
					MttAlarmNotifyReceiver.class);
			intent.setAction(ACTION);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					AppActivity.mActivity, mtype, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) AppActivity.mActivity
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getMttNotifyData(String responseKey, String param) {
		Log.d("MttManager", "---->getMttNotifyData " + notifyResult);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("result", notifyResult);
		JsonUtil ret = new JsonUtil(map);
		CallLuaManager.callLuaEvent(responseKey, ret.toString());
		notifyResult = 0;
	}
}
