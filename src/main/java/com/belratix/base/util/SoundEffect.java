package com.belratix.base.util;

import com.belratix.base.RootAppBase;

/**
 * Sound effects by raw resource name, played through the app's playSound, so its rules (the
 * effects setting, the machine's sounds being loaded) apply. A name without a resource plays
 * nothing.
 */
public class SoundEffect {

	public static void play(String name) {
		play(name, false);
	}

	/**
	 * A looping sound is restarted if it plays already and repeats until stopLooping.
	 */
	public static void play(String name, boolean loop) {
		RootAppBase app = RootAppBase.instance();
		Integer soundID = app.loadedSounds.get(name);
		if (soundID == null)
			soundID = app.loadSound(name);
		if (soundID == null)
			return;
		app.setLooping(soundID, loop);
		app.playSound(soundID, loop);
	}

	public static void stopLooping(String name) {
		RootAppBase app = RootAppBase.instance();
		Integer soundID = app.loadedSounds.get(name);
		if (soundID != null) {
			app.setLooping(soundID, false);
			app.stopSound(soundID);
		}
	}
}
