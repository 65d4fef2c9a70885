/*
 * Shows a payment page in a WebView added at index 0 of the base view's mainContent layout, with
 * JavaScript on, caching off and, from API level 21, mixed content blocked. Loading starts from
 * mUrl, set by BaseWebView. FunPayViewClient adds no behavior: page start, URL overrides and page
 * finish all pass straight to BaseWebViewClient, so this class itself reports no payment result.
 */
package com.lanveria.texas.poker.pay.webPay.funpay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanveria.entity.webview.BaseWebView;
import com.lanveria.market.R;

public class FunPayWebView extends BaseWebView {

	public FunPayWebView(Activity activity, String url) {
		super(activity, url);
	}

	@Override
	public void initWebView() {
		RelativeLayout mainLayout = (RelativeLayout) mView.findViewById(R.id.mainContent);
		WebView webView = new WebView(mActivity, null);
		mainLayout.addView(webView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		WebSettings webSetting = webView.getSettings();
		webSetting.setSupportZoom(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		// LOAD_NO_CACHE makes each load fetch from the network, so a reopened payment page does
		// not show a stale cached copy.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setDefaultTextEncodingName("utf-8");
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT>=21){
			webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		webView.setWebViewClient(new FunPayViewClient());
		webView.loadUrl(mUrl);
		webView.setWebChromeClient(new WebChromeClient());
	}

	class FunPayViewClient extends BaseWebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

}
