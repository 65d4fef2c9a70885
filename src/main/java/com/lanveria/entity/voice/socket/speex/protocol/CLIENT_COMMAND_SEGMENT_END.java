package com.lanveria.entity.voice.socket.speex.protocol;

/**
 * The fields of a clip's last segment (0x1012): key, length in seconds, sequence. One instance is
 * reused for every message.
 */
public class CLIENT_COMMAND_SEGMENT_END {

	private static final CLIENT_COMMAND_SEGMENT_END instance = new CLIENT_COMMAND_SEGMENT_END();

	public String strMsgKey;
	public short nSec;
	public int nSequence;

	public static CLIENT_COMMAND_SEGMENT_END getInstance() {
		return instance;
	}

	public void reset() {
		strMsgKey = null;
		nSec = 0;
		nSequence = 0;
	}
}
