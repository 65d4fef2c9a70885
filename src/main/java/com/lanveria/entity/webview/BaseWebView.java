/*
 * Builds a WebView inside an inflated progress layout and starts loading the URL during
 * construction. The constructor inflates progress_layout into mView, then inserts a new WebView at
 * index 0 of its mainContent child, so the progress widgets declared there draw above the page.
 * The inner client shows the progress bar and tips when a page starts, hides them when it
 * finishes, and keeps every navigation inside the same view. Callers place getmView() into their
 * own layout and set its layout params.
 */
package com.lanveria.entity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lanveria.activity.Game;
import com.lanveria.texas.engine.game.R;

import java.util.Map;

public class BaseWebView {
	protected Activity mActivity;
	protected String mUrl;
	protected Map<Object, Object> params;
	private WebView mWebView;
	protected RelativeLayout mainLayout;
	protected View mView;

	public BaseWebView(Activity mActivity, String mUrl) {
		this(mActivity, mUrl, null);
	}

	public BaseWebView(Activity mActivity, String mUrl, Map<Object, Object> params) {
		super();
		this.mActivity = mActivity;
		this.mUrl = mUrl;
		this.params = params;
		// initMainView must run first, because initWebView looks up mainContent inside mView.
		initMainView();
		initWebView();
	}

	@SuppressLint("InflateParams")
	public void initMainView() {
		// Inflating with a null parent leaves the root without layout params from the XML, so the
		// code adding mView supplies its own.
		mView = LayoutInflater.from(mActivity).inflate(R.layout.progress_layout,null);

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		RelativeLayout mainContent = (RelativeLayout) mView.findViewById(R.id.mainContent);
		mWebView = new WebView(mActivity, null);
		// Index 0 places the web view beneath its siblings in the relative layout.
		mainContent.addView(mWebView, 0, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// Every load goes to the network instead of using the HTTP cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		// setMixedContentMode exists only from API 21. Compatibility mode lets some insecure
		// subresources load inside secure pages.
		if (Build.VERSION.SDK_INT >= 21) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// 仅在可调试的包中开启WebView远程调试
		if ((0 != (Game.mGame.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// The client is installed before loadUrl so that it receives onPageStarted for the first
		// page.
		mWebView.setWebViewClient(new BaseWebViewClient());
		settings.setAllowFileAccess(true);
		mWebView.loadUrl(mUrl);
		mWebView.requestFocusFromTouch();
		mWebView.setWebChromeClient(new WebChromeClient());
	}

	public WebView getWebView() {
		return mWebView;
	}

	public class BaseWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgress();
			super.onPageStarted(view, url, favicon);
		}

		
		
		/**
		 * Loading the URL in the same view and returning true keeps links from leaving the app for
		 * an external browser.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismiss();
			view.requestFocus(View.FOCUS_DOWN);
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Both views are looked up by id on every call, so progress_layout must contain progress_bar
	 * and progress_tips.
	 */
	public void dismiss() {
		mView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		mView.findViewById(R.id.progress_tips).setVisibility(View.GONE);
	}

	public void showProgress() {
		mView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.progress_tips).setVisibility(View.VISIBLE);
	}

	public Activity getmActivity() {
		return mActivity;
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public String getmUrl() {
		return mUrl;
	}

	/**
	 * Changing the URL after construction does not reload the page, because initWebView has
	 * already requested the old one.
	 */
	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public View getmView() {
		return mView;
	}

	public void setmView(View mView) {
		this.mView = mView;
	}

	public RelativeLayout getMainLayout() {
		return mainLayout;
	}

	public void setMainLayout(RelativeLayout mainLayout) {
		this.mainLayout = mainLayout;
	}

}
