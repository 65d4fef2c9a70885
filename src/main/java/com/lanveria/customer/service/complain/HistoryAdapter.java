package com.lanveria.customer.service.complain;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.model.Appeal;
import com.lanveria.customer.service.widget.ExpandedParentLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The appeal history: a row per appeal (the id and chips lost, its time and a dot while its
 * answer is unread) that opens on what was sent and the answer. An appeal whose fields the support
 * flagged offers "re-complain", whose view carries the appeal as its tag.
 */
public class HistoryAdapter extends BaseExpandableListAdapter {

	private final Activity activity;
	private final int groupLayout;
	private final int childLayout;
	private final List<Appeal> appeals = new ArrayList<Appeal>();
	private View.OnClickListener reComplainListener;

	public HistoryAdapter(Activity activity, int groupLayout, int childLayout, List<Appeal> appeals) {
		this.activity = activity;
		this.groupLayout = groupLayout;
		this.childLayout = childLayout;
		setData(appeals, true);
	}

	public void setOnReComplainClickListener(View.OnClickListener listener) {
		this.reComplainListener = listener;
	}

	public void clear() {
		appeals.clear();
		notifyDataSetChanged();
	}

	/**
	 * The appeals, added to the present ones or in their place.
	 */
	public void setData(List<Appeal> appeals, boolean append) {
		if (!append) {
			this.appeals.clear();
		}
		if (appeals != null) {
			this.appeals.addAll(appeals);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return appeals.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return appeals.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return appeals.get(groupPosition);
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
			convertView = LayoutInflater.from(activity).inflate(groupLayout, parent, false);
		}
		Appeal appeal = appeals.get(groupPosition);
		ExpandedParentLayout row = (ExpandedParentLayout) convertView.findViewById(R.id.lanveria_kefu_id_history_group);
		row.setLeftText(activity.getString(R.string.lanveria_kefu_complain_history_title, appeal.getLostMid(),
				appeal.getLostChip()));
		row.setRightText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(appeal.getClock() * 1000)));
		convertView.findViewById(R.id.lanveria_kefu_id_history_new)
				.setVisibility(appeal.isUnread() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(childLayout, parent, false);
		}
		Appeal appeal = appeals.get(groupPosition);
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
