package com.lanveria.customer.service.utils;

import android.content.Context;

import com.lanveria.customer.service.main.ChatSession;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkChecker.isAvailable(context);
	}

	/**
	 * Whether a report names the time it happened rather than the player's id: the chat's
	 * timeOrder setting (enterChat's "timeOrder").
	 */
	public static boolean isDateMode(Context context) {
		ChatSession session = ChatSession.getInstance();
		return session != null && session.getConfig().isTimeOrder();
	}
}
