/*
 * Runs on its own thread to turn a received voice message into sound: the chunk list is joined,
 * decoded through the Game object and stored as a UserVoiceDesc under its key. With auto-play on,
 * the 8 kHz 16-bit mono PCM plays through an AudioTrack while a polling loop follows pause and
 * resume states in mKeyStateMap; otherwise the message is marked as waiting. SpeexManager statics
 * (voicePlayState, mUID, mKey, mSec) are shared and reset in finally and interrupt.
 */
package com.lanveria.entity.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.voice.socket.speex.SpeexInfo;

import java.util.ArrayList;

public class PlayThread extends Thread {
    private final String Tag = "PlayThread";
    private ArrayList<byte[]> mContentList;
    private AudioTrack track;
    private int count;
    private Game mRoomActivity;
    private SpeexManager speexManager;
    private short nSec;
    private int UID;
    private String mKey;
    private String iconUrl;
    private String name;
    private static final int PAUSE_DURATION = 3000;

    public PlayThread(Game g, ArrayList<byte[]> lst, short nSec, int UID, String key) {
        mContentList = lst;
        count = mContentList.size();
        mRoomActivity = g;
        speexManager = SpeexInfo.speexManager;
        this.nSec = nSec;
        this.UID = UID;
        this.mKey = key;
    }

