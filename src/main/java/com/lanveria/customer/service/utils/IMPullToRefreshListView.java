/*
 * A ListView whose first row is a header that the user drags down from the top of the list to ask
 * for a refresh. init inflates the header through ResourceUtil, measures it and hides it with a
 * negative top padding equal to its height; onScroll keeps the first visible position so that
 * drags are only tracked at the top. onTouchEvent runs a four-state machine (PULL_To_REFRESH,
 * RELEASE_To_REFRESH, REFRESHING, DONE) from the drag distance, and changeHeaderViewByState sets
 * the header's padding, arrow, spinner and label for each state. Releasing in RELEASE_To_REFRESH
 * calls the listener, and the caller must then call onRefreshComplete to hide the header again.
 */
package com.lanveria.customer.service.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class IMPullToRefreshListView extends ListView implements AbsListView.OnScrollListener
{
	private final static int RELEASE_To_REFRESH = 1;
	private final static int PULL_To_REFRESH = 0;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private LayoutInflater inflater;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	public Context context;

	private int headerHeight;
	private int firstVisibleItem;
	private boolean isTracking;
	private int startY;
	private boolean flipPending;
	/**
	 * Has no initializer, so it starts at 0, which is PULL_To_REFRESH and not DONE; the first
	 * release or upward move turns it into DONE.
	 */
	private int state;
	private LinearLayout headerView;
	private ImageView arrowImageView;
	private int initialPaddingTop;
	private int scrollState;
	public OnRefreshListener refreshListener;

	public IMPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IMPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Load all of the animations we need in code rather than through XML
		this.context = context;
		// Turns the arrow about its own centre from 0 to -180 degrees in 100 ms, and setFillAfter
		// keeps it at the final angle so it stays flipped while the state lasts.
		flipUpAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(100);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(100);
		flipDownAnimation.setFillAfter(true);
		inflater = LayoutInflater.from(context);

		headerView = (LinearLayout) inflater.inflate(ResourceUtil.getInstance(context).getLayoutId("appkefu_pull_to_refresh_head"), null);
		arrowImageView = (ImageView) headerView.findViewById(ResourceUtil.getInstance(context).getViewId("appkefu_head_arrowImageView"));
		arrowImageView.setMinimumWidth(50);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headerView.findViewById(ResourceUtil.getInstance(context).getViewId("appkefu_head_progressBar"));
		tipsTextView = (TextView) headerView.findViewById(ResourceUtil.getInstance(context).getViewId("appkefu_head_tipsTextView"));
		lastUpdatedTextView = (TextView) headerView.findViewById(ResourceUtil.getInstance(context).getViewId("appkefu_head_lastUpdatedTextView"));

		// Kept so that REFRESHING can restore the header's own padding and show it in full.
		initialPaddingTop = headerView.getPaddingTop();
		// The header has not been laid out yet, so it is measured by hand to learn the height it
		// needs for hiding.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		// Hide the header above the top edge of the list
		headerView.setPadding(headerView.getPaddingLeft(), -1 * headerHeight, headerView.getPaddingRight(), headerView.getPaddingBottom());
		headerView.invalidate();
		// The header becomes list position 0, so firstVisibleItem == 0 means the header row sits
		// at the top.
		addHeaderView(headerView);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView absListView, int first, int visibleCount, int totalCount) {
		firstVisibleItem = first;
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int state) {
		scrollState = state;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
			// Tracking only starts when the list is at its top; otherwise the finger is scrolling
			// ordinary rows.
			if (firstVisibleItem == 0 && !isTracking) {
				isTracking = true;
				startY = (int) event.getY();
			}
			break;
    	case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release in PULL_To_REFRESH hides the header again, and a release past the
			// threshold starts the refresh; REFRESHING and DONE are left as they are.
			if (state != REFRESHING && state != DONE) {
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				else if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}

			}
			// Cleared so that the next gesture captures a fresh startY.
			isTracking = false;
			flipPending = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			// Covers a gesture that began lower down: once the list reaches the top in the middle
			// of a drag, the current y becomes the baseline.
			if (!isTracking && firstVisibleItem == 0) {
				isTracking = true;
				startY = y;
			}

			if (state != REFRESHING && isTracking) {
				// 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
				// 可以松手去刷新了
				if (state == RELEASE_To_REFRESH) {
					// The threshold is the header height plus 20 px; with a 60 px header, dragging
					// back to between 1 and 79 px returns to PULL_To_REFRESH.
					if (((y - startY) < headerHeight + 20) && ((y - startY) > 0)) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
					// 一下子推到顶了
					else if (y - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				// 还没有到达显示松开刷新的时候,PULL_To_REFRESH状态
				else if (state == PULL_To_REFRESH) {
					// 下拉到可以进入RELEASE_TO_REFRESH的状态
					if ((y - startY) >= headerHeight + 20 && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						// Reached when the drag is at least headerHeight + 20 (80 px for a 60 px
						// header) and the list reports a touch scroll. flipPending lets a later
						// return to PULL_To_REFRESH play the flip-down animation.
						state = RELEASE_To_REFRESH;
						flipPending = true;
						changeHeaderViewByState();

					}
					// 上推到顶了
					else if (y - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				// done状态下
				else if (state == DONE) {
					if (y - startY > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}

				// 更新headView的paddingTop
				if (state == PULL_To_REFRESH) {
					// The header reveals as far as the finger has moved; with a 60 px header and a
					// 30 px drag the padding is -30, so half the header shows.
					int topPadding = -1 * headerHeight + (y - startY);
					headerView.setPadding(headerView.getPaddingLeft(), topPadding, headerView.getPaddingRight(), headerView.getPaddingBottom());
					headerView.invalidate();
				}
				// 更新headView的paddingTop
				if (state == RELEASE_To_REFRESH) {
					// The same formula as above, so past the threshold the padding turns positive
					// (100 px drag on a 60 px header gives 40) and the header is pushed further
					// down.
					int topPadding = (y - startY) - headerHeight;
					headerView.setPadding(headerView.getPaddingLeft(), topPadding, headerView.getPaddingRight(), headerView.getPaddingBottom());
					headerView.invalidate();

				}
			}

			break;
		}

		// Every event still goes to ListView, so the list keeps scrolling normally while the
		// header is being adjusted.
		return super.onTouchEvent(event);
	}

	// 当header处于不同的状态下，修改header的显示
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(flipUpAnimation);
			tipsTextView.setText(ResourceUtil.getInstance(context).getStringId("appkefu_pull_to_refresh_release_label"));
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的

			if (flipPending) {
				flipPending = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(flipDownAnimation);
			}
			tipsTextView.setText(ResourceUtil.getInstance(context).getStringId("appkefu_pull_to_refresh_pull_label"));
			break;

		case REFRESHING:

			// Restores the original top padding so that the header stays fully visible while the
			// refresh runs.
			headerView.setPadding(headerView.getPaddingLeft(), initialPaddingTop, headerView.getPaddingRight(), headerView.getPaddingBottom());
			headerView.invalidate();

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(ResourceUtil.getInstance(context).getStringId("appkefu_pull_to_refresh_refreshing_label"));
			lastUpdatedTextView.setVisibility(View.GONE);
			break;
		case DONE:
			// Puts the header back above the top edge, the same hiding as in init.
			headerView.setPadding(headerView.getPaddingLeft(), -1 * headerHeight, headerView.getPaddingRight(), headerView.getPaddingBottom());
			headerView.invalidate();
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(ResourceUtil.getInstance(context).getDrawableId("appkefu_ic_pulltorefresh_arrow"));
			tipsTextView.setText(ResourceUtil.getInstance(context).getStringId("appkefu_pull_to_refresh_pull_label"));
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Hides the header again once the refresh has ended.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * With no listener set the header still enters REFRESHING and stays there until
	 * onRefreshComplete is called.
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 means unspecified mode with no size, so the header is free to report
		// the width it wants.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height in the layout params is used exactly; MATCH_PARENT or
		// WRAP_CONTENT become unspecified, and the header then reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Called once for each release past the threshold, from the touch handling in onTouchEvent.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

}
