package com.lanveria.entity.huodong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.Msg;
import com.lanveria.entity.common.utils.ConfigUtil;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.SpUtils;
import com.lanveria.entity.login.FBInviteManager;
import com.lanveria.entity.login.FBLoginManage;
import com.lanveria.entity.php.JSONUtil;
import com.lanveria.entity.widget.GameString;
import com.lanveria.made.AppActivity;
import com.lanveria.texas.engine.game.R;
import com.lanveria.texaspoker.LanveriaApp;
import com.lanveria.widget.MyWebView;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class HuodongPopwindow {

    private static final String LUA_RESPOND_KEY_ACTION = "action";// h5传过来的动作
    private static final String LUA_RESPOND_KEY_ID = "id";// 给lua回调需要的id
    private static final String LUA_RESPOND_RESULT = "result";
    private static final String LUA_RESPOND_DICTNAME = "activity_response_";
    private static final String LUA_RESPOND_GROUP = "activity_enent_group";

    // 定义此方法防止js回调的会和js调用的几率重复
    private static final int JS_RESPONSE = 100;

    public boolean loadJSFinish = false;
    public boolean inOFRoom = false;
    public boolean isSit = false;
    private static final int MB2JS_ONBACK = 0;
    private static final int OPEN_WINDOW = 1;
    private static final int TO_ROOM = 2;
    private static final int TO_MARKET = 3; //海币市场
    private static final int TO_USERINFO = 4;  //个人信息
    private static final int TO_DAILYTASK = 5;  //每日任务
    private static final int TO_RANKING = 6; //排行榜
    private static final int TO_SETTING = 7; //设置
    private static final int TO_INTERACTIVE = 8; //交互
    private static final int TO_HALLLIST = 9; //台费场
    private static final int TO_SNG = 10; //赛事场SNG
    private static final int TO_MTT = 11; //赛事场MTT
    private static final int TO_INGOT = 12; //金条（兑换现金)
    private static final int TO_TIGERMACHINE = 13;
    private static final int ACTIVITY_REDOT = 14;//红点小红旗
    private static final int ACTIVITY_ICON = 15; //活动图标
    private static final int ICON_WORD = 16; //活动图标文字
    private static final int TID_WORD = 17; //顶部提示语
    private static final int SYSTEM_INIT = 18; //初始化（毛拜加载完毕，泡pop前）
    private static final int LOADING_VIEW = 19; //loading显示
    private static final int JS_INIT_FINISH = 20;

    private static final int TO_REDBLACK = 22; //红黑大战
    private static final int TO_GUESS = 23; //猜一猜
    private static final int TO_DICE = 24; //骰宝
    private static final int TO_SPINEAPPLE = 25; //开心十三水
    private static final int TO_SNGLUCKY = 26; //开心扎金花
    private static final int TO_OLDDICE = 27; // 旧版骰宝
    private static final int TO_PHONE_CALL = 28;//拨打电话
    private static final int TO_SHARE = 29;
    private static final int TO_REFRESH_GOODS = 30; //刷新用户和房间信息
    private static final int TO_INVITATION_DATA = 31; //拉取邀请好友
    private static final int TO_SEND_INVITATION = 32; //发出邀请好友
	private static final int TO_REFLASH_MONEY  = 33;//刷新金币数

    private static final int CLOSE_WINDOW = 0;
    private static final int OPEN_ACTIVITY_RESPONSE = 40;
    private static final int TO_WEB_CHROME = 41;
    private static final int OPRATE_DATA = 44;


    private static final int JS2MB_TO_H5_CCGATE = 34;//cc接口请求

    private static final int TO_SLOTSROOM = 35;//老虎机

    private static final int SETTINGPOPUPID = 114;
    private static final int NEWUSERINFOPOP = 121;   //个人信息
    private static final int DAILYTASKPOPUPID = 120;  //每日任务
    private static final int BILLBOARDPOP = 123;//排行榜
    private static final int INTERACTPOP = 124; //交互

    private static final int JS2MB_RESPONSE = 100;


    private String url;
    private int bannerId = 0;
    private int fromId = 0;
    private String subkey = null;
    private Game mContext;
    private MyWebView lanveriaWeb;
    private View vPopupWindow;
    private ViewGroup webViewContainer;
    private LinearLayout lanveriaProgress;
    private String roomInfo = "";
    private String H5CallbackId = "";

    private boolean isBackPressed = false;

    private boolean isOpenActivitySuccess = false;

    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessages;
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;

    private boolean isOver = false;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;


    public HuodongPopwindow(Game context, String url, boolean isOpen) {
        mContext = context;
        this.url = url;
        initView(isOpen);
        setGlobalLayoutListener();
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public void setFromId(int id) {
        this.fromId = id;
    }

    public void setSubKey(String key) {
        subkey = key;
    }


    private void initView(boolean isOpen) {
        vPopupWindow = LayoutInflater.from(mContext).inflate(R.layout.huodong_pop, null);

        webViewContainer = (ViewGroup) vPopupWindow.findViewById(R.id.webview_layout);
        lanveriaWeb = (MyWebView) vPopupWindow.findViewById(R.id.huodong_webview);
        if(LanveriaApp.getApplication().isDebug()) {
            //调试模式调试h5 页面 reference url:
            //可以去看下 chrome://inspect/#devices.html
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if((0 != (Game.mGame.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)))  {
                    //html生效
                    MyWebView.setWebContentsDebuggingEnabled(true);
                }
            }
            webViewContainer.setBackgroundResource(R.drawable.webview_bg);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            int padding = ConfigUtil.getHDX(3);
            params.setMargins(padding,padding,padding,padding);
            lanveriaWeb.setLayoutParams(params);
        }

        lanveriaProgress = (LinearLayout) vPopupWindow.findViewById(R.id.loading_progress);//加载进度条
        initWebView();
        Game.mGame.getContainView().addView(vPopupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lanveriaWeb.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    long tmp = System.currentTimeMillis();
                    // 长时间未收到lua的响应无法退出问题
                    if (tmp - lastPressedTime > 500){
                        Game.mGame.huodongPopwindow.onBackPressed();
                        //给500 毫秒 让lua 响应事件
                        AppActivity.getHandler().sendEmptyMessageDelayed(AppActivity.HANDLER_HIDE_HUODONG,500);
                    }else {
                        hide();
                    }
                    lastPressedTime = tmp;
                    return true;
                }
                return false;
            }
        });
        if (!isOpen) {
            hide();
        }else {
            show();
        }
    }

    public void hide() {
        if (isOver) {
            Game.mGame.getContainView().removeView(vPopupWindow);
        }else {
            vPopupWindow.setVisibility(View.GONE);
        }
    }

    public void show() {
        vPopupWindow.setVisibility(View.VISIBLE);
        lanveriaWeb.requestFocus();
    }

    Handler handler = new Handler();

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void initWebView() {
        WebSettings webSettings = lanveriaWeb.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        lanveriaWeb.setBackgroundColor(Color.TRANSPARENT);
        lanveriaWeb.getBackground().setAlpha(255);
        lanveriaWeb.addJavascriptInterface(new JSInvokeClass(), "js2mobile");
        lanveriaWeb.requestFocusFromTouch();
        lanveriaWeb.requestFocus();
        lanveriaWeb.setWebViewClient(new WebClient());
        lanveriaWeb.setWebChromeClient(new WebChromeClient() {
            // For Android < 3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Log.d("==============", " For Android < 3.0");
                openImageChooserActivity();
            }

            // For Android  >= 3.0
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Log.d("==============", "For Android  >= 3.0");
                openImageChooserActivity();
            }

            //For Android  >= 4.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Log.d("==============", "For Android  >= 4.1: ");
                openImageChooserActivity();
            }

            //For Android >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadMessages = filePathCallback;
                Log.d("==============", "onShowFileChooser: ");
                openImageChooserActivity();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                new Msg(null) {
                    @Override
                    public void onMsg(int arg1, Object arg2) {
                        showDialog();
                        if (newProgress == 100) {
                            hideDialog();
                        }
                    }
                }.post();
            }
        });
        lanveriaWeb.loadUrl(url);
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mContext.startActivityForResult(Intent.createChooser(i, GameString.getString("chose_picture")), FILE_CHOOSER_RESULT_CODE);
    }


    private void showDialog() {
        if (lanveriaProgress != null)
            lanveriaProgress.setVisibility(View.VISIBLE);
    }

    private void hideDialog() {
        if (lanveriaProgress != null)
            lanveriaProgress.setVisibility(View.GONE);
    }

    /**
     * 处理H5的sharedPre 问题
     *
     * @param jsonStr
     */
    private void oprateData(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String key = jsonObject.optString("key");
            String value = jsonObject.optString("value");
            int time = jsonObject.optInt("time");
            if (TextUtils.isEmpty(value)) {
                String val = getData(key);
                Log.d("Johnson", "getData: key = " + key + " data = " + val);
                // the bridge thread may not touch the WebView; a missing value goes as ""
                loadmb2js(true, "javascript:mb2js(\"44\"," + (TextUtils.isEmpty(val) ? "\"\"" : val) + ")");
            } else {
                Log.d("Johnson", "oprateData " + " saveData: key = " + key + " value = " + value + " time = " + time);
                saveData(key, value, time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getData(String key) {
        return SpUtils.getInstance(Game.mGame).getString(key, "");
    }

    private void saveData(String key, String value, int time) {
        if (time > 0) {
            SpUtils.getInstance(Game.mGame).setString(key, value, time);
        } else {
            SpUtils.getInstance(Game.mGame).setString(key, value);
        }
    }

    /**
     * h5页面回调给h5
     * @param jsonObject
     */
    private void responseMb2js(JSONObject jsonObject) {
        //判断id
        int id = jsonObject.optInt(LUA_RESPOND_KEY_ID);
        if(id == 0) {
            AppActivity.getHandler().removeMessages(AppActivity.HANDLER_HIDE_HUODONG);
        }
    }

    private long lastPressedTime = 0;

    private void toWebChrome(String jsonInfo) {
        try {
            JSONObject json = new JSONObject(jsonInfo);
            String url = json.optString("url");
            int type = json.optInt("type");
            //1、默认浏览器
            if (1 == type && !TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                Game.mGame.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeActivity(final int type, final JSONObject jsonObject) {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                switch (type) {
                    case TO_ROOM:
                        long minBlind = JSONUtil.getLong(jsonObject,"minBlind",0);
                        long maxBlind = JSONUtil.getLong(jsonObject,"maxBlind",0);
                        long tid = JSONUtil.getLong(jsonObject,"tid",0);
                        int autoSit = JSONUtil.getInt(jsonObject,"sit",0);
                        goRoom(minBlind,maxBlind,tid,autoSit);
                        break;
                    case TO_HALLLIST:
                        goHallList();
                        break;
                    case TO_MARKET:
                        goMarket();
                        break;
                    case TO_SNG:
                        goSNG();
                        break;
                    case TO_MTT:
                        toMTT();
                        break;
                    case TO_INGOT:
                        toIngot();
                        break;
                    case TO_DICE:
                        toDice();
                        break;
                    case TO_SPINEAPPLE:
                        toSpineapple();
                        break;
                    case TO_SNGLUCKY:
                        toLuckSng();
                        break;
                    case TO_SLOTSROOM:
                        toSlotsRoom();
                        break;
                }
                //在跳转入lua后，游戏menu popupWindow 关闭，游戏画面显示
                isOver = false;
                hide();
            }
        }.post();
    }

    /**
     *  处理H5逻辑pop请求问题。（请注意这边为请求）
     * @param type
     * @param jsonObject
     */
    private void toPopupWindow(final int type,final JSONObject jsonObject) {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                switch (type) {
                    case TO_RANKING: //排行榜
                        goBillboard();
                        break;
                    case TO_INTERACTIVE: //交互
                        goFriend();
                        break;
                    case TO_TIGERMACHINE: //老虎机
                        goTigerMachine();
                        break;
                    case TO_USERINFO: //个人信息
                        goUserInfo();
                        break;
                    case TO_DAILYTASK: //每日任务
                        goDialyTasks();
                        break;
                    case TO_REDBLACK: //红黑大战
                        callLua(TO_REDBLACK, null);
                        break;
                    case TO_SETTING: //设置
                        goSetting();
                        break;
                    case TO_GUESS: //C_piggy
                        callLua(TO_GUESS, null);
                        break;
                }
                //在跳转入lua后，游戏menu popupWindow 关闭，游戏画面显示
                isOver = false;
                hide();
            }
        }.post();
    }

    private void ccGateHttp(JSONObject jsonObject) {
        int action = JSONUtil.getInt(jsonObject,"action",0);
        String callbackID = JSONUtil.getString(jsonObject,"callbackId","");
        String data = JSONUtil.getString(jsonObject,"data","");
        JSONObject jsonData = JSONUtil.parse(data);
        if (jsonData == null) {
            jsonData = new JSONObject();
        }
        TreeMap<String, Object> objectTreeMap = new TreeMap<String, Object>();
        objectTreeMap.put("action",action);
        objectTreeMap.put("callbackId",callbackID);
        objectTreeMap.put("data",jsonData);
        callLua(JS2MB_TO_H5_CCGATE,objectTreeMap);

    }

    /***
     * 跳转到个人信息界面
     */
    private void goUserInfo() {
        callLua(TO_USERINFO,null);
    }
    /***
     * 跳转到每日任务
     */
    private void goDialyTasks() {
        callLua(TO_DAILYTASK,null);
    }
    /***
     * 排行榜
     */
    private void goBillboard() {
        callLua(TO_RANKING,null);
    }
    /***
     * 设置
     */
    private void goSetting() {
        callLua(TO_SETTING,null);
    }
    /***
     * 互动
     */
    private void goFriend() {
        callLua(TO_INTERACTIVE,null);
    }

	/***
     * 刷新金币数
     */
    private void reflashMoney(JSONObject jsonObject) {
        callLua(TO_REFLASH_MONEY,null);
    }

    /**
     * 到老虎机
     */
    private void goTigerMachine() {
        callLua(TO_TIGERMACHINE,null);
    }

    /**
     * 去找个房间
     * @param
     */
    private void goRoom(long minBlind,long maxBlind,long tid,int autoSit) {
        TreeMap<String, Object> objectTreeMap = new TreeMap<String, Object>();
        objectTreeMap.put("minBlind", minBlind);
        objectTreeMap.put("maxBlind", maxBlind);
        objectTreeMap.put("roomId", tid);
        objectTreeMap.put("autoSit", autoSit);
        callLua(TO_ROOM, objectTreeMap);
    }
    /**
     * 去海币市场
     */
    private void goMarket() {
        callLua(TO_MARKET, null);
    }
    /**
     * 去台费场
     */
    private void goHallList() {
        callLua(TO_HALLLIST,null);
    }

    /**
     * 去赛事场SNG
     */
    private void goSNG() {
        callLua(TO_SNG, null);
    }
    /**
     * 去赛事场MTT
     */
    private void toMTT() {
        callLua(TO_MTT, null);
    }
    /**
     * 去炼金室
     */
    private void toIngot() {
        callLua(TO_INGOT, null);
    }
    /**
     * 骰宝
     */
    private void toDice() {
        callLua(TO_DICE, null);
    }
    /**
     * 十三水
     */
    private void toSpineapple() {
        callLua(TO_SPINEAPPLE, null);
    }

    /**
     * 老虎机
     */
    private void toSlotsRoom() {
         callLua(TO_SLOTSROOM, null);
    }

    /**
     * 扎金花
     */
    private void toLuckSng() {
        callLua(TO_SNGLUCKY, null);
    }


    private void showRedDot(final int callBackType, JSONObject jsonObject) {
        final int redPoint = JSONUtil.getInt(jsonObject, "red", 0);
        final int newPoint = JSONUtil.getInt(jsonObject, "new", 0);
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                TreeMap<String, Object> objectTreeMap = new TreeMap<String, Object>();
                objectTreeMap.put("showred", redPoint);
                objectTreeMap.put("shownew", newPoint);
                callLua(callBackType, objectTreeMap);
            }
        }.post();

    }

    private void roomOperation(final int callBackType, final JSONObject json) {
        new Msg(null){
            @Override
            public void onMsg(int what, Object obj) {
                switch (callBackType) {
                    case ACTIVITY_ICON://活动图标
                        bannerId = JSONUtil.getInt(json, "id", 0);
                        String icon = JSONUtil.getString(json, "pic", "");
                        String word = JSONUtil.getString(json, "tips", "");
                        int isHide = JSONUtil.getInt(json, "hide", 0);
                        String clickevent = JSONUtil.getString(json, "mclick", "");

                        TreeMap<String, Object> objectTreeMap = new TreeMap<String, Object>();
                        objectTreeMap.put("url", icon);
                        objectTreeMap.put("acId", bannerId);
                        objectTreeMap.put("text", word);
                        objectTreeMap.put("hide", isHide);
                        objectTreeMap.put("mclick", clickevent);
                        callLua(callBackType, objectTreeMap);
                        break;
                    case ICON_WORD: //活动图标文字
                        int activityId = JSONUtil.getInt(json, "mid", 0);
                        String push_word = JSONUtil.getString(json, "tip", "");
                        if (activityId > 0) {
                            TreeMap<String, Object> objectTreeMap2 = new TreeMap<String, Object>();
                            objectTreeMap2.put("mid", activityId);
                            objectTreeMap2.put("tips", push_word);
                            callLua(callBackType, objectTreeMap2);
                        }
                        break;
                }
            }
        }.post();
    }

    private void showTopToast(int type, final JSONObject json) {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                String toast = JSONUtil.getString(json,"tip","");
                if (toast.length() > 0) {
                    Game.mGame.showToast(toast);
                }
            }
        }.post();
    }

    public void onBackPressed() {
        String url = "javascript:mb2js(" + MB2JS_ONBACK + ")";
        loadmb2js(false, url);
    }

    private void showProgress(int type, final JSONObject json) {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                int progress = JSONUtil.getInt(json, "loading", 0);
                if (progress == 1) {
                    showDialog();
                } else {
                    hideDialog();
                }
            }
        }.post();
    }

    public class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // only the activity site gets the bridge; other sites open in the browser
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(HuodongPopwindow.this.url).getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            isOver = true;
        }
    }

    public void openActivity(final int from) {

        lanveriaWeb.post(new Runnable() {
            @Override
            public void run() {
                isOpenActivitySuccess = false;
                if (subkey == null) {
                    lanveriaWeb.loadUrl("javascript:mb2js(" + OPEN_WINDOW + ",{'id':" + bannerId + ",'from':" + from + "})");
                } else {
                    lanveriaWeb.loadUrl("javascript:mb2js(" + OPEN_WINDOW + ",{'id':" + bannerId + ",'from':" + from + ",'subkey':'" + subkey+"'})");
                    subkey = null;
                }
                handler.postDelayed(openActivityRunnable,10*1000);
            }
        });
    }

    Runnable openActivityRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isOpenActivitySuccess) {
                hide();
                handler.removeCallbacks(this);
            }
        }
    };

    private String returnInitData(int type, JSONObject jsonObject) {
        String res = "";
        String param = JSONUtil.getString(jsonObject, "type", "");
        if (param.equals("init")) {
            res = HuodongInfo.getInstance().getHuodongAc();
        } else if (param.equals("user")) {
            res = HuodongInfo.getInstance().getHuodongAuser();
        } else if (param.equals("table")) {
            res = roomInfo;
        }
        return res;
    }

    public void finalGameResult(String data) {
        lanveriaWeb.loadUrl("javascript:mb2js(4," + data + ")");
    }


    public void loudspeakerPush(String name) {
        lanveriaWeb.loadUrl("javascript:mb2js(3,\"" + toUnicode(name) + "\")");
    }

    public void loginRoom() {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                lanveriaWeb.loadUrl("javascript:mb2js(5,{'tid':" + HuodongInfo.getInstance().getRoomId() + ",'ttype':" + HuodongInfo.getInstance().getRoomType()
                        + ",'blindmin':" + HuodongInfo.getInstance().getSmallBlind() + ",'tname':\"" + toUnicode(HuodongInfo.getInstance().getRoomName())
                        + "\",'venuecosts':" + HuodongInfo.getInstance().getVenueCosts() + ",'tablemoney':" + HuodongInfo.getInstance().getSignMoney() + ",'attr':" + HuodongInfo.getInstance().getAttr() + "})");

                roomInfo = "{'tid':" + HuodongInfo.getInstance().getRoomId() + ",'ttype':" + HuodongInfo.getInstance().getRoomType()
                        + ",'blindmin':" + HuodongInfo.getInstance().getSmallBlind() + ",'tname':\"" + toUnicode(HuodongInfo.getInstance().getRoomName())
                        + "\",'venuecosts':" + HuodongInfo.getInstance().getVenueCosts() + ",'tablemoney':" + HuodongInfo.getInstance().getSignMoney() + ",'attr':" + HuodongInfo.getInstance().getAttr() + "}";
            }
        }.post();
    }

    public void userSit() {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                lanveriaWeb.loadUrl("javascript:mb2js(7,{'tid':" + HuodongInfo.getInstance().getRoomId() + ",'seatid':" + HuodongInfo.getInstance().getSeatId() + "})");
            }
        }.post();
    }

    public void userStand() {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                lanveriaWeb.loadUrl("javascript:mb2js(8,{'tid':" + HuodongInfo.getInstance().getRoomId() + ",'seatid':" + HuodongInfo.getInstance().getSeatId() + "})");
            }
        }.post();
    }

    public void logoutRoom() {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                lanveriaWeb.loadUrl("javascript:mb2js(6,{'tid':" + HuodongInfo.getInstance().getRoomId() + "})");
            }
        }.post();
    }

    public void loginGame(final String param) {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                Log.d("loginGame", param);
                lanveriaWeb.loadUrl("javascript:mb2js(10," + param + ")");
            }
        }.post();
    }

    public void diceGame(final int playerCount, final long ante, final int gameID, final long mid, final String betArea, final String winArea) {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {

                lanveriaWeb.loadUrl("javascript:mb2js(11,{'playerCount':" + playerCount + ",'ante':" + ante + ",'gameID':" + gameID + ",'mid':" + mid + ",'betArea':" + betArea + ",'winArea':" + winArea + "})");
            }
        }.post();
    }

    public void slotsGame(final String param) {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                lanveriaWeb.loadUrl("javascript:mb2js(11," + param + ")");
            }
        }.post();
    }


    public void spineappleGame(final int playerCount, final long ante, final int gameID, final long mid, final String pokerInfo, final String settleInfo) {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {

                lanveriaWeb.loadUrl("javascript:mb2js(11,{'playerCount':" + playerCount + ",'ante':" + ante + ",'gameID':" + gameID + ",'mid':" + mid + ",'pokerInfo':" + pokerInfo + ",'settleInfo':" + settleInfo + "})");
            }
        }.post();
    }

    public void reportInvite() {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                lanveriaWeb.loadUrl("javascript:mb2js(33,{'mid':" + HuodongInfo.getInstance().getInmid() + ",'fmid':" + HuodongInfo.getInstance().getInfmid() + ",'aid':" + HuodongInfo.getInstance().getInaid() + ",'sid':" + HuodongInfo.getInstance().getInsid() + "})");
            }
        }.post();
    }

    private String getDictName(int id){
        return String.format(Locale.US, "%s%d", LUA_RESPOND_DICTNAME, id);
    }

    public void callLua(int action, final TreeMap<String, Object> objectTreeMap) {
        TreeMap<String, Object> other = objectTreeMap;
        if (other == null) {
            other = new TreeMap<String, Object>();
        }
        other.put(LUA_RESPOND_KEY_ACTION, action);
        Random random = new Random(System.currentTimeMillis());
        final int id = Math.abs(random.nextInt());
        final String dictName = getDictName(id);
        final String resultJson = new JsonUtil(other).toString();
        //lua 线程执行 可以保证多次接口调用时 lua 中都能拿到正确的值
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_int(LUA_RESPOND_GROUP, LUA_RESPOND_KEY_ID, id);
                AppActivity.dict_set_string(dictName, LUA_RESPOND_RESULT, resultJson);
                Log.i("lua", "************************** callLua result = " + resultJson + ", id = " +  id + ", dictName = " + dictName);
                //native_activity_response 方法会去取LUA_RESPOND_DICTNAME 的dict

                AppActivity.call_lua("native_activity_response");
            }
        });
    }
    //分享到FaceBook
    public void shareToFaceBook(JSONObject jsonObject) {
        if(jsonObject != null){
            String type = jsonObject.optString("type");
            if("fb".equals(type)){
                String image = jsonObject.optString("img");
                String text = jsonObject.optString("desc");
                FBLoginManage.GetInstance(mContext).sharePicWithText(image, text, shareCallback);
            }
        }
    }

    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            if (result != null && result.getPostId() != null) {
                reportShareResult("suc");
            }
        }

        @Override
        public void onCancel() {
            reportShareResult("cancel");
        }

        @Override
        public void onError(FacebookException e) {
            reportShareResult("err");
        }

    };

    public void reportShareResult(final String shareResult) {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                Log.d("shareResult", shareResult);
                lanveriaWeb.loadUrl("javascript:mb2js(29,{'result':'" + shareResult + "'})");

            }
        }.post();
    }

    class JSInvokeClass {

        //毛拜接口实现
        @JavascriptInterface
        public String callback(int action, String jsonString) {
            JSONObject jsonObject = null;
            Log.i("lua","*******************************callback "+ action +", json = " + jsonString);
            try {
                if (jsonString != null && jsonString.length() > 0) {
                    jsonObject = new JSONObject(jsonString);
                }
                switch (action) {
                    case TO_ROOM:
                    case TO_SNG:
                    case TO_MTT:
                    case TO_HALLLIST:
                    case TO_INGOT:
                    case TO_MARKET: //市場
                    case TO_OLDDICE:
                    case TO_SNGLUCKY:
                    case TO_SPINEAPPLE:
                    case TO_DICE:
                    case TO_SLOTSROOM:
                        changeActivity(action, jsonObject); //游戏活动 最头部是lua界面
                        break;
                    case CLOSE_WINDOW:
                    case TO_TIGERMACHINE:
                    case TO_RANKING: //排行榜
                    case TO_INTERACTIVE: //交互
                    case TO_USERINFO: //个人信息
                    case TO_DAILYTASK://每日任务
                    case TO_REDBLACK: //红黑大战
                    case TO_SETTING: //设置
                    case TO_GUESS: //C_piggy
                        toPopupWindow(action, jsonObject);
                        break;
                    case TO_WEB_CHROME:
                        toWebChrome(jsonString);
                        break;
                    case TO_REFLASH_MONEY:
                        reflashMoney(jsonObject);
                        break;
                    case OPRATE_DATA:
                        //消除h5 存储告警
                        oprateData(jsonString);
                        break;
                    case JS_RESPONSE: //处理网页回调
                        responseMb2js(jsonObject);
                        break;
                    case ACTIVITY_ICON: //活动图标
                    case ICON_WORD: //活动图标文字
                        roomOperation(action, jsonObject);
                        break;
                    case ACTIVITY_REDOT://红点小红旗
                        showRedDot(action, jsonObject);
                        break;
                    case TID_WORD://顶部提示语
                        showTopToast(action, jsonObject);
                        break;
                    case SYSTEM_INIT://初始化，毛拜页面加载完毕，泡pop前
                        return returnInitData(action, jsonObject);
                    case LOADING_VIEW:
                        showProgress(action, jsonObject);
                        break;
                    case JS_INIT_FINISH: //游戏初始化，准备跳入房间或者SNG
                        int gameScene = HuodongInfo.getInstance().getGameScene();
                        // 场景 1、4、101 打开活动，场景 2 为房间内
                        if (gameScene == 1 || gameScene == 4 || gameScene == 101) {
                            openActivity(fromId);
                        } else if (gameScene == 2) {
                            loadJSFinish = true;
                            loginRoom();
                            int seatId = HuodongInfo.getInstance().getSeatId();
                            if (seatId > 0 && seatId < 10) {
                                userSit();
                            }
                        }
                        callLua(JS_INIT_FINISH, null);
                        break;
                    case OPEN_ACTIVITY_RESPONSE: //有无
                        openActivityResponse();
                        break;
                    case OPEN_WINDOW:
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("js", "jsInvoke");
                                show();
                            }
                        });
                        break;
                    case TO_SHARE:
                        if (jsonObject != null) {
                            shareToFaceBook(jsonObject);
                        }
                        break;
                    case TO_INVITATION_DATA:
                        //拉取好友回调
                        getInvitation(jsonObject);
                        break;
                   case TO_SEND_INVITATION:
                       //邀请好友
                       sendInvitation(jsonObject);
                       break;


                   case JS2MB_TO_H5_CCGATE:
                       String openStatus = HuodongInfo.getInstance().getCcGateOpen();
                       String data = JSONUtil.getString(jsonObject,"data","");
                       if (openStatus.equals("0")) {
                          return "failure";
                       } else {
                          if (data.equals("")) {
                              return "param_error";
                          }
                           final JSONObject newJsonObj = jsonObject;
                           new Msg(null) {
                              @Override
                              public void onMsg(int arg1, Object arg2) {
                                  ccGateHttp(newJsonObj);
                              }
                          }.post();
                          return "finish";
                      }
               }

            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
            return "1";
        }

    }

    private void openActivityResponse() {
        isOpenActivitySuccess = true;
        handler.removeCallbacks(openActivityRunnable);
    }

    public void hidePopupWindow() {

        isOver = false;
        hide();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == mUploadMessage && null == mUploadMessages) return;
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (mUploadMessages != null) {
                Uri[] results = null;
                // Check that the response is a good one
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
                mUploadMessages.onReceiveValue(results);
                mUploadMessages = null;
            } else if (mUploadMessage != null) {
                // Retrieve the file reference and notify the browser
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }


    private void getInvitation(JSONObject jsonObject) {
        String type = JSONUtil.getString(jsonObject, "type", "");
        final String callId = JSONUtil.getString(jsonObject, "callbackId", "");
        if (type.equals("fb")) {
            FBInviteManager.getInstance(Game.mGame).getAllFriends(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    FacebookRequestError error = graphResponse.getError();
                    if (error != null) {
                        Log.e("lua", "Get Invitational Friend error" + error.toString());
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("error", 1);
                        JsonUtil jsonU = new JsonUtil(hashMap);
                        String result = jsonU.toString();
                        reportFriends(result, callId);
                    } else {
                        String dataStr = graphResponse.getRawResponse();
                        reportFriends(dataStr, callId);
                    }
                }
            });
        }
    }

    private void reportFriends(final String res, final String callId) {
        new Msg(null) {
            @Override
            public void onMsg(int arg1, Object arg2) {
                Log.d("report", "javascript:mb2js(\"" + callId + "\"," + res + ")");
                lanveriaWeb.loadUrl("javascript:mb2js(\"" + callId + "\"," + res + ")");
            }
        }.post();
    }

    public void reportInvite(final String inviteResult, final String callId) {
        lanveriaWeb.loadUrl("javascript:mb2js(\"" + callId + "\"," + inviteResult + ")");
    }


    /**
     * h5给lua回调需要把callbackId传给他。 否则无法对应到一次lua与h5之间的对话
     *
     * @param callbackId
     * @param data
     * @param result
     */
    public void callBackTojs(final String callbackId,final String data,final String result) {
        //内部会新发一个msg 给ui线程
        loadmb2js(true,"javascript:mb2js('" + callbackId+"',{'result':'" + ("1".equals(result) ? "suc" : "err") + "','data':" + data + "})");
    }

    /**
     * @param notify 是否要发消息给ui线程
     * @param url
     */
    private void loadmb2js(final boolean notify,final String url) {
        if (lanveriaWeb != null) {
            if (notify) {
                new Msg(null) {
                    @Override
                    public void onMsg(int arg1, Object arg2) {
                        lanveriaWeb.loadUrl(url);
                    }
                }.post();
            } else {
                lanveriaWeb.loadUrl(url);
            }
        }
    }

    private void sendInvitation(final JSONObject jsonObject) {
        String type = JSONUtil.getString(jsonObject,"type","");
        if ("fb".equals(type))
        {
            FBInviteManager.getInstance(Game.mGame).invite("ac_fb_invite" , jsonObject.toString());
        }
    }

    private String toUnicode(String unicode) {
        String string = "";
        if (unicode != null && unicode.length() > 0) {
            //1、获取整个字符串的长度，
            String uList[] = new String[unicode.length()];
            for (int i = 0; i < unicode.length(); i++) {
                //2、遍历字符串中每个字符，与十六进制的FFFF做与运算，获得对应的Unicode值，非四位时补0
                uList[i] = Integer.toHexString(unicode.charAt(i) & 0xffff);
                //3、长度不足四位时在前面补0，”30”变”0030”
                if (uList[i].length() == 1) {
                    string += "\\u000" + uList[i];
                } else if (uList[i].length() == 2) {
                    string += "\\u00" + uList[i];
                } else if (uList[i].length() == 3) {
                    string += "\\u0" + uList[i];
                } else{
                    string += "\\u" + uList[i];
                }
            }
        }
        return string;
    }

    //需要断开WebView一切后，保证webview已经没有引用
    public void destroy() {
        if (webViewContainer != null && lanveriaWeb != null) {
            lanveriaWeb.removeAllViews();
            webViewContainer.removeView(lanveriaWeb);
            lanveriaWeb.clearHistory();
            lanveriaWeb.destroy();
            lanveriaWeb = null;
        }
    }


    public void keyboardShow(boolean isShow) {
        long now = System.currentTimeMillis();
        //这么做是避免输入事件连续弹出会导致方块动画一直在播放
        if (isShow) {
            imeLastOpenTime = now;
        } else {
            if (now - imeLastOpenTime < 500) {
                canImeChangeCallJs = false;
                return;
            }
            // a close that outlasts the flicker lets the events through again
            canImeChangeCallJs = true;
        }
        final String url = "javascript:mb2js(12,\"" + (isShow ? 1 : 0)+ "\")";
        if (canImeChangeCallJs) {
            Log.d("mb2js", url);
            loadmb2js(true,url);
        }
    }
    private long imeLastOpenTime = 0;
    private boolean canImeChangeCallJs = true;



    private void setGlobalLayoutListener() {
        if (mGlobalLayoutListener == null) {
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    webViewContainer.getWindowVisibleDisplayFrame(r);
                    int screenHeight = webViewContainer.getRootView().getHeight();
                    int heightDifference = screenHeight - r.bottom;
                    keyboardShow(heightDifference > 0);
                }
            };
        }
        webViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    public boolean isOver() {
        return isOver;
    }

    public void setOver(boolean over) {
        isOver = over;
    }


    public boolean isShow() {
        return vPopupWindow != null && vPopupWindow.getVisibility() == View.VISIBLE;
    }
}
