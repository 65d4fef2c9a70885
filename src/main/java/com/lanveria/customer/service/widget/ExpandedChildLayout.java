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

/**
 * Vertical card of labelled rows: a header row with number, optional ID or time and type pairs and
 * an optional link, then phone, an expand row, an optional content row and a callback row, each
 * followed by a 1px divider except the last. Toggling any structural flag rebuilds every child
 * view.
 */
public class ExpandedChildLayout extends LinearLayout
{
	private Context context;

	private String numberTitle;
	private String idTitle;
	private String timeTitle;
	private String typeTitle;
	private String contentTitle;
	private String callbackTitle;
	private String phoneTitle;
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
	private int labelIndent;
	private int valueIndent;
	private int titleHeight;
	private int contentHeight;
	private int callBackHeight;
	private int lineColor;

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

	private View.OnClickListener clickListener = null;
	private String linkHtml;
	
	

	@SuppressLint("NewApi")
	public ExpandedChildLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);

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

		this.context = paramContext;
		// String resources replace the hard-coded titles, and XML attributes below replace these
		// again only when they are non-null.
		this.numberTitle = paramContext.getString(R.string.lanveria_kefu_comment_history_title_number);
		this.typeTitle = this.context.getString(R.string.lanveria_kefu_comment_history_type_title);
		this.callbackTitle = this.context.getString(R.string.lanveria_kefu_comment_history_callback_title);
		TypedArray localTypedArray = this.context.obtainStyledAttributes(paramAttributeSet,
				R.styleable.ExpandChild);
		if (localTypedArray.getString(R.styleable.ExpandChild_childTitleName) != null)
			this.numberTitle = localTypedArray.getString(R.styleable.ExpandChild_childTitleName);
		this.numberDefault = localTypedArray.getString(R.styleable.ExpandChild_childSetName);
		if (localTypedArray.getString(R.styleable.ExpandChild_childTitleId) != null)
			this.idTitle = localTypedArray.getString(R.styleable.ExpandChild_childTitleId);
		this.idDefault = localTypedArray.getString(R.styleable.ExpandChild_childSetId);
		if (localTypedArray.getString(R.styleable.ExpandChild_childTitleType) != null)
			this.typeTitle = localTypedArray.getString(R.styleable.ExpandChild_childTitleType);
		this.typeDefault = localTypedArray.getString(R.styleable.ExpandChild_childSetType);
		if (localTypedArray.getString(R.styleable.ExpandChild_childTitleContent) != null)
			this.contentTitle = localTypedArray.getString(R.styleable.ExpandChild_childTitleContent);
		this.contentDefault = localTypedArray.getString(R.styleable.ExpandChild_childSetContent);
		if (localTypedArray.getString(R.styleable.ExpandChild_childTitleCallBack) != null)
			this.callbackTitle = localTypedArray.getString(R.styleable.ExpandChild_childTitleCallBack);
		this.callbackDefault = localTypedArray.getString(R.styleable.ExpandChild_childSetCallBack);
		this.textSize = localTypedArray.getDimensionPixelSize(R.styleable.ExpandChild_childTextSize,
				this.textSize);
		this.backgroundColor = localTypedArray.getColor(R.styleable.ExpandChild_childBackgroundColor,
				this.backgroundColor);
		this.marginLeft = localTypedArray.getDimensionPixelSize(R.styleable.ExpandChild_childMarginLeft,
				this.marginLeft);
		this.marginRight = localTypedArray.getDimensionPixelSize(R.styleable.ExpandChild_childMarginRight,
				this.marginRight);
		this.marginBottom = localTypedArray.getDimensionPixelSize(
				R.styleable.ExpandChild_childMarginBottom, this.marginBottom);
		this.marginTop = localTypedArray.getDimensionPixelSize(R.styleable.ExpandChild_childMarginTop,
				this.marginTop);
		this.labelIndent = localTypedArray.getDimensionPixelSize(R.styleable.ExpandChild_childMarginDif,
				this.labelIndent);
		this.valueIndent = localTypedArray.getDimensionPixelSize(R.styleable.ExpandChild_childMarginSame,
				this.valueIndent);
		this.titleHeight = localTypedArray.getDimensionPixelSize(R.styleable.ExpandChild_childTitleHeight,
				this.titleHeight);
		this.contentHeight = localTypedArray.getDimensionPixelSize(
				R.styleable.ExpandChild_childContentHeight, this.contentHeight);
		this.callBackHeight = localTypedArray.getDimensionPixelSize(
				R.styleable.ExpandChild_childCallBackHeight, this.callBackHeight);
		this.defaultColor = localTypedArray.getColor(R.styleable.ExpandChild_childDefaultColor,
				this.defaultColor);
		this.valueColor = localTypedArray.getColor(R.styleable.ExpandChild_childResetColor, this.valueColor);
		this.lineColor = localTypedArray.getColor(R.styleable.ExpandChild_childLineColor,
				this.lineColor);
		this.titleComponentVisible = localTypedArray.getBoolean(
				R.styleable.ExpandChild_childTitleComponentVisible, this.titleComponentVisible);
		this.contentComponentVisible = localTypedArray.getBoolean(
				R.styleable.ExpandChild_childContentComponentVisible, this.contentComponentVisible);
		localTypedArray.recycle();
		// Margins, padding and row heights always end up as fixed dp values converted to pixels
		// for this display, so any values read for them from the attributes above are replaced
		// here.
		this.marginLeft = DensityUtil.dip2px(paramContext, 15.0F);
		this.marginRight = DensityUtil.dip2px(paramContext, 15.0F);
		this.marginBottom = DensityUtil.dip2px(paramContext, 15.0F);
		this.marginTop = DensityUtil.dip2px(paramContext, 15.0F);
		this.paddingBottom = DensityUtil.dip2px(paramContext, 15.0F);
		this.titleHeight = DensityUtil.dip2px(paramContext, 45.0F);
		this.contentHeight = DensityUtil.dip2px(paramContext, 90.0F);
		this.callBackHeight = DensityUtil.dip2px(paramContext, 60.0F);
		setBackgroundColor(this.backgroundColor);
		setOrientation(LinearLayout.VERTICAL);
		initViews(paramContext);
	}

	public ExpandedChildLayout(Context paramContext)
	{
		this(paramContext, null);
	}

	public ExpandedChildLayout(Context paramContext, AttributeSet paramAttributeSet)
	{
		this(paramContext, paramAttributeSet, 0);
	}

	/**
	 * createRows must run first because the add*Views methods fill rows it creates. contentRow
	 * exists only when contentComponentVisible is set, so both places must test the same flag.
	 */
	private void initViews(Context paramContext)
	{
		createRows(paramContext);
		addHeaderViews(paramContext);
		addCallbackViews(paramContext);
		addPhoneViews(paramContext);
		if (this.contentComponentVisible)
		{
			addContentViews(paramContext);
		}
	}

	private void createRows(Context paramContext)
	{
		this.headerDivider = new View(paramContext);
		this.headerDivider.setBackgroundColor(this.lineColor);
		this.phoneDivider = new View(paramContext);
		this.phoneDivider.setBackgroundColor(this.lineColor);
		this.expandDivider = new View(paramContext);
		this.expandDivider.setBackgroundColor(this.lineColor);
		this.contentDivider = new View(paramContext);
		this.contentDivider.setBackgroundColor(this.lineColor);
		// Each divider gets its own params object, because a LayoutParams instance belongs to a
		// single child. The height is 1 pixel.
		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		this.headerRow = new RelativeLayout(paramContext);
		// Header, phone and expand rows have the fixed titleHeight. Content and callback rows wrap
		// their content and add paddingBottom below.
		this.headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.titleHeight);
		addView(this.headerRow, this.headerParams);
		addView(this.headerDivider, localLayoutParams1);
		this.phoneRow = new RelativeLayout(paramContext);
		this.phoneParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.titleHeight);
		addView(this.phoneRow, this.phoneParams);
		addView(this.phoneDivider, localLayoutParams2);
		this.expandRow = new RelativeLayout(paramContext);
		this.expandParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.titleHeight);
		addView(this.expandRow, this.expandParams);
		addView(this.expandDivider, localLayoutParams3);
		if (this.contentComponentVisible)
		{
			this.contentRow = new RelativeLayout(paramContext);
			this.contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(this.contentRow, this.contentParams);
			this.contentRow.setPadding(0, 0, 0, this.paddingBottom);
			addView(this.contentDivider, localLayoutParams4);
		}
		this.callbackRow = new RelativeLayout(paramContext);
		this.callbackParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(this.callbackRow, this.callbackParams);
		this.callbackRow.setPadding(0, 0, 0, this.paddingBottom);
	}

	private void addHeaderViews(Context paramContext)
	{
		this.numberLabel = new TextView(paramContext);
		this.numberLabel.setText(this.numberTitle);
		this.numberLabel.setTextColor(this.defaultColor);
		// The other labels call setTextSize(float), which also uses sp, so the
		// default 15 gives 15sp in every row.
		this.numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
		// These ids are only anchors for RIGHT_OF rules inside headerRow. They must be unique
		// within one row. The phone row reuses 1 and 2 because it is a different parent.
		this.numberLabel.setId(1);

		this.numberValue = new TextView(paramContext);
		this.numberValue.setText(this.numberDefault);
		this.numberValue.setTextColor(this.valueColor);
		this.numberValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
		this.numberValue.setId(2);

		this.headerRow.addView(this.numberLabel);
		this.headerRow.addView(this.numberValue);
		// The cast holds only after addView, when RelativeLayout has given the child its own
		// default params.
		RelativeLayout.LayoutParams localLayoutParams1 = (RelativeLayout.LayoutParams) this.numberLabel
				.getLayoutParams();
		localLayoutParams1.leftMargin = this.marginLeft;
		localLayoutParams1.topMargin = this.marginTop;
		this.numberLabel.setLayoutParams(localLayoutParams1);
		RelativeLayout.LayoutParams localLayoutParams2 = (RelativeLayout.LayoutParams) this.numberValue
				.getLayoutParams();
		// Each value sits directly after its label.
		localLayoutParams2.addRule(RelativeLayout.RIGHT_OF, this.numberLabel.getId());
		localLayoutParams2.leftMargin = this.valueIndent;
		localLayoutParams2.topMargin = this.marginTop;
		this.numberValue.setLayoutParams(localLayoutParams2);

		// Anchor for the type label: numberValue by default, or idValue when the ID pair is added
		// below.
		int i = this.numberValue.getId();
		if (this.titleComponentVisible)
		{
			// With onlyShowTypeComponent set, the ID pair is skipped and the type pair follows the
			// number directly.
			if (!this.onlyShowTypeComponent)
			{
				this.idLabel = new TextView(paramContext);
				// The label text is chosen once per build. It is the ID title with no network and
				// the time title otherwise, and it does not change later unless the views are
				// rebuilt.
				if (!NetworkUtils.isNetworkAvailable(paramContext))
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
				this.idValue = new TextView(paramContext);
				this.idValue.setText(this.idDefault);
				this.idValue.setTextColor(this.valueColor);
				this.idValue.setTextSize(this.textSize);
				this.idValue.setId(4);
				this.headerRow.addView(this.idLabel);
				this.headerRow.addView(this.idValue);
				localLayoutParams1 = (RelativeLayout.LayoutParams) this.idLabel.getLayoutParams();
				localLayoutParams1.addRule(RelativeLayout.RIGHT_OF, this.numberValue.getId());
				localLayoutParams1.leftMargin = this.labelIndent;
				localLayoutParams1.topMargin = this.marginTop;
				this.idLabel.setLayoutParams(localLayoutParams1);
				localLayoutParams2 = (RelativeLayout.LayoutParams) this.idValue.getLayoutParams();
				localLayoutParams2.addRule(RelativeLayout.RIGHT_OF, this.idLabel.getId());
				localLayoutParams2.leftMargin = this.valueIndent;
				localLayoutParams2.topMargin = this.marginTop;
				this.idValue.setLayoutParams(localLayoutParams2);
				i = this.idValue.getId();
				
			}
			this.typeLabel = new TextView(paramContext);
			this.typeLabel.setText(this.typeTitle);
			this.typeLabel.setTextColor(this.defaultColor);
			this.typeLabel.setTextSize(this.textSize);
			this.typeLabel.setId(5);
			this.typeValue = new TextView(paramContext);
			this.typeValue.setText(this.typeDefault);
			this.typeValue.setTextColor(this.valueColor);
			this.typeValue.setTextSize(this.textSize);
			this.typeValue.setId(6);
			this.headerRow.addView(this.typeLabel);
			this.headerRow.addView(this.typeValue);
			localLayoutParams1 = (RelativeLayout.LayoutParams) this.typeLabel.getLayoutParams();
			localLayoutParams1.addRule(RelativeLayout.RIGHT_OF, i);
			localLayoutParams1.leftMargin = this.labelIndent;
			localLayoutParams1.topMargin = this.marginTop;
			this.typeLabel.setLayoutParams(localLayoutParams1);
			localLayoutParams2 = (RelativeLayout.LayoutParams) this.typeValue.getLayoutParams();
			localLayoutParams2.addRule(RelativeLayout.RIGHT_OF, this.typeLabel.getId());
			localLayoutParams2.leftMargin = this.valueIndent;
			localLayoutParams2.topMargin = this.marginTop;
			this.typeValue.setLayoutParams(localLayoutParams2);
		}
		if (this.linkVisible)
		{
			this.linkView = new TextView(paramContext);
			this.linkView.setText(Html.fromHtml(this.linkHtml));
			// setFlags replaces every paint flag, so anti-aliasing
			// has to be turned back on afterwards.
			this.linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			this.linkView.getPaint().setAntiAlias(true);
			this.linkView.setTextSize(this.textSize);
			try
			{
				XmlResourceParser localXmlResourceParser = paramContext.getResources().getXml(
						R.drawable.lanveria_kefu_menu_msg_text_color);
				this.linkView.setTextColor(ColorStateList.createFromXml(paramContext.getResources(),
						localXmlResourceParser));
			}
			catch (Exception localException)
			{
				localException.printStackTrace();
			}
			this.headerRow.addView(this.linkView);
			RelativeLayout.LayoutParams localLayoutParams3 = (RelativeLayout.LayoutParams) this.linkView
					.getLayoutParams();
			// Pins the link to the right edge of the header row.
			localLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			localLayoutParams3.rightMargin = this.marginRight;
			localLayoutParams3.topMargin = this.marginTop;
			this.linkView.setLayoutParams(localLayoutParams3);
			this.linkView.setOnClickListener(this.clickListener);
		}
	}

	private void addPhoneViews(Context paramContext)
	{
		this.phoneLabel = new TextView(paramContext);
		this.phoneLabel.setText(this.phoneTitle);
		this.phoneLabel.setTextColor(this.defaultColor);
		this.phoneLabel.setTextSize(this.textSize);
		this.phoneLabel.setId(1);
		this.phoneValue = new TextView(paramContext);
		this.phoneValue.setTextColor(this.valueColor);
		this.phoneValue.setTextSize(this.textSize);
		this.phoneValue.setId(2);
		this.phoneRow.addView(this.phoneLabel);
		this.phoneRow.addView(this.phoneValue);
		RelativeLayout.LayoutParams localLayoutParams1 = (RelativeLayout.LayoutParams) this.phoneLabel
				.getLayoutParams();
		localLayoutParams1.leftMargin = this.marginLeft;
		localLayoutParams1.topMargin = this.marginTop;
		this.phoneLabel.setLayoutParams(localLayoutParams1);
		RelativeLayout.LayoutParams localLayoutParams2 = (RelativeLayout.LayoutParams) this.phoneValue
				.getLayoutParams();
		localLayoutParams2.addRule(RelativeLayout.RIGHT_OF, this.phoneLabel.getId());
		localLayoutParams2.leftMargin = this.valueIndent;
		localLayoutParams2.topMargin = this.marginTop;
		this.phoneValue.setLayoutParams(localLayoutParams2);
	}

	private void addContentViews(Context paramContext)
	{
		this.contentLabel = new TextView(paramContext);
		this.contentLabel.setId(7);
		this.contentLabel.setText(this.contentTitle);
		this.contentLabel.setTextColor(this.defaultColor);
		this.contentLabel.setTextSize(this.textSize);
		this.contentValue = new TextView(paramContext);
		this.contentValue.setText(this.contentDefault);
		this.contentValue.setTextColor(this.valueColor);
		this.contentValue.setTextSize(this.textSize);
		this.contentRow.addView(this.contentLabel);
		RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) this.contentLabel
				.getLayoutParams();
		localLayoutParams.leftMargin = this.marginLeft;
		localLayoutParams.topMargin = this.marginTop;
		this.contentLabel.setLayoutParams(localLayoutParams);
		this.contentRow.addView(this.contentValue);
		localLayoutParams = (RelativeLayout.LayoutParams) this.contentValue.getLayoutParams();
		localLayoutParams.addRule(RelativeLayout.RIGHT_OF, this.contentLabel.getId());
		localLayoutParams.leftMargin = this.valueIndent;
		localLayoutParams.topMargin = this.marginTop;
		// MATCH_PARENT next to a RIGHT_OF rule makes the value span from the label to the row's
		// right edge, so long text wraps within that width.
		localLayoutParams.width = LayoutParams.MATCH_PARENT;
		localLayoutParams.height = LayoutParams.WRAP_CONTENT;
		this.contentValue.setLayoutParams(localLayoutParams);
	}

	private void addCallbackViews(Context paramContext)
	{
		this.callbackLabel = new TextView(paramContext);
		this.callbackLabel.setId(8);
		this.callbackLabel.setText(this.callbackTitle);
		this.callbackLabel.setTextColor(this.defaultColor);
		this.callbackLabel.setTextSize(this.textSize);
		this.callbackValue = new TextView(paramContext);
		this.callbackValue.setText(this.callbackDefault);
		this.callbackValue.setTextColor(this.valueColor);
		this.callbackValue.setTextSize(this.textSize);
		this.callbackRow.addView(this.callbackLabel);
		this.callbackRow.addView(this.callbackValue);
		RelativeLayout.LayoutParams localLayoutParams1 = (RelativeLayout.LayoutParams) this.callbackLabel
				.getLayoutParams();
		localLayoutParams1.leftMargin = this.marginLeft;
		localLayoutParams1.topMargin = this.marginTop;
		this.callbackLabel.setLayoutParams(localLayoutParams1);
		RelativeLayout.LayoutParams localLayoutParams2 = (RelativeLayout.LayoutParams) this.callbackValue
				.getLayoutParams();
		localLayoutParams2.addRule(RelativeLayout.RIGHT_OF, this.callbackLabel.getId());
		localLayoutParams2.leftMargin = this.valueIndent;
		localLayoutParams2.topMargin = this.marginTop;
		localLayoutParams2.bottomMargin = this.marginBottom;
		localLayoutParams2.width = LayoutParams.MATCH_PARENT;
		localLayoutParams2.height = LayoutParams.WRAP_CONTENT;
		this.callbackValue.setLayoutParams(localLayoutParams2);
	}

	public void setNum(String paramString)
	{
		// numberValue is always created by the constructor, so there is no null check.
		this.numberValue.setText(paramString);
	}

	/**
	 * This overloads View.setId(int) by parameter type. It sets displayed text, not the view id.
	 * It returns silently when the ID pair was not built.
	 */
	public void setId(String paramString)
	{
		if (this.idValue == null)
			return;
		// An empty or null value hides only the label. idValue keeps whatever text it already had.
		if (!TextUtils.isEmpty(paramString))
			this.idValue.setText(paramString);
		else
			this.idLabel.setVisibility(View.GONE);//参数为空时隐藏ID/时间标签
	}

	public void setTitle(String paramString)
	{
		if (this.typeValue == null)
			return;
		// As in setId, an empty value hides only typeLabel and leaves typeValue's previous text in
		// place.
		if (!TextUtils.isEmpty(paramString))
			this.typeValue.setText(paramString);
		else
			this.typeLabel.setVisibility(View.GONE);//参数为空时隐藏类型标签
	}

	public void setContent(String paramString)
	{
		if (this.contentValue == null)
			return;
		this.contentValue.setText(paramString);
	}

	public void setCallBack(String paramString)
	{
		if (this.callbackValue == null)
			return;
		// Emotion markup is turned into spans. SPANNABLE keeps the spans attached to the displayed
		// text.
		Spannable localSpannable = EmotionUtil.parseEmotions(this.context, (CharSequence) paramString);
		this.callbackValue.setText(localSpannable, TextView.BufferType.SPANNABLE);
	}

	/**
	 * A change rebuilds all views, so text set earlier through setNum, setCallBack and the other
	 * setters is lost and must be set again. Passing the current value does nothing.
	 */
	public void setTitleComponentVisible(boolean paramBoolean)
	{
		if (paramBoolean != this.titleComponentVisible)
		{
			removeAllViews();
			this.titleComponentVisible = paramBoolean;
			initViews(this.context);
		}
	}

	/**
	 * The content title is taken only when the flag actually changes. With an unchanged flag, the
	 * string is ignored.
	 */
	public void setContentComponentVisible(boolean paramBoolean, String paramString)
	{
		if (paramBoolean != this.contentComponentVisible)
		{
			removeAllViews();
			this.contentComponentVisible = paramBoolean;
			this.contentTitle = paramString;
			initViews(this.context);
		}
	}

	public void setEmail(String paramString)
	{
		if (this.email == null)
			return;
		this.email.setText(paramString);
	}

	public void setExpandVisible(boolean paramBoolean)
	{
		// expandRow exists after construction, and the null check only matters during a rebuild.
		// The row and its divider are toggled together so no stray line remains.
		if (this.expandRow == null)
			return;
		this.expandDivider.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
		this.expandRow.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
	}

	public void setPhoneNum(String paramString)
	{
		if (this.phoneValue == null)
			return;
		this.phoneValue.setText(paramString);
	}

	public void setPhoneVisible(boolean paramBoolean)
	{
		// Only the row is hidden. phoneDivider stays visible.
		if (this.phoneRow == null)
			return;
		this.phoneRow.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
	}

	public void setOnlyShowTypeComponent(boolean paramBoolean)
	{
		if (paramBoolean != this.onlyShowTypeComponent)
		{
			removeAllViews();
			this.onlyShowTypeComponent = paramBoolean;
			initViews(this.context);
		}
	}

	/**
	 * linkHtml and the listener are stored only when the flag changes. A null listener keeps the
	 * previously stored one, and the listener is attached only when the link view is rebuilt.
	 */
	public void setLinkVisible(boolean paramBoolean, String paramString, View.OnClickListener paramOnClickListener)
	{
		if (paramBoolean != this.linkVisible)
		{
			removeAllViews();
			this.linkVisible = paramBoolean;
			this.linkHtml = paramString;
			if (paramOnClickListener != null)
				this.clickListener = paramOnClickListener;
			initViews(this.context);
		}
	}
}
