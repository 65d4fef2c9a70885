/*
 * Keeps one session in a static field and replaces it only when a chat screen brings a different
 * settings bundle. The constructor turns that bundle into a ClientConfig and derives the topic
 * prefix, the client id and the handle under which ClientRegistry keeps the MQTT client. connect
 * installs the arrivals callback before connecting, and publish fails with
 * REASON_CODE_CLIENT_NOT_CONNECTED unless the client is connected. Arrivals and connection changes
 * are reposted to the main thread. There, connectionState, hadSession and shift track the login,
 * reconnects and the end of the session.
 */
package com.lanveria.customer.service.main;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseActivity;
import com.lanveria.customer.service.activity.VipChatActivity;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.utils.CacheUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

import java.beans.PropertyChangeListener;
import java.util.Locale;

/**
 * The chat's session with the support server over MQTT. Topics are kefu/gameId/siteId/stationId
 * followed by the suffixes of Constant; the client sends its chat messages on .../act/chat. All
 * payloads are JSON. What arrives is handed to the chat screen (BaseActivity.instance) on the main
 * thread: a login answer ends the login watchdog and starts the heartbeat, chat messages are shown
 * and acknowledged, a function message "end" ends the session from the agent's side (rating or
 * logout with end type 4).
 */
public class ChatSession {

	private static final String TAG = "ChatSession";
	public static final String TOPIC_ROOT = "kefu";
	public static final String CHAT_SEND_TOPIC_SUFFIX = "/act/chat";

	/**
	 * The levels order the states. onLoginResponse only ever raises the level, so a late login
	 * answer leaves FINSHED (4) as it is.
	 */
	public enum ConnectionState {
		DISCONNECTED(0), CONNECTING(1), CONNECTED(2), SESSION(3), FINSHED(4);

		private final int level;

		ConnectionState(int level) {
			this.level = level;
		}

		public int getLevel() {
			return level;
		}
	}

	/**
	 * LOGIN, SHIFT and RELOGIN share one topic; payload puts the lower-cased name into the action
	 * field to tell them apart.
	 */
	public enum Action {
		LOGIN(Constant.LOGIN_REQUEST_TOPIC_SUFFIX), SHIFT(Constant.LOGIN_REQUEST_TOPIC_SUFFIX),
		RELOGIN(Constant.LOGIN_REQUEST_TOPIC_SUFFIX), LOGOUT(Constant.LOGOUT_REQUEST_TOPIC_SUFFIX),
		CHAT(CHAT_SEND_TOPIC_SUFFIX), CHAT_ACK(Constant.CHAT_MESSAGE_ACK_TOPIC_SUFFIX),
		FUNCTION_RESPONSE(Constant.FUNCTION_MESSAGE_RESPONSE_TOPIC_SUFFIX),
		CHAT_READY_RESPONSE(Constant.CHAT_READY_RESPONSE_TOPIC_SUFFIX);

		private final String topicSuffix;

		Action(String topicSuffix) {
			this.topicSuffix = topicSuffix;
		}

		public String getTopicSuffix() {
			return topicSuffix;
		}
	}

	/**
	 * Shared by all chat screens and guarded by the class lock in both getInstance methods.
	 */
	private static ChatSession instance;

	private final Context context;
	private final Bundle infos;
	private final ClientConfig config;
	private final String topicPrefix;
	private final String clientId;
	private final String serverUri;
	private final String clientHandle;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written by the main-thread handlers and also by setConnectionState, disconnect and quit.
	 * volatile makes each write visible to readers on other threads.
	 */
	private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
	/**
	 * Set when connect runs after a successful login, and on an automatic reconnect after one;
	 * cleared by the next successful login answer.
	 */
	private boolean shift;
	/**
	 * True from the first successful login answer on and never reset, so only that first answer
	 * loads history.
	 */
	private boolean hadSession;
	/**
	 * Set by any arriving chat message whose type is not ROBOT; nothing in this class clears it.
	 */
	private boolean agentTalked;
	/**
	 * Makes startHeartbeatTimer run only once per session object, even across relogins.
	 */
	private boolean heartbeatStarted;

