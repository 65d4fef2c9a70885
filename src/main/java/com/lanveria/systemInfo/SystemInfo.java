/*
 * Collects app, device and push details and hands them to the Lua layer as JSON strings.
 * getAppInfo returns version, login method, debug flag and channel, and as a side step pushes the
 * stored push settings to Lua through initRuleId. initPhoneInfo sends device, SIM, network, cutout
 * and auth data with callback id -1. Most values come from the activity held by BaseActivity and
 * from helper classes, so these methods need that activity to be available.
 */
package com.lanveria.systemInfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lanveria.activity.BaseActivity;
import com.lanveria.cutouts.CutoutManager;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.login.LoginUtil;
import com.lanveria.utils.APNUtil;
import com.lanveria.utils.GameSetting;
import com.lanveria.utils.PhoneUtil;
import com.lanveria.utils.SimUtil;
import com.lanveria.utils.Utils;
import com.lanveria.utils.encry.Hash;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {
    /**
     * Any failure, such as missing "loginMethod" meta-data,
     * makes this return "" rather than partial JSON.
     */
    public static String getAppInfo() {
        PackageManager pm = BaseActivity.getActivity().getPackageManager();
        String appInfo = "";
        //app version code
        int versionCode;
        //app version name
        String versionName;
        try {
            // Package info is read with flags 0 only for versionCode; the name comes from
            // getVersionName, which strips the letter d.
            PackageInfo pi = pm.getPackageInfo(BaseActivity.getActivity().getPackageName(), 0);
            versionName = getVersionName();
            versionCode = pi.versionCode;

            // The "loginMethod" meta-data entry is unboxed to int, so it must be declared as an
            // integer value; a string value cannot be cast here.
            int loginMethod = (int) BaseActivity.getActivity()
                    .getPackageManager()
                    .getApplicationInfo(BaseActivity.getActivity().getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.get("loginMethod");

            ApplicationInfo applicationInfo = BaseActivity.getActivity().getApplicationInfo();
            boolean debugInfo;
            if(applicationInfo == null){
                debugInfo = false;
            }else{
                // DEBUG_MODE becomes 1 only when the FLAG_DEBUGGABLE bit is set in the application
                // flags.
                debugInfo = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("VERSION_CODE", versionCode);
            jsonObject.put("VERSION_NAME", versionName);
            jsonObject.put("PHP_VERSION_NAME",getPhpVersionName(versionName));
            jsonObject.put("LOGIN_METHOD",loginMethod);
            jsonObject.put("DEBUG_MODE", debugInfo ? 1 : 0);

            // 获取渠道号和渠道标识
            String[] channelArr = getChannel();
            jsonObject.put("CHANNEL_NO", channelArr[0]);
            jsonObject.put("CHANNEL_KEY", channelArr[1]);
            // Runs before toString, so Lua receives the push settings whenever building the app
            // info gets this far.
            initRuleId();
            appInfo = jsonObject.toString();
        } catch (Exception e) {
            e.toString();
        }
        return appInfo;
    }

    public static String getPhpVersionName(String pVersion){
        String version = pVersion;
        if(version == null){
            version = getVersionName();
        }
        // Bumps the major number by 2 and keeps the rest: "3.4.1" gives pos 1, num "3", behind
        // ".4.1", result "5.4.1". A version with no dot gives pos -1, and substring throws.
        int pos = version.indexOf(".");
        String num = version.substring(0, pos);
        String behind = version.substring(pos);
        int phpVersion = Integer.parseInt(num) + 2;
        return String.valueOf(phpVersion) + behind;
    }

    public static String getVersionName(){
        PackageManager pm = BaseActivity.getActivity().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(BaseActivity.getActivity().getPackageName(), 0);
            // Removes every "d" from the version name, so "3.4.1d" becomes "3.4.1"; a package that
            // cannot be found yields "".
            String versionName = pi.versionName.replace("d", "");
            return versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 网络接入类型
     */
    public static int getNetType() {
        return APNUtil.getApnType(BaseActivity.getActivity());
    }

    /**
     * 安卓版本号
     */
    public static String getAndroidRelease() {
        return PhoneUtil.getRelease();
    }

    /**
     * 安卓SDK版本代号
     */
    public static String getAndroidSDK() {
        return PhoneUtil.getSDK();
    }

    /**
     * 获取手机型号
     *
     */
    public static String getPhoneModel() {
        return PhoneUtil.getModel();
    }

    public static void initPhoneInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("IMEI", getPhoneImei());
            json.put("OPERATOR_CODE", getSimOperatorCode());
            json.put("OPERATOR_NAME", getSimOperatorName());
            json.put("SIM_INFO", getSimInfo());
            json.put("IMEI_HASH", getImeiHash());
            json.put("NET_TYPE", getNetType());
            json.put("ANDROID_RELEASE", getAndroidRelease());
            json.put("ANDROID_SDK", getAndroidSDK());
            json.put("PHONE_MODEL", getPhoneModel());
            json.put("MAC_ADDR", PhoneUtil.getMacAddress());
            json.put("SERIAL_NO", PhoneUtil.getPhoneSerialNo());
            // FRINGE_SIDE and FRINGE_MARGIN are added only when the device reports a cutout, so
            // Lua must treat them as optional.
            boolean hasFringe = CutoutManager.getInstance().hasCutouts();
            json.put("HAS_FRINGE", hasFringe);
            if (hasFringe) {
                json.put("FRINGE_SIDE", CutoutManager.getInstance().getCutoutSide());
                json.put("FRINGE_MARGIN", CutoutManager.getInstance().getCutoutWidth());
            }
            json.put("AUTH_HEAD", getAuthHead());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even after a JSONException, in which case the object holds only the keys put before
        // the failure.
        LuaCallManager.callLua(-1, json.toString());
    }

    /**
     * 获取设备的IMEI
     */
    public static String getPhoneImei() {
        return PhoneUtil.getImei();
    }

    /**
     * 获取sim卡运营商代码
     */
    public static String getSimOperatorCode() {
        String simOperator = SimUtil.getSimOperatorCode();
        if (simOperator == null) {
            simOperator = "";
        }
        return simOperator;
    }

    /**
     * Returns the alphabetic name of current registered operator.
     */
    public static String getSimOperatorName() {
        // A null name from SimUtil becomes "", so the JSON never carries null; otherwise the name
        // is upper-cased with the default locale.
        if (SimUtil.getOperatorName() == null) {
            return "";
        }
        return SimUtil.getOperatorName().toUpperCase(Locale.getDefault());
    }

    /**
     * 获取sim卡信息
     */
    public static String getSimInfo() {
        return SimUtil.getSimInfo();
    }

    /**
     * 返回imei的hash值
     */
    public static String getImeiHash() {
        return PhoneUtil.imeiHash();
    }

    /**
     * 获取渠道号与渠道标识, 格式为array[0] = channelNo   array[1] = channelKey
     */
    public static String[] getChannel() {
        String channelNo = "10000";
        String channelKey = "init";
        try {
            // A missing LANVERIA_CHANNEL entry makes toString throw, which leaves the defaults
            // "10000" and "init".
            String channelStr = BaseActivity.getActivity().getPackageManager()
                    .getApplicationInfo(BaseActivity.getActivity().getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.get("LANVERIA_CHANNEL").toString();
            if (channelStr != null && channelStr.contains("-")) {
                // Split on "-": "123-abc" gives "123" and "abc", and "1-a-b" keeps "1" and "a".
                // For "123-" split drops the trailing empty piece, so index 1 throws after
                // channelNo is already "123", and the result is "123" with key "init".
                String[] channelNoAndChannelKey = channelStr.split("-");
                channelNo = channelNoAndChannelKey[0];
                channelKey = channelNoAndChannelKey[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception, so callers always get a two-element
            // array.
            return new String[] { channelNo, channelKey };
        }
    }

    /**
     * 获取authhead，用于玩家登陆时的校验
     */
    public static String getAuthHead() {
        String binHash = new Hash().giveHash();
        if (binHash == null)
            binHash = "";
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics follow the display's current orientation, unlike ConfigUtil, so m_pixel
        // reads "width*height", such as "1080*2340" in portrait.
        BaseActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        JSONObject json = new JSONObject();
        try {
            json.put("blistHash", Utils.binListHash());
            json.put("binHash", binHash);
            json.put("iOSModel", "" + PhoneUtil.getModel());
            json.put("iOSType", "android");
            json.put("iOSVer", PhoneUtil.getRelease());
            // macID carries the IMEI hash, while udid carries the IMEI itself.
            json.put("macID", PhoneUtil.imeiHash());
            json.put("macAddr", PhoneUtil.getMacAddress());
            json.put("udid", PhoneUtil.getImei());
            json.put("ABYGUID", LoginUtil.getGuid());
            json.put("androidId", PhoneUtil.getAndroidId());

            json.put("m_dtype", Build.MODEL);
            json.put("m_pixel", screenWidth + "*" + screenHeight);
            json.put("m_os", Build.VERSION.RELEASE);
            json.put("m_network", APNUtil.getNetWorkTypeName(BaseActivity.getActivity()));
            json.put("m_operator", SimUtil.getOperatorName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 初始化ruleId到Lua
     */
    public static void initRuleId() {
        // Each of the four stored push values defaults to "0" when it was never saved, and all
        // four go to Lua with callback id -3.
        String ruleId = GameSetting.getString("ruleId", "0");
        String sender = GameSetting.getString("push_sender", "0");
        String ext = GameSetting.getString("push_ext", "0");
        String pushToken = GameSetting.getString("gcm_registered_id", "0");
        JSONObject json = new JSONObject();
        try {
            json.put("PUSH_RULE_ID", ruleId);
            json.put("PUSH_SENDER", sender);
            json.put("PUSH_EXTRA", ext);
            json.put("PUSH_TOKEN", pushToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCallManager.callLua(-3, json.toString());
    }
}
