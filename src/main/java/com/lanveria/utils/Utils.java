/*
 * Starts external screens from JSON arguments: a browser URL, this app's store listing and a
 * Facebook page. It also computes an MD5 of the app's first signing certificate. A JSON parse
 * failure is printed, and the call returns without starting anything.
 */
package com.lanveria.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import com.lanveria.context.ContextManager;
import com.lanveria.utils.encry.Md5;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Opens the "url" field with ACTION_VIEW and does nothing when it is missing or empty. Any
     * exception, including the lack of a handler, is caught and printed.
     */
    public static void toWebChrome(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String url = jsonObject.optString("url");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                ContextManager.getInstance().getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void jumpToGooglePlay(String strJson) {
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            String tempType = jsonObject.optString("type", null);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String tempDataUri = "market://details?id=" + ContextManager.getInstance().getContext().getPackageName();
            Uri temp = tempDataUri == null ? null : Uri.parse(tempDataUri);
            intent.setDataAndType(temp, tempType); // 传递需要下载的app包名
            // Starts only when some activity resolves the intent, so a device without a store
            // handler silently does nothing.
            if (intent.resolveActivity(ContextManager.getInstance().getContext().getPackageManager()) != null) {
                ContextManager.getInstance().getContext().startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first signature under GET_SIGNATURES and returns the MD5 of its character form.
     */
    public static String binListHash() {
        String packName = ContextManager.getInstance().getContext().getPackageName();
        Signature firstSignature = null;
        try {
            firstSignature = ContextManager.getInstance().getContext().getPackageManager().getPackageInfo(packName,
                    PackageManager.GET_SIGNATURES).signatures[0];
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        if (firstSignature.toCharsString() != null) {
            return Md5.hash(firstSignature.toCharsString());
        }
        return "";
    }

    //跳转到fb的粉丝页面
    public static void openFansPageOfFB(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String pageId = jsonObject.optString("pageId", "");
            String pageUrl = jsonObject.optString("pageUrl", "");
            if (TextUtils.isEmpty(pageId) && TextUtils.isEmpty(pageUrl)) {
                return;
            }
            Uri uri;
            if (!TextUtils.isEmpty(pageId)) {
                uri = Uri.parse("fb://page/" + pageId);
            } else {
                int versionCode = 0;
                try {
                    versionCode = ContextManager.getInstance().getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if(versionCode >= 3002850 && !TextUtils.isEmpty(pageUrl)){
                    uri = Uri.parse("fb://facewebmodal/f?href=" + pageUrl);
                }else {
                    uri = Uri.parse(pageUrl);
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Starts from the current activity, and an ActivityNotFoundException is caught and
            // printed.
            ContextManager.getInstance().getActivity().startActivity(intent);
        } catch (JSONException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
