/*
 * Tests AppActivity's background music, sound effects and accelerometer. LuaDriver.start() has
 * ShadowMediaPlayer report every file as one second long, so any existing file can be played.
 * Temporary files in the cache directory serve as real paths, and paths that do not exist check
 * the failure results.
 */
package com.lanveria.made;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lanveria.activity.Game;
import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	@Test
	public void backgroundMusic() throws Exception {
		Game game = LuaDriver.start();
		// An existing file is needed, because playback is only expected to start for a path that
		// can be opened.
		String path = File.createTempFile("music", ".mp3", game.getCacheDir()).getAbsolutePath();
		AppActivity.playBackgroundMusic(path, true);
		assertTrue(AppActivity.isBackgroundMusicPlaying());
		AppActivity.pauseBackgroundMusic();
		assertFalse(AppActivity.isBackgroundMusicPlaying());
		AppActivity.resumeBackgroundMusic();
		assertTrue(AppActivity.isBackgroundMusicPlaying());
		AppActivity.setBackgroundMusicVolume(0.2f);
		assertEquals(0.2f, AppActivity.getBackgroundMusicVolume(), 0);
		AppActivity.stopBackgroundMusic();
		assertFalse(AppActivity.isBackgroundMusicPlaying());

		// A missing asset leaves nothing playing.
		AppActivity.playBackgroundMusic("no/such/asset.mp3", false);
		assertFalse(AppActivity.isBackgroundMusicPlaying());
	}

	@Test
	public void effectsAreKnownByTheirPathsId() throws Exception {
		Game game = LuaDriver.start();
		String path = File.createTempFile("effect", ".ogg", game.getCacheDir()).getAbsolutePath();
		int id = AppActivity.playEffect(path, false);
		assertTrue(id > 0);
		// Playing the same path again returns the same id, even with loop set to true.
		assertEquals(id, AppActivity.playEffect(path, true));
		AppActivity.stopEffect(id);
		AppActivity.unloadEffect(path);
		AppActivity.preloadEffect(path);
		// After an unload and a preload, the path gets a new id. The test waits for it because the
		// reload is not done at once.
		LuaDriver.await(() -> AppActivity.playEffect(path, false) != id);

		// A missing file gives -1.
		assertEquals(-1, AppActivity.playEffect("sound/missing.ogg", false));
	}

	@Test
	public void accelerometerReadingsReachLuaOnlyWhileOn() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before start, so the Game finds it when it looks for an
		// accelerometer.
		shadowOf(sm).addSensor(sensor);
		Game game = LuaDriver.start();
		// With sensorCallLua set, readings are passed to Lua as JSON under sensorEventListener.
		game.sensorCallLua = true;

		AppActivity.enableAccelerometer();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { 1f, 2f, 3f }).build());
		LuaDriver.settle();
		assertTrue(LuaDriver.dict("sensorEventListener", "sensorEventListener").contains("\"z\":3"));

		AppActivity.disableAccelerometer();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { 4f, 5f, 6f }).build());
		LuaDriver.settle();
		// z is still 3, so the reading sent after disableAccelerometer did not reach Lua.
		assertTrue(LuaDriver.dict("sensorEventListener", "sensorEventListener").contains("\"z\":3"));
	}
}
