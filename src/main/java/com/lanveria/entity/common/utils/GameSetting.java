/*
 * Typed get and put helpers over one private SharedPreferences file. Each public accessor wraps
 * its SharedPreferences call in an ISharedPrefAccess callback. readFromSharedPreferences and
 * saveToSharedPreferences check the key, open the file through the application context, and run
 * the callback while holding the _writer lock, so reads and writes made through this class never
 * interleave. The setters use commit, so they block until the write finishes and return whether it
 * succeeded. The string constants are key names for callers to use.
 */
package com.lanveria.entity.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveria.texaspoker.LanveriaApp;

public class GameSetting {
	public  static String CREATE_SHORTCUT = "create_shortcut";//是否已经创桌面快捷方式
	public static String RANDOMGUESTIDFLAG  = "randomguestidflag";
	public static String OPERATOR = "operator";//运营商
	public static String PHONENUMBER = "phonenumber";//手机号
	public static String LONGITUDE = "longitude";//地理缀经度
	public static String LATITUDE = "latitude";//地理缀纬度
	/**
	 * A zero-length array used only as the lock object that every read and write in this class
	 * synchronizes on.
	 */
	public final static byte[] _writer = new byte[0];
	public static final String SYSINFOTIME = "sysinfotime";
	/**
	 * All settings live in one preferences file.
	 */
	public static final String SETTING_NAME = "settingPrefe";

	/**
	 * Receives the opened preferences, performs exactly one read or write, and returns its result.
	 */
	public interface ISharedPrefAccess<T>{
		public T access(SharedPreferences sharedPreferences);
	}

	private static <T> T readFromSharedPreferences(String key,T defVal,ISharedPrefAccess<T> access){
		// For a null or empty key the result is null and the callback never runs. Otherwise the
		// default value is applied inside the callback, not here.
		if(key == null || key.length() <=0){
			return null;
		}
		SharedPreferences prefe;
		synchronized (_writer) {
			prefe = LanveriaApp.getApplication()
					.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
			// The callback runs while the lock is held, so a concurrent put through this class
			// waits for it to finish.
			return access.access(prefe);
		}
	}

	public static<T> boolean saveToSharedPreferences(String key, ISharedPrefAccess<Boolean> access){
		// A null or empty key reports false and nothing is written.
		if (key == null || key.length() <= 0) {
			return false;
		}

		synchronized (_writer) {
			SharedPreferences prefe = LanveriaApp.getApplication()
					.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
			return access.access(prefe);
		}
	}

	/**
	 * getString (String key ,String defValue)：参数（键，默认值）
	 */
	public static String getString(final String key, final String defVal) {

		return readFromSharedPreferences(key,defVal,new ISharedPrefAccess<String>() {
			@Override
			public String access(SharedPreferences sharedPreferences) {
				// Returns defVal when the key is missing. A value stored under the same key with
				// another type makes getString throw ClassCastException.
				return sharedPreferences.getString(key, defVal);
			}
		});
	}

	public static boolean putString(final String key, final String v) {
		return saveToSharedPreferences(key, new ISharedPrefAccess<Boolean>() {
			@Override
			public Boolean access(SharedPreferences sharedPreferences) {
				// commit writes synchronously, and its success flag becomes this method's result.
				return sharedPreferences.edit().putString(key, v).commit();
			}
		});
	}

	/**
	 * 参数（键，默认值）
	 */
	public static int getInt(final String key, final int defVal) {
		return readFromSharedPreferences(key,defVal,new ISharedPrefAccess<Integer>() {
			@Override
			public Integer access(SharedPreferences sharedPreferences) {
				return sharedPreferences.getInt(key, defVal);
			}
		});
	}

	/**
	 * 参数（键，设置的值）
	 */
	public static boolean putInt(final String key, final int v) {
		return saveToSharedPreferences(key, new ISharedPrefAccess<Boolean>() {
			@Override
			public Boolean access(SharedPreferences sharedPreferences) {
				return sharedPreferences.edit().putInt(key, v).commit();
			}
		});
	}

	public static long getLong(final String key, final long defVal) {
		return readFromSharedPreferences(key,defVal,new ISharedPrefAccess<Long>() {
			@Override
			public Long access(SharedPreferences sharedPreferences) {
				return sharedPreferences.getLong(key, defVal);
			}
		});
	}

	/**
	 * 参数（键，设置的值）
	 */
	public static boolean putLong(final String key, final long v) {
		return saveToSharedPreferences(key, new ISharedPrefAccess<Boolean>() {
			@Override
			public Boolean access(SharedPreferences sharedPreferences) {
				return sharedPreferences.edit().putLong(key, v).commit();
			}
		});
	}
	/**
	 * 参数（键，设置的值）
	 */
	public static boolean putBoolean(final String key, final boolean value) {
		return saveToSharedPreferences(key,new ISharedPrefAccess<Boolean>() {
			@Override
			public Boolean access(SharedPreferences sharedPreferences) {
				return sharedPreferences.edit().putBoolean(key, value).commit();
			}
		});
	}
	public static boolean getBoolean(final String key, final boolean defaultValue) {

		return readFromSharedPreferences(key,defaultValue,new ISharedPrefAccess<Boolean>() {
			@Override
			public Boolean access(SharedPreferences sharedPreferences) {
				return sharedPreferences.getBoolean(key, defaultValue);
			}
		});
	}



}
