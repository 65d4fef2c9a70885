/*
 * Shows a web payment page in the app. initWebView creates a WebView, puts it under every other
 * child of the mainContent RelativeLayout in the inherited mView, and sets zoom, JavaScript, no
 * caching, UTF-8 text, automatic images and file access. It then loads the inherited mUrl and asks
 * for focus so the page can take input. Page callbacks go through TelePayViewClient, which only
 * forwards them to BaseWebViewClient.
 */
package com.lanveria.texas.poker.pay.webPay.telePay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanveria.entity.webview.BaseWebView;
import com.lanveria.market.R;

public class TelePayWebView extends BaseWebView {
    public TelePayWebView(Activity mActivity, String urlString) {
        super(mActivity, urlString);
    }
    @Override
    @SuppressLint("JavascriptInterface")
    public void initWebView() {
        // The cast needs the mainContent view to be a RelativeLayout; any other view type makes it
        // throw ClassCastException.
        RelativeLayout mainLayout = (RelativeLayout) mView
                .findViewById(R.id.mainContent);

        android.webkit.WebView webView = new android.webkit.WebView(mActivity,
                null);
        // Adding at index 0 keeps overlays already inside mainContent drawn above the page, and
        // MATCH_PARENT for width and height makes the page fill the layout.
        mainLayout.addView(webView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        WebSettings webSetting = webView.getSettings();
        webSetting.setSupportZoom(true); // 允许缩放
        webSetting.setLoadWithOverviewMode(true); // 自适应缩放网页内容显示
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.supportMultipleWindows();
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不进行缓存
        webSetting.setDefaultTextEncodingName("utf-8"); //设置编码格式
        // Lets page scripts open windows without a user gesture, as the payment page's own scripts
        // may require.
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setAllowFileAccess(true);  //允许访问文件
        webSetting.setNeedInitialFocus(true);  //当webview调用requestFocus时为webview设置节点
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // an https page loads no http content
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The client is set before loadUrl so the first load's callbacks reach it.
        webView.setWebViewClient(new TelePayViewClient());
        webView.loadUrl(mUrl);
        // Taking focus even while the device is in touch mode lets the page's input fields receive
        // the soft keyboard.
        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Each callback only calls super, so page start, finish and URL-override decisions are exactly
     * those of BaseWebViewClient.
     */
    class TelePayViewClient extends BaseWebViewClient {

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
