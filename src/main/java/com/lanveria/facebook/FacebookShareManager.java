/*
 * Shares a link or a single photo through Facebook's ShareDialog and reports the outcome as JSON
 * to an SDKInterface callback. share parses the JSON and creates the dialog on first use, bound to
 * the Activity from setContext. It then sends type 1 to link sharing and type 2 to photo sharing.
 * When photo content cannot be shown, the content is kept, a login starts through FacebookManager,
 * and the kept content is shown after login succeeds. Result codes are 1 for success with the file
 * path, -2 for cancel, and -1 for an error or an unreadable image.
 */
package com.lanveria.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.lanveria.Interface.SDKInterface;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialog;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShareManager {
    private static FacebookShareManager INSTANCE;

    /**
     * Created once and kept, so it stays bound to the Activity given on the first share even if
     * setContext is called again later.
     */
    private FacebookDialog shareDialog;
    /**
     * Kept so the success callback can report the file, taken from the most recently parsed JSON.
     */
    private String shareFile;
    private SharePhotoContent shareContent;
    private Activity mActivity;
    private SDKInterface mCallfunc;

    private FacebookShareManager() {

    }

    public static FacebookShareManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FacebookShareManager();
        }
        return INSTANCE;
    }

    public void share(int mode, String sharejson) {

        String title = "";
        String content = "";
        String url = "";
        String bmpfile = "";
        // If parsing fails, type stays 1 and an empty url is shared as a link. If "type" is
        // absent, optInt returns 0.
        int type = 1;
        if (this.shareDialog == null) {
            shareDialog = new ShareDialog(mActivity);
            shareDialog.registerCallback(FacebookManager.getInstance().getFBCallbackManager(), mShareCallback);
        }

        try {
            JSONObject jsonObject = new JSONObject(sharejson);
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            bmpfile = jsonObject.optString("bmpfile");
            url = jsonObject.optString("url");
            type = jsonObject.optInt("type");
            shareFile = bmpfile;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any other type, including 0, matches no case, so nothing is shared and no callback
        // fires.
        switch (type) {
            case 1:
                shareLinkContent(url);
                break;
            case 2:
                sharePicContent(bmpfile, url, content);
                break;
        }
    }

    private void sharePicContent(String bmpFile, String url, String content) {
        // decodeFile gives null for a missing or undecodable file, which leads to the -1 error
        // callback below.
        Bitmap image = BitmapFactory.decodeFile(bmpFile);
        sharePicContent(image, url, content);
    }

    private void sharePicContent(Bitmap image, String url, String content) {
        if (image == null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", -1);
                if (mCallfunc != null) {
                    mCallfunc.onError(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        SharePhoto.Builder builder = new SharePhoto.Builder();
        builder.setBitmap(image);
        // A caption is set only when content is non-empty.
        if (!TextUtils.isEmpty(content)) {
            builder.setCaption(content);
        }
        SharePhoto photo = builder.build();
        List<SharePhoto> photos = new ArrayList<>();
        photos.add(photo);
        SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
        contentBuilder.setPhotos(photos);
        contentBuilder.setContentUrl(Uri.parse(url));
        SharePhotoContent pcontent = contentBuilder.build();
        // If the dialog cannot show this content, the login path below runs instead.
        if (shareDialog.canShow(pcontent)) {
            shareDialog.show(pcontent);
        } else {
            // Log in first, then show the pending photo share
            shareContent = pcontent;
            SDKInterface loginCallBack = new SDKInterface() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    shareDialog.show(shareContent);
                }

                @Override
                public void onCancel(JSONObject jsonObject) {
                    mShareCallback.onCancel();
                }

                @Override
                public void onError(JSONObject jsonObject) {
                    // Passes the exception stored under "exception" in the login error JSON to the
                    // share error path, so the caller sees result -1.
                    mShareCallback.onError((FacebookException) jsonObject.opt("exception"));
                }
            };
            FacebookManager.getInstance().login(-1, true, loginCallBack);
        }
    }

    private void shareLinkContent(String url) {
        ShareLinkContent.Builder shareBuilder = new ShareLinkContent.Builder();
        shareBuilder.setContentUrl(Uri.parse(url));
        ShareLinkContent content = shareBuilder.build();
        // Link content is shown without a canShow check.
        shareDialog.show(content);
    }

    private final FacebookCallback<Sharer.Result> mShareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("result", 1);
                jsonObject.put("file", shareFile);
                if (mCallfunc != null) {
                    mCallfunc.onSuccess(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("result", -2);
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
                jsonObject.putOpt("result", -1);
                // getMessage may differ from the login error text, which used toString.
                jsonObject.putOpt("error", e.getMessage());
                if (mCallfunc != null) {
                    mCallfunc.onError(jsonObject);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    public FacebookShareManager setCallFunc(SDKInterface callfunc) {
        this.mCallfunc = callfunc;
        return this;
    }

    public FacebookShareManager setContext(Activity activity) {
        this.mActivity = activity;
        return this;
    }

}
