package com.lanveria.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.activity.Game;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Takes the engine's Lua side: starts Game as the launcher does, writes Lua's commands into the
 * dict as LuaCallManager reads them and calls LuaEvent.OnLuaCall() on the Lua thread, as the
 * engine does. Media files play for one second.
 */
public final class LuaDriver {

	/** The controller of the Game that start() made, for its lifecycle. */
	public static ActivityController<Game> controller;

	private LuaDriver() {
	}

	public static Game start() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		controller = Robolectric.buildActivity(Game.class).setup();
		settle();
		return controller.get();
	}

	/**
	 * Runs the call on the Lua thread and waits for its result.
	 */
	public static <T> T onLua(final Callable<T> call) {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		final CountDownLatch done = new CountDownLatch(1);
		Game.mGame.runOnLuaThread(new Runnable() {
			public void run() {
				try {
					result.set(call.call());
				} catch (Exception e) {
					error.set(e);
				}
				done.countDown();
			}
		});
		try {
			if (!done.await(10, TimeUnit.SECONDS))
				throw new AssertionError("the Lua thread did not answer");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (error.get() != null)
			throw new AssertionError(error.get());
		return result.get();
	}

	/**
	 * Lua's command: class, method, callback key and JSON, then OnLuaCall; then the main looper
	 * runs what the command posted.
	 */
	public static void command(final String className, final String method, final String key,
			final String json) {
		onLua(new Callable<Void>() {
			public Void call() {
				AppActivity.dict_set_string(LuaCallManager.SECTION, LuaCallManager.KEY_CLASS, className);
				AppActivity.dict_set_string(LuaCallManager.SECTION, LuaCallManager.KEY_METHOD, method);
				AppActivity.dict_set_string(LuaCallManager.SECTION, LuaCallManager.KEY_CALLBACK, key);
				AppActivity.dict_set_string(LuaCallManager.SECTION, LuaCallManager.KEY_JSON, json);
				LuaEvent.OnLuaCall();
				return null;
			}
		});
		settle();
	}

	public static String dict(final String section, final String key) {
		return onLua(new Callable<String>() {
			public String call() {
				return AppActivity.dict_get_string(section, key);
			}
		});
	}

	public static int dictInt(final String section, final String key) {
		return onLua(new Callable<Integer>() {
			public Integer call() {
				return AppActivity.dict_get_int(section, key, -1);
			}
		});
	}

	public static String sys(final String key) {
		return onLua(new Callable<String>() {
			public String call() {
				return AppActivity.sys_get_string(key);
			}
		});
	}

	/**
	 * How many times the engine has had call_lua so far.
	 */
	public static int callCount() {
		return onLua(new Callable<Integer>() {
			public Integer call() {
				return AppActivity.sys_get_int("stub.call_count", 0);
			}
		});
	}

	/**
	 * The data of the last Lua event of that name (CallLuaManager.callLuaEvent), or null.
	 */
	public static String event(String name) {
		return dict(name, name + "_result");
	}

	/**
	 * Runs the main looper and the Lua thread until both are idle.
	 */
	public static void settle() {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			onLua(new Callable<Void>() {
				public Void call() {
					return null;
				}
			});
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the main looper's clock run on, then settles.
	 */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/**
	 * Waits up to ten seconds for work on other threads (network, workers) to make it true.
	 */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			settle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
