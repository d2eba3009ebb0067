package com.belratix.app.views;

import com.belratix.app.model.MysteryBoxBonusGameDriveModel;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.DriveModel;

import java.util.ArrayList;

/**
 * Holds billboards for the background and two stages, plus sprite, particle and label lists. The
 * lists are not initialised here.
 */
public class MysteryBoxBonusGameDriveStar extends SlotsSelfRefreshDriveStar {

	protected Billboard3DPrimitive backgroundBB;
	protected Billboard3DPrimitive stageABB;
	protected Billboard3DPrimitive stageBBB;
	ArrayList<Object> spriteBBs;
	ArrayList<Object> revealParticles;
	ArrayList<Object> labels;

	public MysteryBoxBonusGameDriveStar(DriveModel model) {
		super(model);
	}

	public void stopGame() {
		
	}
	
	public void reveal(MysteryBoxBonusGameDriveModel.MysteryBoxBonusGameSprite sprite) {
		
	}
	
	public void revealForGameOver(MysteryBoxBonusGameDriveModel.MysteryBoxBonusGameSprite sprite) {
		
	}
}
