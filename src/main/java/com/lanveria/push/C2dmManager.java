/*
 * Turns a push-notification JSON string into a report sent by HTTP GET. The public method pulls
 * "mid", "api" and "url", and bad JSON or a missing key aborts without sending. The private
 * overload builds a pipe-separated record, sends it and then clears the stored rule id.
 */
package com.lanveria.push;

import com.lanveria.netWork.HttpRequest;
import com.lanveria.systemInfo.SystemInfo;
import com.lanveria.utils.GameSetting;

import java.net.URLEncoder;

import org.json.JSONObject;

public class C2dmManager {

    public void pushNotify(String params) {
        JSONObject json;
        String mid;
        String api;
        String apiUrl;
        try {
            json = new JSONObject(params);
            mid = json.getString("mid");
            api = json.getString("api");
            apiUrl = json.getString("url");

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        pushNotify(api, mid, apiUrl);
    }

    private static void pushNotify(final String api, final String mid,
            final String apiUrl) {
        if (api != null && mid != null && apiUrl != null) {
            final String versionName = SystemInfo.getVersionName();
            final String url = apiUrl + "?PushNotify=";
            // For rule id 12, api "open", version "3.1.0" and mid "99" the record reads
            // "12|0|<millis>|open|3.1.0|99" before URL encoding; the rule id is cleared after
            // sending, so the next report carries an empty one.
            final String param = GameSetting.getString("ruleId", "") + "|" + 0
                    + "|" + System.currentTimeMillis() + "|" + api + "|"
                    + versionName + "|" + mid;

            reportingC2DM(url + URLEncoder.encode(param));
            GameSetting.putString("ruleId", "");
        }
    }

    private static void reportingC2DM(String url) {
        HttpRequest.httpGet(url);
    }

}
