/*
 * Robolectric tests for the feedback popup that Lua opens through FeedBackManager's
 * openFeedbackPop command: a Dialog whose WebView loads the kfurl given in the payload. The tests
 * reach the popup through the latest dialog and imitate the page by calling its js2mobile
 * interface off the main thread. They then advance LuaDriver so work posted back to the UI runs.
 * They check that the close button only hides, while the page's close destroys the WebView and
 * clears game.feedbackPopwindow. They also check that reopening replaces the earlier popup, that a
 * picture from the page swaps the WebView for an ImageView, and that a load error shows the
 * weak-network tip.
 */
package com.lanveria.entity.feedback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanveria.activity.Game;
import com.lanveria.start.LuaDriver;
import com.lanveria.start.PageDriver;
import com.lanveria.texas.engine.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	/**
	 * Class name handed to LuaDriver.command together with the method name to call on it.
	 */
	static final String MANAGER = "com.lanveria.entity.feedback.FeedBackManager";
	/**
	 * Lua's payload: auser.kfurl is the page the WebView is expected to load, and isShowFrame is
	 * false.
	 */
	static final String OPEN = "{\"auser\":{\"kfurl\":\"http://127.0.0.1:1/kf.html\"},\"isShowFrame\":false}";

	Game game;

	@Before
	public void setUp() {
		game = LuaDriver.start();
	}

	Dialog dialog() {
		// Always the most recently created dialog, so after a reopen it returns the new popup, not
		// the first.
		return ShadowDialog.getLatestDialog();
	}

	WebView web() {
		return (WebView) dialog().findViewById(R.id.feedback_webview);
	}

	/** The page's js2mobile.act(json), on a bridge thread as WebView calls it. */
	void page(final String json) throws Exception {
		final FeedBackPopwindow.JSInvokeClass js2mobile =
				(FeedBackPopwindow.JSInvokeClass) shadowOf(web()).getJavascriptInterface("js2mobile");
		// The call runs on its own thread and is joined, so act returns before the test goes on.
		// The 100 ms advance then runs whatever act posted to the UI thread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				js2mobile.act(json);
			}
		});
		t.start();
		t.join();
		LuaDriver.advance(100);
	}

	@Test
	public void opensHidesAndCloses() throws Exception {
		LuaDriver.command(MANAGER, "openFeedbackPop", "", OPEN);
		FeedBackPopwindow pop = game.feedbackPopwindow;
		assertTrue(dialog().isShowing());
		assertEquals("http://127.0.0.1:1/kf.html", shadowOf(web()).getLastLoadedUrl());

		// the close button only hides it
		dialog().findViewById(R.id.feedback_pop_close).performClick();
		assertFalse(dialog().isShowing());
		// Hiding keeps the same instance in game.feedbackPopwindow, which is why pop.show() below
		// can bring it back.
		assertSame(pop, game.feedbackPopwindow);

		// the page's close ends it
		pop.show();
		// Kept in a local so the destroy can be checked on this very view after the page's close.
		WebView web = web();
		page("{\"type\":\"close\"}");
		assertFalse(dialog().isShowing());
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertNull(game.feedbackPopwindow);
	}

	@Test
	public void reopeningClosesTheEarlierPopup() throws Exception {
		LuaDriver.command(MANAGER, "openFeedbackPop", "", OPEN);
		Dialog first = dialog();
		WebView firstWeb = web();
		LuaDriver.command(MANAGER, "openFeedbackPop", "", OPEN);
		// A second openFeedbackPop builds a new Dialog, dismisses the first and destroys its
		// WebView.
		assertNotSame(first, dialog());
		assertFalse(first.isShowing());
		assertTrue(shadowOf(firstWeb).wasDestroyCalled());
		assertTrue(dialog().isShowing());
	}

	@Test
	public void aPictureFromThePageIsShown() throws Exception {
		MockWebServer server = PageDriver.pictureServer();
		try {
			LuaDriver.command(MANAGER, "openFeedbackPop", "", OPEN);
			final ImageView image = (ImageView) dialog().findViewById(R.id.feedback_image);
			page("{\"type\":\"img\",\"url\":\"" + server.url("/shot.png") + "\"}");
			assertEquals(View.VISIBLE, image.getVisibility());
			assertEquals(View.GONE, web().getVisibility());
			// Waits up to 10 s for the request, proving the picture url from the page was actually
			// fetched.
			assertEquals("/shot.png", server.takeRequest(10, TimeUnit.SECONDS).getPath());
			// the loader hands finished pictures over in batches, 200 ms apart
			LuaDriver.await(() -> {
				LuaDriver.advance(200);
				return image.getDrawable() != null;
			});

			// closing first goes back from the picture to the page
			dialog().findViewById(R.id.feedback_pop_close).performClick();
			assertEquals(View.VISIBLE, web().getVisibility());
			assertTrue(dialog().isShowing());
		} finally {
			server.shutdown();
		}
	}

	@Test
	public void aLoadErrorShowsTheWeakNetworkTip() throws Exception {
		LuaDriver.command(MANAGER, "openFeedbackPop", "", OPEN);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; calling the client's error callback directly
		// drives the failure path without a real load.
		shadowOf(web()).getWebViewClient().onReceivedError(web(), -2, "offline", "http://127.0.0.1:1/kf.html");
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.weakNetTips).getVisibility());
		assertEquals(View.GONE, web().getVisibility());
	}

	@Test
	public void pictureUploadComesBackThroughGame() throws Exception {
		LuaDriver.command(MANAGER, "openFeedbackPop", "", OPEN);
		PageDriver.pickPicture(game, web(), 1092, Uri.parse("content://media/2"));
	}
}
