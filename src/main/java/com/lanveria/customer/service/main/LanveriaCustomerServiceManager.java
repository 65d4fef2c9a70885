/*
 * Process-wide singleton that holds environment settings (ids, host/port pair, SSL flag, access
 * token) and module switches, and opens chat screens built from them. setEnvParams(Context,
 * String) parses the ids and picks the host. On the plain path it then requests module info
 * without a token; on the SSL path it first requests a security token and chains to module info
 * once a non-empty token arrives. A code-0 module response builds infoConfig, marks it fetched and
 * caches it. enterChat combines these fields with per-call JSON into a Bundle and starts
 * VipChatActivity or NormalChatActivity. It needs setEnvParams to have filled the ids first,
 * otherwise it reports error code 1 and opens nothing.
 */
package com.lanveria.customer.service.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.lanveria.customer.service.activity.NormalChatActivity;
import com.lanveria.customer.service.activity.VipChatActivity;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.AdviceApi;
import com.lanveria.customer.service.utils.CacheUtils;
import com.lanveria.customer.service.utils.PermissionUtils;

import java.util.Arrays;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LanveriaCustomerServiceManager {

    private static final String TAG = "LanveriaCustomerServiceManager";
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile LanveriaCustomerServiceManager mManager = null; // lazy init 懒加载
    private Context mContext;
    /**
     * Module switches from the last code-0 dynamic-info response, or from ModuleConfig's cached
     * copy; enterChat reads appear, inform and comment from it.
     */
    private ModuleConfig infoConfig = null;
    /**
     * Becomes true only after a code-0 dynamic-info response; once it is true, enterChat takes the
     * switches from infoConfig and ignores both the request JSON and the cache.
     */
    private boolean dynamicInfoFetched = false;
    /**
     * Host in first, port in second; null until setEnvParams succeeds, and reset to null when its
     * JSON fails, so enterChat falls back to a built-in host and Constant.CONNECT_TCP_SSL_PORT.
     */
    private Pair<String, String> hostPort = null;
    private LanveriaCustomerServiceCallBack mLanveriaCustomerServiceCallBack;
    private volatile String params;
    /**
     * Sent to chat as "ssl"; true by default and again after a parse failure in
     * setEnvParams(Context, String).
     */
    private boolean isSsl = true;
    private String SDK_VERSION = "2.0"; // 当前Android SDK版本号
    /**
     * gid, siteId and stationId start empty and are filled only by setEnvParams(Context, String);
     * enterChat and the getOfflineMsgNum overloads without id arguments do nothing useful while
     * any of them is empty.
     */
    private String gid = "";
    private String siteId = "";
    private String stationId = "";
    /**
     * Filled only by a non-empty security-token response, so it stays empty on the plain-HTTP
     * path; enterChat passes it on as "token".
     */
    private String accessToken = "";

    private LanveriaCustomerServiceManager() {
    }

    /**
     * The first, unlocked test skips the lock once the instance exists; the second test inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static LanveriaCustomerServiceManager getInstance() {
        if (mManager == null) {
            synchronized (LanveriaCustomerServiceManager.class) {
                if (mManager == null) {
                    mManager = new LanveriaCustomerServiceManager();
                }
            }
        }
        return mManager;
    }

    /*
     * 注册回调
     */
    @Deprecated
    public void setCallback(LanveriaCustomerServiceCallBack mLanveriaCustomerServiceCallBack) {
        // Writes the same field as setLanveriaCustomerServiceCallBack; the overloads without a
        // callback argument and both dynamic-info handlers report through it.
        this.mLanveriaCustomerServiceCallBack = mLanveriaCustomerServiceCallBack;
    }

    /**
     * 获取当前Android SDK版本号
     */
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * 获取离线消息条数，参数无效时给出错误回调
     */
    public void getOfflineMsgNum() {
        // With no registered callback there is nowhere to report, so no request is sent at all.
        if (mLanveriaCustomerServiceCallBack == null) {
            return;
        }
        // Uses the ids stored by setEnvParams; if any is empty, the caller gets error code 1
        // instead of a request.
        if (checkArgValidate(gid, siteId, stationId)) {
            getOfflineMsgs(gid, siteId, stationId, mLanveriaCustomerServiceCallBack);
        } else {
            if (mLanveriaCustomerServiceCallBack != null) {
                mLanveriaCustomerServiceCallBack.onError(1, "boyaakefu arguments is invalidate in obtain offline messages");
            }
        }
    }

    /**
     * 带参数的获取离线消息
     *
     * @param back 结果回调
     */
    public void getOfflineMsgNum(LanveriaCustomerServiceCallBack back) {
        // Same checks as the no-argument form, but the count and any error go to back rather than
        // to the registered callback.
        if (back == null) {
            return;
        }
        if (checkArgValidate(gid, siteId, stationId)) {
            getOfflineMsgs(gid, siteId, stationId, back);
        } else {
            back.onError(1, "boyaakefu arguments is invalidate in obtain offline messages");
        }
    }

    /**
     * 获取离线消息
     */
    public void getOfflineMsgs(String gid, String siteId, String stationId,
                               final LanveriaCustomerServiceCallBack callback) {
        // The count arrives in onResponse, and only a reply whose code is 0 reaches
        // onGetUnreadMsgNum.
        AdviceApi.getOfflineMessageCount(gid, siteId, stationId, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing "code" reads as -1 and is handled like any nonzero code; a reply
                    // of just {"code":0} gives a count of 0 because "num" defaults to 0.
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        int offlineMsgNum = json.optInt("num", 0);
                        callback.onGetUnreadMsgNum(offlineMsgNum);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Transport failures become error code 1, with the exception text appended to the
                // message.
                callback.onError(1, "getOfflineMsgNum onError:" + e);
            }
        });
    }

    /**
     * 获取离线消息
     */
    public void getOfflineMsgNum(String gid, String siteId, String stationId) {
        // Takes the ids from the arguments instead of the stored fields, but still needs the
        // registered callback.
        if (mLanveriaCustomerServiceCallBack == null) {
            return;
        }
        if (checkArgValidate(gid, siteId, stationId)) {
            getOfflineMsgs(gid, siteId, stationId, mLanveriaCustomerServiceCallBack);
        } else {
            if (mLanveriaCustomerServiceCallBack != null) {
                mLanveriaCustomerServiceCallBack.onError(1, "boyaakefu arguments is invalidate in obtain offline messages");
            }
        }
    }

    /**
     * 进入聊天模块
     */
    public synchronized void enterChat(Context context, String params) {
        // Any exception, including params that are not JSON, lands in the catch below and is
        // reported as code -1 to the registered callback.
        try {
            // Stored before parsing, so getParams returns this string even when parsing then
            // fails.
            this.params = params;
            JSONObject json = new JSONObject(params);
            // Role defaults to "2"; only "3" selects VipChatActivity further down.
            String role = json.optString("role", "2");
            String avatarUri = json.optString("avatarUri");
            String nickName = json.optString("nickname");
            boolean isDebugMode = json.optBoolean("debug", false);
            String commentShow = json.optString("commentShow", "email");
            boolean timeOrder = json.optBoolean("timeOrder", true);
            String appId = json.optString("appId", "");
            boolean contactMode = json.optBoolean("contactMode", true);
            // This is a static, so each enterChat call resets the language setting for every later
            // reader of Constant.LAN_CONFIG.
            Constant.LAN_CONFIG = json.optBoolean("languageConfig", false);
            boolean log = json.optBoolean("log", true);
            boolean record = json.optBoolean("record", false);
            String language = "";
            if (Constant.LAN_CONFIG) {
                // The language is read, and later put in the bundle, only when "languageConfig" is
                // true; here a missing "language" becomes an empty string, while the callback
                // overload uses "en".
                language = json.optString("language", "");
            }

            boolean appear;
            boolean inform;
            boolean comment;
            // The ids come from setEnvParams, not from params; if any is empty, the callback gets
            // code 1 and no screen opens.
            if (checkArgValidate(gid, siteId, stationId)) {
                // The request JSON decides the three switches only before any dynamic info has
                // arrived and while nothing is cached. For example, with no "apppear" key, gid "1"
                // gives appear true and gid "5" gives false.
                if (!dynamicInfoFetched && !ModuleConfig.isConfigCached(context)) {
                    if ("1".equals(gid) || "2".equals(gid)) {
                        appear = json.optBoolean("apppear", true);
                    } else {
                        appear = json.optBoolean("apppear", false);
                    }
                    inform = json.optBoolean("inform", true);
                    comment = json.optBoolean("comment", true);
                } else {
                    // Before a fresh response, infoConfig is loaded from the cache the first time
                    // it is needed; when infoConfig already holds a value, that value supplies the
                    // switches.
                    if (!dynamicInfoFetched) {
                        if (infoConfig == null) {
                            infoConfig = ModuleConfig.loadModuleConfig(true);
                        } else {
                            ModuleConfig.loadModuleConfig(false);
                        }
                    }
                    appear = infoConfig.isAppear();
                    inform = infoConfig.isInform();
                    comment = infoConfig.isComment();
                }
            } else {
                if (mLanveriaCustomerServiceCallBack != null) {
                    mLanveriaCustomerServiceCallBack.onError(1, "boyaakefu arguments is invalidate");
                }
                return;
            }
            // Combines connection settings from setEnvParams, fixed session values and the user
            // fields parsed above; it is sent as the intent extra "lanveria_im_infos".
            Bundle bundle = new Bundle();
            // hostPort is null if setEnvParams was never called or its JSON failed.
            bundle.putString("host", hostPort == null ? "cs-cn.boyaagame.com" : hostPort.first);
            // Debug mode forces port 3333 whatever hostPort holds; the overload that takes a callback
            // does not do this.
            if (PermissionUtils.isDebugMode()) {
                bundle.putString("port", Constant.CONNECT_TCP_PORT);
            } else {
                bundle.putString("port", hostPort == null ? Constant.CONNECT_TCP_SSL_PORT : hostPort.second);
            }
            bundle.putString("gameId", gid);
            bundle.putString("siteId", siteId);
            bundle.putString("role", role);
            bundle.putString("stationId", stationId);
            bundle.putString("avatarUri", avatarUri);
            bundle.putInt("qos", Constant.QOS);
            bundle.putBoolean("cleanSession", true);
            // Session values are fixed: keepalive 60 and timeout 1000 here, while the callback
            // overload sends a timeout of 300.
            bundle.putInt("keepalive", 60);
            bundle.putInt("timeout", 1000);
            bundle.putBoolean("retain", false);
            bundle.putBoolean("ssl", isSsl);
            // SSL key, user name and password are sent as empty strings; "ssl" itself comes from
            // isSsl as set in setEnvParams.
            bundle.putString("sslKey", "");
            bundle.putString("userName", "");
            bundle.putString("userPwd", "");
            bundle.putBoolean("debug", isDebugMode);
            bundle.putString("nickName", nickName);
            bundle.putString("commentShow", commentShow);
            bundle.putBoolean("timeOrder", timeOrder);
            // Empty unless a security token arrived before this call; the chat starts either way.
            bundle.putString("token", accessToken);
            bundle.putString("appId", appId);
            bundle.putBoolean("apppear", appear);
            bundle.putBoolean("inform", inform);
            bundle.putBoolean("comment", comment);
            bundle.putBoolean("contactMode", contactMode);
            bundle.putBoolean("log", log);
            bundle.putBoolean("record", record);
            bundle.putString("chatTitle", json.optString("chatTitle"));

            if (Constant.LAN_CONFIG) {
                bundle.putString("language", language);
            }

            Intent intent;
            // Any role other than "3", including the default "2", opens NormalChatActivity.
            if ("3".equals(role)) {
                intent = new Intent(context, VipChatActivity.class);
            } else {
                intent = new Intent(context, NormalChatActivity.class);
            }
            intent.putExtra("lanveria_im_infos", bundle);
            // Nothing is reported on success; the callback only hears from this method when
            // something fails.
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            if (mLanveriaCustomerServiceCallBack != null) {
                mLanveriaCustomerServiceCallBack.onError(-1, "program appear exception:" + e.getMessage());
            }
        }
    }

    /**
     * 进入聊天模块
     *
     * @param back 结果回调
     */
    public synchronized void enterChat(Context context, String params, LanveriaCustomerServiceCallBack back) {
        // Same steps as the other enterChat, except that errors go to back, debug mode does not
        // change the port, the timeout is 300 and a missing language defaults to "en".
        try {
            this.params = params;
            JSONObject json = new JSONObject(params);
            String role = json.optString("role", "2");
            String avatarUri = json.optString("avatarUri");
            String nickName = json.optString("nickname");
            boolean isDebugMode = json.optBoolean("debug", false);
            String commentShow = json.optString("commentShow", "email");
            boolean timeOrder = json.optBoolean("timeOrder", true);
            String appId = json.optString("appId", "");
            boolean contactMode = json.optBoolean("contactMode", true);
            Constant.LAN_CONFIG = json.optBoolean("languageConfig", false);
            boolean log = json.optBoolean("log", true);
            boolean record = json.optBoolean("record", false);
            String language = "";
            if (Constant.LAN_CONFIG) {
                language = json.optString("language", "en");
            }

            boolean appear;
            boolean inform;
            boolean comment;
            if (checkArgValidate(gid, siteId, stationId)) {
                if (!dynamicInfoFetched && !ModuleConfig.isConfigCached(context)) {
                    if ("1".equals(gid) || "2".equals(gid)) {
                        appear = json.optBoolean("apppear", true);
                    } else {
                        appear = json.optBoolean("apppear", false);
                    }
                    inform = json.optBoolean("inform", true);
                    comment = json.optBoolean("comment", true);
                } else {
                    if (!dynamicInfoFetched) {
                        if (infoConfig == null) {
                            infoConfig = ModuleConfig.loadModuleConfig(true);
                        } else {
                            ModuleConfig.loadModuleConfig(false);
                        }
                    }
                    appear = infoConfig.isAppear();
                    inform = infoConfig.isInform();
                    comment = infoConfig.isComment();
                }
            } else {
                // Invalid ids are reported to back with code 1; the registered callback is not
                // used in this overload.
                back.onError(1, "boyaakefu arguments is invalidate");
                return;
            }
            // 此处将解析到的用户数据塞到Bundle中，供聊天模块使用
            Bundle bundle = new Bundle();
            bundle.putString("host", hostPort == null ? "cs-cn.boyaagame.com" : hostPort.first);
            // The port comes from hostPort, or from the SSL port default when it is null, with no
            // debug-mode override.
            bundle.putString("port", hostPort == null ? Constant.CONNECT_TCP_SSL_PORT : hostPort.second);
            bundle.putString("gameId", gid);
            bundle.putString("siteId", siteId);
            bundle.putString("role", role);
            bundle.putString("stationId", stationId);
            bundle.putString("avatarUri", avatarUri);
            bundle.putInt("qos", Constant.QOS);
            bundle.putBoolean("cleanSession", true);
            bundle.putInt("keepalive", 60);
            bundle.putInt("timeout", 300);
            bundle.putBoolean("retain", false);
            bundle.putBoolean("ssl", isSsl);
            bundle.putString("sslKey", "");
            bundle.putString("userName", "");
            bundle.putString("userPwd", "");
            bundle.putBoolean("debug", isDebugMode);
            bundle.putString("nickName", nickName);
            bundle.putString("commentShow", commentShow);
            bundle.putBoolean("timeOrder", timeOrder);
            bundle.putString("token", accessToken);
            bundle.putString("appId", appId);
            bundle.putBoolean("apppear", appear);
            bundle.putBoolean("inform", inform);
            bundle.putBoolean("comment", comment);
            bundle.putBoolean("contactMode", contactMode);
            bundle.putBoolean("log", log);
            bundle.putBoolean("record", record);
            bundle.putString("chatTitle", json.optString("chatTitle"));

            if (Constant.LAN_CONFIG) {
                bundle.putString("language", language);
            }

            //启动聊天页面
            Intent intent;
            if ("3".equals(role)) {
                intent = new Intent(context, VipChatActivity.class);
            } else {
                intent = new Intent(context, NormalChatActivity.class);
            }
            intent.putExtra("lanveria_im_infos", bundle);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            if (back != null) {
                back.onError(-1, "program appear exception:" + e.getMessage());
            }
        }
    }

    /**
     * 设置环境参数：是否使用SSL、是否海外
     */
    public void setEnvParams(String version, boolean https, boolean abroad) {
        // isSsl takes the requested value before the debug override. The bundle's "ssl" therefore
        // follows the caller, while Constant.isHttps and hostPort follow the forced value.
        isSsl = https;
        // In debug mode the plain branch runs whatever https says, so the host comes from
        // setPlainAccess, paired with Constant.CONNECT_TCP_PORT.
        https = PermissionUtils.isDebugMode() ? false : https;
        Constant.isAbroad = abroad;
        Constant.isHttps = https;
        // Unlike the JSON overload, this one does not set the ids, fetch a token or request module
        // info; it only picks the host and port.
        if (!https) {
            hostPort = new Pair<String, String>(Constant.setPlainAccess(version, abroad), Constant.CONNECT_TCP_PORT);
        } else {
            hostPort = Constant.setSecurityAccess(version, abroad);
        }
    }

    /**
     * 通过参数json设置环境参数并拉取模块信息
     *
     * @param params 参数json
     */
    public void setEnvParams(Context context, String params) {
        // Kept so that getDynamicInfo(String) can later write the module config to the cache.
        this.mContext = context;
        try {
            JSONObject json = new JSONObject(params);
            // getBoolean and getString throw on a missing key, so any absent required key drops
            // into the catch, which clears hostPort and sets isSsl back to true; fields assigned
            // before the failing key keep their new values.
            boolean https = json.getBoolean("ssl");
            boolean abroad = json.getBoolean("abroad");
            Constant.isAbroad = abroad;
            Constant.isHttps = https;
            String version = json.getString("model");
            gid = json.getString("gameId");
            siteId = json.getString("siteId");
            stationId = json.getString("stationId");
            // Reply-type overrides: gid "1" with siteId "13" sets 2, and gid "10" with a listed
            // siteId sets 1. For example, gid "10" with siteId "7501" gives 1, while siteId "7502"
            // leaves the current value.
            String[] siteIds = new String[]{"6601", "6603", "7501", "7053"};
            if (gid.equals("1") && siteId.equals("13")) {
                Constant.DEFAULT_KEFU_REPLY_TYPE = 2;
            } else if (gid.equals("10")) {
                boolean isListedSite = Arrays.asList(siteIds).contains(siteId);
                if (isListedSite) {
                    Constant.DEFAULT_KEFU_REPLY_TYPE = 1;
                }
            }
            // No debug override is applied here, so isSsl and Constant.isHttps always agree after
            // this overload.
            isSsl = https;
            if (!https) {
                hostPort = new Pair<String, String>(Constant.setPlainAccess(version, abroad), Constant.CONNECT_TCP_PORT);
                // The plain path asks for module info right away with no token; the SSL path
                // reaches getDynamicInfo only after getSecurityToken receives a non-empty token.
                getDynamicInfo(null);
            } else {
                hostPort = Constant.setSecurityAccess(version, abroad);
                getSecurityToken();
            }
        } catch (JSONException e) {
            hostPort = null;
            isSsl = true;
        }
    }

    /**
     * Requests a token for the stored ids. A non-empty token is stored in accessToken and in
     * Constant, then used to fetch module info. An empty token, a parse error or a transport error
     * leaves accessToken unchanged and fetches no module info.
     */
    private void getSecurityToken() {
        AdviceApi.getSecurityToken(gid, siteId, stationId, new StringCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String token = json.optString("token", "");
                    if (!"".equals(token)) {
                        accessToken = token;
                        Constant.setSecurityAccessToken(token);
                        getDynamicInfo(accessToken);
                    }
                } catch (Exception e) {
                    // 解析失败时不做处理
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }

        });
    }

    /**
     * 拉取模块动态配置
     *
     * @param token 安全访问token，可为null
     */
    public synchronized void getDynamicInfo(String token) {
        // Uses the stored ids and mContext; the plain path calls this with a null token.
        AdviceApi.getDynamicInfo(gid, siteId, stationId, token, new StringCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code", -1);
                    // Only code 0 changes state: the module values are parsed, the registered
                    // callback gets the raw modules JSON, and the built config is cached so later
                    // enterChat calls can use it.
                    if (code == 0) {
                        JSONObject data = json.optJSONObject("data");
                        // A code-0 reply without "data" or "modules" makes optJSONObject return
                        // null, and the NullPointerException that follows is caught below, leaving
                        // earlier state unchanged.
                        JSONObject modules = data.optJSONObject("modules");
                        int advise = modules.optInt("advise");
                        int appeal = modules.optInt("appeal");
                        int report = modules.optInt("report");
                        int chat = modules.optInt("chat");
                        int bot = modules.optInt("bot");
                        if (mLanveriaCustomerServiceCallBack != null) {
                            mLanveriaCustomerServiceCallBack.onGetDynamicInfo(modules.toString());
                        }
                        infoConfig = new ModuleConfig.ModuleConfigBuilder().setAppeal(appeal).setAdvise(advise).setReport(report).setChat(chat).setBot(bot).build();
                        // From here on, enterChat ignores the switches in the request JSON.
                        dynamicInfoFetched = true;
                        // Uses the context stored by setEnvParams(Context, String).
                        CacheUtils.saveModuleConfig(mContext, infoConfig.toJsonString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }

        });
    }

    /**
     * 获取模块信息
     */
    public synchronized void getDynamicInfo(Context context, String gid, String siteId, String stationId) {
        // Same handling as the token overload, but with explicit ids and context and no token; it
        // neither reads nor changes the stored gid, siteId and stationId.
        AdviceApi.getDynamicInfo(gid, siteId, stationId, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        JSONObject data = json.optJSONObject("data");
                        JSONObject modules = data.optJSONObject("modules");
                        int advise = modules.optInt("advise");
                        int appeal = modules.optInt("appeal");
                        int report = modules.optInt("report");
                        int chat = modules.optInt("chat");
                        int bot = modules.optInt("bot");
                        if (mLanveriaCustomerServiceCallBack != null) {
                            mLanveriaCustomerServiceCallBack.onGetDynamicInfo(modules.toString());
                        }
                        infoConfig = new ModuleConfig.ModuleConfigBuilder().setAppeal(appeal).setAdvise(advise).setReport(report).setChat(chat).setBot(bot).build();
                        dynamicInfoFetched = true;
                        // Cached through the caller's context rather than mContext.
                        CacheUtils.saveModuleConfig(context, infoConfig.toJsonString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    /**
     * 检验必传参数
     */
    private boolean checkArgValidate(String gid, String siteId, String stationId) {
        // TextUtils.isEmpty treats null and "" the same, so either value for any id fails the
        // check.
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(siteId) || TextUtils.isEmpty(stationId)) {
            return false;
        }
        return true;
    }

    public LanveriaCustomerServiceCallBack getLanveriaCustomerServiceCallBack() {
        return mLanveriaCustomerServiceCallBack;
    }

    public void setLanveriaCustomerServiceCallBack(LanveriaCustomerServiceCallBack mLanveriaCustomerServiceCallBack) {
        this.mLanveriaCustomerServiceCallBack = mLanveriaCustomerServiceCallBack;
    }

    /**
     * Returns the raw params of the latest enterChat or setParams call, even when that JSON failed
     * to parse.
     */
    protected String getParams() {
        return params;
    }

    protected void setParams(String params) {
        this.params = params;
    }
}
