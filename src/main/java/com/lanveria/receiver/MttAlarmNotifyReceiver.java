/*
 * Shows a status-bar notification when an alarm set by MttManager fires. It reads the name and
 * mtype extras and builds a launch intent for this app marked with mttNotify. A tap on the
 * notification opens that launch intent.
 */
package com.lanveria.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanveria.entity.widget.GameString;
import com.lanveria.fcm.MyFirebaseMessagingService;
import com.lanveria.texas.engine.game.R;

public class MttAlarmNotifyReceiver extends BroadcastReceiver {

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	@Override
	public void onReceive(Context context, Intent intent) {
		String mttName = intent.getStringExtra("name");
		// mtype is both the PendingIntent request code and the notification id. A later alarm with
		// the same mtype therefore updates that pending intent and replaces the shown notification
		// instead of adding a second one.
		int mttType = intent.getIntExtra("mtype", 0);
		Log.d("MttAlarmNotifyReceiver ", "---->onReceive " + mttName + " " + mttType);
		Intent mainIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		// Sets mttNotify=1 on the launch intent so that this launch can be told apart from an
		// ordinary one.
		mainIntent.putExtra("mttNotify", 1);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				mttType, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// 获取图标
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.push);
		Notification notification = new NotificationCompat.Builder(context, MyFirebaseMessagingService.createChannel(context))
				.setContentTitle(GameString.getString("app_name"))
				.setContentText(String.format(GameString.getString("mtt_notify_tips"), mttName))
				.setSmallIcon(R.drawable.push).setLargeIcon(icon)
				.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).build();
		// Assigning defaults overwrites whatever the builder set, leaving only the default sound.
		// The flags are OR-ed in, so flags from the builder are kept, and auto-cancel removes the
		// notification once it is tapped.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// 获取状态通知栏管理
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 发动消息
		notificationManager.notify(mttType, notification);
	}
}
