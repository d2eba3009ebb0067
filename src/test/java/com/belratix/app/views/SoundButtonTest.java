/*
 * Checks that the sound button in a machine's header turns music and effects off and on together,
 * and that the lobby's settings screen and the server follow. One lobby controller lives through
 * the whole test. pressSoundButtonInAMachine pauses it, opens machine 1, presses the button,
 * checks the icon and finishes the game before resuming the lobby. serverSound reads the server's
 * two flags as "music,effects", for example "false,false".
 */
package com.belratix.app.views;

import android.widget.Button;
import android.widget.CheckBox;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.HomeActivity;
import com.belratix.app.activity.SettingActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.base.controllers.MusicController;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SoundButtonTest extends AppTestBase {

	/** Opens machine 1 from the lobby, presses its header's sound button, and goes back to the lobby. */
	static void pressSoundButtonInAMachine(ActivityController<HomeActivity> lobby, int expectedIcon) throws Exception {
		// useSlotMachine(1) starts the game from the lobby, and opened picks up that started
		// activity.
		GameController.instance().useSlotMachine(1);
		lobby.pause();
		GameActivity game = opened(lobby.get(), GameActivity.class);
		run(500);
		Button button = (Button) game.findViewById(R.id.sound_button);
		button.performClick();
		// The icon is identified by the drawable resource its background was created from.
		assertEquals(expectedIcon, shadowOf(button.getBackground()).getCreatedFromResId());
		game.findViewById(R.id.back_button).performClick();
		assertTrue(game.isFinishing());
		lobby.resume();
	}

	/** The music and effects settings the server keeps. */
	static String serverSound() throws Exception {
		JSONObject kept = server.userInfo().getJSONObject("soundSettings");
		return kept.getBoolean("isMusicSoundEnabled") + "," + kept.getBoolean("isEffectsSoundEnabled");
	}

	@Test
	public void soundButtonTurnsMusicAndEffectsOffAndOnTogether() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<HomeActivity> lobby = Robolectric.buildActivity(HomeActivity.class).setup();
		// The lobby is built by hand instead of with login(), so the test waits for the login
		// itself.
		Start.waitForLogin(20000);
		assertTrue(MusicController.instance().isPlaying());

		pressSoundButtonInAMachine(lobby, R.drawable.toggle_sound_off);
		assertFalse(MusicController.instance().isPlaying());
		sounds().clearPlayed();
		lobby.get().findViewById(R.id.settings_button).performClick();
		// With effects off, the settings press plays no tap.
		assertFalse(sounds().wasResourcePlayed(R.raw.tap));
		SettingActivity settings = opened(lobby.get(), SettingActivity.class);
		assertFalse(((CheckBox) settings.findViewById(R.id.music_switch)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.effects_switch)).isChecked());
		settings.findViewById(R.id.close_button).performClick();
		// The server gets the new values only some time later, so the test polls.
		assertTrue(runUntil(() -> serverSound().equals("false,false"), 10000));

		pressSoundButtonInAMachine(lobby, R.drawable.toggle_sound);
		assertTrue(MusicController.instance().isPlaying());
		lobby.get().findViewById(R.id.settings_button).performClick();
		// A second press in the machine turns effects back on, so the tap plays again.
		assertTrue(sounds().wasResourcePlayed(R.raw.tap));
		assertTrue(runUntil(() -> serverSound().equals("true,true"), 10000));
	}
}
