/*
 * Each method reads or writes at offset off of the caller's array; the reverse methods swap bytes
 * in place to turn a big-endian field little-endian or back.
 */
package com.lanveria.entity.voice.socket.base;

/**
 * Big-endian conversions between numbers and bytes; packets that send little-endian reverse the
 * bytes afterwards.
 */
public class TypeConvert {

	public void short2byte(int value, byte[] b, int off) {
		// Only the low 16 bits are kept: 0x1234 writes 12 then 34.
		b[off] = (byte) (value >> 8);
		b[off + 1] = (byte) value;
	}

	public void int2byte(int value, byte[] b, int off) {
		b[off] = (byte) (value >> 24);
		b[off + 1] = (byte) (value >> 16);
		b[off + 2] = (byte) (value >> 8);
		b[off + 3] = (byte) value;
	}

	public short byte2short(byte[] b, int off) {
		// The sign comes from the top byte: ff fe gives -2.
		return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
	}

	public int byte2int(byte[] b, int off) {
		// Masking each byte stops sign extension: 00 00 01 80 gives 384, not a negative number.
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8)
				| (b[off + 3] & 0xff);
	}

	public void reverse2Byte(byte[] b, int off) {
		byte t = b[off];
		b[off] = b[off + 1];
		b[off + 1] = t;
	}

	public void reverse4Byte(byte[] b, int off) {
		// Swaps the outer pair, then the inner pair: 12 34 56 78 becomes 78 56 34 12.
		byte t = b[off];
		b[off] = b[off + 3];
		b[off + 3] = t;
		t = b[off + 1];
		b[off + 1] = b[off + 2];
		b[off + 2] = t;
	}

	/**
	 * "49 43 01 10 ..." for logs; stops at the end of the array.
	 */
	public String toHexString(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		// Stopping at b.length means an off or len past the end gives a shorter string, not an
		// exception.
		for (int i = off; i < off + len && i < b.length; i++) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}
}
