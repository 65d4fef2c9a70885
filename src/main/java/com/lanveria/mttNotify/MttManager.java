/*
 * Schedules and cancels one-shot alarms that broadcast a match reminder to MttAlarmNotifyReceiver,
 * and reports a stored result back to Lua. Each alarm is keyed by the mtype from the JSON message.
 * It is the PendingIntent request code, so setting the same mtype again replaces that alarm and
 * cancelling with it removes it.
 */
package com.lanveria.mttNotify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanveria.activity.BaseActivity;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.gameString.GameString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mtt赛事前台通知管理类
 */

public class MttManager {

    /**
     * Set on both the scheduled and the cancelling intent; it is part of how the two
     * PendingIntents are matched.
     */
    private static String ACTION = "com.lanveria.broadcast.MttAlarmNotify";
    public static int notifyResult;//通知申请结果

    /**
     * 创建AlarmManager广播
     * time 秒
     * name 服务器比赛名称
     * mtype 服务器比赛id
     */
    public void setMttAlarmNotify(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // Missing keys fall back to 0, so an absent time fires the alarm right away; time 90
            // gives now plus 90000 ms on the wall clock, waking the device if it is asleep.
            int time = jsonObject.optInt("time");
            String name = jsonObject.optString("name");
            int mtype = jsonObject.optInt("mtype");
            Intent intent = new Intent(BaseActivity.getActivity(), MttAlarmNotifyReceiver.class);
            intent.putExtra("name", name);
            intent.putExtra("mtype", mtype);
            intent.putExtra("title", GameString.getString("app_name"));
            intent.putExtra("contentText", String.format(GameString.getString("mtt_notify_tips"), name));
            intent.setAction(ACTION);
            // FLAG_UPDATE_CURRENT swaps in the new extras when a PendingIntent for this mtype
            // already exists.
            PendingIntent sender = PendingIntent.getBroadcast(BaseActivity.getActivity(), mtype, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            //获取AlarmManager系统服务
            AlarmManager am = (AlarmManager) BaseActivity.getActivity().getSystemService(Context.ALARM_SERVICE);
            //设置一个时间  加上设置时间
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, sender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消AlarmManager广播
     * mtype 服务器比赛id
     */
    public void cancelMttAlarmNotify(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            int mtype = jsonObject.optInt("mtype");
            Intent intent = new Intent(BaseActivity.getActivity(), MttAlarmNotifyReceiver.class);
            intent.setAction(ACTION);
            // Extras are not part of PendingIntent matching, so an intent with only the same
            // target, action and request code finds the alarm set for this mtype.
            PendingIntent sender = PendingIntent.getBroadcast(BaseActivity.getActivity(), mtype, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            //获取AlarmManager系统服务
            AlarmManager am = (AlarmManager) BaseActivity.getActivity().getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建或取消通知结果
     */
    public void getMttNotifyData(int what, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", notifyResult);
            LuaCallManager.callLua(what, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reset after every report, even when building the JSON failed, so each stored result is
        // sent to Lua at most once.
        notifyResult = 0;
    }
}
