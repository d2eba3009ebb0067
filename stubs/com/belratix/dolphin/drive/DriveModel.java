// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): a model and the star (view) made for it on first use.
package com.belratix.dolphin.drive;

public class DriveModel {
	private DriveStar view;

	public DriveStar driveStarInstanceForThisModel() {
		return new DriveStar(this);
	}

	public DriveStar associatedView() {
		if (view == null) {
			view = driveStarInstanceForThisModel();
		}
		return view;
	}

	public void refreshView() {
		associatedView().refresh();
	}
}
