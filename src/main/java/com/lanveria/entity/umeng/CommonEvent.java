package com.lanveria.entity.umeng;

public class CommonEvent {
	/**
	 * The game's log, written to Android's.
	 */
	public static class Log {
		public static void i(String tag, String msg) {
			android.util.Log.i(tag, msg);
		}
	}
}
