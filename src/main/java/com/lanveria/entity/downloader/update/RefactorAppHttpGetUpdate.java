package com.lanveria.entity.downloader.update;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.lanveria.entity.http.OkHttpUtil;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.made.AppActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The hot-update download. Lua leaves it in the dict section "http_update": "url", "event" (the
 * Lua event that gets the result) and "name" (the file name, by default the URL's last segment).
 * The file goes into the update folder that createDir makes. The result is {"result": 1, "path"}
 * when done, 0 when it failed, 2 when it was cancelled. With no data for UPDATE_TIMEOUT_MS the
 * activity gets HANDLER_UPDATE_TIMEOUT, and Game cancels the download.
 */
public class RefactorAppHttpGetUpdate {

	public static final String SECTION = "http_update";
	public static final int UPDATE_TIMEOUT_MS = 30000;
	private static final String TAG = "AppHttpGetUpdate";

	private static volatile Call sCall;

	public void Execute() {
		String url = AppActivity.dict_get_string(SECTION, "url");
		final String event = AppActivity.dict_get_string(SECTION, "event");
		String name = AppActivity.dict_get_string(SECTION, "name");
		if (name == null || name.length() == 0)
			name = url.substring(url.lastIndexOf('/') + 1);
		final File file = new File(Environment.getExternalStorageDirectory(), "."
				+ AppActivity.mActivity.getPackageName() + "/update/" + name);
		final Call call;
		try {
			call = OkHttpUtil.newCall(new Request.Builder().url(url).build());
		} catch (IllegalArgumentException e) {
			answer(event, 0, null);
			return;
		}
		cancelUpdateDownload();
		sCall = call;
		new Thread(new Runnable() {
			public void run() {
				download(call, file, event);
			}
		}, "update").start();
	}

	/**
	 * Cancels the download that runs, if any.
	 */
	public static void cancelUpdateDownload() {
		Call call = sCall;
		if (call != null)
			call.cancel();
	}

	private static void download(Call call, File file, String event) {
		Handler handler = AppActivity.getHandler();
		int result = 0;
		try (Response response = call.execute()) {
			if (response.isSuccessful()) {
				file.getParentFile().mkdirs();
				try (InputStream in = response.body().byteStream();
						OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int n;
					watchdog(handler);
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						watchdog(handler);
					}
				}
				result = 1;
			}
		} catch (Exception e) {
			Log.w(TAG, "update download failed: " + e);
		}
		handler.removeMessages(AppActivity.HANDLER_UPDATE_TIMEOUT);
		if (sCall == call)
			sCall = null;
		if (result != 1) {
			file.delete();
			if (call.isCanceled())
				result = 2;
		}
		answer(event, result, result == 1 ? file.getAbsolutePath() : null);
	}

	private static void watchdog(Handler handler) {
		handler.removeMessages(AppActivity.HANDLER_UPDATE_TIMEOUT);
		handler.sendEmptyMessageDelayed(AppActivity.HANDLER_UPDATE_TIMEOUT, UPDATE_TIMEOUT_MS);
	}

	private static void answer(String event, int result, String path) {
		try {
			JSONObject json = new JSONObject();
			json.put("result", result);
			if (path != null)
				json.put("path", path);
			CallLuaManager.callLuaEvent(event, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
