package com.belratix.app.views;

import android.app.Dialog;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.HomeActivity;
import com.belratix.app.model.GameContext;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BuyCoinsDialogTest extends AppTestBase {

	@Test
	public void notEnoughCashOffersCoinsOrALowerBet() throws Exception {
		HomeActivity home = login();
		lobbyTile(home, 0).findViewById(R.id.theme_button).performClick();
		run(500);
		GameActivity game = opened(home, GameActivity.class);
		run(500);
		// Max lines spins 9 lines at $0.10, more than the user's 50 cents: buy coins or play with a lower bet.
		GameContext.instance().userInfo.setCash(50);
		game.findViewById(R.id.max_lines_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = Start.screenText(game);
		assertTrue(text, text.contains("Not enough cash to make this bet. Buy more coins or play with a lower bet."));
		assertEquals(0, server.spins());
		dialog.findViewById(R.id.secondary_button).performClick();
		assertFalse(dialog.isShowing());
		// "reduceBet" lowers bet, then lines, until the cash covers ten spins: 5 lines at $0.01.
		assertTrue(Start.screenText(game).contains("5\nLINES\n$0.01\nBET"));

		// Below the smallest bet only buying is offered; it opens the coin store.
		GameContext.instance().userInfo.setCash(0);
		game.findViewById(R.id.spin_button).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(Start.screenText(game).contains("Not enough cash to play. Buy more coins to continue."));
		dialog.findViewById(R.id.main_button).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(Start.screenText(game).contains("BUY COINS\nCLOSE\n500\n$0.99"));
		assertEquals(0, server.spins());
	}
}
