package com.lanveria.customer.service.record;

import android.content.Context;

import java.io.File;

/**
 * The VIP chat's voice recorder, as far as the chat screen needs it to compile and open: it keeps
 * its state and records nothing. The recording itself comes with the voice-message work.
 */
public class VoiceRecorder {

	public interface RecorderListener {
		void onRecordError(int error);

		void onRecordingChanged(int state);
	}

	private final Context context;
	private RecorderListener listener;
	private int state;
	private File sampleFile;

	public VoiceRecorder(Context context) {
		this.context = context;
	}

	public void setListener(RecorderListener listener) {
		this.listener = listener;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		if (listener != null) {
			listener.onRecordingChanged(state);
		}
	}

	public void setError(int error) {
		if (listener != null) {
			listener.onRecordError(error);
		}
	}

	public File getSampleFile() {
		return sampleFile;
	}

	public int getAmplitude() {
		return 0;
	}

	public void startRecording(int outputFormat, String name, String extension, boolean highQuality, long maxBytes) {
	}

	public void stop() {
		setState(0);
	}

	public void reset() {
		stop();
		sampleFile = null;
	}
}
