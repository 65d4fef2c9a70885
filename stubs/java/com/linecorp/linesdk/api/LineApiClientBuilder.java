/*
 * Stand-in for the LINE SDK 4.x for Android (not served here): only the members
 * com.lanveria.entity.line.LineManager calls. It signs no one in: every login answers cancelled
 * or failed.
 */
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {

	public LineApiClientBuilder(Context context, String channelId) {
	}

	public LineApiClient build() {
		return new LineApiClient() {
			public void logout() {
			}
		};
	}
}
