/*
 * Stand-in for the LINE SDK 4.x for Android (not served here): only the members
 * com.lanveria.entity.line.LineManager calls. It signs no one in: every login answers cancelled
 * or failed.
 */
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineApiResponseCode;

/**
 * The login screen: it finishes at once, answering that the login was cancelled.
 */
public class LineAuthenticationActivity extends Activity {
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_RESPONSE_CODE = "response_code";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_RESPONSE_CODE,
				LineApiResponseCode.CANCEL.name()));
		finish();
	}
}
