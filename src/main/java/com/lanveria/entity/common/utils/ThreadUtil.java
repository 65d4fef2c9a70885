/*
 * Preloads sounds through ThreadTask jobs: each method hands ThreadTask an OnThreadTask whose
 * onThreadRun carries the work, with an empty string and false as the other arguments.
 */
package com.lanveria.entity.common.utils;

import android.content.Context;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.made.AppActivity;

public class ThreadUtil {

	public Context context;

	public ThreadUtil() {
	}

	public ThreadUtil(Context context1) {
		context = context1;
	}

	public void doPreloadMusic(final String soundFile) {
		ThreadTask.start(AppActivity.mActivity, "", false,
				new OnThreadTask() {

					@Override
					public void onThreadRun() {
					}

					@Override
					public void onAfterUIRun() {
					}

					@Override
					public void onUIBackPressed() {
					}
				});
	}
	public void doPreloadSound(final String soundPath){

		// Passes Game.mActivity as the host activity, where doPreloadMusic passes
		// AppActivity.mActivity.
		ThreadTask.start(Game.mActivity, "", false,
				new OnThreadTask() {
					@Override
					public void onThreadRun() {
						// Only this hook does work; the UI and back-press hooks are empty, so no
						// result is reported.
						AppActivity.preloadEffect(soundPath);
					}

					@Override
					public void onAfterUIRun() {
						
					}

					@Override
					public void onUIBackPressed() {
						
					}
				});
	}
}
