package com.lanveria.entity.voice.socket.base;

/**
 * The packet body's byte substitution. STAND-IN: the real tables are not in this program; these
 * are a plain permutation of 0..255 (send) and its inverse (receive), shared with the voice
 * server's stand-in. The check value is the sum of the plain body bytes.
 */
public class BufferEncrypt {

	public static final byte[] m_SendByteMap = new byte[256];
	public static final byte[] m_RecvByteMap = new byte[256];

	static {
		for (int i = 0; i < 256; i++) {
			int v = (i * 167 + 91) & 0xff;
			m_SendByteMap[i] = (byte) v;
			m_RecvByteMap[v] = (byte) i;
		}
	}

	/**
	 * Maps bytes [start, end) in place; returns the sum of the plain bytes.
	 */
	public static int EncryptBuffer(byte[] buf, int start, int end, byte[] map) {
		int sum = 0;
		for (int i = start; i < end; i++) {
			sum += buf[i] & 0xff;
			buf[i] = map[buf[i] & 0xff];
		}
		return sum & 0xff;
	}

	/**
	 * Maps bytes [start, end) back in place; true when their sum matches check.
	 */
	public static boolean CrevasseBuffer(byte[] buf, int start, int end, byte check, byte[] map) {
		int sum = 0;
		for (int i = start; i < end; i++) {
			buf[i] = map[buf[i] & 0xff];
			sum += buf[i] & 0xff;
		}
		return (byte) sum == check;
	}
}
