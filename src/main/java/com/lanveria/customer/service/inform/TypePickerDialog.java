/*
 * Rebuilds the item list from InformType on each show(), leaving out OTHER, and hands the chosen
 * localized name to the listener. That name can be turned back into a type with
 * InformType.fromText.
 */
package com.lanveria.customer.service.inform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanveria.customer.service.R;

/**
 * The list of report types to pick from; the listener gets the name picked.
 */
public class TypePickerDialog {

	public interface OnTypeSelectedListener {
		void onTypeSelected(String type);
	}

	private final Activity activity;
	private final OnTypeSelectedListener listener;

	public TypePickerDialog(Activity activity, OnTypeSelectedListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void show() {
		// One slot fewer than the enum has constants, since exactly one constant, OTHER, is
		// skipped; the array fills with no gap.
		final String[] names = new String[InformType.values().length - 1];
		int i = 0;
		for (InformType type : InformType.values()) {
			if (type != InformType.OTHER) {
				names[i++] = type.toString();
			}
		}
		new AlertDialog.Builder(activity).setTitle(R.string.lanveria_kefu_picker_inform_type_describle)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped item's index, which lines up with names because both
						// follow enum order.
						listener.onTypeSelected(names[which]);
					}
				}).show();
	}
}
