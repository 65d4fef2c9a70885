package com.lanveria.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lanveria.activity.Game;

import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import okio.ByteString;

/**
 * The page's side of the game's web pop-ups in tests.
 */
public final class PageDriver {

	private PageDriver() {
	}

	/**
	 * A started server on this machine that answers its first request with a 1x1 PNG, for a
	 * picture the page names.
	 */
	public static MockWebServer pictureServer() throws IOException {
		MockWebServer server = new MockWebServer();
		server.enqueue(new MockResponse().setBody(new Buffer().write(ByteString.decodeBase64(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))));
		server.start();
		return server;
	}

	/**
	 * The page opens its file chooser: Game starts the picker with that request code, and the
	 * picture picked there comes back to the page.
	 */
	public static void pickPicture(Game game, WebView web, int requestCode, Uri picture) {
		final AtomicReference<Uri[]> chosen = new AtomicReference<Uri[]>();
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				chosen.set(value);
			}
		}, null);
		ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(requestCode, chooser.requestCode);
		shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(picture, chosen.get()[0]);
	}
}
