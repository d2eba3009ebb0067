// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): keeps the names of the textures primitives use; loads none.
package com.belratix.dolphin.drive;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TextureManager {
	public static TextureManager instance = new TextureManager();

	/** Texture name to the number of primitives showing it. */
	protected final HashMap<String, Integer> textures = new HashMap<String, Integer>();

	void retain(String name) {
		Integer users = textures.get(name);
		textures.put(name, users == null ? 1 : users + 1);
	}

	void release(String name) {
		Integer users = textures.get(name);
		if (users != null) {
			textures.put(name, users - 1);
		}
	}

	public void removeUnusedTextures(boolean force) {
		for (Iterator<Map.Entry<String, Integer>> it = textures.entrySet().iterator(); it.hasNext();) {
			if (it.next().getValue() <= 0) {
				it.remove();
			}
		}
	}
}
