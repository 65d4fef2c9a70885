/*
 * Dispatches each packet from the voice server by its action code, updating static state in
 * CMD_Speex and SpeexManager and passing packet bodies to the SpeexManager held by SpeexInfo.
 * Login results set CMD_Speex.voiceServerState, and a success also calls
 * VoiceManager.connectSocket(200). The segment acknowledgements for the local user's own recording
 * move SpeexManager.speexState through begin, cut and end. The end case wakes the recording thread
 * waiting on RecordThread.mLocker. Segments pushed from other speakers go to the receiver object
 * held by the manager.
 */
package com.lanveria.entity.voice.socket.speex;

import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.voice.RecordThread;
import com.lanveria.entity.voice.SpeexManager;
import com.lanveria.entity.voice.VoiceManager;

/**
 * 语音包处理类
 *
 */
public class PacketProcesser_Speex {
    private Game mContext;
    public static final int PACKET_INIT_SIZE = 1000;
    public static final int PACKET_EXTEND_SIZE = 100;
    private SpeexManager speexManager;

    public PacketProcesser_Speex(Game context) {
        this.mContext = context;
        // The manager reference is copied once, here. A later SpeexInfo.initSpeexManager call does
        // not update this field, so initSpeexManager must have run before construction or every
        // case that uses speexManager throws a NullPointerException.
        speexManager = SpeexInfo.speexManager;
    }

    public void pro(DataPacket_Speex packet, int actionCode) {
        CMD_Speex.toProString(actionCode);
        switch (actionCode) {
            case CMD_Speex.SERVER_COMMAND_LOGIN_SUCCESS:
                CMD_Speex.voiceServerState = CMD_Speex.SERVER_COMMAND_LOGIN_SUCCESS;
                VoiceManager.connectSocket(200);
                break;
            case CMD_Speex.SERVER_COMMAND_LOGIN_FAILED:
                CMD_Speex.voiceServerState = CMD_Speex.SERVER_COMMAND_LOGIN_FAILED;
                speexManager.processLoginFailed(packet);
                break;
            case CMD_Speex.SERVER_COMMAND_LOGOUT_SUCCESS:
                // The sender is closed only when present, then both sender and receiver references
                // are dropped and the client counts as logged out.
                CMD_Speex.voiceServerState = CMD_Speex.CLIENT_COMMAND_INIT;
                if (speexManager.mSender_Speex != null)
                    speexManager.mSender_Speex.close();
                speexManager.setmSender_Speex(null);
                speexManager.mReceive_Speex = null;
                break;
            case CMD_Speex.SERVER_COMMAND_RECV_MSG_SUCC:
                // Only this case calls readBegin on the packet before handing it over.
                packet.readBegin();
                speexManager.getVoiceContent(packet);
                break;
            case CMD_Speex.SERVER_COMMAND_GET_INDEX_SUCC:
                speexManager.getVoiceCount(packet);
                break;
            case CMD_Speex.SERVER_COMMAND_SEGMENT_BEGIN:
                Log.i("voice",
                        "packerProcesser_speex --> SEGMENT_BEGIN "
                                + SpeexManager.getVoiceState());
                // A begin acknowledgement that arrives while the voice state is idle does not move
                // to the begin state. Instead it is answered with VoiceManager.sendAudioError.
                if (SpeexManager.getVoiceState() != SpeexManager.VOICE_SERVER_IDLE) {
                    SpeexManager.speexState = SpeexManager.VOICE_SPEEX_BEGIN;
                    SpeexManager.voiceSpeakState = SpeexManager.VOICE_RECODER_SHOW;
                } else {
                    VoiceManager.sendAudioError();
                }
                break;
            case CMD_Speex.SERVER_COMMAND_SEGMENT_TRANS:
                SpeexManager.speexState = SpeexManager.VOICE_SPEEX_CUT;
                // Counts the transfer acknowledgements received for the current recording.
                SpeexManager.responseSpeexCutNum++;
                break;
            case CMD_Speex.SERVER_COMMAND_SEGMENT_BEGIN_PUSH:
                // These three cases require mReceive_Speex to be non-null; a logout success sets it to
                // null.
                speexManager.mReceive_Speex.receiveCutBegin(packet);
                break;
            case CMD_Speex.SERVER_COMMAND_SEGMENT_TRANS_PUSH:
                speexManager.mReceive_Speex.receiveCutTrans(packet);
                break;
            case CMD_Speex.SERVER_COMMAND_SEGMENT_END_PUSH:
                speexManager.mReceive_Speex.receiveCutEnd(packet);
                break;
            case CMD_Speex.SERVER_COMMAND_SEGMENT_END:
                // 唤醒等待分段结束的录音线程
                synchronized (RecordThread.mLocker) {
                    SpeexManager.speexState = SpeexManager.VOICE_SPEEX_END;
                    SpeexManager.voiceSpeakState = SpeexManager.VOICE_RECODER_IDLE;
                    SpeexManager.responseSpeexCutEnd = true;
                    // notify wakes one thread waiting on the monitor. The three flags above are
                    // written under the same lock, so that thread sees the end state once it gets
                    // the lock back.
                    RecordThread.mLocker.notify();
                    SpeexManager.Logger("RecordThread", "cut end");

                }
                break;
            // Codes not listed above are ignored without logging.
            default:

                break;
        }

    }

}
