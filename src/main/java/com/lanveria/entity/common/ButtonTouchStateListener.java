/*
 * Shared touch listener that dims a view's background drawable while the view is pressed and
 * removes the dimming on release or cancel. getInstance lazily creates one instance, and that
 * instance can be set on any number of views.
 */
package com.lanveria.entity.common;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * 功能：为Button添加on Touch state.
 */
public class ButtonTouchStateListener implements View.OnTouchListener {
	private static ButtonTouchStateListener instance;

	private ButtonTouchStateListener() {
	}

	// 重写一个触摸事件的接口，让按钮按下的时候是灰色的
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Drawable btnBK = v.getBackground();
		if (null == btnBK) {
			return false;
		}
		// Mutating gives this view its own drawable state, so the colour filter does not tint
		// other views that share the same background resource.
		if (SdkVersion.Above16())
			btnBK.mutate();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			btnBK.setColorFilter(Color.argb(100, 0, 0, 0),
					android.graphics.PorterDuff.Mode.DST_IN);
			v.setBackgroundDrawable(btnBK);
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			btnBK.clearColorFilter();
			v.setBackgroundDrawable(btnBK);
		}
			break;
		default:
			break;
		}
		return false;// 这里必须返回false，因为如果返回true的话Button会不响应onClick事件
	}

	public static ButtonTouchStateListener getInstance() {
		if (null == instance) {
			instance = new ButtonTouchStateListener();
		}
		return instance;
	}
}
