/*
 * Subclasses carry a code and an object to the main thread. All instances share one main-looper
 * handler, so posts from any thread run on the UI thread.
 */
package com.lanveria.entity.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A message for the main thread: post() runs onMsg(what, obj) there.
 */
public abstract class Msg {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final int what;
	private final Object obj;

	/**
	 * what is 0 for messages that need no code.
	 */
	public Msg(Object obj) {
		this(0, obj);
	}

	public Msg(int what, Object obj) {
		this.what = what;
		this.obj = obj;
	}

	public abstract void onMsg(int what, Object obj);

	public void post() {
		post(0);
	}

	public void post(long delayMillis) {
		handler.postDelayed(new Runnable() {
			public void run() {
				onMsg(what, obj);
			}
		}, delayMillis);
	}
}
