package com.lanveria.entity.utils;

import android.content.Context;

public class Utils {

	/**
	 * Density-independent pixels to screen pixels, rounded.
	 */
	public static int formatDipToPx(Context context, float dip) {
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}
}
