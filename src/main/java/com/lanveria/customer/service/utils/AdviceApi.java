/*
 * Two layers build the requests: the static ids, get and post helpers turn a FormBody.Builder into
 * either query parameters or a POST body and hand the request and its callback to OkHttpUtils,
 * while the instance methods first fill the ids from the current ChatSession config. Sending a
 * chat message runs createMessage, adds the row to the adapter of BaseActivity.getInstance and
 * publishes through ChatSession, with each status change followed by refresh. sendFile puts an
 * upload before that publish. The static lastMessageId is shared by every instance, so message ids
 * keep rising across them.
 */
package com.lanveria.customer.service.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanveria.customer.service.activity.BaseActivity;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.main.ActionCallback;
import com.lanveria.customer.service.main.ChatAdapter;
import com.lanveria.customer.service.main.ChatSession;
import com.lanveria.customer.service.main.ClientConfig;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.main.ServerSetting;
import com.lanveria.customer.service.model.AdviceRequest;
import com.lanveria.customer.service.model.Appeal;
import com.lanveria.customer.service.model.InformData;
import com.lanveria.customer.service.model.RatingSubmission;
import com.lanveria.customer.service.okhttp.OkHttpUtils;
import com.lanveria.customer.service.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The module's requests to the support server (the URLs of Constant; reads are GET with query
 * values, writes are POST forms), each carrying gameId, siteId, stationId and, once there is one,
 * token. It also sends the user's chat messages: text is published at once, a picture or voice
 * file is uploaded first and its URL is published.
 */
public class AdviceApi {

	/**
	 * Static and guarded by its own lock in createMessage, so two instances or threads cannot hand
	 * out the same id.
	 */
	private static final AtomicLong lastMessageId = new AtomicLong();

	private final Context context;

	public AdviceApi(Context context) {
		this.context = context;
	}

	/**
	 * The static methods take the ids from the caller instead of the session config.
	 */
	public static void getOfflineMessageCount(String gid, String siteId, String stationId, StringCallback callback) {
		get(Constant.HTTP_OBTAIN_OFFLINE_MESSAGES, ids(gid, siteId, stationId, null), callback);
	}

	public static void getSecurityToken(String gid, String siteId, String stationId, StringCallback callback) {
		// A POST form with the three ids and no token, since ids is given null here.
		post(Constant.HTTPS_AUTH_URL, ids(gid, siteId, stationId, null).build(), callback);
	}

	public static void getDynamicInfo(String gid, String siteId, String stationId, String token,
			StringCallback callback) {
		get(Constant.HTTP_GET_DYNAMIC_INFO_URI, ids(gid, siteId, stationId, token), callback);
	}

	public static void getDynamicInfo(String gid, String siteId, String stationId, StringCallback callback) {
		getDynamicInfo(gid, siteId, stationId, null, callback);
	}

	/**
	 * The builder serves as a POST body in post and as a plain list of name and value pairs in
	 * get. The token is added only when TextUtils.isEmpty is false, so null and "" both leave it
	 * out.
	 */
	private static FormBody.Builder ids(String gid, String siteId, String stationId, String token) {
		FormBody.Builder form = new FormBody.Builder();
		form.add(Constant.COLUMN_GID_CONFIG, gid);
		form.add(Constant.COLUMN_SID_CONFIG, siteId);
		form.add(Constant.COLUMN_STATIONID_CONFIG, stationId);
		if (!TextUtils.isEmpty(token)) {
			form.add(Constant.COLUMN_TOKEN_CONFIG, token);
		}
		return form;
	}

	private static void get(String url, FormBody.Builder values, StringCallback callback) {
		HttpUrl parsed = HttpUrl.parse(ServerSetting.http(url));
		if (parsed == null) {
			// The failure is reported at once on the calling thread, with a null Call, and no
			// request is made.
			callback.onError(null, new IllegalArgumentException("bad url " + url));
			return;
		}
		HttpUrl.Builder builder = parsed.newBuilder();
		// The form is built only to read its pairs back; name(i) and value(i) give the decoded
		// text, so addQueryParameter encodes each value once.
		FormBody form = values.build();
		for (int i = 0; i < form.size(); i++) {
			builder.addQueryParameter(form.name(i), form.value(i));
		}
		OkHttpUtils.getInstance().execute(new Request.Builder().url(builder.build()).get().build(), callback);
	}

	private static void post(String url, RequestBody body, StringCallback callback) {
		OkHttpUtils.getInstance().execute(
				new Request.Builder().url(ServerSetting.http(url)).post(body).build(), callback);
	}

	private ClientConfig config() {
		// Read again on every call, so a request sees the config as it is when it is made,
		// including a newly set access token.
		return ChatSession.getInstance(context).getConfig();
	}

	private FormBody.Builder ids() {
		ClientConfig config = config();
		// Unlike getSecretToken, these ids carry the session's access token when it is set.
		return ids(config.getGameId(), config.getSiteId(), config.getStationId(), config.getAccessToken());
	}

