package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Play services' instance ID, which is not served here: getToken gives no token
 * (an empty one).
 */
public class InstanceID {

	private static final InstanceID instance = new InstanceID();

	public static InstanceID getInstance(Context context) {
		return instance;
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		return "";
	}
}
