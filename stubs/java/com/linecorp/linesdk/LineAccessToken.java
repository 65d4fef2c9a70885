/*
 * Stand-in for the LINE SDK 4.x for Android (not served here): only the members
 * com.lanveria.entity.line.LineManager calls. It signs no one in: every login answers cancelled
 * or failed.
 */
package com.linecorp.linesdk;

public class LineAccessToken {
	private final String accessToken;

	public LineAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
