/*
 * Robolectric tests that drive WebViewManager the way Lua does, through LuaDriver.command, and
 * check where its pages end up. A page shown with showWebView goes into the Game's containing
 * frame with Lua's position and size, and a page shown with showWebDialog goes into a WebDialog.
 * Each test calls LuaDriver.start() first, because command runs on the Lua thread that start sets
 * up. Command then settles the main looper, so the view work that WebViewManager posts is finished
 * before the asserts read the views.
 */
package com.lanveria.entity.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lanveria.activity.Game;
import com.lanveria.entity.widget.WebDialog;
import com.lanveria.start.LuaDriver;
import com.lanveria.texas.engine.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {

	private static final String MANAGER = "com.lanveria.entity.webview.WebViewManager";

	/**
	 * The page view holds its WebView as the first child of R.id.mainContent, and both casts
	 * depend on that layout.
	 */
	private static WebView webViewOf(View page) {
		return (WebView) ((ViewGroup) page.findViewById(R.id.mainContent)).getChildAt(0);
	}

	@Test
	public void pageInTheGameFrameIsPlacedAndRemoved() {
		Game game = LuaDriver.start();
		FrameLayout frame = game.getContainView();
		// A first page of only 50 by 50 is shown, so the second show has an existing page it must
		// take out rather than stack on.
		LuaDriver.command(MANAGER, "showWebView", "web", "{\"url\":\"http://127.0.0.1/old\",\"w\":50,\"h\":50}");
		LuaDriver.command(MANAGER, "showWebView", "web",
				"{\"url\":\"http://127.0.0.1/page\",\"x\":10,\"y\":20,\"w\":300,\"h\":200}");
		// The second page replaced the first.
		assertEquals(2, frame.getChildCount());
		// The frame's other child is the game's GL view, which is checked at the end.
		View page = frame.getChildAt(1);
		assertEquals("http://127.0.0.1/page", shadowOf(webViewOf(page)).getLastLoadedUrl());
		// The JSON values map onto the layout params: x 10 and y 20 become the left and top
		// margins, and w 300 and h 200 become the width and height.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) page.getLayoutParams();
		assertEquals(300, params.width);
		assertEquals(200, params.height);
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);

		// Another view put in front of it in the frame: hide still takes the page, not a neighbour.
		View other = new View(game);
		// Inserting at index 0 moves the page from index 1 to index 2, so a hide that removed the
		// view by its old position would take the wrong child.
		frame.addView(other, 0);
		LuaDriver.command(MANAGER, "hideWebView", "web", "{}");
		assertNull(page.getParent());
		assertSame(frame, other.getParent());
		assertSame(frame, game.mGLView.getParent());
	}

	@Test
	public void pageInTheGameFrameSitsAtLuasPlaceInArabic() {
		Locale locale = Locale.getDefault();
		// Arabic is a right-to-left locale, so this checks that Lua's x still counts from the left
		// edge rather than being mirrored.
		Locale.setDefault(new Locale("ar"));
		try {
			LuaDriver.start();
			LuaDriver.command(MANAGER, "showWebView", "web",
					"{\"url\":\"http://127.0.0.1/page\",\"x\":20,\"y\":30,\"w\":200,\"h\":100}");
			// Letting the clock run gives layout a chance to happen, which getLeft and getTop need
			// before they hold real positions.
			LuaDriver.advance(100);
			assertEquals(20, WebViewManager.mWebView.getLeft());
			assertEquals(30, WebViewManager.mWebView.getTop());
		} finally {
			// The default locale is process-wide, so it is put back to keep later tests out of
			// Arabic.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void pageInADialogFollowsLinksAndCloses() {
		LuaDriver.start();
		// With isShowFrame true the dialog adds the frame overlay that is checked below.
		LuaDriver.command(MANAGER, "showWebDialog", "dialog", "{\"url\":\"http://127.0.0.1/help\",\"isShowFrame\":true}");
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = (WebView) dialog.findViewById(R.id.pay_page);
		assertEquals("http://127.0.0.1/help", shadowOf(web).getLastLoadedUrl());
		// The frame, drawn above the page and the close button, is clear in its middle.
		ViewGroup container = (ViewGroup) dialog.findViewById(R.id.container);
		// The last child of the container is the one drawn on top, and its background bitmap is
		// the frame.
		Bitmap frame = ((BitmapDrawable) container.getChildAt(container.getChildCount() - 1).getBackground()).getBitmap();
		// A zero alpha at the centre pixel means the page under the frame shows through.
		assertEquals(0, Color.alpha(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));
		// A link opens in the dialog's own page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
		assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
		// Each Lua command runs on a new manager: hide still finds the dialog.
		LuaDriver.command(MANAGER, "hideWebDialog", "dialog", "{}");
		assertFalse(dialog.isShowing());

		// The second dialog has no isShowFrame and is closed by its own close button, with no Lua
		// command.
		LuaDriver.command(MANAGER, "showWebDialog", "dialog", "{\"url\":\"http://127.0.0.1/again\"}");
		WebDialog again = (WebDialog) ShadowDialog.getLatestDialog();
		again.findViewById(R.id.close).performClick();
		assertFalse(again.isShowing());
	}
}
