/*
 * Binds the advice history to an expandable list. The base class keeps the groups and their
 * details at matching indexes and draws each group row. This class fills the single child of each
 * group with an ExpandedChildLayout, reusing a recycled one when the list offers it.
 */
package com.lanveria.customer.service.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsViewPagerFragment;
import com.lanveria.customer.service.entity.CommentGroup;
import com.lanveria.customer.service.entity.CommentReply;
import com.lanveria.customer.service.widget.ExpandedChildLayout;

import java.util.List;

/**
 * The advice history: a row per advice (its text, time and a dot while its answer is unread)
 * that opens on its details: number, type, phone (in phone mode), the answer and the answers to
 * its follow-ups.
 */
public class CommentsExpandableAdapter extends HistoryRowsAdapter<CommentGroup, CommentReply> {

	private final LanveriaKefuCommentsActivity activity;
	private final boolean isPhoneMode;

	public CommentsExpandableAdapter(LanveriaKefuCommentsViewPagerFragment fragment, List<CommentGroup> groups,
			List<CommentReply> replies, LanveriaKefuCommentsActivity activity, boolean isPhoneMode) {
		super(groups, replies);
		this.activity = activity;
		this.isPhoneMode = isPhoneMode;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		CommentGroup group = groups.get(groupPosition);
		return groupRow(activity, R.layout.lanveria_kefu_complain_history_group_item, convertView, parent,
				group.getTitle(), group.getClock(), group.isNew());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// The fixed settings are made only when a new child is built; every per-row value below is
		// set on each call, so a recycled child shows nothing from its previous row.
		ExpandedChildLayout child = (ExpandedChildLayout) convertView;
		if (child == null) {
			child = new ExpandedChildLayout(activity);
			child.setTitleComponentVisible(true);
			child.setOnlyShowTypeComponent(true);
			child.setExpandVisible(false);
		}
		// Details are looked up by group index, because each group has exactly one child.
		CommentReply reply = details.get(groupPosition);
		child.setNum(reply.getId());
		child.setTitle(reply.getAdviseType());
		child.setPhoneNum(reply.getPhone());
		// The phone shows only in phone mode and only when the reply carries a non-empty number.
		child.setPhoneVisible(isPhoneMode && !TextUtils.isEmpty(reply.getPhone()));
		// A null first answer starts empty. Each follow-up adds its question and its answer on
		// lines of their own: answer "A" with one follow-up ("Q", "R") gives "A\nQ\nR".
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
		// False keeps the detail rows from taking clicks.
		return false;
	}
}
