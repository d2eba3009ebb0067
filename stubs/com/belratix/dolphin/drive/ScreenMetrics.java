// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): the screen size (landscape, in pixels) and density.
package com.belratix.dolphin.drive;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenMetrics {
	public static float density;
	public static int nativeWidth;
	public static int nativeHeight;

	static {
		// The display's own metrics until the lobby measures its content view.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		density = dm.density;
		setNativeDimensions(Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
	}

	public static void setNativeDimensions(int width, int height) {
		nativeWidth = width;
		nativeHeight = height;
	}

	/** The game runs in landscape, so the oriented size is the native one. */
	public static int orientedWidth() {
		return nativeWidth;
	}

	public static int orientedHeight() {
		return nativeHeight;
	}

	public static float scale() {
		return density;
	}
}
