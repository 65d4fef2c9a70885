/*
 * Serves a ViewPager from a list of ready-made ImageViews, adding the view at a position on
 * instantiation and removing it on destruction. Because each page's key object is the view itself,
 * isViewFromObject only needs an identity check.
 */
package com.lanveria.customer.service.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ImageBrowserViewPagerAdapter extends PagerAdapter{
	private ArrayList<ImageView> images;

	public ImageBrowserViewPagerAdapter(ArrayList<ImageView> images){
		this.images = images;
	}
	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(images.get(position));
		return images.get(position);
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager)container).removeView(images.get(position));
	}
}
