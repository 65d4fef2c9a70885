/*
 * Robolectric tests of the Game activity through LuaDriver: the splash dialog, which closes and
 * passes dismissStartDialog's event to Lua only after the engine is ready and 1500 ms of simulated
 * time have passed; handler messages that close the splash, alert when GL is missing, or hide the
 * activity centre; the back key; the report after five minutes in the background; and the crash
 * screen of a debug build. Lua's side is read from the dict: section "LuaEventCall" holds the last
 * event name, and the event's own section its "CallResult".
 */
package com.lanveria.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;

import com.lanveria.entity.common.Debug;
import com.lanveria.entity.huodong.HuodongPopwindow;
import com.lanveria.made.AppActivity;
import com.lanveria.made.ErrorActivity;
import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void splashWaitsForTheClipAndTheEngineThenCallsLua() {
		Game game = LuaDriver.start();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		game.dismissStartDialog("engine_ready");
		LuaDriver.settle();
		// The engine is ready but the clip is still running, so the dialog stays and Lua has not
		// been called.
		assertTrue("still playing", ShadowDialog.getLatestDialog().isShowing());
		assertNotEquals("engine_ready", LuaDriver.dict("LuaEventCall", "LuaEventCall"));

		LuaDriver.advance(1500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("engine_ready", LuaDriver.dict("LuaEventCall", "LuaEventCall"));
		assertEquals(1, LuaDriver.dictInt("engine_ready", "CallResult"));
	}

	@Test
	public void closeStartDialogMessageThenEngineReadyStillReachesLua() {
		Game game = LuaDriver.start();
		// Closing the splash by message first must not swallow the ready event that comes later.
		AppActivity.getHandler().sendEmptyMessage(AppActivity.HANDLER_CLOSE_START_DIALOG);
		LuaDriver.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		game.dismissStartDialog("ready_after_close");
		LuaDriver.settle();
		assertEquals("ready_after_close", LuaDriver.dict("LuaEventCall", "LuaEventCall"));
	}

	@Test
	public void keysGoToLua() {
		Game game = LuaDriver.start();
		game.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		LuaDriver.settle();
		assertEquals("BackKey", LuaDriver.dict("LuaEventCall", "LuaEventCall"));
	}

	@Test
	public void fiveMinutesInTheBackgroundIsReported() {
		LuaDriver.start();
		ShadowLog.clear();
		// 299 s away, a return, then 300 s in front logs nothing; only the later unbroken 300 s
		// away logs "event event_2", so time away is not summed over separate visits.
		LuaDriver.controller.pause().stop();
		LuaDriver.advance(299000);
		LuaDriver.controller.restart().start().resume();
		LuaDriver.advance(300000);
		assertFalse(logged("event event_2"));

		LuaDriver.controller.pause().stop();
		LuaDriver.advance(300000);
		assertTrue(logged("event event_2"));
	}

	@Test
	public void noGlMessageAlertsThenQuits() {
		Game game = LuaDriver.start();
		AppActivity.getHandler().sendEmptyMessage(AppActivity.HANDLER_OPENGL_NOT_SUPPORT);
		LuaDriver.settle();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("device not support!", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LuaDriver.settle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void hideHuodongMessageHidesTheActivityCentre() {
		Game game = LuaDriver.start();
		// The new page is expected to be the contain view's last child and visible.
		game.huodongPopwindow = new HuodongPopwindow(game, "about:blank", true);
		ViewGroup frame = game.getContainView();
		View page = frame.getChildAt(frame.getChildCount() - 1);
		assertEquals(View.VISIBLE, page.getVisibility());
		AppActivity.getHandler().sendEmptyMessage(AppActivity.HANDLER_HIDE_HUODONG);
		LuaDriver.settle();
		assertEquals(View.GONE, page.getVisibility());
	}

	@Test
	public void crashInDebugBuildShowsTheTrace() {
		Game game = LuaDriver.start();
		// The debuggable flag is set only around the crash and cleared in finally, with the
		// thread's handler reset, so later tests in the same process do not inherit either.
		game.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		try {
			Debug.threadInit();
			Thread.currentThread().getUncaughtExceptionHandler()
					.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			game.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
			Thread.currentThread().setUncaughtExceptionHandler(null);
		}
		// The trace reaches ErrorActivity in the "error" extra, and the game finishes.
		Intent shown = shadowOf(game).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), shown.getComponent().getClassName());
		assertTrue(shown.getStringExtra("error").contains("IllegalStateException: boom"));
		assertTrue(game.isFinishing());
	}

	private static boolean logged(String text) {
		// True when any captured log message contains the text.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text))
				return true;
		}
		return false;
	}
}
