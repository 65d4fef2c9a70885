/*
 * Reads and writes the private "settingPrefe" SharedPreferences of the application context. Every
 * access runs inside the _writer lock and does its read or write through an ISharedPrefAccess
 * callback, so getString and putString differ only in the callback they pass.
 */
package com.lanveria.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveria.context.ContextManager;

public class GameSetting {

    public static final byte[] _writer = new byte[0];

    public interface ISharedPrefAccess<T> {
        public T access(SharedPreferences preferences);
    }

    /**
     * 向SharedPreferences取值
     *
     * @param key      对应的数据key
     * @param defValue SharedPreferences key对应的默认值（没有值时）
     * @param access   取值方法由调用者传进来
     * @return
     */
    private static <T> T readFromSharedPreferences(String key, T defValue, ISharedPrefAccess<T> access) {
        // An empty or null key returns null, not defValue, so getString can hand back null despite
        // its default.
        if ((key == null) || (key.length() <= 0)) {
            return null;
        }

        T result;
        synchronized (_writer) {
            SharedPreferences sp = ContextManager.getInstance().getApplicationContext().getSharedPreferences("settingPrefe", Context.MODE_PRIVATE);
            result = access.access(sp);
        }
        return result;
    }

    /**
     * 保存ShareReferences
     *
     * @param key
     * @param access
     * @return
     */
    public static <T> boolean saveToSharedPreferences(String key, ISharedPrefAccess<Boolean> access) {
        if ((key == null) || (key.length() <= 0)) {
            return false;
        }

        synchronized (_writer) {
            SharedPreferences sp = ContextManager.getInstance().getApplicationContext().getSharedPreferences("settingPrefe", Context.MODE_PRIVATE);
            // Returns whatever the callback reports; for putString that is the commit result.
            return access.access(sp);
        }
    }

    public static String getString(final String key, final String defVal) {
        return readFromSharedPreferences(key, defVal, new ISharedPrefAccess<String>() {
            @Override
            public String access(SharedPreferences sp) {
                // SharedPreferences applies defVal itself when the key is absent.
                return sp.getString(key, defVal);
            }
        });
    }

    /**
     * 保存key-String
     * @param key
     * @param string 需要保存的value
     * @return
     */
    public static boolean putString(final String key, final String string) {
        return saveToSharedPreferences(key, new ISharedPrefAccess<Boolean>() {
            @Override
            public Boolean access(SharedPreferences sp) {
                // commit writes synchronously and returns whether it succeeded, and that becomes
                // putString's result.
                return sp.edit().putString(key, string).commit();
            }
        });
    }
}
