package com.lanveria.customer.service.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.entity.CommentGroup;
import com.lanveria.customer.service.entity.CommentReply;
import com.lanveria.customer.service.widget.ExpandedChildLayout;
import com.lanveria.customer.service.widget.ExpandedParentLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The report history: a row per report (its text, time and a dot while its answer is unread)
 * that opens on its number, text and answer.
 */
public class InformAdapter extends BaseExpandableListAdapter {

	private final Activity activity;
	private final List<CommentGroup> groups = new ArrayList<CommentGroup>();
	private final List<CommentReply> replies = new ArrayList<CommentReply>();

	/**
	 * mode: the tab type of the screen (KefuTabType); the rows are the same for every type.
	 */
	public InformAdapter(Activity activity, List<CommentGroup> groups, List<CommentReply> replies, int mode) {
		this.activity = activity;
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
		row.setLeftText(replies.get(groupPosition).getContent());
		row.setRightText(CommentsExpandableAdapter.formatClock(group.getClock()));
		convertView.findViewById(R.id.lanveria_kefu_id_history_new)
				.setVisibility(group.hasNewReply() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ExpandedChildLayout child = (ExpandedChildLayout) convertView;
		if (child == null) {
			child = new ExpandedChildLayout(activity);
			child.setContentComponentVisible(true, activity.getString(R.string.lanveria_kefu_inform_history_content_title));
			child.setPhoneVisible(false);
			child.setExpandVisible(false);
		}
		CommentReply reply = replies.get(groupPosition);
		child.setNum(reply.getReportId());
		child.setContent(reply.getContent());
		child.setCallBack(reply.getReply());
		return child;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
