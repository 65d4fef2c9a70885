package com.lanveria.entity.utils;

import android.content.Context;

public class Utils {
	/**
	 * Dips to pixels at the screen's density, rounded.
	 */
	public static int formatDipToPx(Context context, int dip) {
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}
}
