/*
 * A LinearLayout holding one input row inflated from a layout: a label, an EditText, an optional
 * indicator image and an error area that starts out hidden, all configured from XML attributes.
 * When enabled, leaving the field with non-empty trimmed text asks InputListener.validate and
 * shows the error area if it fails; focusing the field hides it again. Every text change is
 * forwarded to the listener. isValid combines a fresh validate call, the error area's visibility
 * and a non-empty check, so validation through the listener needs setInputListener to be called
 * first.
 */
package com.lanveria.customer.service.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.customer.service.R;

/**
 * 可以设置校验机制的输入框布局
 * 
 * @file LanveriaValiditedItemLayout.java
 */
public class LanveriaValiditedItemLayout extends LinearLayout {
    private View container;
    private TextView tipText;
    private EditText editText;
    private ImageView indicatorImage;
    private TextView errorText;
    private View resultLayout;
    private InputListener inputListener;

    public LanveriaValiditedItemLayout(Context context, AttributeSet attr) {
	super(context, attr);
	initView(context);
	// Must follow initView, since the attributes are written into the inflated child views.
	applyAttributes(context, attr);
    }

    /**
     * 根据属性初始化view
     */
    private void applyAttributes(Context context, AttributeSet attr) {
	TypedArray typedArray = context.getTheme().obtainStyledAttributes(attr, R.styleable.validited, 0, 0);
	boolean enabled = typedArray.getBoolean(R.styleable.validited_enabled, true);
	String tipTextStr = typedArray.getString(R.styleable.validited_tipText);
	boolean isShowPic = typedArray.getBoolean(R.styleable.validited_isShowPic, false);
	String errorTextStr = typedArray.getString(R.styleable.validited_errorText);
	String editHint = typedArray.getString(R.styleable.validited_editTextHint);
	Drawable background = typedArray.getDrawable(R.styleable.validited_indicatorBackgroud);
	int inputType = typedArray.getInt(R.styleable.validited_inputType, InputType.TYPE_CLASS_TEXT);
	// The EditText's id is replaced by the editTextId attribute when one is given, otherwise it
	// keeps et_validited_input.
	int id = typedArray.getResourceId(R.styleable.validited_editTextId, R.id.et_validited_input);
	typedArray.recycle();
	indicatorImage.setBackgroundDrawable(background);
	if (isShowPic) {
	    indicatorImage.setVisibility(View.VISIBLE);
	} else {
	    indicatorImage.setVisibility(View.GONE);
	}
	// 如果没有指定tiptext,则不显示
	if (TextUtils.isEmpty(tipTextStr)) {
	    tipText.setVisibility(View.GONE);
	} else {
	    tipText.setText(tipTextStr);
	}
	editText.setId(id);
	editText.setHint(editHint);
	errorText.setText(errorTextStr);
	editText.setInputType(inputType);
	// With enabled false no listeners are attached, so checks happen only when isValid is called.
	if (enabled) {
	    editText.setOnFocusChangeListener(new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		    // 当失去焦点的时候验证
		    if (!hasFocus) {
			String checkText = ((EditText) v).getText().toString().trim();
			// Blank text or a missing listener leaves the error area as it was.
			if (!TextUtils.isEmpty(checkText) && inputListener != null) {
			    // Passes this layout's id, not the EditText's, so one listener can tell several
			    // items apart.
			    if (!inputListener.validate(getId(), checkText)) {
				resultLayout.setVisibility(View.VISIBLE);
			    } else {
				resultLayout.setVisibility(View.GONE);
			    }
			}
		    } else {
			// Focusing the field clears any error shown from an earlier check.
			resultLayout.setVisibility(View.GONE);
		    }
		}
	    });

	    editText.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		    if (inputListener != null) {
			inputListener.afterTextChanged(s);
		    }
		}
	    });

	}
    }

    public void setInputListener(InputListener inputListener) {
	this.inputListener = inputListener;
    }

    private void initView(Context context) {
	// Inflated with no parent, so the root's layout_ attributes are not applied; addView then
	// gives it default LinearLayout params.
	container = LayoutInflater.from(context).inflate(R.layout.lanveria_kefu_validited_layout, null);
	tipText = (TextView) container.findViewById(R.id.tv_valideited_text);
	editText = (EditText) container.findViewById(R.id.et_validited_input);
	indicatorImage = (ImageView) container.findViewById(R.id.iv_validited_indicator);
	errorText = (TextView) container.findViewById(R.id.tv_validited_error);
	resultLayout = container.findViewById(R.id.lay_validited_result);
	// Fixed at 15 sp for all three texts, which overrides any text size set in the inflated
	// layout.
	tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	addView(container);
    }

    public EditText getEditText() {
	return editText;
    }

    /**
     * Returns the raw, untrimmed text, unlike the validation paths, which trim.
     */
    public String getText() {
	if (editText != null) {
	    return editText.getText().toString();
	}
	return null;
    }

    public void setEditText(String text) {
	if (editText != null) {
	    editText.setText(text);
	}
    }

    public void setTipText(String text) {
	if (tipText != null) {
	    tipText.setText(text);
	}
    }

    public void setErrorText(String text) {
	if (errorText != null) {
	    errorText.setText(text);
	}
    }

    public void setTipTextColor(int color) {
	if (tipText != null) {
	    tipText.setTextColor(color);
	}
    }

    public void setEditTextHint(String text) {
	if (editText != null) {
	    editText.setHint(text);
	}
    }

    public void setEditTextInputType(int inputType) {
	if (editText != null) {
	    editText.setInputType(inputType);
	}
    }

    public void setEditTextColor(int color) {
	if (editText != null) {
	    editText.setTextColor(color);
	}
    }

    public void setItemColor(int color) {
	setTipTextColor(color);
	setEditTextColor(color);
    }

    public boolean isValid() {
	// 优先使用接口回调验证
	if (inputListener != null) {
	    // The listener sees the trimmed text; a field of spaces sends "" to validate but still
	    // passes the non-empty check below.
	    if (!inputListener.validate(getId(), editText.getText().toString().trim())) {
		return false;
	    }
	}
	// Fails if the error area is still showing from a focus check or if the field is empty, even
	// when the listener accepted the text.
	return resultLayout.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(editText.getText());
    }

    /**
     * validate returns true when the input is acceptable; afterTextChanged receives every edit
     * once the item is enabled.
     */
    public interface InputListener {
	public boolean validate(int id, String input);

	public void afterTextChanged(Editable s);
    }
}
