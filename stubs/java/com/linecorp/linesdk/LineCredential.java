/*
 * Stand-in for the LINE SDK 4.x for Android (not served here): only the members
 * com.lanveria.entity.line.LineManager calls. It signs no one in: every login answers cancelled
 * or failed.
 */
package com.linecorp.linesdk;

public class LineCredential {
	private final LineAccessToken accessToken;

	public LineCredential(LineAccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public LineAccessToken getAccessToken() {
		return accessToken;
	}
}
