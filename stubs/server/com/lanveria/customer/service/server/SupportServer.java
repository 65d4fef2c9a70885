package com.lanveria.customer.service.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Stand-in for the customer-service support server, speaking the chat module's protocol: a Moquette
 * MQTT broker with a plain agent, and the HTTP paths the chat uses (offmsgnum, auth,
 * client/settings, chat/rating, upload, chat/history, and through SupportForms the advice, appeal
 * and report paths with their histories; an uploaded file is served back by GET at the path its
 * answer gives). The agent accepts every login (msg/loginresp code 0),
 * answers each chat message with one text message and acknowledges nothing else. Everything it is sent is kept (received()).
 * offmsgnum counts the agent's messages to the station that it has not read; it has read those it
 * acknowledged (act/chatack) and those served in its chat history.
 * Topics: kefu/gameId/siteId/stationId + /act/login, /act/chat, /act/logout, /act/chatack, ...
 */
public class SupportServer {

	private static final String AGENT = "agent";

	private final int mqttPort;
	private final int httpPort;
	private Server broker;
	private HttpServer http;
	private MqttClient agent;
	private volatile boolean answerLogins = true;
	private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** Chat messages by topic prefix, oldest first, each as the JSON the client reads. */
	private final Map<String, List<String>> history = Collections.synchronizedMap(new LinkedHashMap<String, List<String>>());
	/** The agent's messages the stations have read, as "prefix id". */
	private final Set<String> read = Collections.synchronizedSet(new HashSet<String>());
	private File uploads;
	private final SupportForms forms = new SupportForms();

	/**
	 * Ports 0 pick free ones.
	 */
	public SupportServer(int mqttPort, int httpPort) {
		this.mqttPort = mqttPort == 0 ? freePort() : mqttPort;
		this.httpPort = httpPort;
	}

	public static void main(String[] args) throws Exception {
		SupportServer server = new SupportServer(args.length > 0 ? Integer.parseInt(args[0]) : 3333,
				args.length > 1 ? Integer.parseInt(args[1]) : 1323);
		server.start(true);
		System.out.println("support server stand-in: MQTT " + server.mqttUri() + ", HTTP " + server.httpUri());
		System.out.println("point the app at it: -Dlanveria.kefu.mqtt=" + server.mqttUri() + " -Dlanveria.kefu.http="
				+ server.httpUri());
		Thread.currentThread().join();
	}

