/*
 * Shows a dialog built from the webpay layout that an outside touch does not cancel; a caller's
 * view goes into its content area, and its close image dismisses it.
 */
package com.lanveria.texas.poker.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanveria.entity.common.ButtonTouchStateListener;
import com.lanveria.market.R;

public class WebPayDialog extends AlertDialog {

	private RelativeLayout contentLayout;
	//关闭按钮
	private ImageView closeimg;
	/**
	 * The one-argument constructor runs first and already shows the dialog and finds the content
	 * area, so re is added to a visible dialog.
	 */
	public WebPayDialog(Context context, RelativeLayout re) {
		this(context);
		contentLayout.addView(re);
	}
	public WebPayDialog(Context context) {
		super(context, R.style.MyAlertDialog);

		// show() runs before setContentView because AlertDialog installs its own layout on first
		// show, which would otherwise replace this custom layout.
		show();
		setContentView(R.layout.webpay);
		this.setCanceledOnTouchOutside(false);
		// Clearing this flag lets the soft keyboard appear for input fields placed inside the
		// dialog.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setCanceledOnTouchOutside(false);
		contentLayout = (RelativeLayout) this.findViewById(R.id.content);
		closeimg = (ImageView) findViewById(R.id.close);
		closeimg.setOnTouchListener(ButtonTouchStateListener.getInstance());
		closeimg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	/**
	 * Adds nothing if the content area was not found in the layout.
	 */
	public void addView(View view) {
		if(contentLayout!=null){
			contentLayout.addView(view);
		}
	}

}
