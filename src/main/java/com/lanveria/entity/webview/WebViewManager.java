/*
 * Runs commands, each a key plus a JSON param string, that show or hide an embedded web view and a
 * web dialog on the game activity. showWebView reads the URL, position, size and font flag, builds
 * a BaseWebView, and swaps its root view into the activity's container, recording it in mWebView
 * so hideWebView can later remove it. showWebDialog creates a WebDialog for the URL and keeps it
 * in mWebDialog for hideWebDialog. The key argument is never read. Malformed JSON is printed and
 * the call changes nothing.
 */
package com.lanveria.entity.webview;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanveria.activity.Game;
import com.lanveria.entity.utils.Utils;
import com.lanveria.entity.widget.WebDialog;
import com.lanveria.texas.engine.game.R;
import com.lanveria.texaspoker.LanveriaApp;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewManager {
	public static final String TAG = "WebViewManager";
	/**
	 * Static, because each Lua command runs on a new instance.
	 */
	public static WebDialog mWebDialog;
	/**
	 * The web view last added to the container. Show replaces and hide removes only this view.
	 */
	public static View mWebView;

	public void showWebView(String key, String param) {
		try {
			JSONObject jsonObject = new JSONObject(param);
			String url = jsonObject.optString("url", "");
			int x = jsonObject.optInt("x", 0);
			int y = jsonObject.optInt("y", 0);
			int w = jsonObject.optInt("w", 0);
			int h = jsonObject.optInt("h", 0);
			// Only the value 1 has an effect: it doubles text zoom to 200.
			int fontSize = jsonObject.optInt("fontSize", -1);
			Log.d("test", "url:" + url);
			// An empty or missing URL leaves any current web view in place.
			if (!TextUtils.isEmpty(url)) {
				BaseWebView baseWebView = new BaseWebView(Game.mGame, url);
				if (fontSize == 1) {
					baseWebView.getWebView().getSettings().setTextZoom(200);
				}
				FrameLayout webViewContainer = Game.mGame.getContainView();
				// Without a container the BaseWebView is still built, and its page starts loading,
				// but it is never shown.
				if (null != webViewContainer) {
					if (mWebView != null) {
						webViewContainer.removeView(mWebView);
					}
					// A missing w or h defaults to 0, which gives a zero-sized view.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
					// 阿拉伯语从右往左布局
					if ("ar".equals(Locale.getDefault().getLanguage())) {
						params.gravity = Gravity.RIGHT;
						// Under right-to-left layout the right margin puts the view's right edge
						// at x + w. For example, screen width 1080, x 100 and w 600 give
						// rightMargin 380, so the view spans 100 to 700.
						params.rightMargin = LanveriaApp.getApplication().getScreenWidth() - x - w;
					} else {
						params.leftMargin = x;
					}
					params.topMargin = y;
					// Appending at the end draws the view above existing children; the view is
					// saved for hideWebView.
					mWebView = baseWebView.getmView();
					webViewContainer.addView(mWebView);
					// Debug builds frame the view with a background and a 2 dp padding.
					if(LanveriaApp.getApplication().isDebug()){
						baseWebView.getmView().setBackgroundResource(R.drawable.webview_bg);
						int padding=Utils.formatDipToPx(Game.mGame, 2);
						baseWebView.getmView().setPadding(padding, padding, padding, padding);
					}
					// addView first gives the view default params, which are replaced here by the
					// computed position and size.
					baseWebView.getmView().setLayoutParams(params);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the recorded web view; does nothing when none is shown.
	 */
	public void hideWebView(String key, String param) {
		FrameLayout webViewContainer = Game.mGame.getContainView();
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			webViewContainer.removeView(mWebView);
			mWebView = null;
		}
	}

	public void showWebDialog(String key, String param) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(param);
			String url = jsonObject.optString("url", "");
			boolean isShowFrame =jsonObject.optBoolean("isShowFrame", false);
			// Each call builds a new dialog and overwrites the static reference; an earlier dialog
			// is not dismissed here.
			mWebDialog = new WebDialog(Game.mGame,isShowFrame);
			mWebDialog.loadWeb(url);
			mWebDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void hideWebDialog(String key, String param) {
		if (mWebDialog != null && mWebDialog.isShowing()) {
			mWebDialog.dismiss();
		}
	}
}
