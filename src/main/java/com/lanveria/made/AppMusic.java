/*
 * Plays one background track at a time through one MediaPlayer, kept with its path until another
 * path or Release replaces it. Pause, resume, stop and rewind act on that player, and mPaused lets
 * resume restart only a track this class paused. The volume is clamped to 0..1, applied to each
 * new player so it outlives a track change, and reset to 0.5 by end.
 */
package com.lanveria.made;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * The background music: one MediaPlayer. A path that starts with "/" is a file, any other path an
 * asset.
 */
public class AppMusic {

	private static final String TAG = "AppMusic";
	private MediaPlayer mPlayer;
	private String mCurrentPath;
	private float mVolume = 0.5f;
	private boolean mPaused;

	public void preloadBackgroundMusic(String path) {
		// A failed load leaves mPlayer null but still records the path, so asking again for that
		// same path does not retry until Release clears it.
		if (mCurrentPath == null || !mCurrentPath.equals(path)) {
			Release();
			mPlayer = createPlayer(path);
			mCurrentPath = path;
		}
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		preloadBackgroundMusic(path);
		if (mPlayer == null)
			return;
		mPlayer.setLooping(isLoop);
		mPlayer.seekTo(0);
		mPlayer.start();
		mPaused = false;
	}

	public void stopBackgroundMusic() {
		if (mPlayer != null) {
			mPlayer.pause();
			mPlayer.seekTo(0);
		}
		mPaused = false;
	}

	public void pauseBackgroundMusic() {
		// Only a playing track is marked paused, so resumeBackgroundMusic will not start a stopped
		// or never-started track.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (mPlayer != null && mPaused) {
			mPlayer.start();
			mPaused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (mPlayer != null) {
			mPlayer.seekTo(0);
			mPlayer.start();
			mPaused = false;
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public float getBackgroundVolume() {
		return mVolume;
	}

	public void setBackgroundVolume(float volume) {
		mVolume = Math.max(0f, Math.min(1f, volume));
		if (mPlayer != null)
			mPlayer.setVolume(mVolume, mVolume);
	}

	public void end() {
		Release();
		mVolume = 0.5f;
	}

	public void Release() {
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = null;
		mCurrentPath = null;
		mPaused = false;
	}

	private MediaPlayer createPlayer(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				AssetFileDescriptor afd = AppActivity.mActivity.getAssets().openFd(path);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}
			player.prepare();
			player.setVolume(mVolume, mVolume);
			return player;
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path, e);
			player.release();
			return null;
		}
	}
}
