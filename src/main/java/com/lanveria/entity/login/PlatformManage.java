/*
 * Handlers that each take a response key and a data string and forward the work to a login, share,
 * invite, QR, video or download helper. Some reply under the response key through CallLuaManager
 * or AppActivity.dict_set_string. PlayVedio and DownLoadFile parse the data as JSON and post their
 * work to AppActivity's handler. DownLoadFile also stores its key in a shared static field that
 * getmResponseKey exposes. createShareQr builds a store-link QR image once and then reuses the
 * saved file on later calls.
 */
package com.lanveria.entity.login;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.BitmapUtil;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.downloader.file.DownloadManager;
import com.lanveria.entity.encry.Md5;
import com.lanveria.entity.line.LineManager;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.entity.sysInfo.PermissionManager;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppVedioLowerDialog;
import com.lanveria.made.AppVedioUpperDialog;
import com.lanveria.texas.engine.game.R;
import com.lanveria.zxing.QrCodeProcess;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformManage {
    /**
     * Overwritten by each DownLoadFile call, so only the latest download's key is available
     * through getmResponseKey.
     */
    private static String mResponseKey;

    public static String getmResponseKey() {
        return mResponseKey;
    }

    /**
     * The FB and invite handlers get their manager with Game.mGame as context, so that activity
     * must exist when they run.
     */
    public void loginFB(String responseKey, String data) {
        FBLoginManage.GetInstance(Game.mGame).login(responseKey, data);
    }

    public void logoutFB(String responseKey, String data) {
        FBLoginManage.GetInstance(Game.mGame).logout(responseKey, data);
    }

    public void dismissStartDialog(String responseKey, String data) {
        AppActivity.mActivity.dismissStartDialog(responseKey);
    }

    public void share(String responseKey, String data) {
        FBLoginManage.GetInstance(Game.mGame).share(responseKey, data);
    }

    public void inviteFB(String responseKey, String data) {
        FBInviteManager.getInstance(Game.mGame).invite(responseKey, data);
    }

    public void getRequestId(String responseKey, String data) {
        FBInviteManager.getInstance(Game.mGame).getRequestId(responseKey, data);
    }

    public void deleteRequestId(String responseKey, String data) {
        FBInviteManager.getInstance(Game.mGame).deleteRequestId(responseKey, data);
    }

    public void loginLINE(String responseKey, String data) {
        LineManager.getInstance().login(responseKey, data);
    }

    public void logoutLINE(String responseKey, String data) {
        LineManager.getInstance().logout(responseKey, data);
    }

    public void shareLINE(String responseKey, String data) {
        LineManager.getInstance().share(data);
    }

    /**
     * The QR image for the store link is named by the MD5 of the link, so later calls reuse the
     * same file. The reply holds result "1" and the name when the file exists or was saved. It
     * holds "-1" when encoding or saving failed or an exception occurred.
     */
    public void createShareQr(String responseKey, String data) {
        PackageManager pm = Game.mGame.getPackageManager();
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        try {
            PackageInfo pi = pm.getPackageInfo(AppActivity.mActivity.getPackageName(), 0);
            // googlePath is an instance field set at construction, so it is ready before any
            // method runs.
            String stringUrl = googlePath + pi.packageName;
            //图片名称
            String imagName = Md5.hash(stringUrl) + ".png";
            String imagePath = AppActivity.mActivity.getImagePath();
            File file = new File(imagePath + imagName);
            if (!file.exists()) {
                Bitmap bitmap = new QrCodeProcess().createQRcode(stringUrl, 120);
                if (null != bitmap) {
                    String bitmapResult = BitmapUtil.saveBitmapAsFile(bitmap, imagePath, imagName, Bitmap.CompressFormat.PNG);
                    if (null == bitmapResult) {
                        treeMap.put("result", "-1");
                    } else {
                        treeMap.put("result", "1");
                    }
                } else {
                    treeMap.put("result", "-1");
                }
            }
            if (!treeMap.containsKey("result")) {
                treeMap.put("result", "1");
            }
            // The name is added even after a failed save, so the caller must check "result" before
            // using it.
            treeMap.put("name", imagName);
        } catch (Exception e) {
            treeMap.put("result", "-1");
            e.printStackTrace();
        }
        // A reply is sent in every case, including after an exception, as JSON built from the
        // sorted TreeMap.
        CallLuaManager.callLuaEvent(responseKey, new JsonUtil(treeMap).toString());
    }

    final String googlePath = "https://play.google.com/store/apps/details?id=";

    /**
     * Requires "vedioPath" as a string and "useDefault" as a boolean. A missing or mistyped field
     * throws JSONException, which is printed, and no dialog is shown. The dialog is created and
     * sized inside a runnable posted to AppActivity's handler.
     */
    public static void PlayVedio(String responseKey, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            final String vedioPath = jsonObject.getString("vedioPath");
            final boolean useDefault = jsonObject.getBoolean("useDefault");

            Log.d("PlayVedio", "" + vedioPath);
            AppActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog dialog;
                    // Devices below API 14 get the lower dialog class; all others get the upper
                    // one.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        dialog = new AppVedioLowerDialog(AppActivity.mActivity, R.style.MyAlertDialog, vedioPath, useDefault);
                        dialog.show();
                    } else {
                        dialog = new AppVedioUpperDialog(AppActivity.mActivity, R.style.MyAlertDialog, vedioPath, useDefault);
                        dialog.show();
                    }
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    DisplayMetrics mDisplayMetrics = AppActivity.mActivity.getResources().getDisplayMetrics();
                    // The default display's metrics are loaded into the object before its sides
                    // are compared.
                    AppActivity.mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
                    // The width always takes the longer side and the height the shorter, so the
                    // dialog fills a landscape screen whatever orientation the metrics report. For
                    // example, 1080 by 1920 gives width 1920 and height 1080.
                    if (mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels) {
                        params.width = mDisplayMetrics.widthPixels;
                        params.height = mDisplayMetrics.heightPixels;
                    } else {
                        params.width = mDisplayMetrics.heightPixels;
                        params.height = mDisplayMetrics.widthPixels;
                    }
                    params.x = 0;
                    params.y = 0;
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    dialog.getWindow().setAttributes(params);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Requires "vedioUrl" and "vedioPath". When "isDelete" is 1, an existing local copy is removed
     * before the download starts. The DownloadManager is created and started inside a runnable
     * posted to AppActivity's handler, with the type "mp4".
     */
    public static void DownLoadFile(String responseKey, String data) {
        mResponseKey = responseKey;
        try {
            JSONObject jsonObject = new JSONObject(data);
            final String vedioUrl = jsonObject.getString("vedioUrl");
            final String vedioPath = jsonObject.getString("vedioPath");
            // optInt yields 0 when "isDelete" is absent or not numeric, so deletion happens only
            // on an explicit 1.
            final int isDelete = jsonObject.optInt("isDelete");
            if (isDelete == 1) {
                deleteFileIfExist(vedioUrl, vedioPath);
            }
            Log.d("DownLoadFile", "vediopath:" + vedioPath + ";   vedioUrl:" + vedioUrl + ((" isDelete = " + isDelete)));
            AppActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d("DownLoadFile", "start");
                    new DownloadManager(vedioUrl, vedioPath, "mp4").startDownload();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void deleteFileIfExist(String vedioUrl, String vedioPath) {
        // The file name is the text after the URL's last "/": "x/y/clip.mp4" gives "clip.mp4", and
        // then vedioPath + "/clip.mp4" is removed. A URL with no "/" uses the whole string as the
        // name.
        String name = vedioUrl.substring(vedioUrl.lastIndexOf("/") + 1);
        Log.d("deleteFileIfExist", name);
        File file = new File(vedioPath + "/" + name);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reports phone permission as "1" when granted and "0" otherwise, passing the response key as
     * both of the first two arguments.
     */
    public static void checkPhonePermission(String responseKey, String data) {
        AppActivity.dict_set_string(responseKey, responseKey, PermissionManager.getInstance().checkPhonePermissions() ? "1" : "0");
    }
}
