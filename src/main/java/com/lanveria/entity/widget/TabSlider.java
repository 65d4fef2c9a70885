/*
 * Animates a cursor view sideways between tab slots using a translate animation whose offsets are
 * the tab index distance times the tab width. Callers set the width, then call slide, slideTo or
 * locateTo, which set the start and end indexes through setPath and then run startAnimation.
 * startAnimation reads the shared start, end, mask and width fields and records the end index as
 * the current tab. A private TranslateAnimation subclass redraws a strip of the parent while the
 * cursor moves.
 */
package com.lanveria.entity.widget;

import android.view.View;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.lanveria.entity.common.utils.ConfigUtil;

/**
 * 标签的滑动工具类
 * 
 */
public class TabSlider {
	private View mSlideView = null;
	/** 默认动画时间 500毫秒  **/
	private static final int DEFAULT_DURATION = 500;
	/** 动画起始Tab索引 **/
	private int slideStartIndex;
	/** 动画终点Tab索引 **/
	private int slideEndIndex;
	/** 当前的TAB索引号 **/
	private int currentIndex;
	/** 默认的Tab遮罩索引 **/
	private int defaultMaskIndex;
	
	/** tab按钮是横排ui的话就是宽度；tab按钮是竖排ui的话就是高度 **/
	private int width;

	/** 上一步，历史步骤 **/
	private int pre_step = 0;
	
	
	public int getCurrentIndex() {
		return currentIndex;
	}

	public TabSlider(View slideView){
		mSlideView = slideView;
	}

	/**
	 * 默认的构造函数
	 * @param slideView 游标
	 * @param defaultMaskIndex 默认的索引Tab（如果不想使用，此参数可不填0）
	 * @param tabWidth 移动的间距长度（单位：像素）；tab按钮是横排ui的话就是宽度；tab按钮是竖排ui的话就是高度；
	 * @param startIndex 从第几个索引开始
	 * @param endIndex 到第几个结束
	 */
	public TabSlider(View slideView,int defaultMaskIndex,int tabWidth,int startIndex, int endIndex){
		// The four-argument constructor sets width and path first, then the mask index is stored.
		this(slideView,tabWidth,startIndex,endIndex);
		this.defaultMaskIndex = defaultMaskIndex;
	}
	
	/**
	 * 回退到上一个tab
	 */
	public void goBack(){
		// slideTo records the current index as the new pre_step before moving, so two goBack calls
		// in a row swap between the same two tabs, e.g. 2 to 0 and back to 2.
		slideTo(pre_step);
	}
	
	/**
	 * 构造函数
	 * @param slideView 游标
	 * @param tabWidth 移动的间距长度（单位：像素）；tab按钮是横排ui的话就是宽度；tab按钮是竖排ui的话就是高度；
	 */
	public TabSlider(View slideView,int tabWidth,int startIndex, int endIndex){
		this(slideView,tabWidth);
		setPath(startIndex,endIndex);
	}
	
	/**
	 * 构造函数
	 * @param slideView 游标
	 * @param tabWidth 移动的间距长度（单位：像素）；tab按钮是横排ui的话就是宽度；tab按钮是竖排ui的话就是高度；
	 */
	public TabSlider(View slideView,int tabWidth){
		this(slideView);
		setTabWidth(tabWidth);
	}
	
	/** 
	 * 直接滑动到指定的索引
	 * @param startIndex
	 * @param endIndex
	 */
	public void slide(int startIndex,int endIndex){
		setPath(startIndex,endIndex);
		startAnimation();
	}
	
	/** 
	 * 直接滑动到指定的索引(起始索引为当前索引)
	 * @param endIndex
	 */
	public void slideTo(int endIndex){
		int startIndex = currentIndex;
		// Only this path saves history.
		pre_step = startIndex;
		setPath(startIndex,endIndex);
		startAnimation();
	}

	/** 
	 * 直接定位到指定的索引(起始索引为当前索引)，无动画效果
	 * @param endIndex
	 */
	public void locateTo(int endIndex){
		int startIndex = currentIndex;
		setPath(startIndex,endIndex);
		// A zero duration jumps straight to the end offset, and currentIndex still updates.
		startAnimation(0);
	}
	
	/**
	 * 设置默认的遮罩索引
	 * @param defaultMaskIndex
	 */
	public void setDefaultMaskIndex(int defaultMaskIndex){
		this.defaultMaskIndex = defaultMaskIndex;
	}

	public void startAnimation() {
		startAnimation(DEFAULT_DURATION);
	}

	/**
	 * 启动动画
	 * @param duration 动画时间
	 */
	public void startAnimation(int duration){
		// Offsets are relative to the view's laid-out position, taken to be the slot at
		// defaultMaskIndex. With mask 0, width 100, start 1 and end 3, the view moves from x=100
		// to x=300.
		float toXDelta = (slideEndIndex - defaultMaskIndex)*width;
		float toYDelta = 0;
		
		float fromXDelta = (slideStartIndex - defaultMaskIndex)*width;
		float fromYDelta = 0;
		SlideAnimation slideAnimation = new SlideAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		// Fill-after keeps the view at its end offset once the animation stops instead of snapping
		// back.
		slideAnimation.setFillEnabled(true);
		slideAnimation.setFillAfter(true);
		slideAnimation.setDuration(duration);
		// Orders the indexes so the dirty rectangle always spans left to right; start 3 and end 1
		// give the same span as start 1 and end 3.
		int s = slideStartIndex;
		int e = slideEndIndex;
		if(s>e){
			s = slideEndIndex;
			e = slideStartIndex;
		}
		
		// Widens the view's bounds by the travel range plus one pixel above and below; with width
		// 100, s=1 and e=3, left grows by 100 and right by 300.
		slideAnimation.setDirtyRect(mSlideView.getLeft()+(s-defaultMaskIndex)*width, mSlideView.getTop()-1, mSlideView.getRight()+(e-defaultMaskIndex)*width, mSlideView.getBottom()+1);
		
		mSlideView.startAnimation(slideAnimation);
		// Set as soon as the animation starts, not when it finishes.
		currentIndex = slideEndIndex;
		
	}
	
	/**
	 * 设置TabWidth
	 * @param width 像素宽度
	 */
	public void setTabWidth(int width){
		this.width = width;
	}
	
	/**
	 * 设置TabWidth
	 * @param layX 坐标系为Holo的像素 会自动转换到全局像素
	 */
	public void setTabWidthByLayX(int layX){
		this.width = ConfigUtil.getHDX(layX);
	}
	
	/**
	 * 设置起始路径
	 * @param startIndex
	 * @param endIndex
	 */
	public void setPath(int startIndex,int endIndex){
		slideStartIndex = startIndex;
		slideEndIndex = endIndex;
	}
	
	/**
	 * Holds a dirty rectangle in parent coordinates and invalidates it on each frame.
	 */
	private class SlideAnimation extends TranslateAnimation{
		public SlideAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		}
		
		private int l;
		private int t;
		private int r;
		private int b;

		@Override
		protected void  applyTransformation(float interpolatedTime,  
				Transformation t) {
			// Skips the last frame, interpolatedTime 1.0, where fill-after keeps the final
			// position.
			if(interpolatedTime<1.0){
				((View)mSlideView.getParent()).invalidate(l, this.t, r, b);
			}
			super.applyTransformation(interpolatedTime, t);
		}
		
		public void setDirtyRect(int l,int t,int r,int b){
			this.l = l;
			this.t = t;
			this.r = r;
			this.b = b;
		}
	}
}
