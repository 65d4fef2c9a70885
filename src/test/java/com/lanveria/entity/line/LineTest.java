/*
 * Drives the LINE login, logout and share commands through LuaDriver against a Robolectric Game
 * and checks what each answers to Lua. Each test issues a command by class and method name, finds
 * the activity that command started on the shadow Game, feeds a result back, then lets LuaDriver
 * settle before reading the event under the command's key. setUp drains what launch starts, so
 * later lookups see only what the command under test starts.
 */
package com.lanveria.entity.line;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.activity.Game;
import com.lanveria.start.LuaDriver;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LineTest {

	/**
	 * Class name that LuaDriver.command dispatches to; the LINE methods are reached through it and
	 * not through LineManager directly.
	 */
	private static final String CLASS = "com.lanveria.entity.login.PlatformManage";

	private Game game;

	@Before
	public void setUp() {
		// The drain below must follow the start, or a test's first lookup of started activities
		// could return the launch's permission request.
		game = LuaDriver.start();
		// The start asks for storage permission.
		while (shadowOf(game).getNextStartedActivity() != null)
			;
	}

	/**
	 * Pops activities started for a result, discarding each one whose request code is not
	 * LineManager's. It returns null when none match, so a caller that reads the result fails with
	 * a NullPointerException if the login never started.
	 */
	private ShadowActivity.IntentForResult lineLogin() {
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(game).getNextStartedActivityForResult()) != null) {
			if (next.requestCode == LineManager.REQUEST_CODE)
				return next;
		}
		return null;
	}

	/**
	 * Any entry at all under the LuaCallManager tag counts as a failed command; the first one
	 * fails the test with its message and throwable.
	 */
	private static void assertNoCommandFailed() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LuaCallManager"))
			fail(item.msg + " " + item.throwable);
	}

	@Test
	public void loginLineAnswersTheLoginScreensCancelAndLogoutLineRuns() throws Exception {
		LuaDriver.command(CLASS, "loginLINE", "line_login", "");
		ShadowActivity.IntentForResult login = lineLogin();
		assertEquals(LineAuthenticationActivity.class.getName(), login.intent.getComponent().getClassName());
		// Built from the command's own intent, the SDK screen is expected to finish during create,
		// so its result code and intent are already set for the hand-back below.
		Activity screen = Robolectric.buildActivity(LineAuthenticationActivity.class, login.intent).create().get();
		assertTrue(screen.isFinishing());
		shadowOf(game).receiveResult(login.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		// Runs the queued Lua work so the login event has been written before it is read.
		LuaDriver.settle();
		// The screen's own finishing answer maps to "-1"; a bare cancel with no data maps to "-2",
		// as the next test shows.
		assertEquals("-1", new JSONObject(LuaDriver.event("line_login")).getString("result"));

		// Logout is checked only by the absence of logged failures.
		LuaDriver.command(CLASS, "logoutLINE", "line_logout", "");
		assertNoCommandFailed();
	}

	/**
	 * A login screen that ends with no answer is a failed login.
	 */
	@Test
	public void aLoginWithNoAnswerFails() throws Exception {
		LuaDriver.command(CLASS, "loginLINE", "line_login_2", "");
		// RESULT_CANCELED with null data is the case of a screen that closed without answering.
		shadowOf(game).receiveResult(lineLogin().intent, Activity.RESULT_CANCELED, null);
		LuaDriver.settle();
		assertEquals("-2", new JSONObject(LuaDriver.event("line_login_2")).getString("result"));
	}

	@Test
	public void shareLineOpensLineWithTheMessage() {
		LuaDriver.command(CLASS, "shareLINE", "", "{\"type\":\"text\",\"content\":\"hello\"}");
		assertEquals("line://msg/text/?hello", shadowOf(game).getNextStartedActivity().getDataString());
		LuaDriver.command(CLASS, "shareLINE", "", "{\"type\":\"image\",\"content\":\"/sdcard/a.png\"}");
		assertEquals("line://msg/image/sdcard/a.png", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareLineWithoutLineInstalledFailsQuietly() {
		// With checkActivities on, startActivity throws ActivityNotFoundException when no activity
		// resolves the intent, as on a device without the LINE app.
		shadowOf(game.getApplication()).checkActivities(true);
		LuaDriver.command(CLASS, "shareLINE", "", "{\"type\":\"text\",\"content\":\"hello\"}");
		assertNull(shadowOf(game).getNextStartedActivity());
		assertNoCommandFailed();
	}
}
