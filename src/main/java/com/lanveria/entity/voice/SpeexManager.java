/*
 * Coordinates in-game voice chat with a Speex voice server: it owns the command sender and
 * receiver, the per-key maps of clip data, sender id and duration, and a set of static state
 * machines for server status, recording and segment upload. The lifecycle runs as construction
 * (which resets the static state), then init() to build the sender, receiver and maps, then
 * login(), and finally voiceExit() to log out and release everything. handleVoice() reads the
 * static states on each call and acts on them: it shows a toast, sends a begin segment, starts a
 * RecordThread, or starts a PlayThread for the next queued key. getVoiceState() merges the stored
 * state with CMD_Speex's server state and the local recording and playback flags. Because the
 * state fields are static, they are shared by every instance and every thread that touches them.
 */
package com.lanveria.entity.voice;

import android.media.AudioTrack;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.Msg;
import com.lanveria.entity.encry.Md5;
import com.lanveria.entity.voice.socket.speex.CMD_Speex;
import com.lanveria.entity.voice.socket.speex.CmdReceiver_Speex;
import com.lanveria.entity.voice.socket.speex.CmdSender_Speex;
import com.lanveria.entity.voice.socket.speex.DataPacket_Speex;
import com.lanveria.entity.voice.socket.speex.SpeexInfo;
import com.lanveria.entity.voice.socket.speex.protocol.CLIENT_COMMAND_SEGMENT_BEGIN;
import com.lanveria.entity.voice.socket.speex.protocol.CLIENT_COMMAND_SEGMENT_END;
import com.lanveria.entity.voice.socket.speex.protocol.CLIENT_COMMAND_SEGMENT_TRANS;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class SpeexManager {

	/**
	 * Message id for the Msg that handleVoice posts to show the toast chosen by toastText.
	 */
	public static final int SPEEX_TOAST = 0x0494;
	
	private static final String Tag = "SpeexManager";
	
	/**
	 * Passed on to the sender, the receiver and every record and play thread built here.
	 */
	private Game mContext;
	
	//音频系统
	public RecordThread mRecordThread;
	/**
	 * At most one playback is started at a time, because handleVoice returns early while this
	 * thread is alive.
	 */
	public PlayThread mPlayThread;
	/**
	 * Stopped and released in voiceExit, then set to null.
	 */
	public AudioTrack mAudioTrack;
	
	//通信模块 Begin
	//播放监听队列
	public static BlockingQueue<String> audioTrackPlayQueue = new ArrayBlockingQueue<String>(12);
	//语音数据
	public HashMap<String,ArrayList<byte[]>> mVoiceMap;
	//语音KEY-UID对应集合
	public HashMap<String,Integer> mKeyToUIDMap;
	//语音KEY-Sec对应得集合
	public HashMap<String,Short> mKeyToSecMap;
	//语音KEY-UID-名称
	public HashMap<String,UserVoiceDesc> mKeyToUserVoice;
	
	//语音状态MAP
	public ConcurrentHashMap<String,Integer> mKeyStateMap;
	public ConcurrentHashMap<String,Long> mKeyneedShowMap;
	public HashMap<String,Long> pauseVoicePlayedTimeMap;
	
	//通信模块 End
	
	//服务端状态
	public static int voiceState;
	//上行录音状态机
	public static int voiceSpeakState;
	//上行Speex状态机
	public static int speexState;
	public int unReadMsgCount = 0;
	/**
	 * When true, getVoiceState reports VOICE_SERVER_PROCESS whatever the server state is.
	 */
	public static boolean voicePlayState = false;
	
	private static final boolean isDebug = false;
	public static final boolean isDebugAll = true;

	/**
	 * add and clear lock on mLocker, while the getter and setter hand out or swap the list object
	 * itself.
	 */
	private static ArrayList<Integer> mBlockUserIds = new ArrayList<Integer>();
	/**
	 * A zero-length array used only as a monitor.
	 */
	private static byte[] mLocker = new byte[0];
	/**
	 * Set to 1 by login when the OpenAi flag is 1, and read by the Msg posted from handleVoice
	 * when it calls VoiceManager.showToast.
	 */
	public static int toastText = 0;
	public static long lastClickTime = 0;
	public static long newClickTime = 0;
	/**
	 * The monitor for the sender getter and setter, so other threads see the latest sender.
	 */
	private byte[] sync_CmdSender_Speex = new byte[1];
	
	/**
	 * handleVoice fills the begin message and hands it to the RecordThread it creates.
	 */
	public CLIENT_COMMAND_SEGMENT_BEGIN msgSendBegin;
	public CLIENT_COMMAND_SEGMENT_TRANS msgSendTrans;
	public CLIENT_COMMAND_SEGMENT_END msgSendEnd;
	
	public CmdSender_Speex mSender_Speex;
	
	/**
	 * sendLogin_speex, sendLogout_speex, voiceExit and handleVoice all read the sender through
	 * this getter.
	 */
	public CmdSender_Speex getmSender_Speex() {
		synchronized (sync_CmdSender_Speex) {
			return mSender_Speex;
		}
	}

	public void setmSender_Speex(CmdSender_Speex mSender_Speex) {
		synchronized (sync_CmdSender_Speex) {
			this.mSender_Speex = mSender_Speex;
		}
	}

	public CmdReceiver_Speex mReceive_Speex;
	/**
	 * When the server reports login success, this flag chooses between SENDING and IDLE in
	 * getVoiceState.
	 */
	public static boolean isSendSpeexIng = false;
	/**
	 * These segment counters are reset to 0 or false by both the constructor and resetState.
	 */
	public static int sendSpeexCutNum;
	public static int responseSpeexCutNum;
	public static boolean responseSpeexCutEnd;
	public static String sendSPeexKey;
	
	// 频率
	public final static int AUDIO_FREQUENCE = 8000;
	// 通道
	public final static int AUDIO_CHANNEL_CONFIG = 4;
	// 编码
	public final static int AUDIO_ENCODING = 2;
	
	public  HashMap<String, UserVoiceDesc> getmKeyToUserVoice() {
		return mKeyToUserVoice;
	}

	public  void setmKeyToUserVoice(
			HashMap<String, UserVoiceDesc> mKeyToUserVoice) {
		this.mKeyToUserVoice = mKeyToUserVoice;
	}

	//语音服务器状态
	//未执行，无连接
	public static final int VOICE_SERVER_IDLE = 0;
	//初始化，正在连接中
	public static final int VOICE_SERVER_PROCESS = 1;
	//正在发送语音
	public static final int VOICE_SERVER_SENDING = 2;
	//发送失败
	public static final int VOICE_SERVER_SEND_ERROR = 3;
	//该房间禁用语音
	public static final int VOICE_SERVER_DISABLE = 4;
	//该用户禁止语音
	public static final int VOICE_SERVER_STAND_DISABLE = 5;
	//默认停止
	public static final int VOICE_SERVER_END = 6;		
	
	//录音器状态
	//初始化
	public static final int VOICE_RECODER_IDLE  = 0x1001;
	//等待下次延时抬起
	public static final int VOICE_RECODER_START = 0x1002;
	//正常录音中
	public static final int VOICE_RECODER_ING = 0x1004;
	//发送语音中
	public static final int VOICE_RECODER_SEND_ING = 0x1005;
	//主动停止录音
	public static final int VOICE_RECODER_END = 0x1003;
	//交互-提示窗
	public static final int VOICE_RECODER_SHOW = 0x1006;
	//交互-警告提示
	public static final int VOICE_RECODED_WARN = 0x1007;
	//交互-提示窗
	public static final int VOICE_RECORD_SHOW_TOAST = 0x1008;

	//分包状态
	public static final int VOICE_SPEEX_IDLE  = 0x2000;
	/**
	 * handleVoice moves BEGIN to CUT when the recorder is in VOICE_RECODER_SHOW, and starts
	 * recording at that point.
	 */
	public static final int VOICE_SPEEX_BEGIN = 0x2001;
	public static final int VOICE_SPEEX_CUT = 0x2002;
	public static final int VOICE_SPEEX_END = 0x2003;
	public static final int VOICE_SPEEX_FAIL = 0x2004;

	/**
	 * Returns true for the local user's own id. With shield 1 it defers to
	 * SpeexInfo.isPlayID(id), with shield 2 it returns false, and with any other shield value it
	 * returns true.
	 */
	public static boolean isBlockDisable(int id) {
		boolean ret;
		int shield = SpeexInfo.getShield();
		long mID = SpeexInfo.getMid();
		// id is widened to long for the comparison with the local id.
		if (id == mID) {
			ret = true;
		} else if (shield == 1) {
			ret = SpeexInfo.isPlayID(id);
		} else {
			ret = shield != 2;
		}
		return ret;
	}

	/**
	 * The logout goes out first, while the sender is still reachable. The threads are only
	 * interrupted, not joined, so they may still run briefly after the maps below are nulled.
	 * Dropping the receiver makes the next init() build new maps.
	 */
	public void voiceExit() {
		if (getmSender_Speex() != null) {
			sendLogout_speex();
		}
		mReceive_Speex = null;
		if (mPlayThread != null) {
			mPlayThread.interrupt();
		}
		if (mRecordThread != null) {
			mRecordThread.interrupt();
		}
		msgSendBegin = null;
		msgSendTrans = null;
		msgSendEnd = null;
		mVoiceMap = null;
		mKeyToUIDMap = null;
		mKeyToSecMap = null;
		mKeyToUserVoice = null;
		mKeyStateMap = null;
		mKeyneedShowMap = null;
		pauseVoicePlayedTimeMap = null;
		// The track is stopped only while it is playing, and released in any state.
		if (mAudioTrack != null) {
			if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
				mAudioTrack.stop();
			mAudioTrack.release();
		}
		// Nulling the track makes a second voiceExit skip stop and release.
		mAudioTrack = null;
	}

	public void sendLogin_speex() {
		CmdSender_Speex sender = getmSender_Speex();
		if (sender != null) {
			sender.sendLogin(SpeexInfo.getGameID(), SpeexInfo.getMid(), SpeexInfo.getRoomId(),
					SpeexInfo.getMnick(), "demo", "demo");
		}
		// The timestamp is cleared even when no sender exists and nothing was sent.
		lastClickTime = 0L;
	}

	public void sendLogout_speex() {
		CmdSender_Speex sender = getmSender_Speex();
		if (sender != null) {
			sender.sendLoginOut();
		}
	}

	/**
	 * The constructor writes static fields, so building a second manager also resets the state
	 * seen by the first one. It creates no maps, so init() must run before handleVoice can look up
	 * queued keys.
	 */
	public SpeexManager(Game context) {
		this.mContext = context;
		voiceState = VOICE_SERVER_IDLE;
		voiceSpeakState = VOICE_RECODER_IDLE;
		speexState = VOICE_SPEEX_IDLE;
		sendSpeexCutNum = 0;
		responseSpeexCutNum = 0;
		responseSpeexCutEnd = false;
	}
	
	public void deInit(){
		
	}

	public void init() {
		// The sender, receiver and all key maps are rebuilt together, and only when either side is
		// missing. A repeated call with both present keeps the existing maps and their contents.
		// An old sender is closed, so its late answers no longer reach this manager.
		if (mSender_Speex == null || mReceive_Speex == null) {
			if (mSender_Speex != null) {
				mSender_Speex.close();
			}
			mSender_Speex = new CmdSender_Speex(mContext);
			mReceive_Speex = new CmdReceiver_Speex(mContext);
			this.mVoiceMap = new HashMap<String,ArrayList<byte[]>>();
			this.mKeyToUIDMap = new HashMap<String, Integer>();
			this.mKeyToSecMap = new HashMap<String, Short>();
			this.mKeyToUserVoice = new HashMap<String, UserVoiceDesc>();
			this.mKeyStateMap = new ConcurrentHashMap<String,Integer>();
			this.mKeyneedShowMap = new ConcurrentHashMap<String,Long>();
			this.pauseVoicePlayedTimeMap = new HashMap<String,Long>();
		}
	}

	public void login() {
		// When the OpenAi flag is 1 no login is sent. Forcing LOGIN_FAILED makes
		// getVoiceState() report VOICE_SERVER_DISABLE.
		if (SpeexInfo.getOpenAi() == 1) {
			toastText = 1;
			CMD_Speex.voiceServerState = CMD_Speex.SERVER_COMMAND_LOGIN_FAILED;
		} else {
			sendLogin_speex();
		}
	}

	/**
	 * This mirrors login: with the OpenAi flag at 1 no login was sent, so no logout is sent
	 * either.
	 */
	public void logout() {
		if (SpeexInfo.getOpenAi() != 1) {
			sendLogout_speex();
		}
	}

	/**
	 * Returns all three state machines to idle, zeroes the segment counters, and clears the
	 * current clip's uid, key and duration.
	 */
	public static void resetState() {
		SpeexManager.voiceState = VOICE_SERVER_IDLE;
		SpeexManager.voiceSpeakState = VOICE_RECODER_IDLE;
		SpeexManager.speexState = VOICE_SPEEX_IDLE;
		
		SpeexManager.sendSpeexCutNum = 0;
		SpeexManager.responseSpeexCutNum = 0;
		SpeexManager.responseSpeexCutEnd = false;
		
		SpeexManager.mSec = 0;
		SpeexManager.mUID = 0;
		SpeexManager.mKey = "";
	}

	//屏蔽列表
	public static ArrayList<Integer> getmSendUserIds() {
		// Returns the list itself, so the caller's changes are made directly on it.
		return mBlockUserIds;
	}

	public static void setmSendUserIds(ArrayList<Integer> mreciveIds) {
		SpeexManager.mBlockUserIds = mreciveIds;
	}

	/**
	 * The list accepts duplicates, so adding the same uid twice stores it twice.
	 */
	public static void addSendUserId(int uid) {
		synchronized (mLocker) {
			mBlockUserIds.add(uid);
		}
	}

	public static void clearSendUserId(int uid) {
		synchronized (mLocker) {
			mBlockUserIds.clear();
		}
	}

	//获取真实的语音状态
	public static int getVoiceState(){
		// Precedence, lowest to highest: the stored voiceState, then the CMD_Speex server state,
		// then an upload in progress, then playback. The last two both force VOICE_SERVER_PROCESS.
		int tmpVoiceState = voiceState;
		
		// Any other server state leaves voiceState as it is. For example, with login success,
		// isSendSpeexIng false and voicePlayState true, the case sets IDLE and the playback check
		// then overrides it to PROCESS.
		switch(CMD_Speex.voiceServerState){
			case CMD_Speex.SERVER_COMMAND_LOGIN_SUCCESS:
				tmpVoiceState = isSendSpeexIng ? SpeexManager.VOICE_SERVER_SENDING : SpeexManager.VOICE_SERVER_IDLE;
				break;
			case CMD_Speex.SERVER_COMMAND_LOGIN_FAILED:
				tmpVoiceState = SpeexManager.VOICE_SERVER_DISABLE;
				break;
			// Not logged in yet is also reported as disabled.
			case CMD_Speex.CLIENT_COMMAND_INIT:
				tmpVoiceState = SpeexManager.VOICE_SERVER_DISABLE;
				break;
		}
		
		if(SpeexManager.voiceSpeakState == SpeexManager.VOICE_RECODER_SEND_ING){
			tmpVoiceState = SpeexManager.VOICE_SERVER_PROCESS;
		}
		
		if(SpeexManager.voicePlayState){
			tmpVoiceState = SpeexManager.VOICE_SERVER_PROCESS;
		}
		return tmpVoiceState;
	}

	/**
	 * The packet is not read, and handling passes to VoiceManager.connectSocket.
	 */
	public void processLoginFailed(DataPacket_Speex data) {
		VoiceManager.connectSocket(404);
	}

	/**
	 * Each entry is read in this fixed order: uid (int), message type (byte), source (byte),
	 * timestamp (int), name (string), then key bytes. The values are only logged and nothing is
	 * stored. Every read must match the packet layout, because one read too many or too few shifts
	 * every later field. A count of zero or a negative count reads no entries.
	 */
	public void getVoiceCount(DataPacket_Speex data) {
		data.readBegin();
		int uid;
		int timestamp;
		short nTotalNum;
		byte nMsgType;
		byte nFrom;
		String strUserName;
		byte[] binVoiceKey;
		nTotalNum = data.readShort();
		Log.d("SpeexManager", "nTotalNum:" + nTotalNum);
		for (int i = 0; i < nTotalNum; i++) {
			uid = data.readInt();
			Log.d("SpeexManager", "uid:" + uid);
			nMsgType = data.readByte();
			Log.d("SpeexManager", "nMsgType:" + nMsgType);
			nFrom = data.readByte();
			Log.d("SpeexManager", "nFrom:" + nFrom);
			timestamp = data.readInt();
			Log.d("SpeexManager", "nTimestamp:" + timestamp);
			strUserName = data.readString();
			Log.d("SpeexManager", "strUserName:" + strUserName);
			binVoiceKey = data.readBytes();
			Log.d("SpeexManager", "binVoiceKey:" + binVoiceKey.length);
		}
	}

	/**
	 * Here the voice bytes come first in each entry, before uid, type, source, timestamp and name.
	 * That is the reverse of getVoiceCount, which reads the key last. The fields are only logged.
	 */
	public void getVoiceContent(DataPacket_Speex data) {
		int timestamp;
		short nRecvNum = data.readShort();
		byte nMsgType;
		byte nFrom;
		int nUserID;
		String strUserName;
		Log.d("SpeexManager", "pro nRecvNum:" + nRecvNum);
		for (int i = 0; i < nRecvNum; i++) {
			// 语音内容，此处跳过
			data.readBytes();
			nUserID = data.readInt();
			Log.d("SpeexManager", "pro nUserID:" + nUserID);
			nMsgType = data.readByte();
			Log.d("SpeexManager", "pro nMsgType:" + nMsgType);
			nFrom = data.readByte();
			Log.d("SpeexManager", "pro nFrom:" + nFrom);
			timestamp = data.readInt();
			Log.d("SpeexManager", "pro nTimestamp:" + timestamp);
			strUserName = data.readString();
			Log.d("SpeexManager", "pro strUserName:" + strUserName);
		}
	}

	/**
	 * The three state ranges (0–6, 0x1001–0x1008 and 0x2000–0x2004) do not overlap, so the cases
	 * cannot collide. VOICE_RECORD_SHOW_TOAST has no case, so 0x1008 falls to the default and
	 * comes back as "1008".
	 */
	public static String toString(int state) {
		switch (state) {
			case VOICE_SERVER_IDLE:
				return "VOICE_SERVER_IDLE";
			case VOICE_SERVER_PROCESS:
								return "VOICE_SERVER_PROCESS";
			case VOICE_SERVER_SENDING:
								return "VOICE_SERVER_SENDING";
			case VOICE_SERVER_SEND_ERROR:
								return "VOICE_SERVER_SEND_ERROR";
			case VOICE_SERVER_DISABLE:
								return "VOICE_SERVER_DISABLE";
			case VOICE_SERVER_STAND_DISABLE:
								return "VOICE_SERVER_STAND_DISABLE";
			case VOICE_SERVER_END:
								return "VOICE_SERVER_END";
			case VOICE_RECODER_IDLE:
								return "VOICE_RECODER_IDLE";
			case VOICE_RECODER_START:
								return "VOICE_RECODER_START";
			case VOICE_RECODER_END:
								return "VOICE_RECODER_END";
			case VOICE_RECODER_ING:
								return "VOICE_RECODER_ING";
			case VOICE_RECODER_SEND_ING:
								return "VOICE_RECODER_SEND_ING";
			case VOICE_RECODER_SHOW:
								return "VOICE_RECODER_SHOW";
			case VOICE_RECODED_WARN:
								return "VOICE_RECODED_WARN";
			case VOICE_SPEEX_IDLE:
				return "VOICE_SPEEX_IDLE";
			case VOICE_SPEEX_BEGIN:
				return "VOICE_SPEEX_BEGIN";
			case VOICE_SPEEX_CUT:
				return "VOICE_SPEEX_CUT";
			case VOICE_SPEEX_END:
				return "VOICE_SPEEX_END";
			case VOICE_SPEEX_FAIL:
				return "VOICE_SPEEX_FAIL";
			default:
				return Integer.toHexString(state);
		}
	}

	public static void Logger(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void handleVoice() {
		// The toast request resets the recorder to idle. It retries login when the voice is
		// reported disabled and the OpenAi flag is not 1, and then posts the toast.
		if (voiceSpeakState == VOICE_RECORD_SHOW_TOAST) {
			voiceSpeakState = VOICE_RECODER_IDLE;
			if (getVoiceState() == VOICE_SERVER_DISABLE && SpeexInfo.getOpenAi() != 1) {
				sendLogin_speex();
			}
			new Msg(SPEEX_TOAST, null) {
				@Override
				public void onMsg(int what, Object param) {
					VoiceManager.showToast(toastText);
				}
			}.post();
		}
		
		// The state moves from START to ING before anything is sent, so a repeated call sends the
		// begin segment only once.
		if(voiceSpeakState == VOICE_RECODER_START && voiceSpeakState != VOICE_RECODER_IDLE){
			voiceSpeakState = VOICE_RECODER_ING;
			if(isClickable()){
				msgSendBegin = CLIENT_COMMAND_SEGMENT_BEGIN.getInstance();
				msgSendBegin.reset();
				msgSendBegin.uids = SpeexInfo.getUserIDs();
				// The recipient count is the size of the uid list, cast to short.
				msgSendBegin.mTonum = (short)msgSendBegin.uids.size();
				msgSendBegin.nFrom = 2;
				msgSendBegin.nSequence = 1;
				// The key is the MD5 of the room id joined to Date.toString(), so it changes with
				// the room and with the second of the call.
				msgSendBegin.strMsgKey = Md5.hash(SpeexInfo.getRoomId()+new Date().toString());
				msgSendBegin.nMsgType = 0;
				
				CmdSender_Speex sender = getmSender_Speex();
				if (sender != null) {
					// With no sender, nothing is sent, but the recorder stays in the ING state.
					sender.sendCutBegin(msgSendBegin);
				}
			}else{
				resetState();
			}
		}
		
		// The BEGIN state is set elsewhere. Moving to CUT first makes this block start only one
		// RecordThread, and any live playback is interrupted so recording does not overlap it.
		if(speexState == VOICE_SPEEX_BEGIN && voiceSpeakState == VOICE_RECODER_SHOW){
			speexState = VOICE_SPEEX_CUT;
			mRecordThread = new RecordThread(mContext,msgSendBegin);
			if(mPlayThread != null && mPlayThread.isAlive() && !mPlayThread.isInterrupted()){
				mPlayThread.interrupt();
			}
			if(mRecordThread != null && mRecordThread.isAlive() && !mRecordThread.isInterrupted()){
				mRecordThread.interrupt();
			}
			mRecordThread.start();
		}

		// PROCESS comes from SEND_ING or from active playback. With no recorder, or with a
		// recorder that has ended, the recorder state drops back to IDLE.
		if(getVoiceState() == VOICE_SERVER_PROCESS && mRecordThread == null){
			SpeexManager.voiceSpeakState = VOICE_RECODER_IDLE;
		}
		if(getVoiceState() == VOICE_SERVER_PROCESS && mRecordThread != null 
		   && !mRecordThread.isAlive()){
			SpeexManager.voiceSpeakState = VOICE_RECODER_IDLE;
		}
		
		//record线程必须不活动,另外普通的播放无需判断VoiceState(服务端语音状态)
		if(audioTrackPlayQueue.size() > 0 && mRecordThread == null){
			if(mPlayThread != null && mPlayThread.isAlive()){
				return;
			}
			try {
				// size() was checked just before, so take() returns at once unless another thread
				// emptied the queue in between.
				String key =  audioTrackPlayQueue.take();
				Short sec = mKeyToSecMap.get(key);
				Integer uid = mKeyToUIDMap.get(key);
				// The key has already been taken, so a key with no duration or uid, or one from
				// the local user, is dropped and not retried.
				if(sec != null && uid != null){
					if(uid == SpeexInfo.getMid()){
						return;
					}
					mPlayThread = new PlayThread(mContext, mVoiceMap.get(key), sec, uid, key);
					mPlayThread.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// This branch runs after a recording thread has ended. Like the branch above, it skips
		// clips from the local user.
		if (audioTrackPlayQueue.size() > 0 && mRecordThread != null && !mRecordThread.isAlive()) {
			if (mPlayThread != null && mPlayThread.isAlive()) {
				return;
			}
			try {
				String key =  audioTrackPlayQueue.take();
				Short sec = mKeyToSecMap.get(key);
				Integer uid = mKeyToUIDMap.get(key);
				if(sec != null && uid != null){
					if(uid == SpeexInfo.getMid()){
						return;
					}
					mPlayThread = new PlayThread(mContext,mVoiceMap.get(key),sec,uid,key);
					mPlayThread.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * These hold the current clip's identity. resetState sets them to 0, "" and 0.
	 */
	public static Integer mUID = 0;
	public static String mKey = "";
	public static Short mSec = 0;
	/**
	 * Always returns true, so handleVoice always sends the begin segment and never reaches its
	 * resetState branch.
	 */
	public static boolean isClickable(){
		return true;
	}
	
}
