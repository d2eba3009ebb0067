package com.belratix.app.activity;

import android.app.Dialog;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Shows that with purchases turned off, a spin costing more than the player's cash only opens a
 * dialog: no buy option, no deduction and nothing sent, and the controls work again once the
 * dialog is closed.
 */
public class MachineNotEnoughCashTest extends AppTestBase {

	@Test
	public void withoutPurchasesASpinTheUserCannotPayOnlySaysSo() throws Exception {
		HomeActivity home = login();
		GameActivity game = openMachine(home);
		// Turns purchases off, so the dialog should offer no way to buy.
		GameContext.instance().isIapDisabled = 1;
		// 5 cents, less than the 10 cents that a spin of 1 line at $0.10 costs.
		GameContext.instance().userInfo.setCash(5);
		game.findViewById(R.id.spin_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = Start.screenText(game);
		assertTrue(text, dialog.isShowing() && text.contains("You do not have enough coins to continue playing!"));
		assertFalse(text, text.contains("BUY COINS"));
		// The cash was not touched.
		assertEquals(5, GameContext.instance().userInfo.getCash());
		assertFalse(game.isSpinning);
		// The controls come back.
		dialog.findViewById(R.id.main_button).performClick();
		assertFalse(dialog.isShowing());
		// Closing the dialog brings back both the spin and bet controls.
		assertTrue(game.findViewById(R.id.spin_button).isEnabled() && game.findViewById(R.id.bet_button).isEnabled());
		// The refused spin never reached the server.
		assertEquals(0, server.spins());
	}
}
