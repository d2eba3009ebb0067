// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): the one scene, its camera and view settings; draws nothing.
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.images.Color;

/**
 * Lazily creates one shared scene; setters and resize only store values, changing nothing else.
 */
public class DriveScene {
	private static DriveScene instance;

	public final Camera camera = new Camera();
	public Color topGradientColor;
	public Color bottomGradientColor;
	public boolean drawBorder;
	protected int width;
	protected int height;
	protected float zoom;
	protected float zoomMinRatio;
	protected float minBoundsModifier;

	public static DriveScene instance() {
		if (instance == null) {
			instance = new DriveScene();
		}
		return instance;
	}

	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setZoomMinByRatio(float ratio) {
		zoomMinRatio = ratio;
	}

	public void setMinBoundsModifier(float modifier) {
		minBoundsModifier = modifier;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
}