	/**
	 * The session of the chat screen given, new when the screen carries other settings
	 * ("lanveria_im_infos") than the current session; otherwise the current one.
	 */
	public static synchronized ChatSession getInstance(Context context) {
		Bundle bundle = null;
		if (context instanceof Activity && ((Activity) context).getIntent() != null) {
			bundle = ((Activity) context).getIntent().getBundleExtra("lanveria_im_infos");
		}
		// The bundle is compared by reference. The same intent's bundle keeps the session, while
		// any other bundle object, even with equal contents, creates a new one. A context with no
		// such bundle reuses the current session, or builds one from default settings when there
		// is none.
		if (instance == null || (bundle != null && bundle != instance.infos)) {
			instance = new ChatSession(context, bundle);
		}
		return instance;
	}

	public static synchronized ChatSession getInstance() {
		return instance;
	}

	private ChatSession(Context context, Bundle bundle) {
		// Holds the application context when there is one, so the static session does not keep an
		// Activity alive.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		CacheUtils.init(this.context);
		this.infos = bundle;
		// With no bundle, every setting takes its default and host and port come out null.
		Bundle b = bundle != null ? bundle : new Bundle();
		config = new ClientConfig.ClientConfigBuilder(b.getString(Constant.COLUMN_HOST_CONFIG),
				b.getString(Constant.COLUMN_PROT_CONFIG))
				.setGameId(b.getString(Constant.COLUMN_GID_CONFIG, ""))
				.setSiteId(b.getString(Constant.COLUMN_SID_CONFIG, ""))
				.setStationId(b.getString(Constant.COLUMN_STATIONID_CONFIG, ""))
				.setRole(b.getString(Constant.COLUMN_ROLE_CONFIG, ClientConfig.ClientType.CLIENT.getCode()))
				.setSsl(b.getBoolean(Constant.COLUMN_SSL_CONFIG, false))
				.setSslKey(b.getString(Constant.COLUMN_SSLKEY_CONFIG, ""))
				.setQos(b.getInt(Constant.COLUMN_QOS_CONFIG, Constant.QOS))
				.setCleanSession(b.getBoolean(Constant.COLUMN_CLEANSESSION_CONFIG, true))
				.setKeepalive(b.getInt(Constant.COLUMN_KEEPALIVE_CONFIG, 60))
				.setTimeout(b.getInt(Constant.COLUMN_TIMEOUT_CONFIG, 30))
				.setRetain(b.getBoolean(Constant.COLUMN_RETAIN_CONFIG, Constant.RETAIN))
				.setUserName(b.getString(Constant.COLUMN_UNAME_CONFIG, ""))
				.setUserPwd(b.getString(Constant.COLUMN_UPWD_CONFIG, ""))
				.setNickName(b.getString(Constant.COLUMN_UNICKNAME_CONFIG))
				.setAvatarUri(b.getString(Constant.COLUMN_UAVATAR_CONFIG))
				.setToken(b.getString(Constant.COLUMN_TOKEN_CONFIG, ""))
				.setComplainEnabled(b.getBoolean(Constant.COLUMN_MENU_APPEAR_CONFIG, true))
				.setInformEnabled(b.getBoolean(Constant.COLUMN_MENU_INFORM_CONFIG, true))
				.setCommentEnabled(b.getBoolean(Constant.COLUMN_MENU_COMMENT_CONFIG, true))
				.setCommentShow(b.getString(Constant.COLUMN_COMMENT_CONTROL_CONFIG, "email"))
				.setTimeOrder(b.getBoolean(Constant.COLUMN_COMPLAIN_TIME_ORDER_CONFIG, true))
				.setContactControl(b.getBoolean(Constant.COLUMN_CONTACT_CONFIG, true))
				.build();
		// For example, game 12, site 3 and station 7 give kefu/12/3/7. An empty id leaves an empty
		// segment, as in kefu//3/7.
		topicPrefix = TOPIC_ROOT + "/" + config.getGameId() + "/" + config.getSiteId() + "/"
				+ config.getStationId();
		// The same ids as above, plus the role code, give kefu_12_3_7_ followed by the role.
		clientId = "kefu_" + config.getGameId() + "_" + config.getSiteId() + "_" + config.getStationId()
				+ "_" + config.getRole();
		serverUri = ServerSetting.mqtt(config.getHost(), config.getPort(), config.isSsl());
		// The handle joins the URI and the client id with no separator and is the key of this
		// session's holder in ClientRegistry.
		clientHandle = serverUri + clientId;
	}

