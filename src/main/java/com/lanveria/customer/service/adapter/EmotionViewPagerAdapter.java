/*
 * Feeds a ViewPager with GridView pages built in advance, adding a page to the container when it
 * is instantiated and removing the same page when it is destroyed. The object returned for each
 * page is the view itself, so isViewFromObject matches by identity.
 */
package com.lanveria.customer.service.adapter;

import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class EmotionViewPagerAdapter extends PagerAdapter {

	/**
	 * Stored by reference, so the page count follows this list's current size.
	 */
	private ArrayList<GridView> emotionPages;

	public EmotionViewPagerAdapter(ArrayList<GridView> emotionPages) {
		this.emotionPages = emotionPages;
	}

	@Override
	public int getCount() {
		return emotionPages.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView(emotionPages.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {

		((ViewPager) container).addView(emotionPages.get(position));
		return emotionPages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
