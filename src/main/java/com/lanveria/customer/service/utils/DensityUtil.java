/*
 * Converts dp and sp to whole pixels for the current display.
 */
package com.lanveria.customer.service.utils;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5, so 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	/**
	 * At least one pixel, for lines.
	 */
	public static int dip2pxSize(Context context, float dp) {
		// For example, 0.3 dp at density 1 rounds to 0 and becomes 1.
		return Math.max(1, dip2px(context, dp));
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