	public ClientConfig getConfig() {
		return config;
	}

	public String getClientHandle() {
		return clientHandle;
	}

	public String getTopicPrefix() {
		return topicPrefix;
	}

	/**
	 * The user's id as the game gave it (enterChat's "userID"), else the station id.
	 */
	public String getUserId() {
		// extraParams returns an empty object when the params are missing or are not JSON, so the
		// station id is used in that case.
		String userId = extraParams().optString(Constant.USER_ID, "");
		return TextUtils.isEmpty(userId) ? config.getStationId() : userId;
	}

	public ConnectionState getConnectionState() {
		return connectionState;
	}

	public void setConnectionState(ConnectionState state) {
		connectionState = state;
	}

	/**
	 * Whether the next login takes over an earlier session (after a new connection).
	 */
	public boolean isShift() {
		return shift;
	}

	/**
	 * Whether leaving asks for a rating: an agent, not the robot, has answered in this session.
	 */
	public boolean shouldGrade() {
		return agentTalked;
	}

	public boolean isShouldGrade() {
		return shouldGrade();
	}

	public boolean isVip() {
		return ClientConfig.ClientType.VIPCLIENT.getCode().equals(config.getRole());
	}

	/**
	 * The 180/300-second session timers run until the session is over.
	 */
	public boolean isTimeoutEnabled() {
		return connectionState != ConnectionState.FINSHED;
	}

	private MqttClientHolder holder() {
		return ClientRegistry.getInstance(context).getHolder(clientHandle);
	}

	public void connect(ConnectAction action, ActionCallback callback, PropertyChangeListener listener) {
		ClientRegistry registry = ClientRegistry.getInstance(context);
		try {
			MqttClientHolder holder = registry.getHolder(clientHandle);
			if (holder == null) {
				holder = new MqttClientHolder(clientHandle, new MqttClientHolder.Client(serverUri, clientId));
				registry.addHolder(holder);
			}
			// The listener and the arrival callback are attached on every call, even when the
			// holder already existed.
			holder.addChangeListener(listener);
			holder.getClient().setCallback(arrivals);
			// Any connect after a successful login marks the next login as a takeover.
			if (hadSession) {
				shift = true;
			}
			// When already connected, this reports success at once without a new connect; the
			// callback still reposts to the main thread.
			if (holder.getClient().isConnected()) {
				callback.onSuccess(null);
				return;
			}
			// The holder shows CONNECTING until ActionCallback sets it to CONNECTED or ERROR.
			holder.setState(MqttClientHolder.State.CONNECTING);
			holder.getClient().connect(action.getOptions(config), null, callback);
		} catch (MqttException e) {
			callback.onFailure(null, e);
		}
	}

	public void subscribe(ActionCallback callback) {
		MqttClientHolder holder = holder();
		try {
			if (holder == null) {
				// A missing holder means connect never ran for this handle; the failure reaches
				// the callback like any Paho error.
				throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
			}
			holder.getClient().subscribe(topicPrefix + Constant.SUBSCRIBE_TOPIC_SUFFIX, config.getQos(), null,
					callback);
		} catch (MqttException e) {
			callback.onFailure(null, e);
		}
	}

	public void publish(PublishEvent event, ActionCallback callback) {
		publish(event.getAction(), payload(event), callback);
	}

	/**
	 * Sends one of the user's chat messages: its id, type, text (or uploaded file's URL), time.
	 */
	public void publishChat(MqttMessage message, String content, ActionCallback callback) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", message.getId());
			json.put("type", message.getType().getValue());
			json.put("content", content);
			json.put("time", message.getMsgTime());
			json.put("from", getUserId());
			// voiceLength is sent only with voice messages.
			if (message.getType() == MqttMessage.Type.VOICE) {
				json.put("voiceLength", message.getVoiceLength());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		publish(Action.CHAT, json, callback);
	}

	private void publish(Action action, JSONObject payload, ActionCallback callback) {
		MqttClientHolder holder = holder();
		try {
			// Fails at once when not connected. With a null callback, as used for acks and
			// answers, the failure is dropped.
			if (holder == null || !holder.getClient().isConnected()) {
				throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
			}
			org.eclipse.paho.client.mqttv3.MqttMessage message = new org.eclipse.paho.client.mqttv3.MqttMessage(
					payload.toString().getBytes("UTF-8"));
			message.setQos(config.getQos());
			message.setRetained(config.isRetain());
			holder.getClient().publish(topicPrefix + action.getTopicSuffix(), message, null, callback);
		} catch (Exception e) {
			if (callback != null) {
				callback.onFailure(null, e);
			}
		}
	}

