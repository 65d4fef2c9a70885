package com.lanveria.customer.service.main;

import android.content.Context;
import android.text.TextUtils;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * The connect options of the chat, from the session's settings. The client reconnects by itself
 * after a lost connection; the session then logs in again (RELOGIN).
 */
public class ConnectAction {

	private final Context context;

	public ConnectAction(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public MqttConnectOptions getOptions(ClientConfig config) {
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(config.isCleanSession());
		options.setKeepAliveInterval(config.getKeepalive());
		options.setConnectionTimeout(config.getTimeout());
		options.setAutomaticReconnect(true);
		if (!TextUtils.isEmpty(config.getUserName())) {
			options.setUserName(config.getUserName());
			options.setPassword(config.getUserPwd() == null ? new char[0] : config.getUserPwd().toCharArray());
		}
		return options;
	}
}
