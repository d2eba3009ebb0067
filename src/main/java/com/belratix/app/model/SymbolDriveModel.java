/*
 * Model for one symbol cell on a reel: it keeps the symbol index and passes drawing, position and
 * animation calls to its SymbolDriveStar view, and it reaches the slot machine through its owning
 * ReelDriveModel.
 */
package com.belratix.app.model;

import com.belratix.app.views.SymbolDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

public class SymbolDriveModel extends DriveModel
{
	public int symbolIndex;

	public ReelDriveModel owner;
	
	protected Vertex position;
	
    protected boolean boxed;
    protected int boxedLine;

	public SymbolDriveModel(ReelDriveModel owner_)
	{
		owner = owner_;
		// Runs in the constructor so the view exists as soon as the model does; every other method
		// casts associatedView() to SymbolDriveStar.
		associatedView(); //instantiates view
	}
	
    @Override
	public DriveStar driveStarInstanceForThisModel()
	{
		return new SymbolDriveStar(this);
	}

	public SlotMachine slotMachine()
	{
        return owner.slotMachine();
    }

	/**
	 * A boxedLine of -1 means no line; the boxed state is cleared before the view is reset.
	 */
	public void reset()
	{
		boxed = false;
		boxedLine = -1;
		((SymbolDriveStar)associatedView()).reset();
	}
	
	public void explode(float delay)
	{
		((SymbolDriveStar)associatedView()).explode(delay);
	}

	public void animate()
	{
		((SymbolDriveStar)associatedView()).animate();
	}
	
	public void stopWinAnimation()
	{
		((SymbolDriveStar)associatedView()).stopWinAnimation();
	}

	public void setHidden(boolean hidden)
	{
		((SymbolDriveStar)associatedView()).setHidden(hidden);
	}

	public void changeToSymbol(int newSymbolIndex)
	{
		// The model's index is updated together with the view, so the two stay in step.
		symbolIndex = newSymbolIndex;
		((SymbolDriveStar)associatedView()).changeToSymbol(newSymbolIndex);
	}

	public void setPosition(Vertex newPosition)
	{
		((SymbolDriveStar)associatedView()).setPosition(newPosition);
	}
	
	public Vertex position()
	{
		return ((SymbolDriveStar)associatedView()).position();
	}
	
	public void animateForLine(int lineIndex, boolean isBoxed, int matches, double timeElapsed)
	{
		((SymbolDriveStar)associatedView()).animateForLine(lineIndex, isBoxed, matches, timeElapsed);
	}
	
    public void burn()
    {
		((SymbolDriveStar)associatedView()).burn();
    }

}
