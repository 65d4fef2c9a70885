/*
 * Stand-in for the LINE SDK 4.x for Android (not served here): only the members
 * com.lanveria.entity.line.LineManager calls. It signs no one in: every login answers cancelled
 * or failed.
 */
package com.linecorp.linesdk.api;

public interface LineApiClient {
	/**
	 * Ends the signed-in session; with no one signed in there is nothing to end.
	 */
	void logout();
}
