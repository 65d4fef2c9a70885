/*
 * Holds the numeric command codes of the voice protocol, plus helpers that turn a code into a
 * printable name or test it. Client commands use 0x10xx and server commands 0x20xx, except
 * table-info 0x4008. The two version constants fill header bytes 4 and 5 of each client packet.
 * The mutable static voiceServerState is login state shared with CmdSender_Speex, which sets it to
 * CLIENT_COMMAND_INIT before a login or on reconnect, and to SERVER_COMMAND_LOGIN_FAILED on
 * failure.
 */
package com.lanveria.entity.voice.socket.speex;

import android.util.Log;

public class CMD_Speex {
	/**
	 * Holds either a client or a server code, so compare it only with constants of this class.
	 */
	public static int voiceServerState = CMD_Speex.CLIENT_COMMAND_INIT;
	// server

	// packet ver
	public final static int SERVER_PACKET_VER = 0X0001;
	public final static int SERVER_SUBPACKET_VER2 = 0X0001;

	public final static int SERVER_COMMAND_SEND_VOICE_SUCC = 0X2011;
	public final static int SERVER_COMMAND_LOGIN_SUCCESS = 0X2001;
	public final static int SERVER_COMMAND_LOGIN_FAILED = 0X2002;

	public final static int SERVER_COMMAND_LOGOUT_SUCCESS = 0X2003;
	// 获取语音内容返回
	public final static int SERVER_COMMAND_GET_INDEX_SUCC = 0X2013;
	// 接收到消息成功
	public final static int SERVER_COMMAND_RECV_MSG_SUCC = 0X2015;

	/**
	 * Only DataPacket_Speex.readEnd checks this code, and only for packets with version 2 and
	 * subversion 3.
	 */
	public static final int SERVER_COMMAND_TABLEINFO_RESPONSE = 0x4008;

	// client
	public static final int CLIENT_COMMAND_INIT = 0x1000;
	/** 客户端登陆语音服务器 */
	public static final int CLIENT_COMMAND_LOGIN = 0x1001;
	/** 客户端从语音服务器登出 */
	public static final int CLIENT_COMMAND_LOGOUT = 0x1002;
	/** 客户端语音聊天（普通聊天+公共频道聊天） */
	public static final int CLIENT_COMMAND_SEND_MSG = 0x1003;
	/** 客户端获取语音列表 */
	public static final int CLIENT_COMMAND_GET_INDEX = 0x1004;
	/** 客户端获取语音内容 */
	public static final int CLIENT_COMMAND_RECV_MSG = 0x1005;

	public static final int CLIENT_COMMAND_SEGMENT_BEGIN = 0x1010;
	public static final int CLIENT_COMMAND_SEGMENT_TRANS = 0x1011;
	public static final int CLIENT_COMMAND_SEGMENT_END = 0x1012;
	public static final int CLIENT_COMMAND_SHUTDOWN = 0x1013;

	public final static int SERVER_COMMAND_SEGMENT_TRANS = 0x2020;
	public final static int SERVER_COMMAND_SEGMENT_END = 0x2021;
	public final static int SERVER_COMMAND_SEGMENT_BEGIN = 0x2019;
	public final static int SERVER_COMMAND_SEGMENT_BEGIN_PUSH = 0x2022;
	public final static int SERVER_COMMAND_SEGMENT_TRANS_PUSH = 0x2023;
	public final static int SERVER_COMMAND_SEGMENT_END_PUSH = 0x2024;

	// 用文字打印命令
	public static String toString(int command) {
		// Only four codes get a name; any other goes to the default, so toString(0x2011) yields
		// "2011", in lowercase hex with no prefix. Since SERVER_PACKET_VER is 1, a command value
		// of 1 also prints as "SERVER_PACKET_VER".
		switch (command) {
		case SERVER_COMMAND_LOGIN_SUCCESS:
			return "SERVER_COMMAND_LOGIN_SUCCESS";
		case CLIENT_COMMAND_LOGIN:
			return "CLIENT_COMMAND_LOGIN";
		case CLIENT_COMMAND_LOGOUT:
			return "CLIENT_COMMAND_LOGOUT";
		case SERVER_PACKET_VER:
			return "SERVER_PACKET_VER";
		default:
			return Integer.toHexString(command);
		}
	}

	/**
	 * Adds SERVER_COMMAND_LOGOUT_SUCCESS to the toString mapping and logs each result under tag
	 * CMD_VOICE; unnamed codes log as "OTHER " plus the hex.
	 */
	public static String toProString(int command) {
		switch (command) {
		case SERVER_COMMAND_LOGIN_SUCCESS:
			Log.i("CMD_VOICE", "SERVER_COMMAND_LOGIN_SUCCESS");
			return "SERVER_COMMAND_LOGIN_SUCCESS";
		case CLIENT_COMMAND_LOGIN:
			Log.i("CMD_VOICE", "CLIENT_COMMAND_LOGIN");
			return "CLIENT_COMMAND_LOGIN";
		case CLIENT_COMMAND_LOGOUT:
			Log.i("CMD_VOICE", "CLIENT_COMMAND_LOGOUT");
			return "CLIENT_COMMAND_LOGOUT";
		case SERVER_COMMAND_LOGOUT_SUCCESS:
			Log.i("CMD_VOICE", "SERVER_COMMAND_LOGOUT_SUCCESS");
			return "SERVER_COMMAND_LOGOUT_SUCCESS";
		case SERVER_PACKET_VER:
			Log.i("CMD_VOICE", "SERVER_PACKET_VER");
			return "SERVER_PACKET_VER";
		default:
			Log.i("CMD_VOICE", "OTHER " + Integer.toHexString(command));
			return Integer.toHexString(command);
		}
	}

	/**
	 * True only for 0x2001; a failed login (0x2002) gives false.
	 */
	public static boolean testLoginCmd(int cmdType) {
		return cmdType == SERVER_COMMAND_LOGIN_SUCCESS;
	}

}
