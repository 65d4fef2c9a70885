package com.lanveria.entity.php;

import android.util.Log;

import com.lanveria.entity.http.OkHttpUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request to the game's PHP server, sent on the calling thread.
 */
public class PHPPost {
	private static final String TAG = "PHPPost";

	private String getUrl;

	/**
	 * Makes the request a GET of that URL.
	 */
	public void initGet(String url) {
		getUrl = url;
	}

	/**
	 * GETs the URL (the one given to initGet if url is null) within timeoutMs and fills result:
	 * code 0 with the answer in json and obj, or -1 when there is no answer. flag is passed by
	 * callers as false and is not used.
	 */
	public boolean getURL(PHPResult result, String url, int timeoutMs, boolean flag) {
		String target = url != null ? url : getUrl;
		result.code = -1;
		try {
			Call call = OkHttpUtil.newCall(new Request.Builder().url(target).get().build());
			call.timeout().timeout(timeoutMs, TimeUnit.MILLISECONDS);
			Response response = call.execute();
			try {
				if (response.isSuccessful()) {
					result.json = response.body().string();
					result.obj = JSONUtil.parse(result.json);
					result.code = 0;
				}
			} finally {
				response.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "GET failed: " + e);
		}
		return result.code == 0;
	}
}
