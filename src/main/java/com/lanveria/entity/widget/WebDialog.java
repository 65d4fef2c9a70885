/*
 * Shows a modal dialog holding a WebView with JavaScript enabled, a close button and a loading
 * indicator. The constructor shows the dialog, installs its layout, optionally adds a background
 * mask, wires the close button and configures the WebView. loadWeb makes the progress layout
 * visible and loads a URL. The inner client keeps every navigation inside the same view and hides
 * the progress layout when a page finishes.
 */
package com.lanveria.entity.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanveria.made.AppActivity;
import com.lanveria.texas.engine.game.R;

public class WebDialog extends AlertDialog{

	AppActivity mContext;
	private WebView webView;
	private boolean hasInited = false;
	
	public WebDialog(AppActivity context,boolean addBGMask) {
		super(context);
		mContext = context;
		// AlertDialog builds its own content while being shown, so show must come before
		// setContentView or the custom layout would be replaced.
		show();
		setContentView(R.layout.web_dialog);
		setCanceledOnTouchOutside(false);
		// Clearing this flag lets the soft keyboard appear for text fields in the page.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
		setCanceledOnTouchOutside(false);
		addEvent(addBGMask);
	}

	private void addEvent(boolean addBGMask) {
		webView = findViewById(R.id.pay_page);
		// The mask frame reuses the web view's layout params, so it takes the same bounds within
		// the container.
		if (addBGMask) {
			RelativeLayout container = findViewById(R.id.container);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
			FrameLayout frameLayout = new FrameLayout(mContext);
			frameLayout.setLayoutParams(lp);
			frameLayout.setBackgroundResource(R.drawable.webview_bg);
			container.addView(frameLayout);
		}
		ImageView close = findViewById(R.id.close);
		close.setContentDescription(GameString.getString("close"));
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// hasInited is still false on this first call from the constructor, so the settings are
		// applied here.
		if (!hasInited) {
			initWebView();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled",
			"JavascriptInterface", "AddJavascriptInterface" })
	private void initWebView() {
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setPluginState(WebSettings.PluginState.ON);
		webSetting.setUseWideViewPort(false);
		webSetting.setSupportZoom(true);
		webSetting.supportMultipleWindows();
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setAllowFileAccess(true);
		webSetting.setNeedInitialFocus(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setLoadsImagesAutomatically(true);
		// From API 17 this dialog is exposed to page scripts as javatojs; older versions remove
		// the three named built-in bridges.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "javatojs");
		} else {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
		webView.requestFocusFromTouch();
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		webView.setWebViewClient(myWebViewClient);
		webView.requestFocusFromTouch();
		hasInited = true;
	}
	
	public void loadWeb(String url) {
		// Hidden again only by onPageFinished in the client below.
		findViewById(R.id.progress_lay).setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}
	
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps links inside this web view rather than
			// handing them to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		  view.requestFocus(View.FOCUS_DOWN);
		  // Runs after each finished page, including redirects, so the progress layout stays
		  // hidden until the next loadWeb.
		  findViewById(R.id.progress_lay).setVisibility(View.GONE);
		}
	}	
}
