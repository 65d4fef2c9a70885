/*
 * Shows a full-screen transparent dialog holding a one-pixel-high EditText so the system keyboard
 * can type into it, and relays what happens to Lua. The constructor only stores the initial text,
 * input mode, flag, return type and maximum length; onCreate builds the views, turns the mode and
 * flag into Android input types, and 200 ms later focuses the field and opens the keyboard. Each
 * edit, the editor's done action and each change of keyboard height seen by a global layout
 * listener is posted to the Lua thread as entries in the softInput dictionary, followed by a named
 * Lua event call.
 */
package com.lanveria.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.ConfigUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.texas.engine.game.R;

public class HiddenEditDialog extends Dialog {
    private final String mMessage;
    private final int mInputMode;
    private final int mInputFlag;
    /**
     * Matches one of the kKeyboardReturnType codes; only Send adds behavior, in the editor action
     * handler.
     */
    private final int mReturnType;
    /**
     * Zero or less means no length filter is set.
     */
    private final int mMaxLength;

    private LinearLayout layout_input;
    EditText mInputEditText;

    /**
     * Android input type bits derived from mInputMode and mInputFlag in onCreate; both start at 0.
     */
    private int mInputModeContraints;
    private int mInputFlagConstraints;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Keyboard height last reported to Lua, so the layout listener only sends changes.
     */
    private int curHeight = 0;

    public static final int kKeyboardReturnTypeDefault = 0;
    public static final int kKeyboardReturnTypeDone = 1;
    public static final int kKeyboardReturnTypeSend = 2;
    public static final int kKeyboardReturnTypeSearch = 3;
    public static final int kKeyboardReturnTypeGo = 4;

    public static final int kEditBoxInputModeAny = 0;
    public static final int kEditBoxInputModeEmailAddr = 1;
    public static final int kEditBoxInputModeNumeric = 2;
    public static final int kEditBoxInputModePhoneNumber = 3;
    public static final int kEditBoxInputModeUrl = 4;
    public static final int kEditBoxInputModeDecimal = 5;
    public static final int kEditBoxInputModeSingleLine = 6;

    public static final int kEditBoxInputFlagPassword = 0;
    public static final int kEditBoxInputFlagSensitive = 1;
    public static final int kEditBoxInputFlagInitialCapsWord = 2;
    public static final int kEditBoxInputFlagInitialCapsSentence = 3;
    public static final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

