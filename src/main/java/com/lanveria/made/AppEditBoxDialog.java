/*
 * Shows a full-screen translucent dialog for text entry. It has a title that fills the space above
 * a bottom input row, and the row holds a back button, an edit field over a background image with
 * a clear button, and a confirm button. onCreate turns the integer mode, flag and return-type
 * codes into Android input types and IME actions, then requests focus and the soft keyboard after
 * a 200 ms delay. Confirming or going back hides the keyboard and dismisses the dialog. It then
 * passes the text bytes to native code on the Lua thread with result code 1 or 99, and resets the
 * shared "softInput" height to 0. While the dialog is open, a global layout listener reports the
 * keyboard-adjusted height to Lua.
 */
package com.lanveria.made;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.ConfigUtil;
import com.lanveria.entity.widget.GameString;
import com.lanveria.texas.engine.game.R;

/**
 * 安卓输入框对话框
 */
public class AppEditBoxDialog extends Dialog {

   // 输入模式
    public static final int kEditBoxInputModeEmailAddr = 1; // 邮箱
    /**
     * The mode codes are matched by the switch in onCreate. An unmatched code leaves
     * mInputModeContraints at 0.
     */
    public static final int kEditBoxInputModeNumeric = 2; // 数字输入，允许正负号
    public static final int kEditBoxInputModePhoneNumber = 3; // 电话号码
    public static final int kEditBoxInputModeUrl = 4; // url
    public static final int kEditBoxInputModeDecimal = 5; // 小数，允许输入.和正负号
    public static final int kEditBoxInputModeSingleLine = 6; // 单行输入
    public static final int kEditBoxInputModeAny = 0; // 任意输入
    
    // 输入标志
    public static final int kEditBoxInputFlagPassword = 0; // 密码类型
    /**
     * Code 0 selects the password variation, so a caller passing 0 gets password input. A code
     * outside 0–4 leaves mInputFlagConstraints at 0.
     */
    public static final int kEditBoxInputFlagSensitive = 1; // 大写和小写
    public static final int kEditBoxInputFlagInitialCapsWord = 2; // 每个单词首字母大写
    public static final int kEditBoxInputFlagInitialCapsSentence = 3; // 每句话的首字母大写
    public static final int kEditBoxInputFlagInitialCapsAllCharacters = 4; // 所有字母大写
    
    // 键盘的行为
    public static final int kKeyboardReturnTypeDefault = 0;
    /**
     * Codes 0–4 pick the confirm button label and IME action in onCreate. Any other code hides the
     * confirm button and uses IME_ACTION_NONE.
     */
    public static final int kKeyboardReturnTypeDone = 1;
    public static final int kKeyboardReturnTypeSend = 2;
    public static final int kKeyboardReturnTypeSearch = 3;
    public static final int kKeyboardReturnTypeGo = 4;
    /**
     * This field is still read inside the Lua-thread runnables of inputDone and inputBack, after
     * the dialog has been dismissed.
     */
    EditText mInputEditText;
    
    private final String mTitle;
    private final String mMessage;
    private final int mInputMode;
    private final int mInputFlag;
    private final int mReturnType;
    private final int mMaxLength;

    private TextView mTextViewTitle;

