/*
 * Stand-in for the LINE SDK 4.x for Android (not served here): only the members
 * com.lanveria.entity.line.LineManager calls. It signs no one in: every login answers cancelled
 * or failed.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

public class LineLoginApi {

	/**
	 * The login screen, to start for a result.
	 */
	public static Intent getLoginIntent(Context context, String channelId) {
		return new Intent(context, LineAuthenticationActivity.class)
				.putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId);
	}

	/**
	 * Reads the login screen's answer; no answer at all is an internal error.
	 */
	public static LineLoginResult getLoginResultFromIntent(Intent data) {
		if (data == null || !data.hasExtra(LineAuthenticationActivity.EXTRA_RESPONSE_CODE))
			return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR,
					new LineApiError("Callback intent is null"));
		LineApiResponseCode code = LineApiResponseCode
				.valueOf(data.getStringExtra(LineAuthenticationActivity.EXTRA_RESPONSE_CODE));
		return new LineLoginResult(code, new LineApiError(code.name()));
	}
}
