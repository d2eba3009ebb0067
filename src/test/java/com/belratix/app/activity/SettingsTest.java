/*
 * Checks the settings screen's music, effects and bonus-notification switches. Music stops at the
 * moment its switch is turned off, effects off silences the tap on close, and all three values
 * reach the server and come back unchecked after a fresh login. ShadowMediaPlayer gives every
 * media source a 60000 ms duration and no preparation delay before login, so music can play under
 * Robolectric.
 */
package com.belratix.app.activity;

import android.widget.CheckBox;

import com.belratix.app.R;
import com.belratix.base.controllers.MusicController;
import com.belratix.casual.controllers.AppBase;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

	@Test
	public void switchesChangeWhatPlaysAndSurviveARestart() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		HomeActivity home = login();
		assertTrue(MusicController.instance().isPlaying());
		home.findViewById(R.id.settings_button).performClick();
		SettingActivity settings = opened(home, SettingActivity.class);
		ShadowSoundPool sounds = sounds();
		// Effects are still on, so opening settings plays the tap sound.
		assertTrue(sounds.wasResourcePlayed(R.raw.tap));
		// The version name and the server's mobId appear on consecutive lines.
		assertTrue(Start.screenText(settings).contains(AppBase.getVersionName() + "\nSupport ID: " + server.userInfo().getString("mobId")));
		CheckBox music = (CheckBox) settings.findViewById(R.id.music_switch);
		CheckBox effects = (CheckBox) settings.findViewById(R.id.effects_switch);
		CheckBox notify = (CheckBox) settings.findViewById(R.id.notify_bonus_switch);
		assertTrue(music.isChecked() && effects.isChecked() && notify.isChecked());

		music.performClick();
		assertFalse(MusicController.instance().isPlaying());
		effects.performClick();
		notify.performClick();
		// Clearing the played list means the check after close sees only sounds from the close
		// press, which with effects off must play no tap.
		sounds.clearPlayed();
		settings.findViewById(R.id.close_button).performClick();
		assertFalse(sounds.wasResourcePlayed(R.raw.tap));
		assertTrue(settings.isFinishing());
		// Closing finishes settings and starts the lobby again.
		assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// All three flags must be false on the server: music and effects under soundSettings,
		// notifications under userData.
		assertTrue(runUntil(() -> {
			JSONObject kept = server.userInfo();
			return !kept.getJSONObject("soundSettings").getBoolean("isMusicSoundEnabled") && !kept.getJSONObject("soundSettings").getBoolean("isEffectsSoundEnabled")
					&& !kept.getJSONObject("userData").getBoolean("bonusNotificationEnabled");
		}, 10000));

		// The settings are read back from the new login, not from state left over from the first
		// session.
		loginAgain();
		home.findViewById(R.id.settings_button).performClick();
		settings = opened(home, SettingActivity.class);
		music = (CheckBox) settings.findViewById(R.id.music_switch);
		assertFalse(music.isChecked() || ((CheckBox) settings.findViewById(R.id.effects_switch)).isChecked()
				|| ((CheckBox) settings.findViewById(R.id.notify_bonus_switch)).isChecked());
		assertFalse(MusicController.instance().isPlaying());
		music.performClick();
		// Turning music on again starts playback right away.
		assertTrue(MusicController.instance().isPlaying());
	}
}
