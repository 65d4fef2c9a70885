/*
 * Handles push broadcasts. onReceive keeps the Context in a field and sends registration intents
 * to processRegistration and message intents to processReceive. Registration stores a delivered id
 * under the same gcm_registered_id key that C2dmClient.register and C2dmManager.getRegId read. A
 * message becomes a notification that opens Game, and any ruleId it carries is kept in GameSetting
 * for C2dmClient.pushNotify to report later.
 */
package com.lanveria.texas.poker.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.fcm.MyFirebaseMessagingService;
import com.lanveria.market.R;

public class C2dmReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // processReceive builds its intents and notification from this field, so it must be set
        // before dispatching.
        this.context = context;
        String action = intent.getAction();
        Log.i("c2dm", "onReceive");
        if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            Log.d("lua", "onReceive(Context context, Intent intent)");
            processRegistration(intent);
        } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            processReceive(intent);
        } else {
            Log.d("info", "action:" + action);
        }
    }

    private void processRegistration(Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        Log.i("info", "registration_id = " + registrationId);
        String error = intent.getStringExtra("error");
        // The id is stored only when no error and no unregistered extra came with it and it is
        // non-empty; otherwise the cached id stays as it was.
        if (error == null) {
            String unregistered = intent.getStringExtra("unregistered");
            if (unregistered == null) {
                if (registrationId != null && !"".equals(registrationId)) {
                    GameSetting.putString("gcm_registered_id", registrationId);
                    SystemInfo.initPushClientId(registrationId);
                }
            }
        }
    }

    private void processReceive(Intent intent) {

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String title = extras.getString("t");
            String sender = extras.getString("sender");
            String ruleId = extras.getString("ruleId");
            extras.getString("e");
            // A missing or empty ruleId leaves any earlier stored ruleId in place.
            if (ruleId != null && !ruleId.equals("")) {
                GameSetting.putString("ruleId", ruleId);
            }

            int requestCode = 0;

            Intent myIntent = new Intent(context,
                    Game.class);
            // With request code 0 and FLAG_UPDATE_CURRENT, every push reuses one PendingIntent to
            // Game instead of creating a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The channel id comes from MyFirebaseMessagingService.createChannel. The sender
            // string labels an action button with no icon that fires the same intent as tapping
            // the notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MyFirebaseMessagingService.createChannel(context))
					.setSmallIcon(getNotificationIcon())
					.setContentTitle(title)
					.setLargeIcon(
							BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.push))
					.setContentIntent(pendingIntent)
					.addAction(0, sender, pendingIntent);
			Notification notification = builder.build();
            // Assigning replaces any defaults the builder set, so only the default sound plays.
            notification.defaults = Notification.DEFAULT_SOUND;
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 10 makes each new push replace the previous notification instead of
            // adding another.
            notificationManager.notify(10, notification);
        }
    }
    private int getNotificationIcon() {
        // From Lollipop on the small icon is whirt_icon; older versions reuse the push drawable
        // that also serves as the large icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.whirt_icon : R.drawable.push;
    }

}
