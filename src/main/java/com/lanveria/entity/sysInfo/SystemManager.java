/*
 * Handles three kinds of request, each with an action name and a JSON string: copying text to the
 * clipboard, closing the input editor, and turning sensor callbacks on or off. Each method parses
 * its own JSON and falls back to a default when parsing fails. Replies go back either through
 * CallLuaManager.callLuaEvent or by writing to a dictionary entry under the action name.
 */
package com.lanveria.entity.sysInfo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.lanveria.activity.Game;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.entity.utils.SoftInputUtil;
import com.lanveria.made.AppActivity;

import org.json.JSONObject;

public class SystemManager {


    public void SystemCopy(final String action, final String jsonData) {
        Game.mGame.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the JSON is missing or has no content field, content stays "", so the
                // clipboard is set to an empty string and the callback below still fires.
                String content = "";
                try{
                    JSONObject jsonObject = new JSONObject(jsonData);
                    content = jsonObject.getString("content");
                }catch (Exception e){
                    e.printStackTrace();
                }
                // API levels above HONEYCOMB (11) use android.content.ClipboardManager with a
                // ClipData, while level 11 and below use the older android.text.ClipboardManager.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboardManager = (ClipboardManager) Game.mGame
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("lanveria", content);
                    clipboardManager.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) Game.mGame
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(content);
                }
                // Notifies action with an empty payload only after the clipboard has been set.
                CallLuaManager.callLuaEvent(action, "");
            }
        });

    }


    /**
     * 隐藏输入框
     * @param action
     * @param jsonData
     */
    public void closeEditIme(String action, String jsonData){
        SoftInputUtil.dismissHiddenEditDialog();
        // The dialog is dismissed first, and then closeIMEEdit's return value is stored under a
        // group and key both named action.
        AppActivity.dict_set_string(action, action, AppActivity.closeIMEEdit());
    }

    /**
     * 判断是否需要开启传感器
     * @param action
     * @param data
     */
    public void checkSensorEvent(String action, String data){
        // Missing, malformed or non-integer data leaves this at 0, which turns sensor callbacks
        // off.
        int openSensor = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);
            openSensor = jsonObject.getInt("openSensor");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only the exact value 1 enables the flag, and any other number disables it.
        if(openSensor==1){
            Game.mGame.sensorCallLua = true;
        }else{
            Game.mGame.sensorCallLua = false;
        }
    }
}
