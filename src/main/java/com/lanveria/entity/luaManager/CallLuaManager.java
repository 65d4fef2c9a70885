/*
 * Sends calls from Java into Lua. Each public method passes a Runnable to
 * Game.mGame.runOnLuaThread. That Runnable stores its arguments with AppActivity's dictionary
 * setters and then invokes a Lua function by name through AppActivity.call_lua.
 */
package com.lanveria.entity.luaManager;

import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.made.AppActivity;

public class CallLuaManager {
	public static final String kCallMethod = "event_call";
	public static final String kCallEvent = "LuaEventCall"; // 回调的方法名
	public static final String kCallResult = "CallResult"; // 结果key值
	public static final String kResultPostfix = "_result"; // 后缀

	public static void callLuaFunc(final String func, final String data) {
		Game.mGame.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// A null data skips the store, so the Lua function is called without a fresh value
				// under func.
				if (data != null) {
					AppActivity.dict_set_string(func, func, data);
				}
				AppActivity.call_lua(func);
			}
		});
	}
	

	/**
	 * 调用LUA方法
	 * @param methodName 调用lua 的方法名字
	 */
	public static void callLuaEvent(final String methodName,final String data){
	
		Game.mGame.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				luaCallEvent(methodName,data);
			}
		});
	}
	
	private static void luaCallEvent(String methodName,String data){
		
		Log.d(methodName,"获取数据成功： " + methodName + ":" + data);
		// The event name is stored under kCallEvent before the call, so the single entry point
		// kCallMethod serves every event.
		AppActivity.dict_set_string(kCallEvent, kCallEvent, methodName);
		// Non-null data sets CallResult to 0 and stores the payload under the name plus the
		// suffix, for example key "x_result" for method "x". Null data sets CallResult to 1 and
		// stores no payload.
		if(data!=null){
			AppActivity.dict_set_int(methodName, kCallResult, 0);
			AppActivity.dict_set_string(methodName, methodName + kResultPostfix, data);
		}else{
			AppActivity.dict_set_int(methodName, kCallResult, 1);
		}
		AppActivity.call_lua(kCallMethod);
	}
}
