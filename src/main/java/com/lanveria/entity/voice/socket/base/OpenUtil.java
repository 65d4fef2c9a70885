/*
 * Static helpers for socket packets: they write a 16-bit big-endian length or value into a byte
 * array, encode strings as UTF-8, format bytes as comma-separated hex text, and cut an address
 * string at its first semicolon.
 */
package com.lanveria.entity.voice.socket.base;

/**
 * SOCKET数据处理工具
 */
public final class OpenUtil {
	// 将数据长度写入数据包头的两个字节
	public static void toMsgBytes(byte[] bytes) {
		// The whole array length, header bytes included, is cast to short, with the high byte
		// first; e.g. length 300 gives 0x01, 0x2C, and lengths over 32767 wrap.
		short s = (short) bytes.length;
		bytes[0] = (byte) (s >>> 8 & 0xFF);
		bytes[1] = (byte) (s >>> 0 & 0xFF);
	}

	// 写16位数据到指定位置
	public static void toHeadBytes(byte[] bytes, int initial, short value) {
		bytes[initial] = (byte) (value >>> 8 & 0xFF);
		bytes[initial + 1] = (byte) (value >>> 0 & 0xFF);
	}

	public static byte[] getUTF8Bytes(String s) {
		if (s == null) {
			return null;
		}
		byte bytes[];
		try {
			bytes = s.getBytes("UTF-8");
		} catch (Exception e) {
			try {
				bytes = s.getBytes("utf-8");
			} catch (Exception ex) {
				bytes = s.getBytes();
			}
		}

		return bytes;
	}

	public static String toHexString(byte[] datas) {
		if (datas == null) {
			return null;
		}
		String x = "";
		for (int i = 0; i < datas.length; i++) {
			x += Integer.toHexString(datas[i] & 0xFF) + ",";
		}
		return x;
	}

	/**
	 * 获取真实IP
	 */
	public static String getRealIP(String ip) {
		if (ip == null) {
			return null;
		}
		int any = ip.indexOf(";");
		if (any != -1) {
			return ip.substring(0, any);
		}
		return ip;
	}
}