	private JSONObject payload(PublishEvent event) {
		JSONObject json = new JSONObject();
		try {
			switch (event.getAction()) {
			case LOGIN:
			case SHIFT:
			case RELOGIN:
				// The login kinds start from loginInfo and add action; for example, RELOGIN gives
				// action relogin. Every other action starts from an empty object.
				json = loginInfo();
				json.put("action", event.getAction().name().toLowerCase(Locale.US));
				break;
			default:
				break;
			}
			Bundle extras = event.getExtras();
			if (extras != null) {
				// The event's extras are copied last, so an extra replaces a login field that has
				// the same key.
				for (String key : extras.keySet()) {
					json.put(key, extras.get(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * What the server is told of the user and the device at login. The game's own params of
	 * enterChat (userID, vipLevel, accountType, client, securityURL) come from the manager.
	 */
	private JSONObject loginInfo() throws Exception {
		JSONObject params = extraParams();
		JSONObject json = new JSONObject();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		json.put(Constant.USER_ID, getUserId());
		json.put(Constant.COLUMN_GID_CONFIG, config.getGameId());
		json.put(Constant.COLUMN_SID_CONFIG, config.getSiteId());
		json.put(Constant.COLUMN_STATIONID_CONFIG, config.getStationId());
		json.put(Constant.COLUMN_ROLE_CONFIG, config.getRole());
		json.put(Constant.NICKNAME, config.getNickName());
		json.put(Constant.AVATAR_URI, config.getAvatarUri());
		json.put(Constant.COLUMN_TOKEN_CONFIG, config.getAccessToken());
		json.put(Constant.OS_VERSION, Build.VERSION.RELEASE);
		json.put(Constant.DEVICE_TYPE, Constant.M_DEVICE_TYPE);
		json.put(Constant.DEVICE_DETAIL, Build.MANUFACTURER + " " + Build.MODEL);
		json.put(Constant.SCREEN, dm.widthPixels + "x" + dm.heightPixels);
		json.put(Constant.LANG, Locale.getDefault().getLanguage());
		json.put(Constant.IP, Constant.M_DEVICE_IP);
		json.put(Constant.SDK_VERSION, LanveriaCustomerServiceManager.getInstance().getSdkVersion());
		json.put(Constant.GAME_NAME, context.getPackageName());
		json.put(Constant.CHAT_TITLE, infos != null ? infos.getString(Constant.CHAT_TITLE, "") : "");
		json.put(Constant.APPID, infos != null ? infos.getString(Constant.COLUMN_APPID, "") : "");
		// Missing game params fall back to VIP level 0 and to empty strings.
		json.put(Constant.VIP_LEVEL, params.optString(Constant.VIP_LEVEL, "0"));
		json.put(Constant.ACCOUNT_TYPE, params.optString(Constant.ACCOUNT_TYPE, ""));
		json.put(Constant.CLIENT, params.optString(Constant.CLIENT, ""));
		json.put(Constant.COLUMN_SECURITY_CONFIG, params.optString(Constant.COLUMN_SECURITY_CONFIG, ""));
		return json;
	}

	private JSONObject extraParams() {
		try {
			String params = LanveriaCustomerServiceManager.getInstance().getParams();
			// A null or malformed params string yields an empty object, never an exception.
			return params == null ? new JSONObject() : new JSONObject(params);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * Ends the session after the logout was sent: closes the connection and the chat screen.
	 */
	public void disconnect() {
		// Set to FINSHED first so the arrival handlers ignore any connection loss the disconnect
		// causes.
		connectionState = ConnectionState.FINSHED;
		MqttClientHolder holder = holder();
		if (holder != null) {
			try {
				// A failed disconnect is only logged; the holder is still marked DISCONNECTED and
				// the screen still closes.
				holder.getClient().disconnect();
			} catch (MqttException e) {
				e.printStackTrace();
			}
			holder.setState(MqttClientHolder.State.DISCONNECTED);
		}
		finishScreen();
	}

	/**
	 * Ends the session without a logout: drops the connection and closes the chat screen.
	 */
	public void quit() {
		connectionState = ConnectionState.FINSHED;
		MqttClientHolder holder = holder();
		if (holder != null) {
			holder.getClient().releaseResources();
			holder.setState(MqttClientHolder.State.DISCONNECTED);
		}
		finishScreen();
	}

	private void finishScreen() {
		// Posted so it runs on the main thread from any caller; a screen that is already finishing
		// is left alone.
		mainHandler.post(new Runnable() {
			public void run() {
				BaseActivity activity = BaseActivity.getInstance();
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		});
	}

	/**
	 * A message of the support server: turns the payload into the chat's message.
	 */
	public static MqttMessage toMessage(JSONObject json, String userId) {
		MqttMessage message = new MqttMessage();
		message.setId(json.optLong("id"));
		// A message with no type counts as TXT.
		message.setType(MqttMessage.Type.getType(json.optInt("type", MqttMessage.Type.TXT.getValue())));
		message.setTextMessageBody(json.optString("content"));
		// A missing time becomes now, and the pull time used for paging defaults to that same
		// time.
		message.setMsgTime(json.optLong("time", System.currentTimeMillis()));
		message.setPullmsgTime(json.optLong("time", message.getMsgTime()));
		message.setFrom(json.optString("from"));
		message.setVoiceLength(json.optLong("voiceLength"));
		if (message.getType() == MqttMessage.Type.IMAGE || message.getType() == MqttMessage.Type.VOICE) {
			// For images and voice, content is the file's URL and is kept as both the text and the
			// upload URL.
			message.setUploadUrl(json.optString("content"));
		}
		// Saved records carry direct (1 for sent, 0 for received). Server messages do not, so a
		// message from the user's own id counts as sent.
		boolean sent = json.has("direct") ? json.optInt("direct") == 1
				: userId != null && userId.equals(message.getFrom());
		message.setDirect(sent ? MqttMessage.Direct.SEND : MqttMessage.Direct.RECEIVE);
		message.setStatus(MqttMessage.Status.SUCCESS);
		return message;
	}

	private final MqttCallbackExtended arrivals = new MqttCallbackExtended() {
		@Override
		public void connectComplete(final boolean reconnect, String serverURI) {
			// The connect callback handles the first connect; only automatic reconnects
			// resubscribe here.
			if (!reconnect) {
				return;
			}
			mainHandler.post(new Runnable() {
				public void run() {
					if (connectionState == ConnectionState.FINSHED) {
						return;
					}
					// After a reconnect, the next login takes over the earlier session if there
					// was one; publishRelogin runs once the subscribe succeeds.
					shift = hadSession;
					connectionState = ConnectionState.CONNECTED;
					subscribe(new ActionCallback(context, ActionCallback.Type.SUBSCRIBE, clientHandle) {
						@Override
						public void onSubscribed() {
							BaseActivity activity = BaseActivity.getInstance();
							if (activity != null) {
								activity.publishRelogin();
							}
						}
					});
				}
			});
		}

		@Override
		public void connectionLost(Throwable cause) {
			mainHandler.post(new Runnable() {
				public void run() {
					// After disconnect or quit, a lost connection is expected and is ignored.
					if (connectionState == ConnectionState.FINSHED) {
						return;
					}
					connectionState = ConnectionState.DISCONNECTED;
					MqttClientHolder holder = holder();
					if (holder != null) {
						holder.setState(MqttClientHolder.State.DISCONNECTED);
					}
					BaseActivity activity = BaseActivity.getInstance();
					if (activity != null) {
						CacheUtils.setReady(activity, false);
						// Marks the chat as not ready and has the screen check the connection
						// again later.
						activity.scheduleConnectCheck();
					}
				}
			});
		}

		@Override
		public void messageArrived(final String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
			// The payload is decoded on the Paho thread, and only the resulting String is passed
			// to the main thread.
			final String body = new String(message.getPayload(), java.nio.charset.StandardCharsets.UTF_8);
			mainHandler.post(new Runnable() {
				public void run() {
					handleMessage(topic, body);
				}
			});
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}
	};

	void handleMessage(String topic, String body) {
		BaseActivity activity = BaseActivity.getInstance();
		// Arrivals with no chat screen, or on topics outside this session's prefix, are dropped
		// unread.
		if (activity == null || !topic.startsWith(topicPrefix)) {
			return;
		}
		// For example, kefu/12/3/7/x leaves /x, which is matched against Constant's topic
		// suffixes.
		String suffix = topic.substring(topicPrefix.length());
		JSONObject json;
		try {
			json = new JSONObject(body);
		} catch (Exception e) {
			Log.w(TAG, "not JSON on " + topic + ": " + body);
			return;
		}
		if (Constant.LOGIN_RESPONSE_TOPIC_SUFFIX.equals(suffix)) {
			onLoginResponse(activity, json);
		} else if (Constant.CHAT_MESSAGE_TOPIC_SUFFIX.equals(suffix)) {
			onChatMessage(activity, json);
		} else if (Constant.Function_MESSAGE_TOPIC_SUFFIX.equals(suffix)) {
			onFunction(activity, json);
		} else if (Constant.CHAT_READY_REQUEST_TOPIC_SUFFIX.equals(suffix)) {
			// A ready request moves the state to SESSION and is always answered with code 0.
			connectionState = ConnectionState.SESSION;
			JSONObject answer = new JSONObject();
			try {
				answer.put("code", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			publish(Action.CHAT_READY_RESPONSE, answer, null);
		}
	}

	private void onLoginResponse(BaseActivity activity, JSONObject json) {
		// A missing code counts as success here, unlike the history answer, where it counts as -1.
		if (json.optInt("code", 0) != 0) {
			activity.handler.obtainMessage(BaseActivity.MessageHandler.NOTIFY_LOGIN_FAILED).sendToTarget();
			return;
		}
		boolean first = !hadSession;
		hadSession = true;
		shift = false;
		if (connectionState.getLevel() < ConnectionState.SESSION.getLevel()) {
			connectionState = ConnectionState.SESSION;
		}
		activity.markReady();
		if (!heartbeatStarted) {
			heartbeatStarted = true;
			activity.startHeartbeatTimer();
		}
		// History loads only after the first successful login, not after relogins.
		if (first && activity.getChatAdapter() != null) {
			activity.getChatAdapter().loadMoreHistory();
		}
	}

	private void onChatMessage(BaseActivity activity, JSONObject json) {
		MqttMessage message = toMessage(json, getUserId());
		// Any type other than ROBOT counts as an agent's answer and turns on the rating prompt.
		if (message.getType() != MqttMessage.Type.ROBOT) {
			agentTalked = true;
		}
		if (activity.getChatAdapter() != null) {
			activity.getChatAdapter().addMessage(message);
			activity.refreshChatList();
			activity.getChatAdapter().scrollToBottom();
		}
		JSONObject ack = new JSONObject();
		try {
			ack.put("id", message.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The message is marked acked before the ack is published; because the callback is null, a
		// failed publish goes unreported.
		message.setAcked(true);
		publish(Action.CHAT_ACK, ack, null);
	}

	private void onFunction(BaseActivity activity, JSONObject json) {
		String function = json.optString("func");
		JSONObject answer = new JSONObject();
		try {
			answer.put("func", function);
			answer.put("code", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every function message is answered with code 0 before anything is done about it,
		// whatever func it names.
		publish(Action.FUNCTION_RESPONSE, answer, null);
		if ("end".equals(function)) {
			// As the session timeout ends it (BaseActivity.MessageHandler): a hint, then the
			// rating or the logout, with the agent's end type.
			activity.stopTimers();
			activity.cancelHeartbeatTimer();
			MqttMessage hint = new MqttMessage();
			hint.setType(MqttMessage.Type.HINT);
			hint.setMsgTime(System.currentTimeMillis());
			hint.direct = MqttMessage.Direct.RECEIVE;
			hint.setTextMessageBody(activity.getString(R.string.lanveria_kefu_hint_end_session));
			if (activity.getChatAdapter() != null) {
				activity.getChatAdapter().addMessage(hint);
				activity.refreshChatList();
			}
			activity.setLogoutType(Constant.LOGOUT_TYPE_KEFU);
			if (activity instanceof VipChatActivity) {
				((VipChatActivity) activity).onSessionEnded();
			}
			// Opens the rating screen when an agent has spoken, and otherwise logs out at once.
			if (shouldGrade()) {
				activity.openRateActivity();
			} else {
				activity.logout(Constant.LOGOUT_TYPE_KEFU);
			}
		}
	}
}
