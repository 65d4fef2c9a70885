package com.lanveria.texas.poker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class C2dmReceiverTest {

	private static final String C2DM = "com.google.android.c2dm.intent.";

	@Test
	public void registrationStoresTheIdAndMessageShows() {
		Game game = LuaDriver.start();
		C2dmReceiver receiver = new C2dmReceiver();
		receiver.onReceive(game, new Intent(C2DM + "REGISTRATION").putExtra("registration_id", "reg-1")
				.putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("", GameSetting.getString("gcm_registered_id", ""));
		receiver.onReceive(game, new Intent(C2DM + "REGISTRATION").putExtra("registration_id", "reg-5"));
		LuaDriver.settle();
		assertEquals("reg-5", GameSetting.getString("gcm_registered_id", ""));
		assertEquals("reg-5", LuaDriver.dict("system_info", "push_clientid"));

		receiver.onReceive(game, new Intent(C2DM + "RECEIVE").putExtra("t", "Daily bonus")
				.putExtra("sender", "Claim your chips").putExtra("ruleId", "204"));
		assertEquals("204", GameSetting.getString("ruleId", ""));
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(10);
		assertEquals("Daily bonus", n.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));
		assertEquals("Claim your chips", n.actions[0].title);
		assertEquals(Game.class.getName(),
				shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
		// Tapping the body opens the game too.
		assertNotNull(n.contentIntent);
		assertEquals(Game.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
