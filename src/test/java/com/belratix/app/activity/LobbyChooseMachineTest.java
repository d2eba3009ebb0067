/*
 * Checks what a click on each kind of lobby tile does: locked and coming-soon tiles only open a
 * dialog, while an unlocked tile opens its machine.
 */
package com.belratix.app.activity;

import com.belratix.app.R;
import com.belratix.app.model.SlotMachineManager;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LobbyChooseMachineTest extends AppTestBase {

	/**
	 * Tile is a position in the lobby's list, not a machine id.
	 */
	static void choose(HomeActivity home, int tile) {
		lobbyTile(home, tile).findViewById(R.id.theme_button).performClick();
	}

	@Test
	public void lockedAndComingSoonTilesSayWhyAndAnUnlockedOneOpensItsMachine() throws Exception {
		HomeActivity home = login();
		choose(home, 1); // Fruit, from level 2
		assertTrue(Start.screenText(home).contains("This slot machine is locked at this time."));
		ShadowDialog.getLatestDialog().findViewById(R.id.main_button).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Tile 5 is one of the coming-soon tiles that follow the five machines.
		choose(home, 5);
		assertTrue(Start.screenText(home).contains("Coming soon!"));
		ShadowDialog.getLatestDialog().findViewById(R.id.main_button).performClick();
		// Closing the dialog starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());

		choose(home, 0);
		GameActivity game = opened(home, GameActivity.class);
		// Tile 0 opens machine id 1, so tile positions and machine ids differ.
		assertEquals(1, game.slotMachineIndex);
		assertEquals(1, SlotMachineManager.instance().slotMachineId());
	}
}
