/*
 * Builds image URLs from file names using paths in the game context's AppConstants. Every URL
 * built here gets "?v=" plus the context's contentCdnVersion appended. Item images go under
 * defaultImagePath, and UI images are looked up by name in uiImagePaths. Theme and shared images
 * go under serverImagePathRoot in their own subfolders.
 */
package com.belratix.casual.util;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.ImageUtil;

/**
 * Image extensions specific to the application.
 */
public class ImageUtilExtensions extends ImageUtil {

    public static String itemImageUrlWithFileName(final String name) {
        String urlString;

		if (name != null && name.startsWith("http://")) {
            urlString = name;
        } else {
            if (name == null || name.length() == 0)
                return "";

            AppConstants appConstants = GameContext.instance().appConstants;
            // For example, the name "ring.png" gives defaultImagePath + "ring.png?v=" + version.
            urlString = appConstants.defaultImagePath + name
                    + "?v=" + GameContext.instance().contentCdnVersion;
        }
        
        return urlString;
    }

	public static String avatarImageUrlWithFileName(String photoUrl) {
		return "";
	}

    /**
     * Find the url for a ui image in the AppConstants dictionary.
     */
    public static String uiImagePathWithName(String fileName) {
        GameContext gameContext = GameContext.instance();
        AppConstants appConstants = gameContext.appConstants;
        // The file name is only a key here; the path stored under it in uiImagePaths is what gets
        // appended to serverImagePathRoot.
        String imagePath = appConstants.uiImagePaths.getString(fileName);
        return appConstants.serverImagePathRoot + imagePath + "?v=" + gameContext.contentCdnVersion;
    }
	
	public static String themeThumbnailImageUrlWithFileName(String fileName) {
		AppConstants appConstants = GameContext.instance().appConstants;
		
		// The theme folder is the text before the first underscore, and fileName must not be null.
		// For example, "jungle_icon.png" gives themeName "jungle" and the path root +
		// "/themes/jungle/thumbnails/jungle_icon.png?v=" + version. A name with no underscore
		// returns null.
		String[] parts = fileName.split("_");
		if (parts.length < 2) {
			return null;
		}
		
		String themeName = parts[0];
		
		String fullPath = appConstants.serverImagePathRoot
				+ "/themes/"
				+ themeName
				+ "/thumbnails/"
				+ fileName
				+ "?v=" + GameContext.instance().contentCdnVersion;
		
		return fullPath;
	}

	public static String themePaytableImageUrlWithFileName(String fileName) {
		AppConstants appConstants = GameContext.instance().appConstants;
		
		String[] parts = fileName.split("_");
		if (parts.length < 2) {
			return null;
		}
		
		String themeName = parts[0];
		
		String fullPath = null;
		// File names ending in "_bg.png" get an "android_" prefix inside the paytable folder, so
		// "jungle_bg.png" maps to .../themes/jungle/paytable/android_jungle_bg.png. All other
		// names are kept as given.
		if (fileName.endsWith("_bg.png")) {
			fullPath = appConstants.serverImagePathRoot
					+ "/themes/"
					+ themeName
					+ "/paytable/android_"
					+ fileName
					+ "?v=" + GameContext.instance().contentCdnVersion;
		}
		else {
			fullPath = appConstants.serverImagePathRoot
					+ "/themes/"
				    + themeName
				    + "/paytable/"
				    + fileName
				    + "?v=" + GameContext.instance().contentCdnVersion;
		}
		
		return fullPath;
	}
	
	public static String sharedImageUrl(String fileName) {
		AppConstants appConstants = GameContext.instance().appConstants;		
		return appConstants.serverImagePathRoot + "/shared/" + fileName
		    + "?v=" + GameContext.instance().contentCdnVersion;		
	}
	
}
