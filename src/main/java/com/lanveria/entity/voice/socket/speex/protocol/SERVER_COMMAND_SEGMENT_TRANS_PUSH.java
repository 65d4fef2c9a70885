package com.lanveria.entity.voice.socket.speex.protocol;

/**
 * The fields of one pushed Speex chunk (0x2023). One instance is reused for every message.
 */
public class SERVER_COMMAND_SEGMENT_TRANS_PUSH {

	private static final SERVER_COMMAND_SEGMENT_TRANS_PUSH instance = new SERVER_COMMAND_SEGMENT_TRANS_PUSH();

	public String strMsgKey;
	public int nSequence;
	public byte[] szContent;

	public static SERVER_COMMAND_SEGMENT_TRANS_PUSH getInstance() {
		return instance;
	}

	public void reset() {
		strMsgKey = null;
		nSequence = 0;
		szContent = null;
	}
}
