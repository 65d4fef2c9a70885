/*
 * Builds the rating prompt once in the constructor and keeps it, so show() only displays that
 * prepared dialog. The positive button reaches the rating screen through
 * BaseActivity.getInstance() and does nothing when no chat screen is current, while the negative
 * button only closes the dialog.
 */
package com.lanveria.customer.service.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseActivity;

/**
 * Asks the user to rate the agent of a work group; yes opens the rating screen.
 */
public class RateDialog {

	private final AlertDialog dialog;

	public RateDialog(String workGroupName, String agentName, boolean cancelable, Context context) {
		// The title joins the two names with one space, so a null name shows up as the text null.
		dialog = new AlertDialog.Builder(context).setTitle(workGroupName + " " + agentName)
				.setMessage(R.string.lanveria_kefu_back_dialog_tips).setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						BaseActivity activity = BaseActivity.getInstance();
						if (activity != null) {
							activity.openRateActivity();
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	public void show() {
		dialog.show();
	}
}
