/*
 * Wraps an AlertDialog with a custom layout that shows an optional title, a message and up to two
 * buttons, and reports which button was pressed to a listener. The dialog is shown as soon as it
 * is built; setValues then fills in the texts and wires the buttons.
 */
package com.lanveria.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.texas.engine.game.R;

public class AlertPopWindow extends AlertDialog {
	private AlertButtonListener mAlertButtonListener;
	private String title;
	private String contentStr;
	private String cancelStr;
	private String confirmStr;
	private TextView tvTitle;
	private TextView tvContent;
	private Button btnCancel;
	private Button btnConfirm;

	/**
	 * show comes before setContentView so the custom layout replaces the dialog's default content;
	 * clearing FLAG_ALT_FOCUSABLE_IM lets the window take keyboard input, and touches outside do
	 * not close it.
	 */
	public AlertPopWindow(Context context) {
		super(context);
		show();
		setContentView(R.layout.alertdialog);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setCanceledOnTouchOutside(false);
	}

	public void setValues(String title, String content, String cancelText, String confirmText,
			AlertButtonListener listener) {
		this.title = title;
		this.contentStr = content;
		this.cancelStr = cancelText;
		this.confirmStr = confirmText;
		this.mAlertButtonListener = listener;
		initView();
	}

	/**
	 * An empty or null title or button text hides that view; each button dismisses the dialog
	 * before calling the listener, which may be null.
	 */
	private void initView() {
		tvTitle = findViewById(R.id.tv_title);
		tvContent = findViewById(R.id.tv_content);
		btnCancel = findViewById(R.id.btnCancel);
		btnConfirm = findViewById(R.id.btnOk);

		tvContent.setText(contentStr);
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}

		if (TextUtils.isEmpty(cancelStr)) {
			btnCancel.setVisibility(View.GONE);
		} else {
			btnCancel.setText(cancelStr);
		}

		if (TextUtils.isEmpty(confirmStr)) {
			btnConfirm.setVisibility(View.GONE);
		} else {
			btnConfirm.setText(confirmStr);
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mAlertButtonListener != null) {
					mAlertButtonListener.onCancelClick();
				}
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mAlertButtonListener != null) {
					mAlertButtonListener.onConfirmClick();
				}
			}
		});
	}

	public interface AlertButtonListener {
		void onCancelClick();

		void onConfirmClick();
	}
}
