package com.lanveria.made;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sound effects: one SoundPool. An effect is known by its sound id, which mPathSoundIDMap
 * gives for its path; the streams that play it are stopped, paused and resumed together. A path
 * that starts with "/" is a file, any other path an asset.
 */
public class AppSound {

	private static final String TAG = "AppSound";
	public final Map<String, Integer> mPathSoundIDMap = new ConcurrentHashMap<String, Integer>();
	private final Map<Integer, List<Integer>> mStreams = new ConcurrentHashMap<Integer, List<Integer>>();
	private SoundPool mPool = newPool();
	private float mVolume = 0.5f;

	private static SoundPool newPool() {
		return new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(
				new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
	}

	/**
	 * The sound id of the path, loading it once; -1 when it cannot be loaded.
	 */
	public int preloadEffect(String path) {
		Integer id = mPathSoundIDMap.get(path);
		if (id != null)
			return id;
		try {
			id = path.startsWith("/") ? mPool.load(path, 1)
					: mPool.load(AppActivity.mActivity.getAssets().openFd(path), 1);
		} catch (Exception e) {
			Log.e(TAG, "cannot load " + path, e);
			return -1;
		}
		mStreams.put(id, new CopyOnWriteArrayList<Integer>()); // played on a worker thread, stopped on Lua's
		mPathSoundIDMap.put(path, id);
		return id;
	}

	public int playEffect(String path, boolean isLoop) {
		int id = preloadEffect(path);
		if (id < 0)
			return -1;
		int stream = mPool.play(id, mVolume, mVolume, 1, isLoop ? -1 : 0, 1f);
		List<Integer> streams = mStreams.get(id);
		if (streams != null) // null when it was unloaded meanwhile
			streams.add(stream);
		return id;
	}

	public void stopEffect(int soundId) {
		List<Integer> streams = mStreams.get(soundId);
		if (streams == null)
			return;
		for (int stream : streams)
			mPool.stop(stream);
		streams.clear();
	}

	public void pauseEffect(int soundId) {
		List<Integer> streams = mStreams.get(soundId);
		if (streams != null) {
			for (int stream : streams)
				mPool.pause(stream);
		}
	}

	public void resumeEffect(int soundId) {
		List<Integer> streams = mStreams.get(soundId);
		if (streams != null) {
			for (int stream : streams)
				mPool.resume(stream);
		}
	}

	public float getEffectsVolume() {
		return mVolume;
	}

	public void setEffectsVolume(float volume) {
		mVolume = Math.max(0f, Math.min(1f, volume));
		for (List<Integer> streams : mStreams.values()) {
			for (int stream : streams)
				mPool.setVolume(stream, mVolume, mVolume);
		}
	}

	public void unloadEffect(String path) {
		Integer id = mPathSoundIDMap.remove(path);
		if (id != null) {
			stopEffect(id);
			mStreams.remove(id);
			mPool.unload(id);
		}
	}

	public void stopAllEffects() {
		for (int id : mStreams.keySet())
			stopEffect(id);
	}

	public void pauseAllEffects() {
		mPool.autoPause();
	}

	public void resumeAllEffects() {
		mPool.autoResume();
	}

	/**
	 * Stops and forgets every effect; the pool stays usable.
	 */
	public void end() {
		mPool.release();
		mPool = newPool();
		mPathSoundIDMap.clear();
		mStreams.clear();
		mVolume = 0.5f;
	}

	public void Release() {
		mPool.release();
	}
}
