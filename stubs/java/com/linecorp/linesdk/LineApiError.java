/*
 * Stand-in for the LINE SDK 4.x for Android (not served here): only the members
 * com.lanveria.entity.line.LineManager calls. It signs no one in: every login answers cancelled
 * or failed.
 */
package com.linecorp.linesdk;

/**
 * What went wrong in a LINE call.
 */
public class LineApiError {
	private final String message;

	public LineApiError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "LineApiError{message='" + message + "'}";
	}
}
