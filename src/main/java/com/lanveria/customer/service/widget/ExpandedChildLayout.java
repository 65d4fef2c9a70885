/*
 * Builds a vertical stack of label/value rows for one record: a header row with a number and,
 * optionally, an ID-or-time pair, a type pair and an underlined link, then a phone row, a row with
 * nothing placed in it, an optional content row and a callback row, separated by 1-pixel dividers.
 * The constructor gathers colors, sizes and label texts from string resources and XML attributes,
 * then initViews creates the rows and fills them. Text setters only change existing value views.
 * Setters that change structure clear every child and run initViews again, which recreates all
 * views with their default texts, so values must be set again afterwards.
 */
package com.lanveria.customer.service.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.utils.DensityUtil;
import com.lanveria.customer.service.utils.EmotionUtil;
import com.lanveria.customer.service.utils.NetworkUtils;

public class ExpandedChildLayout extends LinearLayout
{
	private Context context;

	/**
	 * Label texts shown in grey before each value; the constructor starts from fixed strings and
	 * lets string resources and then XML attributes replace them.
	 */
	private String numberTitle;
	private String idTitle;
	private String timeTitle;
	private String typeTitle;
	private String contentTitle;
	private String callbackTitle;
	private String phoneTitle;
	/**
	 * Initial value texts taken straight from XML attributes; any of them may be null when the
	 * attribute is absent, which leaves the value view empty.
	 */
	private String numberDefault;
	private String idDefault;
	private String typeDefault;
	private String contentDefault;
	private String callbackDefault;

	private int defaultColor;
	private int valueColor;
	private int textSize;
	private int backgroundColor;
	private int marginLeft;
	private int marginRight;
	private int marginBottom;
	private int marginTop;
	private int paddingBottom;
	/**
	 * Left gap before the ID/time and type labels in the header, separating them from the value
	 * before them; valueIndent is the gap between any label and its own value.
	 */
	private int labelIndent;
	private int valueIndent;
	private int titleHeight;
	private int contentHeight;
	private int callBackHeight;
	private int lineColor;

	/**
	 * Build flags read by createRows and addHeaderViews; they only take effect when initViews
	 * runs, which is why their setters rebuild the whole layout.
	 */
	private boolean titleComponentVisible = false;
	private boolean contentComponentVisible = false;
	private boolean onlyShowTypeComponent = false;
	private boolean linkVisible = false;

	private LinearLayout.LayoutParams headerParams;
	private LinearLayout.LayoutParams expandParams;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams callbackParams;
	private LinearLayout.LayoutParams phoneParams;

	private RelativeLayout headerRow;
	private RelativeLayout expandRow;
	private RelativeLayout contentRow;
	private RelativeLayout callbackRow;
	private RelativeLayout phoneRow;

	private TextView numberLabel;
	private TextView idLabel;
	private TextView typeLabel;
	private TextView contentLabel;
	private TextView callbackLabel;
	private TextView phoneLabel;
	private TextView numberValue;
	private TextView idValue;
	private TextView typeValue;
	private TextView contentValue;
	private TextView callbackValue;
	private TextView email;
	private TextView phoneValue;
	private TextView linkView;
	private View headerDivider;
	private View expandDivider;
	private View contentDivider;
	private View phoneDivider;

	/**
	 * Listener and HTML for the header link; both are only used while linkVisible is true, and the
	 * listener is kept when a later call passes null.
	 */
	private View.OnClickListener clickListener = null;
	private String linkHtml;
	
	

	@SuppressLint("NewApi")
	public ExpandedChildLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// The fixed strings are fallbacks: some are replaced right below by string resources and
		// then by attribute values when those are present.
		this.numberTitle = "编号:";
		this.idTitle = "ID:";
		this.timeTitle = "时间:";
		this.typeTitle = "类型:";
		this.contentTitle = "举报内容:";
		this.callbackTitle = "客服回复:";
		this.phoneTitle = "手机号码:";

