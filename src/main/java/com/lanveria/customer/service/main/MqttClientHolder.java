package com.lanveria.customer.service.main;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One MQTT client and its connection state. A change of state is told to the listeners as the
 * property "connectionStatus".
 */
public class MqttClientHolder {

	public enum State {
		CONNECTED, CONNECTING, DISCONNECTED, ERROR
	}

	/**
	 * Paho's client with the two calls the chat screen makes on it.
	 */
	public static class Client extends MqttAsyncClient {

		public Client(String serverURI, String clientId) throws MqttException {
			super(serverURI, clientId, new MemoryPersistence());
		}

		/**
		 * Sends a ping now, to find out early whether the connection still holds.
		 */
		public void ping() throws MqttException {
			checkPing(null, null);
		}

		/**
		 * Drops the connection at once and frees the client.
		 */
		public void releaseResources() {
			try {
				if (isConnected()) {
					disconnectForcibly(0, 1000);
				}
			} catch (MqttException e) {
				e.printStackTrace();
			}
			try {
				close(true);
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}

	private final String clientHandle;
	private final Client client;
	private State state = State.DISCONNECTED;
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	public MqttClientHolder(String clientHandle, Client client) {
		this.clientHandle = clientHandle;
		this.client = client;
	}

	public String getClientHandle() {
		return clientHandle;
	}

	public Client getClient() {
		return client;
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		State old = this.state;
		this.state = state;
		changes.firePropertyChange("connectionStatus", old, state);
	}

	public void addChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
		changes.addPropertyChangeListener(listener);
	}

	public void removeChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}
}
