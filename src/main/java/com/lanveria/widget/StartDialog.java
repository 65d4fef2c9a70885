/*
 * Start dialog that stays up until two things have happened: the subclass's animation has finished
 * and the engine has reported ready through setEngineReady. show starts the animation, and both
 * onAnimComplete and setEngineReady go through dismissStartDialog, which dismisses only when both
 * flags agree. dismiss releases the animation, runs the optional DismissCallFunc, removes the
 * lifecycle listener registered at construction and sends the stored callback key to Lua. Once the
 * engine is ready, that listener also dismisses when the activity is paused or started again.
 */
package com.lanveria.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanveria.activity.BaseActivity;
import com.lanveria.coreLib.R;
import com.lanveria.entity.luaManager.LuaCallManager;

public abstract class StartDialog extends AlertDialog {

    private boolean isEngineReady = false;
    private boolean isAnimPlaying = false;
    /**
     * This holds the Lua callback key given to setEngineReady; it is 0 until then and is reset to
     * -1 by dismiss.
     */
    private int mCallbackKey;
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    private DismissCallFunc mDismissCallFunc;

    public StartDialog(Context context) {
        this(context, R.style.DialogTheme);
    }

    public StartDialog(Context context, int themeResId) {
        super(context, themeResId);
        initListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        startAnim();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        releaseAnim();
        if (mDismissCallFunc != null){
            mDismissCallFunc.onDismiss();
        }
        if (activityLifecycleCallbacks != null){
            BaseActivity.getActivity().getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        //  回调发给Lua
        LuaCallManager.callLua(mCallbackKey, "");
        // Because the key is reset after Lua is called, the key > 0 check in onActivityStarted
        // fails from then on.
        mCallbackKey = -1;
    }

    public abstract void releaseAnim();

    public abstract void showAnim();

    public void startAnim() {
        isAnimPlaying = true;
        showAnim();
    }

    public void onAnimComplete() {
        isAnimPlaying = false;
        dismissStartDialog();
    }

    public void setEngineReady(int callbackKey) {
        mCallbackKey = callbackKey;
        isEngineReady = true;
        dismissStartDialog();
    }



    public void dismissStartDialog() {
        // Example: if the animation ends first, isEngineReady is still false and nothing happens;
        // setEngineReady later sets it and calls here again, and the dialog closes.
        if (!isAnimPlaying && isEngineReady) {
            dismiss();
        }
    }

    public void initListener(){
        activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A positive key is required, so neither the default 0 nor the -1 left by dismiss
                // triggers a dismiss here.
                if(isEngineReady && mCallbackKey > 0){
                    StartDialog.this.dismiss();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // On pause the dialog closes as soon as the engine is ready, even in the middle of
                // the animation.
                if (isEngineReady) {
                    StartDialog.this.dismiss();
                }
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
        ((Application) BaseActivity.getActivity().getApplication()).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //  禁用back键
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Consuming back means the user cannot close the dialog with that key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setDismissCallFunc(DismissCallFunc dismissCallFunc){
        this.mDismissCallFunc = dismissCallFunc;
    }

    public interface DismissCallFunc{
        public void onDismiss();
    }
}
