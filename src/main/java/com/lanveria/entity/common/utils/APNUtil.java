package com.lanveria.entity.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.lanveria.texaspoker.LanveriaApp;

/**
 * Derives network and APN categories from the active connection.
 */
public class APNUtil {
	
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	
	/**
	 * 返回网络接入类型
	 */
	public static byte getApnType(Context context){
		
		int nType = getMProxyType(context);		
		 int type = 0; 
			if (nType ==  MPROXY_WIFI)
				type = 3;
			else if(nType == MPROXY_CMWAP){
				type = 2;
			}
			else if(nType == MPROXY_CMNET){
				type = 1;
			}
			else if(nType == MPROXY_UNIWAP){
				type = 5;
			}
			else if(nType == MPROXY_UNINET){
				type = 4;
			}
			else if(nType == MPROXY_3GWAP){
				type = 7;
			}
			else if(nType == MPROXY_3GNET){
				type = 6;
			}
			else if(nType == MPROXY_CTWAP){
				type = 9;
			}
			else if(nType == MPROXY_CTNET){
				type = 8;
			}
		 return (byte) type; 
	}

	
	/**
	 * 读取首选APN的代理地址
	 */
	public static String getApnProxy(Context context) {
		Cursor cur = null;
		String proxy = null;
		try {
			cur = context.getContentResolver().query(PREFERRED_APN_URI,
					new String[] { "proxy" }, null, null, null);
			if (cur != null) {
				cur.moveToFirst();
				if (!cur.isAfterLast()) {
					proxy = cur.getString(cur.getColumnIndex("proxy"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return proxy;
	}
    
   
	private static final int MPROXY_WIFI = 0x0002;
	private static final int MPROXY_CMWAP = 0x0001;
	private static final int MPROXY_CMNET = 0x0004;
	private static final int MPROXY_UNIWAP = 0x0010;
	private static final int MPROXY_UNINET = 0x0008;
	private static final int MPROXY_3GWAP = 0x0040;
	private static final int MPROXY_3GNET = 0x0020;
	private static final int MPROXY_CTWAP = 0x0200;
	private static final int MPROXY_CTNET = 0x0100;
	private static final int MPROXY_UNKNOWN = 0x0080;

	/**
	 * 
	 * This method will derive the APN type from returned for all network
	 * technologies including WIFI
	 * 
	 * @param context
	 *            the application context require for getSystemService.
	 * @return mProxyType the derived proxy type.
	 */
	public static int getMProxyType(Context context) {
		// Any connection whose type name is not "WIFI" (case-insensitive) is handled as mobile and
		// classified by its APN name.
		int mProxyType = MPROXY_UNKNOWN;
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectMgr.getActiveNetworkInfo();
		if (networkinfo != null) {
			String apn = null;
			// When connected to a network ConnectivityManager returns a
			// TYPE_MOBILE for packet data, otherwise it should be TYPE_WIFI
			int mNetType = networkinfo.getTypeName().toUpperCase().equals(
					"WIFI") ? ConnectivityManager.TYPE_WIFI
					: ConnectivityManager.TYPE_MOBILE;
			if (mNetType == ConnectivityManager.TYPE_WIFI) {
				mProxyType = MPROXY_WIFI;
			} else {
				// A missing APN name becomes "unknown", which matches no prefix and yields
				// MPROXY_UNKNOWN.
				apn = networkinfo.getExtraInfo() == null ? "unknown"
						: networkinfo.getExtraInfo().toLowerCase();

				if (apn.startsWith("cmwap"))
					mProxyType = MPROXY_CMWAP;
				else if (apn.startsWith("cmnet")||apn.startsWith("epc.tmobile.com"))
					mProxyType = MPROXY_CMNET;
				else if (apn.startsWith("uniwap"))
					mProxyType = MPROXY_UNIWAP;
				else if (apn.startsWith("uninet"))
					mProxyType = MPROXY_UNINET;
				else if (apn.startsWith("wap"))
					mProxyType = MPROXY_3GWAP;
				else if (apn.startsWith("net"))
					mProxyType = MPROXY_3GNET;
				else if (apn.startsWith("#777")) {
					String proxy = getApnProxy(context);
					if (proxy != null && proxy.length() > 0)
						mProxyType = MPROXY_CTWAP;
					else
						mProxyType = MPROXY_CTNET;
				} else if (apn.startsWith("ctwap"))
					mProxyType = MPROXY_CTWAP;
				else if (apn.startsWith("ctnet"))
					mProxyType = MPROXY_CTNET;
				else
					mProxyType = MPROXY_UNKNOWN;

			}
		} else {
			// If there is no network this method will derive we have no Proxy
			// type
			mProxyType = MPROXY_UNKNOWN;
		}
		return mProxyType;
	}

	/**
	 * Returns "wifi", "2G", "3G" or "4G". Mobile subtypes not listed, other network types and no
	 * connection all give "unknown".
	 */
	public static String getNetWorkTypeName(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		String netType = "unknown";
		if (mNetworkInfo != null) {
			if (mNetworkInfo != null) {
				if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					netType = "wifi";
				} else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					int networkType = mNetworkInfo.getSubtype();
					switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
						netType = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						netType = "3G";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						netType = "4G";
						break;
					}
				}
			}
		}
		return netType;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * "wifi" on Wi-Fi, the APN name (lower case) on mobile data, "unknown" for a mobile connection
	 * without one, and "" with no connection.
	 */
	public static String getApnName(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null)
			return "";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		return info.getExtraInfo() == null ? "unknown" : info.getExtraInfo().toLowerCase();
	}

	/**
	 * The connection's type name, such as "WIFI" or "MOBILE"; "" with no connection or no name.
	 */
	public static String getNetWorkName(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null || info.getTypeName() == null ? "" : info.getTypeName();
	}

	/**
	 * The name of the mobile network operator, "" when there is none.
	 */
	public static String getMobileTypeName() {
		TelephonyManager tm = (TelephonyManager) LanveriaApp.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/**
	 * Wi-Fi and 4G count as broadband.
	 */
	public static boolean IsBroadband(Context context) {
		String type = getNetWorkTypeName(context);
		return "wifi".equals(type) || "4G".equals(type);
	}
}
