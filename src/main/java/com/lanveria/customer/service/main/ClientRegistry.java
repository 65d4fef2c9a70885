package com.lanveria.customer.service.main;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The MQTT clients of the chat by client handle (broker URI + client id).
 */
public class ClientRegistry {

	private static ClientRegistry instance;

	private final Map<String, MqttClientHolder> holders = new ConcurrentHashMap<String, MqttClientHolder>();

	public static synchronized ClientRegistry getInstance(Context context) {
		if (instance == null) {
			instance = new ClientRegistry();
		}
		return instance;
	}

	/**
	 * Replaces the registry; null drops it, and the next getInstance starts an empty one.
	 */
	public static synchronized void setInstance(ClientRegistry registry) {
		instance = registry;
	}

	public MqttClientHolder getHolder(String clientHandle) {
		return clientHandle == null ? null : holders.get(clientHandle);
	}

	public void addHolder(MqttClientHolder holder) {
		holders.put(holder.getClientHandle(), holder);
	}

	public Map<String, MqttClientHolder> getHolders() {
		return holders;
	}
}
