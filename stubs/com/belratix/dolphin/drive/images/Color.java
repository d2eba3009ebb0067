// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): an RGBA colour, 0 to 255 per channel.
package com.belratix.dolphin.drive.images;

public class Color {
	public int r;
	public int g;
	public int b;
	public int a;

	public Color(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
