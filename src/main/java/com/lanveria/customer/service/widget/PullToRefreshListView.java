package com.lanveria.customer.service.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lanveria.customer.service.utils.IMPullToRefreshListView;

/**
 * The chat's list: the pull-to-refresh list under the name the screens use.
 */
public class PullToRefreshListView extends IMPullToRefreshListView {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
