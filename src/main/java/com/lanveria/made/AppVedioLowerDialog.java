/*
 * Plays a muted video full screen on a SurfaceView, scales the view to cover the screen, and
 * closes itself when the video ends. Playback is driven by the SurfaceHolder callback: the first
 * surfaceCreated calls startFlash, which sets the source and prepares asynchronously, and
 * onPrepared starts playback and resizes the view. If the surface is destroyed mid-play, the
 * player pauses and the position is saved; a recreated surface resumes from there. On completion
 * the Lua event "PlayVedio" is raised, the player is released and set to null, and dismissal is
 * posted 100 ms later on AppActivity's handler.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.texas.engine.game.R;

public class AppVedioLowerDialog extends AlertDialog {

	public static String K_PLAY_VEDIO_GROUP = "kPlayVedioGroup";
	public static String K_PLAY_VEDIO_KEY = "kPlayVedioKey";
	private static final String TAG = AppVedioLowerDialog.class.getSimpleName();

	private ImageView imageView;
	private SurfaceView mSurfaceView;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private LinearLayout.LayoutParams mSurfaceViewParams;
	private boolean callback = false;
	private String vedioPath;
	private boolean useDefault = true;
	
	/**
	 * Playback position in milliseconds, saved when the surface goes away mid-play and used to
	 * seek on resume.
	 */
	private int mCurrentPosition = 0;

	public AppVedioLowerDialog(Activity ctx, int theme) {
		super(ctx, theme);
		// Lets the dialog window extend past the screen decorations; the flag is cleared in
		// surfaceDestroyed when nothing is playing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	public AppVedioLowerDialog(Activity ctx, int theme, String vedioPath, boolean useDefault) {
		super(ctx, theme);
		this.vedioPath = vedioPath;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		this.useDefault = useDefault;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_video_screen);
		initView();
	}

	private void initView() {
		imageView = findViewById(R.id.iv_start_screen);
		mSurfaceView = findViewById(R.id.surfaceView);
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.getHolder().addCallback(mCallback);
	}

	 /**
	  * The callback's mIsPlaying means "was playing when the surface was destroyed", not the
	  * player's current state; it picks resume or fresh start in surfaceCreated.
	  */
	 SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
		private boolean mIsPlaying = false;

		public void surfaceDestroyed(SurfaceHolder holder) {
			// The player loses its drawing surface here, so it is paused and its position saved
			// for surfaceCreated.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mIsPlaying = true;
				mCurrentPosition = mMediaPlayer.getCurrentPosition();
				mMediaPlayer.pause();
			} else {
				mIsPlaying = false;
				Log.d(TAG, "surfaceDestroyed");
				// Reached when no video is playing, e.g. after completion has nulled the player
				// and the dialog is being dismissed.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		};

		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated");
			if (mIsPlaying) {
				// The new holder must be attached before start, since the old surface no longer
				// exists.
				mMediaPlayer.setDisplay(holder);
                mMediaPlayer.seekTo(mCurrentPosition);
                mMediaPlayer.start();
			} else {
				// First creation, or recreation after playback had stopped, starts the video from
				// the beginning.
				startFlash();
			}
		};

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.d(TAG, "surfaceChanged" + format + " " + width + " " + height);
			if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
			}
		};
	};

	public void startFlash() {
		// Lazily created; completion and stopFlash null it, so a later call builds a fresh player.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		//获取SurfaceView的SurfaceHolder
		if (mSurfaceHolder == null) {
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.setKeepScreenOn(true);
		}
		try {
			//这里要用到mp4文件，则用生成的AssetFileDescriptor的对象
			if (useDefault) {
				AssetFileDescriptor afd = getContext().getAssets().openFd(vedioPath);
				mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				mMediaPlayer.setDataSource(vedioPath);
			}
			Log.d(TAG, "vedio path" + vedioPath);
			// Volume 0 on both channels, so the video plays silently.
			mMediaPlayer.setVolume(0, 0);
            // The display is attached before preparing, since startFlash runs from surfaceCreated
            // when the surface already exists.
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.prepareAsync();
			//添加Listener
			mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		} catch (Exception e) {
			// A failed setup closes the dialog at once; no "PlayVedio" event is sent on this path.
			dismiss();
			Log.e(TAG, e.toString());
		}

 	}

	MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			try {
				mMediaPlayer.start();
				int videoWidth = mMediaPlayer.getVideoWidth();
				int videoHeight = mMediaPlayer.getVideoHeight();
				// With no video size known the view keeps its layout.
				if (videoWidth == 0 || videoHeight == 0)
					return;
				int surfaceWidth = mSurfaceView.getWidth();
				int surfaceHeight = mSurfaceView.getHeight();
				// The cast relies on the SurfaceView's parent in dialog_video_screen being a
				// LinearLayout; only IllegalArgumentException is caught around it.
				mSurfaceViewParams = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();

				// The cross-multiplied comparison avoids floating point. Example: a 1080x1920
				// surface and 1280x720 video give 2457600 >= 777600, so the width becomes
				// 1920*1280/720 = 3413 (truncated) and the view is centred.
				if (surfaceHeight * videoWidth < surfaceWidth * videoHeight) {
					// This branch handles a surface that is relatively wider than the video. A
					// 1920x1080 surface with 720x1280 video gives 777600 < 2457600, so the height
					// becomes 1920*1280/720 = 3413 while the width keeps its layout value.
					mSurfaceViewParams.height = surfaceWidth * videoHeight / videoWidth;
					Log.d(TAG, "高" + mSurfaceViewParams.height);
				} else {
					mSurfaceViewParams.width = surfaceHeight * videoWidth / videoHeight;
					Log.d(TAG, "宽" + mSurfaceViewParams.width);
				}
				// Centres the enlarged view in its parent; only one dimension is changed, so the
				// other keeps what the layout set.
				mSurfaceViewParams.gravity = Gravity.CENTER;
				mSurfaceView.setLayoutParams(mSurfaceViewParams);

				
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "IllegalArgumentException " + e);
				e.printStackTrace();
			}
		}
	};

	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "onCompletion");
			// Lua is notified before the player is released and before the dialog closes; the
			// payload is an empty string.
			CallLuaManager.callLuaEvent("PlayVedio", "");			
			// Nulling the player makes a later surfaceDestroyed take its non-playing branch and
			// lets startFlash build a new player.
			if (mMediaPlayer != null) {
				Log.d(TAG, "onCompletionrelease");
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			AppActivity.getHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dismiss();	
				}
			}, 100);
		}

	};

	/**
	 * Stops and releases without raising the Lua event or dismissing the dialog; callers handle
	 * closing it.
	 */
	public void stopFlash() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back-key press is swallowed so playback cannot be cut short; repeats and other
		// keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
