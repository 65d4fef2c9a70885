/*
 * Sends Facebook game requests (friend invites) and turns the dialog outcome into JSON for an
 * SDKInterface callback. Callers set the Activity with setContext and the callback with
 * setCallFunc before calling invite. invite reads message and data from JSON, then builds a
 * GameRequestDialog whose results come through FacebookManager's shared callback manager, and
 * shows it. Outcomes map to result codes: 1 for success with comma-joined recipient ids, 2 for an
 * empty recipient list, 3 for cancel, and 4 for a Facebook error.
 */
package com.lanveria.facebook;

import android.app.Activity;
import android.widget.Toast;

import com.lanveria.Interface.SDKInterface;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInviteManager {
    private static FacebookInviteManager INSTANCE;

    private Activity mActivity;
    private SDKInterface mCallfunc;

    private FacebookInviteManager() {

    }

    public static FacebookInviteManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FacebookInviteManager();
        }
        return INSTANCE;
    }

    /**
     * If jsonParam fails to parse, the exception is printed and the dialog still opens with empty
     * message and data.
     */
    public void invite(String jsonParam) {
        String message = "";
        String dataStr = "";
        try {
            JSONObject json = new JSONObject(jsonParam);
            message = json.optString("message");
            dataStr = json.optString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //带邀请好友的分享
        GameRequestDialog requestDialog = new GameRequestDialog(mActivity);
        requestDialog.registerCallback(FacebookManager.getInstance().getFBCallbackManager(), mInviteCallback);
        // When the dialog cannot be shown, only a toast appears and no SDKInterface callback
        // fires.
        if (GameRequestDialog.canShow()) {
            GameRequestContent.Builder builder = new GameRequestContent.Builder();
            builder.setMessage(message);
            builder.setData(dataStr);
            requestDialog.show(builder.build());
        } else {
            Toast.makeText(mActivity, "fbGameRequest can not show", Toast.LENGTH_LONG).show();
        }
    }

    private final FacebookCallback<GameRequestDialog.Result> mInviteCallback = new FacebookCallback<GameRequestDialog.Result>() {
        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            List<String> requestRecipients = result.getRequestRecipients();
            StringBuilder stringBuilder = new StringBuilder();
            // An empty recipient list counts as a failure, with result 2.
            int requestListSize = requestRecipients.size();
            if (requestListSize > 0) {
                // Example: recipients a and b produce the string "a,b".
                stringBuilder.append(requestRecipients.get(0));
                for (int i = 1; i < requestListSize; i++) {
                    stringBuilder.append(",");
                    stringBuilder.append(requestRecipients.get(i));
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("ids", stringBuilder);
                    jsonObject.putOpt("result", 1);
                    // The callback is optional; with none set, the outcome is dropped.
                    if (mCallfunc != null) {
                        mCallfunc.onSuccess(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("result", 2);
                    jsonObject.putOpt("error", "failed");
                    if (mCallfunc != null) {
                        mCallfunc.onError(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onCancel() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("result", 3);
                if (mCallfunc != null) {
                    mCallfunc.onCancel(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onError(FacebookException error) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("result", 4);
                // toString gives the exception class name plus its message.
                jsonObject.putOpt("error", error.toString());
                if (mCallfunc != null) {
                    mCallfunc.onError(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fluent setter, so it can be chained with setContext before invite.
     */
    public FacebookInviteManager setCallFunc(SDKInterface callfunc) {
        this.mCallfunc = callfunc;
        return this;
    }

    public FacebookInviteManager setContext(Activity activity) {
        this.mActivity = activity;
        return this;
    }
}
