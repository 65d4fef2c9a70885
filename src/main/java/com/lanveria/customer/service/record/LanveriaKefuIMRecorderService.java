package com.lanveria.customer.service.record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;

import com.lanveria.customer.service.R;

import java.io.File;
import java.io.IOException;

/**
 * Records the VIP chat's voice messages with MediaRecorder and tells the chat each change by the
 * broadcast com.android.soundrecorder.broadcast (extra is_recording, or error_code on a failure).
 * The recording goes on while the chat is away: started with action_type 3 the service shows a
 * notification, with 4 it takes it away again.
 */
public class LanveriaKefuIMRecorderService extends Service {

	public static final String BROADCAST_ACTION = "com.android.soundrecorder.broadcast";
	public static final String EXTRA_RECORDING = "is_recording";
	public static final String EXTRA_ERROR = "error_code";
	public static final String EXTRA_ACTION_TYPE = "action_type";

	/** action_type: the chat went away while recording; the chat is back. */
	public static final int ACTION_SHOW_NOTIFICATION = 3;
	public static final int ACTION_HIDE_NOTIFICATION = 4;

	/** error_code values. */
	public static final int STORAGE_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;

	/** The notification VipChatActivity.onPause cancels. */
	public static final int NOTIFICATION_ID = 62343234;
	private static final String CHANNEL_ID = "lanveria_kefu_record";

	private static MediaRecorder recorder;

	/**
	 * Whether a recording runs.
	 */
	public static synchronized boolean isRecording() {
		return recorder != null;
	}

	/**
	 * Records the microphone into the file (AMR-NB for output format 3, AMR-WB for 4); maxBytes -1
	 * sets no size limit. A recording already running is stopped first.
	 */
	static synchronized boolean startRecording(Context context, int outputFormat, File file, boolean highQuality,
			long maxBytes) {
		final Context app = context.getApplicationContext();
		release();
		MediaRecorder mr = new MediaRecorder();
		try {
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(outputFormat);
			mr.setAudioEncoder(outputFormat == MediaRecorder.OutputFormat.AMR_WB ? MediaRecorder.AudioEncoder.AMR_WB
					: MediaRecorder.AudioEncoder.AMR_NB);
			if (highQuality) {
				mr.setAudioEncodingBitRate(12200);
			}
			if (maxBytes > 0) {
				mr.setMaxFileSize(maxBytes);
			}
			mr.setOutputFile(file.getAbsolutePath());
			mr.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder r, int what, int extra) {
					stopRecording(app);
					sendError(app, INTERNAL_ERROR);
				}
			});
			mr.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder r, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
						stopRecording(app);
					}
				}
			});
			mr.prepare();
			mr.start();
		} catch (IOException e) {
			mr.release();
			sendError(app, STORAGE_ACCESS_ERROR);
			return false;
		} catch (RuntimeException e) {
			// The microphone is taken (a call, another recorder).
			mr.release();
			sendError(app, INTERNAL_ERROR);
			return false;
		}
		recorder = mr;
		sendState(app, true);
		return true;
	}

	static synchronized void stopRecording(Context context) {
		if (recorder == null) {
			return;
		}
		release();
		Context app = context.getApplicationContext();
		app.stopService(new Intent(app, LanveriaKefuIMRecorderService.class));
		sendState(app, false);
	}

	private static void release() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// Stopped before any audio came: the file stays short and the chat drops it.
		}
		recorder.release();
		recorder = null;
	}

	/**
	 * The largest amplitude (0..32767) since the last call, 0 when not recording.
	 */
	static synchronized int getMaxAmplitude() {
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}

	private static void sendState(Context context, boolean recording) {
		context.sendBroadcast(new Intent(BROADCAST_ACTION).setPackage(context.getPackageName())
				.putExtra(EXTRA_RECORDING, recording));
	}

	private static void sendError(Context context, int error) {
		context.sendBroadcast(new Intent(BROADCAST_ACTION).setPackage(context.getPackageName())
				.putExtra(EXTRA_ERROR, error));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int action = intent == null ? 0 : intent.getIntExtra(EXTRA_ACTION_TYPE, 0);
		if (action == ACTION_SHOW_NOTIFICATION && isRecording()) {
			notificationManager().notify(NOTIFICATION_ID, notification());
		} else {
			notificationManager().cancel(NOTIFICATION_ID);
			if (!isRecording()) {
				stopSelf(startId);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		notificationManager().cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	private Notification notification() {
		String text = getString(R.string.lanveria_kefu_voice_recording);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager().createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, text, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		return builder.setSmallIcon(android.R.drawable.ic_btn_speak_now).setContentTitle(text).setOngoing(true)
				.build();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
