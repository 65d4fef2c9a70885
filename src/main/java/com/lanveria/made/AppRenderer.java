package com.lanveria.made;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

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
	private final AppActivity activity;
	private boolean started;

	AppRenderer(AppActivity activity) {
		this.activity = activity;
		luaThread.start();
		luaHandler = new Handler(luaThread.getLooper());
	}

	/**
	 * Starts the engine once, when the view is in its window, as the GL thread's first frame does.
	 */
	void start() {
		if (started)
			return;
		started = true;
		luaHandler.post(new Runnable() {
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
		});
	}

	public void queueLuaEvent(Runnable r) {
		luaHandler.post(r);
	}

	boolean isLuaThread() {
		return Thread.currentThread() == luaThread;
	}
}
