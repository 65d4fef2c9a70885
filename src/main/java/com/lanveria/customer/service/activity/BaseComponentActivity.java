/*
 * Builds a tabbed screen whose pages come from the subclass's createPagerAdapter(). onCreate
 * readies the cache and chat session, fills the title bar from the intent, adds one tab per
 * adapter page and then binds the adapter to the pager. Tabs and pager stay in step both ways: a
 * tap on a tab moves the pager, and a page change marks the matching tab as selected. The pages
 * reach the pager, badge, keyboard and message manager through the public methods, so those calls
 * need onCreate to have run first.
 */
package com.lanveria.customer.service.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.main.ChatSession;
import com.lanveria.customer.service.utils.CacheUtils;
import com.lanveria.customer.service.utils.MessageManager;
import com.lanveria.customer.service.widget.BadgeView;

/**
 * A menu screen of the chat (appeal, report, advice): the title bar with the menu's title (extra
 * m_menu_title_name; extra m_menu_activity_type "vip" gives the VIP colours), a tab per page and
 * the pages of createPagerAdapter(): the form, then the history, whose tab carries the count of
 * unread answers. The enabled flag asks the history page to load again when it is next shown.
 */
public abstract class BaseComponentActivity extends FragmentActivity {

	private ViewPager viewPager;
	private LinearLayout tabs;
	private BadgeView badge;
	private MessageManager appHelper;
	private boolean enabled;

	protected abstract FragmentPagerAdapter createPagerAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both are set up before createPagerAdapter() below builds the pages.
		CacheUtils.init(this);
		ChatSession.getInstance(this);
		appHelper = new MessageManager(getApplicationContext());
		setContentView(R.layout.lanveria_kefu_component_activity);
		initTitleBar();
		viewPager = (ViewPager) findViewById(R.id.lanveria_kefu_component_pager);
		tabs = (LinearLayout) findViewById(R.id.lanveria_kefu_component_tabs);
		FragmentPagerAdapter adapter = createPagerAdapter();
		// Tabs are added in page order, so tab i is page i; each gets an equal share of the width
		// (width 0, weight 1), so two pages give two halves.
		for (int i = 0; i < adapter.getCount(); i++) {
			tabs.addView(createTab(adapter.getPageTitle(i), i),
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// The listener is added only after every tab exists, because selectTab walks the tabs.
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The pager starts on page 0 without calling onPageSelected, so the first tab is marked
		// here by hand.
		selectTab(0);
	}

	private void initTitleBar() {
		View titleBar = findViewById(R.id.lanveria_kefu_top_title_backbar);
		ImageView backIcon = (ImageView) titleBar.findViewById(R.id.lanveria_kefu_top_title_back_btn);
		TextView backText = (TextView) titleBar.findViewById(R.id.lanveria_kefu_top_title_back_txt);
		TextView title = (TextView) titleBar.findViewById(R.id.lanveria_kefu_top_title_name);
		title.setText(getIntent().getCharSequenceExtra("m_menu_title_name"));
		// Any other type, or no extra at all, gives the normal colours; 0xFFF4C392 is an opaque
		// ARGB colour.
		if ("vip".equals(getIntent().getStringExtra("m_menu_activity_type"))) {
			titleBar.setBackgroundColor(getResources().getColor(R.color.lanveria_kefu_top_bar_vip_bg));
			backIcon.setBackgroundResource(R.drawable.lanveria_kefu_title_vip_back);
			backText.setTextColor(0xFFF4C392);
			title.setTextColor(0xFFF4C392);
		} else {
			titleBar.setBackgroundColor(getResources().getColor(R.color.lanveria_kefu_top_bar_normal_bg));
			backIcon.setBackgroundResource(R.drawable.lanveria_kefu_title_normal_back);
			backText.setTextColor(Color.WHITE);
			title.setTextColor(Color.WHITE);
		}
	}

	/**
	 * The position is captured per tab, so each tab's click selects its own page.
	 */
	private TextView createTab(CharSequence title, final int position) {
		TextView tab = new TextView(this);
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(16);
		tab.setTextColor(getResources().getColorStateList(R.color.lanveria_kefu_tab_text));
		tab.setBackgroundResource(R.drawable.lanveria_kefu_tab_bg);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPage(position);
			}
		});
		return tab;
	}

	/**
	 * With a valid index exactly one tab ends up selected; an index outside the tabs clears them
	 * all.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * The title bar's back control (android:onClick="back").
	 */
	public void back(View view) {
		finish();
	}

	public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
		viewPager.addOnPageChangeListener(listener);
	}

	/**
	 * When the page changes, the listener from onCreate selects the matching tab, so callers need
	 * not call selectTab themselves.
	 */
	public void selectPage(int position) {
		viewPager.setCurrentItem(position);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Shows the count of unread answers on the history tab (the last one); 0 hides it.
	 */
	public void updateBadge(int count) {
		// The badge is made lazily on the first positive count and pinned to the last tab; a count
		// of 0 or less before then creates nothing. Afterwards, for example, 3 shows the badge
		// with 3 and a later 0 hides it again.
		if (badge == null) {
			if (count <= 0) {
				return;
			}
			badge = new BadgeView(this);
			badge.setTargetView(tabs.getChildAt(tabs.getChildCount() - 1));
		}
		badge.setBadgeCount(count).setBadgeVisible(count > 0);
	}

	public MessageManager getAppHelper() {
		return appHelper;
	}

	/**
	 * Shows or hides the soft keyboard of the activity's focused view.
	 */
	public void toggleKeyboard(Activity activity, boolean show) {
		// Works on the activity passed in rather than this one; without a focused view there is
		// nothing to show or hide the keyboard for, so nothing happens.
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (manager == null || focus == null) {
			return;
		}
		if (show) {
			manager.showSoftInput(focus, 0);
		} else {
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
