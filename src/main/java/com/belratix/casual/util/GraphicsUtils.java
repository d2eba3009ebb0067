/*
 * Fills four existing vertices with a flat rectangle at y = 0, s wide along x and t deep along z,
 * with texture coordinates covering the full 0–1 range. One variant puts a corner at the origin;
 * the other centres the quad on it.
 */
package com.belratix.casual.util;

import com.belratix.dolphin.drive.InterleavedVertex;

public class GraphicsUtils {
	/**
	 * The verts array must hold at least four non-null vertices, which are written in place.
	 * Corners in (x, z) order are (0,0), (s,0), (s,t), (0,t). v is 1 on the z = 0 edge and 0 on
	 * the z = t edge.
	 */
	public static void makeQuad(InterleavedVertex[] verts, float s, float t) {
		verts[0].x = 0;
		verts[0].y = 0;
		verts[0].z = 0;
		verts[0].u = 0;
		verts[0].v = 1;
		
		verts[1].x = s;
		verts[1].y = 0;
		verts[1].z = 0;
		verts[1].u = 1;
		verts[1].v = 1;
		
		verts[2].x = s;
		verts[2].y = 0;
		verts[2].z = t;
		verts[2].u = 1;
		verts[2].v = 0;
		
		verts[3].x = 0;
		verts[3].y = 0;
		verts[3].z = t;
		verts[3].u = 0;
		verts[3].v = 0;
	}
	
	/**
	 * Uses the same corner order and texture coordinates as makeQuad, shifted by half the size.
	 * For example, s = 4 and t = 2 give x from -2 to 2 and z from -1 to 1.
	 */
	public static void makeCenteredQuad(InterleavedVertex[] verts, float s, float t) {
		verts[0].x = -s / 2;
		verts[0].y = 0;
		verts[0].z = -t / 2;
		verts[0].u = 0;
		verts[0].v = 1;
		
		verts[1].x = s / 2;
		verts[1].y = 0;
		verts[1].z = -t / 2;
		verts[1].u = 1;
		verts[1].v = 1;
		
		verts[2].x = s / 2;
		verts[2].y = 0;
		verts[2].z = t / 2;
		verts[2].u = 1;
		verts[2].v = 0;
		
		verts[3].x = -s / 2;
		verts[3].y = 0;
		verts[3].z = t / 2;
		verts[3].u = 0;
		verts[3].v = 0;
	}
}
