/*
 * Collects app, device, network, push and location details and publishes each one through
 * AppActivity.dict_set_string or dict_set_int, mostly into the KEY_SYSTEM_INFO group, where later
 * reads can find them. init() runs the app-level steps in a fixed order. initPhoneInfo() groups
 * the SIM and IMEI steps, and the remaining init methods run only when called one by one. Some
 * writes happen directly, and others are wrapped in a Runnable passed to
 * Game.mGame.runOnLuaThread. Socket status lives in two mutable static fields that
 * sendGameSocketStatus publishes into GROUP_SOCKET_INFO, and clear() deletes both groups.
 */
package com.lanveria.entity.sysInfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.APNUtil;
import com.lanveria.entity.common.utils.ChannelUtil;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.entity.common.utils.SimUtil;
import com.lanveria.entity.encry.Md5;
import com.lanveria.entity.login.PhoneHelper;
import com.lanveria.made.AppActivity;
import com.lanveria.texaspoker.LanveriaApp;

import java.util.Locale;

/**
 * App、手机系统 信息类
 */
public class SystemInfo {
    public static final String KEY_HASH_SIGNATURES = "sys_hash_signatures";
    public static final String GROUP_SOCKET_INFO = "socket_info";
    public static final String KEY_MAC_ADDRESS = "sys_phone_mac_address";
    public static final String KEY_LATITUDE = "sys_latitude";
    public static final String KEY_LONGITUDE = "sys_longitude";
    /**
     * 系统信息缓存的key
     */
    public static final String KEY_SYSTEM_INFO = "system_info";
    /**
     * app版本信息缓存的key
     */
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_VERSION_NAME = "versionName";
    public static final String KEY_PHP_VERSION_NAME = "phpVersionName";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_PUSH_RULEID = "push_rule_id";
    public static final String KEY_PUSH_SENDER = "push_sender_msg";
    public static final String KEY_PUSH_CLIENTID = "push_clientid";
    public static final String KEY_PUSH_EXTRA = "push_sender_extra";
    public static final String KEY_URL_ACTION = "action_url_login";
    public static final String KEY_PHONE_MODEL = "phone_model";
    public static final String KEY_ANDROID_SDK = "android_sdk";
    public static final String KEY_ANDROID_RELEASE = "android_release";

    /**
     * Read by sendGameSocketStatus, which sends it as a decimal string under KEY_SOCKET_TIME;
     * nothing in this class assigns it.
     */
    public static long lastSocketTime = 0;
    /**
     * Sent as an int under KEY_SOCKET_STATE by sendGameSocketStatus; nothing in this class assigns
     * it.
     */
    public static int gameSocketStatus = 0;

    // 渠道号
    public static final String KEY_CHANNEL_NUM = "channelNo";
    public static final String KEY_CHANNEL_KEY = "appKey";
    /**
     * 手机信息缓存的key
     */
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_SIM_INFO = "sim_info";
    public static final String KEY_SIM_CODE = "simOperatorCode";
    public static final String KEY_SIM_NAME = "simOperatorName";
    public static final String KEY_SYS_IMEID = "sys_phone_imeiid";
    public static final String KEY_SYS_IME = "sys_phone_imei";
    public static final String KEY_NET_TYPE_CODE = "net_type_code";
    public static final String KEY_NET_TYPE = "sys_net_type";
    /**
     * 获取登录方式的key
     */
    public static final String KEY_LOGIN_METHOD = "login_method";
    public static final String KEY_DEVICE_DETAILS = "device_details";
    public static final String KEY_DEBUG_MODE = "debug_mode";

    /**
     * 初始化系统信息
     */
    public void init(){
        // Runs first because it sets LanveriaApp.versionName, which getPhpVersionName(null) falls
        // back to. init does not call initPhoneInfo, initSignatures, initSysMacAddress or
        // initMacAddress.
        initAppInfo();
        initNetType();
        initChannel();
        initLocation();
        initAndroidRelease();
        initAndroidSDK();
        initPhoneModel();
        // initRuleId and initActionUrl queue their writes through runOnLuaThread instead of
        // writing straight away as the steps above do.
        initRuleId();
        initActionUrl();
    }

