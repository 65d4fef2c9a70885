package com.lanveria.entity.huodong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.lanveria.activity.Game;
import com.lanveria.entity.login.FBLoginManage;
import com.lanveria.start.LuaDriver;
import com.lanveria.start.PageDriver;
import com.lanveria.texas.engine.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HuodongTest {
	static final String MANAGER = "com.lanveria.entity.huodong.HuodongManager";

	Game game;

	@Before
	public void setUp() {
		game = LuaDriver.start();
	}

	@After
	public void tearDown() {
		LuaDriver.command(MANAGER, "logoutHuodong", "", "{}");
	}

	/** Lua's showHuodongPop data, every field the manager reads. */
	static String pop(int scene, int needShow, int acId) {
		return "{\"url\":\"http://127.0.0.1:1/ac.html\",\"ac\":\"{'api':1}\",\"auser\":\"{'mid':7}\","
				+ "\"gameScene\":" + scene + ",\"roomId\":0,\"roomType\":0,\"smallBlind\":0,\"roomName\":\"\","
				+ "\"venueCosts\":0,\"attr\":\"{}\",\"seatId\":0,\"acId\":" + acId + ",\"fromId\":1,"
				+ "\"needShow\":" + needShow + ",\"subkey\":\"sk\",\"mid\":\"7\",\"ccGateOpen\":\"1\"}";
	}

	View popView() {
		ViewGroup container = game.getContainView();
		return container.getChildAt(container.getChildCount() - 1);
	}

	WebView web() {
		return (WebView) popView().findViewById(R.id.huodong_webview);
	}

	String js() {
		return shadowOf(web()).getLastLoadedUrl();
	}

	/** Stops the keyboard watch, which tells the page "0" after every layout pass. */
	void quiet(HuodongPopwindow pop) throws Exception {
		Field watch = HuodongPopwindow.class.getDeclaredField("mGlobalLayoutListener");
		watch.setAccessible(true);
		popView().getViewTreeObserver().removeOnGlobalLayoutListener(
				(ViewTreeObserver.OnGlobalLayoutListener) watch.get(pop));
	}

	/** The back key as the page's view gets it (Robolectric's WebView hands keys to no listener). */
	void backKey() throws Exception {
		Field info = View.class.getDeclaredField("mListenerInfo");
		info.setAccessible(true);
		Object listeners = info.get(web());
		Field key = listeners.getClass().getDeclaredField("mOnKeyListener");
		key.setAccessible(true);
		((View.OnKeyListener) key.get(listeners)).onKey(web(), KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The page's js2mobile.callback(action, json), on a bridge thread as WebView calls it. */
	String bridge(final int action, final String json) throws Exception {
		final HuodongPopwindow.JSInvokeClass js2mobile =
				(HuodongPopwindow.JSInvokeClass) shadowOf(web()).getJavascriptInterface("js2mobile");
		final AtomicReference<String> answer = new AtomicReference<String>();
		Thread t = new Thread(new Runnable() {
			public void run() {
				answer.set(js2mobile.callback(action, json));
			}
		});
		t.start();
		t.join();
		return answer.get();
	}

	/** The page's request, then what it started has run. */
	String page(int action, String json) throws Exception {
		String answer = bridge(action, json);
		LuaDriver.settle();
		return answer;
	}

	/** The last native_activity_response that Lua got. */
	static String lua() {
		assertEquals("native_activity_response", LuaDriver.sys("stub.call_lua"));
		int id = LuaDriver.dictInt("activity_enent_group", "id");
		return LuaDriver.dict("activity_response_" + id, "result");
	}

	@Test
	public void opensShowsHidesAndCloses() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		HuodongPopwindow pop = game.huodongPopwindow;
		assertTrue(pop.isShow());
		quiet(pop);

		// the page is ready: the activity opens, Lua hears 20, and with no answer 40 it hides after 10 s
		page(20, "");
		assertEquals("javascript:mb2js(1,{'id':12,'from':1,'subkey':'sk'})", js());
		assertEquals("{\"action\":\"20\"}", lua());
		LuaDriver.advance(10000);
		assertFalse(pop.isShow());

		// shown again; the page acknowledges, so it stays
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 13));
		assertSame(pop, game.huodongPopwindow);
		assertTrue(pop.isShow());
		assertEquals("javascript:mb2js(1,{'id':13,'from':1,'subkey':'sk'})", js());
		page(40, "");
		LuaDriver.advance(10000);
		assertTrue(pop.isShow());

		// back key: the page hears 0, the window hides 500 ms later
		backKey();
		assertEquals("javascript:mb2js(0)", js());
		assertTrue(pop.isShow());
		LuaDriver.advance(500);
		assertFalse(pop.isShow());

		WebView web = web();
		LuaDriver.command(MANAGER, "logoutHuodong", "", "{}");
		assertNull(game.huodongPopwindow);
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void roomAndGameStateReachThePage() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(2, -1, 0));
		quiet(game.huodongPopwindow);
		LuaDriver.command(MANAGER, "loginRoom", "", "{\"url\":\"u\",\"ac\":\"a\",\"auser\":\"b\",\"roomId\":88,"
				+ "\"roomType\":1,\"smallBlind\":50,\"roomName\":\"R1\",\"venueCosts\":5,\"attr\":\"{\\\"x\\\":1}\","
				+ "\"signMoney\":900}");
		assertEquals("javascript:mb2js(5,{'tid':88,'ttype':1,'blindmin':50,'tname':\"\\u0052\\u0031\","
				+ "'venuecosts':5,'tablemoney':900,'attr':{\"x\":1}})", js());
		assertEquals("{'tid':88,'ttype':1,'blindmin':50,'tname':\"\\u0052\\u0031\",'venuecosts':5,'tablemoney':900,"
				+ "'attr':{\"x\":1}}", page(18, "{\"type\":\"table\"}"));
		LuaDriver.command(MANAGER, "userSit", "", "{\"roomId\":88,\"seatId\":3}");
		assertEquals("javascript:mb2js(7,{'tid':88,'seatid':3})", js());
		LuaDriver.command(MANAGER, "userStand", "", "{\"roomId\":88,\"seatId\":3}");
		assertEquals("javascript:mb2js(8,{'tid':88,'seatid':3})", js());
		LuaDriver.command(MANAGER, "logoutRoom", "", "{\"roomId\":88}");
		assertEquals("javascript:mb2js(6,{'tid':88})", js());
		LuaDriver.command(MANAGER, "finalGameResult", "", "{\"gameResult\":\"{\\\"win\\\":1}\"}");
		assertEquals("javascript:mb2js(4,{\"win\":1})", js());
		LuaDriver.command(MANAGER, "loudspeakerPush", "", "{\"loudSpeaker\":\"a\\\"b\"}");
		assertEquals("javascript:mb2js(3,\"\\u0061\\u0022\\u0062\")", js());
		LuaDriver.command(MANAGER, "entryGame", "", "{\"game\":2}");
		assertEquals("javascript:mb2js(10,{\"game\":2})", js());
		LuaDriver.command(MANAGER, "diceGame", "", "{\"playerCount\":2,\"ante\":10,\"gameID\":3,\"mid\":7,"
				+ "\"betArea\":[1],\"winArea\":[2]}");
		assertEquals("javascript:mb2js(11,{'playerCount':2,'ante':10,'gameID':3,'mid':7,'betArea':[1],'winArea':[2]})", js());
		LuaDriver.command(MANAGER, "slotsGame", "", "{\"slots\":1}");
		assertEquals("javascript:mb2js(11,{\"slots\":1})", js());
		LuaDriver.command(MANAGER, "spineappleGame", "", "{\"playerCount\":4,\"ante\":20,\"gameID\":5,\"mid\":7,"
				+ "\"pokerInfo\":[9],\"settleInfo\":{\"s\":1}}");
		assertEquals("javascript:mb2js(11,{'playerCount':4,'ante':20,'gameID':5,'mid':7,'pokerInfo':[9],'settleInfo':{\"s\":1}})", js());
		LuaDriver.command(MANAGER, "ccgateH5HttpCallback", "", "{\"h5_callbackId\":\"cb9\",\"h5_data\":\"{\\\"n\\\":1}\","
				+ "\"h5_result\":\"1\"}");
		assertEquals("javascript:mb2js('cb9',{'result':'suc','data':{\"n\":1}})", js());
	}

	@Test
	public void gameResultsWithoutAnArrayReachThePage() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(2, -1, 0));
		quiet(game.huodongPopwindow);
		LuaDriver.command(MANAGER, "diceGame", "", "{\"playerCount\":2,\"ante\":10,\"gameID\":3,\"mid\":7,\"betArea\":[1]}");
		assertEquals("javascript:mb2js(11,{'playerCount':2,'ante':10,'gameID':3,'mid':7,'betArea':[1],'winArea':null})", js());
		LuaDriver.command(MANAGER, "spineappleGame", "", "{\"playerCount\":4,\"ante\":20,\"gameID\":5,\"mid\":7,"
				+ "\"settleInfo\":{\"s\":1}}");
		assertEquals("javascript:mb2js(11,{'playerCount':4,'ante':20,'gameID':5,'mid':7,'pokerInfo':null,'settleInfo':{\"s\":1}})", js());
	}

	@Test
	public void answersWithoutTheirDataReachThePage() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		quiet(game.huodongPopwindow);
		LuaDriver.command(MANAGER, "ccgateH5HttpCallback", "", "{\"h5_callbackId\":\"cb9\",\"h5_data\":\"{}\"}");
		assertEquals("javascript:mb2js('cb9',{'result':'err','data':{}})", js());
		final AtomicReference<Uri[]> chosen = new AtomicReference<>(new Uri[0]);
		shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), chosen::set, null);
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertNull(chosen.get());
	}

	@Test
	public void linksToOtherSitesOpenInTheBrowser() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		quiet(game.huodongPopwindow);
		WebViewClient client = shadowOf(web()).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web(), "http://127.0.0.1:1/next.html"));
		assertEquals("http://127.0.0.1:1/next.html", js());
		assertTrue(client.shouldOverrideUrlLoading(web(), "http://example.org/x"));
		assertEquals("http://127.0.0.1:1/next.html", js());
		assertEquals("http://example.org/x", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void pageRequestsReachLua() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		quiet(game.huodongPopwindow);
		page(2, "{\"minBlind\":10,\"maxBlind\":20,\"tid\":5,\"sit\":1}");
		assertEquals("{\"action\":\"2\",\"autoSit\":\"1\",\"maxBlind\":\"20\",\"minBlind\":\"10\",\"roomId\":\"5\"}", lua());
		assertFalse(game.huodongPopwindow.isShow());
		page(1, "");
		assertTrue(game.huodongPopwindow.isShow());
		page(6, "");
		assertEquals("{\"action\":\"6\"}", lua());
		page(15, "{\"id\":3,\"pic\":\"p.png\",\"tips\":\"t\",\"hide\":0,\"mclick\":\"m\"}");
		assertEquals("{\"acId\":\"3\",\"action\":\"15\",\"hide\":\"0\",\"mclick\":\"m\",\"text\":\"t\",\"url\":\"p.png\"}", lua());
		page(33, "");
		assertEquals("{\"action\":\"33\"}", lua());
		assertEquals("{'api':1}", page(18, "{\"type\":\"init\"}"));
		assertEquals("{'mid':7}", page(18, "{\"type\":\"user\"}"));
		page(17, "{\"tip\":\"top\"}");
		assertEquals("top", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		page(41, "{\"url\":\"http://example.org/x\",\"type\":1}");
		assertEquals("http://example.org/x", shadowOf(game).getNextStartedActivity().getDataString());
		page(44, "{\"key\":\"k5\",\"value\":\"{\\\"a\\\":1}\",\"time\":0}");
		page(44, "{\"key\":\"k5\"}");
		assertEquals("javascript:mb2js(\"44\",{\"a\":1})", js());
	}

	@Test
	public void storageReadAnswersOnTheUiThread() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		quiet(game.huodongPopwindow);
		page(44, "{\"key\":\"k44\",\"value\":\"[4]\",\"time\":60}");
		bridge(44, "{\"key\":\"k44\"}");
		assertNotEquals("javascript:mb2js(\"44\",[4])", js());
		LuaDriver.settle();
		assertEquals("javascript:mb2js(\"44\",[4])", js());
		page(44, "{\"key\":\"none44\"}");
		assertEquals("javascript:mb2js(\"44\",\"\")", js());
	}

	@Test
	public void keyboardEventsGoOnAfterAFlicker() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		HuodongPopwindow pop = game.huodongPopwindow;
		quiet(pop);
		pop.keyboardShow(true);
		LuaDriver.settle();
		assertEquals("javascript:mb2js(12,\"1\")", js());
		pop.keyboardShow(false);
		LuaDriver.settle();
		assertEquals("javascript:mb2js(12,\"1\")", js());
		Thread.sleep(600);
		pop.keyboardShow(false);
		LuaDriver.settle();
		assertEquals("javascript:mb2js(12,\"0\")", js());
		pop.keyboardShow(true);
		LuaDriver.settle();
		assertEquals("javascript:mb2js(12,\"1\")", js());
	}

	@Test
	public void ccgateRequestsAreCheckedThenRelayed() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12).replace("\"ccGateOpen\":\"1\"", "\"ccGateOpen\":\"0\""));
		assertEquals("failure", page(34, "{\"action\":3,\"callbackId\":\"c1\",\"data\":\"{}\"}"));
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		int calls = LuaDriver.callCount();
		assertEquals("param_error", page(34, "{\"action\":3,\"callbackId\":\"c1\"}"));
		assertEquals(calls, LuaDriver.callCount());
		assertEquals("finish", page(34, "{\"action\":3,\"callbackId\":\"c1\",\"data\":\"{\\\"q\\\":2}\"}"));
		assertEquals("{\"action\":\"34\",\"callbackId\":\"c1\",\"data\":\"{\\\"q\\\":2}\"}", lua());
	}

	@Test
	public void lobbyIconRequests() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		page(14, "{\"red\":1,\"new\":0}");
		assertEquals("{\"action\":\"14\",\"shownew\":\"0\",\"showred\":\"1\"}", lua());
		int calls = LuaDriver.callCount();
		page(16, "{\"mid\":0,\"tip\":\"x\"}");
		assertEquals(calls, LuaDriver.callCount());
		page(16, "{\"mid\":9,\"tip\":\"x\"}");
		assertEquals("{\"action\":\"16\",\"mid\":\"9\",\"tips\":\"x\"}", lua());
	}

	@Test
	public void logoutWithinTheBackKeysHalfSecond() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		backKey();
		LuaDriver.command(MANAGER, "logoutHuodong", "", "{}");
		LuaDriver.advance(500);
		assertNull(game.huodongPopwindow);
	}

	@Test
	public void backKeyTwiceHidesAtOnceAndAPageReplyKeepsItOpen() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		HuodongPopwindow pop = game.huodongPopwindow;
		backKey();
		backKey();
		assertFalse(pop.isShow());
		LuaDriver.advance(500);
		page(1, "");
		Thread.sleep(600);
		backKey();
		page(100, "{\"id\":0}");
		LuaDriver.advance(600);
		assertTrue(pop.isShow());
	}

	@Test
	public void pageReadyInARoomSendsTheRoom() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(2, -1, 0).replace("\"roomId\":0", "\"roomId\":31")
				.replace("\"seatId\":0", "\"seatId\":4"));
		quiet(game.huodongPopwindow);
		assertFalse(game.huodongPopwindow.isShow());
		page(20, "");
		assertEquals("javascript:mb2js(7,{'tid':31,'seatid':4})", js());
		assertEquals("{\"action\":\"20\"}", lua());
	}

	@Test
	public void loadingRequestTogglesTheSpinner() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		View spinner = popView().findViewById(R.id.loading_progress);
		page(19, "{\"loading\":0}");
		assertEquals(View.GONE, spinner.getVisibility());
		page(19, "{\"loading\":1}");
		assertEquals(View.VISIBLE, spinner.getVisibility());
	}

	@Test
	public void pictureUploadComesBackThroughGame() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		PageDriver.pickPicture(game, web(), 10000, Uri.parse("content://media/1"));
	}

	@Test
	public void aFailedPageIsBuiltAgainOnTheNextOpen() throws Exception {
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		HuodongPopwindow failed = game.huodongPopwindow;
		shadowOf(web()).getWebViewClient().onReceivedError(web(), -2, "offline", "http://127.0.0.1:1/ac.html");
		page(20, "");
		LuaDriver.advance(10000);
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		assertNotSame(failed, game.huodongPopwindow);
		assertTrue(web().isAttachedToWindow());
		assertEquals(View.VISIBLE, popView().getVisibility());
	}

	@Test
	public void anInviteLinkIsReportedToThePage() throws Exception {
		game = Robolectric.buildActivity(Game.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("lanveria://invite?fmid=5&aid=6&sid=8"))).setup().get();
		LuaDriver.settle();
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, -1, 12));
		quiet(game.huodongPopwindow);
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, -1, 12));
		assertEquals("javascript:mb2js(33,{'mid':7,'fmid':5,'aid':6,'sid':8})", js());
	}

	/** Facebook's sign-in screen known to the package manager, and nobody signed in (Game started the SDK). */
	static void facebookHere(Game game) {
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(
				new ComponentName(game, "com.facebook.FacebookActivity"));
		AccessToken.setCurrentAccessToken(null);
		FBLoginManage._gInstance = null;
	}

	/** The Facebook sign-in started since the last look, or null. */
	ShadowActivity.IntentForResult signIn() {
		for (ShadowActivity.IntentForResult started; (started = shadowOf(game).getNextStartedActivityForResult()) != null;)
			if (started.intent.getComponent() != null
					&& "com.facebook.FacebookActivity".equals(started.intent.getComponent().getClassName()))
				return started;
		return null;
	}

	/** Whether the Facebook sign-in was started since the last look. */
	boolean signInStarted() {
		return signIn() != null;
	}

	/** The sign-in's screen answers: cancelled, or (RESULT_OK without a result) failed. */
	void signInEnds(int resultCode) {
		final AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<ShadowActivity.IntentForResult>();
		LuaDriver.await(() -> started.updateAndGet(s -> s != null ? s : signIn()) != null);
		shadowOf(game).receiveResult(started.get().intent, resultCode, null);
		LuaDriver.settle();
	}

	@Test
	public void aPageInviteAnswersItsOwnRequestWhenTheSignInIsCancelled() throws Exception {
		facebookHere(game);
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		quiet(game.huodongPopwindow);
		page(32, "{\"type\":\"fb\",\"callbackId\":\"c32\",\"msg\":\"m\",\"title\":\"t\",\"data\":\"d\"}");
		signInEnds(Activity.RESULT_CANCELED);
		assertEquals("javascript:mb2js(\"c32\",{\"result\":\"cancel\"})", js());
	}

	@Test
	public void aPageShareAnswersWhenItsSignInIsCancelledOrFails() throws Exception {
		facebookHere(game);
		LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
		quiet(game.huodongPopwindow);
		page(29, "{\"type\":\"fb\",\"img\":\"\",\"desc\":\"d\"}");
		signInEnds(Activity.RESULT_CANCELED);
		assertEquals("javascript:mb2js(29,{'result':'err'})", js());
		web().loadUrl("about:blank");
		page(29, "{\"type\":\"fb\",\"img\":\"\",\"desc\":\"d\"}");
		signInEnds(Activity.RESULT_OK);
		assertEquals("javascript:mb2js(29,{'result':'err'})", js());
	}

	@Test
	public void facebookRequestsFromThePageReachTheSignIn() throws Exception {
		MockWebServer server = PageDriver.pictureServer();
		try {
			facebookHere(game);
			LuaDriver.command(MANAGER, "showHuodongPop", "", pop(1, 1, 12));
			page(31, "{\"type\":\"fb\",\"callbackId\":\"c31\"}");
			assertTrue(signInStarted());
			page(32, "{\"type\":\"fb\",\"callbackId\":\"c32\",\"msg\":\"m\",\"title\":\"t\",\"data\":\"d\"}");
			assertTrue(signInStarted());
			page(29, "{\"type\":\"fb\",\"img\":\"" + server.url("/pic.png") + "\",\"desc\":\"d\"}");
			assertEquals("/pic.png", server.takeRequest(10, TimeUnit.SECONDS).getPath());
			LuaDriver.await(this::signInStarted);
		} finally {
			server.shutdown();
		}
	}
}
