package com.belratix.app.model;

import com.belratix.casual.models.GameContextBase;

public class GameContext extends GameContextBase {
	private static GameContext instance;
	
	/**
	 * Returns the lazily created instance; creation is not synchronized.
	 */
	public static GameContext instance() {
		if (instance == null) {
			instance = new GameContext();
		}
		return instance;
	}

}
