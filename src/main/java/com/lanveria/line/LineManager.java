package com.lanveria.line;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.Constants;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.image.ImageManager;
import com.lanveria.lineLib.R;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName LineManager
 * @Description line 功能
 */
public class LineManager {
    /**
     * Read once at class load; the listener compares every forwarded activity result against it,
     * so it must not collide with other request codes the host activity uses.
     */
    public static final int REQUEST_CODE = Constants.getRequestCode();

    private static Context mContext;
    private String mChannelID;
    /**
     * Static but built in the private constructor, so it is null until getInstance has run once.
     */
    private static LineApiClient lineApiClient;
    /**
     * Set by login and read later by onLoginResult; it holds only the most recent caller's key.
     */
    private int mCallBackKey;
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile LineManager sInstance;
    /**
     * ContextManager must already hold a context here, and the channel ID comes from the
     * LINE_CHANNEL string resource that both the API client and the login intent use.
     */
    private LineManager() {
        mContext = ContextManager.getInstance().getContext();
        mChannelID = ContextManager.getInstance().getContext().getResources().getString(R.string.LINE_CHANNEL);
        LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(mContext, mChannelID);
        lineApiClient = apiClientBuilder.build();
    }

    public static LineManager getInstance() {
        if (sInstance == null) {
            synchronized (LineManager.class) {
                if (sInstance == null) {
                    sInstance = new LineManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * login 方法
     * @param callBackKey
     */
    public void login(int callBackKey,String str) {
        // Stored before the login screen opens, because the result arrives later on a separate
        // path and can only find its callback through this field.
        this.mCallBackKey = callBackKey;
        // Registered before startActivityForResult so the listener is in place when the result
        // comes back.
        setListener();
        Intent loginIntent = null;
        try {

            // Asks only for the PROFILE scope. If building the intent or starting the activity
            // throws, the exception is caught and no Lua callback is sent.
            loginIntent = LineLoginApi.getLoginIntent(mContext,mChannelID,
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());
            ((Activity)mContext).startActivityForResult(loginIntent,REQUEST_CODE);
        } catch (Exception e) {
            e.toString();
        }
    }



    /**
     * logout 方法
     * @param callBackKey
     */
    public void logout(int callBackKey,String str) {
        // Runs on a new thread so the caller does not wait on the client; the outcome is not
        // reported to Lua.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                lineApiClient.logout();
            }
        });
        thread.start();
    }

    public void onLoginResult(Intent data) {
        // Result codes sent to Lua: "1" with the token and profile fields, "-1" when the user
        // cancels, "-2" for every other response code.
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        JSONObject jsonObject = new JSONObject();
        try {
            switch (result.getResponseCode()) {
                case SUCCESS:
                    jsonObject.put("result", "1");
                    // Sent on every success; the profile fields below are added only when the SDK
                    // returns a profile.
                    jsonObject.put("token", result.getLineCredential().getAccessToken().getTokenString());
                    LineProfile profile = result.getLineProfile();
                    if (profile != null) {
                        jsonObject.put("display_name", profile.getDisplayName());//Name
                        jsonObject.put("status_message", profile.getStatusMessage());
                        jsonObject.put("uid", profile.getUserId());
                        Uri picture = profile.getPictureUrl();
                        // The picture URL is optional, so a user without a picture gets no
                        // picture_url key.
                        if (picture != null){
                            jsonObject.put("picture_url", picture.toString());
                        }
                    }
                    break;

                case CANCEL:
                    jsonObject.put("result", "-1");
                    jsonObject.put("msg", "LINE Login Canceled by user!!");
                    break;

                default:
                    jsonObject.put("result", "-2");
                    jsonObject.put("msg", "Login FAILED!");
                    result.getErrorData().toString();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called whether or not every put succeeded, so Lua may receive only the keys written
        // before a JSONException.
        LuaCallManager.callLua(mCallBackKey, jsonObject.toString());
    }

    /**
     * param is JSON with "type" and "content". Bad JSON reports "-1" and a missing LINE app
     * reports "-3". A successful launch sends no callback.
     */
    public void share(int callbackID,String param) {
        try {
            JSONObject shareData = new JSONObject(param);
            String type = shareData.optString("type");
            String content = shareData.optString("content");
            Intent intent = new Intent();
            if ("text".equals(type)){
                intent.setData( Uri.parse("line://msg/"+type+"/?"+content) );
            }else {
                intent.setData( Uri.parse("line://msg/"+type+saveToStorage(content)) );
            }
            ((Activity)mContext).startActivity(intent);
        } catch (JSONException e) {
            JSONObject returnData = new JSONObject();
            e.printStackTrace();
            try {
                returnData.put("result","-1");
            } catch (JSONException ex) {
                e.printStackTrace();
            }
            LuaCallManager.callLua(callbackID, returnData.toString());
        } catch (ActivityNotFoundException e){
            JSONObject returnData = new JSONObject();
            try {
                returnData.put("result","-3");
            } catch (JSONException ex) {
                e.printStackTrace();
            }
            LuaCallManager.callLua(callbackID, returnData.toString());
        }
    }

    public String saveToStorage(String url) {
        String shareDir = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            shareDir = save2Album(url);
            return shareDir;

        }

        String sdCardPath = Environment.getExternalStorageDirectory().toString();
        shareDir = sdCardPath + File.separator + mContext.getPackageName() + File.separator + "lineShare" + File.separator;
        try {
            File file = new File(url);
            String image = file.getName();

            // 创建存储文件目录
            File coverDirPic = new File(shareDir);
            // The return value is ignored; if the folder cannot be made, opening the output stream
            // throws and the method returns "".
            coverDirPic.mkdirs();

            String fileNamePic = shareDir + image;

            FileChannel in = new FileInputStream(file).getChannel();
            FileChannel out = new FileOutputStream(new File(fileNamePic)).getChannel();
            // Transfers from position 0 for the full input size, so the whole file is copied in
            // one call.
            out.transferFrom(in, 0, in.size());
            in.close();
            out.close();
            return fileNamePic;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 保存到相册
     */
    public String save2Album(String url) {
        // Adds an image entry under the shared Pictures folder through MediaStore, streams the
        // file's bytes into it, and returns that entry's file path.
        File file = new File(url);
        String image = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, image);
        // Guessed from the file extension; an unknown extension stores a null MIME type.
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri insertUrl = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (insertUrl != null) {
            FileInputStream fis = null;
            OutputStream os = null;
            try {
                os = contentResolver.openOutputStream(insertUrl);
                fis = new FileInputStream(file);
                // A copy failure is only logged, so the entry may exist with partial or no content
                // and its path is still returned.
                FileUtils.copy(fis, os);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed here whatever happened during the copy.
                try {
                    if (null != fis) {
                        fis.close();
                    }
                    if (null != os) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // LINE reads the picture from its file, not from the content URI's path; "" as below Q
        // when MediaStore kept no entry.
        return insertUrl == null ? "" : ImageManager.getRealPathFromURI(mContext, insertUrl);
    }

    /**
     * Looks up the MIME type by file name through the platform's file name map, e.g. "a.png" gives
     * "image/png"; an unknown extension gives null.
     */
    public static String getMimeType(File file) {
        FileNameMap filenameMap = URLConnection.getFileNameMap();
        String contentTypeFor = filenameMap.getContentTypeFor(file.getName());
        return contentTypeFor;
    }

    /**
     * Null until the first login; the null check in setListener keeps Cocos2dxHelper from
     * receiving a second copy.
     */
    PreferenceManager.OnActivityResultListener onActivityResultListener;
    private void setListener(){
        if (onActivityResultListener == null) {
            onActivityResultListener = new PreferenceManager.OnActivityResultListener() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Results for other request codes are ignored, and false is returned in every
                    // case.
                    if (requestCode == REQUEST_CODE) {
                        onLoginResult(data);
                    }
                    return false;
                }
            };
            Cocos2dxHelper.addOnActivityResultListener(onActivityResultListener);
        }
    }

}
