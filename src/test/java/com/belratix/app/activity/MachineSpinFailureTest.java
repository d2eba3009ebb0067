/*
 * Checks that a spin the server refuses because the client's level disagrees with the server's
 * shows an out-of-sync dialog with no close button, and that dismissing it returns to the lobby
 * and logs in again. The test sets the client's experience high enough to unlock 20 lines, which
 * the server does not allow. It then confirms that the new login brings back the server's
 * experience and cash.
 */
package com.belratix.app.activity;

import android.app.Dialog;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachineManager;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MachineSpinFailureTest extends AppTestBase {

	@Test
	public void aSpinTheServerRefusesReturnsToTheLobbyAndLogsIn() throws Exception {
		HomeActivity home = login();
		GameActivity game = openMachine(home);
		// Out of sync: the app believes it is on level 4 (20 lines), the server knows level 1 (9 lines).
		GameContext.instance().userInfo.setExperience(7000);
		game.findViewById(R.id.max_lines_button).performClick();
		assertEquals("20", ((android.widget.TextView) game.findViewById(R.id.lines_button_above)).getText().toString());
		// The dialog is not there right after the click, so the test polls for it with runUntil,
		// with a bound of 20000.
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = Start.screenText(game);
		assertTrue(text, text.contains("Your game is out of sync with the server. Returning to the lobby."));
		// The dialog offers only its main button, so the player cannot dismiss it and stay on the
		// machine.
		assertFalse(dialog.findViewById(R.id.close_button).isShown());
		// The refusal comes before any spin is counted by the test server.
		assertEquals(0, server.spins());

		dialog.findViewById(R.id.main_button).performClick();
		opened(game, HomeActivity.class);
		// Once the lobby is showing, the manager reports machine id 0.
		assertEquals(0, SlotMachineManager.instance().slotMachineId());
		// The new login brings back the server's state.
		assertTrue(runUntil(() -> GameContext.instance().userInfo.getExperience() == 0, 20000));
		// Cash is compared only after experience is back to 0, when the new login's data has been
		// merged.
		assertEquals(server.userInfo().getLong("cash"), GameContext.instance().userInfo.getCash());
	}
}
