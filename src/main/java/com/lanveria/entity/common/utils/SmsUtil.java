/*
 * Opens the device's messaging app with a recipient and prefilled text, and passes results to Lua.
 * callLua turns either a contact list, placed under "contactList", or a flat map into JSON. It
 * then calls CallLuaManager.callLuaEvent with the given function name and that JSON. SmsCallBack
 * delivers either a contact list or a failure.
 */
package com.lanveria.entity.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lanveria.entity.luaManager.CallLuaManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SmsUtil {

	public static void toSms(Context context ,String phoneNumber,String msgstr){
		// ACTION_SENDTO with an smsto: URI only opens a composer; nothing is sent until the user
		// confirms.
		Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", msgstr);
		context.startActivity(intent);
	}
	
	public void callLua(String luafunc,ArrayList<Map<String, String>> resultList) {
		// A null list becomes an empty one, so Lua still receives a contactList array.
		if (null == resultList) {
			resultList = new ArrayList<Map<String, String>>();
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("contactList", resultList);
		String resultStr = new JsonUtil(result).toString();
		Log.i("resultStr",
				"**************************resultStr = " + resultStr);
		CallLuaManager.callLuaEvent(luafunc, resultStr);
	}
	
	public static void callLua(String luafunc, Map<String, String> resultMap) {
		if (null == resultMap) {
			// A null map is replaced by an empty TreeMap, so the JSON is built from an empty map
			// instead of null.
			resultMap = new TreeMap<String, String>();
		}
		CallLuaManager.callLuaEvent(luafunc, new JsonUtil(resultMap).toString());
	}
	
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Build.VERSION.SDK holds the API level as a string; if it cannot be parsed, the
			// result stays 0.
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public interface SmsCallBack {
		void onResponse(ArrayList<Map<String, String>> resultList);
		void onFailed();
	}
}
