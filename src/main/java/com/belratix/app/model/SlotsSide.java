/*
 * Side-panel model owned by a SlotMachineDriveModel; each call is passed to the SlotsSideDriveStar
 * that driveStarInstanceForThisModel supplies.
 */
package com.belratix.app.model;

import com.belratix.app.views.SlotsSideDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

public class SlotsSide extends DriveModel
{
    public SlotMachineDriveModel owner;

    
    public SlotsSide(SlotMachineDriveModel owner)
    {
        this.owner = owner;
    }
    
	@Override
	public DriveStar driveStarInstanceForThisModel()
	{
		return new SlotsSideDriveStar(this);
	}	
    
    public void reset()
    {
        ((SlotsSideDriveStar)associatedView()).reset();
    }

    /**
     * A max-lines change is handled by the same view use() call as a machine switch.
     */
    public void refreshForMaxLinesChange()
    {
        ((SlotsSideDriveStar)associatedView()).use();
    }
    
    public void use() {
        ((SlotsSideDriveStar)associatedView()).use();
    }
}
