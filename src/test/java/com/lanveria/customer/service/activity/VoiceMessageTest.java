/*
 * Robolectric tests that drive hold-to-talk recording in the VIP chat by feeding touch events to
 * the record button, then check the shadowed MediaRecorder and MediaPlayer, the voice directory,
 * hint layouts, toasts and what reaches MQTT. setUp must run first: it starts the game, grants
 * RECORD_AUDIO, mounts roomy external storage, enters the chat and switches the input bar to
 * voice. The press and hold helpers own the timing that every test depends on. The ChatServers
 * rule answers HTTP, and its support side both records published MQTT messages and pushes agent
 * messages into the chat.
 */
package com.lanveria.customer.service.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanveria.activity.Game;
import com.lanveria.customer.service.R;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.main.LanveriaCustomerServiceManager;
import com.lanveria.customer.service.main.ServerSetting;
import com.lanveria.customer.service.record.LanveriaKefuIMRecorderService;
import com.lanveria.customer.service.utils.CacheUtils;
import com.lanveria.customer.service.utils.IMFileHelper;
import com.lanveria.start.LuaDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Hold-to-talk voice messages of the VIP chat: upload on a MockWebServer, MQTT on the support
 * server stand-in's broker and agent, MediaRecorder and MediaPlayer as Robolectric shadows them.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

	/**
	 * Its gid, sid and uid (1, 13, 81) are the same values that make up PREFIX, the topic root
	 * that counted and pushed messages use.
	 */
	private static final String USER = "{\"gid\":\"1\",\"sid\":\"13\",\"uid\":\"81\",\"name\":\"Ann\",\"vipLevel\":\"5\"}";
	private static final String PREFIX = "kefu/1/13/81";

	@Rule
	public final ChatServers servers = new ChatServers(new Dispatcher() {
		@Override
		public MockResponse dispatch(RecordedRequest request) {
			// Uploads get a reply naming the stored file "up/v.amr", which the first test expects
			// inside the sent message; every other request gets an empty data list.
			boolean upload = request.getPath().startsWith("/upload");
			return new MockResponse().setHeader("Content-Type", "application/json")
					.setBody(upload ? "{\"code\":0,\"file\":\"up/v.amr\"}" : "{\"code\":0,\"data\":[]}");
		}
	});
	private Game game;
	private ActivityController<VipChatActivity> chat;
	private VipChatActivity vip;
	private View button;

	@Before
	public void setUp() throws Exception {
		// The Game activity that LuaDriver.start returns is what later starts the chat.
		game = LuaDriver.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1000 blocks total, free and available, so the free-space check passes; the full-store
		// test registers far fewer.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// The game sets the environment; the module's own entry opens the VIP chat with voice on.
		LuaDriver.command("com.lanveria.entity.feedback.FeedBackManager", "openCustomerService", "k", USER);
		// Pops the activity started by the command, so the next pop returns the intent that
		// enterChat starts.
		shadowOf(game).getNextStartedActivity();
		LanveriaCustomerServiceManager.getInstance().enterChat(game, "{\"role\":\"3\",\"record\":true}");
		// setup() takes the activity through create, start and resume.
		chat = Robolectric.buildActivity(VipChatActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		vip = chat.get();
		// Views are only touched once the chat's cache reports ready.
		await(() -> CacheUtils.isReady(vip));
		vip.findViewById(R.id.appkefu_inputbar_voice).performClick();
		button = vip.findViewById(R.id.appkefu_inputbar_recordvoicebtn);
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@After
	public void tearDown() throws Exception {
		// vip stays null if setUp failed before building the chat, and an already destroyed
		// activity is not driven again.
		if (vip != null && !vip.isDestroyed()) {
			chat.pause().stop().destroy();
		}
	}

	private void await(BooleanSupplier condition) {
		try {
			LuaDriver.await(condition);
		} catch (AssertionError e) {
			// The timeout message lists every MQTT message received, which shows whether anything
			// was published at all.
			throw new AssertionError("timed out; MQTT " + servers.support.received());
		}
	}

	private void touch(int action, float y) {
		// Down and event times are 0 and x is 10; a negative y lands above the button, which is
		// how tests drag up.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
		button.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Presses the button (the chat ignores a press within 800 ms of the last; it times presses by
	 * the wall clock).
	 */
	private void press() throws InterruptedException {
		// 850 ms is past the 800 ms window, so this press always counts.
		Thread.sleep(850);
		touch(MotionEvent.ACTION_DOWN, 10);
	}

	/** Holds the button for that long, then lets go there. */
	private void hold(long millis, float releaseY) throws InterruptedException {
		press();
		Thread.sleep(millis);
		touch(MotionEvent.ACTION_UP, releaseY);
		// Gives the work that the release posts a second to run before the test checks results.
		LuaDriver.advance(1000);
	}

	private int visibility(int id) {
		return vip.findViewById(id).getVisibility();
	}

	/** Whether the view is shown, laid out with a size on the screen. */
	private boolean onScreen(int id) {
		LuaDriver.settle();
		View view = vip.findViewById(id);
		// getGlobalVisibleRect is false for a view with no visible area, so a view marked VISIBLE
		// but not laid out or without size fails.
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/**
	 * owner is null for a static field, as with the service's recorder.
	 */
	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private String[] voiceFiles() {
		return IMFileHelper.getVoiceDir(vip).list();
	}

	@Test
	public void holdingOverASecondRecordsAmrAndSendsItAsAVoiceMessage() throws Exception {
		press();
		// The recorder lives in a static field of the recorder service, so it is read with a null
		// owner.
		MediaRecorder recorder = (MediaRecorder) field(LanveriaKefuIMRecorderService.class, null, "recorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());
		File file = new File(shadow.getOutputPath());
		assertEquals(IMFileHelper.getVoiceDir(vip), file.getParentFile());
		// 32 lowercase hex characters, "_to_", digits, then ".amr".
		assertTrue(file.getName(), file.getName().matches("[0-9a-f]{32}_to_[0-9]+\\.amr"));
		// 1100 ms is just over the one-second minimum; recordSeconds later reads 1.
		Thread.sleep(1100);
		touch(MotionEvent.ACTION_UP, 10);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		LuaDriver.advance(200);
		// Exactly one publish to the chat action topic; a second would mean a duplicate send.
		await(() -> servers.count(PREFIX + "/act/chat {") == 1);
		assertEquals(1, servers.count("\"type\":3,\"content\":\""));
		// org.json writes "/" as "\/", so the upload reply's file name appears escaped in the
		// payload.
		assertEquals(1, servers.count("\\/up\\/v.amr\""));
		MqttMessage sent = null;
		// The last outgoing voice message in the adapter is the one just sent.
		for (MqttMessage message : vip.getChatAdapter().getMessages()) {
			if (message.getType() == MqttMessage.Type.VOICE && message.getDirect() == MqttMessage.Direct.SEND)
				sent = message;
		}
		assertEquals(file.getAbsolutePath(), sent.getSourceRealPath(vip));
		assertEquals(1, vip.getRecordSeconds());
	}

	@Test
	public void aSentVoiceIsServedFromItsUrlByTheSupportServer() throws Exception {
		// Points uploads at the support server instead of this test's dispatcher, so the sent
		// content is a URL that really serves the file.
		System.setProperty(ServerSetting.HTTP_PROPERTY, servers.support.httpUri());
		press();
		MediaRecorder recorder = (MediaRecorder) field(LanveriaKefuIMRecorderService.class, null, "recorder");
		// The shadow recorder writes no audio, so three known bytes are put in the output file for
		// the download to be compared against.
		Files.write(Paths.get(shadowOf(recorder).getOutputPath()), new byte[] { 1, 2, 3 });
		Thread.sleep(1100);
		touch(MotionEvent.ACTION_UP, 10);
		LuaDriver.advance(200);
		await(() -> servers.count(PREFIX + "/act/chat {") == 1);
		String sent = servers.support.received().stream().filter(m -> m.contains("/act/chat {")).findFirst().get();
		// The received string starts with the topic; parsing begins at the first "{" to read the
		// JSON body.
		try (InputStream in = new URL(new JSONObject(sent.substring(sent.indexOf('{'))).getString("content")).openStream()) {
			assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		}
	}

	@Test
	public void tooShortTooLongAndDraggedUpRecordingsAreDropped() throws Exception {
		// 300 ms is under the one-second minimum.
		hold(300, 10);
		assertTrue(onScreen(R.id.appkefu_voice_record_hint_text_short_layout));
		// A new recording starts, shown by the "recording" hint.
		press();
		assertTrue(onScreen(R.id.appkefu_voice_record_hint_text_record_layout));
		Field start = VipChatActivity.class.getDeclaredField("recordStartTime");
		start.setAccessible(true);
		// Moving the start 61 s back makes this release count as too long without waiting a
		// minute.
		start.setLong(vip, start.getLong(vip) - 61000);
		touch(MotionEvent.ACTION_UP, 10);
		assertTrue(onScreen(R.id.appkefu_voice_record_hint_text_long_layout));
		// A press too soon after is ignored; dragging up then shows only "release to cancel".
		touch(MotionEvent.ACTION_DOWN, 10);
		// Moving to y = -40 is the drag-up gesture.
		touch(MotionEvent.ACTION_MOVE, -40);
		assertEquals(View.VISIBLE, visibility(R.id.appkefu_voice_record_hint_text_cancel_layout));
		assertNotEquals(View.VISIBLE, visibility(R.id.appkefu_voice_record_hint_text_long_layout));
		touch(MotionEvent.ACTION_UP, -40);
		// press waits out the debounce, so this recording really starts, lasts 1100 ms and is
		// cancelled by releasing above the button.
		press();
		Thread.sleep(1100);
		touch(MotionEvent.ACTION_MOVE, -40);
		assertTrue(onScreen(R.id.appkefu_voice_record_hint_text_cancel_layout));
		touch(MotionEvent.ACTION_UP, -40);
		LuaDriver.advance(1000);
		// None of the four attempts may leave a file; the message lists any that remain.
		assertEquals(Arrays.toString(voiceFiles()), 0, voiceFiles().length);
		assertEquals(0, servers.count("/act/chat {"));
	}

	@Test
	public void theServicesRecordingStateReachesTheChatAndMusicPauses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		boolean flagged = false;
		// Looks for the receiver registered for the recorder service's broadcast action and reads
		// its flags.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.intentFilter.hasAction(LanveriaKefuIMRecorderService.BROADCAST_ACTION))
				flagged = (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0;
		}
		// A receiver of an app's own action needs the flag from targetSdk 34 on.
		assertTrue(flagged);
		// Clears earlier service starts, so the next pops see only those caused by pause and
		// resume.
		shadowOf(app).clearStartedServices();
		press();
		String music = null;
		// The last music-service command broadcast must be "pause".
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.music.musicservicecommand".equals(sent.getAction()))
				music = sent.getStringExtra("command");
		}
		assertEquals("pause", music);
		LuaDriver.settle();
		// The service's broadcast set the chat's recorder to state 1: a pause keeps the recording.
		chat.pause();
		assertTrue(LanveriaKefuIMRecorderService.isRecording());
		// Pausing while recording starts the service with action_type 3, and resuming with 4.
		Intent away = shadowOf(app).getNextStartedService();
		assertEquals(3, away.getIntExtra("action_type", 0));
		// Robolectric records started services without running them, so the service is built and
		// given the intent by hand.
		Robolectric.buildService(LanveriaKefuIMRecorderService.class, away).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(LanveriaKefuIMRecorderService.NOTIFICATION_ID));
		chat.resume();
		Intent back = shadowOf(app).getNextStartedService();
		assertEquals(4, back.getIntExtra("action_type", 0));
		Robolectric.buildService(LanveriaKefuIMRecorderService.class, back).create().startCommand(0, 2);
		// Running the resume intent removes the notification posted on pause.
		assertNull(shadowOf(notifications).getNotification(LanveriaKefuIMRecorderService.NOTIFICATION_ID));
		touch(MotionEvent.ACTION_UP, 10);
		assertFalse(LanveriaKefuIMRecorderService.isRecording());
		LuaDriver.settle();
		// Not recording any more: a pause sends nothing to the service.
		chat.pause();
		// null means no service was started at all.
		assertNull(shadowOf(app).getNextStartedService());
		chat.resume();
	}

	@Test
	public void aReceivedVoiceMessagePlaysWhenTapped() throws Exception {
		String url = "http://127.0.0.1:9/up/agent.amr";
		// The agent pushes a type-3 message with voiceLength 1 on the chat message topic.
		servers.support.send(PREFIX, "/msg/chat", "{\"id\":9,\"type\":3,\"from\":\"agent\",\"time\":5,\"content\":\""
				+ url + "\",\"voiceLength\":1}");
		// Waits until the newest adapter item is a voice message, not merely until one arrives.
		await(() -> vip.getChatAdapter().getCount() > 0 && vip.getChatAdapter().getItem(
				vip.getChatAdapter().getCount() - 1).getType() == MqttMessage.Type.VOICE);
		int position = vip.getChatAdapter().getCount() - 1;
		// getView builds a fresh row; its first child takes the tap.
		ViewGroup row = (ViewGroup) vip.getChatAdapter().getView(position, null, vip.getListView());
		row.getChildAt(0).performClick();
		// The adapter keeps its player in a private field.
		MediaPlayer player = (MediaPlayer) field(vip.getChatAdapter().getClass(), vip.getChatAdapter(), "player");
		LuaDriver.settle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		LuaDriver.advance(1000);
		// A second after starting, the player must have been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void noCardOrAFullStoreShowsItsMessageAndRecordsNothing() throws Exception {
		// With storage unmounted a full hold only shows the insert-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		hold(1100, 10);
		assertEquals(vip.getString(R.string.appkefu_insert_sd_card), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 10 available blocks instead of 1000 triggers the storage-full toast.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
		hold(1100, 10);
		assertEquals(vip.getString(R.string.appkefu_storage_is_full), ShadowToast.getTextOfLatestToast());
		// Neither attempt leaves a file or a publish.
		assertEquals(0, voiceFiles().length);
		assertEquals(0, servers.count("/act/chat {"));
	}

	@Test
	public void theSessionEndingWhileRecordingDropsTheRecording() throws Exception {
		// Held past the minimum, so only the session end can drop it.
		press();
		Thread.sleep(1100);
		// The agent ends the session while the button is still down.
		servers.support.send(PREFIX, "/msg/function", "{\"func\":\"end\"}");
		await(() -> !LanveriaKefuIMRecorderService.isRecording());
		assertEquals(View.GONE, visibility(R.id.appkefu_voice_record_hintview));
		// The late release must not send what was recorded before the end.
		touch(MotionEvent.ACTION_UP, 10);
		LuaDriver.advance(1000);
		assertEquals(0, voiceFiles().length);
		assertEquals(0, servers.count("/act/chat {"));
	}
}
