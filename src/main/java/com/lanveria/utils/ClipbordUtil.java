/*
 * Copies the "content" field of a JSON string to the system clipboard on the UI thread, then calls
 * Lua back with the caller's key and an empty result.
 */
package com.lanveria.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.luaManager.LuaCallManager;

import org.json.JSONObject;

/**
 * 功能：剪切版工具类
 */
public class ClipbordUtil {
	public static void copy(final int key, final String param) {
		final Context context = ContextManager.getInstance().getContext();
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String content ="";
				try
				{
					// Bad JSON or a missing field leaves content as "", and that empty text is
					// still copied.
					content= (new JSONObject(param)).getString("content");
				}catch(Exception e){
					e.printStackTrace();
				}
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(ClipData.newPlainText("lanveria", content));
				} else {
					android.text.ClipboardManager cmb = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(content);
				}
				LuaCallManager.callLua(key, "");
			}
		});
	}
}
