/*
 * Static helpers for the device's network state and identity: whether a network is connected, the
 * current time in milliseconds as text, the Android id read through the module's stored context,
 * and a local IPv4 address found by walking the network interfaces. None of them keeps state, and
 * the id and address lookups return "" instead of null.
 */
package com.lanveria.customer.service.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkChecker {

	public static boolean isAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager and a null active network both count as offline, and isConnected() also
		// rules out a network that is still connecting.
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * The device's Android id, "" before the module has a context.
	 */
	@SuppressLint("HardwareIds")
	public static String getStationId() {
		Context context = CacheUtils.getContext();
		if (context == null) {
			return "";
		}
		// Settings.Secure may return null, which is turned into "" so callers never see null.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * The first IPv4 address of the device that is not the loopback, or "".
	 */
	public static String getDeviceIp() {
		try {
			// Interfaces and addresses are walked in the order the platform lists them, so that
			// order decides which address is returned; IPv6 and loopback addresses are passed
			// over.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a SocketException, ends the walk and falls through to "".
			e.printStackTrace();
		}
		return "";
	}
}
