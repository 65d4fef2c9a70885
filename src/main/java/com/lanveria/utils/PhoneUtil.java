/*
 * Collects device and system identifiers as strings: the IMEI with a Wi-Fi MAC fallback, an MD5
 * hash of that value, the OS release, the SDK level, the model, a serial number and the Android
 * ID. Context comes from the ContextManager singleton, and permission state comes from
 * PermissionManager. Both must be ready before the telephony, Wi-Fi or settings lookups run. Most
 * failed lookups return "-1" for the MAC or an empty string elsewhere instead of throwing.
 */
package com.lanveria.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanveria.context.ContextManager;
import com.lanveria.permission.PermissionManager;
import com.lanveria.utils.encry.Md5;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;

public class PhoneUtil {

    /**
     * Reads the device ID only below API level Q and only when READ_PHONE_STATE is granted, using
     * slot 0 from M onward. A missing manager, an empty ID or a later OS falls through to
     * getMacAddress, so on Q and above the result is always the MAC path's value.
     */
    @SuppressLint("MissingPermission")
    public static String getImei() {
        String imei = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (PermissionManager.getInstance().isReadPhoneStateGranted()) {
                TelephonyManager tm = (TelephonyManager) ContextManager.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        imei = tm.getDeviceId(0);
                    } else {
                        imei = tm.getDeviceId();
                    }
                }
                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                }
            }
        }
        //如果无法获取到IMEI,使用mac地址
        return getMacAddress();
    }

    /*
     * 获取mac地址
     * 注:需要加入权限<uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
     *  <uses-permission android:name="android.permission.ACCESS_WIFI_STATE"/>
     */
    public static String getMacAddress() {
        // "-1" is the sentinel for no address, and it survives any caught exception below.
        String mac = "-1";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                StringBuffer stringBuffer = new StringBuffer();
                // From M onward the address is read straight from the interface named wlan0
                // instead of through WifiManager.
                NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
                if (networkInterface == null) {
                    return mac;
                }
                byte[] addrs = networkInterface.getHardwareAddress();
                if (addrs == null) {
                    return mac;
                }
                // Each byte becomes two uppercase hex digits plus a colon. For example, bytes 0x0A
                // and 0xFF give "0A:FF:", and trimming the last character yields "0A:FF". An empty
                // array makes the substring end -1, which throws, and the catch leaves "-1".
                for (byte addr : addrs) {
                    stringBuffer.append(String.format("%02X:", addr));
                }
                String buffer = stringBuffer.toString();
                mac = buffer.substring(0, buffer.length() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before M the MAC comes from the current Wi-Fi connection info, and a null at any
            // step maps to "-1".
            WifiManager wifiManager = (WifiManager) ContextManager.getInstance().getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (null == wifiManager) {
                return mac;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null == wifiInfo) {
                return mac;
            }
            mac = wifiInfo.getMacAddress();
            if (mac == null) {
                mac = "-1";
            }
        }
        return mac;
    }

    /**
     * Hashes whatever getImei returns, so on Q and later this is the MD5 of the MAC string or of
     * "-1". An empty or null value gives "".
     */
    public static String imeiHash() {
        String imei = getImei();
        if (imei != null && !"".equals(imei)) {
            return Md5.hash(imei);
        }
        return "";
    }

    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getSDK() {
        // Decimal text of the API level, e.g. 29 becomes "29".
        return Build.VERSION.SDK_INT + "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    @SuppressLint("MissingPermission")
    public static String getPhoneSerialNo() {
        String sn = null;
        // From O onward the serial is reported as an empty string. Earlier levels above N read
        // Build.SERIAL, and the rest query the ro.serialno system property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sn = "";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sn = Build.getSerial();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            sn = android.os.Build.SERIAL;
        } else {
            sn = getAndroidSystemProperties("ro.serialno");
        }
        return sn;
    }

    /**
     * Calls android.os.SystemProperties.get(String) through reflection. Every reflection failure
     * is printed and leaves the result as "".
     */
    private static String getAndroidSystemProperties(String paramName) {
        String value = "";
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) (get.invoke(null, paramName));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getAndroidId() {
        // Uses getContext() rather than the application context, and a null setting value becomes
        // "".
        String str = Settings.Secure.getString(ContextManager.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if(str == null)
            str = "";
        return str;
    }
}
