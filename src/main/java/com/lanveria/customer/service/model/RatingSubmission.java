/*
 * Holds the three scores of one rating as plain fields. Nothing here checks the 1 to 5 range, so
 * any int is stored as given, and a score never set stays 0.
 */
package com.lanveria.customer.service.model;

/**
 * The user's rating of the agent: speed, attitude and feel, 1 to 5 each.
 */
public class RatingSubmission {

	private int speedRating;
	private int attitudeRating;
	private int feelRating;

	public int getSpeedRating() {
		return speedRating;
	}

	public void setSpeedRating(int speedRating) {
		this.speedRating = speedRating;
	}

	public int getAttitudeRating() {
		return attitudeRating;
	}

	public void setAttitudeRating(int attitudeRating) {
		this.attitudeRating = attitudeRating;
	}

	public int getFeelRating() {
		return feelRating;
	}

	public void setFeelRating(int feelRating) {
		this.feelRating = feelRating;
	}
}
