/*
 * Robolectric tests that call the game's Java entity classes through LuaDriver.command with a
 * class name, method name, result key and JSON argument, the same path the game's Lua uses.
 * Results are checked through the Android log, LuaDriver's dictionaries, GameString, the file
 * system, and the state of the activity and process. Each test starts its own Game first.
 */
package com.lanveria.entity;

import static org.junit.Assert.*;

import android.os.Process;

import com.lanveria.activity.Game;
import com.lanveria.entity.widget.GameString;
import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GameCommandsTest {

	private static final String KEYS = "com.lanveria.entity.core.KeyDispose";

	@Test
	public void analyticsReport() {
		LuaDriver.start();
		String umeng = "com.lanveria.entity.umeng.UmengManager";
		LuaDriver.command(umeng, "reportEvent", "", "{\"eventId\":\"buy_in\"}");
		LuaDriver.command(umeng, "reportError", "", "{\"error\":\"lost table\",\"key\":\"net\"}");
		// Both reports must land in the log under the tag "Umeng".
		String log = ShadowLog.getLogsForTag("Umeng").toString();
		assertTrue(log, log.contains("event buy_in"));
		assertTrue(log, log.contains("error net: lost table"));
	}

	@Test
	public void updateBookkeeping() {
		Game game = LuaDriver.start();
		String update = "com.lanveria.entity.update.UpdateManager";
		LuaDriver.command(update, "saveUpdateVersion", "", "{\"updateVersionCode\":12,\"unid\":\"hall\"}");
		LuaDriver.command(update, "getUpdateVersion", "", "{\"unid\":\"hall\"}");
		// The version saved for unid "hall" is written back into the system_info dictionary.
		assertEquals(12, LuaDriver.dictInt("system_info", "update_version"));
		LuaDriver.command(update, "getUpdateVersion", "", "{\"unid\":\"room\"}");
		// An unid never saved reads back as 0.
		assertEquals(0, LuaDriver.dictInt("system_info", "update_version"));

		File dir = new File(game.getFilesDir(), "hot/scripts");
		assertTrue(dir.mkdirs());
		// updatepath names the "hot" parent, so the whole tree with its scripts subdirectory must
		// go.
		LuaDriver.command(update, "removeUpdateDir", "",
				"{\"updatepath\":\"" + dir.getParent() + "\"}");
		assertFalse(dir.getParentFile().exists());
	}

	@Test
	public void nativeStrings() {
		LuaDriver.start();
		LuaDriver.command("com.lanveria.entity.widget.GameStringManager", "initString", "",
				"{\"native_strs\":{\"btn_send\":\"Send now\"}}");
		assertEquals("Send now", GameString.getString("btn_send"));
	}

	@Test
	public void keyEvents() {
		Game game = LuaDriver.start();
		LuaDriver.command(KEYS, "menu", "MenuKey", "");
		// The menu command answers 0 under the key it was given and names that key as the Lua
		// event to call.
		assertEquals(0, LuaDriver.dictInt("MenuKey", "CallResult"));
		assertEquals("MenuKey", LuaDriver.dict("LuaEventCall", "LuaEventCall"));

		LuaDriver.command(KEYS, "exit", "", "");
		assertTrue(game.isFinishing());
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
