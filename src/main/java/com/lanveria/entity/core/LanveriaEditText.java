/*
 * EditText that, while the input method is active for it, intercepts BACK before the IME can use
 * it.
 */
package com.lanveria.entity.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class LanveriaEditText extends EditText {

	public LanveriaEditText(Context context) {
		super(context);
	}

	public LanveriaEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LanveriaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Dispatching BACK to the view itself and returning true keeps the IME from consuming it;
		// other keys, or BACK while the IME is inactive, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && imm.isActive(this)) {
			this.dispatchKeyEvent(event);
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
