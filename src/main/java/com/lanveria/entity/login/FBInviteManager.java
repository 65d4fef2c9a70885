/*
 * Runs Facebook game-request invites, app-request lookup and deletion, and friend-list fetches for
 * Lua, with a sign-in step when no access token exists. Each public entry point records an action
 * type in single shared fields, plus the Lua key and parameter for every action except the friend
 * list. It then either runs the matching do* method or asks FBLoginManage for an invite sign-in.
 * continueInvite replays the recorded action after authorisation, and abortInvite settles it when
 * authorisation is abandoned. Results reach Lua through onResult, except the friend list, which
 * goes to the caller's Graph callback, and deletion, which only logs.
 */
package com.lanveria.entity.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FBInviteManager {

    private static FBInviteManager mInstance;
    /**
     * These are the action codes stored in actionType. The initial value 0 matches no case, so
     * continueInvite and abortInvite do nothing before any request has been made.
     */
    private static final int ACTION_TYPE_GET_REQUEST_ID = 3;
    private static final int ACTION_TYPE_INVITE = 2;
    private static final int ACTION_TYPE_DELETE_REQUEST_ID = 4;
    private static final int ACTION_TYPE_V3_GET_FRIEND = 5;
    private static final String APP_REQUEST = "me/apprequests";
    private static final String ALL_FRIENDS = "/me/friends";
    /**
     * Must receive activity results for the dialog callback registered in the constructor to fire;
     * it is exposed through getCallBackManager.
     */
    private CallbackManager mCallbackManager;
    private GameRequestDialog mRequestDialog;
    /**
     * The Lua key captured in doGetRequestId and read when its Graph callback reports. A newer
     * request replaces it.
     */
    private String kFBGetRequestId  = "";
    /**
     * The Lua key captured in doInvite. The dialog callbacks report to whatever key is stored here
     * at the moment they fire.
     */
    private String kFBInviteFriends  = "";
    private GraphRequest.Callback callBack;
    /**
     * actionType, actionKey and actionParam hold one pending action only. Each public entry point
     * overwrites them, so a second request made before sign-in finishes replaces the first.
     */
    private int actionType   = 0   ;
    private String actionKey = "";
    private String actionParam = "" ;
    private String inviteCallId = "";

    /**
     * Each dialog outcome becomes a JSON string with result 1, 0 or -1, which is sent through
     * inviteCallBack.
     */
    private FBInviteManager(Activity activity) {
        mCallbackManager = CallbackManager.Factory.create();
        mRequestDialog = new GameRequestDialog(activity);
        mRequestDialog.registerCallback(mCallbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        String id = result.getRequestId();
                        // Recipients are joined with commas, so ["11","22"] gives "11,22", and no
                        // recipients gives an empty string.
                        StringBuilder idsBuilder = new StringBuilder("");
                        for (String to : result.getRequestRecipients()){
                            Log.d(TAG, to);
                            if (idsBuilder.length() > 0) {
                                idsBuilder.append(",");
                            }
                            idsBuilder.append(to);
                        }

                        final Map<String, Object> map = new HashMap<>();
                        map.put("id", id);
                        map.put("toIds",idsBuilder.toString());
                        map.put("result", 1);
                        inviteCallBack(new JsonUtil(map).toString());
                    }

                    public void onCancel() {
                        final Map<String, Object> map = new HashMap<>();
                        map.put("result", 0);
                        inviteCallBack(new JsonUtil(map).toString());
                    }

                    public void onError(FacebookException error) {
                        Log.d(TAG, String.format("Error: %s", error.toString()));
                        final Map<String, Object> map = new HashMap<>();
                        map.put("result", -1);
                        inviteCallBack(new JsonUtil(map).toString());
                    }
                });
    }

    /**
     * Only the first call's activity is used to build the dialog; later arguments are ignored. The
     * lock guards creation when two threads race past the outer null check.
     */
    public static FBInviteManager getInstance(Activity activity) {
        if (mInstance == null) {
            synchronized (FBInviteManager.class) {
                if (mInstance == null) {
                    mInstance = new FBInviteManager(activity);
                }
            }
        }
        return mInstance;
    }

    public CallbackManager getCallBackManager() {
        return mCallbackManager;
    }

    /**
     * The callback is stored first so continueInvite can reuse it if an invite login has to run
     * before the friend list is fetched.
     */
    public void getAllFriends(GraphRequest.Callback callBack){
        setCallBack(callBack);
        // No key or parameter is cached here, so actionKey and actionParam keep the values from
        // the previous call.
        setActionType(ACTION_TYPE_V3_GET_FRIEND);
        if (hasInvitePermission()) {
            doGetAllFriends(callBack);
        } else {
            FBLoginManage.GetInstance(Game.mGame).authorization(FBLoginManage.LOGIN_TYPE_INVITE);
        }
    }

    /**
     * lua调用的邀请界面接口
     */
    public void invite(String key, String param) {
        setActionType(ACTION_TYPE_INVITE);
        cacheKeyAndParam(key,param);
        // Kept for the activity report in onResult, also when the sign-in is cancelled or fails;
        // "" when absent.
        try {
            inviteCallId = new JSONObject(param).optString("callbackId", "");
        } catch (JSONException e) {
            inviteCallId = "";
        }
        if (hasInvitePermission()) {
            doInvite(key, param);
        } else {
            FBLoginManage.GetInstance(Game.mGame).authorization(FBLoginManage.LOGIN_TYPE_INVITE);
        }
    }


    /**
     * Lua调用的获取requestId
     */
    public void getRequestId(String key, String param) {
        // The key and parameter are cached before the check, so continueInvite can replay them
        // after sign-in.
        setActionType(ACTION_TYPE_GET_REQUEST_ID);
        cacheKeyAndParam(key, param);
        if (hasInvitePermission()) {
            doGetRequestId(key, param);
        } else {
            FBLoginManage.GetInstance(Game.mGame).authorization(FBLoginManage.LOGIN_TYPE_INVITE);
        }
    }

    /**
     * Lua调用的删除RequestId
     */
    public void deleteRequestId(String key, String param) {
        setActionType(ACTION_TYPE_DELETE_REQUEST_ID);
        cacheKeyAndParam(key, param);
        if (hasInvitePermission()){
            doDeleteRequestId(key, param);
        }else {
            FBLoginManage.GetInstance(Game.mGame).authorization(FBLoginManage.LOGIN_TYPE_INVITE);
        }
    }

    private void doGetAllFriends(GraphRequest.Callback callBack){
        Bundle params = new Bundle();
        // Graph returns at most 500 friends in this page. The callback gets the raw GraphResponse,
        // including any paging data, and nothing passes through onResult.
        params.putString("limit", "500");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                ALL_FRIENDS,
                params,
                HttpMethod.GET,
                callBack
        ).executeAsync();
    }

    private void doInvite(String key, String param) {
        // Stored before the dialog opens, because the dialog callbacks read it later through
        // inviteCallBack.
        kFBInviteFriends = key;
        try {
            JSONObject jsonObject = new JSONObject(param);
            // Missing msg, data or title become empty strings. A parse or build exception is
            // printed and no result is reported, so Lua hears nothing for that call.
            String msg   = jsonObject.optString("msg","");
            String data  = jsonObject.optString("data","");
            String title = jsonObject.optString("title","");
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(msg)
                    .setTitle(title)
                    .setData(data)
                    .build();
            mRequestDialog.show(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inviteCallBack(String param) {
        onResult(kFBInviteFriends, param);
    }

    private void doGetRequestId(String key, String param) {
        kFBGetRequestId = key;
        // An error gives result -1. Success gives result 1 plus the raw response body as a string
        // under "data", which Lua has to parse again.
        GraphRequest.Callback callback = new GraphRequest.Callback(){
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Log.e(TAG, "Get AppRequests Error " + error.toString());
                    final Map<String, Object> map = new HashMap<>();
                    map.put("result", -1);
                    getRequestIdCallBack(new JsonUtil(map).toString());
                } else {
                    String rawResponse = response.getRawResponse();
                    Log.d(TAG, "Get AppRequests ret->" + rawResponse);
                    final Map<String, Object> map = new HashMap<>();
                    map.put("data", rawResponse);
                    map.put("result", 1);
                    getRequestIdCallBack(new JsonUtil(map).toString());
                }
            }
        };
        // With no parameters, the Graph API's defaults for me/apprequests apply.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                APP_REQUEST,
                null,
                HttpMethod.GET,
                callback
        );
        request.executeAsync();
    }

    /**
     * GET Response 获得数据
     */
    private void getRequestIdCallBack(String param) {
        onResult(kFBGetRequestId, param);
    }

    private void doDeleteRequestId(String key, String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            // A missing "id" yields an empty object id in the request.
            String requestId = jsonObject.optString("id", "");
            GraphRequest deleteRequest = GraphRequest.newDeleteObjectRequest(
                    AccessToken.getCurrentAccessToken(),
                    requestId,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse graphResponse) {
                            FacebookRequestError error = graphResponse.getError();
                            if (error != null) {
                                Log.e(TAG, String.format("deleteRequestId error %s ", error.toString()));
                            } else {
                                Log.d(TAG, String.format("deleteRequestId ret -> %s ", graphResponse.getRawResponse() ));
                            }
                        }
                    }
            );
            deleteRequest.executeAsync();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An invite key reserved for the activity popup. Results under this key go to huodongPopwindow
     * instead of Lua.
     */
    public static final String INVITE_KEY_AC = "ac_fb_invite";

    private void onResult(String key, String param) {
        if (key.equals(INVITE_KEY_AC)) {
            // If no popup is present, a result under this key is dropped without any Lua event.
            if (Game.mGame.huodongPopwindow != null) {
                try {
                    Map<String, String> report = new HashMap<String, String>();
                    JSONObject json = new JSONObject(param);
                    // optInt gives 0 for a missing or non-numeric result, which reports "cancel".
                    // Any value other than 1, 0 or -1 leaves the report map empty.
                    int result = json.optInt("result");
                    if (result == 1) {
                        report.put("result", "succ");
                    } else if (result == 0) {
                        report.put("result", "cancel");
                    } else if (result == -1) {
                        report.put("result", "err");
                    }
                    Game.mGame.huodongPopwindow.reportInvite(new JsonUtil(report).toString(), inviteCallId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            CallLuaManager.callLuaEvent(key, param);
        }
    }

    private boolean hasInvitePermission() {
        // Checks only that an access token exists, not which permissions it grants.
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * 获得授权后 进行continue操作
     */
    public void continueInvite(){
        // The cached type is not cleared after the replay, so calling this again repeats the same
        // action.
        int actionType = getActionType();
        String actionKey = getActionKey();
        String actionParam = getActionParam();
        switch (actionType) {
            case ACTION_TYPE_GET_REQUEST_ID:
               doGetRequestId(actionKey, actionParam);
                break;
            case ACTION_TYPE_INVITE:
               doInvite(actionKey, actionParam);
                break;
            case ACTION_TYPE_DELETE_REQUEST_ID:
               doDeleteRequestId(actionKey, actionParam);
                break;
            case ACTION_TYPE_V3_GET_FRIEND:
                // Uses the stored callback, because getAllFriends caches no key or parameter.
                doGetAllFriends(getCallBack());
                break;
            default:
                break;
        }
    }

    /**
     * 放弃授权
     */
    public void abortInvite(String param) {
        // param is delivered as the result of the pending request or invite, to the key cached with
        // it. For the friend list, the Graph request is still sent with the stored callback. Delete
        // only logs.
        int actionType = getActionType();
        switch (actionType) {
            case ACTION_TYPE_GET_REQUEST_ID:
            case ACTION_TYPE_INVITE:
                // For the activity invite key, param goes to the popup report along with the
                // inviteCallId saved in invite.
                onResult(getActionKey(), param);
                break;
            case ACTION_TYPE_V3_GET_FRIEND:
                doGetAllFriends(getCallBack());
                break;
            case ACTION_TYPE_DELETE_REQUEST_ID:
                Log.d(TAG, " action_type_delete_request_id ");
                break;
            default:
                break;
        }
    }

    /**
     * 缓存lua端传过来的参数
     */
    private void cacheKeyAndParam(String key, String param) {
        setActionKey(key);
        setActionParam(param);
    }

    private int getActionType() {
        return actionType;
    }

    private void setActionType(int actionType) {
        this.actionType = actionType;
    }

    private String getActionKey() {
        return actionKey;
    }

    private void setActionKey(String actionKey) {
        this.actionKey = actionKey;
    }

    private String getActionParam() {
        return actionParam;
    }

    private void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    public GraphRequest.Callback getCallBack() {
        return callBack;
    }

    public void setCallBack(GraphRequest.Callback callBack) {
        this.callBack = callBack;
    }

    public static final String TAG = "FBInviteManager";

}