    /**
     * This is 0 at the first setInputType call, so that call applies only the mode bits. The later
     * call combines both sets of bits.
     */
    private int mInputFlagConstraints;
    private int mInputModeContraints;
    private boolean mIsMultiline;
    private Button mClearButton;
    private Button mOkButton;
    private Button mBackButton;
    private LinearLayout layout_input;
    /**
     * The listener is created once by setGlobalLayoutListener and is removed in close().
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    /**
     * The constructor only stores the arguments, and every view is built in onCreate. A maxLength
     * of 0 or less adds no length filter.
     */
    public AppEditBoxDialog(final Context context, final String title,
            final String message, final int inputMode, final int inputFlag,
            final int returnType, final int maxLength) {
        // The theme is translucent, full-screen and has no title bar, so the window can cover the
        // whole game view.
        super(context,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);


        mTitle = title;
        mMessage = message;
        mInputMode = inputMode; // 输入模式
        mInputFlag = inputFlag; // 输入标识
        mReturnType = returnType; // 返回类型
        mMaxLength = maxLength; // 最大字符长度
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

      //设置半透明背景，遮住下面的游戏背景层
        getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));

        // 主布局
        LinearLayout layout_root = new LinearLayout(getContext());
        // 垂直
        layout_root.setOrientation(LinearLayout.VERTICAL);
        // The root layout fills the window, and its children stack vertically.
        LinearLayout.LayoutParams lpContentView = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpContentView.gravity = (Gravity.CENTER_VERTICAL);

        // 主标题
        mTextViewTitle = new TextView(getContext());
        final LinearLayout.LayoutParams lpTextViewTitle = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A height of 0 with weight 1 makes the title take all leftover vertical space. This
        // pushes the input row down to the bottom of the window.
        lpTextViewTitle.height = 0;
        lpTextViewTitle.weight = 1;
        lpTextViewTitle.leftMargin = lpTextViewTitle.rightMargin = convertDipsToPixels(10);
        mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        layout_root.addView(mTextViewTitle, lpTextViewTitle);
        
        
        // 输入框布局
        layout_input = new LinearLayout(getContext());
        layout_input.setOrientation(LinearLayout.HORIZONTAL);
        // The input row gets a fixed height from ConfigUtil.getHDY rather than wrapping its
        // content.
        final LinearLayout.LayoutParams lpLayoutInput = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ConfigUtil.getHDY(80));
        // 上下边距
        layout_input.setPadding(0, convertDipsToPixels(5), 0, convertDipsToPixels(5));
        // 背景颜色
        layout_input.setBackgroundColor(getContext().getResources().getColor(R.color.layout_input_bg));
        
        // 回退按钮
        mBackButton = new Button(getContext());
        mBackButton.setBackgroundResource(R.drawable.edit_back_btn);
        final LinearLayout.LayoutParams lpBackButton = new LinearLayout.LayoutParams(
        		ConfigUtil.getHDY(50), ConfigUtil.getHDY(50));
        lpBackButton.gravity = Gravity.CENTER_VERTICAL;
        lpBackButton.rightMargin = convertDipsToPixels(5);
        layout_input.addView(mBackButton, lpBackButton);
        
        // 输入框主布局，与mClearButton
        final RelativeLayout layout_content = new RelativeLayout(getContext());
        // A width of 0 with weight 1 gives the edit area all the horizontal space left between the
        // back button and the confirm button.
        final LinearLayout.LayoutParams lpedit = new LinearLayout.LayoutParams(
        		0, LayoutParams.WRAP_CONTENT, 1);
        
        
        //// 背景布局
        final ImageView layout_input_bg = new ImageView(getContext());
        layout_input_bg.setBackgroundResource(R.drawable.input_bg);
        // The background image and the edit text use the same width and height, so the text sits
        // directly over the image.
        final RelativeLayout.LayoutParams lpRelativeLayoutContent = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ConfigUtil.getHDY(60));
        
        layout_content.addView(layout_input_bg, lpRelativeLayoutContent);
        
        //// 输入框
        mInputEditText = new EditText(getContext());
        final RelativeLayout.LayoutParams lpEditText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ConfigUtil.getHDY(60));
        // The right margin is widened by the clear button's width (getHDY(40)), so typed text
        // stops before the button that overlaps it.
        lpEditText.leftMargin = convertDipsToPixels(10);
        // 结尾与清除按钮 间隔
        lpEditText.rightMargin = convertDipsToPixels(10) + ConfigUtil.getHDY(40);
        // The transparent background lets the input_bg image show through the edit field.
        mInputEditText.setBackgroundResource(R.color.transparent);
        
        layout_content.addView(mInputEditText, lpEditText);
        
        //// 清除按钮
        mClearButton = new Button(getContext());
        mClearButton.setBackgroundResource(R.drawable.input_close);//close圆形*号清除按钮
        final RelativeLayout.LayoutParams lpButtonClear = new RelativeLayout.LayoutParams(
        		ConfigUtil.getHDY(40), ConfigUtil.getHDY(40));
        
        // In the RelativeLayout, the clear button is centred vertically and pinned to the right
        // edge, on top of the edit text's reserved margin.
        lpButtonClear.addRule(RelativeLayout.CENTER_VERTICAL);
        lpButtonClear.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        lpButtonClear.rightMargin = convertDipsToPixels(5);
        mClearButton.setLayoutParams(lpButtonClear);
        
        layout_content.addView(mClearButton);
        
        layout_input.addView(layout_content, lpedit);

        // 确定按钮
        mOkButton = new Button(getContext());
        mOkButton.setBackgroundResource(R.drawable.edit_confirm_btn);//绿色圆角按钮
        mOkButton.setTextColor(getContext().getResources().getColor(R.color.white));
        mOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConfigUtil.getHDY(18));
        // This label is used only in the default return-type branch, where the confirm button is
        // hidden anyway.
        String text = GameString.getString("btn_done");// "完成";
        final LinearLayout.LayoutParams lpButtonOk = new LinearLayout.LayoutParams(
        		ConfigUtil.getHDX(100), ConfigUtil.getHDY(50));
        lpButtonOk.rightMargin = convertDipsToPixels(5);
        layout_input.addView(mOkButton, lpButtonOk);
        // Setting gravity after addView still takes effect, because the view keeps this same
        // params object until the next layout pass.
        lpButtonOk.gravity = Gravity.CENTER_VERTICAL;
        
        
        layout_root.addView(layout_input, lpLayoutInput);

        // setContentView is given lpContentView, so the root fills the window.
        setContentView(layout_root, lpContentView);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        mTextViewTitle.setText(mTitle);
        // The initial text comes from the message argument.
        mInputEditText.setText(mMessage);
        
        //此标志表示输入法不使用全屏的输入界面
        int imeFlags = mInputEditText.getImeOptions();
        imeFlags |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        mInputEditText.setImeOptions(imeFlags);
        // These options are read after NO_EXTRACT_UI has been added, so every return-type branch
        // ORs its action on top of that flag.
        int imeOptions = mInputEditText.getImeOptions();
        // Each mode code maps to InputType bits. For example, Decimal (5) becomes
        // TYPE_CLASS_NUMBER | SIGNED | DECIMAL, which allows digits, a sign and a point.
        switch (mInputMode) {
        case kEditBoxInputModeAny:
            // Any mode is the only mode that allows multi-line text by default.
            mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            break;

        case kEditBoxInputModeEmailAddr:
            mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            break;

        case kEditBoxInputModeNumeric:
            mInputModeContraints = InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_SIGNED;
            break;

        case kEditBoxInputModePhoneNumber:
            mInputModeContraints = InputType.TYPE_CLASS_PHONE;
            break;

        case kEditBoxInputModeUrl:
            mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            break;

        case kEditBoxInputModeDecimal:
            mInputModeContraints = InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            break;

        case kEditBoxInputModeSingleLine:
            mInputModeContraints = InputType.TYPE_CLASS_TEXT;
            break;

        default:
            break;
        }

        // mIsMultiline is read only here, where it adds the multi-line flag to whichever mode was
        // chosen.
        if (mIsMultiline) {
            mInputModeContraints = mInputModeContraints | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        // EditBoxInputMode will overwrite EditTextInputFlag,so process inputFlag after inputMode.
        mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);
        // Flag codes map to text flags. Only Password also sets a class bit, TYPE_CLASS_TEXT,
        // together with its variation.
        switch (mInputFlag) {
        case kEditBoxInputFlagPassword:
            mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            break;

        case kEditBoxInputFlagSensitive:
            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            break;

        case kEditBoxInputFlagInitialCapsWord:
            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            break;

        case kEditBoxInputFlagInitialCapsSentence:
            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            break;

        case kEditBoxInputFlagInitialCapsAllCharacters:
            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            break;

        default:
            break;
        }

        // The final input type is the bitwise OR of the mode bits and the flag bits.
        mInputEditText.setInputType(mInputFlagConstraints | mInputModeContraints);
        String returnText;
        // The return type chooses both the confirm button label (from GameString) and the IME
        // action that the keyboard's enter key shows.
        switch (mReturnType) {
        case kKeyboardReturnTypeDefault:
            returnText = GameString.getString("btn_done");//"完成";
        	mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_NONE);
            break;
            
        case kKeyboardReturnTypeDone://
            returnText = GameString.getString("btn_done");//"完成";
            mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_DONE);//调用按完成按钮回调OnEditorActionListener方法
            break;
            
        case kKeyboardReturnTypeGo://
            returnText = GameString.getString("btn_go");//"去";
            mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_GO);//调用按跳转按钮回调OnEditorActionListener方法
            break;
        case kKeyboardReturnTypeSearch://
            returnText = GameString.getString("btn_search");//"搜索";
            mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEARCH);//调用按搜索按钮回调OnEditorActionListener方法
            break;
        case kKeyboardReturnTypeSend://
            returnText = GameString.getString("btn_send");// "发送";
            mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEND);//调用按发送按钮回调OnEditorActionListener方法
            break;
            
        // An unknown return type removes the confirm button from layout, so confirming is only
        // possible from the keyboard action.
        default:
            mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_NONE);
            mOkButton.setVisibility(View.GONE);//隐藏确定按钮
            returnText = text;
            break;
        }

        mOkButton.setText(returnText);//设置确定按钮的文本
        
        // Android's LengthFilter rejects input beyond mMaxLength characters. setFilters replaces
        // the field's filter array instead of adding to it.
        if (mMaxLength > 0) {
            mInputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength)  });
        }
        
        // The Handler is bound to the thread running onCreate. The 200 ms delay runs the focus and
        // keyboard request after onCreate has returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputEditText.requestFocus();
                // This places the cursor at the end of the preset message.
                mInputEditText.setSelection(mInputEditText.length());
                openKeyboard();
            }
        }, 200);
        // Actions other than IME_NULL finish input at once. IME_NULL, sent for a plain enter key,
        // finishes only on its ACTION_DOWN event, and every other IME_NULL case returns false.
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // 无动作时只响应按下事件
                if (actionId == EditorInfo.IME_NULL) {
                    // The empty branch is the accepted case; it falls through to inputDone below.
                    if (actionId == EditorInfo.IME_NULL && event != null
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                    } else {
                        return false;
                    }
                }

                inputDone();
                // The Send return type also forwards the content through Game.sendEditTextContent,
                // after the dialog has already been dismissed.
                if (mReturnType==kKeyboardReturnTypeSend) {
                    sendEditTextContent();
                }
                return true;
            }
        });
        // A back key event on the edit field is consumed and routed to inputBack instead of the
        // dialog's default back handling.
        mInputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    inputBack();
                    return true;
                }
                return false;
            }
        });
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDone();
                if (mReturnType==kKeyboardReturnTypeSend) {
                    sendEditTextContent();
                }
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBack();
            }
        });
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing sets the text to empty; the dialog stays open.
                mInputEditText.setText("");
            }
        });
        // The listener is registered last, after the input row has been added to the content view.
        setGlobalLayoutListener();
    }
    
    /**
     * The keyboard is hidden and the dialog dismissed first. The native call, the height reset and
     * the Lua event then run on the Lua thread, and the text bytes use the platform default
     * charset. Result code 1 marks a confirmed edit.
     */
    private void inputDone(){
        closeKeyboard();
        dismiss();
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.nativeCloseIme(mInputEditText.getText().toString().getBytes(), 1);//关闭输入法，字节数组为文本内容
				AppActivity.dict_set_int("softInput", "height", 0);
				AppActivity.call_lua("event_ime_height_change");
			}
		});
    	
    }
    /**
     * This is the same sequence as inputDone, but result code 99 marks leaving by back. The
     * current text is still sent.
     */
    private void inputBack(){
        closeKeyboard();
        dismiss();
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.nativeCloseIme(mInputEditText.getText().toString().getBytes(), 99);
				AppActivity.dict_set_int("softInput", "height", 0);
				AppActivity.call_lua("event_ime_height_change");
			}
		});
    	
    }
    
    /**
     * This method only delegates to Game, with no arguments.
     */
    private void sendEditTextContent(){
    	Game.sendEditTextContent();
    }
    // dip转px
    private int convertDipsToPixels(final float dipValue) {
        final Resources resources = getContext().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // Pixels are the dips times the display density, rounded. For example, 10 dip at density
        // 2.0 gives 20 px, and 5 dip at density 1.5 gives 7.5, which rounds to 8.
        return Math.round((dipValue * metrics.density));
    }

    private void openKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 request the keyboard with no extra show options.
        imm.showSoftInput(mInputEditText, 0);
    }

    private void closeKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The edit field's window token identifies this dialog's window to the input method
        // manager.
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }

    /**
     * removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN), so on older devices the
     * listener stays registered.
     */
    public void close() {
        closeKeyboard();
        dismiss();
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && mGlobalLayoutListener != null){
        	layout_input.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }
    //输入法和软键盘高度
    private void setGlobalLayoutListener(){
        
        // The listener is built once and reused, so close() can remove the same instance that was
        // added.
        if(mGlobalLayoutListener == null){
            mGlobalLayoutListener =  new ViewTreeObserver.OnGlobalLayoutListener() {
    			public void onGlobalLayout() {
    				// r receives the part of the window not covered by system UI or the soft
    				// keyboard.
    				Rect r = new Rect();
                    //获取当前界面可视部分
    			    layout_input.getWindowVisibleDisplayFrame(r);
    			    //获取屏幕的高度
    			    int screenHeight = layout_input.getRootView().getHeight();
    			  //计算输入法的高度
    			    int layout_input_height = layout_input.getBottom()- layout_input.getTop();
    			    // heightDifference is the number of pixels hidden below the visible frame,
    			    // mostly by the keyboard.
    			    int heightDifference = screenHeight - r.bottom;
    			    // A difference over a quarter of the screen counts as the keyboard being open.
    			    // For example, with a screen of 1920 and a visible bottom of 1100, the
    			    // difference is 820, which is more than 480, so height = row height + 820. A
    			    // difference of 100 gives 0.
    			    final int height = heightDifference > (screenHeight/4) ?  layout_input_height + heightDifference : 0;
    			    Log.d("softInput","top:"+heightDifference);
    			    // This posts on every layout pass, even when the height is unchanged.
    			    AppActivity.mActivity.runOnLuaThread(new Runnable() {
    					@Override
    					public void run() {
    						AppActivity.dict_set_int("softInput", "height", height);
    						AppActivity.call_lua("event_ime_height_change");
    					}
    				});
    			}
    		};  
        }
        // This registers on the input row's view tree. It is called only once, from onCreate.
        layout_input.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }
}