    public void initActionUrl() {
        // When the parameter is null nothing is queued, so no earlier KEY_URL_ACTION value is
        // overwritten and fans_Reward is not called.
        if(null!=Game.mGame.getUrlActionParam()){
            Game.mGame.runOnLuaThread(new Runnable() {
                @Override
                public void run() {
                    // The parameter is read again when the Runnable runs, so the stored value is
                    // the one current at that moment. It is stored before call_lua so that
                    // fans_Reward can already read it.
                    AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_URL_ACTION, Game.mGame.getUrlActionParam());
                    AppActivity.call_lua("fans_Reward");
                }
            });
        }
    }

    /**
     * 初始化手机信息
     */
    public void initPhoneInfo(){
        initSysImei();
        initSimOperatorCode();
        initSimOperatorName();
        initSimInfo();
        initPhoneNumber();
    }

    /**
     * 初始化app信息
     */
    public void initAppInfo() {
        PackageManager pm = Game.mGame.getPackageManager();
        try {
            // Flags 0 asks only for the basic PackageInfo fields such as versionName, versionCode
            // and packageName.
            PackageInfo pi = pm.getPackageInfo(AppActivity.mActivity.getPackageName(), 0);
            String versionName = pi.versionName;
            int versionCode = pi.versionCode;
            String packageName = pi.packageName;

            LanveriaApp.versionName = versionName;
            LanveriaApp.versionCode = versionCode;

            // The same derived name is stored both in LanveriaApp and under KEY_PHP_VERSION_NAME
            // below, each from its own call with the same input.
            LanveriaApp.phpVersionName = getPhpVersionName(versionName);
            AppActivity.dict_set_int(KEY_SYSTEM_INFO, KEY_VERSION_CODE, versionCode);
            AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_VERSION_NAME, versionName);
            AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_PHP_VERSION_NAME, getPhpVersionName(versionName));
            AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_PACKAGE_NAME, packageName);
            //获取登录方式
            ApplicationInfo appInfo = Game.mGame.getPackageManager()
                    .getApplicationInfo(Game.mGame.getPackageName(), PackageManager.GET_META_DATA);
            // Requires the manifest meta-data to hold an integer named loginMethod. The cast
            // unboxes it, so a missing entry fails here instead of storing a default.
            int loginMethod = (Integer) appInfo.metaData.get("loginMethod");
            AppActivity.dict_set_int(KEY_SYSTEM_INFO, KEY_LOGIN_METHOD, loginMethod);
            // Debug mode means the FLAG_DEBUGGABLE bit is set in the running app's flags, and it
            // is stored as 1 or 0.
            boolean isDebug = (Game.mGame.getApplicationInfo() != null) && ((Game.mGame.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            AppActivity.dict_set_int(KEY_SYSTEM_INFO, KEY_DEBUG_MODE, isDebug ? 1 : 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("", e.toString());
        }

    }

    /**
     * Turns the app version into the server-side version by adding 2 to the part before the first
     * dot, e.g. "3.5.1" -> "5.5.1". The name must contain a '.' with an integer before it, or
     * substring/parseInt throws. A null argument falls back to LanveriaApp.versionName.
     */
    public String getPhpVersionName(String versionName){
        if(versionName==null){
            versionName = LanveriaApp.versionName;
        }
        // Only the first dot counts. For example, "10.2.7" gives firstIndex 2, major 10 becomes
        // 12, and the result is "12.2.7".
        int firstIndex = versionName.indexOf(".");
        String versionNumberStr = versionName.substring(0, firstIndex);
        int versionNumberInt = Integer.parseInt(versionNumberStr);

        int add = 2;
        int phpVersionNumberInt = versionNumberInt + add;

        // substring(firstIndex) keeps the dot itself, so no separator has to be added back.
        String afterFirstDot = versionName.substring(firstIndex);
        String phpVersionName = String.valueOf(phpVersionNumberInt) + afterFirstDot;
        return phpVersionName;
    }

    /**
     * 手机网络信息
     */
    public void initNetType() {
        AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_NET_TYPE, APNUtil.getApnName(Game.mGame));
    }

    /**
     * 手机的imei
     */
    public void initSysImei() {
        String deviceId = PhoneHelper.getInstance().getImei();
        // An empty IMEI skips both writes, so any values stored earlier under these keys stay as
        // they were.
        if ("".equals(deviceId)) {
            return;
        }
        AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_SYS_IME, deviceId);
        // The same IMEI is also written to the android_app_info group under device_id.
        AppActivity.dict_set_string("android_app_info", "device_id", deviceId);
    }


    /**
     * 初始化imei哈希
     */
    public void initSysMacAddress(){
        // Stores PhoneHelper's imeiHash under KEY_SYS_IMEID, not a MAC address.
        AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_SYS_IMEID, PhoneHelper.getInstance().imeiHash());
    }

    /**
     * 获取渠道号
     */
    public void initChannel() {
        ChannelUtil.setChannel(Game.mGame);
    }

    /**
     * 国家网络运营商
     */
    public void initSimOperatorCode() {
        String simOperatorCode = SimUtil.getSimOperatorCode();
        // A null operator code is stored as an empty string, so the key is always written.
        AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_SIM_CODE, simOperatorCode == null ? "" : simOperatorCode);
    }

    /**
     * 初始化mac 地址
     */
    public void initMacAddress(){
        String macAddress = PhoneHelper.getInstance().getMacAddress();
        if(macAddress!=null) {
            AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_MAC_ADDRESS, macAddress);
        }
    }

    public void initSimOperatorName() {
        // The operator name is upper-cased with the device's default locale before it is stored.
        AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_SIM_NAME, SimUtil.getOperatorName().toUpperCase(Locale.getDefault()));
    }

    /**
     * 初始化获取透传的json数据
     */
    public void initRuleId() {
        // Each of the three values falls back to "0" when it was never saved. They are read now,
        // on the calling thread, and captured as final locals for the Runnable.
        final String ruleId = GameSetting.getString("ruleId","0");
        final String sender = GameSetting.getString("push_sender","0");
        final String extra = GameSetting.getString("push_ext","0");
        Log.i("lua","initRuleId ruleId = "+ruleId);
        Log.i("lua","initRuleId sender = "+sender);
        Log.i("lua","initRuleId extra = "+extra);
        Game.mGame.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_PUSH_RULEID, ruleId);
                AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_PUSH_SENDER, sender);
                AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_PUSH_EXTRA, extra);
            }
        });
    }

    /**
     * 初始化手机运营商信息
     */
    public void initSimInfo() {
        AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_SIM_INFO, SimUtil.getSimInfo());
    }

    /**
     * 初始化手机电话
     */
    public void initPhoneNumber() {
        AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_PHONE_NUMBER, SimUtil.getPhoneNumbers());
    }

    //初始化应用证书
    public void initSignatures() {
        Signature sign = null;
        try {
            // Takes only the first entry of the signatures array.
            sign = LanveriaApp.getApplication()
                    .getPackageManager()
                    .getPackageInfo(LanveriaApp.getApplication().getPackageName(),
                            PackageManager.GET_SIGNATURES).signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (sign != null) {
            String signatures = sign.toCharsString();
            if (signatures != null) {
                // Stores Md5.hash of the signature's character string, not the raw signature.
                AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_HASH_SIGNATURES,
                        Md5.hash(sign.toCharsString()));
            }
        }
    }

    /**
     * 初始化位置信息
     *
     */
    public void initLocation() {
        // Longitude and latitude come back as the saved strings and are stored without parsing.
        String lonStr = GameSetting.getString(GameSetting.LONGITUDE, "");
        String latStr = GameSetting.getString(GameSetting.LATITUDE, "");
        Log.d("SystemInfo ", "log = " + lonStr + ", lat = " + latStr);
        // An empty value, meaning none was saved, skips that key, so a value stored earlier stays
        // in place.
        if (!"".equals(lonStr)) {
            AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_LONGITUDE, lonStr);
        }

        if (!"".equals(latStr)) {
            AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_LATITUDE, latStr);
        }
    }

    /**
     * 获取Android系统版本
     */
    public void initAndroidRelease(){
        String version = PhoneHelper.getInstance().getRelease();
        AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_ANDROID_RELEASE, version);
    }

    /**
     * 获取Android SDK 版本
     */
    public void initAndroidSDK(){
        String sdk = PhoneHelper.getInstance().getSDK();
        AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_ANDROID_SDK, sdk);
    }

    /**
     * 获取手机型号信息
     */
    public void initPhoneModel(){
        String model = PhoneHelper.getInstance().getModel();
        AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_PHONE_MODEL, model);
    }

    /**
     * 初始化推送clientId
     */
    public static void initPushClientId(final String clientData) {
        // Both the data and Game.mGame must be non-null. Otherwise the call does nothing, and
        // because it is static it can run before a game instance exists.
        if (null != clientData && null != Game.mGame) {
            Game.mGame.runOnLuaThread(new Runnable() {
                @Override
                public void run() {
                    AppActivity.dict_set_string(KEY_SYSTEM_INFO, KEY_PUSH_CLIENTID, clientData);
                }
            });

        }
    }


    /**
     * The reply goes into a group and key both named after action, as "1" when a network is
     * available and "0" otherwise. The data argument is unused.
     */
    public void isNetworkActivity(String action, String data) {
        boolean state = APNUtil.isNetworkAvailable(Game.mGame);
        int count = 0;
        if(state){
            count = 1;
        }
        AppActivity.dict_set_string(action, action, String.valueOf(count));
    }

    public void getNetType(String action, String data){
        // APNUtil.getApnType's int result is stored as its decimal string under action/action. The
        // data argument is unused.
        AppActivity.dict_set_string(action, action, String.valueOf(APNUtil.getApnType(Game.mGame)));
    }

    /**
     * 清楚缓存中之前的系统信息
     */
    public void clear() {
        Game.mGame.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                // Only the two dictionary groups are deleted; lastSocketTime and gameSocketStatus
                // keep their values.
                AppActivity.dict_delete(KEY_SYSTEM_INFO);
                AppActivity.dict_delete(GROUP_SOCKET_INFO);
            }
        });
    }


    public static void sendGameSocketStatus(){
        Game.mGame.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                Log.d("SystemInfo","sendGameSocketStatusg -----------------------------"+gameSocketStatus);
                // The status goes in as an int and the time as a string. Both are read when the
                // Runnable runs, not when this method is called.
                AppActivity.dict_set_int(GROUP_SOCKET_INFO, KEY_SOCKET_STATE, gameSocketStatus);
                AppActivity.dict_set_string(GROUP_SOCKET_INFO, KEY_SOCKET_TIME, String.valueOf(lastSocketTime));
            }
        });

    }

    public static final String KEY_SOCKET_STATE = "game_socket_status";
    public static final String KEY_SOCKET_TIME = "last_socket_time";


}
