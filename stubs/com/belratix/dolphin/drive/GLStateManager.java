// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): only the blend mode the game sets; no GL state.
package com.belratix.dolphin.drive;

public class GLStateManager {
	public enum BlendMode {
		BlendAlpha
	}
}
