package com.lanveria.made;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the engine's GL view: it draws nothing. Its renderer owns the Lua thread, the one
 * thread on which the engine's dict, sys and call_lua may be used.
 */
public class AppGLSurfaceView extends SurfaceView {

	public AppRenderer mRenderer;

	public AppGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusableInTouchMode(true);
		mRenderer = new AppRenderer((AppActivity) context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mRenderer.start();
	}

	public boolean isGLThread() {
		return mRenderer.isLuaThread();
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
