/*
 * Owns the message list behind the chat's ListView. ChatSession appends arrivals through
 * addMessage. loadMoreHistory asks AdviceApi for one page, whose end depends on firstLoad and on
 * the oldest real message, and returns the parsed page to BaseActivity.loadMessages with the index
 * where it belongs. getRecords and saveRecords keep the tail of the list in SharedPreferences
 * under the key from getRecordKey. One MediaPlayer plays at most one voice message at a time.
 */
package com.lanveria.customer.service.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.activity.BaseActivity;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.AdviceApi;
import com.lanveria.customer.service.utils.EmotionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The chat's messages, oldest first, one row each: the user's on the right, the agent's on the
 * left, hints and the history marker in the middle. Older messages come page by page from the
 * server's history (chat/history) and go to BaseActivity.loadMessages. A voice message plays when
 * tapped.
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * Whether messages were added since the records were last saved.
	 */
	public static boolean needSave = false;

	/**
	 * Name of the preferences file that holds the saved records, one string per record key.
	 */
	private static final String RECORDS_PREFS = "lanveria_kefu_records";

	private final Context context;
	private final String fromName;
	private final String userId;
	private final String clientHandle;
	private final MqttMessage.ChatType chatType;
	/**
	 * Rows are indexed by their position in this list, and getItemId returns that position.
	 */
	private final List<MqttMessage> messages = new ArrayList<MqttMessage>();
	private AdviceApi requestClient;
	/**
	 * Stays true until a caller clears it with setFirstLoad. While true, loadMoreHistory asks for
	 * the newest page and places it at index messages.size().
	 */
	private boolean firstLoad = true;
	/**
	 * Set in loadMoreHistory and cleared only through setLoading, so a caller must reset it after
	 * each page or no further page is requested. It is volatile, so each write is visible to
	 * readers on other threads.
	 */
	private volatile boolean loading;
	private MediaPlayer player;
	private MqttMessage playing;

	public ChatAdapter(Context context, String fromName, String userId, String clientHandle,
			MqttMessage.ChatType chatType) {
		this.context = context;
		this.fromName = fromName;
		this.userId = userId;
		this.clientHandle = clientHandle;
		this.chatType = chatType;
	}

	public void setRequestClient(AdviceApi requestClient) {
		this.requestClient = requestClient;
	}

	public boolean isFirstLoad() {
		return firstLoad;
	}

	public void setFirstLoad(boolean firstLoad) {
		this.firstLoad = firstLoad;
	}

	/**
	 * Inserts without stamping chatType or setting needSave, unlike addMessage. An index greater
	 * than size() throws IndexOutOfBoundsException.
	 */
	public void addMessages(List<MqttMessage> list, int index) {
		messages.addAll(index, list);
	}

	/**
	 * Stamps the adapter's chatType on the message, appends it at the bottom and flags needSave
	 * for the next saveRecords.
	 */
	public void addMessage(MqttMessage message) {
		message.setChatType(chatType);
		messages.add(message);
		needSave = true;
	}

	public List<MqttMessage> getMessages() {
		return messages;
	}

	public void scrollToPosition(int position) {
		ListView list = listView();
		if (list != null) {
			list.setSelection(position);
		}
	}

	public void scrollToBottom() {
		ListView list = listView();
		if (list != null) {
			list.setSelection(list.getCount() - 1);
		}
	}

	private ListView listView() {
		BaseActivity activity = BaseActivity.getInstance();
		return activity != null ? activity.getListView() : null;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isUpdate() {
		return isLoading();
	}

	public String getClientId() {
		return userId;
	}

	public String getUserId() {
		return getClientId();
	}

	/**
	 * Asks the server for the page of messages before the oldest one shown. Messages that came in
	 * before the first page are merged into it (BaseActivity.loadMessages).
	 */
	public void loadMoreHistory() {
		// Allows one request at a time. A second call while a page is loading, or any call before
		// setRequestClient, returns at once.
		if (loading || requestClient == null) {
			return;
		}
		loading = true;
		// The first page is the newest one; later pages end before the oldest message shown.
		long before = 0;
		// Scans from the top for the first message that is neither a marker nor a hint and has a
		// nonzero pull time. For example, rows [SPLIT, TXT at 1000, TXT at 2000] give before =
		// 1000. before stays 0 on the first load or when only markers are shown.
		for (int i = 0; !firstLoad && i < messages.size() && before == 0; i++) {
			MqttMessage message = messages.get(i);
			if (message.getType() != MqttMessage.Type.SPLIT && message.getType() != MqttMessage.Type.HINT) {
				before = message.getPullmsgTime();
			}
		}
		requestClient.getChatHistory(before, Constant.NETWORK_MESSAGE_LIMIT, new StringCallback() {
			@Override
			public void onResponse(String response) {
				BaseActivity activity = BaseActivity.getInstance();
				// Drops the answer when the chat screen is gone or now uses another adapter, so a
				// late page never lands in a different chat.
				if (activity == null || activity.getChatAdapter() != ChatAdapter.this) {
					return;
				}
				List<MqttMessage> page = new ArrayList<MqttMessage>();
				try {
					JSONObject json = new JSONObject(response);
					// Only code 0 yields data, and a missing code counts as -1. A non-JSON body
					// leaves the page empty, but loadMessages is still called with that empty
					// page.
					JSONArray data = json.optInt("code", -1) == 0 ? json.optJSONArray("data") : null;
					for (int i = 0; data != null && i < data.length(); i++) {
						page.add(ChatSession.toMessage(data.getJSONObject(i), userId));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The first page goes after what is already shown (index messages.size()), and
				// older pages go at the top (index 0).
				activity.loadMessages(page, firstLoad ? messages.size() : 0);
			}

			@Override
			public void onError(Call call, Exception e) {
				BaseActivity activity = BaseActivity.getInstance();
				if (activity != null) {
					// A network error only refreshes the list, and loading stays true here.
					activity.refreshChatList();
				}
			}
		});
	}

	public void loadMore() {
		loadMoreHistory();
	}

	public String getRecordKey() {
		return clientHandle;
	}

	/**
	 * The last messages shown (at most Constant.DB_MESSAGE_MAX_NUM), as JSON.
	 */
	public String getRecords() {
		JSONArray records = new JSONArray();
		// Keeps only the newest DB_MESSAGE_MAX_NUM rows. For a limit of 50 and 70 rows, start is
		// 20; SPLIT and HINT rows in that range are then skipped, so fewer than 50 records may be
		// saved.
		int start = Math.max(0, messages.size() - Constant.DB_MESSAGE_MAX_NUM);
		for (int i = start; i < messages.size(); i++) {
			MqttMessage message = messages.get(i);
			if (message.getType() == MqttMessage.Type.SPLIT || message.getType() == MqttMessage.Type.HINT) {
				continue;
			}
			try {
				// Starts from the message's toString, which must parse as a JSON object, or the
				// row is skipped. type and direct are then written over so that toMessage can
				// restore the type and the side.
				JSONObject json = new JSONObject(message.toString());
				json.put("type", message.getType().getValue());
				json.put("direct", message.getDirect() == MqttMessage.Direct.SEND ? 1 : 0);
				records.put(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return records.toString();
	}

	public void saveRecords(String key, String records) {
		SharedPreferences prefs = context.getSharedPreferences(RECORDS_PREFS, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, and needSave is cleared whatever
		// commit returns.
		prefs.edit().putString(key, records).commit();
		needSave = false;
	}

	/**
	 * Plays a voice message: its uploaded file, or the local one of a message still being sent.
	 * A tap on the message playing stops it.
	 */
	public void play(MqttMessage message) {
		// Compared by reference. Tapping the message object that is playing stops it and returns;
		// tapping any other message first stops the old one.
		boolean again = message == playing;
		stopPlaying();
		if (again) {
			return;
		}
		// The uploaded URL is used when there is one; a message not yet uploaded plays from its
		// local file.
		String source = !TextUtils.isEmpty(message.getUploadUrl()) ? message.getUploadUrl()
				: message.getSourceRealPath(context);
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(source);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			mp.release();
			return;
		}
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				p.start();
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				// Completion and errors both release the player and clear playing, so the next tap
				// starts fresh.
				stopPlaying();
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				stopPlaying();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		player = mp;
		playing = message;
		// player and playing are set before preparing, so a tap during asynchronous preparation
		// stops it; playback starts in onPrepared.
		mp.prepareAsync();
	}

	public void stopPlaying() {
		if (player != null) {
			player.release();
			player = null;
		}
		playing = null;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public MqttMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MqttMessage message = messages.get(position);
		// Reuses a recycled row. Its single TextView is created once and found again later as
		// child 0.
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView
				: new LinearLayout(context);
		TextView text;
		if (row.getChildCount() == 0) {
			text = new TextView(context);
			// Converts 8 dp to pixels; for example, density 2.0 gives 16 px.
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			text.setPadding(padding, padding, padding, padding);
			row.addView(text);
		} else {
			text = (TextView) row.getChildAt(0);
		}
		// Row padding is 4 raw pixels, not dp.
		row.setPadding(0, 4, 0, 4);
		// A recycled row may still carry a voice row's click listener or a gray or red color, so
		// both are reset before each bind.
		text.setOnClickListener(null);
		text.setClickable(false);
		text.setTextColor(Color.BLACK);
		switch (message.getType()) {
		case SPLIT:
			row.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setTextColor(Color.GRAY);
			text.setText(R.string.lanveria_kefu_chat_history_split);
			break;
		case HINT:
			row.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setTextColor(Color.GRAY);
			text.setText(message.getTextMessageBody());
			break;
		case ROBOT:
			row.setGravity(Gravity.START);
			text.setText(message.getCopyContent());
			break;
		case IMAGE:
		case VOICE:
			row.setGravity(message.getDirect() == MqttMessage.Direct.SEND ? Gravity.END : Gravity.START);
			String file = !TextUtils.isEmpty(message.getUploadUrl()) ? message.getUploadUrl()
					: message.getSourceRealPath(context);
			text.setText(context.getString(message.getType() == MqttMessage.Type.IMAGE
					? R.string.lanveria_kefu_chat_image : R.string.lanveria_kefu_chat_voice) + " " + file);
			if (message.getType() == MqttMessage.Type.VOICE) {
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						play(message);
					}
				});
			}
			break;
		default:
			row.setGravity(message.getDirect() == MqttMessage.Direct.SEND ? Gravity.END : Gravity.START);
			text.setText(EmotionUtil.toSpannable(context, message.getTextMessageBody()));
			break;
		}
		// Failed messages turn red whatever their type.
		if (message.getStatus() == MqttMessage.Status.FAIL) {
			text.setTextColor(Color.RED);
		}
		// Received rows are described with fromName for accessibility, and sent rows get an empty
		// description.
		text.setContentDescription(message.getDirect() == MqttMessage.Direct.SEND ? "" : fromName);
		return row;
	}
}
