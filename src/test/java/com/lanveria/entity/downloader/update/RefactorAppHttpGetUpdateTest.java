/*
 * Robolectric tests for the hot-update download that Lua starts. Each test starts the game through
 * LuaDriver and serves the file from a MockWebServer. It triggers the download by writing url,
 * event and name into the RefactorAppHttpGetUpdate.SECTION dictionary on the Lua thread, then
 * firing LuaEvent.HttpGetUpdate. The outcome comes back as JSON under the chosen event name, which
 * the tests poll with LuaDriver.await. Result 1 marks a finished download and 2 a cancelled one,
 * and files land in ".<package>/update" under external storage.
 */
package com.lanveria.entity.downloader.update;

import static org.junit.Assert.*;

import android.os.Environment;

import com.lanveria.activity.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.start.LuaDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class RefactorAppHttpGetUpdateTest {

	/**
	 * All three keys are written inside the same onLua block, before HttpGetUpdate fires, so the
	 * event reads them. With name empty, the first test shows the file taking the last path
	 * segment of the url: /hot/patch_3.zip becomes patch_3.zip.
	 */
	private static void update(final String url, final String event) {
		LuaDriver.onLua(() -> {
			AppActivity.dict_set_string(RefactorAppHttpGetUpdate.SECTION, "url", url);
			AppActivity.dict_set_string(RefactorAppHttpGetUpdate.SECTION, "event", event);
			AppActivity.dict_set_string(RefactorAppHttpGetUpdate.SECTION, "name", "");
			LuaEvent.HttpGetUpdate();
			return null;
		});
	}

	/**
	 * The folder the download is expected to write into: a hidden folder named after the package,
	 * with update inside it.
	 */
	private static File updateDir(Game game) {
		return new File(Environment.getExternalStorageDirectory(), "." + game.getPackageName() + "/update");
	}

	/**
	 * 64 KiB of zeros sent 1024 bytes every 2 seconds, so the whole body takes about 64 × 2 = 128
	 * s. That leaves the transfer running, with some bytes already on disk, while the test cancels
	 * or stalls it.
	 */
	private static MockResponse slowBody() {
		return new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]))
				.throttleBody(1024, 2, TimeUnit.SECONDS);
	}

	@Test
	public void downloadsIntoTheUpdateFolder() throws Exception {
		Game game = LuaDriver.start();
		try (MockWebServer server = new MockWebServer()) {
			server.enqueue(new MockResponse().setBody("lua patch"));
			server.start();
			update(server.url("/hot/patch_3.zip").toString(), "upd_ok");
			LuaDriver.await(() -> !LuaDriver.event("upd_ok").isEmpty());
			JSONObject answer = new JSONObject(LuaDriver.event("upd_ok"));
			assertEquals(1, answer.getInt("result"));
			File file = new File(updateDir(game), "patch_3.zip");
			assertEquals(file.getAbsolutePath(), answer.getString("path"));
			assertEquals("lua patch", new String(Files.readAllBytes(file.toPath())));
		}
	}

	@Test
	public void cancelByLuaAndByTimeout() throws Exception {
		Game game = LuaDriver.start();
		final File file = new File(updateDir(game), "big.zip");
		try (MockWebServer server = new MockWebServer()) {
			server.enqueue(slowBody());
			// Two slow replies are queued because the download is started twice, once per
			// scenario.
			server.enqueue(slowBody());
			server.start();
			update(server.url("/big.zip").toString(), "upd_cancel");
			// Waiting for bytes on disk makes the cancel hit a running download rather than one
			// not yet begun.
			LuaDriver.await(() -> file.length() > 0);
			LuaEvent.CancelUpdate();
			LuaDriver.await(() -> !LuaDriver.event("upd_cancel").isEmpty());
			assertEquals(2, new JSONObject(LuaDriver.event("upd_cancel")).getInt("result"));
			// A cancelled download leaves no partial file behind.
			assertFalse(file.exists());

			// No data for 30 s: the watchdog's message makes Game cancel.
			update(server.url("/big.zip").toString(), "upd_stall");
			LuaDriver.await(() -> file.length() > 0);
			// Advancing LuaDriver by UPDATE_TIMEOUT_MS while the throttled body is far from done
			// makes the stall cancel fire. It reports the same result 2 as a cancel from Lua.
			LuaDriver.advance(RefactorAppHttpGetUpdate.UPDATE_TIMEOUT_MS);
			LuaDriver.await(() -> !LuaDriver.event("upd_stall").isEmpty());
			assertEquals(2, new JSONObject(LuaDriver.event("upd_stall")).getInt("result"));
		}
	}
}
