/*
 * Sends the client side of the voice protocol over a SocketImpl_Speex and passes server packets to
 * PacketProcesser_Speex, acting as the socket's event listener. sendLogin stores the login fields
 * and opens the socket, and the socket's onConnected callback then builds the login packet from
 * those fields. Every outgoing packet follows one pattern: take a pooled DataPacket_Speex, call
 * writeBegin with the command and versions 1/1, write the body fields in the server's order, call
 * writeEnd, then sendCmd. Failures and reconnects are mapped onto the shared
 * CMD_Speex.voiceServerState.
 */
package com.lanveria.entity.voice.socket.speex;

import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.voice.SpeexManager;
import com.lanveria.entity.voice.socket.base.AbstractDataPacket;
import com.lanveria.entity.voice.socket.base.SocketImpl;
import com.lanveria.entity.voice.socket.speex.protocol.CLIENT_COMMAND_SEGMENT_BEGIN;
import com.lanveria.entity.voice.socket.speex.protocol.CLIENT_COMMAND_SEGMENT_END;
import com.lanveria.entity.voice.socket.speex.protocol.CLIENT_COMMAND_SEGMENT_TRANS;

public class CmdSender_Speex implements SocketImpl.OnSocketEvent {
	private final static String Tag = "CmdSender_Speex";
	private final static boolean isDebug = true; 
	private SocketImpl_Speex socket;
	private PacketProcesser_Speex mProcess;
	private Game mActivity;
	/**
	 * Static, so TestMultiConnectivity calls from every instance share one timestamp.
	 */
	public static long lastConnectivityTime;
	public static final long CONNECTIVITY_INTERVAL = 3000;

	public CmdSender_Speex(Game activity) {
		mActivity = activity;
		socket = new SocketImpl_Speex();
		socket.setSocketEvent(this);
		mProcess = new PacketProcesser_Speex(mActivity);
	}

	/**
	 * After close the socket reference is null, and only onConnected checks for that, so the send
	 * methods must not be called afterwards.
	 */
	public void close() {
		if (socket != null) {
			socket.close();
		}
		socket = null;
	}

	public void onServerPacket(int cmdType, DataPacket_Speex packet) {
		//进行消息的处理
		mProcess.pro(packet, cmdType);
		// The packet is recycled as soon as the processor returns, after which allocPacket may
		// hand it out again, so the processor must not keep it.
		packet.Recycle();

	}

	private void Profiling(DataPacket_Speex packet) {
		Log.d("Voice", "CmdSender_Speex --> profiling");
	}

	/**
	 * Returns true when called within 3000 ms of the previous call, and updates the stored time on
	 * every call. The first call gives false because the stored time starts at 0; after that,
	 * calls 1000 ms apart give true and calls 4000 ms apart give false.
	 */
	public static boolean TestMultiConnectivity() {
		boolean ret = false;
		long now = System.currentTimeMillis();
		if (now - lastConnectivityTime > CONNECTIVITY_INTERVAL) {
			ret = false;
			lastConnectivityTime = now;
		} else {
			SpeexManager.Logger(Tag, "MultiConnectivity");
			lastConnectivityTime = now;
			ret = true;
		}
		return ret;
	}

	@Override
	public void onConnected() {
		if (socket == null) {
			SpeexManager.Logger(Tag, "null socketImpl");
			return;
		}
		SpeexManager.Logger(Tag, "cmdSender onConnected");
		DataPacket_Speex socketsend = DataPacket_Speex.allocPacket();
		socketsend.writeBegin(CMD_Speex.CLIENT_COMMAND_LOGIN,
				CMD_Speex.SERVER_PACKET_VER, CMD_Speex.SERVER_SUBPACKET_VER2);
		// The login body is a short gid, a 64-bit uid, an int tid, then the name, sessionKey and
		// reserved strings, all taken from the last sendLogin.
		socketsend.writeShort(gid);
		socketsend.writeInt64(uid);
		socketsend.writeInt(tid);
		socketsend.writeString(name);
		socketsend.writeString(sessionKey);
		socketsend.writeString(reserved);
		socketsend.writeEnd();
		socket.sendCmd(socketsend);
		Profiling(socketsend);
	}

