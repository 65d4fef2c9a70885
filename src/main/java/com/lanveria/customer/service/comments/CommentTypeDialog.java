/*
 * Shows a plain list dialog of the advice types that can be chosen and hands the chosen name to
 * the listener. That name is the same toString() text that ReplyType.fromName matches.
 */
package com.lanveria.customer.service.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanveria.customer.service.R;

/**
 * The list of advice types to pick from; the listener gets the name picked.
 */
public class CommentTypeDialog {

	public interface OnTypeSelectedListener {
		void onSelected(String type);
	}

	private final Activity activity;
	private final OnTypeSelectedListener listener;

	public CommentTypeDialog(Activity activity, OnTypeSelectedListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void show() {
		// The array is one shorter than the enum because EXCEPTION, the hint, is left out; the
		// names keep enum order, so the clicked index maps straight to names[which].
		final String[] names = new String[ReplyType.values().length - 1];
		int i = 0;
		for (ReplyType type : ReplyType.values()) {
			if (type != ReplyType.EXCEPTION) {
				names[i++] = type.toString();
			}
		}
		new AlertDialog.Builder(activity).setTitle(R.string.lanveria_kefu_commemnt_type_hints)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onSelected(names[which]);
					}
				}).show();
	}
}
