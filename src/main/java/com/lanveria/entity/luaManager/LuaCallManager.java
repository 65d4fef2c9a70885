package com.lanveria.entity.luaManager;

import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.made.AppActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs the command that Lua left in the engine's dict before calling LuaEvent.OnLuaCall(): the
 * public method(String key, String json) of a class, or its public method() when it has no such
 * one (SystemInfo's init methods), static or on a new instance made by its no-arg constructor. It
 * is called on the Lua thread; the commands of UI_CLASSES build or touch views and are run on the
 * UI thread.
 */
public class LuaCallManager {

	/** The dict section that holds the command. */
	public static final String SECTION = "lua_call";
	/** The class's full name. */
	public static final String KEY_CLASS = "class";
	public static final String KEY_METHOD = "method";
	/** The callback key, the method's first argument. */
	public static final String KEY_CALLBACK = "key";
	/** The JSON argument, the method's second argument. */
	public static final String KEY_JSON = "json";

	private static final String TAG = "LuaCallManager";

	static final Set<String> UI_CLASSES = new HashSet<String>(Arrays.asList(
			"com.lanveria.entity.webview.WebViewManager",
			"com.lanveria.entity.utils.SoftInputUtil",
			"com.lanveria.entity.huodong.HuodongManager",
			"com.lanveria.entity.feedback.FeedBackManager",
			"com.lanveria.entity.images.ImageManage"));

	private static final LuaCallManager manager = new LuaCallManager();

	public static LuaCallManager getManager() {
		return manager;
	}

	public void callEvent() {
		String className = AppActivity.dict_get_string(SECTION, KEY_CLASS);
		String methodName = AppActivity.dict_get_string(SECTION, KEY_METHOD);
		final String key = AppActivity.dict_get_string(SECTION, KEY_CALLBACK);
		final String json = AppActivity.dict_get_string(SECTION, KEY_JSON);
		final Method method;
		try {
			method = find(Class.forName(className), methodName);
		} catch (Exception e) {
			Log.e(TAG, "no command " + className + "." + methodName + ": " + e);
			return;
		}
		Runnable call = new Runnable() {
			public void run() {
				try {
					Object target = Modifier.isStatic(method.getModifiers()) ? null
							: method.getDeclaringClass().getConstructor().newInstance();
					if (method.getParameterTypes().length == 0)
						method.invoke(target);
					else
						method.invoke(target, key, json);
				} catch (Exception e) {
					Log.e(TAG, "command " + method + " failed", e);
				}
			}
		};
		if (UI_CLASSES.contains(className))
			Game.mGame.runOnUiThread(call);
		else
			call.run();
	}

	private static Method find(Class<?> cls, String name) throws NoSuchMethodException {
		try {
			return cls.getMethod(name, String.class, String.class);
		} catch (NoSuchMethodException e) {
			return cls.getMethod(name);
		}
	}
}
