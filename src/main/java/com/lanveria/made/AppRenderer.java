package com.lanveria.made;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the engine's renderer: no GL and no frames. It starts the Lua thread and on it does
 * what the engine does at start: OnSetEnv, the storage folders in the sys store, OnBeforeLuaLoad.
 * queueLuaEvent runs its Runnables there.
 */
public class AppRenderer {

	/**
	 * The frame interval in nanoseconds (60 fps until the engine sets it).
	 */
	public static long animationInterval = 1000000000L / 60;

	private final HandlerThread luaThread = new HandlerThread("Lua");
	private final Handler luaHandler;

	AppRenderer(final AppActivity activity) {
		luaThread.start();
		luaHandler = new Handler(luaThread.getLooper());
		final Runnable start = new Runnable() {
			public void run() {
				activity.OnSetEnv();
				// The folders that createDir makes.
				String root = new File(Environment.getExternalStorageDirectory(), "."
						+ activity.getPackageName()).getAbsolutePath();
				AppActivity.sys_set_string("storage_images", root + "/images");
				AppActivity.sys_set_string("storage_audio", root + "/audio");
				AppActivity.sys_set_string("storage_xml", root + "/xml");
				activity.OnBeforeLuaLoad();
			}
		};
		// Handed on through the main thread, so that it runs after CreateApp has found the GL view
		// (the dict calls check the thread through it); posted at once it could run before.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				luaHandler.post(start);
			}
		});
	}

	public void queueLuaEvent(Runnable r) {
		luaHandler.post(r);
	}

	boolean isLuaThread() {
		return Thread.currentThread() == luaThread;
	}
}
