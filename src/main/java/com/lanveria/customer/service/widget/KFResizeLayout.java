/*
 * Hides the plus and emotion panels when this layout's height drops by more than 50 pixels, such
 * as when the soft keyboard shrinks the window. onSizeChanged posts the check to a Handler so the
 * lookups run after the current size change has been handled. The panels are found by id names
 * resolved through ResourceUtil. The measure and layout overrides only delegate to RelativeLayout.
 */
package com.lanveria.customer.service.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanveria.customer.service.utils.ResourceUtil;

/**
 * 布局随之键盘改变
 */
public class KFResizeLayout extends RelativeLayout {
    private Context context;

    /**
     * Created on the thread that constructs the view, so posted work runs on that thread's looper.
     */
    private Handler handler = new Handler();

    public KFResizeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public KFResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: oldh 1800 and h 1100 give 700 > 50, so both panels are hidden. On first layout
        // oldh is 0 and the difference is negative, so nothing is hidden, and growing heights
        // never hide anything.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // height shrank noticeably (keyboard shown): hide the plus and emotion panels
                if (oldh - h > 50) {
                    KFResizeLayout.this.findViewById(ResourceUtil.from(context).getId("appkefu_plus_relativelayout")).setVisibility(View.GONE);
                    KFResizeLayout.this.findViewById(ResourceUtil.from(context).getId("appkefu_emotion_relativelayout")).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
