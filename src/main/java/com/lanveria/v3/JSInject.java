/*
 * Bridges JavaScript in Cocos2d-x web views to the game engine. init registers a listener that
 * gives each created web view a JavaScriptInterface bound to its view tag, under the name
 * js2mobile. A JavaScript call to callback wraps its arguments in JSON and hands them to
 * Cocos2dxWebViewHelper._onJsCallback on the GL thread. It then blocks the calling thread until
 * that result comes back, with the shared LOCK handing the value over.
 */
package com.lanveria.v3;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanveria.activity.BaseActivity;
import com.lanveria.firebase.Crashlytics;
import com.lanveria.utils.ClassUtils;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class JSInject
{
    /**
     * Every JavaScriptInterface instance uses this one lock for both wait and notify, so a notify
     * from one view's task also wakes waiters of other views, which then recheck their own map.
     */
    private static final Object LOCK = new Object();

    public static void init(){
        Cocos2dxWebViewHelper.setOncreateWebViewListener(new Cocos2dxWebViewHelper.OnWebViewCreateListener() {
            @Override
            public void onCreate(int viewTag, WebView view, Throwable throwable) {
                if(view != null){
                    view.addJavascriptInterface(new JavaScriptInterface(viewTag), "js2mobile");
                }else {
                    // The failure is reported only when the Crashlytics class is present;
                    // otherwise it is dropped.
                    if(ClassUtils.isClassExist("com.lanveria.firebase.Crashlytics")){
                        Crashlytics.reportCrash(throwable);
                    }
                }
            }
        });
    }

    public static class JavaScriptInterface {
        private boolean mWaited;
        private int mViewTag;

        JavaScriptInterface(int viewTag) {
            this.mViewTag = viewTag;
        }

        @JavascriptInterface
        public String  callback(int type, String data) {
            final HashMap<String,String> map=new HashMap<>();


            final JSONObject jobj=new JSONObject();
            try {
                jobj.put("type",type);
                // If data is not a JSON object, the exception is printed and jobj holds only type.
                jobj.put("data",new JSONObject(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            BaseActivity.getActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (LOCK) {
                        map.put("ret", org.cocos2dx.lib.Cocos2dxWebViewHelper._onJsCallback(mViewTag, jobj.toString()));
                        if(mWaited) {
                            mWaited = false;
                            LOCK.notifyAll();
                        }
                    }
                }
            });
            try {
                synchronized (LOCK) {
                    // The loop tests the map rather than the flag, so a result stored before this
                    // thread waits is taken at once; an interrupt falls through and returns null.
                    while (!map.containsKey("ret")) {
                        mWaited = true;
                        LOCK.wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            return map.get("ret");
        }



    }

}
