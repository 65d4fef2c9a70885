package com.lanveria.customer.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.widget.ExpandedParentLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A support history: a row per group that opens on one child, the details kept at the same index.
 */
public abstract class HistoryRowsAdapter<G, D> extends BaseExpandableListAdapter {

	protected final List<G> groups = new ArrayList<G>();
	protected final List<D> details = new ArrayList<D>();

	protected HistoryRowsAdapter(List<G> groups, List<D> details) {
		setData(groups, details, true);
	}

	public void clear() {
		groups.clear();
		details.clear();
		notifyDataSetChanged();
	}

	/**
	 * The rows (a group and its details at the same index), added to the present ones or in
	 * their place.
	 */
	public void setData(List<G> groups, List<D> details, boolean append) {
		if (!append) {
			this.groups.clear();
			this.details.clear();
		}
		if (groups != null && details != null) {
			this.groups.addAll(groups);
			this.details.addAll(details);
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
		return details.get(groupPosition);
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

	/**
	 * A group row of the history layout: its text, its time (seconds since 1970, as the forms
	 * write times) and a dot while its answer is unread.
	 */
	protected View groupRow(Context context, int layout, View convertView, ViewGroup parent, String text, long clock,
			boolean unread) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		ExpandedParentLayout row = (ExpandedParentLayout) convertView.findViewById(R.id.lanveria_kefu_id_history_group);
		row.setLeftText(text);
		row.setRightText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(clock * 1000)));
		convertView.findViewById(R.id.lanveria_kefu_id_history_new).setVisibility(unread ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
