/*
 * Watches battery broadcasts and reports a coarse charge level and the charging state to Lua with
 * callback id -6. The single instance is created lazily. registerReceiver sets up the receiver on
 * the context from ContextManager, and unregisterReceiver removes it.
 */
package com.lanveria.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.luaManager.LuaCallManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryMonitor {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static BatteryMonitor INSTANCE;

    private BatteryMonitor() {
    }

    public static BatteryMonitor getInstance(){
        if(INSTANCE==null){
            synchronized (BatteryMonitor.class){
                if(INSTANCE==null){
                    INSTANCE=new BatteryMonitor();
                }
            }
        }
        return INSTANCE;
    }

    private BroadcastReceiver batteryLevelRcvr;

    /**
     * 监听电池
     */
    public void registerReceiver() {
        batteryLevelRcvr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                JSONObject json = new JSONObject();
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int plugged = intent.getIntExtra("plugged", -1);
                // Charging means plugged into AC, USB or wireless; the default -1 for an absent
                // extra counts as not charging.
                boolean isCharge =  plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
                int level = -1;
                // Broadcasts without a valid level or a positive scale send nothing, which also
                // avoids dividing by zero.
                if (rawlevel >= 0 && scale > 0) {
                    // Buckets the fraction: below 0.1 is 1, below 0.45 is 2, below 0.8 is 3, and
                    // anything else is 4. For example, level 30 of scale 100 gives 0.3, so 2.
                    float per  = rawlevel*1.0f/scale;
                    if(per<0.1f){//小于10
                        level = 1;
                    }else if(per<0.45f){//小于45
                        level = 2;
                    }else if(per<0.8f){//小于80
                        level = 3;
                    }else{//不小于80
                        level = 4;
                    }
                    try {
                        json.put("electricity", level);
                        json.put("isCharge", isCharge);
                        LuaCallManager.callLua(-6, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver also gets the last battery state right
        // after registering.
        ContextManager.getInstance().getContext().registerReceiver(batteryLevelRcvr, filter);
    }

    public void unregisterReceiver() {
        if (batteryLevelRcvr != null)
            ContextManager.getInstance().getContext().unregisterReceiver(batteryLevelRcvr);
    }
}
