/*
 * Records microphone audio, encodes each buffer through the Game activity and sends it as numbered
 * segment messages through the shared SpeexManager, then sends an end message and waits for
 * acknowledgement. run drives the sequence: cutRecordAndSend loops while voiceSpeakState stays
 * VOICE_RECODER_SHOW, then the end message goes out, response counts are polled, and
 * waitForServerResponse blocks on mLocker. State is shared through SpeexManager fields and the
 * static audioRecord, which interrupt can stop and release from another thread. Any failure or
 * timeout sets isWarrnning.
 */
package com.lanveria.entity.voice;

import static com.lanveria.entity.voice.SpeexManager.Logger;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.lanveria.activity.Game;
import com.lanveria.entity.voice.socket.speex.SpeexInfo;
import com.lanveria.entity.voice.socket.speex.protocol.CLIENT_COMMAND_SEGMENT_BEGIN;
import com.lanveria.entity.voice.socket.speex.protocol.CLIENT_COMMAND_SEGMENT_END;
import com.lanveria.entity.voice.socket.speex.protocol.CLIENT_COMMAND_SEGMENT_TRANS;

/**
 * <p>
 * <code>  RecordThread</code>
 * 录音线程，将语音压缩
 * </p>
 * 
 */
public class RecordThread extends Thread {

	private String Tag = "RecordThread";
	/**
	 * In seconds; run passes it times 1000, so waitForServerResponse gets 200000 ms.
	 */
	private final int DEFAULT_TIME_OUT = 200;// 200s 超时
	private boolean isWarrnning = false;

	/**
	 * waitForServerResponse waits on this monitor for up to its timeout.
	 */
	public static byte[] mLocker = new byte[0];// 锁变量
	public static byte[] mSingleLocker = new byte[0];// 单一变量

	/**
	 * Starts at the begin message's sequence and is pre-incremented per message, so begin n gives
	 * chunks n+1, n+2, … and the end message follows the last chunk.
	 */
	private int nSequences;
	private String key;

	private int cutNum;
	private Game mRoomActivty;
	public static AudioRecord audioRecord;
	private int frequency = 8000;// 频率

	private int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private byte[] buffer;
	private int bufferSize;
	private SpeexManager speexManager;

	/**
	 * Resets the manager's counters and key so a previous recording's counts cannot satisfy this
	 * one's response checks.
	 */
	public RecordThread(Game activity, CLIENT_COMMAND_SEGMENT_BEGIN begin) {
		mRoomActivty = activity;
		speexManager = SpeexInfo.speexManager;
		speexManager.sendSpeexCutNum = 0;
		speexManager.responseSpeexCutNum = 0;
		speexManager.responseSpeexCutEnd = false;
		speexManager.mSec = 0;
		speexManager.mUID = 0;
		speexManager.mKey = "";
		nSequences = begin.nSequence;
		key = begin.strMsgKey;
		speexManager.msgSendTrans = CLIENT_COMMAND_SEGMENT_TRANS.getInstance();
		speexManager.msgSendEnd = CLIENT_COMMAND_SEGMENT_END.getInstance();
	}

	/**
	 * Buffer is ten times the minimum size for 8000 Hz mono 16-bit PCM. The new recorder is
	 * returned, not stored; the caller assigns it. If the constructor throws, the null static is
	 * returned and the caller flags a warning.
	 */
	private AudioRecord initRecord() {
		if (audioRecord == null) {
			synchronized (mSingleLocker) {
				if (audioRecord == null) {

					bufferSize = AudioRecord.getMinBufferSize(frequency,
							channelConfiguration, audioEncoding) * 10;
					buffer = new byte[bufferSize];
					try {
						return new AudioRecord(
								MediaRecorder.AudioSource.MIC, frequency,
								channelConfiguration, audioEncoding,
								bufferSize);
					} catch (Exception e) {
						Logger(Tag, "create audioRecord error");
					}
				}
			}
		}
		return audioRecord;
	}

	@Override
	public long getId() {
		return super.getId();
	}

	@Override
	public State getState() {
		return super.getState();
	}

