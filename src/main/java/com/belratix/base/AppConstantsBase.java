package com.belratix.base;

/**
 * Constants from the server shared by every app: where its images and packages live.
 */
public class AppConstantsBase extends ModelObject {
	public String defaultImagePath;
	public String defaultPackagePath;
	public String serverImagePathRoot;
	public StormHashMap uiImagePaths;

	public String defaultImagePath() {
		return defaultImagePath;
	}
}
