package com.belratix.app.model;

import com.belratix.app.utilities.GameUtils;
import com.belratix.app.views.PaylineDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

// This is the state object to render a list of paylines.
public class PaylineModel extends DriveModel {
	// Slot Machine Drive Model
	public SlotMachineDriveModel owner;

	// Animated paylines, keyed by payline index
	public StormHashMap animatedPaylines;

	// The symbol type used in animation: generally, this is that matching symbol
	public int animateSymbolType;

	// Displaying lines?
	public boolean displayingLines;

	// Blink Lines controller
	public boolean blinkingLines;

	// Method: basic initializer
	public PaylineModel(SlotMachineDriveModel owner_) {
		// The owner is fixed here and never reassigned in this class.
		this.owner = owner_;
		this.blinkingLines = false;
		animatedPaylines = new StormHashMap();
	}

	/**
	 * Create the star associated with the model.
	 */
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new PaylineDriveStar(this);
	}

	/**
	 * Reset
	 */
	public void reset() {
		// Restores the idle state: regular symbol type, no lines shown, no blinking, and no
		// animated paylines.
		AppConstants appConstants = GameContext.instance().appConstants;
		animateSymbolType = appConstants.slotMachineSymbolTypeRegular;
		displayingLines = false;
		blinkingLines = false;
		// A new map object replaces the old one, while stopWinAnimation empties the existing map
		// in place.
		animatedPaylines = new StormHashMap();	// keep the model up-to-date
		((PaylineDriveStar) this.associatedView()).reset();
	}

	/**
	 * Refresh the view for max lines change.
	 */
	public void refreshForMaxLinesChange() {
		((PaylineDriveStar) this.associatedView()).reset();
	}

	/**
	 * Animate payline at index.
	 *
	 * Marks the payline at index as animated if it is a configured winning line.
	 *
	 * @param paylineIndex			Index of the payline to animate.
	 * @param symbolType			The symbol type used in animation.
	 */
	public void animatePayline(int paylineIndex, int symbolType) {
		String[] indices = GameUtils.winningLinesConfig().get(paylineIndex);
		// Only indices present in the winning-lines config are recorded. Other indices are ignored
		// and leave animateSymbolType unchanged.
		if(indices != null)
		{
			// One symbol type is shared by all animated lines, so the last accepted call sets it.
			animateSymbolType = symbolType;
			String paylineKey = Integer.toString(paylineIndex);
			// The index string is both key and value, so animating the same line twice keeps a
			// single entry.
			animatedPaylines.put(paylineKey, paylineKey);
		}
	}

	/**
	 * Starts the win animation.
	 */
	public void startWinAnimation() {
		blinkingLines = true;
		((PaylineDriveStar)this.associatedView()).startWinAnimation();
	}

	/**
	 * Stops the win animation.
	 */
	public void stopWinAnimation() {
		((PaylineDriveStar)this.associatedView()).stopWinAnimation();
		// Entries are cleared only after the view has been told to stop.
		animatedPaylines.clear();	// Clear the animated paylines
		blinkingLines = false;
	}

	/**
	 * Set whether the lines are being displayed.
	 *
	 * @param displayingLines_		Displaying lines.	
	 */
	public void setDisplayingLines(boolean displayingLines_) {
		displayingLines = displayingLines_;
	}
}
