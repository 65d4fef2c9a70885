package com.lanveria.customer.service.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsViewPagerFragment;
import com.lanveria.customer.service.entity.CommentGroup;
import com.lanveria.customer.service.entity.CommentReply;
import com.lanveria.customer.service.widget.ExpandedChildLayout;
import com.lanveria.customer.service.widget.ExpandedParentLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The advice history: a row per advice (its text, time and a dot while its answer is unread)
 * that opens on its details: number, type, phone (in phone mode), the answer and the answers to
 * its follow-ups.
 */
public class CommentsExpandableAdapter extends BaseExpandableListAdapter {

	private final LanveriaKefuCommentsActivity activity;
	private final boolean isPhoneMode;
	private final List<CommentGroup> groups = new ArrayList<CommentGroup>();
	private final List<CommentReply> replies = new ArrayList<CommentReply>();

	public CommentsExpandableAdapter(LanveriaKefuCommentsViewPagerFragment fragment, List<CommentGroup> groups,
			List<CommentReply> replies, LanveriaKefuCommentsActivity activity, boolean isPhoneMode) {
		this.activity = activity;
		this.isPhoneMode = isPhoneMode;
		setData(groups, replies, true);
	}

	public void clear() {
		groups.clear();
		replies.clear();
		notifyDataSetChanged();
	}

	/**
	 * The rows (a group and its details at the same index), added to the present ones or in
	 * their place.
	 */
	public void setData(List<CommentGroup> groups, List<CommentReply> replies, boolean append) {
		if (!append) {
			this.groups.clear();
			this.replies.clear();
		}
		if (groups != null && replies != null) {
			this.groups.addAll(groups);
			this.replies.addAll(replies);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return replies.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.lanveria_kefu_complain_history_group_item,
					parent, false);
		}
		CommentGroup group = groups.get(groupPosition);
		ExpandedParentLayout row = (ExpandedParentLayout) convertView.findViewById(R.id.lanveria_kefu_id_history_group);
		row.setLeftText(group.getTitle());
		row.setRightText(formatClock(group.getClock()));
		convertView.findViewById(R.id.lanveria_kefu_id_history_new)
				.setVisibility(group.isNew() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ExpandedChildLayout child = (ExpandedChildLayout) convertView;
		if (child == null) {
			child = new ExpandedChildLayout(activity);
			child.setTitleComponentVisible(true);
			child.setOnlyShowTypeComponent(true);
			child.setExpandVisible(false);
		}
		CommentReply reply = replies.get(groupPosition);
		child.setNum(reply.getId());
		child.setTitle(reply.getAdviseType());
		child.setPhoneNum(reply.getPhone());
		child.setPhoneVisible(isPhoneMode && !TextUtils.isEmpty(reply.getPhone()));
		StringBuilder answers = new StringBuilder(reply.getReply() == null ? "" : reply.getReply());
		if (reply.getReplies() != null) {
			for (CommentReply followUp : reply.getReplies()) {
				answers.append("\n").append(followUp.getContent()).append("\n").append(followUp.getReply());
			}
		}
		child.setCallBack(answers.toString());
		return child;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * A history time (seconds since 1970) as the forms write times.
	 */
	static String formatClock(long clock) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(clock * 1000));
	}
}