	/**
	 * For example from 20 and size 10 asks for the page of ten entries that begins at entry 20.
	 */
	private void history(String url, int from, int size, StringCallback callback) {
		get(url, ids().add("from", String.valueOf(from)).add("size", String.valueOf(size)), callback);
	}

	public void getSecretToken(StringCallback callback) {
		ClientConfig config = config();
		getSecurityToken(config.getGameId(), config.getSiteId(), config.getStationId(), callback);
	}

	public void getComments(int from, int size, StringCallback callback) {
		history(Constant.HTTP_SUBMIT_ADVISE_HISTORY_URI, from, size, callback);
	}

	public void obtainAdviceHistory(int from, int size, StringCallback callback) {
		// This and the other same-shaped methods below only forward, so each history kind has two
		// names with the same request.
		getComments(from, size, callback);
	}

	public void getComplains(int from, int size, StringCallback callback) {
		history(Constant.HTTP_SUBMIT_APPEAL_HISTORY_URI, from, size, callback);
	}

	public void obtainUserAppealHistory(int from, int size, StringCallback callback) {
		getComplains(from, size, callback);
	}

	public void getInforms(int from, int size, StringCallback callback) {
		history(Constant.HTTP_SUBMIT_REPORT_HISTORY_URI, from, size, callback);
	}

	public void getInformList(int from, int size, StringCallback callback) {
		getInforms(from, size, callback);
	}

	/**
	 * A page of earlier chat messages: at most limit, before the time given (0: the newest).
	 */
	public void getChatHistory(long before, int limit, StringCallback callback) {
		get(Constant.HTTP_NETWORK_HISTORY_MESSAGE_URI,
				ids().add("time", String.valueOf(before)).add("limit", String.valueOf(limit)), callback);
	}

	public void submitUserRating(RatingSubmission rating, StringCallback callback) {
		// Each rating goes as its decimal text.
		post(Constant.HTTP_SUBMIT_RATING_URI, ids().add("speed", String.valueOf(rating.getSpeedRating()))
				.add("attitude", String.valueOf(rating.getAttitudeRating()))
				.add("feel", String.valueOf(rating.getFeelRating())).build(), callback);
	}

