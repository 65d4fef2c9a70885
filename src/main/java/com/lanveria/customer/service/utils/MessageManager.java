package com.lanveria.customer.service.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.entity.CommentReply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which answers of the support server the user has read. An item of a history (an advice,
 * complaint or report, by its id) counts as unread until it is marked read with the same last
 * answer (an empty one counts as the default answer text, as the chat's menu counts it) and the
 * same number of follow-up replies it has now. An element of an item's "replies"
 * is an object {id: the item's id, content, reply, clock}.
 */
public class MessageManager {

	public enum ComplainType {
		COMMENT, COMPLAIN, INFORM
	}

	private static final String PREFS = "lanveria_kefu_read";

	private final Context context;
	private final SharedPreferences prefs;

	public MessageManager(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The item's id and its last follow-up answer (the n-th element of replies), mapped to true;
	 * an empty answer is the default answer text when useDefault is set.
	 */
	public Map<Pair<Integer, String>, Boolean> getLastReply(int n, JSONArray replies, boolean useDefault) {
		Map<Pair<Integer, String>, Boolean> last = new HashMap<Pair<Integer, String>, Boolean>();
		JSONObject item = replies == null || n <= 0 ? null : replies.optJSONObject(n - 1);
		if (item != null) {
			String reply = item.optString("reply");
			if (TextUtils.isEmpty(reply) && useDefault) {
				reply = context.getString(R.string.lanveria_kefy_mqtt_menu_replay_default);
			}
			last.put(new Pair<Integer, String>(item.optInt("id"), reply), true);
		}
		return last;
	}

	/**
	 * How many of the items (each a map of its id and last answer) are unread; replyCounts gives
	 * each item's number of follow-up replies.
	 */
	public int countUnread(ComplainType type, List<Map<Pair<Integer, String>, Boolean>> items,
			Map<Integer, Integer> replyCounts) {
		int unread = 0;
		for (Map<Pair<Integer, String>, Boolean> item : items) {
			for (Pair<Integer, String> answer : item.keySet()) {
				Integer count = replyCounts.get(answer.first);
				if (!isRead(type, String.valueOf(answer.first), answer.second, count == null ? 0 : count)) {
					unread++;
				}
			}
		}
		return unread;
	}

	public boolean isRead(ComplainType type, String id, String reply, int replyCount) {
		return state(reply, replyCount).equals(prefs.getString(key(type, id), null));
	}

	public void markRead(ComplainType type, String id, String reply, int replyCount) {
		prefs.edit().putString(key(type, id), state(reply, replyCount)).commit();
	}

	/**
	 * The first n follow-ups of replies, oldest first; an empty answer is the default answer text
	 * when useDefault is set.
	 */
	public List<CommentReply> parseReplies(int n, JSONArray replies, boolean useDefault) {
		List<CommentReply> list = new ArrayList<CommentReply>();
		for (int i = 0; replies != null && i < n && i < replies.length(); i++) {
			JSONObject item = replies.optJSONObject(i);
			if (item == null) {
				continue;
			}
			CommentReply reply = new CommentReply();
			reply.setId(String.valueOf(item.optInt("id")));
			reply.setContent(item.optString("content"));
			String answer = item.optString("reply");
			if (TextUtils.isEmpty(answer) && useDefault) {
				answer = context.getString(R.string.lanveria_kefy_mqtt_menu_replay_default);
			}
			reply.setReply(answer);
			list.add(reply);
		}
		return list;
	}

	/**
	 * As getLastReply, from follow-ups parseReplies gave.
	 */
	public Map<Pair<Integer, String>, Boolean> toReplyStateMap(int n, List<CommentReply> replies) {
		Map<Pair<Integer, String>, Boolean> last = new HashMap<Pair<Integer, String>, Boolean>();
		if (replies != null && n > 0 && n <= replies.size()) {
			CommentReply item = replies.get(n - 1);
			last.put(new Pair<Integer, String>(Integer.valueOf(item.getId()), item.getReply()), true);
		}
		return last;
	}

	/**
	 * Whether the item has an answer not read yet: with n follow-ups, the answer is the last
	 * follow-up's (in lastReply, from toReplyStateMap), else reply.
	 */
	public boolean hasNewReply(ComplainType type, String id, String reply,
			Map<Pair<Integer, String>, Boolean> lastReply, int n) {
		if (n > 0 && lastReply != null) {
			for (Pair<Integer, String> answer : lastReply.keySet()) {
				reply = answer.second;
			}
		}
		return !isRead(type, id, reply, n);
	}

	public boolean checkUnread(ComplainType type, String id, String reply, int replyCount) {
		return !isRead(type, id, reply, replyCount);
	}

	public boolean isNewReply(ComplainType type, String id, String reply, int replyCount) {
		return checkUnread(type, id, reply, replyCount);
	}

	public void markAsRead(ComplainType type, String id, String reply, int replyCount) {
		markRead(type, id, reply, replyCount);
	}

	/**
	 * How many of the items (each its id and answer, with no follow-ups) are unread.
	 */
	public int countUnread(ComplainType type, List<Pair<Integer, String>> items) {
		int unread = 0;
		for (Pair<Integer, String> item : items) {
			if (checkUnread(type, String.valueOf(item.first), item.second, 0)) {
				unread++;
			}
		}
		return unread;
	}

	public int countNewReplies(ComplainType type, List<Pair<Integer, String>> items) {
		return countUnread(type, items);
	}

	private static String key(ComplainType type, String id) {
		return type.name() + "_" + id;
	}

	private String state(String reply, int replyCount) {
		return replyCount + ":" + (TextUtils.isEmpty(reply) ? context.getString(R.string.lanveria_kefy_mqtt_menu_replay_default) : reply);
	}
}
