/*
 * Supplies a device identifier and simple build facts. getImei returns the telephony device ID
 * when phone permission is granted, the API level is below 29 and the ID is non-empty. Otherwise
 * it falls back to getMacAddress, which yields the Wi-Fi hardware address or "-1". A lazily
 * created shared instance holds sImeiId, which generateNewImeiId and revertImeiId set. getImeiId
 * and imeiHash recompute the value from getImei on each call.
 */
package com.lanveria.entity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanveria.entity.encry.Md5;
import com.lanveria.entity.sysInfo.PermissionManager;
import com.lanveria.made.AppActivity;
import com.lanveria.texaspoker.LanveriaApp;

import java.net.NetworkInterface;
import java.util.Date;

public class PhoneHelper {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PhoneHelper phoneHelper;

    /**
     * Holds only what generateNewImeiId or revertImeiId last assigned; getImeiId does not read it.
     */
    public String sImeiId;

    public PhoneHelper() {

    }

    public static PhoneHelper getInstance() {
        if (phoneHelper == null) {
            phoneHelper = new PhoneHelper();
        }
        return phoneHelper;
    }

    public String getImeiId() {
        return getImei();
    }


    /**
     * Appends the current date's text to the ID, so calls at different seconds give different
     * values, for example "-1" followed by the date text when only the fallback is available.
     */
    public String generateNewImeiId() {
        sImeiId = getImei() + new Date().toString();
        return sImeiId;
    }

    public String revertImeiId() {
        sImeiId = getImei();
        return sImeiId;
    }

    /**
     * Without permission, on API 29 or later, or when the telephony ID comes back null or empty,
     * the result is whatever getMacAddress returns.
     */
    @SuppressLint("MissingPermission")
    public String getImei() {
        String imei = null;
        //检查有没有权限
        if (PermissionManager.getInstance().checkPhonePermissions()) {
            TelephonyManager telephonyManager = (TelephonyManager) AppActivity.mActivity.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                if (Build.VERSION.SDK_INT < 23) {
                    imei = telephonyManager.getDeviceId();//获取系统默认SIM卡的IMEI号。
                } else if (Build.VERSION.SDK_INT < 29) {
                    // From API 23 to 28 the ID is read for slot 0 explicitly; from API 29 ordinary
                    // apps may not read it.
                    imei = telephonyManager.getDeviceId(0);//获取系统默认SIM卡的IMEI号。
                }
            }
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        }

        return getMacAddress();
    }

    /**
     * From API 23 the address of the "wlan0" interface is formatted as uppercase hex pairs joined
     * by colons; bytes 0x0A, 0x1B give "0A:1B" once the trailing colon is cut. A missing
     * interface, or a null or empty address that makes the loop or substring throw, yields "-1".
     * Below API 23 the value comes from WifiManager's connection info, with "-1" for any null
     * along the way.
     */
    public String getMacAddress() {
        String macAddress = "-1";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
            try {
                StringBuffer buf = new StringBuffer();
                NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
                if (networkInterface == null) {
                    return macAddress;
                }
                byte[] addr = networkInterface.getHardwareAddress();
                for (byte b : addr) {
                    buf.append(String.format("%02X:", b));
                }
                String str = buf.toString();
                macAddress = str.substring(0, str.length() - 1);
            } catch (Exception e) {
                e.printStackTrace();
                return macAddress;
            }
        } else {
            WifiManager wifi = (WifiManager) LanveriaApp.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return macAddress;
            }
            WifiInfo winfo = wifi.getConnectionInfo();
            if (winfo == null) {
                return macAddress;
            }
            macAddress = winfo.getMacAddress();
            if (macAddress == null) {
                return macAddress = "-1";
            }
        }
        return macAddress;
    }

    /**
     * Returns the MD5 of the current ID from getImeiId, or "" when that ID is null or empty.
     */
    public String imeiHash() {
        String imeiStr = getImeiId();
        String hash = "";
        if (imeiStr != null && !"".equals(imeiStr)) {
            hash = Md5.hash(imeiStr);
        }

        return hash;
    }


    /**
     * 获取原始系统版本号
     *
     * @return
     */
    public String getRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取系统的SDK（ API）号
     *
     * @return
     */
    public String getSDK() {
        return Integer.toString(android.os.Build.VERSION.SDK_INT);
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public String getModel() {
        return android.os.Build.MODEL;
    }

}
