package com.lanveria.customer.service.record;

import android.content.Context;

import com.lanveria.customer.service.utils.IMFileHelper;

import java.io.File;
import java.io.IOException;

/**
 * The VIP chat's voice recorder: records into IMFileHelper.getVoiceDir through
 * LanveriaKefuIMRecorderService. The service's broadcast sets the state to recording (the chat's
 * receiver calls setState); stop and reset set it back to idle at once.
 */
public class VoiceRecorder {

	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;

	public interface RecorderListener {
		void onRecordError(int error);

		void onRecordingChanged(int state);
	}

	private final Context context;
	private RecorderListener listener;
	private int state = IDLE_STATE;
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
		if (this.state == state) {
			return;
		}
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

	/**
	 * The file of the recording running or last started, null after reset.
	 */
	public File getSampleFile() {
		return sampleFile;
	}

	/**
	 * The input level since the last call, 0 (silence) to 6.
	 */
	public int getAmplitude() {
		return LanveriaKefuIMRecorderService.getMaxAmplitude() * 7 / 32768;
	}

	/**
	 * Records into name + extension in the voice folder; maxBytes -1 sets no size limit.
	 */
	public void startRecording(int outputFormat, String name, String extension, boolean highQuality, long maxBytes) {
		stop();
		File file = new File(IMFileHelper.getVoiceDir(context), name + extension);
		try {
			// The file is there from the start, whether or not the recorder has written to it yet.
			file.createNewFile();
		} catch (IOException e) {
			setError(LanveriaKefuIMRecorderService.STORAGE_ACCESS_ERROR);
			return;
		}
		if (LanveriaKefuIMRecorderService.startRecording(context, outputFormat, file, highQuality, maxBytes)) {
			sampleFile = file;
		} else {
			file.delete();
		}
	}

	public void stop() {
		LanveriaKefuIMRecorderService.stopRecording(context);
		setState(IDLE_STATE);
	}

	public void reset() {
		stop();
		sampleFile = null;
	}
}
