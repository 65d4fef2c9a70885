/*
 * Exercises the voice feature end to end. VoiceManager commands go through LuaDriver, the app's
 * Speex socket talks to a local VoiceServer, and Peer objects act as other players by writing raw
 * protocol frames. setUp fakes the microphone with a tone and counts every PCM byte written to
 * audio tracks, so recording, sending, receiving and playback can be checked by counts. Results
 * arrive as JSON events under VoiceManager's respond group, which awaitEvent polls while pump
 * moves the game clock; tearDown closes peers, exits the voice session and stops the server.
 */
package com.lanveria.entity.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioTrack;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.voice.socket.base.AbstractDataPacket;
import com.lanveria.entity.voice.socket.base.SocketImpl;
import com.lanveria.entity.voice.socket.speex.CmdSender_Speex;
import com.lanveria.entity.voice.socket.speex.DataPacket_Speex;
import com.lanveria.entity.voice.socket.speex.SocketImpl_Speex;
import com.lanveria.entity.voice.socket.speex.SpeexInfo;
import com.lanveria.made.AppActivity;
import com.lanveria.start.LuaDriver;
import com.lanveria.stub.voice.VoiceServer;
import com.lanveria.stub.voice.VoiceServer.Body;
import com.lanveria.stub.voice.VoiceServer.Packet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Voice messages through Lua's VoiceManager commands, the app's socket and codec, against the
 * voice server's stand-in; other players are plain protocol clients (Peer).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	private static final String VM = "com.lanveria.entity.voice.VoiceManager";
	/**
	 * Every voice event is written under this key, which serves as both the group and the field
	 * name.
	 */
	private static final String GROUP = VoiceManager.LUA_RESPOND_GROUP;
	private static final long ME = 101;
	private static final int ROOM = 7;

	private Game game;
	private VoiceServer server;
	private final List<Peer> peers = new ArrayList<Peer>();
	/** PCM bytes written to audio tracks. */
	private final AtomicInteger played = new AtomicInteger();
	/**
	 * Adds each write's byte count; a two-chunk clip from sendClip should add 2 * 3200 = 6400.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener playedListener =
			(track, data, format) -> played.addAndGet(data.length);

	@Before
	public void setUp() throws Exception {
		game = LuaDriver.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// resetState clears SpeexManager state that an earlier test may have left behind.
		SpeexManager.resetState();
		// The microphone: a 440 Hz tone, one buffer every 20 ms.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int off, int len, boolean blocking) {
				// The 20 ms sleep paces reads so the record thread does not read as fast as it
				// can.
				sleep(20);
				fillTone(data, off, len);
				return len;
			}
		});
		ShadowAudioTrack.addAudioDataListener(playedListener);
		// Asks for port 0; clients connect to whatever getPort reports.
		server = new VoiceServer(0).start();
		command("setAutoPlay", "{\"auto\":1}");
		command("setShielding", "{\"mtype\":0}");
		command("updateUids", "{\"uids\":\"\",\"playIds\":\"\"}");
		// Clears any event the setup commands left, so awaitEvent only matches later ones.
		clearEvent();
	}

	@After
	public void tearDown() {
		for (Peer p : peers)
			p.close();
		// server is null only if setUp failed before starting it; in that case there is nothing
		// more to stop.
		if (server == null)
			return;
		if (SpeexInfo.speexManager.getmSender_Speex() != null) {
			// Exits only while a sender exists, and waits for it to go so the next test starts
			// without a live session.
			command("exitSpeex", "{}");
			pump(() -> SpeexInfo.speexManager.getmSender_Speex() == null);
		}
		server.close();
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.removeAudioDataListener(playedListener);
	}

	// ---- job 1: connect and log in ----

	@Test
	public void openSpeexLogsIntoTheRoom() {
		open(ME);
		assertEquals(1, count(VoiceServer.LOGIN));
	}

	@Test
	public void refusedLoginGives404AndTheNextLoginGoesOnTheOpenConnection() {
		// mid 0 is refused with connect 404; the following open must still log in, giving two
		// LOGINs in all.
		openSpeex(0, server.getPort());
		awaitEvent("\"action\":\"3\"", "\"connect\":\"404\"");
		clearEvent();
		open(ME);
		assertEquals(2, count(VoiceServer.LOGIN));
	}

	@Test
	public void a64BitValueReadsBackAsWritten() throws Exception {
		open(ME);
		// Every byte differs, so a swapped or truncated half would fail.
		long big = 0x0123456789ABCDEFL;
		DataPacket_Speex p = DataPacket_Speex.allocPacket();
		p.writeBegin(VoiceServer.LOGIN, 2, 1);
		p.writeInt64(big);
		p.writeEnd();
		// The packet is parsed as the server would parse it, then read back by the packet itself
		// once setReadLength marks the written length readable.
		Packet atServer = Packet.read(new ByteArrayInputStream(p.getBuffer(), 0, p.getLength()));
		assertEquals(big, atServer.reader().getLong());
		p.setReadLength(p.getLength());
		p.readBegin();
		assertEquals(big, p.readInt64());
		p.Recycle();
	}

	// ---- job 2: record and send ----

	@Test
	public void sendVoiceCountsEveryPlayerItNames() throws Exception {
		open(ME);
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Backlog 1 and a 10 s accept timeout keep a missed connect from hanging the test.
			listener.setSoTimeout(10000);
			// Points the sender at this listener instead of VoiceServer, so its raw frames can be
			// read.
			SpeexInfo.setIp("127.0.0.1");
			SpeexInfo.setPort(listener.getLocalPort());
			CmdSender_Speex sender = new CmdSender_Speex(game);
			sender.sendLogin((short) 1006, ME, ROOM, "ann", "demo", "demo");
			try (Socket client = listener.accept()) {
				sender.sendVoice(new byte[] { 1, 2, 3 }, new int[] { 202, 303 });
				Packet p;
				// Skips earlier frames, such as the login, until the frame with command 0x1003
				// arrives.
				do {
					p = Packet.read(client.getInputStream());
				} while (p.cmd != 0x1003);
				VoiceServer.Reader r = p.reader();
				// The body is one skipped byte, the count of named players (2), each id as an int
				// in order, then a closing byte 1.
				r.get();
				assertEquals(2, r.getShort());
				assertEquals(202, r.getInt());
				assertEquals(303, r.getInt());
				assertEquals(1, r.get());
			}
			sender.close();
		}
	}

	@Test
	public void recordedClipReachesTheChosenPlayer() throws Exception {
		Peer bob = peer(202);
		open(ME);
		command("updateUids", "{\"uids\":\"202\",\"playIds\":\"\"}");
		command("startRecord", "{\"uids\":\"202\"}");
		Packet begin = bob.await(VoiceServer.BEGIN_PUSH);
		bob.await(VoiceServer.TRANS_PUSH);
		command("recordOver", "{}");
		Packet end = bob.await(VoiceServer.END_PUSH);
		// The BEGIN_PUSH body is the sender id, two bytes, two ints, a string, then the clip key;
		// END_PUSH repeats that key first.
		VoiceServer.Reader b = begin.reader();
		assertEquals((int) ME, b.getInt());
		b.get();
		b.get();
		b.getInt();
		b.getInt();
		b.string();
		String key = b.string();
		assertEquals(key, end.reader().string());
		// the chunk is Speex that decodes to the tone
		VoiceServer.Reader t = bob.first(VoiceServer.TRANS_PUSH).reader();
		t.string();
		t.getInt();
		byte[] chunk = t.bytes();
		// create is called before decode, just as sendClip calls it before encode.
		game.create();
		byte[] pcm = game.decode(chunk, chunk.length);
		// Every 38 chunk bytes must decode to 320 PCM bytes; for example, a 76-byte chunk gives
		// 640.
		assertEquals(chunk.length / 38 * 320, pcm.length);
		// A mean absolute sample above 1000 shows the tone survived the round trip.
		assertTrue(loudness(pcm) > 1000);
		// The record thread must finish before the server's SEGMENT_END count is final.
		pump(() -> !SpeexInfo.speexManager.mRecordThread.isAlive());
		assertEquals(1, count(VoiceServer.SEGMENT_END));
	}

	@Test
	public void startPlayTypeZeroEndsTheRecordingWithItsLength() throws Exception {
		Peer bob = peer(202);
		open(ME);
		command("startRecord", "{\"uids\":\"202\"}");
		bob.await(VoiceServer.TRANS_PUSH);
		// About 1.6 s of recording, so the length in END_PUSH reaches at least 2.
		Thread.sleep(1600);
		// mtype 0 with an empty key ends the recording instead of playing a clip.
		command("startPlay", "{\"mKey\":\"\",\"mtype\":0}");
		VoiceServer.Reader end = bob.await(VoiceServer.END_PUSH).reader();
		end.string();
		assertTrue(end.getShort() >= 2);
		pump(() -> !SpeexInfo.speexManager.mRecordThread.isAlive());
		assertFalse(SpeexManager.isSendSpeexIng);
	}

	@Test
	public void failedRecordingSendsNoEnd() {
		AtomicInteger reads = new AtomicInteger();
		// Replaces the tone source so that every read throws.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int off, int len, boolean blocking) {
				reads.incrementAndGet();
				throw new IllegalStateException("no microphone");
			}
		});
		open(ME);
		command("startRecord", "{\"uids\":\"\"}");
		// Waits until the record thread has tried at least one read before ending it.
		pump(() -> reads.get() > 0);
		command("recordOver", "{}");
		pump(() -> !SpeexInfo.speexManager.mRecordThread.isAlive());
		// An extra 300 ms, so a late SEGMENT_END would have reached the server before counting.
		sleep(300);
		assertEquals(1, count(VoiceServer.SEGMENT_BEGIN));
		assertEquals(0, count(VoiceServer.SEGMENT_END));
	}

	// ---- job 3: receive ----

	@Test
	public void clipFromAnotherPlayerAutoPlaysOrWaits() throws Exception {
		Peer bob = peer(202);
		open(ME);
		String first = bob.sendClip(ME);
		JSONObject evt = awaitEvent("\"mKey\":\"" + first + "\"");
		assertEquals("1", evt.getString("action"));
		assertEquals("202", evt.getString("uid"));
		assertEquals("1", evt.getString("nSec"));
		assertEquals("1", evt.getString("isPlay"));
		// Auto-play is on from setUp, so both chunks play: 2 * 3200 = 6400 bytes.
		pump(() -> played.get() == 2 * 3200);

		command("setAutoPlay", "{\"auto\":0}");
		String second = bob.sendClip(ME);
		// With auto-play off, the second clip is reported with isPlay 0, stored with state 0, and
		// adds nothing to played.
		assertEquals("0", awaitEvent("\"mKey\":\"" + second + "\"").getString("isPlay"));
		assertEquals(Integer.valueOf(0), SpeexInfo.speexManager.mKeyStateMap.get(second));
		assertEquals(2 * 3200, played.get());
	}

	@Test
	public void muteFilterHoldsBackClipsFromPlayersNotListed() throws Exception {
		Peer bob = peer(202);
		Peer carl = peer(303);
		open(ME);
		// Only 202 is listed in playIds; with shielding mtype 1, the clip from carl (303) must be
		// held back.
		command("updateUids", "{\"uids\":\"\",\"playIds\":\"202\"}");
		command("setShielding", "{\"mtype\":1}");
		int calls = LuaDriver.callCount();
		String held = carl.sendClip(ME);
		String shown = bob.sendClip(ME);
		awaitEvent("\"mKey\":\"" + shown + "\"");
		// Only bob's clip added a call into Lua, yet carl's clip is still stored under its key.
		assertEquals(calls + 1, LuaDriver.callCount());
		assertNotNull(SpeexInfo.speexManager.getmKeyToUserVoice().get(held));
	}

	@Test
	public void ownClipIsNotPlayedAfterARecording() throws Exception {
		Peer bob = peer(202);
		// A second client logged in as ME, so a clip can be sent as ourselves.
		Peer meElsewhere = peer(ME);
		open(ME);
		command("startRecord", "{\"uids\":\"202\"}");
		bob.await(VoiceServer.TRANS_PUSH);
		command("recordOver", "{}");
		pump(() -> !SpeexInfo.speexManager.mRecordThread.isAlive());
		// With no ids given, sendClip addresses the room.
		String own = meElsewhere.sendClip();
		String other = bob.sendClip(ME);
		awaitEvent("\"mKey\":\"" + other + "\"");
		// Once bob's later clip has been reported, our own clip must not be stored at all.
		assertNull(SpeexInfo.speexManager.getmKeyToUserVoice().get(own));
	}

	// ---- job 4: play a stored clip ----

	@Test
	public void storedClipPlaysPausesResumesAndStops() throws Exception {
		Peer bob = peer(202);
		open(ME);
		command("setAutoPlay", "{\"auto\":0}");
		String key = bob.sendClip(ME);
		awaitEvent("\"mKey\":\"" + key + "\"");
		// mtype 1 toggles: the first call plays, the second pauses (state 2), the third resumes;
		// mtype 3 stops (state 3).
		String play = "{\"mKey\":\"" + key + "\",\"mtype\":1}";
		command("startPlay", play);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, SpeexInfo.track.getPlayState());
		assertEquals(2 * 3200, played.get());
		command("startPlay", play);
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, SpeexInfo.track.getPlayState());
		assertEquals(Integer.valueOf(2), SpeexInfo.speexManager.mKeyStateMap.get(key));
		command("startPlay", play);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, SpeexInfo.track.getPlayState());
		command("startPlay", "{\"mKey\":\"" + key + "\",\"mtype\":3}");
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, SpeexInfo.track.getPlayState());
		assertEquals(Integer.valueOf(3), SpeexInfo.speexManager.mKeyStateMap.get(key));
		// a clip this session never received plays nothing
		new VoiceManager().startPlay("", "{\"mKey\":\"unknown\",\"mtype\":1}");
		assertEquals(2 * 3200, played.get());
	}

	// ---- job 5: leave, shut down, trim ----

	@Test
	public void logoutLeavesTheRoomAndRecordingThenAsksToConnect() {
		open(ME);
		command("logoutSpeex", "{}");
		// The wait ends when getmSender_Speex returns null after logoutSpeex.
		pump(() -> SpeexInfo.speexManager.getmSender_Speex() == null);
		assertEquals(1, count(VoiceServer.LOGOUT));
		command("startRecord", "{\"uids\":\"\"}");
		// Recording after a logout yields an event with action 2 and msgType 1.
		awaitEvent("\"action\":\"2\"", "\"msgType\":\"1\"");
	}

	@Test
	public void exitSpeexLogsOutAndDropsTheClips() {
		open(ME);
		command("exitSpeex", "{}");
		pump(() -> SpeexInfo.speexManager.getmSender_Speex() == null);
		assertEquals(1, count(VoiceServer.LOGOUT));
		// exitSpeex also sets the clip map to null.
		assertNull(SpeexInfo.speexManager.getmKeyToUserVoice());
	}

	@Test
	public void afterExitWithoutAnAnswerTheNextRoomStillReceivesClips() throws Exception {
		open(ME);
		// The server is closed first, so the logout that exitSpeex sends gets no answer.
		server.close();
		command("exitSpeex", "{}");
		// A fresh server on a new port; bob and the second open both use it.
		server = new VoiceServer(0).start();
		Peer bob = peer(202);
		open(ME);
		String key = bob.sendClip(ME);
		awaitEvent("\"mKey\":\"" + key + "\"");
	}

	@Test
	public void initVoiceDirDeletesACacheOver60MB() throws Exception {
		File dir = new File(SDTools.getTempPath(), "voice");
		dir.mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(new File(dir, "big"), "rw")) {
			// 61 << 20 = 63,963,136 bytes, over the 60 MB limit; setLength sizes the file without
			// writing data.
			f.setLength(61L << 20);
		}
		command("initVoiceDir", "{}");
		// The whole voice directory is expected to be deleted.
		pump(() -> !dir.exists());
	}

	// ---- job 6: keep-alive and reconnect ----

	@Test
	public void heartbeatsKeepTheConnectionAndADroppedOneReconnects() {
		open(ME);
		// Each 15 s advance of the game clock should send one client heartbeat.
		LuaDriver.advance(15000);
		pump(() -> count(VoiceServer.CLIENT_HEART) >= 1);
		LuaDriver.advance(15000);
		pump(() -> count(VoiceServer.CLIENT_HEART) >= 2);
		// The heartbeats kept the first connection alive: there is still only one LOGIN.
		assertEquals(1, count(VoiceServer.LOGIN));
		clearEvent();
		// Dropping the connection must bring a reconnect that logs in again, making the LOGIN
		// count 2.
		server.dropClients();
		awaitEvent("\"action\":\"3\"", "\"connect\":\"200\"");
		assertEquals(2, count(VoiceServer.LOGIN));
	}

	@Test
	public void closedSocketOpensAgain() throws Exception {
		open(ME);
		Events ev = new Events();
		// The anonymous subclass sets needLoginTimeOutCheck in its instance initializer.
		SocketImpl_Speex s = new SocketImpl_Speex() {
			{
				needLoginTimeOutCheck = true;
			}
		};
		reopen(s, ev, 1);
		// Two closes and three opens check that open works both before and after a pending close
		// has run.
		s.close();
		reopen(s, ev, 2); // before the close has run
		s.close();
		sleep(300);
		reopen(s, ev, 3); // after it has run
		DataPacket_Speex logout = DataPacket_Speex.allocPacket();
		logout.writeBegin(VoiceServer.LOGOUT, 2, 1);
		logout.writeEnd();
		s.sendCmd(logout);
		pump(() -> ev.failed.contains(3)); // the delayed close after a logout
		sleep(300);
		reopen(s, ev, 4);
		// A heartbeat on the fourth connection must get a SERVER_HEART back.
		s.sendCmd(DataPacket_Speex.allocPacket().writeHeartPacket());
		pump(() -> ev.packets.contains(VoiceServer.SERVER_HEART));
		s.close();
	}

	@Test
	public void idleLimitWithNoListenerReconnects() throws Exception {
		open(ME);
		// Accepts connections but never answers, so only the idle checks can end the first one.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			List<Socket> accepted = new CopyOnWriteArrayList<Socket>();
			Thread t = new Thread(() -> {
				try {
					while (true)
						accepted.add(silent.accept());
				} catch (IOException e) {
					// closed
				}
			});
			// Made a daemon so the accept loop cannot keep the JVM alive; closing silent ends the
			// loop.
			t.setDaemon(true);
			t.start();
			SocketImpl_Speex s = new SocketImpl_Speex();
			s.open("127.0.0.1", silent.getLocalPort());
			// a heartbeat after 15 s, then three idle checks of 20 s without an answer
			for (int i = 0; i < 120 && accepted.size() < 2; i++) {
				LuaDriver.advance(1000);
				sleep(20);
			}
			// Exactly two connections: the first open and one reconnect.
			assertEquals(2, accepted.size());
			s.close();
			for (Socket a : accepted)
				a.close();
		}
	}

	@Test
	public void sendWhileTheServerIsDownStopsAfterTheTries() throws Exception {
		open(ME);
		int port;
		// Borrows a free port and closes it at once, so nothing listens there.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Events ev = new Events();
		SocketImpl_Speex s = new SocketImpl_Speex();
		// 50 ms between tries, so all of them finish within the 1 s wait.
		s.SOCKET_RECONNECT_MILLIS = 50;
		s.setSocketEvent(ev);
		s.open("127.0.0.1", port);
		s.sendCmd(DataPacket_Speex.allocPacket().writeHeartPacket());
		pump(() -> ev.failed.contains(1));
		sleep(1000);
		// Three reconnect tries, followed by exactly one onFailed(1).
		assertEquals(3, ev.reconnects.get());
		assertEquals(1, Collections.frequency(ev.failed, 1));
		s.close();
	}

	// ---- helpers ----

	private void reopen(SocketImpl s, Events ev, int times) {
		s.setSocketEvent(ev);
		s.open("127.0.0.1", server.getPort());
		// Each call expects exactly one more onConnected, so times is the running total on ev.
		pump(() -> ev.connected.get() == times);
	}

	/** What a socket tells its listener. */
	private static class Events implements SocketImpl.OnSocketEvent {
		/**
		 * Socket threads add to these while the test thread reads them, hence the atomics and
		 * copy-on-write lists.
		 */
		final AtomicInteger connected = new AtomicInteger();
		final AtomicInteger reconnects = new AtomicInteger();
		final List<Integer> failed = new CopyOnWriteArrayList<Integer>();
		final List<Integer> packets = new CopyOnWriteArrayList<Integer>();

		public void onServerPacket(int cmd, AbstractDataPacket packet) {
			packets.add(cmd);
			// Only the command is kept; the packet is recycled at once.
			packet.Recycle();
		}

		public void onConnected() {
			connected.incrementAndGet();
		}

		public void onReconnect(int num) {
			reconnects.incrementAndGet();
		}

		public void onFailed(int type) {
			failed.add(type);
		}

		public void onConnectivity(int status) {
		}
	}

	private void open(long mid) {
		openSpeex(mid, server.getPort());
		// Blocks until the connect 200 event, then clears it so it cannot satisfy a later wait.
		awaitEvent("\"action\":\"3\"", "\"connect\":\"200\"");
		clearEvent();
	}

	private static void openSpeex(long mid, int port) {
		command("openSpeex", "{\"gameId\":1006,\"mid\":" + mid + ",\"roomId\":" + ROOM
				+ ",\"nick\":\"ann\",\"ip\":\"127.0.0.1\",\"port\":" + port + "}");
	}

	private static void command(String method, String json) {
		LuaDriver.command(VM, method, "voice", json);
	}

	private int count(int cmd) {
		// Counts the frames with one command among everything the server received.
		return Collections.frequency(server.received, cmd);
	}

	private static void clearEvent() {
		// Runs on the Lua side through onLua and writes an empty string as the current event.
		LuaDriver.onLua(() -> AppActivity.dict_set_string(GROUP, GROUP, ""));
	}

	private static JSONObject awaitEvent(String... parts) {
		String[] evt = new String[1];
		// Polls until the latest event contains every part; a null event never matches.
		pump(() -> {
			evt[0] = LuaDriver.dict(GROUP, GROUP);
			for (String part : parts) {
				if (evt[0] == null || !evt[0].contains(part))
					return false;
			}
			return true;
		});
		try {
			// A parse failure becomes a test failure.
			return new JSONObject(evt[0]);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the game's clock (and so its voice tick) until the condition holds. */
	private static void pump(BooleanSupplier condition) {
		// Allows at most 20 s of wall-clock time, whatever the game clock shows.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Each round moves the game clock 100 ms and sleeps 10 ms for the socket threads.
			LuaDriver.advance(100);
			sleep(10);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static void fillTone(byte[] data, int off, int len) {
		// Writes 16-bit little-endian samples at 8000 per second, with sample index i / 2. For
		// example, i = 2 gives 8000 * sin(2π * 440 / 8000) ≈ 2710. An odd last byte is left
		// unchanged.
		for (int i = 0; i + 1 < len; i += 2) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i / 2) / 8000.0));
			data[off + i] = (byte) s;
			data[off + i + 1] = (byte) (s >> 8);
		}
	}

	private static double loudness(byte[] pcm) {
		double sum = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			// The low byte is masked and the high byte sign-extended by the shift: bytes 0x10 and
			// 0xFF give -240.
			short s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			sum += Math.abs(s);
		}
		// Returns the mean absolute sample; an empty array gives 0 / 0, which is NaN.
		return sum / (pcm.length / 2);
	}

	private Peer peer(long uid) throws IOException {
		Peer p = new Peer(server.getPort(), uid);
		peers.add(p);
		// Returns only after the server has confirmed the peer's login.
		p.await(VoiceServer.LOGIN_SUCCESS);
		return p;
	}

	/** Another player's client, logged into the same room. */
	private class Peer {
		final Socket socket;
		final List<Packet> got = new CopyOnWriteArrayList<Packet>();
		int seq;
		int clips;
		final long uid;

		Peer(int port, long uid) throws IOException {
			this.uid = uid;
			socket = new Socket("127.0.0.1", port);
			Thread reader = new Thread(() -> {
				try {
					Packet p;
					// Collects frames until the stream ends or the socket closes.
					while ((p = Packet.read(socket.getInputStream())) != null)
						got.add(p);
				} catch (IOException e) {
					// closed
				}
			});
			reader.setDaemon(true);
			reader.start();
			// Logs in to ROOM with game 1006 and nick p<uid>, matching the values openSpeex sends
			// for the app.
			send(VoiceServer.LOGIN, new Body().putShort((short) 1006).putLong(uid).putInt(ROOM)
					.putString("p" + uid).putString("demo").putString("demo"));
		}

		void send(int cmd, Body body) throws IOException {
			socket.getOutputStream().write(Packet.frame(cmd, seq++, body.toByteArray()));
		}

		/** Sends two chunks of 0.2 s of tone to the players given (none: the room); returns the key. */
		String sendClip(long... to) throws IOException {
			// The peer id, clip counter and nanoTime make each key unique across peers and tests.
			String key = "clip-" + uid + "-" + (++clips) + "-" + System.nanoTime();
			Body begin = new Body().putString(key).put((byte) 0).putShort((short) to.length);
			for (long id : to)
				begin.putInt((int) id);
			send(VoiceServer.SEGMENT_BEGIN, begin.put((byte) 2).putInt(1));
			// 3200 bytes = 1600 samples = 0.2 s of tone at 8000 samples per second.
			byte[] pcm = new byte[3200];
			fillTone(pcm, 0, pcm.length);
			game.create();
			for (int i = 0; i < 2; i++) {
				// clear runs before each encode so that getcontent holds only this chunk.
				game.clear();
				game.encode(pcm, pcm.length);
				send(VoiceServer.SEGMENT_TRANS,
						new Body().putString(key).putInt(2 + i).putBytes(game.getcontent()));
			}
			send(VoiceServer.SEGMENT_END, new Body().putString(key).putShort((short) 1).putInt(4));
			return key;
		}

		Packet first(int cmd) {
			// Searches in arrival order, oldest first; returns null when no matching frame has
			// come.
			for (Packet p : got) {
				if (p.cmd == cmd)
					return p;
			}
			return null;
		}

		Packet await(int cmd) {
			pump(() -> first(cmd) != null);
			return first(cmd);
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}
}
