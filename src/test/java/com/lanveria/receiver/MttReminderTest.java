/*
 * Tests MttManager's tournament reminders end to end: scheduling through a Lua command, the alarm
 * firing, the notification it posts, and the one-time flag Lua reads after the notification is
 * tapped.
 */
package com.lanveria.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.lanveria.activity.Game;
import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MttReminderTest {

	private static final String MTT = "com.lanveria.receiver.MttManager";

	@Test
	public void reminderIsScheduledShownAndToldOnce() throws Exception {
		Game game = LuaDriver.start();
		AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		// time is in seconds, so 600 gives a trigger about 600000 ms from now. mtype 3 becomes the
		// notification id.
		LuaDriver.command(MTT, "setMttAlarmNotify", "mtt_t", "{\"time\":600,\"name\":\"Sunday Cup\",\"mtype\":3}");
		LuaDriver.command(MTT, "setMttAlarmNotify", "mtt_t", "{\"time\":60,\"name\":\"Night Cup\",\"mtype\":4}");
		// Cancelling by mtype 4 removes the 60-second reminder and leaves the 600-second one as
		// the only alarm.
		LuaDriver.command(MTT, "cancelMttAlarmNotify", "mtt_t", "{\"mtype\":4}");
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(now + 600000, alarm.getTriggerAtMs(), 5000);

		// Sending the alarm's PendingIntent stands in for the alarm going off. Idling the main
		// looper lets the receiver post the notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(3);
		assertEquals("Texas Poker", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The tournament Sunday Cup is about to start.", n.extras.getString(Notification.EXTRA_TEXT));

		// Handing the notification's intent to Game acts as the tap. getMttNotifyData then answers
		// 1 once, and 0 after that.
		LuaDriver.controller.newIntent(shadowOf(n.contentIntent).getSavedIntent());
		LuaDriver.command(MTT, "getMttNotifyData", "mtt_t_data", "");
		assertEquals("{\"result\":\"1\"}", LuaDriver.event("mtt_t_data"));
		LuaDriver.command(MTT, "getMttNotifyData", "mtt_t_data", "");
		assertEquals("{\"result\":\"0\"}", LuaDriver.event("mtt_t_data"));
	}
}
