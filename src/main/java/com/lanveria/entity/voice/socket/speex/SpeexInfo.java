/*
 * Process-wide static holder for one voice chat session: the server address, the game, room and
 * user identity, the ids whose audio may be played, the recording timestamps, and the shared
 * SpeexManager and AudioTrack. Every member is static, so all callers read and write one shared
 * state with no synchronization. initSpeexManager builds the manager lazily with Game.mGame. It
 * has to run before PacketProcesser_Speex is constructed, because that class copies speexManager
 * once. getSpeexLen computes the message length in seconds from the start and end record times.
 */
package com.lanveria.entity.voice.socket.speex;

import android.media.AudioTrack;

import com.lanveria.activity.Game;
import com.lanveria.entity.voice.SpeexManager;

import java.util.ArrayList;

/**
 * 系统获取info类
 *
 *
 */
public class SpeexInfo {
    private static int port;
    public static AudioTrack track;
    public static SpeexManager speexManager;

    public static final int NATIVE_ACTION_ADDHISTORY = 1;
    public static final int NATIVE_ACTION_TOAST = 2;
    public static final int NATIVE_ACTION_CONNECT = 3;
    public static final int NATIVE_ACTION_SENDERROR = 4;

    private static String ip;
    private static int gameID = 1006;
    private static int roomId;
    private static long mid;
    private static String mnick;
    private static int openAi;
    private static ArrayList<Integer> userIDs;
    private static short speexLen;
    private static int playerNum;
    private static boolean autoPlay = true;
    private static long startRecordTime;
    private static long endRecordTime;
    private static int shield;

    /**
     * Linear scan of playIDs, which returns false for an empty list. setPlayIDs must have been
     * given a non-null list first, because iterating null throws a NullPointerException.
     */
    public static boolean isPlayID(int bid) {
        for (int id : playIDs) {
            if (id == bid) {
                return true;
            }
        }
        return false;
    }

    private static ArrayList<Integer> playIDs;

    public static void initSpeexManager() {
        // The null check makes repeated calls keep the first manager. Game.mGame must already be
        // set when the first call happens.
        if (speexManager == null) {
            speexManager = new SpeexManager(Game.mGame);
            speexManager.init();
        }
    }

    public static String lastPlayKey;

    public static int getPort() {
        return port;
    }

    public static void setPort(int port) {
        SpeexInfo.port = port;
    }

    public static String getIp() {
        return ip;
    }

    public static void setIp(String ip) {
        SpeexInfo.ip = ip;
    }

    /**
     * The id is narrowed to short, so values above 32767 wrap: 40000 becomes -25536.
     */
    public static short getGameID() {
        return (short) gameID;
    }

    public static void setGameID(int gameID) {
        SpeexInfo.gameID = gameID;
    }

    public static int getRoomId() {
        return roomId;
    }

    public static void setRoomId(int roomId) {
        SpeexInfo.roomId = roomId;
    }

    public static long getMid() {
        return mid;
    }

    public static void setMid(long mid) {
        SpeexInfo.mid = mid;
    }

    public static String getMnick() {
        return mnick;
    }

    public static void setMnick(String mnick) {
        SpeexInfo.mnick = mnick;
    }

    public static int getOpenAi() {
        return openAi;
    }

    public static void setOpenAi(int openAi) {
        SpeexInfo.openAi = openAi;
    }

    public static ArrayList<Integer> getUserIDs() {
        return userIDs;
    }

    public static void setUserIDs(ArrayList<Integer> userIDs) {
        SpeexInfo.userIDs = userIDs;
    }

    /**
     * Converts the recorded span from milliseconds to whole seconds, rounding half up, and clamps
     * the result at 0. For example, start 1000 and end 3600 give 2600 ms, which is 2.6, plus 0.5
     * is 3.1, so the result is 3. An end time before the start, such as a span of -2000, gives
     * -1.5, which casts to -1 and is clamped to 0.
     */
    public static short getSpeexLen() {
        long time = endRecordTime - startRecordTime;
        double d = time / 1000.0;
        // The short cast truncates toward zero, so adding 0.5 first rounds positive values to the
        // nearest second. A span of 1400 ms gives 1.
        short len = (short) (d + 0.5);
        if (len < 0) {
            len = 0;
        }
        return len;
    }

    public static void setSpeexLen(short speexLen) {
        SpeexInfo.speexLen = speexLen;
    }

    public static int getPlayerNum() {
        return playerNum;
    }

    public static void setPlayerNum(int playerNum) {
        SpeexInfo.playerNum = playerNum;
    }

    public static boolean isAutoPlay() {
        return autoPlay;
    }

    public static void setAutoPlay(boolean autoPlay) {
        SpeexInfo.autoPlay = autoPlay;
    }

    public static long getStartRecordTime() {
        return startRecordTime;
    }

    public static void setStartRecordTime(long startRecordTime) {
        SpeexInfo.startRecordTime = startRecordTime;
    }

    public static long getEndRecordTime() {
        return endRecordTime;
    }

    public static void setEndRecordTime(long endRecordTime) {
        SpeexInfo.endRecordTime = endRecordTime;
    }

    public static int getShield() {
        return shield;
    }

    public static void setShield(int shield) {
        SpeexInfo.shield = shield;
    }

    public static ArrayList<Integer> getPlayIDs() {
        return playIDs;
    }

    public static void setPlayIDs(ArrayList<Integer> playIDs) {
        SpeexInfo.playIDs = playIDs;
    }
}
