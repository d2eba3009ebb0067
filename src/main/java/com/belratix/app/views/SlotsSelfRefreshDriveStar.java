/*
 * A self-refreshing drive star whose refresh timer is registered with the game controller;
 * selfRefresh does nothing.
 */
package com.belratix.app.views;

import com.belratix.app.controllers.GameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.view.SelfRefreshDriveStar;

public class SlotsSelfRefreshDriveStar extends SelfRefreshDriveStar {
	protected SlotsSelfRefreshDriveStar(DriveModel model) {
		super(model);
	}
	
	protected SlotsSelfRefreshDriveStar(DriveModel model, int refreshFrequency) {
		super(model, refreshFrequency);
	}

	@Override
	public void initTimerSelector() {
		// Creates the timer only once, and only for a positive frequency. A frequency of 30 gives
		// a period argument of 1/30, about 0.033.
		if (timerSelector == null && refreshFrequency > 0) {
			timerSelector = new GameLoopTimerSelector(timerName, getTimerTask(), 0, (double)1 / refreshFrequency, true);
			GameController.instance().addGameLoopTimerSelector(timerSelector, true);
		}
	}
	
	@Override
	public void selfRefresh() {
	}
	
}
