/*
 * Turns a JSON object string into a Firebase Analytics event and also forwards a user id to
 * Firebase. In logEvent the "_event_name" key supplies the event name and every other key becomes
 * a Bundle parameter, typed by its parsed JSON value. Both methods get the Firebase instance from
 * the context held by ContextManager.
 */
package com.lanveria.firebase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanveria.context.ContextManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
    @SuppressLint("InvalidAnalyticsName")
    public static void logEvent(final String info) {
        //参数需要json格式字符串
        if (TextUtils.isEmpty(info)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(info);
            int length = json.length();
            // An empty object such as "{}" returns here without logging anything.
            if (length <= 0) return;
            Iterator iterator = json.keys();
            Bundle params = new Bundle ();
            String eventName = "";
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = json.get(key);
                // The name key is taken out of the loop, so it never also appears as a parameter.
                if ("_event_name".equals(key)) {
                    eventName = value.toString();
                    continue;
                }

                // Values of other types, such as Long, Boolean or nested objects, fall through to
                // putString as their text; for example true is stored as "true".
                if(value instanceof Float){
                    params.putFloat(key, (Float)value);
                } else if(value instanceof Integer){
                    params.putInt(key, (Integer)value);
                } else if(value instanceof Double){
                    params.putDouble(key, (Double)value);
                } else {
                    params.putString(key, value.toString());
                }
            }

            // Without a non-empty "_event_name", the collected parameters are dropped and no event
            // is sent.
            if (!TextUtils.isEmpty(eventName)) {
                FirebaseAnalytics.getInstance(ContextManager.getInstance().getContext()).logEvent(eventName, params);
            }
        } catch (JSONException e) {
            // Malformed JSON lands here: the trace is printed and nothing is logged.
            e.printStackTrace();
        }
    }

    public static void setUserId(String userId) {
        FirebaseAnalytics.getInstance(ContextManager.getInstance().getContext()).setUserId(userId);
    }
}
