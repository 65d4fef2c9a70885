package com.lanveria.customer.service.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.entity.CommentGroup;
import com.lanveria.customer.service.entity.CommentReply;
import com.lanveria.customer.service.widget.ExpandedChildLayout;

import java.util.List;

/**
 * The report history: a row per report (its text, time and a dot while its answer is unread)
 * that opens on its number, text and answer.
 */
public class InformAdapter extends HistoryRowsAdapter<CommentGroup, CommentReply> {

	private final Activity activity;

	/**
	 * mode: the tab type of the screen (KefuTabType); the rows are the same for every type.
	 */
	public InformAdapter(Activity activity, List<CommentGroup> groups, List<CommentReply> replies, int mode) {
		super(groups, replies);
		this.activity = activity;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		CommentGroup group = groups.get(groupPosition);
		return groupRow(activity, R.layout.lanveria_kefu_complain_history_group_item, convertView, parent,
				details.get(groupPosition).getContent(), group.getClock(), group.hasNewReply());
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
		CommentReply reply = details.get(groupPosition);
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
