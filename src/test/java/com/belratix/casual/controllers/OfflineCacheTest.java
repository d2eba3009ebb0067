/*
 * Tests that a setting changed but not yet sent survives a restart. The test toggles music, then
 * drops the in-memory GameContext and reruns App.onCreate with the network marked down. It checks
 * what the offline cache restored and that nothing reached the server meanwhile. After a new
 * login, the change reaches the server and the queue empties.
 */
package com.belratix.casual.controllers;

import android.widget.CheckBox;

import com.belratix.app.R;
import com.belratix.app.activity.HomeActivity;
import com.belratix.app.activity.SettingActivity;
import com.belratix.app.model.GameContext;
import com.talberia.slots7.AppTestBase;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OfflineCacheTest extends AppTestBase {

	@Test
	public void anUnsentSettingIsCachedAndSentAfterTheNextStart() throws Exception {
		HomeActivity home = login();
		home.findViewById(R.id.settings_button).performClick();
		SettingActivity settings = opened(home, SettingActivity.class);
		((CheckBox) settings.findViewById(R.id.music_switch)).performClick();
		settings.findViewById(R.id.close_button).performClick();

		// The app ends before the change is sent. Its next start has no game context in memory and
		// is offline until its login: the start (App.onCreate) reads the offline cache.
		Field instance = GameContext.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the private static instance makes GameContext.instance() give a new object
		// after onCreate, so the asserts see only what the cache restored.
		instance.set(null, null);
		AppBase.instance().isNetworkAlive = false;
		AppBase.instance().onCreate();
		GameContext context = GameContext.instance();
		assertFalse(context.userInfo.isMusicSoundEnabled());
		// Exactly one pending change: the music toggle.
		assertEquals(1, context.changeEvents.size());
		assertEquals(5, context.slotMachines.size());
		// After 3.5 s of app clock, the server still has music on, so nothing was sent while
		// offline.
		run(3500);
		assertEquals("1", context.cachedSystemDataVersion);
		assertTrue(server.userInfo().getJSONObject("soundSettings").getBoolean("isMusicSoundEnabled"));

		loginAgain();
		assertTrue(runUntil(() -> !server.userInfo().getJSONObject("soundSettings").getBoolean("isMusicSoundEnabled"), 10000));
		assertTrue(context.changeEvents.isEmpty());
	}
}
