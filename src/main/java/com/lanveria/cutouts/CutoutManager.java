/*
 * Tracks the display cutout (notch) of the current activity window and reports which side it sits
 * on to Lua. Building the singleton registers activity lifecycle callbacks. Each resume then
 * registers a display listener, and each pause unregisters it. A display change sets
 * isDisplayChanged and calls initCutoutRect, which posts to the decor view to read the cutout
 * rects once insets exist. getCutoutWidth then classifies those rects. Finally notifyConfigChanged
 * either sends the side to Lua or, when no qualifying cutout is known, unregisters both listeners.
 * The instance fields are shared between the listener callbacks and the posted runnable.
 */
package com.lanveria.cutouts;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.luaManager.LuaCallManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CutoutManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile CutoutManager INSTANCE;
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    private DisplayManager.DisplayListener displayListener;

    /**
     * Only 3 and 4 are ever assigned; it stays 3 until getCutoutWidth examines a rect with a
     * positive left edge.
     */
    private int cutoutSide = 3;//刘海所在侧面
    /**
     * Starts true and is only ever cleared, by getCutoutWidth on a small rect; once false,
     * initCutoutRect returns at once for the rest of the process.
     */
    private boolean hasCutouts = true;
    private List<Rect> cutoutRects;
    /**
     * Set by the display listener and cleared by notifyConfigChanged, so Lua hears at most once
     * per change.
     */
    private boolean isDisplayChanged;

    /**
     * Construction registers lifecycle callbacks immediately, so ContextManager must already hold
     * the application before the first getInstance.
     */
    protected CutoutManager() {
        initListener();
    }

    public static CutoutManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CutoutManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CutoutManager();
                }
            }
        }
        return INSTANCE;
    }

    public void initListener() {
        displayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                isDisplayChanged = true;
                initCutoutRect();
            }

            @Override
            public void onDisplayRemoved(int displayId) {

            }
        };
        activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Uses ContextManager's activity rather than the callback's activity argument to
                // reach the display service.
                DisplayManager dm = (DisplayManager) ContextManager.getInstance().getActivity().getSystemService(Context.DISPLAY_SERVICE);
                dm.registerDisplayListener(displayListener, null);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                DisplayManager dm = (DisplayManager) ContextManager.getInstance().getActivity().getSystemService(Context.DISPLAY_SERVICE);
                dm.unregisterDisplayListener(displayListener);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        // Only activities resumed after this registration will register the display listener.
        ContextManager.getInstance().getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * After this runs, no display change reaches this instance unless initListener is called
     * again; it needs ContextManager to still have an activity.
     */
    private void unregisterEvents() {
        DisplayManager dm = (DisplayManager) ContextManager.getInstance().getActivity().getSystemService(Context.DISPLAY_SERVICE);
        dm.unregisterDisplayListener(displayListener);

        ContextManager.getInstance().getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void initCutoutRect() {
        // DisplayCutout exists only from API 28 (Pie), and a cleared hasCutouts means a hole-punch
        // was already detected, so nothing is read.
        if (!hasCutouts || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {//这里肯定是PIE版本以上
            return;
        }

        // Ask for cutout data
        final View decorView = ContextManager.getInstance().getActivity().getWindow().getDecorView();
        // Posting defers the read until the decor view's queue runs, when root insets are usually
        // attached; if they are still null, nothing is notified.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets == null) {
                    return;
                }
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                // A null cutout leaves cutoutRects at its previous value, which is null before any
                // successful read.
                if (cutout != null) {
                    cutoutRects = cutout.getBoundingRects();
                }

                // The return value is ignored; the call is made for its side effects on hasCutouts
                // and cutoutSide.
                getCutoutWidth();

                notifyConfigChanged();
            }
        });
    }

    /**
     * The width is overwritten for each rect, so the result is the width of the last rect unless a
     * small rect returns 0 first.
     */
    public int getCutoutWidth() {
        int result = 0;
        if (cutoutRects != null) {
            for (Rect rect : cutoutRects) {
                result = Math.abs(rect.right - rect.left);
                int height = Math.abs(rect.bottom - rect.top);

                // 挖孔/水滴屏状态栏高度和刘海屏的状态栏高度比较相似，
                //这里加个限宽排除，挖孔/水滴屏的刘海宽度要小于状态栏高度*2
                int maxCutoutSize = getStatusBarHeight() * 2;
                // Example with an 80px status bar: the limit is 160, so a 100x100 rect counts as a
                // hole-punch, while a 300x100 rect does not. The early return clears hasCutouts
                // permanently and skips the remaining rects.
                if (result < maxCutoutSize && height < maxCutoutSize) {
                    hasCutouts = false;
                    return 0;
                }

                // Since result is right minus left, this holds exactly when rect.left is above 0:
                // a rect spanning 780..1080 gives 1080 > 300, so side 4, and one spanning 0..300
                // gives side 3.
                if (rect.right > result) {
                    cutoutSide = 4;
                } else {
                    cutoutSide = 3;
                }
            }
        }

        return result;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the framework dimen by name. When it is missing, the height is 0, so
        // maxCutoutSize is 0 and no rect is treated as small.
        int resourceId = ContextManager.getInstance().getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ContextManager.getInstance().getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public boolean hasCutouts() {
        // True only after at least one successful read of the rects and no hole-punch detection.
        return hasCutouts && cutoutRects != null;
    }

    public int getCutoutSide() {
        return cutoutSide;
    }


    /**
     * Tells Lua the cutout side after a display change, or stops listening when there is no cutout.
     */
    public void notifyConfigChanged() {
        if (hasCutouts()) {
            // A direct call to initCutoutRect, with no display change, reads the rects but sends
            // nothing to Lua.
            if (isDisplayChanged) {
                isDisplayChanged = false;
                JSONObject jsonObject = new JSONObject();
                try {
                    // The value is cutoutSide, so it is 3 or 4.
                    jsonObject.put("FRINGE_SIDE", getCutoutSide());
                    LuaCallManager.callLua(-11, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // This also runs when the rects were never read, for example when the first read found
            // no cutout.
            unregisterEvents();
        }
    }

}
