package com.lanveria.customer.service.main;

import android.os.Bundle;

/**
 * One message for the support server: what it is, and its values (may be null).
 */
public class PublishEvent {

	private final ChatSession.Action action;
	private final Bundle extras;

	public PublishEvent(ChatSession.Action action, Bundle extras) {
		this.action = action;
		this.extras = extras;
	}

	public ChatSession.Action getAction() {
		return action;
	}

	public Bundle getExtras() {
		return extras;
	}
}
