/*
 * Model for the coin fountain particle effect; its view is a CoinFountainDriveStar. start, stop
 * and clear switch that view's visibility and generation flags. setMovesToTarget picks the
 * fountain's emit position and, when targeting, its speed and spread.
 */
package com.belratix.app.model;

import com.belratix.app.views.CoinFountainDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

public class CoinFountain extends DriveModel {
	private boolean movesToTarget;
	public Vertex target = Vertex.make(0, 0, 0);			// target is an imaginary body
															// the fountain will be aimed at this position
	
	public float moveToTargetSpeed;
	
	public Vertex position;

	public float posXSpread;
	public float posXSpreadOffset;
	
	public float posZSpread;
	public float posZSpreadOffset;
		
	public CoinFountain() {
		super();
		// The view is built before setMovesToTarget runs, so start/stop/clear can cast
		// associatedView() right after construction.
		refreshView();
		this.setMovesToTarget(false);
	}
	
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new CoinFountainDriveStar(this);
	}


	public void start() {
		((CoinFountainDriveStar)this.associatedView()).setHidden(false);
		((CoinFountainDriveStar)this.associatedView()).setGenerating(true);
	}
	
	public void stop() {
		((CoinFountainDriveStar)this.associatedView()).setGenerating(false);
	}

	public void clear() {
		((CoinFountainDriveStar)this.associatedView()).setHidden(true);
	}

	/**
	 * Only the targeting branch sets the speed and spread. Turning targeting off changes the
	 * position alone, so values from an earlier targeting call stay in place.
	 */
	public void setMovesToTarget(boolean movesToTarget) {
		this.movesToTarget = movesToTarget;
		if(movesToTarget) {
			this.setPosition(Vertex.make(830, 0, 560));
			this.moveToTargetSpeed = 0.2F;
			
			this.posXSpread = 80F;
			this.posXSpreadOffset = 40F;
		
			this.posZSpread = 80F;
			this.posZSpreadOffset = 40F;
		} else {
			this.setPosition(Vertex.make(480, 0, 560));
		}		
	}
	
	public boolean movesToTarget() {
		return this.movesToTarget;
	}
	
	private void setPosition(Vertex pos) {
		this.position = pos;
	}	
}
