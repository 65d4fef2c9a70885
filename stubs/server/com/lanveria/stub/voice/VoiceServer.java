package com.lanveria.stub.voice;

import com.lanveria.entity.voice.socket.base.BufferEncrypt;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the game's voice server (not part of this program): plain TCP on this machine,
 * speaking the voice client's protocol (entity.voice.socket.speex): a 15-byte header and a
 * little-endian body mapped by BufferEncrypt's stand-in tables. It answers login (a login without
 * a user id is refused), logout and heartbeats, acknowledges each segment of a clip and relays the
 * clip to the other logged-in clients of the room (those the clip names, or all when it names
 * none). It keeps nothing on disk.
 *
 * Run: java -cp target/test-classes:target/classes com.lanveria.stub.voice.VoiceServer [port]
 */
public class VoiceServer {

	public static final int HEADER_SIZE = 15;

	public static final int LOGIN = 0x1001;
	public static final int LOGOUT = 0x1002;
	public static final int SEGMENT_BEGIN = 0x1010;
	public static final int SEGMENT_TRANS = 0x1011;
	public static final int SEGMENT_END = 0x1012;
	public static final int CLIENT_HEART = 0x7002;
	public static final int LOGIN_SUCCESS = 0x2001;
	public static final int LOGIN_FAILED = 0x2002;
	public static final int LOGOUT_SUCCESS = 0x2003;
	public static final int BEGIN_ACK = 0x2019;
	public static final int TRANS_ACK = 0x2020;
	public static final int END_ACK = 0x2021;
	public static final int BEGIN_PUSH = 0x2022;
	public static final int TRANS_PUSH = 0x2023;
	public static final int END_PUSH = 0x2024;
	public static final int SERVER_HEART = 0x7001;

	/** Commands received from all clients, in order. */
	public final List<Integer> received = new CopyOnWriteArrayList<Integer>();

	private final ServerSocket server;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	/** The recipients of each clip on its way, by key. */
	private final Map<String, List<Client>> clips = new ConcurrentHashMap<String, List<Client>>();