    @Override
    public void run() {
        super.run();
        // An empty list returns before any shared SpeexManager state is touched.
        if (mContentList.size() <= 0) {
            return;
        }
        Log.d(Tag, "play thread run");
        // The join relies on every chunk having the first chunk's length: 5 chunks of 20 bytes
        // give a 100-byte buffer with chunk i at offset 20*i.
        byte[] contentByte = new byte[mContentList.get(0).length * count];
        for (int i = 0; i != mContentList.size(); i++) {
            System.arraycopy(mContentList.get(i), 0, contentByte, mContentList.get(0).length
                    * i, mContentList.get(0).length);
        }
        try {
            SpeexManager.voicePlayState = true;
            mRoomActivity.create();
            Log.d(Tag, "thread speex create");
            mRoomActivity.clear();
            Log.d(Tag, "解码之前:" + contentByte.length);
            byte[] content = mRoomActivity.decode(contentByte, contentByte.length);
            Log.d(Tag, "解码之后:" + content.length);
            Log.d(Tag, "thread speex decode");

            Log.d(Tag, "加头文件之后:" + content.length);
            Log.d(Tag, "thread speex header");

            UserVoiceDesc userVoiceDesc = new UserVoiceDesc(UID, mKey, name,nSec);
            // When setSzContent returns true, this key's entry in mVoiceMap is dropped; the new
            // description then replaces any earlier one in the key map.
            if (userVoiceDesc.setSzContent(content)) {// 内容需要更新时
                speexManager.mVoiceMap.remove(mKey);
            }
            speexManager.getmKeyToUserVoice().put(mKey, userVoiceDesc);

            // 是否允许播放
            if (SpeexManager.isBlockDisable(UID)) {
                SpeexManager.voicePlayState = false;
                if (SpeexInfo.isAutoPlay()) { // 自动播放
                    VoiceManager.addVoiceToHistory(UID, mKey, nSec, 1);
                    // The message being played is published in SpeexManager statics; finally
                    // resets mUID and mSec to 0, while mKey is cleared only by interrupt.
                    SpeexManager.mUID = UID;
                    SpeexManager.mKey = mKey;
                    SpeexManager.mSec = nSec;
                    speexManager.mKeyStateMap.put(mKey, 1);
                    // One second is 16000 bytes, so a 3-second clip is about 48000; the buffer
                    // takes the larger of that and the platform minimum, since MODE_STATIC needs
                    // the whole clip written before play.
                    int minBufferSize = AudioTrack.getMinBufferSize(8000,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

                    int bufferSize = content.length;

                    if (minBufferSize > bufferSize) {
                        bufferSize = minBufferSize;
                    }
                    track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                            bufferSize, AudioTrack.MODE_STATIC);
                    track.write(content, 0, content.length);
                    long pauseStartTime = 0;
                    long playTime = SystemClock.uptimeMillis();
                    track.play();
                    // The loop ends once stop below sets the state to stopped; polling every 500
                    // ms means pause, resume and stop react with up to that delay.
                    while (track != null && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        Log.d(Tag, "track is playing ..." + track.getPlayState());
                        Thread.sleep(500);
                        Integer iState = speexManager.mKeyStateMap.get(mKey);
                        if (iState != null) {
                            // State 2 while playing pauses and adds the time since playTime to
                            // this key's stored total, so 1200 ms played stores 1200.
                            if (iState == 2
                                    && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                // playing ->
                                // pause
                                track.pause();
                                pauseStartTime = SystemClock.uptimeMillis();
                                Long pauseVoicePlayedTime = 0l;
                                if (speexManager.pauseVoicePlayedTimeMap.containsKey(mKey)) {
                                    pauseVoicePlayedTime = speexManager.pauseVoicePlayedTimeMap.get(mKey);
                                }
                                speexManager.pauseVoicePlayedTimeMap.put(mKey,
                                        SystemClock.uptimeMillis() - playTime + pauseVoicePlayedTime);
                            } else if (iState == 1
                                    && track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                                // pause ->
                                // play
                                track.play();
                                // State 1 while paused resumes, and playTime restarts so a later
                                // pause adds only the new stretch.
                                playTime = SystemClock.uptimeMillis();

                            }
                        }

                        // Playback stops once time since the last resume reaches (nSec + 1)
                        // seconds minus the stored total: nSec 3 with 1200 ms stored stops after
                        // 2800 ms more; a pause over 3000 ms also stops it.
                        Long pauseVoicePlayedTime = 0l;
                        if (speexManager.pauseVoicePlayedTimeMap.containsKey(mKey)) {
                            pauseVoicePlayedTime = speexManager.pauseVoicePlayedTimeMap.get(mKey);
                        }
                        // 播放满(nSec + 1)秒或暂停超时后停止
                        if ((track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && SystemClock
                                .uptimeMillis() - playTime >= ((nSec + 1) * 1000 - pauseVoicePlayedTime))
                                || (track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED && SystemClock
                                        .uptimeMillis() - pauseStartTime > PAUSE_DURATION)) {
                            track.stop();
                            track.release();
                        }

                    }

                } else {// 不能自动播放
                    // Without auto-play, the sender's own message gets state 3 and another user's
                    // gets state 0 and raises the unread count; history gets flag 0, versus 1 for
                    // auto-play.
                    if (SpeexInfo.getMid() == UID) {// 显示待播放给自己
                        Log.i("voice", "playThread --> 自己的语音");
                        speexManager.mKeyStateMap.put(mKey, 3);
                    } else {
                        Log.i("voice", "playThread --> 别人的语音");
                        speexManager.mKeyStateMap.put(mKey, 0);
                        speexManager.unReadMsgCount++;// 记录未读消息数目
                    }
                    Log.i("voice", "playThread --> 未播放显示语音");
                    speexManager.mKeyneedShowMap.put(mKey, SystemClock.uptimeMillis());
                    VoiceManager.addVoiceToHistory(UID, mKey, nSec, 0);
                }
                SpeexManager.voicePlayState = false;

            } else {
                // 屏蔽用户播放冲突解决
                SpeexManager.voicePlayState = false;
            }
            sleep(1000);
            Log.d(Tag, "thread play end");
        } catch (Exception e) {
            // Any failure, including an InterruptedException from a sleep, stops and releases the
            // track if one exists.
            if (track != null) {
                try {
                    track.stop();
                    track.release();
                    track = null;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            Log.d(Tag, "play thread error");
        } finally {
            SpeexManager.voicePlayState = false;
            SpeexManager.mUID = 0;
            SpeexManager.mSec = 0;
        }
    }

    /**
     * Clears the shared playback statics, mKey included, before interrupting, so they are reset
     * even while run is still sleeping.
     */
    @Override
    public void interrupt() {
        SpeexManager.mUID = 0;
        SpeexManager.mKey = "";
        SpeexManager.mSec = 0;
        SpeexManager.voicePlayState = false;
        super.interrupt();
    }

    @Override
    public boolean isInterrupted() {
        return super.isInterrupted();
    }

}
