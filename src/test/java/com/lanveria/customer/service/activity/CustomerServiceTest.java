/*
 * Robolectric tests of the customer service chat as the game starts it: LuaDriver sends commands
 * to FeedBackManager, and the ChatServers rule serves HTTP through this class's dispatcher and
 * MQTT through SupportServer. The dispatcher logs every HTTP request as "METHOD path query body"
 * into requests and answers from the answers map, falling back to an empty JSON list. setUp fills
 * answers for auth, settings, unread count and chat history before starting the game. Tests open a
 * chat with openChat and poll with await, then check MQTT traffic through servers.count, HTTP
 * through request, and screen state. tearDown clears the manager's callback and destroys any chat
 * left open.
 */
package com.lanveria.customer.service.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanveria.activity.Game;
import com.lanveria.customer.service.R;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.inform.LanveriaKefuInformActivity;
import com.lanveria.customer.service.main.ChatSession;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.main.LanveriaCustomerServiceCallBack;
import com.lanveria.customer.service.main.LanveriaCustomerServiceManager;
import com.lanveria.customer.service.main.ServerSetting;
import com.lanveria.customer.service.utils.CacheUtils;
import com.lanveria.customer.service.utils.MessageManager;
import com.lanveria.customer.service.widget.BadgeView;
import com.lanveria.start.LuaDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The customer service as the game opens it (FeedBackManager through the Lua bridge): HTTP on a
 * MockWebServer, MQTT on the support server stand-in's broker and agent.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

	/**
	 * The class name LuaDriver.command routes each call to.
	 */
	private static final String FEEDBACK = "com.lanveria.entity.feedback.FeedBackManager";

	/**
	 * Keyed by encoded path. It is concurrent because dispatch reads it on the server's thread
	 * while tests replace entries mid-test.
	 */
	private final Map<String, MockResponse> answers = new ConcurrentHashMap<String, MockResponse>();
	/**
	 * Copy-on-write, because the server thread appends while the test thread iterates in request()
	 * and await's failure message.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	@Rule
	public final ChatServers servers = new ChatServers(new Dispatcher() {
		@Override
		public MockResponse dispatch(RecordedRequest request) {
			String path = request.getRequestUrl().encodedPath();
			requests.add(request.getMethod() + " " + path + " " + request.getRequestUrl().query() + " "
					+ request.getBody().readUtf8());
			MockResponse answer = answers.get(path);
			// Any path a test did not set answers code 0 with an empty data list.
			return answer != null ? answer : json("{\"code\":0,\"data\":[]}");
		}
	});
	private Game game;
	private ActivityController<? extends BaseActivity> chat;

	@Before
	public void setUp() throws Exception {
		answers.put("/auth", json("{\"token\":\"T1\"}"));
		answers.put("/client/settings", json("{\"code\":0,\"data\":{\"modules\":{\"advise\":1,\"appeal\":0,\"report\":1}}}"));
		// Unread count 3 is what unreadCountReachesLua later expects as showred "3".
		answers.put("/offmsgnum", json("{\"code\":0,\"num\":3}"));
		// One agent message "older" at time 1000; refreshing the list later sends that time as the
		// cursor for older history.
		answers.put("/chat/history", json("{\"code\":0,\"data\":[{\"id\":1,\"type\":1,\"content\":\"older\",\"time\":1000,\"from\":\"agent\"}]}"));
		game = LuaDriver.start();
	}

	@After
	public void tearDown() throws Exception {
		// The manager is a singleton, so a callback left set would receive events in the next
		// test.
		LanveriaCustomerServiceManager.getInstance().setLanveriaCustomerServiceCallBack(null);
		if (chat != null) {
			chat.pause().stop().destroy();
		}
	}

	private static MockResponse json(String body) {
		return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
	}

	/**
	 * Builds the user JSON for game 1, site 13. openChat expects vipLevel "0" to open
	 * NormalChatActivity and anything else VipChatActivity.
	 */
	private static String user(String uid, String vipLevel) {
		return "{\"gid\":\"1\",\"sid\":\"13\",\"uid\":\"" + uid + "\",\"name\":\"Ann\",\"vipLevel\":\"" + vipLevel
				+ "\",\"accountType\":\"fb\"}";
	}

	/**
	 * Returns the first matching request, not the last. The spaces on both sides match the exact
	 * path, so "/auth" cannot match a longer path that contains it.
	 */
	private String request(String path) {
		for (String request : requests) {
			if (request.contains(" " + path + " "))
				return request;
		}
		return null;
	}

	/**
	 * On timeout, rethrows with all MQTT and HTTP traffic seen so far, which is the only trace of
	 * what the chat did.
	 */
	private void await(BooleanSupplier condition) {
		try {
			LuaDriver.await(condition);
		} catch (AssertionError e) {
			throw new AssertionError("timed out; MQTT " + servers.support.received() + "; HTTP " + requests);
		}
	}

	/** Opens the chat as openCustomerService does and waits until the agent accepted the login. */
	@SuppressWarnings("unchecked")
	private <T extends BaseActivity> T openChat(String uid, String vipLevel) {
		LuaDriver.command(FEEDBACK, "openCustomerService", "k", user(uid, vipLevel));
		Intent intent = shadowOf(game).getNextStartedActivity();
		Class<T> screen = (Class<T>) ("0".equals(vipLevel) ? NormalChatActivity.class : VipChatActivity.class);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Built from the intent the game started, so the chat gets the same extras
		// openCustomerService put in it.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// Kept in the field so tearDown destroys the chat even when the test fails.
		chat = controller;
		final T activity = controller.get();
		await(() -> CacheUtils.isReady(activity));
		return activity;
	}

	private static List<MqttMessage> shown(BaseActivity activity, MqttMessage.Direct direct) {
		List<MqttMessage> list = new ArrayList<MqttMessage>();
		for (MqttMessage message : activity.getChatAdapter().getMessages()) {
			if (message.getDirect() == direct)
				list.add(message);
		}
		return list;
	}

	private static boolean shows(BaseActivity activity, String text) {
		for (MqttMessage message : activity.getChatAdapter().getMessages()) {
			if (text.equals(message.getTextMessageBody()))
				return true;
		}
		return false;
	}

	@Test
	public void openCustomerServiceSetsTheEnvironmentAndFetchesTokenAndModules() {
		LuaDriver.command(FEEDBACK, "openCustomerService", "k", user("77", "0"));
		// The module settings are cached asynchronously; waiting for "report":1 ensures both the
		// auth and settings requests have been answered.
		await(() -> CacheUtils.readModuleConfig(game).contains("\"report\":1"));
		assertTrue(request("/auth").contains("stationId=77"));
		assertTrue(request("/client/settings").contains("token=T1"));
		// The token from /auth, "T1", is appended to the rating path.
		assertTrue(Constant.HTTP_SUBMIT_RATING_URI.endsWith("chat/rating?token=T1"));
		assertEquals(2, Constant.DEFAULT_KEFU_REPLY_TYPE);
		Intent intent = shadowOf(game).getNextStartedActivity();
		// The uid "77" becomes the stationId passed to the chat screen.
		assertEquals("77", intent.getBundleExtra("lanveria_im_infos").getString("stationId"));
	}

	@Test
	public void unreadCountReachesLua() {
		LuaDriver.command(FEEDBACK, "getOfflineMsgNum", "k", "{\"gid\":\"1\",\"sid\":\"13\",\"uid\":\"77\"}");
		// Waits until the bridge's recorded Lua call is the response event; its result is then
		// stored in a dictionary keyed by the event group's id.
		await(() -> "native_customer_service_response".equals(LuaDriver.sys("stub.call_lua")));
		int id = LuaDriver.dictInt("customerservice_event_group", "id");
		String result = LuaDriver.dict("customerservice_response_" + id, "result");
		assertTrue(result, result.contains("\"showred\":\"3\"") && result.contains("\"action\":\"50\""));
		assertTrue(request("/offmsgnum").contains("stationId=77"));
		requests.clear();
		LuaDriver.command(FEEDBACK, "getOfflineMsgNum", "k", "{\"gid\":\"1\",\"sid\":\"13\",\"uid\":\"\"}");
		await(() -> request("/offmsgnum") != null);
		// The logged line is "path query body", so "stationId= " would mean stationId was sent
		// last and empty. An empty uid must not produce that.
		assertFalse(request("/offmsgnum").contains("stationId= "));
	}

	@Test
	public void theSupportServersUnreadCountIsWhatTheStationHasNotRead() throws Exception {
		// Points HTTP at SupportServer's own paths, so the unread count comes from its stored
		// messages rather than the canned answer.
		System.setProperty(ServerSetting.HTTP_PROPERTY, servers.support.httpUri());
		final NormalChatActivity normal = openChat("77", "0");
		normal.sendText("hello");
		await(() -> shows(normal, "Received: hello"));
		chat.pause().stop().destroy();
		chat = null;
		// Sent after the chat is destroyed. "Received: hello" was already seen while the chat was
		// open, so only this message stays unread and the count must be 1.
		servers.support.send("kefu/1/13/77", "/msg/chat", "{\"id\":9,\"type\":1,\"from\":\"agent\",\"time\":5,\"content\":\"Still there?\"}");
		LuaDriver.command(FEEDBACK, "getOfflineMsgNum", "k", "{\"gid\":\"1\",\"sid\":\"13\",\"uid\":\"77\"}");
		await(() -> String.valueOf(LuaDriver.dict("customerservice_response_" + LuaDriver.dictInt("customerservice_event_group", "id"),
				"result")).contains("\"showred\":\"1\""));
	}

	@Test
	public void unreadCountErrorsGoToOnError() {
		final List<String> errors = new CopyOnWriteArrayList<String>();
		final List<Integer> counts = new CopyOnWriteArrayList<Integer>();
		LanveriaCustomerServiceCallBack callback = new LanveriaCustomerServiceCallBack() {
			public void onGetUnreadMsgNum(int n) {
				counts.add(n);
			}

			public void onGetDynamicInfo(String modules) {
			}

			public void onError(int code, String msg) {
				errors.add(code + " " + msg);
			}
		};
		LanveriaCustomerServiceManager manager = LanveriaCustomerServiceManager.getInstance();
		manager.setLanveriaCustomerServiceCallBack(callback);
		// No await follows, so an empty sid must fail synchronously with code 1 before any request
		// is made.
		manager.getOfflineMsgNum("1", "", "77");
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).startsWith("1 "));
		// A nonzero code in the answer must not reach onGetUnreadMsgNum; the final check on counts
		// confirms it.
		answers.put("/offmsgnum", json("{\"code\":5,\"num\":9}"));
		manager.getOfflineMsgNum("1", "13", "77");
		await(() -> request("/offmsgnum") != null);
		answers.put("/offmsgnum", new MockResponse().setResponseCode(500));
		manager.getOfflineMsgNum("1", "13", "77");
		await(() -> errors.size() == 2);
		// An HTTP 500 reaches onError with code 1 and a message naming the call.
		assertTrue(errors.get(1).startsWith("1 getOfflineMsgNum onError"));
		assertTrue(counts.isEmpty());
	}

	@Test
	public void normalAndVipChatsConnectAndLogIn() {
		NormalChatActivity normal = openChat("77", "0");
		// At least one, because the heartbeat may send the login again before this check.
		assertTrue(servers.count("kefu/1/13/77/act/login {") >= 1);
		// The first message the broker received must be this user's login.
		String login = servers.support.received().get(0);
		assertTrue(login, login.contains("\"userID\":\"77\"") && login.contains("\"accountType\":\"fb\"")
				&& login.contains("\"action\":\"login\""));
		assertEquals(ChatSession.ConnectionState.SESSION, ChatSession.getInstance().getConnectionState());
		assertEquals(View.GONE, normal.findViewById(R.id.lanveria_kefu_ll_network_exception_tip).getVisibility());
		chat.pause().stop().destroy();
		chat = null;

		VipChatActivity vip = openChat("78", "5");
		assertTrue(ChatSession.getInstance().isVip());
		assertTrue(servers.count("kefu/1/13/78/act/login {") >= 1);
		assertNotNull(vip.getChatAdapter());
	}

	@Test
	public void aLostConnectionReconnectsAndLogsInAgain() {
		final NormalChatActivity normal = openChat("77", "0");
		// disconnectClient returns whether a client with that id was connected, so true proves the
		// chat held that connection.
		assertTrue(servers.support.disconnectClient("kefu_1_13_77_2"));
		// A dropped connection must bring exactly one relogin, after which the chat is ready
		// again.
		await(() -> servers.count("\"action\":\"relogin\"") == 1 && CacheUtils.isReady(normal));
		assertEquals(View.GONE, normal.findViewById(R.id.lanveria_kefu_ll_network_exception_tip).getVisibility());
	}

	@Test
	public void theAgentEndsTheSessionWithItsEndType() throws Exception {
		final NormalChatActivity normal = openChat("77", "0");
		servers.support.send("kefu/1/13/77", "/msg/function", "{\"func\":\"end\"}");
		await(() -> shows(normal, normal.getString(R.string.lanveria_kefu_hint_end_session)));
		// An "end" from the agent gives a logout with end_type 4 and finishes the chat. Exactly
		// one functionresp with code 0 must answer it.
		await(() -> servers.count("/act/logout {\"end_type\":4}") == 1 && normal.isFinishing());
		assertEquals(1, servers.count("/msg/functionresp {\"func\":\"end\",\"code\":0}"));
	}

	@Test
	public void loginWithoutAnswerShowsTheNetworkTipAfterFiveSeconds() {
		// Logins now go unanswered, so the chat never gets its session.
		servers.support.setAnswerLogins(false);
		LuaDriver.command(FEEDBACK, "openCustomerService", "k", user("77", "0"));
		chat = Robolectric.buildActivity(NormalChatActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		await(() -> servers.count("/act/login {") >= 1);
		View tip = chat.get().findViewById(R.id.lanveria_kefu_ll_network_exception_tip);
		assertEquals(View.GONE, tip.getVisibility());
		// The tip must stay hidden until 5000 ms of simulated time have passed, then show.
		LuaDriver.advance(5000);
		assertEquals(View.VISIBLE, tip.getVisibility());
		TextView text = tip.findViewById(R.id.lanveria_kefu_tv_network_exception_tip);
		ClickableSpan[] dial = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, dial.length);
		// The tip holds exactly one clickable span, and clicking it starts a dial intent for the
		// support number.
		dial[0].onClick(text);
		assertEquals("tel:000-000-0000", shadowOf(chat.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void textEmotionHistoryAndPictureAreSentAndShown() throws Exception {
		final NormalChatActivity normal = openChat("77", "0");
		await(() -> shows(normal, "older"));
		EditText input = normal.findViewById(R.id.appkefu_inputbar_edittext);
		input.setText("hi ");
		normal.onPageSelected(4);
		// Page 4 and position 19 insert the emotion code after the existing text, giving "hi
		// appkefu_f100".
		normal.onItemClick(null, null, 19, 0);
		assertEquals("hi appkefu_f100", input.getText().toString());
		// With text in the field, the plus button sends it; the agent echoes it back prefixed with
		// "Received: ".
		normal.findViewById(R.id.appkefu_inputbar_plus).performClick();
		await(() -> shows(normal, "Received: hi appkefu_f100"));
		assertEquals(MqttMessage.Status.SUCCESS, shown(normal, MqttMessage.Direct.SEND).get(0).getStatus());
		assertTrue(servers.count("/act/chat {") == 1 && servers.count("\"content\":\"hi appkefu_f100\"") == 1);

		int before = requests.size();
		// Pull to refresh asks for older history, using the time of the oldest shown message,
		// 1000, as its cursor.
		normal.listView.refreshListener.onRefresh();
		await(() -> requests.size() > before && !normal.getChatAdapter().isLoading());
		assertTrue(requests.get(requests.size() - 1).contains("time=1000"));

		File picture = File.createTempFile("pick", ".jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		answers.put("/upload", json("{\"code\":0,\"file\":\"up/1.jpg\"}"));
		// Request code 99 is handled as a picked picture. The file is POSTed to /upload, then sent
		// over MQTT as a type 2 message, where the slash in "up/1.jpg" appears escaped.
		normal.onActivityResult(99, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		await(() -> servers.count("\"type\":2,\"content\":\"") == 1 && servers.count("up\\/1.jpg") == 1);
		assertEquals("POST", request("/upload").split(" ")[0]);
	}

	@Test
	public void sessionTimersHintEndAndKeepTheHeartbeatAfterAPause() throws Exception {
		// The static timers are shortened by reflection and restored in finally, because their
		// values would otherwise carry over to the tests that run after this one.
		long[] saved = { timer("HINT_TIMEOUT_MILLIS", 300), timer("END_SESSION_MILLIS", 2500),
				timer("HEARTBEAT_INTERVAL_MILLIS", 150) };
		try {
			final NormalChatActivity normal = openChat("77", "0");
			// With a 150 ms heartbeat, three logins arrive quickly. Two more after pause and
			// resume show that the heartbeat survived the pause.
			await(() -> servers.count("/act/login {") >= 3);
			chat.pause().resume();
			final int afterPause = servers.count("/act/login {");
			await(() -> servers.count("/act/login {") >= afterPause + 2);
			await(() -> shows(normal, normal.getString(R.string.lanveria_kefu_hint_timeout)));
			// 300 ms without activity shows the timeout hint; at 2500 ms the session ends with a
			// logout carrying end_type 3.
			await(() -> servers.count("/act/logout {\"end_type\":3}") == 1);
			assertTrue(normal.isFinishing());
		} finally {
			timer("HINT_TIMEOUT_MILLIS", saved[0]);
			timer("END_SESSION_MILLIS", saved[1]);
			timer("HEARTBEAT_INTERVAL_MILLIS", saved[2]);
		}
	}

	/**
	 * Sets a static long field of BaseActivity and returns its previous value, so callers can
	 * restore it.
	 */
	private static long timer(String name, long value) throws Exception {
		Field field = BaseActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		long old = field.getLong(null);
		field.setLong(null, value);
		return old;
	}

	@Test
	public void leavingAfterAnAgentAnsweredAsksForARatingAndLogsOut() {
		final NormalChatActivity normal = openChat("77", "0");
		normal.sendText("hello");
		await(() -> shows(normal, "Received: hello"));
		normal.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming the leave dialog starts the rating screen for a result.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent rateIntent = shadowOf(normal).getNextStartedActivityForResult().intent;
		IMRateActivity rate = Robolectric.buildActivity(IMRateActivity.class, rateIntent).setup().get();
		rate.findViewById(R.id.lanveria_kefu_rate_attitude_heart).findViewById(R.id.lanveria_kefu_rate_heart3)
				.performClick();
		rate.findViewById(R.id.lanveria_kefu_rate_submit).performClick();
		await(() -> rate.isFinishing());
		// Only the attitude heart was changed, to 3; speed and feel keep their default of 5.
		assertTrue(request("/chat/rating").endsWith("speed=5&attitude=3&feel=5"));
		assertEquals(4097, shadowOf(rate).getResultCode());
		// The rating result, code 4097, is handed back by hand, as Robolectric does not deliver
		// it. The chat then logs out with end_type 1 and finishes.
		normal.onActivityResult(4097, 4097, shadowOf(rate).getResultIntent());
		await(() -> servers.count("/act/logout {\"end_type\":1}") == 1 && normal.isFinishing());
	}

	@Test
	public void menuBadgesShowUnreadAnswersUntilRead() {
		// One report with a reply, id 5, gives the report entry an unread badge.
		answers.put("/report/history", json("{\"code\":0,\"data\":[{\"id\":5,\"reply\":\"Done\"}]}"));
		final NormalChatActivity normal = openChat("77", "0");
		await(() -> normal.informBadge != null && normal.informBadge.isBadgeVisible());
		// Only the report badge exists; the complain and comment badges were never created.
		assertNull(normal.complainBadge);
		assertNull(normal.commentBadge);
		new MessageManager(normal).markRead(MessageManager.ComplainType.INFORM, "5", "Done", 0);
		// Pausing and resuming makes the chat recount; the reply marked read must clear the badge.
		chat.pause().resume();
		await(() -> !normal.informBadge.isBadgeVisible());
	}

	@Test
	public void anUnansweredReportReadInItsScreenClearsTheMenuDot() {
		// A report with an empty reply still lights the badge, until its group is opened in the
		// report screen.
		answers.put("/report/history", json("{\"code\":0,\"data\":[{\"id\":6,\"reply\":\"\"}]}"));
		final NormalChatActivity normal = openChat("77", "0");
		await(() -> normal.informBadge != null && normal.informBadge.isBadgeVisible());
		normal.findViewById(R.id.appkefu_menubar_menubtn_2).performClick();
		Activity report = Robolectric.buildActivity(LanveriaKefuInformActivity.class,
				shadowOf(normal).getNextStartedActivity()).setup().get();
		ExpandableListView list = report.findViewById(R.id.lanveria_kefu_id_inform_listview);
		await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		list.performItemClick(null, 0, 0);
		report.finish();
		chat.pause().resume();
		await(() -> !normal.informBadge.isBadgeVisible());
	}

	@Test
	public void theVoiceButtonTogglesHoldToTalkAndABareMarkerInTheVipFieldStays() {
		NormalChatActivity normal = openChat("77", "0");
		View record = normal.findViewById(R.id.appkefu_inputbar_recordvoicebtn);
		normal.findViewById(R.id.appkefu_inputbar_voice).performClick();
		assertEquals(View.VISIBLE, record.getVisibility());
		record.performClick();
		// Tapping the record button must show no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		normal.findViewById(R.id.appkefu_inputbar_voice).performClick();
		assertEquals(View.GONE, record.getVisibility());
		chat.pause().stop().destroy();
		chat = null;

		VipChatActivity vip = openChat("78", "5");
		EditText input = vip.findViewById(R.id.appkefu_inputbar_edittext);
		// A bare marker string typed into the VIP field must stay exactly as typed.
		input.setText("lanveria_kefu");
		assertEquals("lanveria_kefu", input.getText().toString());
	}

	@Test
	public void aFirstPageMergesMoreWaitingMessagesThanTheListHolds() {
		final NormalChatActivity normal = openChat("77", "0");
		await(() -> shows(normal, "older") && !normal.getChatAdapter().isLoading());
		int before = normal.getChatAdapter().getMessages().size();
		normal.getChatAdapter().setFirstLoad(true);
		// A first page that is empty but reports two more waiting messages than the list holds
		// must grow the list by one while keeping "older".
		normal.loadMessages(new ArrayList<MqttMessage>(), before + 2);
		assertTrue(shows(normal, "older"));
		assertEquals(before + 1, normal.getChatAdapter().getMessages().size());
	}

	@Test
	public void aLaidOutBadgeDrawsItsNewCountAndOffsets() {
		final List<RectF> drawn = new ArrayList<RectF>();
		// Records every rounded rect drawn, so the badge's bounds can be checked without reading
		// pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
				drawn.add(new RectF(rect));
			}
		};
		BadgeView badge = new BadgeView(game);
		badge.layout(0, 0, 200, 60);
		badge.setBadgeCount(15).setRightOffset(10).setTopOffset(4).setShowBadge(true);
		badge.draw(canvas);
		float dp = Math.round(game.getResources().getDisplayMetrics().density);
		// The badge's right edge is 200 - 10 = 190 and its top is the 4px offset; for count 15 it
		// is 24dp wide and 16dp high. At density 2 that is (142, 4, 190, 36).
		assertEquals(new RectF(190 - 24 * dp, 4, 190, 4 + 16 * dp), drawn.get(0));
	}
}
