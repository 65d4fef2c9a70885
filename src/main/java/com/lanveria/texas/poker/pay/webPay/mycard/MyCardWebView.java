/*
 * Shows a web payment page inside the app. initWebView builds a new android.webkit.WebView, adds
 * it to the RelativeLayout found in the inherited mView, configures it, and loads the inherited
 * mUrl with the inherited mActivity as its context. The inner client only forwards each page
 * callback to BaseWebViewClient, so all navigation handling comes from that base class.
 */
package com.lanveria.texas.poker.pay.webPay.mycard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanveria.entity.webview.BaseWebView;
import com.lanveria.market.R;

public class MyCardWebView extends BaseWebView {
    public MyCardWebView(Activity mActivity, String urlString) {
        super(mActivity, urlString);
    }

    @Override
    public void initWebView() {
        // R.id.mainContent must be a RelativeLayout somewhere inside mView, or this cast throws
        // ClassCastException.
        RelativeLayout mainLayout = (RelativeLayout) mView
                .findViewById(R.id.mainContent);

        android.webkit.WebView webView = new android.webkit.WebView(mActivity,
                null);
        // Index 0 makes the WebView the first child drawn, so any sibling views already in
        // mainContent stay on top of it, while MATCH_PARENT both ways makes it fill the layout.
        mainLayout.addView(webView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        WebSettings webSetting = webView.getSettings();
        webSetting.setSupportZoom(true); // 允许缩放
        webSetting.setLoadWithOverviewMode(true); // 自适应缩放网页内容显示
        webSetting.setJavaScriptEnabled(true);
        // With load-with-overview mode above, a wide viewport lays the page out at its own width
        // and then zooms out to fit the screen.
        webSetting.setUseWideViewPort(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不进行缓存
        webSetting.setDefaultTextEncodingName("utf-8"); //设置编码格式
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // an https page loads no http content
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Attaching the client before loadUrl lets the very first page load report through
        // MyCardViewClient.
        webView.setWebViewClient(new MyCardViewClient());
        webView.loadUrl(mUrl);
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Every override only calls super, so this client behaves exactly as BaseWebViewClient does,
     * including the unchanged URL-loading decision.
     */
    class MyCardViewClient extends BaseWebViewClient {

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
