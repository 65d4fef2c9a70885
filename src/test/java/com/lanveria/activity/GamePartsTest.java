/*
 * Robolectric tests that start the game through LuaDriver and read what reaches Lua from the parts
 * beside the engine: the "counter_install" event, the system_info longitude and latitude after a
 * simulated location fix, and the sysElectirc battery stage after battery broadcasts.
 */
package com.lanveria.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What Game starts besides the engine: install statistics, the first location fix, the battery
 * stage.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePartsTest {

	@Test
	public void installStatisticsTellAFirstInstallOnce() {
		LuaDriver.start();
		String first = LuaDriver.event("counter_install");
		assertTrue(first, first.contains("\"isInstall\":\"-1\""));
		assertTrue(first, first.contains("\"model\":\"robolectric\""));
		// A second start must report isInstall "1" where the first reported "-1", so the first
		// start's record outlasts a restart.
		LuaDriver.start();
		assertTrue(LuaDriver.event("counter_install").contains("\"isInstall\":\"1\""));
	}

	@Test
	public void firstLocationFixReachesSystemInfo() {
		// Both location permissions are granted before start, so the game may listen for a fix at
		// all.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Game game = LuaDriver.start();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(100.5);
		fix.setLatitude(13.75);
		LocationManager locations = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix);
		// initLocation is commanded only after settle, so the stored fix is what it copies into
		// the dict.
		LuaDriver.settle();
		LuaDriver.command("com.lanveria.entity.sysInfo.SystemInfo", "initLocation", "", "");
		assertEquals("100.5", LuaDriver.dict("system_info", "sys_longitude"));
		assertEquals("13.75", LuaDriver.dict("system_info", "sys_latitude"));
	}

	@Test
	public void batteryStage() {
		Game game = LuaDriver.start();
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
		LuaDriver.settle();
		// The asserted stages: 45 of 100 gives 3 and 9 of 100 gives 1; the second broadcast also
		// shows a later reading replaces the earlier stage.
		assertEquals(3, LuaDriver.dictInt("sysElectirc", "sysElectirc"));
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 9).putExtra("scale", 100));
		LuaDriver.settle();
		assertEquals(1, LuaDriver.dictInt("sysElectirc", "sysElectirc"));
	}
}
