/*
 * Stand-in for the LINE SDK 4.x for Android (not served here): only the members
 * com.lanveria.entity.line.LineManager calls. It signs no one in: every login answers cancelled
 * or failed.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * A login's outcome: never a success here, so no credential and no profile.
 */
public class LineLoginResult {
	private final LineApiResponseCode responseCode;
	private final LineApiError errorData;

	LineLoginResult(LineApiResponseCode responseCode, LineApiError errorData) {
		this.responseCode = responseCode;
		this.errorData = errorData;
	}

	public LineApiResponseCode getResponseCode() {
		return responseCode;
	}

	public LineCredential getLineCredential() {
		return null;
	}

	public LineProfile getLineProfile() {
		return null;
	}

	public LineApiError getErrorData() {
		return errorData;
	}
}
