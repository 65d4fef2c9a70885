package com.lanveria.customer.service.widget;

import android.content.Context;

/**
 * Badge sizes in dp units: a two-digit badge's width, a one-digit badge's size, a dot's size.
 */
public class BadgeSize {

	public static int getWideWidth(Context context) {
		return 24;
	}

	public static int getNormalSize(Context context) {
		return 16;
	}

	public static int getDotSize(Context context) {
		return 8;
	}
}
