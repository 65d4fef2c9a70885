package com.lanveria.customer.service.complain;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.adapter.HistoryRowsAdapter;
import com.lanveria.customer.service.model.Appeal;

import java.util.List;

/**
 * The appeal history: a row per appeal (the id and chips lost, its time and a dot while its
 * answer is unread) that opens on what was sent and the answer. An appeal whose fields the support
 * flagged offers "re-complain", whose view carries the appeal as its tag.
 */
public class HistoryAdapter extends HistoryRowsAdapter<Appeal, Appeal> {

	private final Activity activity;
	private final int groupLayout;
	private final int childLayout;
	private View.OnClickListener reComplainListener;

	public HistoryAdapter(Activity activity, int groupLayout, int childLayout, List<Appeal> appeals) {
		super(appeals, appeals);
		this.activity = activity;
		this.groupLayout = groupLayout;
		this.childLayout = childLayout;
	}

	public void setOnReComplainClickListener(View.OnClickListener listener) {
		this.reComplainListener = listener;
	}

	/**
	 * The appeals, added to the present ones or in their place; an appeal is both its row and its
	 * details.
	 */
	public void setData(List<Appeal> appeals, boolean append) {
		setData(appeals, appeals, append);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Appeal appeal = groups.get(groupPosition);
		return groupRow(activity, groupLayout, convertView, parent, activity.getString(
				R.string.lanveria_kefu_complain_history_title, appeal.getLostMid(), appeal.getLostChip()),
				appeal.getClock(), appeal.isUnread());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(childLayout, parent, false);
		}
		Appeal appeal = details.get(groupPosition);
		((TextView) convertView.findViewById(R.id.tv_complain_detail)).setText(activity.getString(
				R.string.lanveria_kefu_complain_history_detail, appeal.getLostTime(), appeal.getIp(),
				appeal.getLastChip(), appeal.getFirstLoginTime(), appeal.getLastLoginTime(), appeal.getBank()));
		((TextView) convertView.findViewById(R.id.tv_complain_reply)).setText(appeal.getReply());
		View reComplain = convertView.findViewById(R.id.tv_re_complain);
		reComplain.setVisibility(TextUtils.isEmpty(appeal.getErrInfo()) ? View.GONE : View.VISIBLE);
		reComplain.setTag(appeal);
		reComplain.setOnClickListener(reComplainListener);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
