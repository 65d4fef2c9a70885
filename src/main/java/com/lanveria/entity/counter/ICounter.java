package com.lanveria.entity.counter;

/**
 * A counter of the player's install.
 */
public interface ICounter {
	void countInstallInfo();
}
