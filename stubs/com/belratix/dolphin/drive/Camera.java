// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): the scene camera's settings, kept as set.
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

public class Camera {
	public enum CameraType {
		Camera3d
	}

	public CameraType cameraType;
	public final Vertex position = Vertex.make();
	public final Vertex target = Vertex.make();
	public final Vertex animateToPosition = Vertex.make();
	protected float nearPlane;
	protected float farPlane;

	public void setNearPlane(float nearPlane) {
		this.nearPlane = nearPlane;
	}

	public void setFarPlane(float farPlane) {
		this.farPlane = farPlane;
	}
}
