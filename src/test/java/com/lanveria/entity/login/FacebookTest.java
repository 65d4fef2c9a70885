/*
 * Checks how PlatformManage's Facebook commands answer Lua: login, logout, share, invite, and
 * request lookup and deletion. Each command starts the SDK's FacebookActivity for a result, and
 * facebook() finds that start. The reply helpers build the SDK's own results, through its private
 * LoginClient.Result factories or NativeProtocol, and reply() hands them to Game and settles Lua
 * before the keyed event is read. setUp clears the static managers and the current AccessToken, so
 * no state from an earlier Game carries into a test.
 */
package com.lanveria.entity.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.Sharer;
import com.lanveria.activity.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.start.LuaDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * With no Facebook app and no network, the SDK's dialogs run in its FacebookActivity; the tests
 * answer for it with the replies it gives (built by the SDK's own code) and hand them to Game.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/**
	 * Target class passed to LuaDriver.command for every Facebook command here.
	 */
	private static final String CLASS = "com.lanveria.entity.login.PlatformManage";

	private Game game;

	@Before
	public void setUp() {
		game = LuaDriver.start();
		// Android grants INTERNET at install.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// The managers keep the first activity for the process; each test has a new Game.
		FBLoginManage._gInstance = null;
		// This singleton field is reset by its name through reflection; renaming the field breaks
		// the test at run time, not at compile time.
		ReflectionHelpers.setStaticField(FBInviteManager.class, "mInstance", null);
		// A token left over from another test would send login, share and invite down their
		// signed-in paths.
		AccessToken.setCurrentAccessToken(null);
	}

	@After
	public void tearDown() {
		// AccessToken's current token is process-wide, so it is cleared again after each test.
		AccessToken.setCurrentAccessToken(null);
	}

	/**
	 * The next FacebookActivity started for a result (a login or a dialog), or null.
	 */
	private ShadowActivity.IntentForResult facebook() {
		ShadowActivity.IntentForResult next;
		// Other activities started for a result are dropped from the queue while searching; the
		// component check skips implicit intents, which have none.
		while ((next = shadowOf(game).getNextStartedActivityForResult()) != null) {
			if (next.intent.getComponent() != null
					&& next.intent.getComponent().getClassName().equals("com.facebook.FacebookActivity"))
				return next;
		}
		return null;
	}

	private void reply(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
		// receiveResult matches the intent to the request code recorded at start, so Game's
		// onActivityResult sees the code the SDK registered; settle then runs the Lua work the
		// reply queued.
		shadowOf(game).receiveResult(started.intent, resultCode, data);
		LuaDriver.settle();
	}

	private static Object loginRequest(ShadowActivity.IntentForResult started) {
		// The SDK stored the login request under this bundle key on the start intent; the key
		// names must match the SDK's internal constants.
		return started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
	}

	/**
	 * FacebookActivity's reply to a login that failed, e.g. its web page could not load.
	 */
	private static Intent loginError(ShadowActivity.IntentForResult started, String message) throws Exception {
		Object request = loginRequest(started);
		// createErrorResult is not public, so it is looked up by signature and opened; the first
		// string is left null and the second carries the message the tests expect back as msg.
		Method error = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod(
				"createErrorResult", request.getClass(), String.class, String.class);
		error.setAccessible(true);
		return new Intent().putExtra("com.facebook.LoginFragment:Result",
				(Parcelable) error.invoke(null, request, null, message));
	}

	/**
	 * FacebookActivity's reply to a login that signed in with the given token.
	 */
	private static Intent loginSuccess(ShadowActivity.IntentForResult started, AccessToken token) throws Exception {
		Object request = loginRequest(started);
		// Pairs the original request with the token, which the SDK reads as a completed sign-in.
		Method success = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod(
				"createTokenResult", request.getClass(), AccessToken.class);
		success.setAccessible(true);
		return new Intent().putExtra("com.facebook.LoginFragment:Result",
				(Parcelable) success.invoke(null, request, token));
	}

	/**
	 * Returns the permission set the login asked for; tests compare it with single-element sets.
	 */
	private static Object permissions(ShadowActivity.IntentForResult started) throws Exception {
		Object request = loginRequest(started);
		Method get = request.getClass().getDeclaredMethod("getPermissions");
		get.setAccessible(true);
		return get.invoke(request);
	}

	/**
	 * FacebookActivity's reply to a dialog closed with an error, or cancelled.
	 */
	private static Intent dialogReply(ShadowActivity.IntentForResult started, FacebookException e) {
		// Wraps the exception into the SDK's protocol reply for the started dialog, with no
		// results bundle.
		return NativeProtocol.createProtocolResultIntent(started.intent, null, e);
	}

	@Test
	public void loginFbAnswersTheSdkOutcomeAndLogoutFbForgetsTheToken() throws Exception {
		LuaDriver.command(CLASS, "loginFB", "fb_login", "");
		ShadowActivity.IntentForResult login = facebook();
		// A plain login asks for user_friends alone.
		assertEquals(Collections.singleton("user_friends"), permissions(login));
		// A cancel with no data answers 0 to Lua, unlike a cancelled share, which answers -2.
		reply(login, Activity.RESULT_CANCELED, null);
		assertEquals(0, new JSONObject(LuaDriver.event("fb_login")).getInt("result"));

		LuaDriver.command(CLASS, "loginFB", "fb_login", "");
		login = facebook();
		// The SDK reports a failed sign-in with RESULT_OK and an error result; Lua gets -1 and the
		// SDK's message unchanged in msg.
		reply(login, Activity.RESULT_OK, loginError(login, "net::ERR_NAME_NOT_RESOLVED"));
		JSONObject answer = new JSONObject(LuaDriver.event("fb_login"));
		assertEquals(-1, answer.getInt("result"));
		assertEquals("net::ERR_NAME_NOT_RESOLVED", answer.getString("msg"));

		AccessToken.setCurrentAccessToken(token());
		LuaDriver.command(CLASS, "logoutFB", "fb_logout", "");
		assertNull(AccessToken.getCurrentAccessToken());
	}

	/**
	 * The SDK's own screen starts from the sign-in that Lua's loginFB asks for.
	 */
	@Test
	public void theSignInScreenStarts() {
		LuaDriver.command(CLASS, "loginFB", "fb_login", "");
		// setup() runs create through resume, so the activity builds its fragment from the
		// command's intent.
		FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, facebook().intent).setup().get();
		assertNotNull(screen.getCurrentFragment());
	}

	/**
	 * Expires one hour after creation, so it stays current through a test; it holds user_friends
	 * but not publish_actions.
	 */
	private static AccessToken token() {
		return new AccessToken("token", "000000000000000", "1001", Arrays.asList("user_friends"), null,
				null, new Date(System.currentTimeMillis() + 3600000), null, null);
	}

	@Test
	public void shareFbSharesALinkOrAPhotoAndAnswersTheOutcome() throws Exception {
		// Type 1 with an empty bmpfile opens the feed dialog, named by the protocol action extra.
		LuaDriver.command(CLASS, "share", "fb_share", "{\"title\":\"t\",\"content\":\"c\","
				+ "\"url\":\"https://example.com/game\",\"bmpfile\":\"\",\"type\":1}");
		ShadowActivity.IntentForResult dialog = facebook();
		assertEquals("feed", dialog.intent.getStringExtra(NativeProtocol.EXTRA_PROTOCOL_ACTION));
		reply(dialog, Activity.RESULT_CANCELED, dialogReply(dialog, new FacebookOperationCanceledException()));
		assertEquals(-2, new JSONObject(LuaDriver.event("fb_share")).getInt("result"));

		// A photo needs a publish login first when the app can't show the photo dialog.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The type 2 share finds its picture by name in the game's image folder, so a small PNG is
		// written there first.
		try (FileOutputStream out = new FileOutputStream(AppActivity.mActivity.getImagePath() + "fb_photo.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		LuaDriver.command(CLASS, "share", "fb_photo", "{\"title\":\"t\",\"content\":\"c\","
				+ "\"url\":\"https://example.com/game\",\"bmpfile\":\"fb_photo.png\",\"type\":2}");
		ShadowActivity.IntentForResult login = facebook();
		// Without the photo dialog, the share first asks for a login with publish_actions alone.
		assertEquals(Collections.singleton("publish_actions"), permissions(login));
		reply(login, Activity.RESULT_CANCELED, null);
		assertEquals(-2, new JSONObject(LuaDriver.event("fb_photo")).getInt("result"));

		// Signed in without the publish permission: the share ends, no new sign-in starts.
		LuaDriver.command(CLASS, "share", "fb_photo_2", "{\"title\":\"t\",\"content\":\"c\","
				+ "\"url\":\"https://example.com/game\",\"bmpfile\":\"fb_photo.png\",\"type\":2}");
		login = facebook();
		// The sign-in succeeds, but the token lacks publish_actions, so the share answers -2, and
		// the check that follows confirms no second login is started.
		reply(login, Activity.RESULT_OK, loginSuccess(login, token()));
		assertEquals(-2, new JSONObject(LuaDriver.event("fb_photo_2")).getInt("result"));
		assertNull(facebook());
	}

	/**
	 * An SDK error may carry no message: the share still answers -1.
	 */
	@Test
	public void aShareErrorWithoutAMessageAnswersMinusOne() throws Exception {
		LuaDriver.command(CLASS, "share", "fb_share_err", "{\"title\":\"t\",\"content\":\"c\","
				+ "\"url\":\"https://example.com/game\",\"bmpfile\":\"\",\"type\":1}");
		ShadowActivity.IntentForResult dialog = facebook();
		// The cast picks the String constructor, giving an exception with a null message.
		reply(dialog, Activity.RESULT_CANCELED, dialogReply(dialog, new FacebookException((String) null)));
		assertEquals(-1, new JSONObject(LuaDriver.event("fb_share_err")).getInt("result"));
	}

	/**
	 * The activity page's photo share answers the page alone, not Lua's last share key.
	 */
	@Test
	public void aPageShareDoesNotAnswerLuasShareKey() throws Exception {
		LuaDriver.command(CLASS, "share", "fb_share_lua", "{\"title\":\"t\",\"content\":\"c\","
				+ "\"url\":\"https://example.com/game\",\"bmpfile\":\"\",\"type\":1}");
		ShadowActivity.IntentForResult dialog = facebook();
		reply(dialog, Activity.RESULT_CANCELED, dialogReply(dialog, new FacebookOperationCanceledException()));
		assertNotNull(LuaDriver.event("fb_share_lua"));
		// Overwrites the Lua share's stored answer on the Lua thread, so any later write to that
		// key would show.
		LuaDriver.onLua(() -> AppActivity.dict_set_string("fb_share_lua", "fb_share_lua_result", "none"));

		final String[] page = new String[1];
		FBLoginManage.GetInstance(game).sharePicWithText("", "text", new FacebookCallback<Sharer.Result>() {
			public void onSuccess(Sharer.Result result) {
				page[0] = "suc";
			}

			public void onCancel() {
				page[0] = "cancel";
			}

			public void onError(FacebookException error) {
				page[0] = "err";
			}
		});
		final ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
		// The page's share reaches its login asynchronously, so the test polls until facebook()
		// finds the start.
		LuaDriver.await(() -> (login[0] = facebook()) != null);
		reply(login[0], Activity.RESULT_CANCELED, null);
		// Still "none": the page's cancelled login went to its own callback and not to Lua's last
		// share key.
		assertEquals("none", LuaDriver.event("fb_share_lua"));
	}

	@Test
	public void gameRequestsAskForALoginFirstAndAnswerTheirOwnKeys() throws Exception {
		LuaDriver.command(CLASS, "inviteFB", "fb_invite", "{\"msg\":\"m\",\"title\":\"t\",\"data\":\"d\"}");
		// Without a token, the invite first opens a login, and cancelling it answers 0.
		reply(facebook(), Activity.RESULT_CANCELED, null);
		assertEquals(0, new JSONObject(LuaDriver.event("fb_invite")).getInt("result"));

		LuaDriver.command(CLASS, "getRequestId", "fb_requests", "");
		ShadowActivity.IntentForResult login = facebook();
		reply(login, Activity.RESULT_OK, loginError(login, "net::ERR_NAME_NOT_RESOLVED"));
		assertEquals(-1, new JSONObject(LuaDriver.event("fb_requests")).getInt("result"));

		// Deleting a request with a cancelled login must make no Lua call at all, so the call
		// count stays unchanged.
		int calls = LuaDriver.callCount();
		LuaDriver.command(CLASS, "deleteRequestId", "fb_delete", "{\"id\":\"123\"}");
		reply(facebook(), Activity.RESULT_CANCELED, null);
		assertEquals(calls, LuaDriver.callCount());

		// Signed in, the game-request dialog opens with Lua's text.
		AccessToken.setCurrentAccessToken(token());
		LuaDriver.command(CLASS, "inviteFB", "fb_invite_2", "{\"msg\":\"m\",\"title\":\"t\",\"data\":\"d\"}");
		ShadowActivity.IntentForResult dialog = facebook();
		// With a token, the invite skips the login and opens the game-request dialog directly.
		assertEquals("apprequests", dialog.intent.getStringExtra(NativeProtocol.EXTRA_PROTOCOL_ACTION));
		reply(dialog, Activity.RESULT_CANCELED, dialogReply(dialog, new FacebookOperationCanceledException()));
		assertEquals(0, new JSONObject(LuaDriver.event("fb_invite_2")).getInt("result"));
	}
}
