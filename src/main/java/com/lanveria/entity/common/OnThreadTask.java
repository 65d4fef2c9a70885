package com.lanveria.entity.common;

/**
 * Work for ThreadTask: onThreadRun on a worker thread, then onAfterUIRun on the UI thread.
 * onUIBackPressed runs when the progress dialog is backed out.
 */
public interface OnThreadTask {
	void onThreadRun();

	void onAfterUIRun();

	void onUIBackPressed();
}
