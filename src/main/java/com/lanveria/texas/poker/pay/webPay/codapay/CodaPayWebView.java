/*
 * Shows a payment page in a WebView and reports its outcome to a PayStatusListener. initWebView
 * configures the WebView, exposes this object to the page's JavaScript as "javatojs" and loads
 * mUrl. The client checks each finished page's URL and calls onSuccess or onFailed when it starts
 * with the success or failure prefix from PayConstants.
 */
package com.lanveria.texas.poker.pay.webPay.codapay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanveria.entity.webview.BaseWebView;
import com.lanveria.market.R;
import com.lanveria.texas.poker.pay.PayConstants;
import com.lanveria.texas.poker.pay.PayStatusListener;

public class CodaPayWebView extends BaseWebView {
	private PayStatusListener listener;
	private String orderId;

	public CodaPayWebView(Activity activity, String url, String orderId, PayStatusListener listener) {
		super(activity, url);
		this.orderId = orderId;
		this.listener = listener;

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

		webSetting.supportMultipleWindows();
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setDefaultTextEncodingName("utf-8");
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setNeedInitialFocus(true);
		// Guarded because setMixedContentMode is available only from API level 21.
		if (Build.VERSION.SDK_INT>=21){
			webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		
		webView.setWebViewClient(new CodaPayViewClient());
		// the page reads the order id through callParam()
		webView.addJavascriptInterface(this, "javatojs");
		webView.loadUrl(mUrl);
		webView.requestFocusFromTouch();
		webView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * The annotation is what lets page JavaScript call this method through the "javatojs" bridge.
	 * It returns the order id given to the constructor, which may be null.
	 */
	@JavascriptInterface
	public String callParam() {
		return orderId;
	}

	class CodaPayViewClient extends BaseWebViewClient {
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
			// The success prefix is tested first. A URL matching neither prefix triggers no
			// callback, and a matching page that finishes again calls the listener again. With a
			// null listener both outcomes are silent.
			if (url != null && url.startsWith(PayConstants.webpay_success)) {
				if (listener != null) {
					listener.onSuccess();
				}
			} else if (url != null && url.startsWith(PayConstants.webpay_fail)) {
				if (listener != null) {
					listener.onFailed();
				}
			}
		}

	}

}
