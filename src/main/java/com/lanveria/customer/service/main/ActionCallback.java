/*
 * Paho calls onSuccess and onFailure on its own thread. Each call is reposted to the main looper
 * and sent to an overridable hook chosen by the Type given at construction. The default connect
 * hooks look up the client's holder in ClientRegistry by clientHandle and set its state, while the
 * subscribe and publish hooks are empty so that subclasses can override them.
 */
package com.lanveria.customer.service.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * The end of one MQTT action (connect, subscribe, publish), told on the main thread: a connect to
 * onConnected or onFailure, a subscribe to onSubscribed or onFailure, a publish to onPublished or
 * onPublishFailed.
 */
public class ActionCallback implements IMqttActionListener {

	public enum Type {
		CONNECT, SUBSCRIBE, PUBLISH, DISCONNECT
	}

	protected final Context context;
	protected final Type type;
	protected final String clientHandle;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ActionCallback(Context context, Type type, String clientHandle) {
		this.context = context;
		this.type = type;
		this.clientHandle = clientHandle;
	}

	@Override
	public void onSuccess(IMqttToken token) {
		mainHandler.post(new Runnable() {
			public void run() {
				switch (type) {
				case CONNECT:
					onConnected();
					break;
				case SUBSCRIBE:
					onSubscribed();
					break;
				case PUBLISH:
					onPublished();
					break;
				// A successful DISCONNECT has no hook and is ignored.
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onFailure(IMqttToken token, final Throwable exception) {
		mainHandler.post(new Runnable() {
			public void run() {
				// A failed publish goes only to onPublishFailed and never to onFailure(Throwable),
				// so it leaves the holder's state unchanged.
				if (type == Type.PUBLISH) {
					onPublishFailed();
				} else {
					onFailure(exception);
				}
			}
		});
	}

	public void onConnected() {
		MqttClientHolder holder = ClientRegistry.getInstance(context).getHolder(clientHandle);
		// The holder may already be gone from the registry; in that case the state change is
		// skipped.
		if (holder != null) {
			holder.setState(MqttClientHolder.State.CONNECTED);
		}
	}

	public void onFailure(Throwable exception) {
		MqttClientHolder holder = ClientRegistry.getInstance(context).getHolder(clientHandle);
		if (holder != null) {
			holder.setState(MqttClientHolder.State.ERROR);
		}
	}

	public void onSubscribed() {
	}

	public void onPublished() {
	}

	public void onPublishFailed() {
	}
}
