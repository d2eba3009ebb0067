package com.belratix.base.util;

import android.content.Context;

import com.belratix.base.RootAppBase;

/**
 * Resource ids by name; 0 when there is no such resource. An image file name stands for the
 * drawable of its base name ("x.png" is drawable x).
 */
public class ResourceHelper {

	public static int getDrawable(String name) {
		int dot = name.lastIndexOf('.');
		return identifier(dot >= 0 ? name.substring(0, dot) : name, "drawable");
	}

	/**
	 * A view id, or for an image file name ("x.png") the drawable.
	 */
	public static int getId(String name) {
		return name.indexOf('.') >= 0 ? getDrawable(name) : identifier(name, "id");
	}

	public static int getLayout(String name) {
		return identifier(name, "layout");
	}

	private static int identifier(String name, String type) {
		Context context = RootAppBase.instance();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
