// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): the view of a model, its position and the primitives it owns; draws nothing.
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

public class DriveStar {
	protected DriveModel model;
	protected final Vertex position = Vertex.make();
	protected final ArrayList<Billboard3DPrimitive> primitives = new ArrayList<Billboard3DPrimitive>();

	public DriveStar(DriveModel model) {
		this.model = model;
	}

	public DriveModel getModel() {
		return model;
	}

	public void setPosition(Vertex v) {
		position.set(v);
	}

	public Vertex position() {
		return position;
	}

	/** Brings the view up to date with its model; stars that show model state override it. */
	public void refresh() {
	}

	public void dealloc() {
		for (Billboard3DPrimitive primitive : new ArrayList<Billboard3DPrimitive>(primitives)) {
			primitive.dealloc();
		}
	}
}
