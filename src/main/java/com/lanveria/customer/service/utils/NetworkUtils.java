package com.lanveria.customer.service.utils;

import android.content.Context;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkChecker.isAvailable(context);
	}
}
