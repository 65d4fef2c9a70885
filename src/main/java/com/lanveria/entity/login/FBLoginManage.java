/*
 * Connects Lua requests for Facebook login and sharing to the Facebook SDK, and reports outcomes
 * to Lua as JSON events under the key each request supplied. A single CallbackManager receives
 * both login and share results, and getCallbackManager exposes it so activity results can be
 * forwarded to it, as the SDK requires. The login type stored before each login decides where a
 * login result goes: to the login key, into resuming a pending share, or to FBInviteManager. Share
 * inputs are kept in fields across the asynchronous login, so a share that lacked publish
 * permission can be replayed after the user grants it.
 */
package com.lanveria.entity.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.file.FileUtil;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.made.AppActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FBLoginManage {
    public static final String TAG = "FBLoginManage";

    private Activity mActivity;

    /**
     * Lua event keys for the latest login and share requests; the callbacks report to whichever
     * key is current when they fire, and an empty key makes onResult send nothing.
     */
    private String kFBLogin = "";
    private String kFBShare = "";

    /**
     * Set by authorization before each login and read by loginCallback to pick its branch; nothing
     * resets it after a result arrives.
     */
    private int kLoginType = 0;

    public static final int LOGIN_TYPE_LOGIN = 0;

    public static final int LOGIN_TYPE_SHARE = 1;

    public static final int LOGIN_TYPE_INVITE = 2;

    private com.facebook.login.LoginManager loginManager = null;
    private CallbackManager mCallbackManager;
    /**
     * Bitmap and URL kept so a share that needed a publish-permission login can be replayed;
     * shareCallback recycles the bitmap and clears both once the share ends. ShareAsyn also reads
     * shareUrl as the image URL to download.
     */
    private Bitmap shareBitmap = null;
    private String shareUrl = null;
    private String shareContent = null;
    private String shareFile = null;
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private List<String> permission = Collections.emptyList();
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private String loginLogoutEventName = "fb_login_view_usage";

    private ShareDialog mShareDialog;
    /**
     * Computed once in the constructor; when true, the share dialog is used, otherwise ShareApi,
     * which needs publish permission.
     */
    private boolean mCanShareLink;
    private boolean mCanSharePicContent;

    public static FBLoginManage _gInstance = null;

    /**
     * Only the activity passed on the first call is kept; the activity argument of later calls is
     * ignored.
     */
    public static FBLoginManage GetInstance(Activity activity) {
        if (_gInstance == null) {
            synchronized (FBLoginManage.class) {
                if (_gInstance == null) {
                    _gInstance = new FBLoginManage(activity);
                }
            }
        }
        return _gInstance;
    }

    /**
     * Both callbacks are registered on one CallbackManager, and loginCallback goes on the SDK's
     * singleton LoginManager, the same object held in loginManager.
     */
    FBLoginManage(Activity activity) {
        mActivity = activity;
        loginManager = com.facebook.login.LoginManager.getInstance();
        mCallbackManager = CallbackManager.Factory.create();
        com.facebook.login.LoginManager.getInstance().registerCallback(mCallbackManager, loginCallback);
        mShareDialog = new ShareDialog(mActivity);
        mShareDialog.registerCallback(mCallbackManager, shareCallback);
        mCanShareLink = ShareDialog.canShow(ShareLinkContent.class);
        mCanSharePicContent = ShareDialog.canShow(SharePhotoContent.class);
    }

    /**
     * TextUtils.isEmpty also treats null as empty, so a null or empty key silently drops the
     * result.
     */
    private void onResult(String key, String msg) {
        if (!TextUtils.isEmpty(key)) {
            CallLuaManager.callLuaEvent(key, msg);
        }
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    /**
     * 登录
     */
    public void login(String key, String paramJson) {
        // The key must be stored before authorization starts, because loginCallback reads it when
        // the result comes back.
        kFBLogin = key;
        Log.i(TAG, "key:" + key);
        authorization(LOGIN_TYPE_LOGIN);
    }

    /**
     * The type is stored first because the callback reads it. Logging out clears the current
     * token, so every call runs a new login. The share type asks for publish_actions, and every
     * other type asks for the user_friends read permission.
     */
    public void authorization(int loginType) {
        setLoginType(loginType);
        loginManager.logOut();
        loginManager.setDefaultAudience(defaultAudience);
        loginManager.setLoginBehavior(loginBehavior);
        if (loginType == LOGIN_TYPE_SHARE) {
            loginManager.logInWithPublishPermissions(mActivity, Arrays.asList("publish_actions"));
        } else {
            loginManager.logInWithReadPermissions(mActivity, Arrays.asList("user_friends"));
        }
    }

    /**
     * 登出
     */
    public void logout(String key, String paramJson) {
        // Both arguments are unused, and nothing is reported to Lua.
        loginManager.logOut();
    }

    /**
     * 分享
     */
    public void share(String key, String paramJson) {
        kFBShare = key;
        // A Lua share, not the activity page's: its results are not the page's.
        privateShareCallback = null;
        String url = null;
        String bmpFile = null;
        String content = null;
        String title = null;

        int shareType = -1;

        // A missing or mistyped field stops parsing at that field. Because "type" is read last,
        // shareType then stays -1 and nothing below is shared or reported. shareFile only changes
        // when every field parses.
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            title = jsonObject.getString("title");
            content = jsonObject.getString("content");
            url = jsonObject.getString("url");
            bmpFile = jsonObject.getString("bmpfile");
            shareType = jsonObject.getInt("type");
            shareFile = bmpFile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type 1 shares a link built from title, url and content. Type 2 treats bmpfile as a name
        // relative to the activity's image path, so "a.png" becomes getImagePath() + "a.png", and
        // attaches url as the content URL. Any other type does nothing.
        switch (shareType) {
            case 1: {
                shareLinkContent(title, url, content);
                break;
            }

            case 2: {
                bmpFile = AppActivity.mActivity.getImagePath() + bmpFile;
                sharePicContent(bmpFile, url);
                break;
            }
        }
    }

    /**
     * The dialog is preferred. Without it, ShareApi is used only when a current profile and
     * publish permission both exist; if neither route applies, nothing is shared or reported.
     */
    private void shareLinkContent(String title, String url, String content) {
        final Profile profile = Profile.getCurrentProfile();
        final ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(content)
                .setContentUrl(Uri.parse(url)).build();

        if (mCanShareLink) {
            mShareDialog.show(linkContent);
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(linkContent, shareCallback);
        }
    }

    /**
     * decodeFile returns null for a missing or undecodable file, which the overload below reports
     * as result -1.
     */
    private void sharePicContent(String bitmap, String url) {
        sharePicContent(BitmapFactory.decodeFile(bitmap), url);
    }

    private void sharePicContent(Bitmap bitmap, String url) {
        // A missing image ends the share at once with result -1 on the share key.
        if (bitmap == null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("result", -1);
            onResult(kFBShare, new JsonUtil(map).toString());
            return;
        }
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
        final ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
        photos.add(sharePhoto);

        final SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photos).setContentUrl(Uri.parse(url)).build();
        if (mCanSharePicContent) {
            mShareDialog.show(content);
        } else {
            // The inputs are saved before a possible login so that loginCallback's share branch
            // can call this method again with them.
            this.shareBitmap = bitmap;
            this.shareUrl = url;
            if (hasPublishPermission()) {
                ShareApi.share(content, shareCallback);
            } else {
                // The share continues from loginCallback once the user grants publish permission.
                authorization(LOGIN_TYPE_SHARE);
            }
        }
    }

    public void setLoginType(int loginType) {
        kLoginType = loginType;
    }

    public int getLoginType() {
        return kLoginType;
    }

    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // A null result or a null token sends nothing to Lua.
            if (loginResult != null) {
                AccessToken accessToken = loginResult.getAccessToken();
                if (accessToken != null) {
                    int loginType = FBLoginManage.this.getLoginType();
                    switch (loginType)
                    {
                        case FBLoginManage.LOGIN_TYPE_LOGIN:
                        // Any unknown login type is handled as a plain login.
                        default:
                        {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("token", accessToken.getToken());
                            // Expiry is sent as epoch milliseconds from Date.getTime.
                            map.put("expires", accessToken.getExpires().getTime());
                            map.put("uid", accessToken.getUserId());
                            map.put("result", 1);
                            FBLoginManage.this.onResult(FBLoginManage.this.kFBLogin, new JsonUtil(map).toString());
                            break;
                        }
                        case FBLoginManage.LOGIN_TYPE_SHARE:
                        {
                            // A login that declined publish permission would only ask again: the
                            // share ends as cancelled. A non-null privateShareCallback means the
                            // pending share was started by sharePicWithText, so that path is
                            // replayed instead of the bitmap share.
                            if (!accessToken.getPermissions().contains("publish_actions")) {
                                onCancel();
                            } else if(FBLoginManage.this.privateShareCallback != null) {
                                FBLoginManage.this.sharePicWithText(FBLoginManage.this.shareUrl, FBLoginManage.this.shareText, FBLoginManage.this.privateShareCallback);
                            } else {
                                FBLoginManage.this.sharePicContent(FBLoginManage.this.shareBitmap, FBLoginManage.this.shareUrl);
                            }
                            break;
                        }
                        case FBLoginManage.LOGIN_TYPE_INVITE:
                        {
                            FBInviteManager.getInstance(Game.mGame).continueInvite();
                            break;
                        }
                    }

                }
            }
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "FBLogin Cancel");
            int loginType = FBLoginManage.this.getLoginType();
            HashMap<String, Object> map = new HashMap<String, Object>();
            switch (loginType)
            {
                case FBLoginManage.LOGIN_TYPE_LOGIN:
                default:
                {
                    map.put("result", 0);
                    FBLoginManage.this.onResult(FBLoginManage.this.kFBLogin, new JsonUtil(map).toString());
                    break;
                }
                // In the share flow, cancelling the login reports -2 to the share key, not the
                // login key, and an error to the activity page when its page started the share.
                case FBLoginManage.LOGIN_TYPE_SHARE:
                {
                    map.put("result", -2);
                    FBLoginManage.this.onResult(FBLoginManage.this.kFBShare, new JsonUtil(map).toString());
                    if(FBLoginManage.this.privateShareCallback != null && null != Game.mGame.huodongPopwindow)
                    {
                        Game.mGame.huodongPopwindow.reportShareResult("err");
                    }
                    break;
                }
                case FBLoginManage.LOGIN_TYPE_INVITE:
                {
                    map.put("result", 0);
                    FBInviteManager.getInstance(Game.mGame).abortInvite(new JsonUtil(map).toString());
                    break;
                }
            }

        }

        @Override
        public void onError(FacebookException e) {
            Log.d(TAG, String.format("Error: %s", e.toString()));
            int loginType = FBLoginManage.this.getLoginType();
            HashMap<String, Object> map = new HashMap<String, Object>();
            switch (loginType)
            {
                case FBLoginManage.LOGIN_TYPE_LOGIN:
                default:
                {
                    map.put("result", -1);
                    map.put("msg", e.getMessage());
                    FBLoginManage.this.onResult(FBLoginManage.this.kFBLogin, new JsonUtil(map).toString());
                    break;
                }
                case FBLoginManage.LOGIN_TYPE_SHARE:
                {
                    map.put("result", -1);
                    FBLoginManage.this.onResult(FBLoginManage.this.kFBShare, new JsonUtil(map).toString());
                    if(FBLoginManage.this.privateShareCallback != null && null != Game.mGame.huodongPopwindow)
                    {
                        Game.mGame.huodongPopwindow.reportShareResult("err");
                    }
                    break;
                }
                case FBLoginManage.LOGIN_TYPE_INVITE:
                {
                    map.put("result", -1);
                    FBInviteManager.getInstance(Game.mGame).abortInvite(new JsonUtil(map).toString());
                    break;
                }
            }
        }
    };

    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            // Recycling frees the bitmap's pixel memory once no replay can need it; clearing
            // shareUrl ends the pending share.
            if (shareBitmap != null) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
            shareUrl = null;

            // A success without a post id sends nothing to Lua, but the popup window, when its page
            // started the share, is still told "suc".
            if (result != null && result.getPostId() != null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("result", 1);
                // shareFile is whatever bmpfile the last fully parsed Lua share set, so Lua can
                // match the success to its file.
                map.put("file", shareFile);
                onResult(kFBShare, new JsonUtil(map).toString());
            }
            if(privateShareCallback != null && null != Game.mGame.huodongPopwindow)
            {
                Game.mGame.huodongPopwindow.reportShareResult("suc");
            }
        }

        @Override
        public void onCancel() {
            if (shareBitmap != null) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
            shareUrl = null;

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("result", -2);
            onResult(kFBShare, new JsonUtil(map).toString());
            if(privateShareCallback != null && null != Game.mGame.huodongPopwindow)
            {
                Game.mGame.huodongPopwindow.reportShareResult("cancel");
            }
        }

        @Override
        public void onError(FacebookException e) {
            // An error that names publish_actions starts a publish login instead of reporting, and
            // keeps shareBitmap and shareUrl for the replay. For example: error text containing
            // "publish_actions", then authorization(LOGIN_TYPE_SHARE), then a successful login,
            // then sharePicContent(shareBitmap, shareUrl).
            if(e.getMessage() != null && e.getMessage().contains("publish_actions")) {
                authorization(LOGIN_TYPE_SHARE);
            } else {
                if (shareBitmap != null) {
                    shareBitmap.recycle();
                    shareBitmap = null;
                }
                shareUrl = null;
                Log.i(TAG, e.toString());
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("error", e.toString());
                map.put("result", -1);
                onResult(kFBShare, new JsonUtil(map).toString());
                if(privateShareCallback != null && null != Game.mGame.huodongPopwindow)
                {
                    Game.mGame.huodongPopwindow.reportShareResult("err");
                }
            }
        }
    };

    /**
     * Set by sharePicWithText; cleared once ShareApi has been handed it, and by Lua's share.
     */
    private FacebookCallback<Sharer.Result> privateShareCallback = null;

    /**
     * No current token counts as having no publish permission.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * Downloads the image at shareUrl in the background and shares it from onPostExecute on the UI
     * thread. It reads the fields, not its parameters, so they must be set before execute.
     */
    private class ShareAsyn extends AsyncTask<String, Void, Bitmap> {
        protected Bitmap doInBackground(String... params) {
            if(TextUtils.isEmpty(shareUrl)) {
                return null;
            }
            Bitmap bitmap = FileUtil.getBitmapFromURL(shareUrl);

            if(bitmap == null) {
                return null;
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // The caption is shareText. Unlike sharePicContent, no content URL is attached.
            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(result).setCaption(shareText).build();
            final ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
            photos.add(sharePhoto);

            final SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photos).build();
            if (mCanSharePicContent) {
                // Dialog results go to shareCallback, not to the page's callback. shareCallback
                // still reports to the popup window, because privateShareCallback stays non-null
                // on this route.
                mShareDialog.show(content);
            } else {
               if (hasPublishPermission()) {
                    // On this route the page's own callback receives the result. Clearing the
                    // field afterwards makes shareCallback skip popup reports and makes a later
                    // publish login replay the bitmap share instead.
                    ShareApi.share(content, privateShareCallback);
                    privateShareCallback = null;
                } else {
                    // After the login, loginCallback calls sharePicWithText again with the stored
                    // URL, text and callback, so the image is downloaded again.
                    authorization(LOGIN_TYPE_SHARE);
                }
            }
        }
    }

    /**
     * Caption for the downloaded image, kept in a field so the post-login replay can reuse it.
     */
    private String shareText = "";
    /**
     * pic is an image URL, not a file path; it is stored in shareUrl for ShareAsyn to download.
     */
    public void sharePicWithText(String pic, String text, FacebookCallback<Sharer.Result> callback) {
        // The page's share answers the page only, not the key of Lua's last share.
        kFBShare = "";
        shareUrl = pic;
        shareText = text;
        privateShareCallback = callback;
        new ShareAsyn().execute();
    }

}
