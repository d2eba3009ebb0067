// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): a mesh as its quads' vertices or the model file named; uploads nothing.
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

/**
 * Keeps copies of added quads' vertices, which rotateX and scaleFromVertex transform in place;
 * loadWithFileName only stores the name.
 */
public class Model3D {
	protected final ArrayList<InterleavedVertex> vertices;
	protected String fileName;

	public Model3D(int capacity) {
		vertices = new ArrayList<InterleavedVertex>(capacity);
	}

	public void addQuad(InterleavedVertex[] quad) {
		for (int i = 0; i < 4; i++) {
			InterleavedVertex v = new InterleavedVertex();
			v.x = quad[i].x;
			v.y = quad[i].y;
			v.z = quad[i].z;
			v.u = quad[i].u;
			v.v = quad[i].v;
			vertices.add(v);
		}
	}

	public void loadWithFileName(String fileName) {
		this.fileName = fileName;
	}

	public void rotateX(float degrees) {
		double a = Math.toRadians(degrees);
		float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
		for (InterleavedVertex v : vertices) {
			float y = v.y * cos - v.z * sin;
			v.z = v.y * sin + v.z * cos;
			v.y = y;
		}
	}

	public void scaleFromVertex(Vertex origin, float factor) {
		for (InterleavedVertex v : vertices) {
			v.x = origin.x + (v.x - origin.x) * factor;
			v.y = origin.y + (v.y - origin.y) * factor;
			v.z = origin.z + (v.z - origin.z) * factor;
		}
	}
}