		this.defaultColor = Color.parseColor("#9B9B9B");
		this.valueColor = Color.parseColor("#000000");

		this.textSize = 15;
		this.backgroundColor = Color.parseColor("#E6E6E6");
		this.marginLeft = 15;
		this.marginRight = 15;
		this.marginBottom = 15;
		this.marginTop = 15;
		this.paddingBottom = 15;
		this.labelIndent = 24;
		this.valueIndent = 0;
		this.titleHeight = 45;
		this.contentHeight = 90;
		this.callBackHeight = 60;
		this.lineColor = Color.parseColor("#9B9B9B");

		this.context = context;
		// Number, type and callback titles come from string resources, so the hard-coded values
		// above only remain for the ID, time, content and phone titles.
		this.numberTitle = context.getString(R.string.lanveria_kefu_comment_history_title_number);
		this.typeTitle = this.context.getString(R.string.lanveria_kefu_comment_history_type_title);
		this.callbackTitle = this.context.getString(R.string.lanveria_kefu_comment_history_callback_title);
		// With the one- or two-argument constructors attrs may be null; each getColor,
		// getDimensionPixelSize and getBoolean lookup then returns its fallback argument, and each
		// getString returns null.
		TypedArray typedArray = this.context.obtainStyledAttributes(attrs,
				R.styleable.ExpandChild);
		// A title attribute only replaces the current title when it is present, whereas each
		// default value is assigned even when null.
		if (typedArray.getString(R.styleable.ExpandChild_childTitleName) != null)
			this.numberTitle = typedArray.getString(R.styleable.ExpandChild_childTitleName);
		this.numberDefault = typedArray.getString(R.styleable.ExpandChild_childSetName);
		if (typedArray.getString(R.styleable.ExpandChild_childTitleId) != null)
			this.idTitle = typedArray.getString(R.styleable.ExpandChild_childTitleId);
		this.idDefault = typedArray.getString(R.styleable.ExpandChild_childSetId);
		if (typedArray.getString(R.styleable.ExpandChild_childTitleType) != null)
			this.typeTitle = typedArray.getString(R.styleable.ExpandChild_childTitleType);
		this.typeDefault = typedArray.getString(R.styleable.ExpandChild_childSetType);
		if (typedArray.getString(R.styleable.ExpandChild_childTitleContent) != null)
			this.contentTitle = typedArray.getString(R.styleable.ExpandChild_childTitleContent);
		this.contentDefault = typedArray.getString(R.styleable.ExpandChild_childSetContent);
		if (typedArray.getString(R.styleable.ExpandChild_childTitleCallBack) != null)
			this.callbackTitle = typedArray.getString(R.styleable.ExpandChild_childTitleCallBack);
		this.callbackDefault = typedArray.getString(R.styleable.ExpandChild_childSetCallBack);
		// getDimensionPixelSize turns a dimension attribute into whole pixels; without the
		// attribute the field keeps its raw number, for example textSize stays 15.
		this.textSize = typedArray.getDimensionPixelSize(R.styleable.ExpandChild_childTextSize,
				this.textSize);
		this.backgroundColor = typedArray.getColor(R.styleable.ExpandChild_childBackgroundColor,
				this.backgroundColor);
		this.marginLeft = typedArray.getDimensionPixelSize(R.styleable.ExpandChild_childMarginLeft,
				this.marginLeft);
		this.marginRight = typedArray.getDimensionPixelSize(R.styleable.ExpandChild_childMarginRight,
				this.marginRight);
		this.marginBottom = typedArray.getDimensionPixelSize(
				R.styleable.ExpandChild_childMarginBottom, this.marginBottom);
		this.marginTop = typedArray.getDimensionPixelSize(R.styleable.ExpandChild_childMarginTop,
				this.marginTop);
		this.labelIndent = typedArray.getDimensionPixelSize(R.styleable.ExpandChild_childMarginDif,
				this.labelIndent);
		this.valueIndent = typedArray.getDimensionPixelSize(R.styleable.ExpandChild_childMarginSame,
				this.valueIndent);
		this.titleHeight = typedArray.getDimensionPixelSize(R.styleable.ExpandChild_childTitleHeight,
				this.titleHeight);
		this.contentHeight = typedArray.getDimensionPixelSize(
				R.styleable.ExpandChild_childContentHeight, this.contentHeight);
		this.callBackHeight = typedArray.getDimensionPixelSize(
				R.styleable.ExpandChild_childCallBackHeight, this.callBackHeight);
		this.defaultColor = typedArray.getColor(R.styleable.ExpandChild_childDefaultColor,
				this.defaultColor);
		this.valueColor = typedArray.getColor(R.styleable.ExpandChild_childResetColor, this.valueColor);
		this.lineColor = typedArray.getColor(R.styleable.ExpandChild_childLineColor,
				this.lineColor);
		this.titleComponentVisible = typedArray.getBoolean(
				R.styleable.ExpandChild_childTitleComponentVisible, this.titleComponentVisible);
		this.contentComponentVisible = typedArray.getBoolean(
				R.styleable.ExpandChild_childContentComponentVisible, this.contentComponentVisible);
		// Recycling returns the array to the framework, so every attribute read has to come before
		// this line.
		typedArray.recycle();
		// Whatever DensityUtil.dip2px returns for these fixed amounts replaces the margins,
		// padding and heights, including any attribute values read above; the indents, text size
		// and colors keep their attribute values.
		this.marginLeft = DensityUtil.dip2px(context, 15.0F);
		this.marginRight = DensityUtil.dip2px(context, 15.0F);
		this.marginBottom = DensityUtil.dip2px(context, 15.0F);
		this.marginTop = DensityUtil.dip2px(context, 15.0F);
		this.paddingBottom = DensityUtil.dip2px(context, 15.0F);
		this.titleHeight = DensityUtil.dip2px(context, 45.0F);
		this.contentHeight = DensityUtil.dip2px(context, 90.0F);
		this.callBackHeight = DensityUtil.dip2px(context, 60.0F);
		setBackgroundColor(this.backgroundColor);
		setOrientation(LinearLayout.VERTICAL);
		// Background and orientation are set before the children are built; initViews needs every
		// field above to be final by now because it reads them while creating views.
		initViews(context);
	}

	public ExpandedChildLayout(Context context)
	{
		this(context, null);
	}

	public ExpandedChildLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * createRows has to run first, because each add method places its views inside a row that
	 * createRows made; contentRow only exists when contentComponentVisible is true, so its views
	 * are added under the same test.
	 */
	private void initViews(Context context)
	{
		createRows(context);
		addHeaderViews(context);
		addCallbackViews(context);
		addPhoneViews(context);
		if (this.contentComponentVisible)
		{
			addContentViews(context);
		}
	}

	/**
	 * Adds rows top to bottom as header, divider, phone, divider, expand row, divider, then
	 * content row and divider when enabled, and finally the callback row with no divider after it.
	 */
	private void createRows(Context context)
	{
		this.headerDivider = new View(context);
		this.headerDivider.setBackgroundColor(this.lineColor);
		this.phoneDivider = new View(context);
		this.phoneDivider.setBackgroundColor(this.lineColor);
		this.expandDivider = new View(context);
		this.expandDivider.setBackgroundColor(this.lineColor);
		this.contentDivider = new View(context);
		this.contentDivider.setBackgroundColor(this.lineColor);
		// Each divider gets its own params object, because a LayoutParams instance belongs to a
		// single child. The height is 1 pixel.
		LinearLayout.LayoutParams headerDividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams phoneDividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams expandDividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams contentDividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		// The header, phone and expand rows have the fixed titleHeight, while the content and
		// callback rows wrap their content and add paddingBottom so multi-line text is not cut
		// off.
		this.headerRow = new RelativeLayout(context);
		this.headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.titleHeight);
		addView(this.headerRow, this.headerParams);
		addView(this.headerDivider, headerDividerParams);
		this.phoneRow = new RelativeLayout(context);
		this.phoneParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.titleHeight);
		addView(this.phoneRow, this.phoneParams);
		addView(this.phoneDivider, phoneDividerParams);
		this.expandRow = new RelativeLayout(context);
		this.expandParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.titleHeight);
		addView(this.expandRow, this.expandParams);
		addView(this.expandDivider, expandDividerParams);
		if (this.contentComponentVisible)
		{
			this.contentRow = new RelativeLayout(context);
			this.contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(this.contentRow, this.contentParams);
			this.contentRow.setPadding(0, 0, 0, this.paddingBottom);
			addView(this.contentDivider, contentDividerParams);
		}
		this.callbackRow = new RelativeLayout(context);
		this.callbackParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(this.callbackRow, this.callbackParams);
		this.callbackRow.setPadding(0, 0, 0, this.paddingBottom);
	}

	/**
	 * Lays out the header row left to right: number pair first, then the ID/time pair unless only
	 * the type is wanted, then the type pair, with the link pinned on the right; each later label
	 * is placed RIGHT_OF the value before it.
	 */
	private void addHeaderViews(Context context)
	{
		this.numberLabel = new TextView(context);
		this.numberLabel.setText(this.numberTitle);
		this.numberLabel.setTextColor(this.defaultColor);
		// The other labels call setTextSize(float), which also uses sp, so the
		// default 15 gives 15sp in every row.
		this.numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
		// Ids only need to be unique among siblings of one RelativeLayout, since RIGHT_OF rules
		// are resolved within the parent; the phone row reuses 1 and 2 for that reason. Passing an
		// int reaches View.setId, not the setId(String) of this class.
		this.numberLabel.setId(1);

		this.numberValue = new TextView(context);
		this.numberValue.setText(this.numberDefault);
		this.numberValue.setTextColor(this.valueColor);
		this.numberValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
		this.numberValue.setId(2);

		this.headerRow.addView(this.numberLabel);
		this.headerRow.addView(this.numberValue);
		// The views have just been added without params, so the RelativeLayout gave them default
		// params that can be cast and adjusted here.
		RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) this.numberLabel
				.getLayoutParams();
		labelParams.leftMargin = this.marginLeft;
		labelParams.topMargin = this.marginTop;
		this.numberLabel.setLayoutParams(labelParams);
		RelativeLayout.LayoutParams valueParams = (RelativeLayout.LayoutParams) this.numberValue
				.getLayoutParams();
		// Each value sits directly after its label.
		valueParams.addRule(RelativeLayout.RIGHT_OF, this.numberLabel.getId());
		valueParams.leftMargin = this.valueIndent;
		valueParams.topMargin = this.marginTop;
		this.numberValue.setLayoutParams(valueParams);

		// Holds the id of the last value in the header, so the type label lands after it: 2
		// (number value) when only the type is shown, or 4 (ID value) when the ID pair was added.
		int i = this.numberValue.getId();
		if (this.titleComponentVisible)
		{
			if (!this.onlyShowTypeComponent)
			{
				this.idLabel = new TextView(context);
				// When NetworkUtils.isNetworkAvailable reports false the label shows idTitle,
				// otherwise timeTitle; the choice is made once per build and is not updated if
				// connectivity changes.
				if (!NetworkUtils.isNetworkAvailable(context))
				{
					this.idLabel.setText(this.idTitle);
				}
				else
				{
					this.idLabel.setText(this.timeTitle);
				}
				this.idLabel.setTextColor(this.defaultColor);
				this.idLabel.setTextSize(this.textSize);
				this.idLabel.setId(3);
				this.idValue = new TextView(context);
				this.idValue.setText(this.idDefault);
				this.idValue.setTextColor(this.valueColor);
				this.idValue.setTextSize(this.textSize);
				this.idValue.setId(4);
				this.headerRow.addView(this.idLabel);
				this.headerRow.addView(this.idValue);
				labelParams = (RelativeLayout.LayoutParams) this.idLabel.getLayoutParams();
				labelParams.addRule(RelativeLayout.RIGHT_OF, this.numberValue.getId());
				labelParams.leftMargin = this.labelIndent;
				labelParams.topMargin = this.marginTop;
				this.idLabel.setLayoutParams(labelParams);
				valueParams = (RelativeLayout.LayoutParams) this.idValue.getLayoutParams();
				valueParams.addRule(RelativeLayout.RIGHT_OF, this.idLabel.getId());
				valueParams.leftMargin = this.valueIndent;
				valueParams.topMargin = this.marginTop;
				this.idValue.setLayoutParams(valueParams);
				i = this.idValue.getId();
				
			}
			this.typeLabel = new TextView(context);
			this.typeLabel.setText(this.typeTitle);
			this.typeLabel.setTextColor(this.defaultColor);
			this.typeLabel.setTextSize(this.textSize);
			this.typeLabel.setId(5);
			this.typeValue = new TextView(context);
			this.typeValue.setText(this.typeDefault);
			this.typeValue.setTextColor(this.valueColor);
			this.typeValue.setTextSize(this.textSize);
			this.typeValue.setId(6);
			this.headerRow.addView(this.typeLabel);
			this.headerRow.addView(this.typeValue);
			labelParams = (RelativeLayout.LayoutParams) this.typeLabel.getLayoutParams();
			// Uses i rather than a fixed id, so the type pair follows whichever value view was
			// added last.
			labelParams.addRule(RelativeLayout.RIGHT_OF, i);
			labelParams.leftMargin = this.labelIndent;
			labelParams.topMargin = this.marginTop;
			this.typeLabel.setLayoutParams(labelParams);
			valueParams = (RelativeLayout.LayoutParams) this.typeValue.getLayoutParams();
			valueParams.addRule(RelativeLayout.RIGHT_OF, this.typeLabel.getId());
			valueParams.leftMargin = this.valueIndent;
			valueParams.topMargin = this.marginTop;
			this.typeValue.setLayoutParams(valueParams);
		}
		if (this.linkVisible)
		{
			this.linkView = new TextView(context);
			// linkHtml is parsed as HTML on each build while the link is visible, so it comes from
			// the last setLinkVisible call.
			this.linkView.setText(Html.fromHtml(this.linkHtml));
			// setFlags replaces every paint flag, so anti-aliasing
			// has to be turned back on afterwards.
			this.linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			this.linkView.getPaint().setAntiAlias(true);
			this.linkView.setTextSize(this.textSize);
			try
			{
				// The link color is a ColorStateList read from an XML resource; if reading or
				// parsing fails, the stack trace is printed and the link keeps its default text
				// color.
				XmlResourceParser parser = context.getResources().getXml(
						R.drawable.lanveria_kefu_menu_msg_text_color);
				this.linkView.setTextColor(ColorStateList.createFromXml(context.getResources(),
						parser));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			this.headerRow.addView(this.linkView);
			RelativeLayout.LayoutParams linkParams = (RelativeLayout.LayoutParams) this.linkView
					.getLayoutParams();
			// Pins the link to the right edge of the header row.
			linkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			linkParams.rightMargin = this.marginRight;
			linkParams.topMargin = this.marginTop;
			this.linkView.setLayoutParams(linkParams);
			// The listener is attached at build time, so a listener given later only takes effect
			// through the next rebuild.
			this.linkView.setOnClickListener(this.clickListener);
		}
	}

	/**
	 * The phone value starts empty and is filled by setPhoneNum; the label text always comes from
	 * the fixed phone title.
	 */
	private void addPhoneViews(Context context)
	{
		this.phoneLabel = new TextView(context);
		this.phoneLabel.setText(this.phoneTitle);
		this.phoneLabel.setTextColor(this.defaultColor);
		this.phoneLabel.setTextSize(this.textSize);
		this.phoneLabel.setId(1);
		this.phoneValue = new TextView(context);
		this.phoneValue.setTextColor(this.valueColor);
		this.phoneValue.setTextSize(this.textSize);
		this.phoneValue.setId(2);
		this.phoneRow.addView(this.phoneLabel);
		this.phoneRow.addView(this.phoneValue);
		RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) this.phoneLabel
				.getLayoutParams();
		labelParams.leftMargin = this.marginLeft;
		labelParams.topMargin = this.marginTop;
		this.phoneLabel.setLayoutParams(labelParams);
		RelativeLayout.LayoutParams valueParams = (RelativeLayout.LayoutParams) this.phoneValue
				.getLayoutParams();
		valueParams.addRule(RelativeLayout.RIGHT_OF, this.phoneLabel.getId());
		valueParams.leftMargin = this.valueIndent;
		valueParams.topMargin = this.marginTop;
		this.phoneValue.setLayoutParams(valueParams);
	}

	/**
	 * Runs only when contentComponentVisible is true, because contentRow is created only in that
	 * case.
	 */
	private void addContentViews(Context context)
	{
		this.contentLabel = new TextView(context);
		this.contentLabel.setId(7);
		this.contentLabel.setText(this.contentTitle);
		this.contentLabel.setTextColor(this.defaultColor);
		this.contentLabel.setTextSize(this.textSize);
		this.contentValue = new TextView(context);
		this.contentValue.setText(this.contentDefault);
		this.contentValue.setTextColor(this.valueColor);
		this.contentValue.setTextSize(this.textSize);
		this.contentRow.addView(this.contentLabel);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.contentLabel
				.getLayoutParams();
		params.leftMargin = this.marginLeft;
		params.topMargin = this.marginTop;
		this.contentLabel.setLayoutParams(params);
		this.contentRow.addView(this.contentValue);
		params = (RelativeLayout.LayoutParams) this.contentValue.getLayoutParams();
		params.addRule(RelativeLayout.RIGHT_OF, this.contentLabel.getId());
		params.leftMargin = this.valueIndent;
		params.topMargin = this.marginTop;
		// MATCH_PARENT width combined with RIGHT_OF makes the value take the remaining row width,
		// so long text wraps under itself instead of running off screen.
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		this.contentValue.setLayoutParams(params);
	}

	/**
	 * Like the content value, the callback value fills the width right of its label and wraps; its
	 * bottomMargin adds space below the last line on top of the row padding.
	 */
	private void addCallbackViews(Context context)
	{
		this.callbackLabel = new TextView(context);
		this.callbackLabel.setId(8);
		this.callbackLabel.setText(this.callbackTitle);
		this.callbackLabel.setTextColor(this.defaultColor);
		this.callbackLabel.setTextSize(this.textSize);
		this.callbackValue = new TextView(context);
		this.callbackValue.setText(this.callbackDefault);
		this.callbackValue.setTextColor(this.valueColor);
		this.callbackValue.setTextSize(this.textSize);
		this.callbackRow.addView(this.callbackLabel);
		this.callbackRow.addView(this.callbackValue);
		RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) this.callbackLabel
				.getLayoutParams();
		labelParams.leftMargin = this.marginLeft;
		labelParams.topMargin = this.marginTop;
		this.callbackLabel.setLayoutParams(labelParams);
		RelativeLayout.LayoutParams valueParams = (RelativeLayout.LayoutParams) this.callbackValue
				.getLayoutParams();
		valueParams.addRule(RelativeLayout.RIGHT_OF, this.callbackLabel.getId());
		valueParams.leftMargin = this.valueIndent;
		valueParams.topMargin = this.marginTop;
		valueParams.bottomMargin = this.marginBottom;
		valueParams.width = LayoutParams.MATCH_PARENT;
		valueParams.height = LayoutParams.WRAP_CONTENT;
		this.callbackValue.setLayoutParams(valueParams);
	}

	public void setNum(String text)
	{
		this.numberValue.setText(text);
	}

	/**
	 * Overloads the inherited setId(int) with a String argument. Does nothing when the ID pair was
	 * never built; a null or empty text hides only the label and leaves the value text as it was.
	 */
	public void setId(String text)
	{
		if (this.idValue == null)
			return;
		if (!TextUtils.isEmpty(text))
			this.idValue.setText(text);
		else
			this.idLabel.setVisibility(View.GONE);//参数为空时隐藏ID/时间标签
	}

	/**
	 * Same pattern for the type pair: empty or null text hides the type label and keeps the
	 * previous value text.
	 */
	public void setTitle(String text)
	{
		if (this.typeValue == null)
			return;
		if (!TextUtils.isEmpty(text))
			this.typeValue.setText(text);
		else
			this.typeLabel.setVisibility(View.GONE);//参数为空时隐藏类型标签
	}

	public void setContent(String text)
	{
		if (this.contentValue == null)
			return;
		this.contentValue.setText(text);
	}

	/**
	 * The text goes through EmotionUtil.parseEmotions first and is set as a spannable buffer so
	 * any spans it returns are kept.
	 */
	public void setCallBack(String text)
	{
		if (this.callbackValue == null)
			return;
		Spannable spannable = EmotionUtil.parseEmotions(this.context, (CharSequence) text);
		this.callbackValue.setText(spannable, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Rebuilds only when the flag changes; the flag must be assigned before initViews because the
	 * build reads it. All values set earlier are lost and must be set again.
	 */
	public void setTitleComponentVisible(boolean visible)
	{
		if (visible != this.titleComponentVisible)
		{
			removeAllViews();
			this.titleComponentVisible = visible;
			initViews(this.context);
		}
	}

	/**
	 * The new title replaces contentTitle even when the row is being hidden, and is used the next
	 * time the content row is built.
	 */
	public void setContentComponentVisible(boolean visible, String title)
	{
		if (visible != this.contentComponentVisible)
		{
			removeAllViews();
			this.contentComponentVisible = visible;
			this.contentTitle = title;
			initViews(this.context);
		}
	}

	public void setEmail(String text)
	{
		if (this.email == null)
			return;
		this.email.setText(text);
	}

	/**
	 * Hides or shows the expand row together with its divider, so no stray line is left where the
	 * row was.
	 */
	public void setExpandVisible(boolean visible)
	{
		if (this.expandRow == null)
			return;
		this.expandDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
		this.expandRow.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setPhoneNum(String text)
	{
		if (this.phoneValue == null)
			return;
		this.phoneValue.setText(text);
	}

	/**
	 * Only the phone row is hidden here; its divider stays visible.
	 */
	public void setPhoneVisible(boolean visible)
	{
		if (this.phoneRow == null)
			return;
		this.phoneRow.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * When true, the next build skips the ID/time pair and places the type label directly after
	 * the number value.
	 */
	public void setOnlyShowTypeComponent(boolean onlyShowType)
	{
		if (onlyShowType != this.onlyShowTypeComponent)
		{
			removeAllViews();
			this.onlyShowTypeComponent = onlyShowType;
			initViews(this.context);
		}
	}

	/**
	 * html and listener are stored only when visible actually changes; calling again with the same
	 * flag ignores new arguments.
	 */
	public void setLinkVisible(boolean visible, String html, View.OnClickListener listener)
	{
		if (visible != this.linkVisible)
		{
			removeAllViews();
			this.linkVisible = visible;
			this.linkHtml = html;
			if (listener != null)
				this.clickListener = listener;
			initViews(this.context);
		}
	}
}
