/*
 * Checks SystemManager and SystemSettings commands against shadowed Android services: the
 * clipboard, the IME edit dialog, the accelerometer and the vibrator. Each test starts the game
 * and sends a command through LuaDriver with a JSON argument. It then reads the effect from the
 * service's shadow or from the respond key in the Lua dictionary. The sensor and IME tests call
 * settle so that posted work runs before the checks.
 */
package com.lanveria.entity.sysInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.app.Dialog;
import android.widget.EditText;

import com.lanveria.activity.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemManagerTest {

	private static final String MANAGER = "com.lanveria.entity.sysInfo.SystemManager";

	@Test
	public void copyToClipboard() {
		Game game = LuaDriver.start();
		LuaDriver.command(MANAGER, "SystemCopy", "copied", "{\"content\":\"table 42\"}");
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("table 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// SystemCopy answers with an empty event under its respond key.
		assertEquals("", LuaDriver.event("copied"));
	}

	@Test
	public void closeEditImeHandsBackTheText() {
		LuaDriver.start();
		AppActivity.openIMEEdit("bet".getBytes(), "".getBytes(), 0, 0, 0, 20);
		// settle lets the dialog appear before getLatestDialog looks for it.
		LuaDriver.settle();
		Dialog box = ShadowDialog.getLatestDialog();
		// The dialog's text field is taken from its mInputEditText field so the test can type into
		// it; closeEditIme must return that text and dismiss the dialog.
		EditText input = ReflectionHelpers.getField(box, "mInputEditText");
		input.setText("bet 100");
		LuaDriver.command(MANAGER, "closeEditIme", "ime_text", "");
		assertEquals("bet 100", LuaDriver.dict("ime_text", "ime_text"));
		assertFalse(box.isShowing());
	}

	@Test
	public void sensorSwitch() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is registered before the game starts, so it exists by the time the
		// accelerometer is enabled.
		shadowOf(sensors).addSensor(accelerometer);
		LuaDriver.start();
		AppActivity.enableAccelerometer();
		LuaDriver.command(MANAGER, "checkSensorEvent", "", "{\"openSensor\":1}");
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 9.5f }).build());
		LuaDriver.settle();
		assertEquals("sensorEventListener", LuaDriver.sys("stub.call_lua"));
		// The listener's payload must include the z value 9.5 that was sent.
		assertTrue(LuaDriver.dict("sensorEventListener", "sensorEventListener").contains("9.5"));

		LuaDriver.command(MANAGER, "checkSensorEvent", "", "{\"openSensor\":0}");
		// After openSensor 0, a further sensor event must add no call into Lua.
		int calls = LuaDriver.callCount();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 3, 2, 1 }).build());
		LuaDriver.settle();
		assertEquals(calls, LuaDriver.callCount());
	}

	@Test
	public void vibrate() {
		Game game = LuaDriver.start();
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		LuaDriver.command("com.lanveria.entity.sysInfo.SystemSettings", "setshake", "", "{\"time\":350}");
		assertEquals(350, shadowOf(vibrator).getMilliseconds());
		LuaDriver.command("com.lanveria.entity.sysInfo.SystemSettings", "setshake", "", "");
		// Without a time value, the vibration lasts 200 ms.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}
}
