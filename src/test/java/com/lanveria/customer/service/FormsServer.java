package com.lanveria.customer.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.main.ServerSetting;
import com.lanveria.customer.service.server.SupportForms;
import com.lanveria.customer.service.widget.BadgeView;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The support server's advice, appeal and report paths (the stand-in's SupportForms) and upload,
 * on a MockWebServer that ServerSetting points the module at; and the menu screens opened as the
 * chat's menu opens them, for one station. As a rule, it serves each test of the class.
 */
final class FormsServer extends Dispatcher implements TestRule {

	final MockWebServer web = new MockWebServer();
	final SupportForms forms = new SupportForms();
	/** Paths that answer with a server error. */
	final java.util.Set<String> failing = new java.util.HashSet<String>();
	/** Paths whose answer waits until the latch opens. */
	final Map<String, CountDownLatch> held = new ConcurrentHashMap<String, CountDownLatch>();
	/** What the app sent: path, then its values. */
	final List<Map.Entry<String, Map<String, String>>> received = Collections.synchronizedList(
			new ArrayList<Map.Entry<String, Map<String, String>>>());

	static FormsServer start() throws Exception {
		FormsServer server = new FormsServer();
		server.listen();
		return server;
	}

	private void listen() throws Exception {
		web.setDispatcher(this);
		web.start();
		System.setProperty(ServerSetting.HTTP_PROPERTY, web.url("/").toString());
		// The chat's settings may have chosen another default answer in an earlier test.
		Constant.DEFAULT_KEFU_REPLY_TYPE = 0;
	}

