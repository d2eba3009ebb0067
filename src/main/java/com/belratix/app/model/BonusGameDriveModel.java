/*
 * Base drive model for a bonus game. startGame plays the game's background music; the touch,
 * game-over and stop hooks are empty here so that subclasses can supply them.
 */
package com.belratix.app.model;

import android.graphics.Point;

import com.belratix.app.utilities.GameUtils;
import com.belratix.dolphin.drive.DriveModel;

import java.util.Locale;

public class BonusGameDriveModel extends DriveModel {

	protected BonusGame bonusGame;
	
	public BonusGameDriveModel(BonusGame bonusGame) {
		this.bonusGame = bonusGame;
	}

	public void handleTouchAt(Point touchPoint) {
		
	}

	public boolean isGameOver() {
		return false;
	}
	
	/**
	 * The prefix is applied twice by startGame: bgMusic "loop" with prefix "mb" resolves to
	 * "mb/minigame/mb_loop".
	 */
	public String musicFileForFilename(String filename) {
		return String.format(Locale.ENGLISH, "%s/minigame/%s", this.bonusGame.prefix, filename);
	}
	
	public void startGame() {
		String musicFile = musicFileForFilename(bonusGame.prefixFilename(bonusGame.bgMusic));
		GameUtils.playBgMusic(musicFile);		
	}
	
	public void stopGame() {
		
	}

}