	public void sendVoice(byte[] voiceData, int[] userId) {
		DataPacket_Speex socketsend = DataPacket_Speex.allocPacket();
		socketsend.writeBegin(CMD_Speex.CLIENT_COMMAND_SEND_MSG,
				CMD_Speex.SERVER_PACKET_VER, CMD_Speex.SERVER_SUBPACKET_VER2);
		socketsend.writeByte((byte) 0);
		// The body is a zero byte, a short recipient count, one int per recipient, a one byte,
		// then the length-prefixed voice data. The count is cast to short, so it matches the ids
		// written only up to 32767 recipients.
		short personNum = (short) userId.length;
		socketsend.writeShort(personNum);
		for (int i = 0; i < userId.length; ++i) {
			socketsend.writeInt(userId[i]);
		}
		socketsend.writeByte((byte) 1);
		// A null voiceData writes nothing, not even its length prefix.
		socketsend.writeBytes(voiceData);
		socketsend.writeEnd();
		socket.sendCmd(socketsend);
		Profiling(socketsend);
	}

	public void getVoice() {
		DataPacket_Speex socketsend = DataPacket_Speex.allocPacket();
		socketsend.writeBegin(CMD_Speex.CLIENT_COMMAND_GET_INDEX,
				CMD_Speex.SERVER_PACKET_VER, CMD_Speex.SERVER_SUBPACKET_VER2);
		// A header-only request, so writeEnd records a body length of 0.
		socketsend.writeEnd();
		socket.sendCmd(socketsend);
		Profiling(socketsend);
	}
	public void getVoiceContent(short mIndexID, byte[] mBuffer) {
		DataPacket_Speex socketsend = DataPacket_Speex.allocPacket();
		socketsend.writeBegin(CMD_Speex.CLIENT_COMMAND_RECV_MSG, CMD_Speex.SERVER_PACKET_VER, CMD_Speex.SERVER_SUBPACKET_VER2);
		socketsend.writeShort(mIndexID);
		socketsend.writeBytes(mBuffer);
		socketsend.writeEnd();
		socket.sendCmd(socketsend);
		Profiling(socketsend);
	}
	
	/*
	 * 语音分段,发协议时的拆包及拼装,使用socketsend-》writeBegin及writeEnd调用
	 * 头部加上语音key以及接收群列表,为做增量接收,所以将段数分为begin/trans/end;
	 */
	public void sendCutBegin(CLIENT_COMMAND_SEGMENT_BEGIN sendCutBegin){
		DataPacket_Speex socketsend = DataPacket_Speex.allocPacket();
		socketsend.writeBegin(CMD_Speex.CLIENT_COMMAND_SEGMENT_BEGIN,
				CMD_Speex.SERVER_PACKET_VER, CMD_Speex.SERVER_SUBPACKET_VER2);
		socketsend.writeString(sendCutBegin.strMsgKey);// 将语音消息键写入发送包
		socketsend.writeByte(sendCutBegin.nMsgType);
		// The count is written from mTonum while the loop writes uids, so callers must keep mTonum
		// equal to uids.size(), or the fields that follow are misaligned for the reader.
		socketsend.writeShort(sendCutBegin.mTonum);
		for(int i=0;i<sendCutBegin.uids.size();i++){
			socketsend.writeInt(sendCutBegin.uids.get(i));
		}
		socketsend.writeByte(sendCutBegin.nFrom);
		socketsend.writeInt(sendCutBegin.nSequence);	
		socketsend.writeEnd();
		socket.sendCmd(socketsend);
		Profiling(socketsend);
	}
	public void sendCutTrans(CLIENT_COMMAND_SEGMENT_TRANS sendCutTrans){
		DataPacket_Speex socketsend = DataPacket_Speex.allocPacket();
		socketsend.writeBegin(CMD_Speex.CLIENT_COMMAND_SEGMENT_TRANS,
				CMD_Speex.SERVER_PACKET_VER, CMD_Speex.SERVER_SUBPACKET_VER2);
		socketsend.writeString(sendCutTrans.strMsgKey);
		socketsend.writeInt(sendCutTrans.nSequence);//增量的语音包序号																						
		socketsend.writeBytes(sendCutTrans.szContent);// 发送数据包					
		socketsend.writeEnd();
		socket.sendCmd(socketsend);
		Profiling(socketsend);
	}
	public void sendCutEnd(CLIENT_COMMAND_SEGMENT_END sendCutEnd){
		DataPacket_Speex socketsend = DataPacket_Speex.allocPacket();
		socketsend.writeBegin(CMD_Speex.CLIENT_COMMAND_SEGMENT_END,
				CMD_Speex.SERVER_PACKET_VER, CMD_Speex.SERVER_SUBPACKET_VER2);
		socketsend.writeString(sendCutEnd.strMsgKey);
		socketsend.writeShort(sendCutEnd.nSec);
		socketsend.writeInt(sendCutEnd.nSequence);	
		socketsend.writeEnd();
		socket.sendCmd(socketsend);
		Profiling(socketsend);
	}

