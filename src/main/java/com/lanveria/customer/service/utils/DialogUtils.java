package com.lanveria.customer.service.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

	/**
	 * A question with OK and Cancel; each button closes the dialog, then runs its listener (the
	 * view given is the button). A null listener only closes.
	 */
	public static AlertDialog showConfirmDialog(Context context, String message, final View.OnClickListener onOk,
			final View.OnClickListener onCancel) {
		final AlertDialog[] dialog = new AlertDialog[1];
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				View.OnClickListener listener = which == DialogInterface.BUTTON_POSITIVE ? onOk : onCancel;
				if (listener != null) {
					listener.onClick(dialog[0].getButton(which));
				}
			}
		};
		dialog[0] = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, click).setNegativeButton(android.R.string.cancel, click)
				.create();
		dialog[0].show();
		return dialog[0];
	}
}
