/*
 * Tests for push handling: messages and tokens go into MyFirebaseMessagingService, and C2dmManager
 * commands arrive through LuaDriver.command. A message is built from a Bundle and passed to
 * onMessageReceived. LuaDriver.settle() then lets the work it posted to the main looper and the
 * Lua thread finish. After that the tests read what reached Lua (system_info dict entries and the
 * name of the last call_lua) and what reached Android (a notification with id 10 and its channel).
 * The command tests check the report request sent for an opened push, and which store intent
 * gotoGPMarket starts.
 */
package com.lanveria.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.made.AppActivity;
import com.lanveria.start.LuaDriver;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String C2DM = "com.lanveria.fcm.C2dmManager";

	@Test
	public void messageIsStoredShownAndTold() {
		Game game = LuaDriver.start();
		Bundle data = new Bundle();
		// The assertions show the field roles: t becomes the notification title, sender becomes
		// the text and push_sender_msg, and e is stored unchanged as push_sender_extra.
		data.putString("t", "Table news");
		data.putString("sender", "Your account was opened on another phone");
		data.putString("ruleId", "10017");
		data.putString("e", "{\"device\":\"tablet\"}");
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
		LuaDriver.settle();

		assertEquals("10017", LuaDriver.dict("system_info", "push_rule_id"));
		assertEquals("Your account was opened on another phone", LuaDriver.dict("system_info", "push_sender_msg"));
		assertEquals("{\"device\":\"tablet\"}", LuaDriver.dict("system_info", "push_sender_extra"));
		// stub.call_lua holds the name of the last call_lua, so this shows that the message was
		// passed to Lua under auth_another_phone_login.
		assertEquals("auth_another_phone_login", LuaDriver.sys("stub.call_lua"));

		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(10);
		assertEquals("Table news", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your account was opened on another phone", n.extras.getString(Notification.EXTRA_TEXT));
		// The channel must exist, because from Android O onward a notification posted to a channel
		// that does not exist is not shown.
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));
		// The saved intent behind the content PendingIntent has to resolve to Game, so that
		// tapping the notification opens the game.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Game.class.getName(),
				game.getPackageManager().resolveActivity(open, 0).activityInfo.name);
	}

	@Test
	public void messageWithAnEmptyRuleIdIsShownAndNotTold() {
		Game game = LuaDriver.start();
		Bundle data = new Bundle();
		data.putString("t", "Table news");
		// With an empty ruleId, the call count stays unchanged (no call_lua is made), but the
		// notification is still posted.
		data.putString("ruleId", "");
		int calls = LuaDriver.callCount();
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
		LuaDriver.settle();

		assertEquals(calls, LuaDriver.callCount());
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Table news", shadowOf(nm).getNotification(10).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void tokenReachesLuaAndGetRegIdGivesItAgain() {
		LuaDriver.start();
		// Only tok-42, the part after the colon, is expected to reach push_clientid.
		Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("|ID|1|:tok-42");
		LuaDriver.settle();
		assertEquals("tok-42", LuaDriver.dict("system_info", "push_clientid"));
		// The stored id is cleared first, so the check after getRegId only passes if getRegId
		// writes the token back itself.
		LuaDriver.onLua(() -> {
			AppActivity.dict_set_string("system_info", "push_clientid", "");
			return null;
		});
		LuaDriver.command(C2DM, "getRegId", "push_t_reg", "");
		assertEquals("tok-42", LuaDriver.dict("system_info", "push_clientid"));
	}

	@Test
	public void openedPushIsReported() throws Exception {
		MockWebServer server = new MockWebServer();
		server.start();
		try {
			LuaDriver.start();
			// The stored ruleId becomes the first field of the report, and it is cleared once the
			// report has been sent; the read with the default "x" returns "".
			GameSetting.putString("ruleId", "3021");
			LuaDriver.command(C2DM, "pushNotify", "push_t_open", "{\"mid\":\"m-9\",\"api\":\"77\",\"url\":\""
					+ server.url("/push/notify.php") + "\"}");
			// The report is sent off the main thread, so the test waits for the server to receive
			// it.
			RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
			assertEquals("/push/notify.php", request.getRequestUrl().encodedPath());
			String report = request.getRequestUrl().queryParameter("PushNotify");
			// The expected format is ruleId|0|digits|api|version name|mid, for example
			// 3021|0|…|77|2.0.0|m-9. The digits field changes between runs, so it is matched with
			// \d+.
			assertTrue(report, report.matches("3021\\|0\\|\\d+\\|77\\|2\\.0\\.0\\|m-9"));
			assertEquals("", GameSetting.getString("ruleId", "x"));
		} finally {
			server.shutdown();
		}
	}

	@Test
	public void storePageOpensInTheStoreAppOrOnTheWeb() {
		Game game = LuaDriver.start();
		// With no store package installed, the page opens as an https web address.
		LuaDriver.command(C2DM, "gotoGPMarket", "push_t_gp", "");
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.lanveria.texas.engine.game",
				web.getDataString());

		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(game.getPackageManager()).installPackage(store);
		LuaDriver.command(C2DM, "gotoGPMarket", "push_t_gp", "");
		Intent app = shadowOf(game).getNextStartedActivity();
		assertEquals("market://details?id=com.lanveria.texas.engine.game", app.getDataString());
		assertEquals("com.android.vending", app.getComponent().getPackageName());
	}
}
