/*
 * Receives Firebase Cloud Messaging data messages and token updates. Each message has its t,
 * sender, ruleId and e fields stored in GameSetting, where C2dmManager later reads ruleId, and it
 * always posts a status bar notification with the title and sender. A ruleId of 10017 also
 * refreshes SystemInfo and calls into Lua while the activity exists. A new token is stored under
 * gcm_registered_id, the key C2dmManager.getRegId reads, and passed to SystemInfo. createChannel
 * supplies the channel id that notifications on API 26 and later need.
 */
package com.lanveria.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.made.AppActivity;
import com.lanveria.texas.engine.game.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Channel id and name registered on API 26 and later and passed to the notification builder.
     */
    private static final String CHANNEL_ID = "100";
    private static final String CHANNEL_NAME = "notify";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String,String> map = remoteMessage.getData();
        String title = map.get("t");
        String sender = map.get("sender");
        String ruleId = map.get("ruleId");
        String extra = map.get("e");
        // Each field is saved only when non-empty, so an absent field keeps the previous push's
        // value.
        if(!TextUtils.isEmpty(ruleId)){
            Log.i("lua", "ruleId = " + ruleId);
            GameSetting.putString("ruleId",ruleId);
        }

        if(!TextUtils.isEmpty(title)){
            Log.i("lua","title = "+title);
            GameSetting.putString("push_title",title);
        }

        if(!TextUtils.isEmpty(sender)){
            Log.i("lua","sender = "+sender);
            GameSetting.putString("push_sender",sender);
        }

        if(!TextUtils.isEmpty(extra)){
            Log.i("lua","extStr = "+extra);
            GameSetting.putString("push_ext",extra);
        }

        //ruleid:10017 登录设备移除广播
        if (!TextUtils.isEmpty(ruleId) && Integer.parseInt(ruleId) == 10017 && AppActivity.mActivity != null){
            SystemInfo info = new SystemInfo();
            info.initRuleId();
            // The Lua call is queued on the Lua thread instead of running on the messaging thread.
            AppActivity.mActivity.runOnLuaThread(new Runnable() {
                @Override
                public void run() {
                    AppActivity.call_lua("auth_another_phone_login");
                }
            });
        }
        Intent clickIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("android://poker.lanveria.com/"+this.getPackageName()));
        // FLAG_IMMUTABLE is required for PendingIntents from API 31; FLAG_UPDATE_CURRENT refreshes
        // any earlier one with the same intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // createChannel runs for every message so the channel exists before notify; re-creating an
        // existing channel id keeps the user's settings.
        Notification notification = new NotificationCompat.Builder(this, createChannel(this))
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setColor(Color.parseColor("#26A3F2"))
                .setContentText(sender)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.push))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // These fields are set after build, adding sound and lights on top of the builder's
        // values.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        /* 通过NotificationManager在状态栏显示通知，通知id为10 */
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(manager != null){
            // The fixed id 10 makes each new push replace the previous notification instead of
            // stacking.
            manager.notify(10, notification);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Strips the seven-character prefix when present, so the stored token starts after the
        // colon.
        if (token.startsWith("|ID|1|:")){
            token = token.substring(7);
        }

        // getRegId in C2dmManager reads this key.
        GameSetting.putString("gcm_registered_id",token);
        SystemInfo.initPushClientId(token);
        Log.d("onNewToken", token);
        createChannel(this);
    }

    /**
     * Creates the notifications' channel (API 26+) if it is not there yet, and gives its id.
     */
    public static String createChannel(Context context) {
        // Channels exist only from API 26; below that the id is returned and the builder ignores
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if(manager != null){
                manager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return CHANNEL_ID;
    }

    private int getNotificationIcon() {
        // From API 21 the small icon is drawn as a white silhouette, so a separate white icon is
        // used there.
        final boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.whirt_icon : R.drawable.push;
    }
}
