package com.belratix.app.model;

import com.belratix.casual.models.GameContextBase;

public class GameContext extends GameContextBase {
	private static GameContext instance;
	
	/**
	 * All accessors return the same lazily created instance; creation is not synchronized.
	 */
	public static GameContextBase instance_2() {
		return instance_3();
	}
	
	public static GameContext instance() {
		return instance_3();
	}

	public static GameContext instance_3() {
		if (instance == null) {
			instance = new GameContext();
		}
		return instance;
	}

}
