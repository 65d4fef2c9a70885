/*
 * Builds web payment pages on a started Game and checks their WebViews: the URL each loads, that
 * mixed content is refused, how a page treats an sms link, and which finished pages reach the Coda
 * listener. The pay dialog is also shown with a page and closed by its close button.
 */
package com.lanveria.texas.poker.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lanveria.activity.Game;
import com.lanveria.entity.webview.BaseWebView;
import com.lanveria.start.LuaDriver;
import com.lanveria.texas.engine.game.R;
import com.lanveria.texas.poker.pay.coda.CodaAtmPayWebView;
import com.lanveria.texas.poker.pay.webPay.E2P.E2PCelcomePayWebView;
import com.lanveria.texas.poker.pay.webPay.codapay.CodaPayWebView;
import com.lanveria.texas.poker.pay.webPay.funpay.FunPayWebView;
import com.lanveria.texas.poker.pay.webPay.mycard.MyCardWebView;
import com.lanveria.texas.poker.pay.webPay.telePay.TelePayWebView;
import com.lanveria.texas.poker.pay.webPay.unipin.UnipinWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayPagesTest {

	private static final String PAGE = "https://pay.test/order?id=";

	/**
	 * The page's WebView is taken as the first child of its mainContent layout; the cast fails if
	 * that view is not a WebView.
	 */
	private static WebView webViewOf(BaseWebView page) {
		return (WebView) ((RelativeLayout) page.getmView().findViewById(R.id.mainContent)).getChildAt(0);
	}

	@Test
	public void pagesLoadTheirUrlInThePayDialog() {
		Game game = LuaDriver.start();
		BaseWebView[] pages = { new MyCardWebView(game, PAGE + 1), new TelePayWebView(game, PAGE + 2),
				new UnipinWebView(game, PAGE + 3), new FunPayWebView(game, PAGE + 4),
				new E2PCelcomePayWebView(game, PAGE + 5), new CodaPayWebView(game, PAGE + 6, "o-6", null),
				new CodaAtmPayWebView(game, PAGE + 7) };
		// Page i loads PAGE plus i + 1, so pages[0] must have loaded the URL ending id=1.
		for (int i = 0; i < pages.length; i++)
			assertEquals(PAGE + (i + 1), shadowOf(webViewOf(pages[i])).getLastLoadedUrl());

		WebPayDialog dialog = new WebPayDialog(game);
		// Adding a page's view is expected to show the dialog.
		dialog.addView(pages[0].getmView());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void paymentPagesLoadNoHttpContent() {
		Game game = LuaDriver.start();
		for (BaseWebView page : new BaseWebView[] { new MyCardWebView(game, PAGE + 1), new TelePayWebView(game, PAGE + 2),
				new UnipinWebView(game, PAGE + 3), new FunPayWebView(game, PAGE + 4), new E2PCelcomePayWebView(game, PAGE + 5),
				new CodaPayWebView(game, PAGE + 6, "o-6", null) })
			assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webViewOf(page).getSettings().getMixedContentMode());
	}

	@Test
	public void anSmsLinkWithoutAMessagingAppLeavesThePageOpen() {
		Game game = LuaDriver.start();
		// With activity checking on, starting an activity that nothing can handle throws, so the
		// sms intent finds no messaging app.
		shadowOf(game.getApplication()).checkActivities(true);
		WebView view = webViewOf(new E2PCelcomePayWebView(game, PAGE + 5));
		// True means the WebView does not load the sms URL itself, so the page stays open.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sms:28888?body=PAY"));
	}

	@Test
	public void codaPageReportsOnlyTheResultUrls() {
		Game game = LuaDriver.start();
		final StringBuilder told = new StringBuilder();
		CodaPayWebView page = new CodaPayWebView(game, PAGE + 8, "o-8", new PayStatusListener() {
			public void onSuccess() {
				told.append("success;");
			}

			public void onSuccess(String param) {
				told.append("success " + param + ";");
			}

			public void onFailed() {
				told.append("failed;");
			}

			public void onCancel() {
				told.append("cancel;");
			}
		});
		WebView view = webViewOf(page);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The page's own URL is not a result URL, so the listener hears nothing.
		client.onPageFinished(view, PAGE + 8);
		assertEquals("", told.toString());
		client.onPageFinished(view, PayConstants.webpay_success + "?order=o-8");
		client.onPageFinished(view, PayConstants.webpay_fail + "?order=o-8");
		// One callback per result URL, in the order the pages finished.
		assertEquals("success;failed;", told.toString());
		// callParam gives back the order id passed to the constructor.
		assertEquals("o-8", page.callParam());
	}
}
