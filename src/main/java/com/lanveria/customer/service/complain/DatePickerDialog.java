/*
 * Builds a dialog with a date picker above a 24-hour time picker. OK joins their fields into one
 * Date for the listener; Cancel closes the dialog without calling it.
 */
package com.lanveria.customer.service.complain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a day (not after today) and a time of day, starting at now; OK hands the listener the
 * date and time picked.
 */
public class DatePickerDialog {

	public interface DateSelectListener {
		void onDateSelected(Date date);
	}

	private final Context context;
	private final DateSelectListener listener;

	public DatePickerDialog(Context context, DateSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void show() {
		final DatePicker datePicker = new DatePicker(context);
		final TimePicker timePicker = new TimePicker(context);
		// Only the day is capped: on today's date, a time later than now can still be picked.
		datePicker.setMaxDate(System.currentTimeMillis());
		timePicker.setIs24HourView(true);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts from now and overwrites the fields from year down to seconds,
						// with seconds set to 0; the milliseconds stay those of the moment of the
						// tap. The picker's month is 0-based, as Calendar expects.
						Calendar picked = Calendar.getInstance();
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getHour(), timePicker.getMinute(), 0);
						listener.onDateSelected(picked.getTime());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
