/*
 * Runs PlatformManage's video, download, QR, phone-permission and splash commands through
 * LuaDriver and checks what Lua hears. The video tests drive the dialogs' surface callbacks by
 * hand and advance the looper clock, then read the LuaEventCall entry to see the end notice. The
 * download test serves byte ranges from a MockWebServer. It checks that a file is fetched in
 * several ranged requests, reused when already present and not left behind after a 404. awaitEvent
 * polls, because downloads and QR creation answer from another thread.
 */
package com.lanveria.entity.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.lanveria.activity.Game;
import com.lanveria.entity.encry.Md5;
import com.lanveria.made.AppVedioLowerDialog;
import com.lanveria.made.AppVedioUpperDialog;
import com.lanveria.start.LuaDriver;
import com.lanveria.texas.engine.game.R;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlatformManageTest {

	private static final String PLATFORM = "com.lanveria.entity.login.PlatformManage";

	private static JSONObject awaitEvent(final String key) throws Exception {
		// Waits until the key's event is non-empty and then parses it; an event that is never
		// written keeps it waiting for as long as LuaDriver.await allows.
		LuaDriver.await(() -> LuaDriver.event(key).length() > 0);
		return new JSONObject(LuaDriver.event(key));
	}

	@Test
	public void videoPlaysFullScreenAndTellsLuaWhenItEnds() {
		// The stand-in player knows no picture size; a real video has one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// The shadow's private size fields are set by name for every player created while the
			// listener is installed.
			ReflectionHelpers.setField(shadow, "videoWidth", 1280);
			ReflectionHelpers.setField(shadow, "videoHeight", 720);
		});
		try {
			LuaDriver.start();
			LuaDriver.command(PLATFORM, "PlayVedio", "platform_video", "{\"vedioPath\":\"mp4/start_screen.mp4\",\"useDefault\":true}");
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof AppVedioUpperDialog);
			assertTrue(dialog.isShowing());
			TextureView screen = (TextureView) dialog.findViewById(R.id.textureView);
			// The test gives the TextureView's listener a surface, which lets the dialog start its
			// player.
			screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
			int calls = LuaDriver.callCount();
			// After 1100 ms of looper time Lua has been told PlayVedio; 600 ms more and the dialog
			// has closed.
			LuaDriver.advance(1100);
			assertEquals("PlayVedio", LuaDriver.dict("LuaEventCall", "LuaEventCall"));
			assertTrue(LuaDriver.callCount() > calls);
			LuaDriver.advance(600);
			assertFalse(dialog.isShowing());
		} finally {
			// The listener is static, so it is cleared even when an assertion fails, leaving later
			// tests with the default player.
			ShadowMediaPlayer.setCreateListener(null);
		}
	}

	@Test
	public void videoWhoseScreenGoesBeforeItPlaysStartsOverAndEnds() {
		// The player refuses a call in the wrong state, as the platform's does.
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		try {
			LuaDriver.start();
			LuaDriver.command(PLATFORM, "PlayVedio", "platform_video", "{\"vedioPath\":\"mp4/start_screen.mp4\",\"useDefault\":true}");
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextureView.SurfaceTextureListener screen =
					((TextureView) dialog.findViewById(R.id.textureView)).getSurfaceTextureListener();
			screen.onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
			// The surface goes and comes back before playback ends; the video must start again and
			// still reach its end notice.
			screen.onSurfaceTextureDestroyed(new SurfaceTexture(0));
			screen.onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
			LuaDriver.advance(1100);
			assertEquals("PlayVedio", LuaDriver.dict("LuaEventCall", "LuaEventCall"));
		} finally {
			ShadowMediaPlayer.setCreateListener(null);
		}
	}

	@Test
	public void surfaceVideoWithNoPictureSizePlaysToTheEnd() {
		Game game = LuaDriver.start();
		// Built directly with no size listener installed, so the player reports no picture size.
		AppVedioLowerDialog dialog = new AppVedioLowerDialog(game, R.style.MyAlertDialog, "mp4/start_screen.mp4", true);
		dialog.show();
		SurfaceView view = (SurfaceView) dialog.findViewById(R.id.surfaceView);
		// Robolectric creates no real surface, so each callback registered on the fake holder is
		// told that one was created.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(view.getHolder());
		LuaDriver.advance(1100);
		assertEquals("PlayVedio", LuaDriver.dict("LuaEventCall", "LuaEventCall"));
	}

	@Test
	public void fileIsDownloadedInPartsOnceAndFailuresAreReported() throws Exception {
		// 10007 is prime, so any part size below it leaves a short last part; the bytes follow
		// i*31 truncated to a byte.
		final byte[] video = new byte[10007];
		for (int i = 0; i < video.length; i++)
			video[i] = (byte) (i * 31);
		MockWebServer server = new MockWebServer();
		// Serves byte ranges, as a file server does.
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				if (!request.getPath().equals("/v/clip.mp4"))
					return new MockResponse().setResponseCode(404);
				// Every request must carry a closed range: "bytes=100-199", for example, returns
				// 100 bytes with Content-Range "bytes 100-199/10007".
				Matcher range = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(request.getHeader("Range"));
				assertTrue(range.matches());
				int from = Integer.parseInt(range.group(1));
				int to = Integer.parseInt(range.group(2));
				return new MockResponse().setResponseCode(206)
						.setHeader("Content-Range", "bytes " + from + "-" + to + "/" + video.length)
						.setBody(new Buffer().write(video, from, to - from + 1));
			}
		});
		server.start();
		try {
			Game game = LuaDriver.start();
			String dir = game.getFilesDir() + "/video";
			String clip = "{\"vedioUrl\":\"" + server.url("/v/clip.mp4") + "\",\"vedioPath\":\"" + dir + "\"";
			LuaDriver.command(PLATFORM, "DownLoadFile", "platform_download", clip + ",\"isDelete\":1}");
			JSONObject answer = awaitEvent("platform_download");
			assertEquals(1, answer.getInt("success"));
			assertEquals("mp4", answer.getString("filetype"));
			File file = new File(dir, "clip.mp4");
			assertEquals(file.getAbsolutePath(), answer.getString("filepath"));
			assertArrayEquals(video, Files.readAllBytes(file.toPath()));
			int requests = server.getRequestCount();
			// More than two requests show the file arrived in parts.
			assertTrue(requests > 2);

			// The file is there: one answer, 2, and no second download.
			int calls = LuaDriver.callCount();
			LuaDriver.command(PLATFORM, "DownLoadFile", "platform_download", clip + "}");
			// The pause gives the worker time to answer before settle runs the Lua call.
			Thread.sleep(300);
			LuaDriver.settle();
			assertEquals(2, new JSONObject(LuaDriver.event("platform_download")).getInt("success"));
			// A file already present gets one answer of 2 and makes no new requests to the server.
			assertEquals(calls + 1, LuaDriver.callCount());
			assertEquals(requests, server.getRequestCount());

			LuaDriver.command(PLATFORM, "DownLoadFile", "platform_missing",
					"{\"vedioUrl\":\"" + server.url("/v/gone.mp4") + "\",\"vedioPath\":\"" + dir + "\"}");
			// A 404 answers 0 and leaves no partial file.
			assertEquals(0, awaitEvent("platform_missing").getInt("success"));
			assertFalse(new File(dir, "gone.mp4").exists());
		} finally {
			server.shutdown();
		}
	}

	@Test
	public void storeLinkQrPictureIsSaved() throws Exception {
		Game game = LuaDriver.start();
		LuaDriver.command(PLATFORM, "createShareQr", "platform_qr", "{}");
		JSONObject answer = awaitEvent("platform_qr");
		// The picture is named after the MD5 of the app's store page address, plus ".png".
		String name = Md5.hash("https://play.google.com/store/apps/details?id=" + game.getPackageName()) + ".png";
		assertEquals("1", answer.getString("result"));
		assertEquals(name, answer.getString("name"));
		assertTrue(new File(game.getImagePath() + name).length() > 0);
	}

	@Test
	public void phonePermissionAndSplashDismissal() {
		Game game = LuaDriver.start();
		LuaDriver.command(PLATFORM, "checkPhonePermission", "platform_phone", "{}");
		// Without READ_PHONE_STATE the answer is "0"; after the grant it is "1".
		assertEquals("0", LuaDriver.dict("platform_phone", "platform_phone"));
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LuaDriver.command(PLATFORM, "checkPhonePermission", "platform_phone", "{}");
		assertEquals("1", LuaDriver.dict("platform_phone", "platform_phone"));

		// The splash plays on: Lua hears the key once it has ended.
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		LuaDriver.command(PLATFORM, "dismissStartDialog", "platform_ready", "{}");
		// While the splash still shows, CallResult stays -1; it turns to 1 only after the splash
		// has gone.
		assertEquals(-1, LuaDriver.dictInt("platform_ready", "CallResult"));
		LuaDriver.advance(1100);
		assertFalse(splash.isShowing());
		assertEquals(1, LuaDriver.dictInt("platform_ready", "CallResult"));
		// With no splash left the answer comes at once.
		LuaDriver.command(PLATFORM, "dismissStartDialog", "platform_ready_again", "{}");
		// With no splash left, the answer is written during the command itself.
		assertEquals(1, LuaDriver.dictInt("platform_ready_again", "CallResult"));
	}
}
