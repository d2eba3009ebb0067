// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): a star refreshed refreshFrequency times a second by a
// game-loop timer. The game's subclass registers the timer (initTimerSelector); its ticks call selfRefresh().
package com.belratix.dolphin.view;

import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

public class SelfRefreshDriveStar extends DriveStar {
	protected GameLoopTimerSelector timerSelector;
	protected int refreshFrequency;
	protected String timerName;

	public SelfRefreshDriveStar(DriveModel model) {
		this(model, 0);
	}

	public SelfRefreshDriveStar(DriveModel model, int refreshFrequency) {
		super(model);
		// One name per star, so replacing or removing its timer by name leaves other stars' timers alone.
		timerName = getClass().getSimpleName() + ".selfRefresh()" + hashCode();
		setRefreshFrequency(refreshFrequency);
	}

	public Runnable getTimerTask() {
		return new Runnable() {
			public void run() {
				selfRefresh();
			}
		};
	}

	public void setRefreshFrequency(int refreshFrequency) {
		clearTimerSelector();
		this.refreshFrequency = refreshFrequency;
		initTimerSelector();
	}

	public void initTimerSelector() {
	}

	/** An invalid selector no longer fires and the game loop drops it. */
	public void clearTimerSelector() {
		if (timerSelector != null) {
			timerSelector.isValid = false;
			timerSelector = null;
		}
	}

	public void selfRefresh() {
	}

	@Override
	public void dealloc() {
		clearTimerSelector();
		super.dealloc();
	}
}