	@Override
	public void onReconnect(int nIndex) {
		SpeexManager.Logger(Tag, "cmdSender onReconnect");
		//改变状态
		CMD_Speex.voiceServerState = CMD_Speex.CLIENT_COMMAND_INIT;
		SpeexManager.resetState();
	}

	@Override
	public void onConnectivity(int nIndex) {
	}


	public void onLogTimeout() {
		SpeexManager.Logger(Tag, "cmdSender onlogTimeout");
		// A timeout and a failure leave the same state; only the log text differs.
		CMD_Speex.voiceServerState = CMD_Speex.SERVER_COMMAND_LOGIN_FAILED;
	}

	public void onFailed() {
		SpeexManager.Logger(Tag, "cmdSender onlogFailed");
		CMD_Speex.voiceServerState = CMD_Speex.SERVER_COMMAND_LOGIN_FAILED;
	}

	/**
	 * These login fields are set only by sendLogin and read only by onConnected.
	 */
	private short gid;
	private long uid;
	private int tid;
	private String name;
	private String sessionKey;
	private String reserved;
	/**
	 * Set by the first sendLogin and not cleared by close or sendLoginOut.
	 */
	private boolean opened;

	/**
	 * Stores the login fields for onConnected and then opens the connection. The fields must be
	 * set before open, or the login packet uses stale values. Once open, the socket ignores
	 * another open, so a later login is sent on the open connection.
	 */
	public void sendLogin(short gid, long uid, int tid, String name,
			String sessionKey, String reserved) {

		this.gid = gid;
		this.uid = uid;
		this.tid = tid;
		this.name = name;
		this.sessionKey = sessionKey;
		this.reserved = reserved;
		// Read on every call, but used only for the first open.
		String ip = SpeexInfo.getIp();
		int port = SpeexInfo.getPort();
		CMD_Speex.voiceServerState = CMD_Speex.CLIENT_COMMAND_INIT;
		if (opened) {
			onConnected();
			return;
		}
		opened = true;
		socket.open(ip, port);
	}

	public void sendLoginOut() {
		DataPacket_Speex socketsend = DataPacket_Speex.allocPacket();
		socketsend.writeBegin(CMD_Speex.CLIENT_COMMAND_LOGOUT,
				CMD_Speex.SERVER_PACKET_VER, CMD_Speex.SERVER_SUBPACKET_VER2);
		// A header-only logout that leaves the socket open and opened true, so a later sendLogin
		// sends the login on the same connection.
		socketsend.writeEnd();
		socket.sendCmd(socketsend);
		Profiling(socketsend);
	}

	@Override
	public void onServerPacket(int cmdType, AbstractDataPacket packet) {
		// Packets of any other type are ignored.
		if (packet instanceof DataPacket_Speex) {
			onServerPacket(cmdType, (DataPacket_Speex) packet);
		}
	}

	@Override
	public void onFailed(int reason) {
		// Reasons 1 and 2 count as a failure and 3 as a timeout; any other value changes nothing.
		switch (reason) {
		case 1:
		case 2:
			onFailed();
			break;

		case 3:
			onLogTimeout();
			break;
		default:
			break;
		}
	}
}
