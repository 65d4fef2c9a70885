/*
 * Builds a WebView at runtime inside the inherited view's mainContent layout, sets it up for
 * JavaScript, zoom and cached loading, and loads the inherited URL. The nested client forwards
 * each callback unchanged to BaseWebViewClient, so page handling stays as the base class defines
 * it.
 */
package com.lanveria.texas.poker.pay.coda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanveria.androidmarketid.R;
import com.lanveria.entity.webview.BaseWebView;

@SuppressLint("NewApi") public class CodaAtmPayWebView extends BaseWebView {

	public CodaAtmPayWebView(Activity activity, String url) {
		super(activity, url);
	}

	@SuppressLint("JavascriptInterface") @Override
	public void initWebView() {
		RelativeLayout mainLayout = (RelativeLayout) mView.findViewById(R.id.mainContent);
		WebView webView = new WebView(mActivity,null);
		// Inserted at index 0, the WebView sits beneath any children already in the RelativeLayout
		// and fills it.
		mainLayout.addView(webView,0,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		WebSettings webSetting = webView.getSettings();  
		webSetting.setJavaScriptEnabled(true);  
		// The later setUseWideViewPort(true) replaces this value; the last call decides.
		webSetting.setUseWideViewPort(false);
		webSetting.setSupportZoom(true);
		webSetting.supportMultipleWindows();
		// LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and goes to the
		// network only when nothing is cached.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSetting.setAllowFileAccess(true);
		webSetting.setNeedInitialFocus(true);	
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setDefaultTextEncodingName("utf-8");
		// Exposes this object's methods to page scripts under the name javatojs; on newer Android
		// versions a script can reach only methods annotated for JavaScript.
		webView.addJavascriptInterface(this, "javatojs");
		webView.requestFocusFromTouch();
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSetting.setBuiltInZoomControls(true);
		webView.setWebViewClient(new CodaAtmPayWebViewClient());
		webView.loadUrl(mUrl);
		webView.requestFocusFromTouch();
		webView.setWebChromeClient(new WebChromeClient());
	}
	
	public class CodaAtmPayWebViewClient extends BaseWebViewClient{
		
		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);
		}
	}

	
}
