/*
 * Holds the voice-room speaker count and level as mutable statics, set to 30 and 5 when the class
 * loads.
 */
package com.lanveria.entity.voice;

public class VoiceConstants {
	public static short room_voice_speaker_count;
	public static int room_voice_speaker_level;
	public static final short room_voice_speaker_count_Defaut = 30;

	static{
		room_voice_speaker_count = room_voice_speaker_count_Defaut;
		room_voice_speaker_level = 5;
	}
}
