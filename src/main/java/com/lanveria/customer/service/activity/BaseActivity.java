package com.lanveria.customer.service.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.main.ActionCallback;
import com.lanveria.customer.service.main.ChatAdapter;
import com.lanveria.customer.service.main.ChatSession;
import com.lanveria.customer.service.main.ClientRegistry;
import com.lanveria.customer.service.main.ConnectAction;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.main.LifecycleTracker;
import com.lanveria.customer.service.main.MqttClientHolder;
import com.lanveria.customer.service.main.PublishEvent;
import com.lanveria.customer.service.okhttp.OkHttpUtils;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.ActivityTracker;
import com.lanveria.customer.service.utils.AdviceApi;
import com.lanveria.customer.service.utils.CacheUtils;
import com.lanveria.customer.service.utils.DensityUtil;
import com.lanveria.customer.service.utils.DialogUtils;
import com.lanveria.customer.service.utils.MessageManager;
import com.lanveria.customer.service.utils.NetworkChecker;
import com.lanveria.customer.service.utils.OnlineStatusHelper;
import com.lanveria.customer.service.widget.BadgeView;
import com.lanveria.customer.service.widget.PullToRefreshListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity
 implements View.OnClickListener,ViewPager.OnPageChangeListener,
AdapterView.OnItemClickListener,View.OnTouchListener {
	protected Button complainButton, informButton, commentButton;
	protected ImageView pageIndicator1, pageIndicator2;
	protected ImageView pageIndicator3, pageIndicator4, pageIndicator5;

	protected ChatSession connectionManager;
	protected ChatAdapter chatAdapter;
	private ConnectionStatusListener connectionListener = new ConnectionStatusListener();
	private String clientHandle;
	protected AdviceApi requestClient;
	protected PullToRefreshListView listView;
	public static BaseActivity instance;
	public MessageHandler handler;
	protected MessageManager unreadHelper;
	protected BadgeView commentBadge, informBadge, complainBadge;
	public int logoutType = Constant.LOGOUT_TYPE_USER;
	private Object logoutLock = new Object();

	// 倒计时提示
	private Timer timer;
	private TimerTask timeoutTask;
	private TimerTask endSessionTask;
	private static long HINT_TIMEOUT_MILLIS = 180000;
	private static long END_SESSION_MILLIS = 300000;
	
	// 心跳加强辅助
	private TimerTask heartbeatTask;
	private static long HEARTBEAT_INTERVAL_MILLIS= 30000;
	
	//掉线重连
	private static long CONNECT_CHECK_DELAY_MILLIS = 5000;

	// 跟踪生命周期
	public LifecycleTracker lifecycleTracker = new LifecycleTracker();
	
	private volatile int resumeCount = 0;
	
	private Runnable connectCheckRunnable = new Runnable() {
		@Override
		public void run() {
			
			if(!CacheUtils.isReady(BaseActivity.instance)){
				showMqttLoginFailed();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean isDebugActivity = isDebugMode();
		enableDebugLog(isDebugActivity);
		
		instance = this;
		
		lifecycleTracker.setStatus(1);
		
		Intent intent = getIntent();
		boolean flag = intent.getBundleExtra("lanveria_im_infos").getBoolean("log", true);
		Constant.isRecord = getIntent().getBundleExtra("lanveria_im_infos").getBoolean("record", false);
		OkHttpUtils okHttpUtils = OkHttpUtils.getInstance().debug("lanveria_kefu",flag);
		okHttpUtils.setConnectTimeout(5, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setReadTimeout(30, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setWriteTimeout(30, TimeUnit.SECONDS);
		connectionManager = ChatSession.getInstance(this);
		connectionManager.setConnectionState(ChatSession.ConnectionState.DISCONNECTED);
		initComponents();
		
		applyLanguage();

		connectToServer();
	}
	
	private boolean isDebugMode() {
		Intent i = this.getIntent();
		if (i != null) {
			Bundle b = i.getBundleExtra("lanveria_im_infos");
			boolean isDebug = b.getBoolean("debug", false);
			return isDebug;
		}
		return false;
	}

	private void enableDebugLog(boolean debug) {
		if(debug){
			ActivityTracker.getInstance().attach(this);
		}
	}

	public static BaseActivity getInstance() {
		return instance;
	}
	
	private void initComponents() {
		clientHandle = connectionManager.getClientHandle();
		String fromName = getResources().getString(R.string.lanveria_kefu_chat_normal_title);
		chatAdapter = new ChatAdapter(this, fromName, connectionManager.getUserId(), clientHandle, MqttMessage.ChatType.Chat);
		requestClient = new AdviceApi(this);
		chatAdapter.setRequestClient(requestClient);
		handler = new MessageHandler(new WeakReference<Context>(this));
		unreadHelper = new MessageManager(getApplicationContext());
		
		if(connectionManager.getConfig().needsSecretToken()){
			fetchSecretToken();			
		}
	}
	
	public void applyLanguage(){
		if(!Constant.LAN_CONFIG){
			return;
		}
		String language;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("lanveria_im_infos");
			language = bundle.getString("language");
		} else {
			language = "en";
		}
		Locale locale = new Locale(language);
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, dm);
	}

	/**
	 * get token for http verification
	 */
	private void fetchSecretToken() {
		if(requestClient != null) {
			requestClient.getSecretToken(new StringCallback() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject object = new JSONObject(response);
						String ext = object.optString("token", "");
						if (!"".equals(ext)) {
							connectionManager.getConfig().setAccessToken(ext);
							Constant.setSecurityAccessToken(ext);
							handler.obtainMessage(MessageHandler.NOTIFY_FETCH_TOKEN).sendToTarget();
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onError(Call call, Exception e) {
				}
			});
		}
	}

	/**
	 * Shows the views that every chat screen has below its lists.
	 */
	protected void initBaseViews() {
		showLastPageIndicators();
	}

	protected void showLastPageIndicators() {
		pageIndicator3.setVisibility(View.VISIBLE);
		pageIndicator4.setVisibility(View.VISIBLE);
		pageIndicator5.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取logoutType操作枷锁
	 */
	public int getLogoutType(){
		synchronized (logoutLock) {
			return logoutType;
		}
	}
	
	/**
	 * 设置logoutType枷锁
	 */
	public void setLogoutType(int type){
		synchronized (logoutLock) {
			logoutType = type;
		}
	}
	
	public void loadMessages(List<MqttMessage> localMsgs, int extraMsgsNum){
		if (chatAdapter == null) {
			return;
		}
		if (chatAdapter.isFirstLoad()) {
			if (extraMsgsNum != 0) {
				fetchCachedMessages(localMsgs, extraMsgsNum);
			}
			localMsgs = appendSplitMarker(localMsgs);
			chatAdapter.setFirstLoad(false);
		}
		int count = localMsgs.size();
		chatAdapter.addMessages(localMsgs, 0);
		chatAdapter.notifyDataSetChanged();
		chatAdapter.scrollToPosition(count);
		listView.onRefreshComplete();
		chatAdapter.setLoading(false);
	}

	private void fetchCachedMessages(List<MqttMessage> localMsgs, int msgCount) {
		List<MqttMessage> data = chatAdapter.getMessages();
		List<MqttMessage> newMsgs = new ArrayList<MqttMessage>();
		int size = data.size();
		for (int i = 0; i < size && i < msgCount; i++) {
			MqttMessage m = data.get(0);
			newMsgs.add(m);
			data.remove(0);
		}
		localMsgs.addAll(newMsgs);
		Collections.sort(localMsgs, new Comparator<MqttMessage>() {
			@Override
			public int compare(MqttMessage lhs, MqttMessage rhs) {
				return Long.valueOf(lhs.getMsgTime()).compareTo(
						Long.valueOf(rhs.getMsgTime()));
			}
		});
	}
	
	// 历史消息 当前消息 区分开来
	private List<MqttMessage> appendSplitMarker(List<MqttMessage> localMsgs) {
		MqttMessage insertSplit = new MqttMessage();
		insertSplit.setType(MqttMessage.Type.SPLIT);
		insertSplit.setMsgTime(System.currentTimeMillis());
		insertSplit.direct = MqttMessage.Direct.RECEIVE;
		localMsgs.add(insertSplit);
		return localMsgs;
	}
	
	// 刷新
	public void refreshChatList() {
		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			chatAdapter.setLoading(false);
		}
	}
	
	public AdviceApi getRequestClient(){
		return requestClient;
	}
	
	/*-------------------------connect servers----------------------------------*/
	private void connectToServer() {
		CacheUtils.setReady(instance, false);
		scheduleConnectCheck();
		if (connectionManager.getConnectionState() == ChatSession.ConnectionState.CONNECTING) {
			return;
		}
		connectionManager.setConnectionState(ChatSession.ConnectionState.CONNECTING);
		
		final String clientHandle = connectionManager.getClientHandle();
		if(clientHandle != null){
		MqttClientHolder holder = ClientRegistry.getInstance(this).getHolder(clientHandle);
		boolean isConnected = false;
		if (holder != null) {
			isConnected = holder.getClient().isConnected();
		}
		if (holder != null && isConnected) {
			holder.setState(MqttClientHolder.State.DISCONNECTED);
		}
		}
		ActionCallback listener = new ActionCallback(this,ActionCallback.Type.CONNECT, clientHandle) {
			@Override
			public void onConnected() {
				super.onConnected();
				if (connectionManager.getConnectionState() == ChatSession.ConnectionState.CONNECTING
					 || connectionManager.getConnectionState() == ChatSession.ConnectionState.DISCONNECTED) {
					connectionManager.setConnectionState(ChatSession.ConnectionState.CONNECTED);
					subscribeTopic();
					dismissNetworkException();
				}
			}

			@Override
			public void onFailure(Throwable exception) {
				connectionManager.setConnectionState(ChatSession.ConnectionState.DISCONNECTED);
				CacheUtils.setReady(instance, false);
				scheduleConnectCheck();
				super.onFailure(exception);
			}
		};
		ConnectAction connect = new ConnectAction(this);
		connectionManager.connect(connect, listener,
				connectionListener);
	}
	
	public void scheduleConnectCheck(){
		if(handler != null){
			handler.postDelayed(connectCheckRunnable, CONNECT_CHECK_DELAY_MILLIS);
		}
	}
	
	public void scheduleConnectCheck(long delay){
		if(handler != null){
			handler.postDelayed(connectCheckRunnable, delay);
		}
	}
	
	public void cancelConnectCheck(){
		if(handler != null){
			handler.removeCallbacks(connectCheckRunnable);
		}
	}
	
	public void markReady(){
		if(!CacheUtils.isReady(this)){
			CacheUtils.setReady(this, true);
			cancelConnectCheck();
			dismissNetworkException();
		}
	}
	
	public void cancelAllHandlerMessages(){
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * subscribe topic
	 **/
	private void subscribeTopic() {
		final ActionCallback listener = new ActionCallback(BaseActivity.this,ActionCallback.Type.SUBSCRIBE, clientHandle) {
			@Override
			public void onSubscribed() {
				publishLogin();			
			}
		};
		connectionManager.subscribe(listener);
		
	}

	// send login msg 
	public void publishLogin(){
		if(!NetworkChecker.isAvailable(this)){
			Toast.makeText(this, getResources().getString(R.string.lanveria_kefu_network_exception_tip)
					, Toast.LENGTH_LONG).show();
			return;
		}
		ChatSession.Action action = ChatSession.Action.LOGIN;
		if (ChatSession.getInstance().isShift()) {
			action = ChatSession.Action.SHIFT;
		}
		final ActionCallback listener = new ActionCallback(BaseActivity.this,ActionCallback.Type.PUBLISH, clientHandle) {
			@Override
			public void onPublished() {
			}
		};
		PublishEvent event = new PublishEvent(action, null);
		connectionManager.publish(event, listener);
	}
	
	public void publishRelogin(){
		if(!NetworkChecker.isAvailable(this)){
			Toast.makeText(this, getResources().getString(R.string.lanveria_kefu_network_exception_tip)
					, Toast.LENGTH_LONG).show();
			return;
		}
		ChatSession.Action action = ChatSession.Action.RELOGIN;
		final ActionCallback listener = new ActionCallback(BaseActivity.this,ActionCallback.Type.PUBLISH, clientHandle) {
			@Override
			public void onPublished() {
			}
		};
		PublishEvent event = new PublishEvent(action, null);
		connectionManager.publish(event, listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleTracker.setStatus(3);
		resumeCount ++;
		
		startSessionTimers();
		// The pause stopped the timer that also ran the heartbeat: start the heartbeat again.
		if (heartbeatTask != null) {
			startHeartbeatTimer();
		}
		
		ChatSession.ConnectionState state = ChatSession.getInstance(this).getConnectionState();
		if(state == ChatSession.ConnectionState.SESSION){
			dismissNetworkException();
		}else if(resumeCount > 1){
			try {
				ClientRegistry.getInstance(this).getHolder(clientHandle).getClient().ping();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String accessToken = connectionManager.getConfig().getAccessToken();
		if(!connectionManager.getConfig().needsSecretToken() 
				|| !"".equals(accessToken)){
			refreshBadges();			
		}
	}

	private void refreshBadges() {
		if (complainButton != null && complainButton.getVisibility() == View.VISIBLE) {
			loadComplainBadge();
		}
		if (informButton != null && informButton.getVisibility() == View.VISIBLE) {
			loadInformBadge();
		}
		if (commentButton != null && commentButton.getVisibility() == View.VISIBLE) {
			loadCommentBadge();
		}
	}

	private void loadCommentBadge() {
		if (requestClient != null) {
			requestClient.getComments(0,
					50,
					new UnreadCountCallback(
							new WeakReference<Activity>(this),
							MessageManager.ComplainType.COMMENT));
		}
	}

	private void loadComplainBadge() {
		if (requestClient != null) {
			requestClient.getComplains(0,
					50,
					new UnreadCountCallback(
							new WeakReference<Activity>(this),
							MessageManager.ComplainType.COMPLAIN));
		}
	}

	private void loadInformBadge() {
		if (requestClient != null) {
			requestClient.getInforms(0,
					50,
					new UnreadCountCallback(new WeakReference<Activity>(
							this), MessageManager.ComplainType.INFORM));
		}
	}

	@Override
	protected void onPause() {
		stopTimers();
		super.onPause();
		lifecycleTracker.setStatus(4);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		lifecycleTracker.setStatus(2);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		lifecycleTracker.setStatus(5);
	}
	
	@Override
	protected void onDestroy() {
		lifecycleTracker.setStatus(6);
		for(MqttClientHolder holder : ClientRegistry.getInstance(this).getHolders().values()){
			holder.getClient().releaseResources();
			holder.removeChangeListener(connectionListener);
			holder.setState(MqttClientHolder.State.DISCONNECTED);
		}
		cancelHeartbeatTimer();
		stopTimers();
		ActivityTracker.getInstance().detach();
		cancelAllHandlerMessages();
		instance = null;
		ClientRegistry.setInstance(null);
		chatAdapter = null;
		lifecycleTracker = null;
		super.onDestroy();
	}

	private class ConnectionStatusListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (!event.getPropertyName().equals("connectionStatus")) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	// on-click actions
	@Override
	public void onClick(View v) {

	}

	public void back(View v) {
		boolean shouldGrade = connectionManager.shouldGrade();
		if(shouldGrade){
			showBackDialog();
		}else{
			logout(getLogoutType());
		}
	}
	
	public void logout(final int logoutType) {
		final ChatSession.ConnectionState status = connectionManager.getConnectionState();
		CacheUtils.setReady(this, false);
		String clientHandle = connectionManager.getClientHandle();
		MqttClientHolder holder = ClientRegistry.getInstance(this).getHolder(clientHandle);
		if (holder != null && holder.isConnected()
				&& (!holder.isConnected() || status.getLevel() >= ChatSession.ConnectionState.CONNECTED.getLevel())
				&& OnlineStatusHelper.isOnline(instance)) {
			Bundle bundle = new Bundle();
			bundle.putInt("end_type", logoutType);
			connectionManager.publish(new PublishEvent(ChatSession.Action.LOGOUT, bundle),
					new ActionCallback(this, ActionCallback.Type.PUBLISH, clientHandle) {
				@Override
				public void onPublishFailed() {
					if (status != ChatSession.ConnectionState.FINSHED) {
						connectionManager.quit();
					}
				}

				@Override
				public void onPublished() {
					connectionManager.disconnect();
				}
			});
		} else {
        	connectionManager.quit();
		}

	}
	
	// 显示或隐藏软键盘
	public void toggleKeyboard(Context aty, boolean isShow){
		InputMethodManager imm = (InputMethodManager) aty
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		if (isShow) {
			imm.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			if (((BaseActivity) aty).getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(((BaseActivity) aty)
						.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	public ListView getListView(){
		return listView;
	}

	// 文本实际高度（含上下内边距）
	protected int getTextViewHeight(TextView textView) {
		Layout layout = textView.getLayout();
		if (layout != null) {
			return layout.getLineTop(textView.getLineCount())
					+ (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
		}
		return textView.getHeight();
	}

	protected int measureTextHeight(TextView textView) {
		return getTextViewHeight(textView);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	public ChatAdapter getChatAdapter() {
		return chatAdapter;
	}
	
    protected void showBackDialog() {
		DialogUtils.showConfirmDialog(BaseActivity.this, getResources()
				.getString(R.string.lanveria_kefu_back_dialog_tips),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRateActivity();
			}
		}
						,
				null);
    }
	
	public void openRateActivity(){
        Intent intent = new Intent(this,IMRateActivity.class);
		intent.putExtra("end_type", getLogoutType());
		startActivityForResult(intent, 4097);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int result = 1;
		if(data!=null){
			result = data.getIntExtra("end_type", 1);
		}
		if(requestCode == 4097 || requestCode == 4098){
			logout(result);
		}
	}

	/**
	 * 查看留言/反馈列表
	 */
	public void openComments(){
		Intent comment = new Intent(this, LanveriaKefuCommentsActivity.class);
		comment.putExtra("m_menu_title_name", getResources().getString(R.string.lanveria_kefu_menu_bar_item3));
		comment.putExtra("m_menu_activity_type", connectionManager.isVip() ? "vip" : "normal");
		startActivity(comment);
	}
	
	/**
	 * 启动会话超时定时器
	 * 超时没输入 提示用户并结束会话
	 */
	public void startSessionTimers(){
		if(!connectionManager.isTimeoutEnabled()){
			return;
		}
		if(timer == null){
			timer = new Timer(true);
		}
		//防止重复定时
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
		if (endSessionTask != null) {
			endSessionTask.cancel();
		}
		timer.purge();
		timeoutTask = null;
		endSessionTask = null;
		timeoutTask = new TimerTask() {
			public void run() {
				handler.obtainMessage(MessageHandler.NOTIFY_TIMEOUT)
						.sendToTarget();
			}
		};
		endSessionTask = new TimerTask() {
			public void run() {
				handler.obtainMessage(MessageHandler.NOTIFY_END_SESSION)
						.sendToTarget();
			}
		};
		timer.schedule(timeoutTask, HINT_TIMEOUT_MILLIS);
		timer.schedule(endSessionTask, END_SESSION_MILLIS);
	}
	
	/**
	 * 关闭定时器
	 */
	public void stopTimers(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if (endSessionTask != null) {
			endSessionTask.cancel();
			endSessionTask = null;
		}		
	}
	
	/**
	 * 开启心跳访问定时器
	 */
	public void startHeartbeatTimer(){
        if (timer == null) {      
        	timer = new Timer(true);
        }
        if(heartbeatTask!=null){
        	heartbeatTask.cancel();
        }
        timer.purge();
        heartbeatTask = null;
        heartbeatTask = new TimerTask() {
			@Override
			public void run() {
				handler.obtainMessage(MessageHandler.PUBLISH_HEARTBEAT).sendToTarget();
			}
		};
		timer.schedule(heartbeatTask, HEARTBEAT_INTERVAL_MILLIS,HEARTBEAT_INTERVAL_MILLIS);
	}
	
	/**
	 * 取消心跳访问定时器
	 */
	public void cancelHeartbeatTimer(){
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	class UnreadCountCallback extends StringCallback{

        private MessageManager.ComplainType type;
        private WeakReference<Activity> activityRef;

        public UnreadCountCallback(WeakReference<Activity> activityRef, MessageManager.ComplainType type) {
            this.activityRef = activityRef;
            this.type =type;
        }

        @Override
        public void onResponse(String response) {
            if(activityRef.get() == null
                    || lifecycleTracker == null || LifecycleTracker.getStatus() == 6){
                return;
            }
            try {
                if(TextUtils.isEmpty(response)){
                    return;
                }
                JSONObject json = new JSONObject(response);
                int code = json.optInt("code", -1);
                if(code !=0){
                    return;
                }
                JSONArray array = json.optJSONArray("data");
                if(array == null){
                    return;
                }
                int size = array.length();
                if(size <= 0){
                    return;
                }
                List<Map<Pair<Integer, String>, Boolean>> lastReplies = new ArrayList<Map<Pair<Integer, String>, Boolean>>();
                Map<Integer, Integer> repliedCounters = new HashMap<Integer, Integer>();
                for(int i=0;i<size;i++){
                    try {
                        JSONObject item = array.optJSONObject(i);
                        int id = item.optInt("id");
    					String reply = item.optString("reply");
    					if(TextUtils.isEmpty(reply)){
    						reply = getString(R.string.lanveria_kefy_mqtt_menu_replay_default);
    					}
                        JSONArray replies = item.optJSONArray("replies");
                        Map<Pair<Integer, String>, Boolean> lastReplied = new HashMap<Pair<Integer, String>, Boolean>();
                        lastReplied.put(new Pair<Integer, String>(id,reply), false);
                        repliedCounters.put(id, 0);
                        if(replies != null){
                            int repliedNum = replies.length();
                            if(repliedNum > 0){
                                lastReplied = unreadHelper.getLastReply(repliedNum, replies,true);
                            }
                            repliedCounters.put(id, repliedNum);
                        }
                        lastReplies.add(lastReplied);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                int nums = unreadHelper.countUnread(type, lastReplies, repliedCounters);
                if(nums > 0 ){
                    Button target = type == MessageManager.ComplainType.INFORM ? informButton
                            : type == MessageManager.ComplainType.COMMENT ? commentButton : complainButton;
                    int left = target.getWidth()/2 -  DensityUtil.sp2px(instance, 15f)*2 - DensityUtil.dp2px(instance, 5f);
                    switch (type) {
                        case INFORM:
                            if(informBadge == null){
                                informBadge = new BadgeView(instance);
                                informBadge.setTargetView(informButton);
                            }
                            informBadge.setBadgeCount(-1).setBadgeMarginLeft(left).setBadgeMarginTop(DensityUtil.dp2px(instance, 10.0f)).setBadgeVisible(true);
                            break;
                        case COMMENT:
                            if(commentBadge == null){
                                commentBadge = new BadgeView(instance);
                                commentBadge.setTargetView(commentButton);
                            }
                            commentBadge.setBadgeCount(-1).setBadgeMarginLeft(left).setBadgeMarginTop(DensityUtil.dp2px(instance, 10.0f)).setBadgeVisible(true);
                            break;
                        case COMPLAIN:
                            if(complainBadge == null){
                                complainBadge = new BadgeView(instance);
                                complainBadge.setTargetView(complainButton);
                            }
                            complainBadge.setBadgeCount(-1).setBadgeMarginLeft(left).setBadgeMarginTop(DensityUtil.dp2px(instance, 10.0f)).setBadgeVisible(true);
                        default:
                            break;
                    }
                }else{
                    switch (type) {
                        case INFORM:
                            if(informBadge != null){
                                if(informBadge.isBadgeVisible()){
                                    informBadge.setBadgeVisible(false);
                                }							
                            }
                            break;
                        case COMMENT:
                            if(commentBadge != null){
                                if(commentBadge.isBadgeVisible()){
                                    commentBadge.setBadgeVisible(false);
                                }							
                            }
                            break;
                        case COMPLAIN:
                            if(complainBadge != null){
                                if(complainBadge.isBadgeVisible()){
                                    complainBadge.setBadgeVisible(false);
                                }							
                            }
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Call call, Exception e) {
            e.printStackTrace();
        }
        
    }
	
	public class MessageHandler extends Handler {
		private WeakReference<Context> contextRef;
		public static final int NOTIFY_FETCH_TOKEN = 16384;
		private static final int NOTIFY_TIMEOUT = 1 << 11;
		private static final int NOTIFY_END_SESSION = 1 << 12;
		private static final int PUBLISH_HEARTBEAT = 1 << 13;
		public static final int NOTIFY_LOGIN_FAILED = 1 << 20;
		

		public MessageHandler(WeakReference<Context> contextRef) {
			this.contextRef = contextRef;
		}

		@Override
		public void handleMessage(Message msg) {
			if (contextRef.get() == null) {
				return;
			}
			MqttMessage m = new MqttMessage();
			m.setType(MqttMessage.Type.TXT);
			m.setMsgTime(System.currentTimeMillis());
			m.direct = MqttMessage.Direct.RECEIVE;
			switch (msg.what) {
			case NOTIFY_FETCH_TOKEN:
				refreshBadges();
				break;
			case PUBLISH_HEARTBEAT:
				publishLogin();
				break;
			case MessageHandler.NOTIFY_TIMEOUT:
				m.setTextMessageBody(getResources().getString(R.string.lanveria_kefu_hint_timeout));
				chatAdapter.addMessage(m);
				chatAdapter.notifyDataSetChanged();
				break;
			case MessageHandler.NOTIFY_END_SESSION:
				m.setTextMessageBody(getResources().getString(R.string.lanveria_kefu_hint_end_session));
				chatAdapter.addMessage(m);
				chatAdapter.notifyDataSetChanged();
				setLogoutType(Constant.LOGOUT_TYPE_TIMEOUT);
				if(instance instanceof VipChatActivity){
					((VipChatActivity)instance).onSessionEnded();
				}
				boolean shouldGrade = connectionManager.shouldGrade();
				if(shouldGrade){
					openRateActivity();
				}else{
					logout(getLogoutType());
				}
				break;	
			case NOTIFY_LOGIN_FAILED:
				showMqttLoginFailed();
			}
		}
	}
	
	/**
	 * show login mqtt broker failed and guide to phone
	 */
	private void showMqttLoginFailed() {
		showNetworkException(
				getResources().getString(R.string.lanveria_kefy_mqtt_login_failed),
				getResources().getString(R.string.lanveria_kefy_mqtt_login_failed_keyword));
	}
	
	private class DialClickableSpan extends ClickableSpan{
		
		private String phone;
		private Context context;
		
		public DialClickableSpan(Context context, String phone){
			this.context = context;
			this.phone = phone;
		}

		@Override
		public void onClick(View widget) {
			Intent dialPhoneIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
			dialPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BaseActivity.this.startActivity(dialPhoneIntent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(R.color.lanveria_kefu_robot_msg_normal));
			ds.setUnderlineText(false);
			ds.clearShadowLayer();
		}
	};

	/**
	 * showing network exceptional tip above chat-box
	 * @param msg tip text
	 * @param keyword part of the tip that dials when clicked
	 */
	private void showNetworkException(String msg, String keyword){
		Spanned ss = null;
		dismissNetworkException();
		
		if(!TextUtils.isEmpty(keyword)){
			int phoneStart = msg.indexOf(keyword);
			if(phoneStart >= 0 && phoneStart < phoneStart + keyword.length()){
				SpannableStringBuilder builder = new SpannableStringBuilder();
				SpannableString span = new SpannableString(keyword);
				String common = msg.substring(0,phoneStart);
				span.setSpan(new DialClickableSpan(this,keyword), 0, keyword.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				builder.append(span);
				ss = (Spanned) TextUtils.concat(common, Html.fromHtml("&nbsp;&nbsp;"), builder);
			}
		}
		
		View networkExceptionTip = getWindow().findViewById(R.id.lanveria_kefu_ll_network_exception_tip);
		if(networkExceptionTip != null){
			networkExceptionTip.setVisibility(View.VISIBLE);
			TextView  showText = (TextView) networkExceptionTip.findViewById(R.id.lanveria_kefu_tv_network_exception_tip);
			if(ss != null){
				showText.setText(ss);
				showText.setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				showText.setText(msg);
			}
			
		}
	}
	
	/**
	 * dismiss tip above chat-box
	 */
	public void dismissNetworkException() {
		View networkExceptionTip = getWindow().findViewById(R.id.lanveria_kefu_ll_network_exception_tip);
		if(networkExceptionTip != null){
			networkExceptionTip.setVisibility(View.GONE);
		}
	}
	
	public String getInformType1(){
		return getResources().getString(R.string.lanveria_kefu_picker_dialog_inform_type1);
	}

	public String getInformType2(){
		return getResources().getString(R.string.lanveria_kefu_picker_dialog_inform_type2);
	}

	public String getInformType3(){
		return getResources().getString(R.string.lanveria_kefu_picker_dialog_inform_type3);
	}

	public String getInformType4(){
		return getResources().getString(R.string.lanveria_kefu_picker_dialog_inform_type4);
	}

	public String getInformType5(){
		return getResources().getString(R.string.lanveria_kefu_picker_dialog_inform_type5);
	}
	
	public String getInformTypeDescribe(){
		return getResources().getString(R.string.lanveria_kefu_picker_inform_type_describle);
	}
	
	public String getCommentType1(){
		return getResources().getString(R.string.lanveria_kefu_picker_dialog_comment_type1);
	}

    public String getCommentType2() {
		return getResources().getString(R.string.lanveria_kefu_picker_dialog_comment_type2);
	}

    public String getCommentType3() {
		return getResources().getString(R.string.lanveria_kefu_picker_dialog_comment_type3);
	}

    public String getCommentType4() {
		return getResources().getString(R.string.lanveria_kefu_picker_dialog_comment_type4);
	}

    public String getCommentType5() {
		return getResources().getString(R.string.lanveria_kefu_picker_dialog_comment_type5);
	}

    public String getCommentTypeHints() {
		return getResources().getString(R.string.lanveria_kefu_commemnt_type_hints);
	}
}
