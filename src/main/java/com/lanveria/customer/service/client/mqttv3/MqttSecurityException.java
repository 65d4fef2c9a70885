/*
 * Signals security failures as a Paho MqttException, passing a reason code, a cause, or both
 * straight to the superclass constructors.
 */
package com.lanveria.customer.service.client.mqttv3;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Used when an exception condition related to security occurs.
 */
public class MqttSecurityException extends MqttException {
	
	private static final long serialVersionUID = 300L;

	public MqttSecurityException(int reason) {
		super(reason);
	}

	public MqttSecurityException(Throwable cause) {
		super(cause);
	}

	public MqttSecurityException(int reason, Throwable cause) {
		super(reason,cause);
	}
}
