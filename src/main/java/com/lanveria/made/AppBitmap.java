package com.lanveria.made;

import android.content.Context;

/**
 * The engine draws text into bitmaps through this class; it needs the activity's context.
 */
public class AppBitmap {
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}
}
