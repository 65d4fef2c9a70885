package com.lanveria.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.facebook.FacebookSdk;
import com.lanveria.entity.core.KeyDispose;
import com.lanveria.entity.counter.Counter;
import com.lanveria.entity.downloader.update.RefactorAppHttpGetUpdate;
import com.lanveria.entity.feedback.FeedBackPopwindow;
import com.lanveria.entity.huodong.HuodongInfo;
import com.lanveria.entity.huodong.HuodongPopwindow;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.line.LineManager;
import com.lanveria.entity.login.FBInviteManager;
import com.lanveria.entity.login.FBLoginManage;
import com.lanveria.made.AppActivity;
import com.lanveria.entity.sysInfo.LocationUtil;
import com.lanveria.entity.voice.socket.speex.SpeexInfo;
import com.lanveria.receiver.BatteryReceiver;
import com.lanveria.receiver.MttManager;
import com.lanveria.texas.poker.receiver.C2dmClient;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.ByteArrayOutputStream;
import java.io.StreamCorruptedException;
import java.util.Arrays;

/**
 * The game's activity: the engine's AppActivity with the parts of the program that live beside
 * it.
 */
public class Game extends AppActivity {

	public static Game mGame;

	public HuodongPopwindow huodongPopwindow;
	public FeedBackPopwindow feedbackPopwindow;
	/**
	 * Whether accelerometer readings go to Lua (SystemManager.checkSensorEvent).
	 */
	public boolean sensorCallLua = false;

