package com.lanveria.customer.service.record;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background recorder service of the VIP chat, as far as the chat screen needs it to compile:
 * it never records, so e() ("is recording") is false.
 */
public class LanveriaKefuIMRecorderService extends Service {

	public static boolean e() {
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
