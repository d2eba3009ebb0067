package com.belratix.casual.models;

/**
 * Told by UserInfo when the user's level rises.
 */
public interface LevelListener {
	void userLeveledUp(int newLevel);
}
