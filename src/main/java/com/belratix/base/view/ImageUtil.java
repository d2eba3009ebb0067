package com.belratix.base.view;

/**
 * Base of the image helpers; the app's image addresses are in ImageUtilExtensions.
 */
public class ImageUtil {
}
