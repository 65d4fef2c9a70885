/*
 * Each check method ignores its value argument and returns the default it is given, whatever the
 * input.
 */
package com.lanveria.entity.voice.socket.base;

/**
 * 数据包参数验证
 */
public class PacketCheck {
	public static int checkInt(Object value, int defaultValue) {
		return defaultValue;
	}

	public static long checkLong(Object value, long defaultValue) {
		return defaultValue;
	}

	public static String checkString(Object value, String defaultValue) {
		return defaultValue;
	}

	public static int checkSeatId(Object oId, int def) {
		return def;
	}

	public static int checkCard(Object card, int def) {
		return def;
	}
}
