package com.lanveria.entity.huodong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.lanveria.activity.Game;
import com.lanveria.start.LuaDriver;
import com.lanveria.texas.engine.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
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
	String page(final int action, final String json) throws Exception {
		final HuodongPopwindow.JSInvokeClass bridge =
				(HuodongPopwindow.JSInvokeClass) shadowOf(web()).getJavascriptInterface("js2mobile");
		final AtomicReference<String> answer = new AtomicReference<String>();
		Thread t = new Thread(new Runnable() {
			public void run() {
				answer.set(bridge.callback(action, json));
			}
		});
		t.start();
		t.join();
		LuaDriver.settle();
		return answer.get();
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
}
