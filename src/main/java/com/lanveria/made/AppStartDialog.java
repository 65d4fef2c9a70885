/*
 * Plays the bundled startup video "mp4/start_screen.mp4" full screen on the SurfaceView from the
 * start_screen layout. onCreate must run before startFlash, because startFlash reads the
 * SurfaceView found there. The media player is prepared asynchronously, and listener callbacks
 * attach the display and start playback. When the video ends, the completion listener clears
 * isPlaying. If setIsEngineInitd(true) has already been called by then, it also passes the stored
 * key to AppActivity's dismissStartDialog; otherwise the end is recorded only in the flag read by
 * isPlayingFlash.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.texas.engine.game.R;

public class AppStartDialog extends AlertDialog {

	
	public static final String TAG = "AppStartDialog";
	
	
	
	private boolean 		hasActiveHolder=false;
	private SurfaceView 	mSurfaceView;
	/**
	 * Written only through setIsEngineInitd and read only when the video completes, so a later
	 * change does not dismiss the dialog by itself.
	 */
	private boolean 		isEngineInitd=false;
	/**
	 * Starts true, so isPlayingFlash reports true even before startFlash runs; it becomes false
	 * only in the completion listener and is never set back to true.
	 */
	private boolean 		isPlaying=true;
	private MediaPlayer   	mMediaPlayer;
	private SurfaceHolder 	mSurfaceHolder;
	/**
	 * Stays null until setKey receives a non-null key; both callLua and the completion dismissal
	 * pass it on as is.
	 */
	private String			responseKey=null;

	public AppStartDialog(Activity ctx, int theme) {
		super(ctx, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_screen);
		mSurfaceView = findViewById(R.id.surfaceView);
		// The push-buffer type is what older Android versions need before a MediaPlayer can draw
		// into the surface; newer versions ignore the call.
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		// These callbacks only log; startFlash does not wait for surfaceCreated before using the
		// holder.
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.i("lua", "surfaceDestroyed");
			}


			public void surfaceCreated(SurfaceHolder holder) {
				Log.i("lua", "surfaceCreated");
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				Log.i("lua", "surfaceChanged");
			}
		});		
	}
	
	
	public void startFlash() {
		// The player is created lazily and reused across calls; after stopFlash nulls it, the next
		// startFlash builds a new one.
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
			// reset puts a reused player back into the idle state, where setDataSource is allowed.
			mMediaPlayer.reset();
			//这里要用到mp4文件，则用生成的AssetFileDescriptor的对象
			AssetFileDescriptor afd = getContext().getAssets().openFd("mp4/start_screen.mp4");
			// An asset descriptor points into the packaged file, so the offset and length select
			// just the video's bytes.
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The player holds its own reference after setDataSource returns, so the descriptor
			// can be closed here.
			afd.close();
			
			// prepareAsync returns at once, and the listeners set next fire later; the display is
			// attached only in onPrepared.
			mMediaPlayer.prepareAsync();
			//添加Listener
			mMediaPlayer.setOnErrorListener(new OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.i("lua", "mediaPlayer play Error!");
					// Returning false makes MediaPlayer call the completion listener next, so a
					// playback error also clears isPlaying and can dismiss the dialog.
					return false;
				}
			});
			//添加Listener
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					try {

	                    mMediaPlayer.setDisplay(mSurfaceHolder);
						mMediaPlayer.start();
					}
					catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					
				}
			});
			
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					isPlaying = false;
					if(isEngineInitd){
						AppActivity.mActivity.dismissStartDialog(responseKey);						
					}
				}
				
			});
			
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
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
	
	public boolean isPlayingFlash(){
		return isPlaying;
	}
	
	
	public void setIsEngineInitd(boolean value){
		this.isEngineInitd = value;
	}
	

	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	public String getKey() {
		return responseKey;
	}
	
	public void callLua() {
		// Without a key set, no Lua event is sent.
		if (null != responseKey) {
			CallLuaManager.callLuaEvent(responseKey, null);
		}
	}

	public void setKey(String key) {
		// A null key is ignored, so any earlier key is kept.
		if (null != key) {
			responseKey = key;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back-key press is consumed so the dialog is not closed while the video runs;
		// other keys and repeat events go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
