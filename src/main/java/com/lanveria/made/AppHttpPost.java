package com.lanveria.made;

import com.lanveria.entity.http.HttpRequest;
import com.lanveria.entity.luaManager.CallLuaManager;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Lua's HTTP POST. Lua leaves the request in the dict section "http_post": "url", "data" (the
 * form body) and "event" (the Lua event that gets the answer). The answer is
 * {"code": HTTP status or -1 when no answer came, "data": the body}.
 */
public class AppHttpPost {

	public static final String SECTION = "http_post";

	/**
	 * Reads the request on the Lua thread, as the engine calls it, and sends it.
	 */
	public void execute() {
		String url = AppActivity.dict_get_string(SECTION, "url");
		String data = AppActivity.dict_get_string(SECTION, "data");
		final String event = AppActivity.dict_get_string(SECTION, "event");
		try {
			HttpRequest.post(url, data, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					answer(event, -1, "");
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					answer(event, response.code(), response.body().string());
				}
			});
		} catch (IllegalArgumentException e) {
			answer(event, -1, "");
		}
	}

	private static void answer(String event, int code, String body) {
		try {
			JSONObject json = new JSONObject();
			json.put("code", code);
			json.put("data", body);
			CallLuaManager.callLuaEvent(event, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
