/*
 * Fetches one device position and stores its longitude and latitude as strings in GameSetting.
 * getLocation registers a single listener with whichever of the GPS and network providers are
 * enabled, and starts a timeout timer when GPS is used. The first fix received is saved and calls
 * destroy, which unregisters the listener and cancels the timer. If the timer fires first, its
 * task posts to a Handler that either keeps network updates going or stops listening.
 */
package com.lanveria.entity.sysInfo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanveria.entity.common.utils.GameSetting;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <br>
 * ClassName: LocationUtil<br>
 * Function: 获取地理位置<br>
 */
public class LocationUtil {

	/**
	 * 获取位置信息超时时间 ,秒
	 */
	private long mGpsTimeOut = 3 * 60;
	/**
	 * 位置服务 监听
	 */
	private MyLocationListener mLocationListener = null;
	public static final String NONE_AVAILABLE_LOCATION = "...";

	public static String mLon = "";
	public static String mLat = "";
	private LocationManager mLocationManager = null;
	private Context mContext = null;
	private Timer mGpsTimer = new Timer();
	/**
	 * The timer task runs on a background thread, so it posts here and the location calls run on
	 * the thread whose Looper this Handler was created with; msg.what is not checked.
	 */
	private Handler mGpsTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On GPS timeout, network updates are requested for the same listener if that provider
			// is on; otherwise every update for the listener is removed, GPS included.
			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
			} else {
				mLocationManager.removeUpdates(mLocationListener);
			}
		}
	};

	/**
	 * Message codes numbered 0 to 9 in order; the timeout task sends STATUS_CHANGED, which is 1.
	 */
	public static final int GPSTIMEOUT = 0;
	public static final int STATUS_CHANGED = GPSTIMEOUT + 1;
	public static final int SELECT_LOCATION = STATUS_CHANGED + 1;
	public static final int DEFAULT_LOCATION_COMPLETED = SELECT_LOCATION + 1;
	public static final int GET_LOCATIONBUILDINGLIST_FAILED = DEFAULT_LOCATION_COMPLETED + 1;
	public static final int CANCELGPS_COMPLETED = GET_LOCATIONBUILDINGLIST_FAILED + 1;
	public static final int SELECT_LOCATION_COMPLETED = CANCELGPS_COMPLETED + 1;
	public static final int REFRESHGPS_COMPLETED = SELECT_LOCATION_COMPLETED + 1;
	public static final int REFRESHGPS_NOPROVIDER = REFRESHGPS_COMPLETED + 1;
	public static final int GETLOCATION_FAILED = REFRESHGPS_NOPROVIDER + 1;

	private class GpsTimeOutTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = STATUS_CHANGED;
			mGpsTimerHandler.sendMessage(message);
		}
	}

	private class MyLocationListener implements LocationListener {

		private boolean mLocationReceived = false;

		@Override
		public void onLocationChanged(Location location) {
			if (null == location)
				return;
			// Only the first fix is stored; the flag is never reset, and destroy() then stops
			// updates and the timer.
			if (!mLocationReceived) {
				mLocationReceived = true;
				String lon = String.valueOf(location.getLongitude());
				String lat = String.valueOf(location.getLatitude());
				Log.d("info", "坐标:" + lat + "," + lon);
				GameSetting.putString(GameSetting.LONGITUDE, lon);
				GameSetting.putString(GameSetting.LATITUDE, lat);
				destroy();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			if (provider.equals(LocationManager.GPS_PROVIDER)) {
				if (status == android.location.LocationProvider.OUT_OF_SERVICE) {

				} else {

				}
			}
		}
	}

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public LocationUtil(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		mLocationListener = new MyLocationListener();
	}

	/**
	 * getLocation runs only when the permission check returns true; otherwise no listener is
	 * registered.
	 */
	public void initLocation(){
		if(PermissionUtil.checkLocationPermissions("getLocation")){
			getLocation();
		}
	}

	/**
	 * 获取位置信息
	 */
	public void getLocation() {
		if (null != mLocationManager && null != mLocationListener) {
			// Clears any earlier registration of this listener so repeated calls start from one
			// fresh set of providers.
			mLocationManager.removeUpdates(mLocationListener);

			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
				// 开始监听GPS超时 (Timer 以毫秒计)
				mGpsTimer.cancel();
				// A cancelled Timer cannot schedule again, so a new one replaces it; with
				// mGpsTimeOut at 180 seconds the task fires after 180000 ms unless a fix arrives
				// first.
				mGpsTimer = new Timer();
				GpsTimeOutTask mGpsTimeOutTask = new GpsTimeOutTask();
				mGpsTimer.schedule(mGpsTimeOutTask, mGpsTimeOut * 1000);
			}

			// Network updates run alongside GPS when both are on, and whichever delivers first
			// supplies the stored fix.
			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
			}
		}
	}

	/**
	 * 注销
	 */
	public void destroy() {
		if (null != mLocationManager) {
			mLocationManager.removeUpdates(mLocationListener);
		}

		if (mGpsTimer != null) {
			mGpsTimer.cancel();
		}

		if (null != mLocationManager) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		mContext = null;
	}
}