	@Override
	public void interrupt() {
		// Stops and releases the shared recorder before interrupting, so recording halts even if
		// the loop is inside a read.
		if (audioRecord != null) {
			try {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		super.interrupt();
	}

	@Override
	public boolean isInterrupted() {
		return super.isInterrupted();
	}

	@Override
	public void run() {
		try {
			super.run();
			Logger(Tag, "RecordThread run");

			speexManager.sendSpeexCutNum = cutRecordAndSend(key);
			if (!isWarrnning) {
				short nSec = SpeexInfo.getSpeexLen();
				setEndProtocl(key, nSec);
				speexManager.mSender_Speex.sendCutEnd(speexManager.msgSendEnd);
				long responseTime = 0;
				long start = SystemClock.uptimeMillis();
				// Busy-polls without sleeping until every sent chunk is acknowledged. The budget
				// is (sent + 1) * 1500 ms; three chunks allow 6000 ms.
				while (speexManager.sendSpeexCutNum != speexManager.responseSpeexCutNum) {
					Logger(Tag, "SpeexManager.sendSpeexCutNum = "
							+ speexManager.sendSpeexCutNum
							+ "SpeexManager.responseSpeexCutNum = "
							+ speexManager.responseSpeexCutNum + "cut end"
							+ speexManager.responseSpeexCutEnd
							+ "wait for response ...");
					responseTime = SystemClock.uptimeMillis() - start;
					if (responseTime >= (speexManager.sendSpeexCutNum + 1)
							* 1500) {
						Logger(Tag, "cut response timeout");
						isWarrnning = true;
						break;
					}
				}
			}

			// 等待服务器回应
			if (!speexManager.responseSpeexCutEnd && !isWarrnning)
				waitForServerResponse(DEFAULT_TIME_OUT * 1000);

			speexManager.voiceSpeakState = SpeexManager.VOICE_RECODER_END;
			Logger(Tag, "RecordThread onPostExecute");
			if (isWarrnning) {
				Logger(Tag, "voice warrn");
				// On a warning this state is held for about one second before the final idle state.
				speexManager.voiceSpeakState = SpeexManager.VOICE_RECODED_WARN;
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				speexManager.voiceSpeakState = SpeexManager.VOICE_RECODER_END;
			}

			// Reached on both the normal and the warning path, leaving both states idle.
			speexManager.voiceSpeakState = SpeexManager.VOICE_RECODER_IDLE;
			speexManager.speexState = SpeexManager.VOICE_SPEEX_IDLE;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the number of chunks sent. Zero, or -2 for a thrown error, also sets the warning
	 * flag.
	 */
	public int cutRecordAndSend(String Key) {

		try {

			audioRecord = initRecord();

			if (audioRecord == null) {
				isWarrnning = true;
				return 0;
			} else {

				audioRecord.startRecording();
			}

			mRoomActivty.create();
			// Each chunk adds one, and cutNum - 1 is returned: three passes give cutNum 4 and
			// return 3. A throw sets -1, returning -2.
			cutNum = 1;// 第一次循环会用
			Logger(Tag, "voiceSpeaksate = " + speexManager.voiceSpeakState);
			// Records while voiceSpeakState is VOICE_RECODER_SHOW and getVoiceState() is not idle.
			while (speexManager.voiceSpeakState == SpeexManager.VOICE_RECODER_SHOW) {

				// An idle server state ends recording early as a warning.
				if (speexManager.getVoiceState() != SpeexManager.VOICE_SERVER_IDLE) {
					cutNum++;
					Logger(Tag, "cutNum:" + cutNum + "bufferlength "
							+ buffer.length);
					// The whole buffer is encoded, whatever count read reports.
					audioRecord.read(buffer, 0, buffer.length);
					mRoomActivty.encode(buffer, buffer.length);

					setTransProtocl(Key);// 设置数据
					// Without a sender the chunk is still counted in cutNum but not sent.
					if (speexManager.getmSender_Speex() != null) {
						speexManager.mSender_Speex.sendCutTrans(
								speexManager.msgSendTrans);
					}
					mRoomActivty.clear();
				} else {
					Logger(Tag, "SpeexManager.VOICE_SERVER_IDLE, warring");
					isWarrnning = true;
					break;
				}
			}

			audioRecord.stop();
			Logger(Tag, "Recording stop");
		} catch (Throwable t) {
			Logger(Tag, "Recording Failed =" + t.toString());
			cutNum = -1;
		} finally {
			// Runs on every path, including after a throw, so the static recorder is always
			// released and cleared here.
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}

			// A count of zero or less, from no chunks or a failure, is a warning.
			if ((cutNum - 1) <= 0) {
				isWarrnning = true;
			}
		}
		return cutNum - 1;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * 等待服务器回应
	 * 
	 * @param waitTime
	 */
	public void waitForServerResponse(int waitTime) {
		// Elapsed time of at least waitTime counts as a timeout; an earlier wake-up is treated as
		// a response.
		synchronized (mLocker) {

			long tempTime = SystemClock.uptimeMillis();
			try {
				if (!speexManager.responseSpeexCutEnd){
					Logger(Tag, "lock wait" + speexManager.responseSpeexCutEnd);
					mLocker.wait(waitTime);                  
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				speexManager.voiceSpeakState = SpeexManager.VOICE_RECODER_END;
			}
			// Set whether or not the wait was interrupted, then moved to idle before returning.
			speexManager.voiceSpeakState = SpeexManager.VOICE_RECODER_END;
			tempTime = SystemClock.uptimeMillis() - tempTime;
			Logger(Tag, "waitTime :" + tempTime);
			if (tempTime >= waitTime) {
				Logger(Tag, "response timeout");
				isWarrnning = true;
			}
			speexManager.voiceSpeakState = SpeexManager.VOICE_RECODER_IDLE;
		}
	}

	public void setTransProtocl(String Key) {
		// The singleton is reused, so it is reset before the key, next sequence and the activity's
		// encoded content are filled in.
		speexManager.msgSendTrans.reset();
		speexManager.msgSendTrans.strMsgKey = Key;
		speexManager.msgSendTrans.nSequence = ++nSequences;
		speexManager.msgSendTrans.szContent = mRoomActivty.getcontent();
	}

	public void setEndProtocl(String Key, short nSec) {
		// The end message carries the next sequence and the length from SpeexInfo.getSpeexLen.
		speexManager.msgSendEnd.reset();
		speexManager.msgSendEnd.strMsgKey = Key;
		speexManager.msgSendEnd.nSequence = ++nSequences;
		speexManager.msgSendEnd.nSec = nSec;

	}
}
