/*
 * Holds string constants naming Lua-side callbacks for sensor events, another-phone login, the
 * simulator check, activity responses and a fans reward.
 */
package com.lanveria.entity.luaManager;

public class LuaMathodConsts {
	/**
	 * 传感器事件lua方法
	 */
	public static final String CALL_LUA_SENSOR_EVENT = "sensorEventListener";
	/**手机登录回调方法*/
	public static final String AUTH_ANOTHER_PHONE_LOGIN = "auth_another_phone_login";
	
	/**
	 * 当前设备是否是模拟器回调
	 */
	public static final String CALL_LUA_IS_SIMULATOR = "native_is_simulator_response";
	
	/**
	 * 调用lua方法
	 */
	public static final String CALL_LUA_ACTIVITY_RESPONSE = "native_activity_response";
	
	public static final String CALL_LUA_FANS_REWARD = "fans_Reward";
	
}