	private SaveImage saveImage;
	private final KeyDispose keyDispose = new KeyDispose();
	private final BatteryReceiver batteryReceiver = new BatteryReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGame = this;
		// Facebook's FacebookInitProvider does this at process start; a host that starts no
		// providers (Robolectric) needs the call.
		FacebookSdk.sdkInitialize(getApplicationContext());
		CreateApp(savedInstanceState);
		createDir();
		startVoice();
		new Counter(this).countInstallInfo();
		new LocationUtil(this).initLocation();
		// The battery stage goes to Lua while the game runs.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// an invite link (?fmid=&aid=&sid=) is reported to the activity centre when it opens
		Uri link = getIntent().getData();
		if (link != null && link.isHierarchical() && link.getQueryParameter("fmid") != null)
			HuodongInfo.getInstance().initInvite(link.getQueryParameter("fmid"),
					link.getQueryParameter("aid"), link.getQueryParameter("sid"));
		readMttNotify(getIntent());
		C2dmClient.getInstallAppInfos(this);
		new Thread(new Runnable() {
			public void run() {
				C2dmClient.register(Game.this);
			}
		}, "C2dmRegist").start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readMttNotify(intent);
	}

	/**
	 * A start from a tournament reminder's notification (MttAlarmNotifyReceiver), for Lua's
	 * getMttNotifyData.
	 */
	private void readMttNotify(Intent intent) {
		if (intent != null && intent.hasExtra("mttNotify"))
			MttManager.notifyResult = intent.getIntExtra("mttNotify", 0);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

	/**
	 * The data of the link that opened the game, or null.
	 */
	public String getUrlActionParam() {
		return getIntent().getDataString();
	}

	public SaveImage getSaveImage(String key) {
		saveImage = new SaveImage(this, key);
		return saveImage;
	}

	public static Handler getGameHandler() {
		return getHandler();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			keyDispose.dispatch(keyCode);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook's login, share and game-request dialogs answer through their callback managers.
		if (FacebookSdk.isFacebookRequestCode(requestCode)) {
			FBLoginManage.GetInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
			FBInviteManager.getInstance(this).getCallBackManager().onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == LineManager.REQUEST_CODE)
			LineManager.getInstance().onLoginResult(data);
		if (requestCode == HuodongPopwindow.FILE_CHOOSER_RESULT_CODE && huodongPopwindow != null)
			huodongPopwindow.onActivityResult(requestCode, resultCode, data);
		else if (requestCode == FeedBackPopwindow.FILECHOOSER_RESULTCODE && feedbackPopwindow != null)
			feedbackPopwindow.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SaveImage.PHOTO_PICKED_WITH_DATA:
		case SaveImage.CAMERA_PICKED_WITH_DATA:
			// The gallery answers with the picture's URI; the camera wrote into SaveImage's file.
			if (resultCode != RESULT_OK || saveImage == null)
				break;
			if (saveImage.getIsNeedCrop())
				saveImage.cropPhoto(requestCode == SaveImage.PHOTO_PICKED_WITH_DATA ? data.getData() : null);
			else if (data != null)
				saveImage.onSaveBitmap(data, getContentResolver());
			break;
		case SaveImage.CAMERA_CORPED_WITH_DATA:
			// A cancelled crop finds no picture and reports the failure to Lua.
			if (saveImage != null)
				saveImage.onCropped(resultCode == RESULT_OK ? data : null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// SaveImage asks for the camera with 1010 and takes the picture once it is granted.
		if (requestCode == 1010 && saveImage != null
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			saveImage.takePictures();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_UPDATE_TIMEOUT:
			RefactorAppHttpGetUpdate.cancelUpdateDownload();
			break;
		case SaveImage.CAMERA_CROP_MESSAGEID:
			startActivityForResult((Intent) msg.obj, SaveImage.CAMERA_CORPED_WITH_DATA);
			break;
		default:
			break;
		}
	}

	// ---- Voice messages: the Speex codec that RecordThread and PlayThread call, and the tick that
	// runs SpeexManager.handleVoice(). ----

	/** Narrowband, 8 kHz mono, quality 8 (constant bit rate): 320 PCM bytes to 38 Speex bytes. */
	private static final int SPEEX_QUALITY = 8;
	private static final int SPEEX_PCM_FRAME = 320;
	private static final int SPEEX_FRAME = 38;
	private static final long VOICE_TICK_MILLIS = 100;

	/** One codec state per thread, so a recording and a playback never share one. */
	private static class SpeexCodec {
		final SpeexEncoder encoder = new SpeexEncoder();
		final SpeexDecoder decoder = new SpeexDecoder();
		final ByteArrayOutputStream content = new ByteArrayOutputStream();
	}

	private final ThreadLocal<SpeexCodec> speexCodec = new ThreadLocal<SpeexCodec>();
	private final Handler voiceHandler = new Handler(Looper.getMainLooper());
	private final Runnable voiceTick = new Runnable() {
		public void run() {
			// A newer Game takes over the tick.
			if (mGame != Game.this)
				return;
			SpeexInfo.speexManager.handleVoice();
			voiceHandler.postDelayed(this, VOICE_TICK_MILLIS);
		}
	};

	private void startVoice() {
		SpeexInfo.initSpeexManager();
		voiceHandler.postDelayed(voiceTick, VOICE_TICK_MILLIS);
	}

	/**
	 * New encoder, decoder and empty content for the calling thread.
	 */
	public void create() {
		SpeexCodec codec = new SpeexCodec();
		codec.encoder.init(0, SPEEX_QUALITY, 8000, 1);
		codec.decoder.init(0, 8000, 1, false);
		speexCodec.set(codec);
	}

	private SpeexCodec codec() {
		if (speexCodec.get() == null)
			create();
		return speexCodec.get();
	}

	/**
	 * Encodes 16-bit little-endian PCM into whole frames, the last one padded with silence, and
	 * adds them to the content.
	 */
	public void encode(byte[] pcm, int len) {
		SpeexCodec codec = codec();
		byte[] frame = new byte[SPEEX_PCM_FRAME];
		byte[] coded = new byte[SPEEX_FRAME * 2];
		for (int off = 0; off < len; off += SPEEX_PCM_FRAME) {
			Arrays.fill(frame, (byte) 0);
			System.arraycopy(pcm, off, frame, 0, Math.min(SPEEX_PCM_FRAME, len - off));
			codec.encoder.processData(frame, 0, SPEEX_PCM_FRAME);
			codec.content.write(coded, 0, codec.encoder.getProcessedData(coded, 0));
		}
	}

	/**
	 * The Speex bytes encoded since the last clear(); never null.
	 */
	public byte[] getcontent() {
		return codec().content.toByteArray();
	}

	public void clear() {
		codec().content.reset();
	}

	/**
	 * Decodes whole frames of len Speex bytes into 16-bit little-endian PCM at 8 kHz mono.
	 */
	public byte[] decode(byte[] speex, int len) {
		SpeexCodec codec = codec();
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		byte[] frame = new byte[SPEEX_PCM_FRAME];
		for (int off = 0; off + SPEEX_FRAME <= len; off += SPEEX_FRAME) {
			try {
				codec.decoder.processData(speex, off, SPEEX_FRAME);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
				break;
			}
			pcm.write(frame, 0, codec.decoder.getProcessedData(frame, 0));
		}
		return pcm.toByteArray();
	}
}
