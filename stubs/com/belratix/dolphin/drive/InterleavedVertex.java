// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): a vertex with position and texture coordinates.
package com.belratix.dolphin.drive;

public class InterleavedVertex {
	public float x;
	public float y;
	public float z;
	public float u;
	public float v;
}
