package com.lanveria.made;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.util.concurrent.CountDownLatch;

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
	private final CountDownLatch attached = new CountDownLatch(1);

	AppRenderer(final AppActivity activity) {
		luaThread.start();
		luaHandler = new Handler(luaThread.getLooper());
		luaHandler.post(new Runnable() {
			public void run() {
				// As the engine's GL thread, it starts once the view is in its window, when the
				// activity has found it (checkThread needs mGLView).
				try {
					attached.await();
				} catch (InterruptedException e) {
					return;
				}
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

	void onAttached() {
		attached.countDown();
	}

	public void queueLuaEvent(Runnable r) {
		luaHandler.post(r);
	}

	boolean isLuaThread() {
		return Thread.currentThread() == luaThread;
	}
}
