/*
 * Shows a text as an Android toast for the given duration, in one call.
 */
package com.lanveria.customer.service.main;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
