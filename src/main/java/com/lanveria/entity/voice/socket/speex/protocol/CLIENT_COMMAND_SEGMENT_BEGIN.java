package com.lanveria.entity.voice.socket.speex.protocol;

import java.util.ArrayList;

/**
 * The fields of a clip's first segment (0x1010): key, type, recipients, origin, sequence. One
 * instance is reused for every message.
 */
public class CLIENT_COMMAND_SEGMENT_BEGIN {

	private static final CLIENT_COMMAND_SEGMENT_BEGIN instance = new CLIENT_COMMAND_SEGMENT_BEGIN();

	public String strMsgKey;
	public byte nMsgType;
	public short mTonum;
	public ArrayList<Integer> uids;
	public byte nFrom;
	public int nSequence;

	public static CLIENT_COMMAND_SEGMENT_BEGIN getInstance() {
		return instance;
	}

	public void reset() {
		strMsgKey = null;
		nMsgType = 0;
		mTonum = 0;
		uids = null;
		nFrom = 0;
		nSequence = 0;
	}
}
