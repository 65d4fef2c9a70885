/*
 * Takes voice-chat requests as a group string plus a JSON info string, decodes the JSON and writes
 * the values into static state in SpeexInfo and SpeexManager, which the speex manager, the audio
 * track and the other methods here read. No method here uses the group string. startRecord and
 * recordOver switch voiceSpeakState and isSendSpeexIng, and both act only once voiceServerState
 * reports LOGIN_SUCCESS, a login that openSpeex asks for through init and sendLogin_speex.
 * Playback plays bytes stored for a key as 8000 Hz mono 16-bit PCM through the single static
 * AudioTrack in SpeexInfo. The static notifiers send results back to Lua as JSON with an action
 * code from 1 to 4 through callLua.
 */
package com.lanveria.entity.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.sysInfo.PermissionManager;
import com.lanveria.entity.voice.socket.speex.CMD_Speex;
import com.lanveria.entity.voice.socket.speex.SpeexInfo;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

public class VoiceManager {

    /**
     * Name of the Lua function that callLua invokes after storing the JSON result.
     */
    public static final String LUA_RESPOND_FUNC = "socket_voice_response";
    /**
     * callLua uses this as both the dictionary name and the key under which the JSON result is
     * stored.
     */
    public static final String LUA_RESPOND_GROUP = "socket_voice_group";

