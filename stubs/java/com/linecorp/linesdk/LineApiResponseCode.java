/*
 * Stand-in for the LINE SDK 4.x for Android (not served here): only the members
 * com.lanveria.entity.line.LineManager calls. It signs no one in: every login answers cancelled
 * or failed.
 */
package com.linecorp.linesdk;

/**
 * How a LINE call ended.
 */
public enum LineApiResponseCode {
	SUCCESS, CANCEL, INTERNAL_ERROR
}