    public HiddenEditDialog(Context context, String message, int inputMode, int inputFlag, int returnType,
                            int maxLength) {
        // The translucent full-screen theme lets what lies behind the dialog stay visible.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mMessage = message;
        mInputMode = inputMode;
        mInputFlag = inputFlag;
        mReturnType = returnType;
        mMaxLength = maxLength;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fully transparent colour drawable as the window background.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        layout_input = new LinearLayout(getContext());
        layout_input.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutinputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout_input.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // Zero width with weight 1 lets the holder take the free space of the row; 1 px high keeps
        // the field unseen but able to take focus.
        LinearLayout.LayoutParams relativeLayoutparams = new LinearLayout.LayoutParams(
                0, 1,1);
        mInputEditText = new EditText(getContext());
        // Width and height come from ConfigUtil.getHDY; the right margin adds an extra getHDY(40)
        // on top of 10 dips.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ConfigUtil.getHDY(160),ConfigUtil.getHDY(60));
        params1.leftMargin = convertDipsToPixels(10);
        params1.rightMargin = convertDipsToPixels(10) + ConfigUtil.getHDY(40);
        mInputEditText.setBackgroundResource(R.color.transparent);
        relativeLayout.addView(mInputEditText, params1);
        layout_input.addView(relativeLayout, relativeLayoutparams);

        // This watcher is attached before setText below, so the initial message is also sent to
        // Lua as an action 0 edit.
        mInputEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Every edit sends the whole current text to Lua with action 0. The text is read here,
            // on the UI thread; the send runs on the Lua thread.
            public void afterTextChanged(Editable s) {
                final String text = s.toString();
                AppActivity.mActivity.runOnLuaThread(new Runnable() {
                    @Override
                    public void run() {
                        AppActivity.dict_set_int("softInput", "action", 0);
                        AppActivity.dict_set_string("softInput", "inputChar", text);
                        AppActivity.call_lua("event_ime_input_char_change");
                    }
                });
            }
        });
        mainLayout.addView(layout_input, layoutinputParams);
        setContentView(mainLayout, layoutParams);
        // A tap that reaches the full-screen layout hides the dialog and keyboard and reports
        // height 0.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidden();
            }
        });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mInputEditText.setText(mMessage);

        int imeOptions = mInputEditText.getImeOptions();
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to its full-screen extract
        // editor, for example in landscape.
        mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // A mode code outside 0 to 6 matches no case and leaves the mode bits at 0.
        switch (mInputMode) {
            case kEditBoxInputModeAny:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;
            case kEditBoxInputModeEmailAddr:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case kEditBoxInputModeNumeric:
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case kEditBoxInputModePhoneNumber:
                mInputModeContraints = InputType.TYPE_CLASS_PHONE;
                break;
            case kEditBoxInputModeUrl:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case kEditBoxInputModeDecimal:
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case kEditBoxInputModeSingleLine:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT;
                break;
        }
        mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);

        // Flag 0 selects the password variation, so a caller wanting plain text must pass a code
        // outside 0 to 4, which leaves the flag bits at 0.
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
        }
        // The final input type ORs both sets: mode Any with flag InitialCapsWord gives
        // TYPE_CLASS_TEXT, TYPE_TEXT_FLAG_MULTI_LINE and TYPE_TEXT_FLAG_CAP_WORDS.
        mInputEditText.setInputType(mInputFlagConstraints | mInputModeContraints);

        // Example: 20 installs a LengthFilter that drops characters beyond the twentieth.
        if (mMaxLength > 0) {
            InputFilter[] FilArray = new InputFilter[1];
            FilArray[0] = new InputFilter.LengthFilter(mMaxLength);
            mInputEditText.setFilters(FilArray);
        }

        // The Handler is made on the thread running onCreate; after 200 ms it focuses the field,
        // moves the cursor to the end of the text and asks the input method to show the keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	mInputEditText.requestFocus();
                mInputEditText.setSelection(mInputEditText.length());
                openKeyboard();
            }
        }, 200);

        // Traced: IME_ACTION_DONE skips the test and finishes; IME_NULL with a key-down event also
        // finishes; IME_NULL with a null event or a key-up returns false, leaving the key to
        // default handling.
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // with no IME action, only a key-down event counts as done
                if ((actionId == EditorInfo.IME_NULL) &&
                        (!(actionId == EditorInfo.IME_NULL) || (event == null) || (event.getAction() != KeyEvent.ACTION_DOWN)))
                    return false;

                // Return type Send additionally calls Game.sendEditTextContent once the Lua send
                // has been queued.
                inputDone();
                if (mReturnType == kKeyboardReturnTypeSend) {
                    sendEditTextContent();
                }
                return true;
            }
        });

        setGlobalLayoutListener();
    }
    /**
     * Hides first, then reads the text, which the EditText still holds after dismiss, and posts it
     * to Lua with action 1, where edits send action 0.
     */
    private void inputDone(){
    	hidden();
        final String text = mInputEditText.getText().toString();
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
            	 AppActivity.dict_set_int("softInput", "action", 1);
                 AppActivity.dict_set_string("softInput", "inputChar", text);
                 AppActivity.call_lua("event_ime_input_char_change");
            }
        });
    }
    /**
     * Closes the keyboard, dismisses the dialog and tells Lua the keyboard height is now 0; unlike
     * close it leaves the layout listener registered.
     */
    public void hidden(){
    	closeKeyboard();
    	dismiss();
    	AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_int("softInput", "height", 0);
                AppActivity.call_lua("event_ime_height_change");
            }
        });
    }
    private void sendEditTextContent() {
    	Game.sendEditTextContent();
    }

    /**
     * Example: 10 dips at density 2.0 give 20 px, and at 1.5 give 15 px.
     */
    private int convertDipsToPixels(float dips) {
        return Math.round(dips * getContext().getResources().getDisplayMetrics().density);
    }

    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputEditText, 0);
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }

    /**
     * Besides closing, removes the layout listener; removeOnGlobalLayoutListener exists only from
     * API 16, hence the version check, and on older versions the listener stays.
     */
    @SuppressLint("NewApi")
	public void close() {
        closeKeyboard();
        dismiss();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mGlobalLayoutListener != null)
            layout_input.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * The base handling closes the dialog when it is cancelable; no Lua event is sent from here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setGlobalLayoutListener() {
        // The listener object is created once and reused; this method is called from onCreate.
        if(mGlobalLayoutListener == null)
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    layout_input.getWindowVisibleDisplayFrame(r);

                    // Root view height minus the bottom of the visible window area is the part
                    // hidden by the keyboard.
                    int screenHeight = layout_input.getRootView().getHeight();
                    int keypadHeight = screenHeight - r.bottom;

                    // below a quarter of the screen the keyboard is taken as closed
                    int imeHeight;
                    // Example: on a 1920 px root with r.bottom at 1200, keypadHeight is 720, above
                    // 480, so 720 is reported; with r.bottom at 1800 the 120 px gap counts as 0.
                    if (keypadHeight>screenHeight/4){
                    	imeHeight = keypadHeight;
                    }else{
                    	imeHeight = 0;
                    }
                    Log.d("softInput", "top:"+keypadHeight);
                    if (curHeight!=imeHeight){
                    	// When the keyboard drops below the threshold the dialog is dismissed as
                    	// well, so closing the keyboard ends input without an action 1 text event.
                    	if(imeHeight == 0){
                    		dismiss();
                    	}
                    	final int totalHeight = imeHeight;
                    	AppActivity.mActivity.runOnLuaThread(new Runnable() {
                            @Override
                            public void run() {
                            	AppActivity.dict_set_int("softInput", "height", totalHeight);
                                AppActivity.call_lua("event_ime_height_change");
                            }
                        });
                    	
                    }
                    curHeight = imeHeight;
                    
                }
            };
        
        // Each call adds the listener to the row's view tree observer; close removes it.
        layout_input.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }
}
