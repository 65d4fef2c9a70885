/*
 * Shows a centred FeedBackView dialog holding a WebView that loads the given URL, with a close
 * button, an open-in-browser link, an image view and a weak-network notice. The page calls back
 * through the js2mobile bridge, whose act method can close the dialog or swap the WebView for a
 * picture loaded by Picasso. When the page asks to upload a file, the WebView's callback is stored
 * and a chooser is started on the Game activity. The activity must pass that result to
 * onActivityResult with FILECHOOSER_RESULTCODE so the stored callback is answered.
 */
package com.lanveria.entity.feedback;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.Msg;
import com.lanveria.entity.common.utils.ConfigUtil;
import com.lanveria.entity.php.JSONUtil;
import com.lanveria.entity.widget.GameString;
import com.lanveria.texas.engine.game.R;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class FeedBackPopwindow{
	
	private FeedBackView feedBackView;
	private Game mContext;
	private ImageView image;
	private WebView lanveriaWeb;
	private ImageView close;
	private String url;
	private LinearLayout lanveriaProgress;
	/**
	 * Pending upload callbacks: the single-Uri one comes from the older openFileChooser hooks and
	 * the array one from onShowFileChooser. onActivityResult answers each one once and then clears
	 * it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private TextView go_web;
	/**
	 * Request code that marks chooser results for onActivityResult.
	 */
	public final static int FILECHOOSER_RESULTCODE = 1092; 
	private ValueCallback<Uri[]> mUploadMessages;
	private TextView weakNetTips;

	/**
	 * Builds the views and shows the dialog straight away, so creating the object is what opens
	 * the popup.
	 */
	public FeedBackPopwindow(Game context,String url,boolean isShowFrame) {
		this.mContext = context;
		this.url = url;
		feedBackView = new FeedBackView(context);
		initView(isShowFrame);
	}

	public String getUrl(){
		return url;
	}

	@SuppressWarnings("deprecation")
	private void initView(boolean isShowFrame) {
		View view  = LayoutInflater.from(mContext).inflate(R.layout.layout_feedback_pop,null);
		go_web = (TextView) view.findViewById(R.id.go_web);
		go_web.setText(GameString.getString("open_with_browser"));
		// Opens the current url in an outside app through ACTION_VIEW.
		go_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//这里指定了action，也可以不指定的
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				mContext.startActivity(intent);
			}
		});


		lanveriaWeb = (WebView) view.findViewById(R.id.feedback_webview);

		Log.d("TAG", "initView: isShowFrame = "+isShowFrame);
		// With isShowFrame, a FrameLayout using the WebView's own layout params and the frame
		// drawable is added as the last child, so it is drawn over the WebView's area.
		if (isShowFrame){
			RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.feedback_layout);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lanveriaWeb.getLayoutParams();

			FrameLayout frameLayout = new FrameLayout(mContext);
			frameLayout.setLayoutParams(layoutParams);
			frameLayout.setBackgroundResource(R.drawable.webview_bg);

			relativeLayout.addView(frameLayout);
		}
		
		lanveriaProgress = (LinearLayout) view.findViewById(R.id.progress);
		image = (ImageView) view.findViewById(R.id.feedback_image);
		close = (ImageView) view.findViewById(R.id.feedback_pop_close);
		// Closing only cancels the dialog; the WebView stays alive until destroy is called.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedBackView.cancel();
				weakNetTips.setVisibility(View.GONE);
			}
		});
		initWebView();
		show();
		// The content size is scaled through ConfigUtil.getW and getH.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ConfigUtil.getW(1085), ConfigUtil.getH(630));
		feedBackView.setViewState(lanveriaWeb,image);
		feedBackView.getWindow().setContentView(view,lp);
		feedBackView.getWindow().setGravity(Gravity.CENTER);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets text fields in the page bring up the soft keyboard.
		// The input mode keeps the keyboard hidden at first and pans the window when it opens.
		feedBackView.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		feedBackView.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		weakNetTips =  (TextView) view.findViewById(R.id.weakNetTips);
		weakNetTips.setText(GameString.getString("weak_net_tips"));
		// Hidden until onReceivedError shows it.
		weakNetTips.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webSettings = lanveriaWeb.getSettings();
		//适应html5移动端
        webSettings.setDomStorageEnabled(true);
        //强制网络加载
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// JavaScript has to be on for the page to reach the js2mobile bridge added below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// A transparent background with alpha 0 means the WebView paints nothing of its own behind
		// the page.
		lanveriaWeb.setBackgroundColor(Color.TRANSPARENT);
		lanveriaWeb.getBackground().setAlpha(0);

		lanveriaWeb.addJavascriptInterface(new JSInvokeClass(), "js2mobile");
		// 其他细节操作
		lanveriaWeb.requestFocusFromTouch();
		lanveriaWeb.requestFocus();
		lanveriaWeb.loadUrl(url);

		lanveriaWeb.setWebViewClient(new WebClient());

		lanveriaWeb.setWebChromeClient(new WebChromeClient() {
			
			// The three openFileChooser overloads are not overrides: older WebViews call them by
			// name, and onShowFileChooser serves newer ones. The two-argument overload accepts any
			// type; the other two accept images only.
			public void openFileChooser( ValueCallback<Uri> uploadMsg ) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
				i.addCategory(Intent.CATEGORY_OPENABLE);  
				i.setType("image/*");  
				mContext.startActivityForResult(Intent.createChooser(i,GameString.getString("chose_picture")), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				mContext.startActivityForResult(Intent.createChooser(i, GameString.getString("chose_picture")), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				mContext.startActivityForResult(Intent.createChooser(i, GameString.getString("chose_picture")), FILECHOOSER_RESULTCODE);
			}

			// Returning true tells the WebView its callback will be answered, which
			// onActivityResult does later.
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				mUploadMessages = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				mContext.startActivityForResult(Intent.createChooser(i, GameString.getString("chose_picture")), FILECHOOSER_RESULTCODE);
				return true;
			}

            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                new Msg(null) {
                    @Override
                    public void onMsg(int what, Object object) {
                        // The progress layout is hidden once loading reaches 100; earlier values
                        // change nothing.
                        if (newProgress == 100) {
							hideDialog();
                        }
                    }
                }.post();
            }
        });
	}
	
	public void show(){
		feedBackView.show();
	}

	/**
	 * Closes the dialog and frees its WebView, for a popup that a new one replaces.
	 */
	public void destroy(){
		feedBackView.dismiss();
		lanveriaWeb.removeAllViews();
		lanveriaWeb.destroy();
	}
	
	/**
	 * Exposed to page scripts as js2mobile. act takes JSON such as {"type":"close"} or
	 * {"type":"img","url":...}, and views are touched only inside Msg.onMsg, not in act itself.
	 * Other types, and img with an empty url, do nothing.
	 */
	class JSInvokeClass {
		@JavascriptInterface
		public void act(final String json) {
			System.out.println("json = " + json);
			new Msg(null) {
				@Override
				public void onMsg(int what, Object object) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						String type = JSONUtil.getString(jsonObject, "type", "");
						if(type.equals("close")) {
							// close marks the view as over before cancelling it, as
							// onReceivedError also does.
							feedBackView.setOver(true);
							feedBackView.cancel();
						}
						else if(type.equals("img")){
							String picUrl = JSONUtil.getString(jsonObject, "url", "");
							if(picUrl != null){
								if(picUrl.length()>0){
									image.setVisibility(View.VISIBLE);
									lanveriaWeb.setVisibility(View.GONE);
									System.out.println("picUrl = "+picUrl);
									Picasso.with(mContext).load(picUrl).into(image);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.post(100);
		}
	}

	public class WebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Always returns true. Every link except tel: loads in this same WebView, and tel: links
		 * are dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && !url.startsWith("tel:")) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The browser link is shown only on API 19 and 20, from KitKat up to but not including
			// Lollipop.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				go_web.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error the page is hidden, the weak-network notice is shown and the view is
			// marked as over.
			weakNetTips.setVisibility(View.VISIBLE);
			lanveriaWeb.setVisibility(View.GONE);
			feedBackView.setOver(true);
		}
	}
	

	private void showDialog() {
		if(lanveriaProgress != null) {
			lanveriaProgress.setVisibility(View.VISIBLE);
		}
	}

	private void hideDialog() {
		if(lanveriaProgress != null){
			lanveriaProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Answers whichever upload callback is waiting. For the array callback, a successful pick
	 * collects every ClipData URI, but a non-null data string replaces them with that single URI;
	 * a cancel sends null. For example, picking two images with no data string gives a two-element
	 * array. The single-Uri callback gets the data URI, or null. Each callback is cleared after
	 * use so it is not answered twice.
	 */
	@TargetApi(21)
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == FILECHOOSER_RESULTCODE)  
		{  
			if (null == mUploadMessage && null == mUploadMessages) return;
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
					: intent.getData();
			if (mUploadMessages != null) {
				if (resultCode == Activity.RESULT_OK) {
					String dataString = intent.getDataString();
					ClipData clipData = intent.getClipData();
					Uri[] results = null;
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}

					if (dataString != null)
						results = new Uri[]{Uri.parse(dataString)};
					mUploadMessages.onReceiveValue(results);
					mUploadMessages = null;
				} else {
					mUploadMessages.onReceiveValue(null);
					mUploadMessages = null;
				}
			}else {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			}
		}
	}

}
