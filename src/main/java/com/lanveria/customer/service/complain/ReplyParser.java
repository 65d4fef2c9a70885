package com.lanveria.customer.service.complain;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the appeal answer templates (appeal/tag: {code, data: {"<status>": template}}) into a map
 * keyed "status<status>". A template may hold #0 (the chips lost) and #1 (the id). An answer that
 * is not such JSON, or whose code is not 0, gives no templates.
 */
public class ReplyParser {

	public static Map<String, String> parse(String body) {
		Map<String, String> templates = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(body);
			JSONObject data = json.optJSONObject("data");
			if (json.optInt("code", -1) != 0 || data == null) {
				return templates;
			}
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				String status = keys.next();
				templates.put("status" + status, data.optString(status));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return templates;
	}
}
