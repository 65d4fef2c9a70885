/*
 * Drives IndomogCheckActivity against a local MockWebServer: the card-pay URL is pointed at the
 * server before the activity starts, the form is filled and submitted, and the tests check field
 * warnings, text contrast, the query sent and how the screen reacts to the server's RET code.
 */
package com.lanveria.texas.poker.pay.webPay.indomog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.lanveria.entity.common.ClickFilter;
import com.lanveria.start.LuaDriver;
import com.lanveria.texas.engine.game.R;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IndomogCheckActivityTest {

	private final MockWebServer server = new MockWebServer();
	private IndomogCheckActivity screen;

	@Before
	public void setUp() throws Exception {
		server.start();
		// Static field, so it must be set before the activity is built and before it sends
		// anything.
		IndomogCheckActivity.indomog_cardpay = server.url("/card_create_order.php").toString();
		LuaDriver.start();
		// siteMid comes back as the sitemid query parameter.
		Intent intent = new Intent().putExtra("isGuest", false).putExtra("siteMid", "5501");
		screen = Robolectric.buildActivity(IndomogCheckActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	private boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void submit() {
		// ClickFilter is reset before every click so each submit in a test is handled.
		ClickFilter.resetMultiClick();
		screen.findViewById(R.id.BtnOK).performClick();
	}

	private void submitAndWait() {
		submit();
		// Loops settle() until the server has seen a request and the latest dialog has closed,
		// failing after ten seconds.
		LuaDriver.await(() -> server.getRequestCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void emptyFieldsShowTheirWarning() {
		submit();
		assertTrue(shown(R.id.num_warn));
		((EditText) screen.findViewById(R.id.snumber)).setText("123456");
		submit();
		assertFalse(shown(R.id.num_warn));
		assertTrue(shown(R.id.pwd_warn));
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void typedTextIsReadableOnItsField() {
		for (int id : new int[] { R.id.snumber, R.id.pwd }) {
			EditText field = (EditText) screen.findViewById(id);
			// The field's current background is decoded from the resource it was made from.
			Bitmap back = BitmapFactory.decodeResource(screen.getResources(),
					shadowOf(field.getBackground().getCurrent()).getCreatedFromResId());
			// Relative luminance runs from 0 to 1; black text on white gives (1 + 0.05) / (0 +
			// 0.05) = 21.
			float a = Color.luminance(back.getPixel(back.getWidth() / 2, back.getHeight() / 2));
			float b = Color.luminance(field.getCurrentTextColor());
			// at least the 4.5:1 contrast that text needs
			assertTrue((Math.max(a, b) + 0.05f) / (Math.min(a, b) + 0.05f) >= 4.5f);
		}
	}

	@Test
	public void serverDecidesTheTopUp() throws Exception {
		((EditText) screen.findViewById(R.id.snumber)).setText("123456");
		EditText pwd = (EditText) screen.findViewById(R.id.pwd);
		pwd.setText("secret");
		// RET 1: the warning stays hidden and the typed password is kept.
		server.enqueue(new MockResponse().setBody("{\"RET\":1}"));
		submitAndWait();
		RecordedRequest request = server.takeRequest();
		assertEquals("/card_create_order.php", request.getRequestUrl().encodedPath());
		assertEquals("119", request.getRequestUrl().queryParameter("appid"));
		assertEquals("5501", request.getRequestUrl().queryParameter("sitemid"));
		assertEquals("123456", request.getRequestUrl().queryParameter("cardcode"));
		// Card number and password travel as query parameters.
		assertEquals("secret", request.getRequestUrl().queryParameter("cardpwd"));
		assertFalse(shown(R.id.wtext));
		assertEquals("secret", pwd.getText().toString());

		// RET -2: the warning text shows and the password field is emptied.
		server.enqueue(new MockResponse().setBody("{\"RET\":-2,\"msg\":\"used\"}"));
		submitAndWait();
		assertTrue(shown(R.id.wtext));
		assertEquals("", pwd.getText().toString());
	}
}
