// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): a 2D screen point.
package com.belratix.dolphin.drive.geometry;

public class CGPoint {
	public float x;
	public float y;

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
