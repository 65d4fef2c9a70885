package com.lanveria.customer.service.main;

/**
 * The lifecycle step of the chat screen: 1 created, 2 started, 3 resumed, 4 paused, 5 stopped,
 * 6 destroyed. One chat screen runs at a time, so the step is kept for the class.
 */
public class LifecycleTracker {

	private static volatile int status;

	public void setStatus(int status) {
		LifecycleTracker.status = status;
	}

	public static int getStatus() {
		return status;
	}
}