	/**
	 * Starts the broker and the agent, and with withHttp the HTTP paths too.
	 */
	public void start(boolean withHttp) throws Exception {
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", String.valueOf(mqttPort));
		config.setProperty("allow_anonymous", "true");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		broker = new Server();
		broker.startServer(config);
		agent = new MqttClient(mqttUri(), "kefu_support_agent", new MemoryPersistence());
		agent.setCallback(new MqttCallback() {
			public void connectionLost(Throwable cause) {
			}

			public void messageArrived(String topic, MqttMessage message) {
				onMessage(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
			}

			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(true);
		// A broker just started may drop the first connection: try a few times.
		for (int attempt = 1;; attempt++) {
			try {
				agent.connect(options);
				break;
			} catch (MqttException e) {
				if (attempt == 5) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		agent.subscribe(new String[] { "kefu/+/+/+/act/#", "kefu/+/+/+/msg/functionresp", "kefu/+/+/+/msg/chatreadyresp" },
				new int[] { 1, 1, 1 });
		if (withHttp) {
			startHttp();
		}
	}

	public void stop() {
		try {
			if (agent != null && agent.isConnected()) {
				agent.disconnect();
			}
			if (agent != null) {
				agent.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (http != null) {
			http.stop(0);
		}
		if (broker != null) {
			broker.stopServer();
		}
	}

	public String mqttUri() {
		return "tcp://127.0.0.1:" + mqttPort;
	}

	public String httpUri() {
		return "http://127.0.0.1:" + (http != null ? http.getAddress().getPort() : httpPort) + "/";
	}

	/**
	 * Every message the clients sent, as "topic payload", oldest first.
	 */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/**
	 * The advice, appeal and report paths, to answer what was sent.
	 */
	public SupportForms forms() {
		return forms;
	}

	/**
	 * Whether logins get their answer; false leaves the client waiting (its 5-second watchdog).
	 */
	public void setAnswerLogins(boolean answer) {
		answerLogins = answer;
	}

	/**
	 * Drops a client's connection, as a network loss would.
	 */
	public boolean disconnectClient(String clientId) {
		return broker.disconnectClient(clientId);
	}

	/**
	 * Sends the client of the station (topic prefix kefu/gid/sid/stationId) a message on a topic
	 * suffix such as /msg/function; a /msg/chat message is kept in the station's history.
	 */
	public void send(String prefix, String suffix, String json) throws Exception {
		if ("/msg/chat".equals(suffix)) {
			keep(prefix, withDirect(json, 0));
		}
		agent.publish(prefix + suffix, json.getBytes(StandardCharsets.UTF_8), 1, false);
	}

	private void onMessage(String topic, String payload) {
		received.add(topic + " " + payload);
		int act = topic.indexOf("/act/");
		if (act < 0) {
			return;
		}
		String prefix = topic.substring(0, act);
		String what = topic.substring(act);
		try {
			if ("/act/login".equals(what) && answerLogins) {
				send(prefix, "/msg/loginresp", "{\"code\":0}");
			} else if ("/act/chat".equals(what)) {
				keep(prefix, withDirect(payload, 1));
				String text = jsonValue(payload, "content");
				String reply = "{\"id\":" + ids.incrementAndGet() + ",\"type\":1,\"from\":\"" + AGENT
						+ "\",\"time\":" + System.currentTimeMillis() + ",\"content\":\"Received: "
						+ text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
				send(prefix, "/msg/chat", reply);
			} else if ("/act/chatack".equals(what)) {
				read.add(prefix + " " + jsonValue(payload, "id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void keep(String prefix, String json) {
		synchronized (history) {
			List<String> list = history.get(prefix);
			if (list == null) {
				list = new ArrayList<String>();
				history.put(prefix, list);
			}
			list.add(json);
		}
	}

	private static String withDirect(String json, int direct) {
		String body = json.trim();
		return body.substring(0, body.length() - 1) + ",\"direct\":" + direct + "}";
	}

	/**
	 * A string or number value of a flat JSON object (enough for the module's payloads).
	 */
	static String jsonValue(String json, String key) {
		String marker = "\"" + key + "\":";
		int at = json.indexOf(marker);
		if (at < 0) {
			return "";
		}
		int start = at + marker.length();
		if (json.charAt(start) == '"') {
			StringBuilder value = new StringBuilder();
			for (int i = start + 1; i < json.length() && json.charAt(i) != '"'; i++) {
				char c = json.charAt(i);
				if (c == '\\' && i + 1 < json.length()) {
					c = json.charAt(++i);
				}
				value.append(c);
			}
			return value.toString();
		}
		int end = start;
		while (end < json.length() && ",}".indexOf(json.charAt(end)) < 0) {
			end++;
		}
		return json.substring(start, end).trim();
	}

	private void startHttp() throws IOException {
		uploads = Files.createTempDirectory("kefu-uploads").toFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", exchange -> {
			try {
				answer(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, "{\"code\":-1}");
			}
		});
		http.start();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> values = form(exchange.getRequestURI().getRawQuery());
		if (!path.equals("upload")) {
			values.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		received.add("HTTP " + path + " " + values);
		String prefix = "kefu/" + values.get("gameId") + "/" + values.get("siteId") + "/" + values.get("stationId");
		if (forms.handles(path)) {
			reply(exchange, 200, forms.answer(path, prefix, values));
			return;
		}
		switch (path) {
		case "offmsgnum":
			reply(exchange, 200, "{\"code\":0,\"num\":" + unread(prefix) + "}");
			break;
		case "auth":
			reply(exchange, 200, "{\"code\":0,\"token\":\"local-" + values.get("stationId") + "\"}");
			break;
		case "client/settings":
			reply(exchange, 200, "{\"code\":0,\"data\":{\"modules\":{\"advise\":1,\"appeal\":1,\"report\":1,\"chat\":1,\"bot\":0}}}");
			break;
		case "chat/rating":
			reply(exchange, 200, "{\"code\":0,\"desc\":\"thanks\"}");
			break;
		case "upload":
			File file = new File(uploads, ids.incrementAndGet() + ".bin");
			Files.write(file.toPath(), filePart(exchange, body));
			reply(exchange, 200, "{\"code\":0,\"desc\":\"ok\",\"file\":\"uploads/" + file.getName() + "\"}");
			break;
		case "chat/history":
			reply(exchange, 200, "{\"code\":0,\"data\":" + page(prefix, values) + "}");
			break;
		default:
			File kept = new File(uploads, new File(path).getName());
			if (path.startsWith("uploads/") && kept.isFile()) {
				reply(exchange, 200, "application/octet-stream", Files.readAllBytes(kept.toPath()));
			} else {
				reply(exchange, 404, "{\"code\":-1,\"desc\":\"unknown path\"}");
			}
		}
	}

	/**
	 * How many of the agent's messages to the station it has not read.
	 */
	private int unread(String prefix) {
		int n = 0;
		synchronized (history) {
			for (String message : history.getOrDefault(prefix, new ArrayList<String>())) {
				if ("0".equals(jsonValue(message, "direct")) && !read.contains(prefix + " " + jsonValue(message, "id"))) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * The content of the multipart body's part named "file" (the upload form's file field).
	 */
	private static byte[] filePart(HttpExchange exchange, byte[] body) {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + type.replaceFirst(".*boundary=", "")))) {
			int start = part.indexOf("\r\n\r\n");
			if (start > 0 && part.substring(0, start).contains("name=\"file\"")) {
				return part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return new byte[0];
	}

	/**
	 * At most limit messages before the time given (0: the newest), oldest first.
	 */
	private String page(String prefix, Map<String, String> values) {
		long before = Long.parseLong(values.getOrDefault("time", "0"));
		int limit = Integer.parseInt(values.getOrDefault("limit", "10"));
		List<String> page = new ArrayList<String>();
		synchronized (history) {
			List<String> all = history.containsKey(prefix) ? history.get(prefix) : new ArrayList<String>();
			for (int i = all.size() - 1; i >= 0 && page.size() < limit; i--) {
				if (before == 0 || Long.parseLong(jsonValue(all.get(i), "time")) < before) {
					page.add(0, all.get(i));
					read.add(prefix + " " + jsonValue(all.get(i), "id"));
				}
			}
		}
		return "[" + String.join(",", page) + "]";
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return values;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		reply(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static int freePort() {
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
