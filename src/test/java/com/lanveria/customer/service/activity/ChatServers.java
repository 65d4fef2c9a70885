package com.lanveria.customer.service.activity;

import com.lanveria.customer.service.main.ServerSetting;
import com.lanveria.customer.service.server.SupportServer;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The chat's servers, as a rule serving each test of the class: HTTP on a MockWebServer that
 * answers through the test's dispatcher, MQTT on the support server stand-in's broker and agent;
 * ServerSetting points the module at both. The stand-in's own HTTP paths run too (support.httpUri()).
 */
final class ChatServers implements TestRule {

	private final Dispatcher dispatcher;
	private MockWebServer web;
	SupportServer support;

	ChatServers(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public Statement apply(final Statement test, Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				try {
					web = new MockWebServer();
					web.setDispatcher(dispatcher);
					web.start();
					support = new SupportServer(0, 0);
					support.start(true);
					System.setProperty(ServerSetting.HTTP_PROPERTY, web.url("/").toString());
					System.setProperty(ServerSetting.MQTT_PROPERTY, support.mqttUri());
					test.evaluate();
				} finally {
					support.stop();
					web.shutdown();
				}
			}
		};
	}

	/**
	 * How many of the messages the clients sent hold the part.
	 */
	int count(String part) {
		int n = 0;
		for (String message : support.received()) {
			if (message.contains(part))
				n++;
		}
		return n;
	}
}
