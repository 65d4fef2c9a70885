/*
 * A TextView that paints a badge in badgeColor over its top-right corner: a plain dot when there
 * is no count, a circle holding a single digit, or a rounded bar holding two digits. updateSize
 * picks the badge size from BadgeSize values multiplied by dpUnit and rebuilds badgeRect.
 * onSizeChanged stores the view width so the badge can be anchored at the right edge minus
 * offsetRight. A left margin, once set, is turned into an offsetRight by applyLeftMargin as soon
 * as the width is known. setTargetView lays the badge over another view by putting both views in
 * one FrameLayout.
 */
package com.lanveria.customer.service.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveria.customer.service.R;

/**
 * 可以用作显示微信红点的view
 * 
 * @file BadgeView.java
 */
public class BadgeView extends TextView {
    private Context context;
    public int badgeColor = Color.parseColor("#FD3737");
    private Paint backgroundPaint, textPaint;
    private RectF badgeRect;
    private int offsetTop;
    private int offsetRight;
    /**
     * -1 means unset; applyLeftMargin ignores negative values and keeps offsetRight as it is.
     */
    private int offsetLeft = -1;
    private int count;
    private int badgeWidth;
    private int badgeHeight;
    private int badgeRadius;
    private int viewWidth;
    /**
     * The pixel count of one dp, rounded; the BadgeSize values are multiplied by it.
     */
    private int dpUnit;
    boolean showBadge;

    /**
     * 通过xml布局使用BadgeView时调用,从attrs中读取badge相关属性
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	this.context = context;
	TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.lanveria_kefu_BadgeView);
	offsetTop = typedArray.getDimensionPixelOffset(R.styleable.lanveria_kefu_BadgeView_badge_padding_top, 0);
	offsetRight = typedArray.getDimensionPixelOffset(R.styleable.lanveria_kefu_BadgeView_badge_padding_right, 0);
	count = typedArray.getInteger(R.styleable.lanveria_kefu_BadgeView_badge_count, 0);
	// 当未设置count,并且没有只有没有显示redpoint时,默认不显示红点
	showBadge = typedArray.getBoolean(R.styleable.lanveria_kefu_BadgeView_badge_none_show, false);
	badgeColor = typedArray.getColor(R.styleable.lanveria_kefu_BadgeView_badge_color, badgeColor);
	// 当设置count后,会强制显示红点
	if (count > 0) {
	    showBadge = true;
	}
	init();
	typedArray.recycle();
    }

    /**
     * 该构造方法是在代码中使用BadgeView时调用
     */
    public BadgeView(Context context) {
	// Passing null attrs goes through the two-argument constructor, which adds textViewStyle as
	// the default style.
	this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
	this(context, attrs, android.R.attr.textViewStyle);
    }

    private void init() {
	initPaints();
    }

    /**
     * paint相关初始化
     */
    private void initPaints() {
	dpUnit = dpToPx(1);
	// paint that draws the background rounded rect
	backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	backgroundPaint.setColor(badgeColor);
	// paint that draws the text
	textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	textPaint.setColor(Color.WHITE);
	textPaint.setTextAlign(Paint.Align.CENTER);
	textPaint.setAntiAlias(true);
	textPaint.setFakeBoldText(true);
	updateSize();
    }

