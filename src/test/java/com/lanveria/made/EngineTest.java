/*
 * Tests the engine bridge in AppActivity and CallLuaManager. The dict and sys stores answer only
 * on the Lua thread, which is why reads go through LuaDriver.onLua. Java events and functions
 * reach Lua as call_lua calls, with their data left in the dict. Start publishes the app's package
 * and version. Socket packets that arrive while the app is in the background are published when it
 * resumes.
 */
package com.lanveria.made;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.lanveria.activity.Game;

import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Test
	public void dictAndSysWorkOnTheLuaThreadOnly() {
		LuaDriver.start();
		LuaDriver.onLua(() -> {
			// On the Lua thread the set returns 0.
			assertEquals(0, AppActivity.dict_set_int("engine_test", "n", 7));
			AppActivity.dict_set_double("engine_test", "d", 2.5);
			AppActivity.dict_set_string("engine_test", "s", "text");
			AppActivity.sys_set_string("engine_test_s", "sys");
			return null;
		});
		assertEquals(7, LuaDriver.dictInt("engine_test", "n"));
		assertEquals("text", LuaDriver.dict("engine_test", "s"));
		assertEquals("sys", LuaDriver.sys("engine_test_s"));
		assertEquals(2.5, LuaDriver.onLua(() -> AppActivity.dict_get_double("engine_test", "d", 0)), 0);

		// Off the Lua thread a set returns -1 and stores nothing, so n stays 7. Gets return the
		// given default or null, and call_lua returns -1.
		assertEquals(-1, AppActivity.dict_set_int("engine_test", "n", 8));
		assertEquals(-3, AppActivity.dict_get_int("engine_test", "n", -3));
		assertNull(AppActivity.dict_get_string("engine_test", "s"));
		assertNull(AppActivity.sys_get_string("engine_test_s"));
		assertEquals(-1, AppActivity.call_lua("anything"));
		assertEquals(7, LuaDriver.dictInt("engine_test", "n"));

		LuaDriver.onLua(() -> AppActivity.dict_delete("engine_test"));
		// After the section is deleted, a string read gives "".
		assertEquals("", LuaDriver.dict("engine_test", "s"));
	}

	@Test
	public void javaEventsAndFunctionsReachCallLua() {
		LuaDriver.start();
		int calls = LuaDriver.callCount();
		// An event goes through a call_lua named event_call. LuaEventCall holds the event's name,
		// CallResult is 0, and the data is stored as engine_event_result.
		CallLuaManager.callLuaEvent("engine_event", "{\"a\":1}");
		LuaDriver.settle();
		assertEquals("event_call", LuaDriver.sys("stub.call_lua"));
		assertEquals("engine_event", LuaDriver.dict("LuaEventCall", "LuaEventCall"));
		assertEquals(0, LuaDriver.dictInt("engine_event", "CallResult"));
		assertEquals("{\"a\":1}", LuaDriver.event("engine_event"));

		// A function goes through a call_lua under its own name, with the payload in the section
		// and key of that same name.
		CallLuaManager.callLuaFunc("engine_func", "payload");
		LuaDriver.settle();
		assertEquals("engine_func", LuaDriver.sys("stub.call_lua"));
		assertEquals("payload", LuaDriver.dict("engine_func", "engine_func"));
		// Exactly two call_lua calls were made, one for the event and one for the function.
		assertEquals(calls + 2, LuaDriver.callCount());
	}

	@Test
	public void startPublishesTheAppEnvironment() {
		Game game = LuaDriver.start();
		assertEquals(game.getPackageName(), LuaDriver.dict("android_app_info", "packages"));
		assertEquals("2.0.0", LuaDriver.dict("android_app_info", "version_name"));
		assertTrue(game.getImagePath().endsWith("/images/"));
	}

	@Test
	public void socketPacketsInTheBackgroundArePublishedOnResume() {
		Game game = LuaDriver.start();
		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = game.getPackageName();
		// IMPORTANCE_CACHED makes the game's process look like it is in the background.
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(info));
		LuaDriver.controller.pause();

		// The packet arrives while the game is paused, and is published only after it resumes,
		// giving status 1.
		AppSocket.OnPacket("room_socket", new byte[] { 0x30 });
		LuaDriver.controller.resume();
		LuaDriver.settle();
		assertEquals(1, LuaDriver.dictInt("socket_info", "game_socket_status"));

		// After a packet for hall the status reads 0, and last_socket_time is set.
		AppSocket.OnPacket("hall", new byte[13]);
		LuaDriver.controller.pause().resume();
		LuaDriver.settle();
		assertEquals(0, LuaDriver.dictInt("socket_info", "game_socket_status"));
		assertNotEquals("0", LuaDriver.dict("socket_info", "last_socket_time"));
	}
}
