/*
 * Rebuilds voice messages that the server pushes in three stages, keyed by a message key. A begin
 * packet creates an empty chunk list and a key-to-user entry in the shared SpeexManager maps, and
 * stamps the key's time. Trans packets append chunks while the key is fresh, and the end packet
 * stores the duration and queues the key for playback. Begin must come before trans and end for a
 * key, because those ignore any key with no timestamp here. Each stage decodes into one reused
 * protocol object that is reset per packet.
 */
package com.lanveria.entity.voice.socket.speex;

import android.os.SystemClock;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.voice.SpeexManager;
import com.lanveria.entity.voice.socket.speex.protocol.SERVER_COMMAND_SEGMENT_BEGIN_PUSH;
import com.lanveria.entity.voice.socket.speex.protocol.SERVER_COMMAND_SEGMENT_END_PUSH;
import com.lanveria.entity.voice.socket.speex.protocol.SERVER_COMMAND_SEGMENT_TRANS_PUSH;

import java.util.ArrayList;
import java.util.HashMap;

public class CmdReceiver_Speex {
	private String Tag = "CmdReceiver_Speex";
	private Game gameActivity;
	private SpeexManager speexManager;
	public int count;
	private SERVER_COMMAND_SEGMENT_BEGIN_PUSH serverPushBegin;
	private SERVER_COMMAND_SEGMENT_TRANS_PUSH serverPushTrans;
	private SERVER_COMMAND_SEGMENT_END_PUSH serverPushEnd;

	private HashMap<String, Long> mTimeTickMap = new HashMap<String, Long>();
	/**
	 * Limits the gap between segments, not the whole message, since each accepted segment
	 * refreshes the stamp. With begin at 0, trans segments at 4000 and 13000 are kept (gaps 4000
	 * and 9000); a trans at 24000 (gap 11000) discards the message.
	 */
	private long TimeOut = 10000;// 10s


	public CmdReceiver_Speex(Game gameActivity) {
		this.gameActivity = gameActivity;
		// SpeexInfo.speexManager must be set before construction; a null here throws
		// NullPointerException on the first begin packet.
		speexManager = SpeexInfo.speexManager;
		//初始化
		serverPushBegin = SERVER_COMMAND_SEGMENT_BEGIN_PUSH.getInstance();
		serverPushTrans = SERVER_COMMAND_SEGMENT_TRANS_PUSH.getInstance();
		serverPushEnd = SERVER_COMMAND_SEGMENT_END_PUSH.getInstance();
	}

	public void receiveCutBegin(DataPacket_Speex packet){
		packet.readBegin();

		serverPushBegin.reset();
		// The read order must match the server's begin layout: int user id, two bytes, int
		// timestamp, int sequence, then the name and key strings.
		serverPushBegin.nUserId = packet.readInt();
		serverPushBegin.nMsgType =packet.readByte();
		serverPushBegin.nFrom =packet.readByte();
		serverPushBegin.nTimeStamp = packet.readInt();
		serverPushBegin.nSequence = packet.readInt();
		serverPushBegin.strUserName = packet.readString();
		serverPushBegin.strMsgKey = packet.readString();


		packet.readEnd();

		// A repeated begin for the same key replaces the list, dropping the chunks gathered so
		// far.
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		speexManager.mVoiceMap.put(serverPushBegin.strMsgKey, list);
		speexManager.mKeyToUIDMap.put(serverPushBegin.strMsgKey, serverPushBegin.nUserId);
		//设置语音消息的时间戳
		mTimeTickMap.put(serverPushBegin.strMsgKey, SystemClock.uptimeMillis());
		Log.d(Tag, "uid= " + serverPushBegin.nUserId+"key= " + serverPushBegin.strMsgKey);
	}
	public void receiveCutTrans(DataPacket_Speex packet){
		packet.readBegin();

		serverPushTrans.reset();
		serverPushTrans.strMsgKey = packet.readString();
		serverPushTrans.nSequence=  packet.readInt();
		serverPushTrans.szContent= packet.readBytes();	

		// A key with no timestamp, because it was never begun or has timed out, is ignored.
		if(mTimeTickMap.get(serverPushTrans.strMsgKey) == null){
			return;
		}
		//If it is timeout,remove it.
		long timeTick=mTimeTickMap.get(serverPushTrans.strMsgKey);
		long newTimeTick =  SystemClock.uptimeMillis()-timeTick ;
		Log.d(Tag, "timeout = " + TimeOut+"new newTimeTick = "+newTimeTick);
		if( newTimeTick >= TimeOut){
			speexManager.mVoiceMap.remove(serverPushTrans.strMsgKey);
			speexManager.mKeyToUIDMap.remove(serverPushTrans.strMsgKey);
			Log.d(Tag, "trans timeout, remove it");
			// The key is forgotten too, so its later chunks and end are dropped.
			mTimeTickMap.remove(serverPushTrans.strMsgKey);
			return ;
		}else{
			mTimeTickMap.put(serverPushTrans.strMsgKey, SystemClock.uptimeMillis());
		}
		packet.readEnd();

		// Chunks are appended in arrival order; nSequence is read but not used to order them.
		ArrayList<byte[]> list = speexManager.mVoiceMap.get(serverPushTrans.strMsgKey);
		if(list != null){
			list.add(serverPushTrans.szContent);
		}else{
			Log.d(Tag, "trans strMsgKey is not exist");
		}
	}
	public void receiveCutEnd(DataPacket_Speex packet){
		packet.readBegin();
		serverPushEnd.reset();
		serverPushEnd.strMsgkey = packet.readString();
		serverPushEnd.nSec = packet.readShort();
		Log.d(Tag, "nSec= " + serverPushEnd.strMsgkey+ serverPushEnd.nSec);
		// The duration is stored before the freshness check, so it is kept even for an unknown or
		// timed-out key.
		speexManager.mKeyToSecMap.put(serverPushEnd.strMsgkey, serverPushEnd.nSec);
		serverPushEnd.nSequence = packet.readByte();

		if(mTimeTickMap.get(serverPushEnd.strMsgkey) == null){
			return;
		}
		//If it is timeout,remove it.
		long timeTick=mTimeTickMap.get(serverPushEnd.strMsgkey);
		long newTimeTick =  SystemClock.uptimeMillis()-timeTick ;
		Log.d(Tag, "timeout = " + TimeOut+"new newTimeTick = "+newTimeTick);
		if( newTimeTick >= TimeOut){
			speexManager.mVoiceMap.remove(serverPushEnd.strMsgkey);
			speexManager.mKeyToUIDMap.remove(serverPushEnd.strMsgkey);
			speexManager.mKeyToSecMap.remove(serverPushEnd.strMsgkey);
			Log.d(Tag, "end timeout, remove it");
			mTimeTickMap.put(serverPushEnd.strMsgkey, SystemClock.uptimeMillis());
			return ;
		}else{
			mTimeTickMap.put(serverPushEnd.strMsgkey, SystemClock.uptimeMillis());
		}
		packet.readEnd();
		try {
			// The key is queued only after the freshness check passes. If the thread is
			// interrupted, the exception is logged and the key is not queued.
			SpeexManager.audioTrackPlayQueue.put(serverPushEnd.strMsgkey);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
