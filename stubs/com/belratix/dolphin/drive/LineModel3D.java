// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): a polyline, its points and width; builds no GL vertices.
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

public class LineModel3D {
	protected final Vertex[] points;
	protected float width;

	public LineModel3D(Vertex[] points, int count) {
		this.points = new Vertex[count];
		for (int i = 0; i < count; i++) {
			this.points[i] = Vertex.make(points[i].x, points[i].y, points[i].z);
		}
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/** The engine rebuilds the line's strip here; the stand-in has none to build. */
	public void refreshVertices() {
	}
}
