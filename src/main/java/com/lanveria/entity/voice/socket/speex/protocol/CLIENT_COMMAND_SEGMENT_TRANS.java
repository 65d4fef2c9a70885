package com.lanveria.entity.voice.socket.speex.protocol;

/**
 * The fields of one Speex chunk of a clip (0x1011). One instance is reused for every message.
 */
public class CLIENT_COMMAND_SEGMENT_TRANS {

	private static final CLIENT_COMMAND_SEGMENT_TRANS instance = new CLIENT_COMMAND_SEGMENT_TRANS();

	public String strMsgKey;
	public int nSequence;
	public byte[] szContent;

	public static CLIENT_COMMAND_SEGMENT_TRANS getInstance() {
		return instance;
	}

	public void reset() {
		strMsgKey = null;
		nSequence = 0;
		szContent = null;
	}
}