    /**
     * 更新BadgeView的宽高和文字大小
     */
    private void updateSize() {
	// The field itself is clamped, so setBadgeCount(150) stores 99 and both drawing and the width
	// choice see 99.
	if (count > 99) {
	    count = 99;
	}
	// 10 to 99 gets the wide size, 1 to 9 gets a square of the normal size, and 0 or a negative
	// count gets the dot size.
	if (count >= 10) {
	    badgeWidth = dpUnit * BadgeSize.getWideWidth(context);
	    badgeHeight = dpUnit * BadgeSize.getNormalSize(context);
	} else if (count > 0) {
	    badgeWidth = dpUnit * BadgeSize.getNormalSize(context);
	    badgeHeight = dpUnit * BadgeSize.getNormalSize(context);
	} else {
	    // 未设置count默认显示一个圆形红点
	    badgeWidth = badgeHeight = dpUnit * BadgeSize.getDotSize(context);
	}
	// Half the width; onDraw uses it only for the circle drawn when the count is below 10, where
	// width equals height.
	badgeRadius = badgeWidth / 2;
	// 设置文字大小
	textPaint.setTextSize(badgeHeight * 0.8f);
	// Runs before the rectangle is rebuilt so that a left margin is turned into offsetRight using
	// the new badgeWidth.
	applyLeftMargin();
	badgeRect = new RectF(viewWidth - badgeWidth - offsetRight, offsetTop, viewWidth - offsetRight,
		offsetTop + badgeHeight);
	invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	super.onSizeChanged(w, h, oldw, oldh);
	this.viewWidth = w;
	applyLeftMargin();
	// badgeRect is rebuilt here and on each change of count or offsets (updateSize).
	badgeRect = new RectF(viewWidth - badgeWidth - offsetRight, offsetTop, viewWidth - offsetRight,
		offsetTop + badgeHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
	if (showBadge) {
	    // Also covers a count of 0, the dot. The centre x is viewWidth - badgeWidth/2 -
	    // offsetRight; with width 200, badge 20 and offset 0 that is 190.
	    if (count < 10) {
		// 个位数直接画圆
		canvas.drawCircle(viewWidth - badgeWidth / 2 - offsetRight, badgeHeight / 2 + offsetTop, badgeRadius,
			backgroundPaint);
	    } else {
		// The corner radius is 0.6 of the badge width, more than half its height, so the short
		// ends are drawn fully round.
		canvas.drawRoundRect(badgeRect, (int) (badgeWidth * 0.6), (int) (badgeWidth * 0.6), backgroundPaint);
	    }
	    if (count > 0) {
		// 求出文字的中心点坐标
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// Top is negative, so this centres the text box in the badge; with height 20, top -15 and
		// bottom 4 the baseline is (20 - 4 + 15) / 2 = 15.
		int y = (badgeHeight - fontMetrics.bottom - fontMetrics.top) / 2;
		canvas.drawText(count + "", viewWidth - badgeWidth / 2 - offsetRight, y + offsetTop, textPaint);
	    }
	}
	// The badge is painted before the TextView's own content, so any text of the view is drawn
	// over it.
	super.onDraw(canvas);
    }

    /**
     * 设置badge框的上偏移
     * 
     * @param px
     *            距离的像素值
     */
    public BadgeView setTopOffset(int px) {
	this.offsetTop = px;
	updateSize();
	return this;
    }

    /**
     * 设置badge框的右偏移
     * 
     * @param px
     *            距离的像素值
     */
    public BadgeView setRightOffset(int px) {
	this.offsetRight = px;
	updateSize();
	return this;
    }

    /**
     * 设置badgeCount,超过99时按99显示
     */
    public BadgeView setBadgeCount(int count) {
	this.count = count;
	updateSize();
	return this;
    }

    /**
     * Places the badge this many pixels from the left edge (it is drawn from the right edge).
     */
    public BadgeView setBadgeMarginLeft(int px) {
	this.offsetLeft = px;
	applyLeftMargin();
	return this;
    }

    private void applyLeftMargin() {
	if (offsetLeft >= 0 && viewWidth > 0) {
	    // Converts the left margin to a right offset; with width 200, badge 20 and margin 30,
	    // offsetRight is 150 and the badge spans x 30 to 50.
	    offsetRight = viewWidth - badgeWidth - offsetLeft;
	    badgeRect = new RectF(viewWidth - badgeWidth - offsetRight, offsetTop, viewWidth - offsetRight,
		    offsetTop + badgeHeight);
	    invalidate();
	}
    }

    public BadgeView setBadgeMarginTop(int px) {
	return setTopOffset(px);
    }

    public BadgeView setBadgeVisible(boolean visible) {
	return setShowBadge(visible);
    }

    public boolean isBadgeVisible() {
	return isShowBadge();
    }

    /**
     * 将text解析为数字
     * 
     * @return text为null或不是数字时返回null
     */
    public Integer getBadgeCount() {
	// Parses the TextView's text, not the count field, so it can differ from the number drawn in
	// the badge.
	if (getText() == null) {
	    return null;
	} else {
	    String badgeText = getText().toString();
	    try {
		return Integer.parseInt(badgeText);
	    } catch (NumberFormatException e) {
		return null;
	    }
	}
    }

    /**
     * 设置是否显示badge
     */
    public BadgeView setShowBadge(boolean show) {
	showBadge = show;
	invalidate();
	return this;
    }

    /**
     * 判断是否显示badge
     */
    public boolean isShowBadge() {
	return showBadge;
    }

    /**
     * 将badge添加到target上:如果target的parent为FrameLayout则直接添加,
     * 如果为ViewGroup则用新的FrameLayout包住target再添加
     */
    public void setTargetView(View target) {
	// 当多次设置时销毁之前的view
	if (getParent() != null) {
	    ((ViewGroup) this.getParent()).removeView(this);
	}
	// By this point the badge has already left any earlier parent, so a null target only detaches
	// it.
	if (target == null) {
	    return;
	}
	// 给当前这个view添加到target的视图当中
	if (target.getParent() instanceof FrameLayout) {
	    ((FrameLayout) target.getParent()).addView(this);
	} else if (target.getParent() instanceof ViewGroup) {
	    // use a new Frame Layout as LayoutParams placeholder
	    ViewGroup parentContainer = (ViewGroup) target.getParent();
	    // The index is saved so the new FrameLayout takes the target's exact place among its
	    // siblings.
	    final int groupIndex = parentContainer.indexOfChild(target);
	    parentContainer.removeView(target);
	    FrameLayout badgeContainer = new FrameLayout(context);
	    ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
	    // The container takes over the target's layout params and the target fills the container,
	    // so the surrounding layout keeps the same slot.
	    badgeContainer.setLayoutParams(parentLayoutParams);
	    target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.MATCH_PARENT));
	    parentContainer.addView(badgeContainer, groupIndex, parentLayoutParams);
	    badgeContainer.addView(target);
	    badgeContainer.addView(this);
	} else if (target.getParent() == null) {
	    // 如果没有parent
	    getClass().getSimpleName();
	}
    }

    private int dpToPx(float dp) {
	float scale = context.getResources().getDisplayMetrics().density;
	// Adding 0.5 before the int cast rounds to the nearest pixel; 1 dp at density 1.5 gives 2.
	return (int) (dp * scale + 0.5f);
    }

}
