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
        speexManager = SpeexInfo.speexManager;
    }

    /**
     * Dispatches one packet by its action code; codes not listed here are ignored.
     */
    public void pro(DataPacket_Speex packet, int actionCode) {
        CMD_Speex.toProString(actionCode);
        switch (actionCode) {
            case 8193:
                CMD_Speex.voiceServerState = 8193;
                VoiceManager.connectSocket(200);
                break;
            case 8194:
                CMD_Speex.voiceServerState = 8194;
                speexManager.processLoginFailed(packet);
                break;
            case 8195:
                // The sender is closed only when present, then both sender and receiver references
                // are dropped and the client counts as logged out.
                CMD_Speex.voiceServerState = CMD_Speex.CLIENT_COMMAND_INIT;
                if (speexManager.mSender_Speex != null)
                    speexManager.mSender_Speex.close();
                speexManager.setmSender_Speex(null);
                speexManager.mReceive_Speex = null;
                break;
            case 8213:
                // Only this case calls readBegin before handing the packet on; the other handlers
                // receive it as passed.
                packet.readBegin();
                speexManager.getVoiceContent(packet);
                break;
            case 8211:
                speexManager.getVoiceCount(packet);
                break;
            case 8217:
                Log.i("voice",
                        "packerProcesser_speex --> SEGMENT_BEGIN "
                                + SpeexManager.getVoiceState());
                // A non-zero voice state switches into the speaking state; zero reports an audio
                // error instead.
                if (SpeexManager.getVoiceState() != 0) {
                    SpeexManager.speexState = 8193;
                    SpeexManager.voiceSpeakState = 4102;
                } else {
                    VoiceManager.sendAudioError();
                }
                break;
            case 8224:
                SpeexManager.speexState = 8194;
                SpeexManager.responseSpeexCutNum++;
                break;
            case 8226:
                // These three cases require mReceive_Speex to be non-null; case 8195 sets it to
                // null.
                speexManager.mReceive_Speex.receiveCutBegin(packet);
                break;
            case 8227:
                speexManager.mReceive_Speex.receiveCutTrans(packet);
                break;
            case 8228:
                speexManager.mReceive_Speex.receiveCutEnd(packet);
                break;
            case 8225:
                // 唤醒等待分段结束的录音线程
                synchronized (RecordThread.mLocker) {
                    // All three fields are written while holding the lock, so the thread woken by
                    // notify sees them together. notify wakes only one waiting thread.
                    SpeexManager.speexState = 8195;
                    SpeexManager.voiceSpeakState = 4097;
                    SpeexManager.responseSpeexCutEnd = true;
                    RecordThread.mLocker.notify();
                    SpeexManager.Logger("RecordThread", "cut end");

                }
                break;
            default:

                break;
        }

    }

}
