/*
 * Builds a settings-style row: a fixed-height inner RelativeLayout holds a left label, and on the
 * right an icon with a second label placed just to its left. A thin grey divider sits under the
 * row. The three-argument constructor reads the ExpandParent styleable attributes into fields and
 * builds the child views from those fields. It then applies margins, padding and ellipsizing to
 * the layout params the children already carry. Public setters and getters let callers change the
 * two labels and the icon after construction.
 */
package com.lanveria.customer.service.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.utils.DensityUtil;

public class ExpandedParentLayout extends RelativeLayout {
    private Context context;
    private RelativeLayout container;
    private TextView leftTextView, rightTextView;
    private ImageView imageView;
    /**
     * These are the same objects handed to addView in initViews, so the apply methods'
     * getLayoutParams calls return and edit them.
     */
    private RelativeLayout.LayoutParams containerParams, leftTextParams, rightTextParams, imageParams;
    private String leftText;
    /**
     * Margin defaults are in dp and text size defaults in sp; the constructor converts them, and
     * from then on these fields hold pixels.
     */
    private int leftMarginTop = 0, leftMarginBottom = 0, leftMarginLeft = 15;
    private int leftTextSize = 15, leftTextColor = 0,
            leftTextMaxEms = 8;
    private boolean leftSingleLine = true;
    /**
     * Attribute code mapped by parseEllipsize: 1 end, 2 start, 3 middle, 4 marquee.
     */
    private int leftEllipsizeType = 1;
    private TextUtils.TruncateAt ellipsizeMode;
    private String rightTextValue;
    private int rightMarginRight = 15, rightMarginTop = 0, rightMarginBottom = 0;
    private int rightTextSize = 15, rightTextColor = 0;
    private int imageMarginRight = 15, imageMarginTop = 0, imageMarginBottom = 0;
    private boolean imageAlignParentRight = true;
    private int imageResId = R.drawable.lanveria_kefu_up_icon;
    /**
     * Given to the container's layout params as is, so it is a pixel height with no density
     * conversion.
     */
    private int containerHeight = 90;

    /**
     * Child views are built only by the attribute-taking constructors, not on this path.
     */
    public ExpandedParentLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ExpandedParentLayout(Context context, AttributeSet attrs) {
        // Passing defStyle 0 means no default style attribute is applied.
        this(context, attrs, 0);
        this.context = context;
    }

    public ExpandedParentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Any attribute left unset keeps the field default that is passed as the fallback. Sizes
        // are held in pixels from here on.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandParent);

        // Example: with no parentLMarginLeft set, the fallback is 15 dp passed through
        // DensityUtil.dip2px; a value that is set comes back already resolved to pixels by
        // getDimensionPixelSize.
        leftMarginTop = a.getDimensionPixelSize(R.styleable.ExpandParent_parentLMarginTop, DensityUtil.dip2px(context, leftMarginTop));
        leftMarginBottom = a.getDimensionPixelSize(R.styleable.ExpandParent_parentLMarginBottom, DensityUtil.dip2px(context, leftMarginBottom));
        leftMarginLeft = a.getDimensionPixelSize(R.styleable.ExpandParent_parentLMarginLeft, DensityUtil.dip2px(context, leftMarginLeft));
        // getString returns null when the attribute is absent, and the label then shows no text.
        leftText = a.getString(R.styleable.ExpandParent_parentLText);
        leftTextSize = a.getDimensionPixelSize(R.styleable.ExpandParent_parentLTextSize, DensityUtil.sp2px(context, leftTextSize));
        leftTextColor = a.getColor(R.styleable.ExpandParent_parentLTextColor, leftTextColor);
        leftTextMaxEms = a.getInt(R.styleable.ExpandParent_parentLTextMaxEms, leftTextMaxEms);
        leftSingleLine = a.getBoolean(R.styleable.ExpandParent_parentLSingleLine, leftSingleLine);
        leftEllipsizeType = a.getInt(R.styleable.ExpandParent_parentLTextEllipSize, leftEllipsizeType);
        rightMarginRight = a.getDimensionPixelSize(R.styleable.ExpandParent_parentRMarginRight, DensityUtil.dip2px(context, rightMarginRight));
        rightMarginTop = a.getDimensionPixelSize(R.styleable.ExpandParent_parentRMarginTop, DensityUtil.dip2px(context, rightMarginTop));
        rightMarginBottom = a.getDimensionPixelSize(R.styleable.ExpandParent_parentRMarginBottom, DensityUtil.dip2px(context, rightMarginBottom));
        rightTextValue = a.getString(R.styleable.ExpandParent_parentRText);
        rightTextSize = a.getDimensionPixelSize(R.styleable.ExpandParent_parentRTextSize, DensityUtil.sp2px(context, rightTextSize));
        rightTextColor = a.getColor(R.styleable.ExpandParent_parentRTextColor, rightTextColor);
        imageMarginRight = a.getDimensionPixelSize(R.styleable.ExpandParent_parentIMarginRight, DensityUtil.dip2px(context, imageMarginRight));
        imageMarginTop = a.getDimensionPixelSize(R.styleable.ExpandParent_parentIMarginTop, DensityUtil.dip2px(context, imageMarginTop));
        imageMarginBottom = a.getDimensionPixelSize(R.styleable.ExpandParent_parentIMarginBottom, DensityUtil.dip2px(context, imageMarginBottom));
        imageAlignParentRight = a.getBoolean(R.styleable.ExpandParent_parentIAlignParentRight, imageAlignParentRight);
        imageResId = a.getResourceId(R.styleable.ExpandParent_parentISrc, imageResId);
        a.recycle();
        // initViews must run before the apply methods, which cast and edit the params that addView
        // attached, and before the divider, which needs the container's id.
        initViews(context);
        // Must precede applyLeftTextLayout, which reads the ellipsizeMode set here.
        parseEllipsize();