	@Override
	public Statement apply(final Statement test, Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				try {
					listen();
					test.evaluate();
				} finally {
					stop();
				}
			}
		};
	}

	void stop() throws Exception {
		System.clearProperty(ServerSetting.HTTP_PROPERTY);
		for (CountDownLatch hold : held.values()) {
			hold.countDown();
		}
		web.shutdown();
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
		HttpUrl url = request.getRequestUrl();
		String path = url.encodedPath().substring(1);
		Map<String, String> values = new LinkedHashMap<String, String>();
		String body = request.getBody().readUtf8();
		HttpUrl all = path.equals("upload") ? url : HttpUrl.parse(url + (url.query() == null ? "?" : "&") + body);
		for (String name : all.queryParameterNames()) {
			values.put(name, all.queryParameter(name));
		}
		received.add(new java.util.AbstractMap.SimpleEntry<String, Map<String, String>>(path, values));
		CountDownLatch hold = held.get(path);
		if (hold != null) {
			hold.await();
		}
		if (failing.contains(path)) {
			return new MockResponse().setResponseCode(500);
		}
		if (path.equals("upload")) {
			return new MockResponse().setBody("{\"code\":0,\"desc\":\"ok\",\"file\":\"uploads/" + received.size() + ".png\"}");
		}
		if (!forms.handles(path)) {
			return new MockResponse().setResponseCode(404);
		}
		String prefix = "kefu/" + values.get("gameId") + "/" + values.get("siteId") + "/" + values.get("stationId");
		return new MockResponse().setBody(forms.answer(path, prefix, values));
	}

	/**
	 * The values of the last request to the path, or null.
	 */
	Map<String, String> last(String path) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				if (received.get(i).getKey().equals(path)) {
					return received.get(i).getValue();
				}
			}
		}
		return null;
	}

	/**
	 * The chat's settings for a station of game 7, site 1.
	 */
	static Bundle station(String stationId, boolean timeOrder) {
		Bundle infos = new Bundle();
		infos.putString("gameId", "7");
		infos.putString("siteId", "1");
		infos.putString("stationId", stationId);
		infos.putBoolean("timeOrder", timeOrder);
		return infos;
	}

	/**
	 * Opens a menu screen as the chat's menu does, for the chat of these settings, and lets it
	 * load.
	 */
	static <T extends Activity> ActivityController<T> open(Class<T> screen, Bundle infos) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("lanveria_im_infos", infos);
		intent.putExtra("m_menu_title_name", (CharSequence) "Menu");
		intent.putExtra("m_menu_activity_type", "normal");
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		settle();
		return controller;
	}

	/**
	 * Closes the screen and opens it again for the same chat.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T reopen(T screen, Bundle infos) {
		screen.finish();
		return open((Class<T>) screen.getClass(), infos).get();
	}

	/**
	 * The history list's rows.
	 */
	static ExpandableListAdapter history(Activity screen, int list) {
		return ((ExpandableListView) screen.findViewById(list)).getExpandableListAdapter();
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Waits up to ten seconds for the network and worker threads to make it true.
	 */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			settle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * A finger lifted off the view, as the forms' pickers wait for.
	 */
	static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		settle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
		settle();
	}

	private static final String PNG = "src/main/res/drawable/lanveria_kefu_panel_pic_icon.png";

	static Supplier<InputStream> png() throws Exception {
		final byte[] png = Files.readAllBytes(Paths.get(PNG));
		return () -> new ByteArrayInputStream(png);
	}

	/**
	 * Taps the pick button and answers the picker with a gallery picture (its file is the PNG) that
	 * the supplier reads.
	 */
	static void pick(Activity screen, int button, Supplier<InputStream> picture) throws Exception {
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "table.png");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri picked = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		try (OutputStream out = screen.getContentResolver().openOutputStream(picked)) {
			out.write(Files.readAllBytes(Paths.get(PNG)));
		}
		shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, picture);
		screen.findViewById(button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		if (!Intent.ACTION_PICK.equals(pick.intent.getAction())) {
			throw new AssertionError("no picker: " + pick.intent);
		}
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/**
	 * Taps the pick button, answers the picker with a picture and waits for its upload.
	 */
	void pickScreenshot(Activity screen, int button) throws Exception {
		int uploads = count("upload");
		pick(screen, button, png());
		await(() -> count("upload") > uploads && !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Picks a picture that can be read only after the user left the screen for good; what the
	 * reading thread threw, or null.
	 */
	static Throwable pickThenLeave(ActivityController<? extends Activity> screen, int button) throws Exception {
		final CountDownLatch left = new CountDownLatch(1);
		final AtomicReference<Thread> reader = new AtomicReference<Thread>();
		final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		final Supplier<InputStream> png = png();
		pick(screen.get(), button, () -> {
			reader.set(Thread.currentThread());
			reader.get().setUncaughtExceptionHandler((thread, e) -> thrown.set(e));
			try {
				left.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return png.get();
		});
		await(() -> reader.get() != null);
		leave(screen);
		left.countDown();
		reader.get().join(10000);
		settle();
		return thrown.get();
	}

	/**
	 * Does what sends a request to the path, then the user leaves the screen for good before its
	 * answer comes; the answer then reaches the main thread.
	 */
	void leaveBeforeAnswer(ActivityController<? extends Activity> screen, String path, Action send) throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		held.put(path, hold);
		int sent = count(path);
		send.run();
		await(() -> count(path) > sent);
		leave(screen);
		held.remove(path);
		hold.countDown();
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer");
			}
			Thread.sleep(20);
		}
		settle();
	}

	interface Action {
		void run() throws Exception;
	}

	/**
	 * The user leaves the screen for good: it is destroyed and its pages are detached.
	 */
	static void leave(ActivityController<? extends Activity> screen) {
		screen.pause().stop().destroy();
		settle();
	}

	int count(String path) {
		synchronized (received) {
			int n = 0;
			for (Map.Entry<String, Map<String, String>> request : received) {
				n += request.getKey().equals(path) ? 1 : 0;
			}
			return n;
		}
	}

	/**
	 * Whether the history tab (the last) shows its count of unread answers.
	 */
	static boolean badgeShown(Activity screen) {
		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.lanveria_kefu_component_tabs);
		View last = tabs.getChildAt(tabs.getChildCount() - 1);
		return last instanceof FrameLayout && ((BadgeView) ((FrameLayout) last).getChildAt(1)).isBadgeVisible();
	}
}
