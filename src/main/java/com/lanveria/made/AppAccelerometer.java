/*
 * Forwards accelerometer readings to Lua. enable registers this listener at game rate, and disable
 * removes it. Between the two, the sensor service calls onSensorChanged, which builds the JSON
 * reading and passes it to Lua.
 */
package com.lanveria.made;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lanveria.activity.Game;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.entity.luaManager.LuaMathodConsts;

import org.json.JSONObject;

/**
 * The accelerometer. While Lua has asked for sensor events (Game.sensorCallLua), each reading goes
 * to Lua's sensorEventListener as {"x","y","z"}.
 */
public class AppAccelerometer implements SensorEventListener {

	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;

	public AppAccelerometer(AppActivity activity) {
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Null on a device without an accelerometer; enable then registers nothing.
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable() {
		if (mAccelerometer != null)
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable() {
		// Removes this listener from every sensor; it has no effect when nothing is registered.
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Checked on each reading, so turning sensorCallLua off stops the forwarding while the
		// listener stays registered.
		if (Game.mGame == null || !Game.mGame.sensorCallLua)
			return;
		try {
			JSONObject json = new JSONObject();
			// Values are in m/s² and include gravity, so a phone lying flat gives about 0, 0 and
			// 9.81.
			json.put("x", event.values[0]);
			json.put("y", event.values[1]);
			json.put("z", event.values[2]);
			CallLuaManager.callLuaFunc(LuaMathodConsts.CALL_LUA_SENSOR_EVENT, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
