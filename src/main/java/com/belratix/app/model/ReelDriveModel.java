package com.belratix.app.model;

import com.belratix.app.views.ReelDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

import java.util.ArrayList;

/**
 * Model to render a reel on the screen.
 * 
 * Has an array of symbol models.
 */
public class ReelDriveModel extends DriveModel {
	// Reel Index
	public int reelIndex;
	
	// Symbol Slot Renderers
	public ArrayList<SymbolDriveModel> symbols;
	
	// Spin results received
	protected boolean spinResultsReceived;
	
	// Owner
	public SlotMachineDriveModel owner;
	
	/**
	 * Initialize reel model with the reel index.
	 *
	 * @param owner_		Slot machine model that owns this reel.
	 * @param reelIndex_		Index of the reel in the slot machine.
	 */
	public ReelDriveModel(DriveModel owner_, int reelIndex_) {
		this.reelIndex = reelIndex_;
		// The cast fails with ClassCastException unless the owner is a SlotMachineDriveModel.
		this.owner = (SlotMachineDriveModel)owner_;
		this.symbols = new ArrayList<SymbolDriveModel>();		
		// Every reel always holds exactly four symbol models. The slot-index methods below accept
		// only 0 to 3 and throw IndexOutOfBoundsException otherwise.
		for(int i=0; i<4; ++i) {
			SymbolDriveModel symbol = new SymbolDriveModel(this);
			this.symbols.add(symbol);
		}
	}
	
	/**
	 * Return an instance of the drive star to render this model.
	 *
	 * @return		Instance of the view that renders this model.
	 */
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new ReelDriveStar(this);
	}
	
	/**
	 * Draw the received spin results.
	 */
	public void use() {
		((ReelDriveStar)associatedView()).drawSpinResults();
	}
	
	/**
	 * Reset the reel.
	 */
	public void reset() {
		// Marks results as not yet received, so a new spin cannot reuse the previous spin's
		// results.
		spinResultsReceived = false;
		((ReelDriveStar)associatedView()).reset();
		for(SymbolDriveModel symbol : symbols) {
			symbol.reset();
		}
	}
	
	/**
	 * Spin the reel.
	 * 
	 * Resets the reel and requests the view to spin.
	 *
	 * @param timeForFirstStop		Spin duration.
	 * @param timeBetweenStops		Spin offset.
	 */
	public void spin(float timeForFirstStop, float timeBetweenStops) {
		// Reset runs before the view spins, so the flag, the view and every symbol are cleared
		// first.
		reset();
		((ReelDriveStar)associatedView()).spin(timeForFirstStop, timeBetweenStops);
	}

	/**
	 * Called when the reel is about to stop.
	 *
	 * Relays the callback to the owner.
	 */
	public void spinStopping() {
		// The reel index lets the owner tell which reel is stopping.
		owner.spinStopping(this.reelIndex);
	}
	
	/**
	 * Called when the reel has stopped.
	 *
	 * Relays the callback to the owner.
	 */
	public void spinDidStop() {
		// The reel index lets the owner tell which reel has stopped.
		owner.spinDidStop(this.reelIndex);
	}
	
	/**
	 * Spin results received.
	 */
	public void didReceiveSpinResults() {
		spinResultsReceived = true;
	}
	
	/**
	 * Allow the reel to stop.
	 */
	public void canStop() {
		((ReelDriveStar)associatedView()).canStop = true;
	}

	// Slot Machine Model
	public SlotMachine slotMachine() { return owner.slotMachine; }
	
	/**
	 * Animate an Explosion at given symbol slot.
	 *
	 * @param slotIndex		Index of the symbol that needs to be damaged.
	 * @param delay		Delay passed on to the symbol's explosion.
	 */
	public void explodeSymbolAtSlotIndex(int slotIndex, float delay) {
		// Throws for indices outside 0 to 3.
		SymbolDriveModel symbol = symbols.get(slotIndex);
		symbol.explode(delay);
	}
	
	/**
	 * Animate a burn at given symbol slot.
	 *
	 * @param slotIndex		Index of the symbol that needs to be damaged.
	 */
	public void burnSymbolAtSlotIndex(int slotIndex)
	{
		SymbolDriveModel symbol = symbols.get(slotIndex);
		symbol.burn();
	}
	
	/**
	 * Animate the symbol.
	 *
	 * @param slotIndex		Index of the symbol that needs to be animated.
	 */
	public void animateSymbolAtSlotIndex(int slotIndex) {
		SymbolDriveModel symbol = symbols.get(slotIndex);
		symbol.animate();
	}
	
	/**
	 * Stop animating the symbol.
	 *
	 * @param slotIndex		Index of the symbol that needs to be animated.
	 */
	public void stopAnimatingSymbolAtSlotIndex(int slotIndex) {
		SymbolDriveModel symbol = symbols.get(slotIndex);
		symbol.stopWinAnimation();
	}
	
	/**
	 * Refreshes the view of the object and its children.
	 */
	@Override
	public void refreshView() {
		// The reel view is refreshed before its four symbol views.
		super.refreshView();
		for(SymbolDriveModel symbol : symbols) {
			symbol.refreshView();
		}
	}
}
