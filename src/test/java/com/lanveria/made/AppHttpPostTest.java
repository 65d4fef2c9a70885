/*
 * Tests AppHttpPost through Lua's HttpPost hook, with MockWebServer standing in for the server.
 * The post helper writes url, data and event into AppHttpPost.SECTION on the Lua thread and then
 * fires the hook. The answer comes back as the Lua event named by event: a JSON object with code
 * and data, where code is the HTTP status, or -1 when no answer could be had.
 */
package com.lanveria.made;

import static org.junit.Assert.*;

import com.lanveria.start.LuaDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AppHttpPostTest {

	/** Lua's side: the request in the dict, then the engine's HttpPost hook. */
	static void post(final String url, final String data, final String event) {
		// The dict calls only work on the Lua thread, so the request is written there.
		LuaDriver.onLua(() -> {
			AppActivity.dict_set_string(AppHttpPost.SECTION, "url", url);
			AppActivity.dict_set_string(AppHttpPost.SECTION, "data", data);
			AppActivity.dict_set_string(AppHttpPost.SECTION, "event", event);
			LuaEvent.HttpPost();
			return null;
		});
	}

	@Test
	public void postAnswersLua() throws Exception {
		LuaDriver.start();
		try (MockWebServer server = new MockWebServer()) {
			server.enqueue(new MockResponse().setBody("{\"ret\":0}"));
			server.start();
			post(server.url("/api").toString(), "uid=7&cmd=sit", "post_ok");
			// The post runs over the network on another thread, so the test polls until the event
			// appears.
			LuaDriver.await(() -> !LuaDriver.event("post_ok").isEmpty());
			JSONObject answer = new JSONObject(LuaDriver.event("post_ok"));
			assertEquals(200, answer.getInt("code"));
			assertEquals("{\"ret\":0}", answer.getString("data"));
			RecordedRequest request = server.takeRequest();
			assertEquals("POST", request.getMethod());
			assertEquals("uid=7&cmd=sit", request.getBody().readUtf8());
		}
	}

	@Test
	public void noAnswerGivesMinusOne() throws Exception {
		LuaDriver.start();
		MockWebServer server = new MockWebServer();
		server.start();
		String url = server.url("/api").toString();
		// The server is shut down before the post, so the connection is refused and the code is
		// -1.
		server.shutdown();
		post(url, "a=1", "post_down");
		// An empty url also gives -1; this event is read after the wait on post_down.
		post("", "a=1", "post_bad");
		LuaDriver.await(() -> !LuaDriver.event("post_down").isEmpty());
		assertEquals(-1, new JSONObject(LuaDriver.event("post_down")).getInt("code"));
		assertEquals(-1, new JSONObject(LuaDriver.event("post_bad")).getInt("code"));
	}
}
