package com.lanveria.customer.service.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanveria.customer.service.comments.LanveriaKefuCommentsViewPagerFragment;
import com.lanveria.customer.service.complain.LanveriaKefuComplainViewPagerFragment;
import com.lanveria.customer.service.inform.LanveriaKefuInformViewPagerFragment;
import com.lanveria.customer.service.utils.KefuTabType;

/**
 * Builds a fragment for each tab of a pager, choosing the complain, inform or comments fragment
 * class from tabType and passing each the page position. The constructor's titles array sets both
 * the page count and the tab labels. getItemPosition answers POSITION_NONE so that a data change
 * forces pages to be rebuilt.
 */
public class LanveriaKefuTabIndectorAdapter extends FragmentPagerAdapter {
	/**
	 * These defaults are replaced by the array passed to the constructor, so getCount and
	 * getPageTitle follow the caller's titles.
	 */
	public String titles[] = { "我要举报", "举报历史" };
	private int tabType = 0;

	public LanveriaKefuTabIndectorAdapter(FragmentManager fragmentManager,
			String[] titles, int tabType) {

		super(fragmentManager);

		this.titles = titles;
		this.tabType = tabType;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		// 0：投诉，1：举报，2：评论
		switch (tabType) {
		case KefuTabType.COMPLAIN_TAB_TYPE:
			fragment = LanveriaKefuComplainViewPagerFragment.newInstance(position,
					tabType);
			break;
		case KefuTabType.DEFAULT_TAB_TYPE:
			fragment = LanveriaKefuInformViewPagerFragment.newInstance(position,
					tabType);
			break;
		case KefuTabType.COMMENTS_TAB_TYPE:
			// Only the comments fragment also receives this adapter.
			fragment = LanveriaKefuCommentsViewPagerFragment.newInstance(position,
					tabType, this);
			break;
		// An unknown tabType falls back to the inform fragment, the same as the default type.
		default:
			fragment = LanveriaKefuInformViewPagerFragment.newInstance(position,
					tabType);
			break;
		}

		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index inside the array; with two titles, position 3 maps to title
		// 1.
		return titles[position % titles.length];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		Object obj = null;
		// Each cast checks that the fragment returned for this tab type has the expected class.
		switch (tabType) {
		case KefuTabType.COMPLAIN_TAB_TYPE:
			obj = (LanveriaKefuComplainViewPagerFragment)super.instantiateItem(container, position);
			break;
		case KefuTabType.DEFAULT_TAB_TYPE:
			obj = (LanveriaKefuInformViewPagerFragment)super.instantiateItem(container, position);
			break;
		case KefuTabType.COMMENTS_TAB_TYPE:
			obj = (LanveriaKefuCommentsViewPagerFragment)super.instantiateItem(container, position);
			break;
		
		default:
			obj = super.instantiateItem(container, position);
			break;
		}
		
		return obj;
	}
	
	@Override
	public int getItemPosition(Object object) {
		 // Marks every page position as unknown on notifyDataSetChanged, so the ViewPager destroys
		 // and instantiates each item again instead of keeping the old pages.
		 return POSITION_NONE;
	}
}
