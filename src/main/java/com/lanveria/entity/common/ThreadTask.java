package com.lanveria.entity.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Runs an OnThreadTask on its own thread. With an activity and a non-empty text, a progress dialog
 * shows the text until the task is done; cancelable says whether Back may close it.
 */
public class ThreadTask {

	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	public static void start(final Activity activity, final String progressText,
			final boolean cancelable, final OnThreadTask task) {
		final ProgressDialog[] dialog = new ProgressDialog[1];
		if (activity != null && !TextUtils.isEmpty(progressText)) {
			uiHandler.post(new Runnable() {
				public void run() {
					if (activity.isFinishing())
						return;
					dialog[0] = ProgressDialog.show(activity, null, progressText, true, cancelable,
							new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface d) {
									task.onUIBackPressed();
								}
							});
				}
			});
		}
		new Thread(new Runnable() {
			public void run() {
				task.onThreadRun();
				uiHandler.post(new Runnable() {
					public void run() {
						if (dialog[0] != null && dialog[0].isShowing())
							dialog[0].dismiss();
						task.onAfterUIRun();
					}
				});
			}
		}, "ThreadTask").start();
	}
}
