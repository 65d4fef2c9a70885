package com.lanveria.entity.line;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LineManager {

    /**
     * Created during class initialisation, so Game.mGame must already be set when getInstance is
     * first called, because the constructor dereferences it.
     */
    private static final LineManager sInstance = new LineManager();
    private String mCallBackKey;
    private LineApiClient lineApiClient ;
    private String mChannelID;

    /**
     * Passed to startActivityForResult in login. It is public, so code that dispatches activity
     * results can compare against it.
     */
    public static final int REQUEST_CODE = 1111;

    private LineManager() {
        try {
            // Reads the "LINE-CHANNEL" manifest meta-data. Any failure here, including absent
            // meta-data, is only printed and leaves mChannelID null.
            mChannelID = Game.mGame.getPackageManager()
                    .getApplicationInfo(Game.mGame.getPackageName(), PackageManager.GET_META_DATA).metaData.get("LINE-CHANNEL").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lineApiClient = new LineApiClientBuilder(Game.mGame, mChannelID).build();
    }

    public static LineManager getInstance() {
        return sInstance;
    }

    public void login(final String callBackKey, String param) {
        // Only one key is kept, so a second login before the first result arrives sends both
        // results to the newer key.
        mCallBackKey = callBackKey;

        try {
            Intent loginIntent = LineLoginApi.getLoginIntent(Game.mGame, mChannelID);
            Game.mGame.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }
    }

    public void logout(String callBackKey, String param) {
        // Neither argument is used and no Lua event is sent back.
        lineApiClient.logout();
    }

    public void onLoginResult(Intent data) {
        // Login flow
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        HashMap<String, String> map = new HashMap<>();
        // Every branch sends exactly one event to mCallBackKey, with "result" set to 1 for
        // success, -1 for a user cancel, or -2 for any other response code.
        switch (result.getResponseCode()) {
            case SUCCESS:

                // Login successful
                map.put("result", "1");
                // On success with a profile that has a picture, the JSON holds result, token,
                // display_name, status_message, uid and picture_url. With no profile it holds only
                // result and token.
                map.put("token", result.getLineCredential().getAccessToken().getAccessToken());
                LineProfile profile = result.getLineProfile();
                if (profile != null) {
                    map.put("display_name", profile.getDisplayName());
                    map.put("status_message", profile.getStatusMessage());
                    map.put("uid", profile.getUserId());
                    Uri photo_uri = profile.getPictureUrl();
                    if (photo_uri != null) {
                        map.put("picture_url", photo_uri.toString());
                    }
                }
                CallLuaManager.callLuaEvent(mCallBackKey, new JsonUtil(map).toString());
                break;

            case CANCEL:
                // Login canceled by user
                map.put("result", "-1");
                map.put("msg", "LINE Login Canceled by user!!");
                Log.e("ERROR", "LINE Login Canceled by user!!");

                CallLuaManager.callLuaEvent(mCallBackKey, new JsonUtil(map).toString());
                break;

            default:
                // Login canceled due to other error
                map.put("result", "-2");
                map.put("msg", "Login FAILED!");
                Log.e("ERROR", "Login FAILED!");
                Log.e("ERROR", result.getErrorData().toString());

                CallLuaManager.callLuaEvent(mCallBackKey, new JsonUtil(map).toString());
        }
    }

    public void share(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            // Missing fields yield empty strings rather than an exception, so a URI is still
            // built.
            String message_type = jsonObject.optString("type");
            String message = jsonObject.optString("content");
            Intent i = new Intent();
            if ("text".equals(message_type)) {
                i.setData(Uri.parse("line://msg/" + message_type + "/?" + message));
            } else {
                i.setData(Uri.parse("line://msg/" + message_type + message));
            }
            // share sends no Lua event, so callers learn of nothing; failures end in the catches
            // below.
            Game.mGame.startActivity(i);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            // LINE is not installed: logged as well.
            e.printStackTrace();
        }
    }

}
