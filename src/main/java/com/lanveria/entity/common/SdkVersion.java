package com.lanveria.entity.common;

import android.os.Build;

public class SdkVersion {
	/**
	 * True above API 16 (Jelly Bean).
	 */
	public static boolean Above16() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN;
	}
}