	public VoiceServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Accepts clients on a background thread. */
	public VoiceServer start() {
		Thread accept = new Thread(new Runnable() {
			public void run() {
				acceptClients();
			}
		}, "voice-accept");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	private void acceptClients() {
		while (!server.isClosed()) {
			try {
				Client client = new Client(server.accept());
				clients.add(client);
				Thread t = new Thread(client, "voice-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Drops every client connection, as a restarting server does. */
	public void dropClients() {
		for (Client client : clients)
			client.close();
	}

	public void close() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
		dropClients();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 14000;
		VoiceServer vs = new VoiceServer(port);
		System.out.println("voice server stand-in on 127.0.0.1:" + vs.getPort());
		vs.acceptClients();
	}

	private class Client implements Runnable {
		final Socket socket;
		OutputStream out;
		int seq;
		boolean loggedIn;
		long uid;
		int roomId;
		String nick = "";

		Client(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				out = socket.getOutputStream();
				InputStream in = socket.getInputStream();
				Packet p;
				while ((p = Packet.read(in)) != null) {
					received.add(p.cmd);
					handle(p);
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				clients.remove(this);
				close();
			}
		}

		void handle(Packet p) {
			Reader r = p.reader();
			switch (p.cmd) {
			case LOGIN:
				r.getShort();
				long mid = r.getLong();
				int room = r.getInt();
				String name = r.string();
				loggedIn = mid > 0;
				if (loggedIn) {
					uid = mid;
					roomId = room;
					nick = name;
				}
				send(loggedIn ? LOGIN_SUCCESS : LOGIN_FAILED, new Body());
				break;
			case LOGOUT:
				loggedIn = false;
				send(LOGOUT_SUCCESS, new Body());
				break;
			case CLIENT_HEART:
				send(SERVER_HEART, new Body());
				break;
			case SEGMENT_BEGIN: {
				String key = r.string();
				byte type = r.get();
				short n = r.getShort();
				List<Integer> uids = new ArrayList<Integer>();
				for (int i = 0; i < n; i++)
					uids.add(r.getInt());
				byte from = r.get();
				int sequence = r.getInt();
				List<Client> to = new ArrayList<Client>();
				for (Client c : clients) {
					if (c != this && c.loggedIn && c.roomId == roomId
							&& (uids.isEmpty() || uids.contains((int) c.uid)))
						to.add(c);
				}
				clips.put(key, to);
				send(BEGIN_ACK, new Body());
				push(to, BEGIN_PUSH, new Body().putInt((int) uid).put(type).put(from)
						.putInt((int) (System.currentTimeMillis() / 1000)).putInt(sequence)
						.putString(nick).putString(key));
				break;
			}
			case SEGMENT_TRANS: {
				String key = r.string();
				int sequence = r.getInt();
				byte[] chunk = r.bytes();
				send(TRANS_ACK, new Body());
				push(clips.get(key), TRANS_PUSH, new Body().putString(key).putInt(sequence).putBytes(chunk));
				break;
			}
			case SEGMENT_END: {
				String key = r.string();
				short sec = r.getShort();
				int sequence = r.getInt();
				send(END_ACK, new Body());
				push(clips.remove(key), END_PUSH, new Body().putString(key).putShort(sec).put((byte) sequence));
				break;
			}
			default:
				break;
			}
		}

		void push(List<Client> to, int cmd, Body body) {
			if (to == null)
				return;
			for (Client c : to)
				c.send(cmd, body);
		}

		synchronized void send(int cmd, Body body) {
			try {
				if (out != null)
					out.write(Packet.frame(cmd, seq++, body.toByteArray()));
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	/** One frame: command and decoded body. */
	public static class Packet {
		public final int cmd;
		public final byte[] body;

		Packet(int cmd, byte[] body) {
			this.cmd = cmd;
			this.body = body;
		}

		public Reader reader() {
			return new Reader(body);
		}

		/** The next frame, or null at the end of the stream. */
		public static Packet read(InputStream in) throws IOException {
			byte[] header = new byte[HEADER_SIZE];
			DataInputStream data = new DataInputStream(in);
			try {
				data.readFully(header);
			} catch (java.io.EOFException e) {
				return null;
			}
			ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
			int cmd = h.getShort(2) & 0xffff;
			int len = h.getInt(6);
			if (len < 0 || len >= 0x40000)
				throw new IOException("body length " + len);
			byte[] frame = new byte[HEADER_SIZE + len];
			data.readFully(frame, HEADER_SIZE, len);
			BufferEncrypt.CrevasseBuffer(frame, HEADER_SIZE, frame.length, header[10],
					BufferEncrypt.m_RecvByteMap);
			byte[] body = new byte[len];
			System.arraycopy(frame, HEADER_SIZE, body, 0, len);
			return new Packet(cmd, body);
		}

		/** Header (marker, command, version 1.1, length, check, sequence) and mapped body. */
		public static byte[] frame(int cmd, int seq, byte[] body) {
			ByteBuffer f = ByteBuffer.allocate(HEADER_SIZE + body.length).order(ByteOrder.LITTLE_ENDIAN);
			f.put((byte) 0x49).put((byte) 0x43).putShort((short) cmd).put((byte) 1).put((byte) 1)
					.putInt(body.length).put((byte) 0).putInt(seq).put(body);
			byte[] frame = f.array();
			frame[10] = (byte) BufferEncrypt.EncryptBuffer(frame, HEADER_SIZE, frame.length,
					BufferEncrypt.m_SendByteMap);
			return frame;
		}
	}

	/** Writes body fields as the client reads them. */
	public static class Body {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		public Body put(byte b) {
			out.write(b);
			return this;
		}

		public Body putShort(short s) {
			return put((byte) s).put((byte) (s >> 8));
		}

		public Body putInt(int i) {
			return putShort((short) i).putShort((short) (i >> 16));
		}

		public Body putLong(long l) {
			return putInt((int) l).putInt((int) (l >>> 32));
		}

		/** Length with the closing zero, text, zero. */
		public Body putString(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			putInt(b.length + 1);
			out.write(b, 0, b.length);
			return put((byte) 0);
		}

		public Body putBytes(byte[] b) {
			putInt(b.length);
			out.write(b, 0, b.length);
			return this;
		}

		public byte[] toByteArray() {
			return out.toByteArray();
		}
	}

	/** Reads body fields as the client writes them. */
	public static class Reader {
		private final ByteBuffer b;

		Reader(byte[] body) {
			b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		}

		public byte get() {
			return b.get();
		}

		public short getShort() {
			return b.getShort();
		}

		public int getInt() {
			return b.getInt();
		}

		public long getLong() {
			return b.getLong();
		}

		public String string() {
			int len = b.getInt();
			if (len < 1)
				return "";
			byte[] s = new byte[len - 1];
			b.get(s);
			b.get();
			return new String(s, StandardCharsets.UTF_8);
		}

		public byte[] bytes() {
			byte[] a = new byte[b.getInt()];
			b.get(a);
			return a;
		}
	}
}