    /**
     * Reads the connection settings from strInfo and stores them in SpeexInfo, then asks the speex
     * manager to init and log in. A JSON error stops parsing at the failing key, so keys after it
     * keep their zero or empty defaults, and those defaults are still stored.
     */
    public void openSpeex(String strGroup, String strInfo) {
        int gameId = 0;
        long mid = 0;
        int roomId = 0;
        int port = 0;
        String mnick = "";
        String ip = "";
        try {
            JSONObject jsonObject = new JSONObject(strInfo);
            gameId = jsonObject.getInt("gameId");
            mid = jsonObject.getLong("mid");
            roomId = jsonObject.getInt("roomId");
            mnick = jsonObject.getString("nick");
            ip = jsonObject.getString("ip");
            port = jsonObject.getInt("port");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SpeexInfo.setRoomId(roomId);
        SpeexInfo.setGameID(gameId);
        SpeexInfo.setMid(mid);
        SpeexInfo.setMnick(mnick);
        SpeexInfo.setIp(ip);
        SpeexInfo.setPort(port);
        // init runs before sendLogin_speex. With no speex manager the settings are still stored,
        // but no login is sent.
        if (SpeexInfo.speexManager != null) {
            SpeexInfo.speexManager.init();
            SpeexInfo.speexManager.sendLogin_speex();
        }
    }

    /**
     * Stores the listener ids from the comma-separated uids value. When the voice and server
     * states allow it, marks recording as started and records its start time.
     */
    public void startRecord(String strGroup, String strInfo) {
        String uids = "";
        try {
            JSONObject jsonObject = new JSONObject(strInfo);
            uids = jsonObject.getString("uids");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The permission check and the uid list update run on every call, whether or not recording
        // then starts.
        PermissionManager.getInstance().checkAudioPermissions();
        ArrayList<Integer> muids = new ArrayList<Integer>();
        if (uids != null && !uids.equals("")) {
            String[] uid = uids.split(",");
            for (int i = 0; i < uid.length; i++) {
                // Each entry must be a decimal integer, because Integer.valueOf runs outside the
                // try. An entry such as "a", or the empty piece in "3,,17", throws
                // NumberFormatException out of this method before setUserIDs runs. "3,17" gives
                // [3, 17].
                muids.add(Integer.valueOf(uid[i]));
            }
        }
        SpeexInfo.setUserIDs(muids);
        // newClickTime is stamped before the state checks, so it records every press, even when
        // recording is refused.
        SpeexManager.newClickTime = System.currentTimeMillis();
        Log.i("voice", "startRecord - " + SpeexManager.getVoiceState() + ", state = " + CMD_Speex.voiceServerState
                + ", uids = " + uids);
        // Recording starts only when the voice state is not PROCESS, SENDING or RECODER_SEND_ING and
        // the server state is LOGIN_SUCCESS. Toast type 1 is shown only when the voice state allows
        // recording but the server state is not LOGIN_SUCCESS.
        if (SpeexManager.getVoiceState() != SpeexManager.VOICE_SERVER_PROCESS
                && SpeexManager.getVoiceState() != SpeexManager.VOICE_SERVER_SENDING
                && SpeexManager.getVoiceState() != SpeexManager.VOICE_RECODER_SEND_ING) {
            if (CMD_Speex.voiceServerState == CMD_Speex.SERVER_COMMAND_LOGIN_SUCCESS) {
                SpeexManager.voiceSpeakState = SpeexManager.VOICE_RECODER_START;
                SpeexManager.isSendSpeexIng = true;
                SpeexInfo.setStartRecordTime(System.currentTimeMillis());
            } else {
                showToast(1);
            }
        }
    }

    /**
     * With the server logged in, moves to RECODER_SEND_ING, clears isSendSpeexIng and stamps the
     * end time. Afterwards, if getVoiceState reports SERVER_DISABLE, voiceSpeakState is
     * overwritten with RECORD_SHOW_TOAST, so that check wins when both apply.
     */
    public void recordOver(String strGroup, String strInfo) {
        Log.i("voice", "recordOver - " + SpeexManager.getVoiceState() + ", vo - " + CMD_Speex.voiceServerState);
        if (CMD_Speex.voiceServerState == CMD_Speex.SERVER_COMMAND_LOGIN_SUCCESS) {
            SpeexManager.voiceSpeakState = SpeexManager.VOICE_RECODER_SEND_ING;
            SpeexManager.isSendSpeexIng = false;
            SpeexInfo.setEndRecordTime(System.currentTimeMillis());
        }
        if (SpeexManager.getVoiceState() == SpeexManager.VOICE_SERVER_DISABLE) {
            SpeexManager.voiceSpeakState = SpeexManager.VOICE_RECORD_SHOW_TOAST;
        }
        // lastClickTime is stamped on every call, even when the server state is not LOGIN_SUCCESS.
        SpeexManager.lastClickTime = System.currentTimeMillis();

    }

    /**
     * Dispatches on mtype. 0 finishes a recording like recordOver but does not stamp
     * lastClickTime. 3 stops and releases the current track. Any other value toggles or starts
     * playback of the clip stored under mKey. A parse failure leaves type 0 and an empty mKey, so
     * it takes the recording branch.
     */
    public void startPlay(String strGroup, String strInfo) {
        int type = 0;
        String mKey = "";
        try {
            JSONObject jsonObject = new JSONObject(strInfo);
            mKey = jsonObject.getString("mKey");
            type = jsonObject.getInt("mtype");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("voice", "startPlay type = " + type + " , mKey = " + mKey);
        if (type == 0) {
            if (CMD_Speex.voiceServerState == CMD_Speex.SERVER_COMMAND_LOGIN_SUCCESS) {
                SpeexManager.voiceSpeakState = SpeexManager.VOICE_RECODER_SEND_ING;
                SpeexManager.isSendSpeexIng = false;
                SpeexInfo.setEndRecordTime(System.currentTimeMillis());
            }
            if (SpeexManager.getVoiceState() == SpeexManager.VOICE_SERVER_DISABLE) {
                SpeexManager.voiceSpeakState = SpeexManager.VOICE_RECORD_SHOW_TOAST;
            }
        } else if (type == 3) {
            // The key's state becomes 3 only when a track exists; with no track nothing is
            // recorded for the key.
            if (SpeexInfo.track != null) {
                SpeexInfo.speexManager.mKeyStateMap.put(mKey, 3);
                SpeexInfo.track.stop();
                SpeexInfo.track.release();
            }
        } else {
            // Pressing the key that played last toggles the existing track: playing goes to paused
            // with state 2, and paused goes back to playing with state 1. A stopped track falls
            // through and the clip is rebuilt.
            if (mKey.equals(SpeexInfo.lastPlayKey)) {
                if (SpeexInfo.track != null && SpeexInfo.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    SpeexInfo.speexManager.mKeyStateMap.put(mKey, 2);
                    SpeexInfo.track.pause();
                    return;
                } else if (SpeexInfo.track != null && SpeexInfo.track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                    SpeexInfo.speexManager.mKeyStateMap.put(mKey, 1);
                    SpeexInfo.track.play();
                    return;
                }
            }
            // State 1 is set before the clip is looked up, so it stays set even when no bytes
            // exist and the method returns early.
            SpeexInfo.speexManager.mKeyStateMap.put(mKey, 1);
            // A track that is playing or paused is stopped and released before a new one replaces
            // it in SpeexInfo.track.
            if (SpeexInfo.track != null && SpeexInfo.track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                SpeexInfo.track.stop();
                SpeexInfo.track.release();
            }
            UserVoiceDesc voiceDesc = SpeexInfo.speexManager.getmKeyToUserVoice().get(mKey);
            byte[] bufByte = voiceDesc == null ? null : voiceDesc.getSzContent(mKey);
            // With no stored bytes the method returns without creating a track, and lastPlayKey
            // keeps its old value.
            if (bufByte == null) {
                return;
            }
            // A static track must hold the whole clip, so the buffer is the larger of the minimum
            // size and the clip length. At 8000 Hz mono 16-bit, 16000 bytes is one second of sound
            // and becomes the buffer size when it exceeds the minimum.
            int bufsize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (bufsize <= bufByte.length) {
                bufsize = bufByte.length;
            }
            // In MODE_STATIC the whole clip is written once before play, and write can accept no
            // more than the buffer size chosen above.
            SpeexInfo.track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufsize, AudioTrack.MODE_STATIC);
            if (bufByte != null) {
                SpeexInfo.track.write(bufByte, 0, bufByte.length);
                SpeexInfo.track.play();
            }
            // Remembered so the next press on the same key pauses or resumes instead of
            // restarting.
            SpeexInfo.lastPlayKey = mKey;
        }
    }

    public void logoutSpeex(String strGroup, String strInfo) {
        if (SpeexInfo.speexManager != null) {
            SpeexInfo.speexManager.logout();
        }
    }

    /**
     * 游戏退出，speex退出
     */
    public void exitSpeex(String strGroup, String strInfo) {
        if (SpeexInfo.speexManager != null) {
            SpeexInfo.speexManager.voiceExit();
        }
    }

    /**
     * Turns auto play on when auto is 1 and off for any other value. If strInfo cannot be parsed,
     * onFlag stays 1 and auto play is turned on.
     */
    public void setAutoPlay(String strGroup, String strInfo) {
        int onFlag = 1;
        try {
            JSONObject jsonObject = new JSONObject(strInfo);
            onFlag = jsonObject.getInt("auto");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (onFlag == 1) { // 自动
            SpeexInfo.setAutoPlay(true);
        } else { // 点击
            SpeexInfo.setAutoPlay(false);
        }
    }

    /**
     * A parse failure passes 0 to setShield.
     */
    public void setShielding(String strGroup, String strInfo) {
        int mtype = 0;
        try {
            JSONObject jsonObject = new JSONObject(strInfo);
            mtype = jsonObject.getInt("mtype");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SpeexInfo.setShield(mtype);
    }

    /**
     * Replaces both the user id list and the play id list from comma-separated strings, parsed as
     * in startRecord. The keys are read in order, so if playIds is missing the uids are still
     * applied and the play list is set empty.
     */
    public void updateUids(String strGroup, String strInfo) {
        Log.d("janroid", strInfo);
        String uids = "";
        String playIds = "";
        try {
            JSONObject jsonObject = new JSONObject(strInfo);
            uids = jsonObject.getString("uids");
            playIds = jsonObject.getString("playIds");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Integer> muids = new ArrayList<Integer>();
        if (uids != null && !uids.equals("")) {
            String[] uid = uids.split(",");
            for (int i = 0; i < uid.length; i++) {
                muids.add(Integer.valueOf(uid[i]));
            }
        }
        ArrayList<Integer> playIDs = new ArrayList<Integer>();
        if (playIds != null && !playIds.equals("")) {
            String[] playid = playIds.split(",");
            for (int i = 0; i < playid.length; i++) {
                playIDs.add(Integer.valueOf(playid[i]));
            }
        }
        SpeexInfo.setPlayIDs(playIDs);
        SpeexInfo.setUserIDs(muids);
    }

    /**
     * On a ThreadTask worker, deletes the whole voice folder under the temp path when it measures
     * more than 60 in the units SDTools.getDirSize returns. The UI callbacks do nothing.
     */
    public void initVoiceDir(String strGroup, String strInfo) {
        ThreadTask.start(null, null, false, new OnThreadTask() {
            @Override
            public void onThreadRun() {
                File file = new File(SDTools.getTempPath() + File.separator + "voice");
                double size = SDTools.getDirSize(file);
                if (size > 60) {
                    SDTools.deleteDir(file);
                }
            }

            @Override
            public void onAfterUIRun() {
            }

            @Override
            public void onUIBackPressed() {
            }
        });
    }

    /**
     * Reports a voice clip to Lua with action 1; uid, mKey, nSec and isPlay are passed through
     * unchanged.
     */
    public static void addVoiceToHistory(int uid, String mKey, short nSec, int isPlay) {
        Log.i("voice", "addVoiceToHistory uid = " + uid + ", mKey = " + mKey);
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("uid", uid);
        map.put("mKey", mKey);
        map.put("nSec", nSec);
        map.put("isPlay", isPlay);
        map.put("action", 1);
        callLua(map);
    }

    /**
     * 流程错误
     */
    public static void sendAudioError() {
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("action", 4);
        callLua(map);
    }

    /**
     * Reports the connection result to Lua with action 3 and the caller's connect value.
     */
    public static void connectSocket(int connect) {
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("connect", connect);
        map.put("action", 3);
        callLua(map);
    }

    /**
     * Action 2. startRecord sends msgType 1 when voiceServerState is not LOGIN_SUCCESS.
     */
    public static void showToast(int msgType) {
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("msgType", msgType);
        map.put("action", 2);
        callLua(map);
    }

    /**
     * Serializes the map to JSON on the calling thread. On the Lua thread it then stores the
     * string and only afterwards calls LUA_RESPOND_FUNC. A null map is replaced with an empty one.
     */
    public static void callLua(TreeMap<String, Object> map) {
        if (map == null) {
            map = new TreeMap<String, Object>();
        }
        // The string is built now and captured as a final value, so changes to map after this call
        // do not reach Lua.
        final String result = new JsonUtil(map).toString();
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            public void run() {
                AppActivity.dict_set_string(LUA_RESPOND_GROUP, LUA_RESPOND_GROUP, result);
                Log.i("voice", "************************** voice callLua result = " + result);
                AppActivity.call_lua(LUA_RESPOND_FUNC);
            }
        });
    }
}
