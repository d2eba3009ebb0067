// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): a primitive of a star with its models, texture, colour,
// transform, layer and visibility as the game sets them; draws nothing.
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.ArrayList;

public class Billboard3DPrimitive {
	protected DriveStar owner;
	protected final ArrayList<Model3D> models = new ArrayList<Model3D>();
	protected String textureFile;
	protected Color color = new Color(255, 255, 255, 255);
	protected boolean hidden;
	protected final Vertex position = Vertex.make();
	protected final Vertex offset = Vertex.make();
	protected final Vertex angle = Vertex.make();
	protected final Vertex scale = Vertex.make(1, 1, 1);
	public int layer;
	public GLStateManager.BlendMode blendMode;
	public boolean zwrite = true;
	public boolean ztest = true;
	public boolean texturing = true;

	public Billboard3DPrimitive(DriveStar star) {
		setOwner(star);
	}

	public void setOwner(DriveStar star) {
		if (owner != null) {
			owner.primitives.remove(this);
		}
		owner = star;
		if (star != null && !star.primitives.contains(this)) {
			star.primitives.add(this);
		}
	}

	public void addModel(Model3D model) {
		models.add(model);
	}

	public void setTextureFile(String textureFile) {
		if (this.textureFile != null) {
			TextureManager.instance.release(this.textureFile);
		}
		this.textureFile = textureFile;
		if (textureFile != null) {
			TextureManager.instance.retain(textureFile);
		}
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public void setPosition(Vertex v) {
		position.set(v);
	}

	public Vertex getPosition() {
		return position;
	}

	public void setOffset(Vertex v) {
		offset.set(v);
	}

	public void setAngle(Vertex v) {
		angle.set(v);
	}

	public Vertex getAngle() {
		return angle;
	}

	public void setScale(Vertex v) {
		scale.set(v);
	}

	public void dealloc() {
		setTextureFile(null);
		models.clear();
		setOwner(null);
	}
}