	/**
	 * Uploads a file as the form field Constant.FILE_UPLOAD_INPUTNAME; the answer's "file" is its
	 * path under Constant.FILE_UPLOAD_HOST.
	 */
	public void uploadImage(File file, StringCallback callback) {
		ClientConfig config = config();
		// This form carries the three ids but no token; the file part is always sent as
		// application/octet-stream, whether it holds a picture or voice.
		MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart(Constant.COLUMN_GID_CONFIG, config.getGameId())
				.addFormDataPart(Constant.COLUMN_SID_CONFIG, config.getSiteId())
				.addFormDataPart(Constant.COLUMN_STATIONID_CONFIG, config.getStationId())
				.addFormDataPart(Constant.FILE_UPLOAD_INPUTNAME, file.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), file))
				.build();
		post(Constant.FILE_UPLOAD_URI, body, callback);
	}

	/**
	 * Sends the advice form (the activity is the screen waiting for the answer).
	 */
	public void submitAdvice(AdviceRequest advice, StringCallback callback, Activity activity) {
		// The activity parameter takes no part in the request.
		post(Constant.HTTP_SUBMIT_ADVISE_URI, ids().add("content", advice.getContent())
				.add("advise_type", String.valueOf(advice.getAdviseType())).add("mail", advice.getMail())
				.add("phone", advice.getPhone()).add("advise_pics", advice.getPics()).build(), callback);
	}

	/**
	 * Sends the appeal form; a resubmission of a flagged appeal carries that appeal's id.
	 */
	public void submitUserAppeal(Appeal appeal, boolean resubmit, StringCallback callback, Activity activity) {
		FormBody.Builder form = ids().add("lost_mid", String.valueOf(appeal.getLostMid()))
				.add("lost_time", appeal.getLostTime()).add("lost_chip", String.valueOf(appeal.getLostChip()))
				.add("ip", appeal.getIp()).add("last_chip", String.valueOf(appeal.getLastChip()))
				.add("first_login_time", appeal.getFirstLoginTime())
				.add("last_login_time", appeal.getLastLoginTime()).add("bank", String.valueOf(appeal.getBank()));
		if (resubmit) {
			// Without resubmit neither the flag nor the id is sent, so the server sees a new
			// appeal.
			form.add("resubmit", "1").add("id", String.valueOf(appeal.getId()));
		}
		post(Constant.HTTP_SUBMIT_APPEAL_URI, form.build(), callback);
	}

	/**
	 * The appeal answer templates by status (complain.ReplyParser reads them).
	 */
	public void obtainServiceReply(StringCallback callback) {
		get(Constant.HTTP_GET_SERVICE_COMPLAIN_REPLY, ids(), callback);
	}

	/**
	 * Sends the report form.
	 */
	public void submitInform(InformData report, StringCallback callback, Activity activity) {
		post(Constant.HTTP_SUBMIT_REPORT_URI, ids().add("report_mid", report.getReportMid())
				.add("report_data", report.getReportData())
				.add("report_type", String.valueOf(report.getReportType()))
				.add("report_content", report.getReportContent()).add("report_pics", report.getReportPics())
				.build(), callback);
	}

	/**
	 * A new message of the user, with a time-based id of its own.
	 */
	public MqttMessage createMessage(String content, MqttMessage.Status status, MqttMessage.Type type) {
		MqttMessage message = new MqttMessage();
		long now = System.currentTimeMillis();
		long id;
		synchronized (lastMessageId) {
			// The id is the current time unless that is not above the last id. For example, with a
			// last id of 1000 and now 1000, the id is 1001; with now 1500 it is 1500.
			id = Math.max(lastMessageId.get() + 1, now);
			lastMessageId.set(id);
		}
		message.setId(id);
		// Both times stay the wall clock even when the id has been pushed past it.
		message.setMsgTime(now);
		message.setPullmsgTime(now);
		message.setTextMessageBody(content);
		message.setStatus(status);
		message.setType(type);
		message.setDirect(MqttMessage.Direct.SEND);
		// The sender is the session's user id, read when the message is made.
		message.setFrom(ChatSession.getInstance(context).getUserId());
		return message;
	}

	/**
	 * Shows the message and sends it with the text given; a user's message starts the session
	 * timers again.
	 */
	public void publish(final MqttMessage message, String content) {
		final ChatAdapter adapter = adapter();
		// The contains check, by the message's equals, keeps a message that is sent again from
		// being added twice.
		if (adapter != null && !adapter.getMessages().contains(message)) {
			adapter.addMessage(message);
		}
		// INPROGRESS is set before refresh, so the row shows as sending while the publish runs.
		message.setStatus(MqttMessage.Status.INPROGRESS);
		refresh();
		BaseActivity activity = BaseActivity.getInstance();
		// Without a current BaseActivity the message is still published, but no timers are
		// restarted.
		if (activity != null) {
			activity.startSessionTimers();
		}
		ChatSession session = ChatSession.getInstance(context);
		// The callback's two overrides set the final status; each then calls refresh so the row
		// shows it.
		session.publishChat(message, content,
				new ActionCallback(context, ActionCallback.Type.PUBLISH, session.getClientHandle()) {
					@Override
					public void onPublished() {
						message.setStatus(MqttMessage.Status.SUCCESS);
						refresh();
					}

					@Override
					public void onPublishFailed() {
						message.setStatus(MqttMessage.Status.FAIL);
						refresh();
					}
				});
	}

	/**
	 * Shows a picture or voice message of the file, uploads the file and publishes its URL.
	 */
	public void sendFile(File file, MqttMessage.Type type) {
		// The message's own text stays empty; the uploaded URL goes only to setUploadUrl and,
		// through publish, to publishChat.
		final MqttMessage message = createMessage("", MqttMessage.Status.INPROGRESS, type);
		message.setSourceRealPath(file.getAbsolutePath());
		if (type == MqttMessage.Type.VOICE) {
			// The duration in milliseconds, or 0 when the file cannot be read.
			message.setVoiceLength(AudioFileUtil.getLength(file));
		}
		ChatAdapter adapter = adapter();
		if (adapter != null) {
			// No contains check is needed here, because the message has just been made.
			adapter.addMessage(message);
		}
		refresh();
		uploadImage(file, new StringCallback() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only code 0 counts as success; a missing code reads as -1.
					if (json.optInt("code", -1) == 0) {
						String url = ServerSetting.http(Constant.FILE_UPLOAD_HOST + json.optString("file"));
						message.setUploadUrl(url);
						publish(message, url);
						// The return skips the failure marking below.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached when the code is not 0 or when the answer cannot be parsed as JSON.
				message.setStatus(MqttMessage.Status.FAIL);
				refresh();
			}

			@Override
			public void onError(Call call, Exception e) {
				message.setStatus(MqttMessage.Status.FAIL);
				refresh();
			}
		});
	}

	public void upload(File file, MqttMessage.Type type) {
		sendFile(file, type);
	}

	private ChatAdapter adapter() {
		// Null when there is no current BaseActivity; the message is then sent but not shown.
		BaseActivity activity = BaseActivity.getInstance();
		return activity != null ? activity.getChatAdapter() : null;
	}

	private void refresh() {
		BaseActivity activity = BaseActivity.getInstance();
		// Does nothing while no screen or adapter is present.
		if (activity != null && activity.getChatAdapter() != null) {
			activity.getChatAdapter().notifyDataSetChanged();
		}
	}
}
