/*
 * Drives the Lua bridge through LuaDriver. Each command names a class, a method, a respond key and
 * a JSON argument, and results are read back through event, dict and callCount. A known command
 * adds exactly one call and leaves an empty event. An unresolvable class, method or signature
 * leaves the count unchanged. The last test feeds Start a scripted standard input instead of
 * calling commands directly.
 */
package com.lanveria.entity.luaManager;

import static org.junit.Assert.*;

import com.lanveria.start.LuaDriver;
import com.lanveria.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LuaCallManagerTest {

	@Test
	public void knownCommandRunsAndAnswers() {
		LuaDriver.start();
		int calls = LuaDriver.callCount();
		LuaDriver.command("com.lanveria.entity.core.KeyDispose", "back", "bridge_back", "");
		assertEquals("", LuaDriver.event("bridge_back"));
		assertEquals(calls + 1, LuaDriver.callCount());
	}

	@Test
	public void unknownClassOrMethodDoesNothingElse() {
		LuaDriver.start();
		int calls = LuaDriver.callCount();
		LuaDriver.command("com.lanveria.NoSuchClass", "back", "bridge_none", "");
		LuaDriver.command("com.lanveria.entity.core.KeyDispose", "noSuchMethod", "bridge_none", "");
		// A method of another form (dispatch takes an int) is not a command either.
		LuaDriver.command("com.lanveria.entity.core.KeyDispose", "dispatch", "bridge_none", "");
		// None of the three lines may add a call.
		assertEquals(calls, LuaDriver.callCount());
	}

	@Test
	public void startRunsCommandsFromStandardInput() throws Exception {
		InputStream stdin = System.in;
		// Three input lines: a comment, a class name with nothing after it, and one full command;
		// only the last should leave a value under start_tz.
		System.setIn(new ByteArrayInputStream((
				"# a comment\ncom.lanveria.NoMethod\n"
						+ "com.lanveria.entity.utils.DateUtils getCountry start_tz {}\n").getBytes()));
		try {
			new Start().run();
		} finally {
			// Restored in finally so later tests never read the scripted bytes.
			System.setIn(stdin);
		}
		assertEquals(TimeZone.getDefault().getID(), LuaDriver.dict("start_tz", "start_tz"));
		assertTrue(new File("target/screens/step-2.png").exists());
	}
}
