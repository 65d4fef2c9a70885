package com.lanveria.entity.voice.socket.speex.protocol;

/**
 * The fields of a pushed clip's first segment (0x2022): sender, type, origin, time, sequence,
 * name, key. One instance is reused for every message.
 */
public class SERVER_COMMAND_SEGMENT_BEGIN_PUSH {

	private static final SERVER_COMMAND_SEGMENT_BEGIN_PUSH instance = new SERVER_COMMAND_SEGMENT_BEGIN_PUSH();

	public int nUserId;
	public byte nMsgType;
	public byte nFrom;
	public int nTimeStamp;
	public int nSequence;
	public String strUserName;
	public String strMsgKey;

	public static SERVER_COMMAND_SEGMENT_BEGIN_PUSH getInstance() {
		return instance;
	}

	public void reset() {
		nUserId = 0;
		nMsgType = 0;
		nFrom = 0;
		nTimeStamp = 0;
		nSequence = 0;
		strUserName = null;
		strMsgKey = null;
	}
}
