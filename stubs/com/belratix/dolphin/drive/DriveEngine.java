// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): holds the scene being shown; draws nothing.
package com.belratix.dolphin.drive;

public class DriveEngine {
	public static DriveScene currentScene;
}
