/*
 * Turns battery broadcasts into a four-step charge level for Lua: onReceive computes level/scale
 * as a fraction, picks 1 to 4, and callRateToLua queues the store of that level on the Lua thread.
 */
package com.lanveria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanveria.activity.Game;
import com.lanveria.made.AppActivity;

/**
 * 此类描述的是：系统电池电量接收者
 * <p>
 * 当系统电池电量发生变化时，系统会发出广播，接收者接收广播后，将电量上报给lua
 *
 */
public class BatteryReceiver extends BroadcastReceiver {

    /**
     * Passed as both the first and second argument of dict_set_int.
     */
    public static final String KEY_SYS_ELECTRIC = "sysElectirc";

    @Override
    public void onReceive(Context context, Intent intent) {

        int rawlevel = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        // Missing extras default to -1, so such intents are ignored, and a zero scale never
        // reaches the division.
        if (rawlevel < 0 || scale <= 0) {
            return;
        }

        // Example: level 30 of scale 100 gives 0.3, below 0.45, so level 2 is reported.
        float electricRate = rawlevel * 1f/ scale;
        if (electricRate < 0.1f) {
            //当前电池电量小于10%，电池处于垂危阶段
            callRateToLua(1);

        } else if (electricRate < 0.45f) {
            //当前电池电量小于45%，电池处于中低级阶段
            callRateToLua(2);

        } else if (electricRate < 0.8f) {
            //当前电池电量小于80%，电池处于中等阶段
            callRateToLua(3);

        } else {
            //当前电池电量大于80%，电池处于高级阶段
            callRateToLua(4);
        }
    }

    /**
     * 函数功能描述：将系统电池电量上报给lua
     *
     * @param rate 当前电池电量状态
     *
     * 1、当前电池电量小于10%，电池处于垂危阶段
     * 2、当前电池电量小于45%，电池处于中低级阶段
     * 3、当前电池电量小于80%，电池处于中等阶段
     * 4、当前电池电量大于80%，电池处于高级阶段
     *
     */
    private void callRateToLua(final int rate) {
        Game.mGame.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_int(KEY_SYS_ELECTRIC, KEY_SYS_ELECTRIC, rate);
            }
        });
    }
}
