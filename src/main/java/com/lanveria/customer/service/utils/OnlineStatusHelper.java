package com.lanveria.customer.service.utils;

import android.content.Context;

public class OnlineStatusHelper {

	/**
	 * Whether the device has a connected network.
	 */
	public static boolean isOnline(Context context) {
		return NetworkChecker.isAvailable(context);
	}
}
