/*
 * Plays a muted video on a TextureView inside the dialog, scales it to cover, then fades it out
 * and closes. onCreate sets the layout and window animation, creates the player, and installs the
 * texture listener. When the texture becomes available, startFlash resets the player, sets the
 * source and surface, and prepares asynchronously. onPrepared starts playback and resizes the
 * view. Destroying the texture mid-play pauses and saves the position, and a new texture resumes
 * from it. On completion the Lua event "PlayVedio" is raised, the player is released and nulled,
 * and a 500 ms alpha fade on the view ends in dismiss.
 */
package com.lanveria.made;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.texas.engine.game.R;

import java.io.IOException;

public class AppVedioUpperDialog extends AlertDialog {
	
	public static String K_PLAY_VEDIO_GROUP = "kPlayVedioGroup";
	public static String K_PLAY_VEDIO_KEY = "kPlayVedioKey";
	private static final String TAG = AppVedioUpperDialog.class.getSimpleName();	
	private MediaPlayer   		mMediaPlayer;
	private TextureView	 		mTextureView;
	private LinearLayout.LayoutParams mTextureViewParams;
	private String vedioPath;
	private boolean useDefault = true;
	/**
	 * Position in milliseconds saved when the texture is destroyed mid-play; the next available
	 * texture seeks to it.
	 */
	private int 	mCurrentPosition = 0;
	
	public AppVedioUpperDialog(Activity ctx, int theme){
		super(ctx, theme);
		// Lets the window extend beyond the screen decorations; cleared in
		// onSurfaceTextureDestroyed when nothing is playing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	
	public AppVedioUpperDialog(Activity ctx, int theme, String vedioPath, boolean useDefault){
		super(ctx, theme);
		this.vedioPath = vedioPath;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		this.useDefault = useDefault;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_video_screen_upper);
		initView();
	}

	private void initView() {
		// Applies the MyAlertDialog style's enter and exit animations to this window.
		getWindow().setWindowAnimations(R.style.MyAlertDialog);
		// startFlash does not create this player; it resets it before each data source.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setScreenOnWhilePlaying(true);
		initTextureView();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initTextureView() {
		mTextureView = findViewById(R.id.textureView);
		mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			// True only if the video was playing when the texture was destroyed; it chooses
			// between resuming and a fresh startFlash.
			private boolean mIsPlaying = false;

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				Log.d(TAG, "onSurfaceTextureAvailable");
				// After completion or stopFlash the player is null, so later texture events do
				// nothing.
				if(mMediaPlayer != null){
					if (mIsPlaying) {
						// A new Surface wraps the new texture, because the player's previous
						// surface belonged to the destroyed one.
						mMediaPlayer.setSurface(new Surface(surface));
	                    mMediaPlayer.seekTo(mCurrentPosition);
						mMediaPlayer.start();				
					} else {
						startFlash(surface);					
					}
				}
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				Log.d(TAG, "onSurfaceTextureSizeChanged, width:" + width + "height:" + height);
				if(mMediaPlayer != null){
	                // Re-attaches the player to a Surface wrapping the resized texture.
	                mMediaPlayer.setSurface(new Surface(surface));
				}
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning false in both branches tells TextureView not to release the
				// SurfaceTexture itself.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mIsPlaying = true;
					mCurrentPosition = mMediaPlayer.getCurrentPosition();
					mMediaPlayer.pause();
					return false;
				} else {
					mIsPlaying = false;
					Log.d(TAG, "onSurfaceTextureDestroyed");
					// Reached when nothing is playing, e.g. after completion released the player
					// during the fade and dismiss.
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				}
				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {

			}
		});
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void startFlash(SurfaceTexture surface){
		try {
			// A texture that comes back before playback began starts it over on the same player.
			mMediaPlayer.reset();
			// useDefault true reads vedioPath as an asset inside the package; false hands it to
			// setDataSource(String) as a path or URI.
			if (useDefault) {
				AssetFileDescriptor afd = getContext().getAssets().openFd(vedioPath);
				mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				mMediaPlayer.setDataSource(vedioPath);

			}
			Log.d(TAG, "vedio path" + vedioPath);
			// The texture is wrapped in a Surface before prepareAsync, so the first decoded frame
			// has a target.
			mMediaPlayer.setSurface(new Surface(surface));
			mMediaPlayer.prepareAsync();
			// Muted on both channels; setting volume during the asynchronous prepare is allowed.
			mMediaPlayer.setVolume(0, 0);
			//添加Listener
			mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
			dismiss();
		}
	}

	public void stopFlash(){
		if(mMediaPlayer!=null){
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}	


	MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			try {
				// Playback starts before the view is resized, so the first frames may appear at
				// the layout's original size.
				mMediaPlayer.start();
				initTextureViewSize();
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "IllegalArgumentException " + e);
				e.printStackTrace();
			}
		}
	};

	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "onCompletion");
            // Lua hears of completion before the player is released and before the fade begins.
            CallLuaManager.callLuaEvent("PlayVedio","");
			if (mMediaPlayer != null) {
				Log.d(TAG, "onCompletionrelease");
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			// The fade runs on the TextureView, and the dialog closes only when the animation
			// ends.
			startAnimation();
		}

	};
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initTextureViewSize(){
		int videoWidth = mMediaPlayer.getVideoWidth();
		int videoHeight = mMediaPlayer.getVideoHeight();
		// With no video size known the view keeps its layout.
		if (videoWidth == 0 || videoHeight == 0)
			return;
		int surfaceWidth = mTextureView.getWidth();
		int surfaceHeight = mTextureView.getHeight();
		// The cast relies on the TextureView's parent in dialog_video_screen_upper being a
		// LinearLayout.
		mTextureViewParams = (LinearLayout.LayoutParams) mTextureView.getLayoutParams();

		// Same fit rule as the SurfaceView dialog. A 1080x1920 view with 1280x720 video gets a
		// width of 1920*1280/720 = 3413.
		if(surfaceHeight * videoWidth < surfaceWidth * videoHeight){
			// This branch serves a view relatively wider than the video. A 1920x1080 view with
			// 720x1280 video gives 777600 < 2457600, so the height becomes 1920*1280/720 = 3413,
			// with integer division truncating.
			mTextureViewParams.height = surfaceWidth * videoHeight / videoWidth;
			Log.d(TAG, "高" + mTextureViewParams.height);
		}else{
			mTextureViewParams.width = surfaceHeight*videoWidth/videoHeight;
			Log.d(TAG, "宽" + mTextureViewParams.width);
		}
		mTextureViewParams.gravity = Gravity.CENTER ;
		mTextureView.setLayoutParams(mTextureViewParams);
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void startAnimation(){
		// Alpha goes from fully opaque to transparent over 500 ms. fillAfter keeps the view
		// invisible after the fade until dismiss removes the window.
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(500);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
        });
		mTextureView.startAnimation(anim);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back-key press is consumed so the video and fade cannot be skipped; repeats
		// and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
