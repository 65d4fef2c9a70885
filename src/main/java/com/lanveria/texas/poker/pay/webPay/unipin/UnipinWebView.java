/*
 * Opens a web payment page inside the app. initWebView builds a WebView, puts it at the back of
 * the mainContent RelativeLayout taken from the inherited mView, and sets it to run JavaScript,
 * skip the cache, decode as UTF-8 and load images and files. It then loads the inherited mUrl,
 * requests focus from touch and attaches a plain WebChromeClient. UniPayViewClient forwards every
 * page callback unchanged to BaseWebViewClient.
 */
package com.lanveria.texas.poker.pay.webPay.unipin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanveria.entity.webview.BaseWebView;
import com.lanveria.market.R;

public class UnipinWebView extends BaseWebView {

    public UnipinWebView(Activity mActivity, String urlString) {
        super(mActivity, urlString);
    }

    private WebView webview = null;
    public static final String URL_TAG = "url_tag";

    @Override
    public void initWebView() {
        // A ClassCastException follows if mainContent in mView is not a RelativeLayout.
        RelativeLayout mainLayout = (RelativeLayout) mView
                .findViewById(R.id.mainContent);

        android.webkit.WebView webView = new android.webkit.WebView(mActivity,
                null);
        // Being inserted at index 0, the WebView is drawn first and any views already in
        // mainContent sit above it; MATCH_PARENT fills the layout in both directions.
        mainLayout.addView(webView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        WebSettings webSetting = webView.getSettings();
        webSetting.setSupportZoom(true); // 允许缩放
        webSetting.setLoadWithOverviewMode(true); // 自适应缩放网页内容显示
        webSetting.setJavaScriptEnabled(true);
        // Together with overview mode, the page is laid out at its declared viewport width and
        // scaled down to the screen width.
        webSetting.setUseWideViewPort(true);
        webSetting.supportMultipleWindows();
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不进行缓存
        webSetting.setDefaultTextEncodingName("utf-8"); //设置编码格式
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setAllowFileAccess(true);  //允许访问文件
        webSetting.setNeedInitialFocus(true);  //当webview调用requestFocus时为webview设置节点
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // an https page loads no http content
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Installing the client ahead of loadUrl means the initial navigation already goes through
        // UniPayViewClient.
        webView.setWebViewClient(new UniPayViewClient());
        webView.loadUrl(mUrl);
        // Focus from touch mode lets text fields on the page get the keyboard without the view
        // first being tapped.
        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * All three overrides simply delegate to super, so loading and URL-override behaviour is that
     * of BaseWebViewClient.
     */
    class UniPayViewClient extends BaseWebViewClient {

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
