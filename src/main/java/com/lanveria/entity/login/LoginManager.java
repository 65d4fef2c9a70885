/*
 * Answers Lua requests for an auth header, guest id saving and emulator detection; each method
 * takes a Lua key and a JSON parameter string. getHead returns its answer by writing into a Lua
 * dict named by the key, while isSimulator answers later on the Lua thread through a randomly
 * named response dict and a Lua function call.
 */
package com.lanveria.entity.login;

import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.made.AppActivity;

import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    private static final String LUA_RESPOND_DICTNAME = "is_simulator_response_";
    private static final String LUA_RESPOND_GROUP = "is_simulator_event_group";
    private static final String LUA_RESPOND_KEY_ID = "id";
    private static final String LUA_RESPOND_RESULT = "result";

    /**
     * A JSON error leaves result as "", which is still written, so Lua finds an entry under key
     * either way.
     */
    public void getHead(String key, String param) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(param);
            int api = jsonObject.getInt("api");
            String appId = jsonObject.getString("key");
            int mid = jsonObject.getInt("mid");
            String phonePsw = jsonObject.getString("phonePsw");
            int headType = jsonObject.getInt("headType");
            int isGuest = jsonObject.getInt("isGuest");
            String version = jsonObject.getString("version");
            result = AuthHead.getInstance().getHead(api, appId, mid, phonePsw, headType, isGuest, version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppActivity.dict_set_string(key, key, result);
    }

    public void saveGuid(String key, String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String sitemId = jsonObject.getString("sitemid");
            int randomGuest = jsonObject.getInt("randomGuest");
            // The sitemid is saved only when randomGuest is 0; any other value, or a parse error,
            // saves nothing.
            if(randomGuest == 0)
                LoginUtil.saveGUID(Game.mGame, sitemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * key and param are unused; the answer goes out through callLua.
     */
    public void isSimulator(String key, String param) {
        boolean result = LoginUtil.isSimulator(Game.mGame);
        Log.i("isSimulator", "isSimulator = " +result);
        callLua(result);
    }

    /**
     * For example, id 42 gives "is_simulator_response_42". Locale.US keeps the digits in ASCII.
     */
    private String getDictName(int id) {
        return String.format(Locale.US, "%s%d", LUA_RESPOND_DICTNAME, id);
    }

    public void callLua(final boolean result) {
        Log.i("isSimulator", "callLua  isSimulator = " +result);
        Random random = new Random(System.currentTimeMillis());
        // Math.abs(Integer.MIN_VALUE) stays negative, so in that one case the name ends in
        // -2147483648.
        final int id = Math.abs(random.nextInt());
        final String dictName = getDictName(id);
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            public void run() {
                // The id is written first so the Lua handler can tell which response dict to read;
                // call_lua comes last, so both values are set before Lua runs.
                AppActivity.dict_set_int(LUA_RESPOND_GROUP, LUA_RESPOND_KEY_ID, id);
                Log.i("isSimulator", "callLua  result = " +(result ? 1 : 0));
                AppActivity.dict_set_int(dictName, LUA_RESPOND_RESULT, result ? 1 : 0);
                AppActivity.call_lua("native_is_simulator_response");
            }
        });
    }

}