        // 设置分割线
        View bottomLine = new View(context);
        bottomLine.setBackgroundColor(Color.parseColor("#9b9b9b"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dip2pxSize(context, 1.0F));
        // BELOW places the 1 dp divider under the row and depends on the container having been
        // given an explicit id.
        lp.addRule(RelativeLayout.BELOW, container.getId());
        this.addView(bottomLine, lp);
        applyLeftTextLayout();
        applyRightTextLayout();
        applyImageLayout();
    }

    /**
     * Example: a leftEllipsizeType of 3 gives MIDDLE. Any value outside 1 to 4 leaves
     * ellipsizeMode null, which setEllipsize treats as no ellipsizing.
     */
    private void parseEllipsize() {
        switch (leftEllipsizeType) {
            case 1:
                ellipsizeMode = TextUtils.TruncateAt.END;
                break;
            case 2:
                ellipsizeMode = TextUtils.TruncateAt.START;
                break;
            case 3:
                ellipsizeMode = TextUtils.TruncateAt.MIDDLE;
                break;
            case 4:
                ellipsizeMode = TextUtils.TruncateAt.MARQUEE;
                break;
            default:
        }
    }

    private void initViews(Context context) {
        container = new RelativeLayout(context);
        // An explicit id lets the divider's BELOW rule refer to the container.
        container.setId(888);
        containerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, containerHeight);
        this.addView(container, containerParams);
        //LEFT:
        leftTextView = new TextView(context);
        leftTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

        leftTextView.setText(leftText);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        leftTextView.setTextColor(leftTextColor);
        leftTextView.setMaxEms(leftTextMaxEms);
        // When false the label may wrap, with its width still capped by setMaxEms.
        if (leftSingleLine) leftTextView.setSingleLine();
        //RIGHT:
        imageView = new ImageView(context);
        // The id lets the right label's LEFT_OF rule refer to the icon.
        imageView.setId(1);
        imageParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setImageResource(imageResId);

        rightTextView = new TextView(context);
        rightTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Keeps the right label directly left of the icon, so its rightMargin spaces it from the
        // icon rather than from the row edge.
        rightTextParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
        rightTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rightTextView.setText(rightTextValue);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        rightTextView.setTextColor(rightTextColor);

        container.addView(leftTextView, leftTextParams);
        container.addView(rightTextView, rightTextParams);
        container.addView(imageView, imageParams);
    }

    /**
     * Edits the params in place and sets them back so the view requests a new layout with the
     * styleable margins.
     */
    private void applyLeftTextLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftTextView.getLayoutParams();
        lp.leftMargin = leftMarginLeft;
        lp.topMargin = leftMarginTop;
        lp.bottomMargin = leftMarginBottom;
        leftTextView.setLayoutParams(lp);

        // Fixed padding of 2 dp on top and 7 dp on the right, applied regardless of the styleable
        // margins.
        int top = DensityUtil.dip2px(context, 2.0F);
        int right = DensityUtil.dip2px(context, 7.0F);
        int bottom = 0, left = 0;
        leftTextView.setPadding(left, top, right, bottom);

        // A null mode from parseEllipsize turns ellipsizing off.
        leftTextView.setEllipsize(ellipsizeMode);

    }

    private void applyRightTextLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightTextView.getLayoutParams();
        lp.rightMargin = rightMarginRight;
        lp.topMargin = rightMarginTop;
        lp.bottomMargin = rightMarginBottom;
        rightTextView.setLayoutParams(lp);
    }

    private void applyImageLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // The icon is aligned to the parent's right, so this margin offsets it from the
        // container's right edge.
        lp.rightMargin = imageMarginRight;
        lp.topMargin = imageMarginTop;
        lp.bottomMargin = imageMarginBottom;
        imageView.setLayoutParams(lp);
    }

    public void setLeftText(String text) {
        // Only the view changes; the leftText field keeps the attribute value.
        leftTextView.setText(text);
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setImg(int resId) {
        // Only the drawable changes; margins and the right label's LEFT_OF placement stay as set.
        imageView.setImageResource(resId);
    }

}
