// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): a billboard drawn along a line model; draws nothing.
package com.belratix.dolphin.drive;

public class LineBillboard extends Billboard3DPrimitive {
	protected LineModel3D lineModel;

	public LineBillboard(DriveStar star) {
		super(star);
	}

	public void setModel(LineModel3D lineModel) {
		this.lineModel = lineModel;
	}
}
