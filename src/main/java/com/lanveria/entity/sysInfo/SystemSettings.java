/*
 * Vibrates the device for a duration taken from JSON. Empty input or a null or absent time field
 * uses 200 ms, and a non-integer time falls to 0 through optInt. Malformed JSON is only logged,
 * with no vibration.
 */
package com.lanveria.entity.sysInfo;

import android.app.Service;
import android.os.Vibrator;
import android.text.TextUtils;

import com.lanveria.activity.Game;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettings {
    /**
     * The action argument is ignored and only data is used.
     */
    public void setshake(String action, String data) {
        setShakeSwitch(data);
    }

    public static void setShakeSwitch(String jsonData) {
        Vibrator mVibrator = (Vibrator) Game.mGame.getSystemService(Service.VIBRATOR_SERVICE);
        if(TextUtils.isEmpty(jsonData)){
            mVibrator.vibrate(200);
            return;
        }
        try {
            JSONObject jo = new JSONObject(jsonData);
            if(jo.isNull("time")){
                mVibrator.vibrate(200);
                return;
            }
            mVibrator.vibrate(jo.optInt("time", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
