// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): a plain point/vector, x, y, z.
package com.belratix.dolphin.drive.geometry;

public class Vertex {
	public float x;
	public float y;
	public float z;

	public static Vertex make() {
		return new Vertex();
	}

	public static Vertex make(float x, float y, float z) {
		Vertex v = new Vertex();
		v.set(x, y, z);
		return v;
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Vertex v) {
		set(v.x, v.y, v.z);
	}

	/** out = this + v */
	public void add(Vertex v, Vertex out) {
		out.set(x + v.x, y + v.y, z + v.z);
	}

	/** out = this - v */
	public void subtract(Vertex v, Vertex out) {
		out.set(x - v.x, y - v.y, z - v.z);
	}

	/** out = this * factor */
	public void multiply(float factor, Vertex out) {
		out.set(x * factor, y * factor, z * factor);
	}

	public float distance(Vertex v) {
		float dx = x - v.x, dy = y - v.y, dz = z - v.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
