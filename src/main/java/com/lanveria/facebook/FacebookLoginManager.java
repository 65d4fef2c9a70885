/*
 * Logs in to and out of Facebook and reports the login outcome as JSON to an SDKInterface
 * callback. Success gives result 1 with the token, expiry in epoch milliseconds and user id;
 * cancel gives -1 and error gives -2. login registers mLoginCallback on FacebookManager's shared
 * callback manager, then starts a public_profile read-permission login with ContextManager's
 * current activity. logout runs on the UI thread.
 */
package com.lanveria.facebook;

import com.lanveria.Interface.SDKInterface;
import com.lanveria.context.ContextManager;
import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginManager {
    private static FacebookLoginManager INSTANCE;

    private SDKInterface mCallfunc;

    private FacebookLoginManager() {

    }

    public static FacebookLoginManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FacebookLoginManager();
        }
        return INSTANCE;
    }

    public void logout() {
        // The logout is posted to the activity's UI thread, so logout can be called from any
        // thread.
        ContextManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logOut();
            }
        });
    }

    public void login() {
        // The callback is registered before the login starts, so the result delivered through the
        // callback manager reaches mLoginCallback.
        LoginManager.getInstance().registerCallback(FacebookManager.getInstance().getFBCallbackManager(),
                mLoginCallback);
        LoginManager.getInstance().logInWithReadPermissions(ContextManager.getInstance().getActivity(),
                Arrays.asList("public_profile"));
    }

    private FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken loginAccessToken = null;
            // If the result or its token is null, no SDKInterface callback fires at all.
            if (loginResult != null) {
                loginAccessToken = loginResult.getAccessToken();
                if (loginAccessToken != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("token", loginAccessToken.getToken());
                        // getExpires returns a Date; getTime turns it into epoch milliseconds.
                        jsonObject.put("expires", loginAccessToken.getExpires().getTime());
                        jsonObject.put("uid", loginAccessToken.getUserId());
                        jsonObject.put("result", 1);
                        if (mCallfunc != null) {
                            mCallfunc.onSuccess(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            // Callback
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("result", -1);
                if (mCallfunc != null) {
                    mCallfunc.onCancel(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(FacebookException e) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("msg", e.toString());
                // The exception object itself is stored, not a string, so a receiver can cast
                // opt("exception") back to FacebookException.
                jsonObject.putOpt("exception", e);
                jsonObject.put("result", -2);
                if (mCallfunc != null) {
                    mCallfunc.onError(jsonObject);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // After an authorization error, any current access token is logged out.
            if (e instanceof FacebookAuthorizationException) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }


        }
    };

    public FacebookLoginManager setCallFunc(SDKInterface callfunc) {
        this.mCallfunc = callfunc;

        return this;
    }
}
