package com.lanveria.entity.voice.socket.speex.protocol;

/**
 * The fields of a pushed clip's last segment (0x2024): key, length in seconds, sequence. One
 * instance is reused for every message.
 */
public class SERVER_COMMAND_SEGMENT_END_PUSH {

	private static final SERVER_COMMAND_SEGMENT_END_PUSH instance = new SERVER_COMMAND_SEGMENT_END_PUSH();

	public String strMsgkey;
	public short nSec;
	public byte nSequence;

	public static SERVER_COMMAND_SEGMENT_END_PUSH getInstance() {
		return instance;
	}

	public void reset() {
		strMsgkey = null;
		nSec = 0;
		nSequence = 0;
	}
}
