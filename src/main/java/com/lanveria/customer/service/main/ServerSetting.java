package com.lanveria.customer.service.main;

import okhttp3.HttpUrl;

/**
 * The setting that points the module at another support server (e.g. the stand-in on this
 * machine) without touching the hosts in Constant: the system properties lanveria.kefu.http (an
 * HTTP base such as http://127.0.0.1:1323/, which takes the place of every request's scheme, host
 * and port, and of the upload host in a sent file's URL) and lanveria.kefu.mqtt (a broker URI
 * such as tcp://127.0.0.1:3333, which takes the place of the chat's host, port and SSL choice).
 * Unset, the hosts of Constant are used.
 */
public class ServerSetting {

	public static final String HTTP_PROPERTY = "lanveria.kefu.http";
	public static final String MQTT_PROPERTY = "lanveria.kefu.mqtt";

	/**
	 * The request URL, on the set server if there is one.
	 */
	public static String http(String url) {
		String base = System.getProperty(HTTP_PROPERTY);
		HttpUrl parsed = HttpUrl.parse(url);
		HttpUrl server = base == null || base.isEmpty() ? null : HttpUrl.parse(base);
		if (server == null || parsed == null) {
			return url;
		}
		return parsed.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port())
				.build().toString();
	}

	/**
	 * The broker URI for the chat: the set one, else ssl://host:port or tcp://host:port.
	 */
	public static String mqtt(String host, String port, boolean ssl) {
		String uri = System.getProperty(MQTT_PROPERTY);
		if (uri != null && !uri.isEmpty()) {
			return uri;
		}
		return (ssl ? "ssl://" : "tcp://") + host + ":" + port;
	}
}
