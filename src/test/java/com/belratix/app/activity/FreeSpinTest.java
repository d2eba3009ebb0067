package com.belratix.app.activity;

import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.SlotMachineManager;
import com.talberia.slots7.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FreeSpinTest extends AppTestBase {

	@Test
	public void scattersWinFreeSpinsThatPlayWithoutCostAndHoldWhilePaused() throws Exception {
		HomeActivity home = login();
		GameActivity game = openMachine(home);
		// Three scatters anywhere on a paid spin win 5 free spins; the scatters are shown first.
		server.setNextReels("9,1,2;9,4,5;9,0,1;2,3,4;5,6,0");
		game.findViewById(R.id.spin_button).performClick();
		assertTrue(runUntil(() -> SlotMachineManager.instance().getWinAnimationState() == SlotMachineManager.WinAnimationState.SCATTER_WIN_INITIAL, 15000));
		assertEquals("5 FREE SPINS", text(game, R.id.free_spins_label));
		assertTrue(game.findViewById(R.id.pause_free_spin_button).isShown() && !game.findViewById(R.id.spin_button).isShown());
		long cash = server.userInfo().getLong("cash");
		assertEquals(25000 - 10, cash);

		// They start by themselves; pausing during the second lets it end and holds the other three.
		awaitAnswer(3);
		game.findViewById(R.id.pause_free_spin_button).performClick();
		assertTrue(runUntil(() -> "3 FREE SPINS".equals(text(game, R.id.free_spins_label)), 10000));
		assertFalse(runUntil(() -> server.spins() > 3, 6000));
		assertTrue(game.findViewById(R.id.pause_free_spin_button).isShown());
		assertEquals(3, freeSpinsOnServer());

		// Pressing it again plays the rest, all free.
		game.findViewById(R.id.pause_free_spin_button).performClick();
		awaitAnswer(6);
		assertTrue(runUntil(() -> game.findViewById(R.id.spin_button).isShown() && game.findViewById(R.id.spin_button).isEnabled(), 10000));
		assertFalse(runUntil(() -> server.spins() > 6, 3000));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.free_spin_view).getVisibility());
		assertEquals(0, freeSpinsOnServer());
		assertEquals(cash, server.userInfo().getLong("cash"));
		assertTrue(headerShowsServersCash(game));
		assertEquals(0, server.autoSpins());
	}

	/** Until the server has answered that many spins, each landing on losing reels. */
	private static void awaitAnswer(int spins) throws Exception {
		assertTrue(runUntil(() -> { server.setNextReels(LOSE); return server.spins() == spins; }, 30000));
	}

	private static int freeSpinsOnServer() throws Exception {
		return server.userInfo().getJSONObject("userData").getJSONObject("slotMachineStates").getJSONObject("1").getInt("freeSpinsRemaining");
	}

	private static String text(GameActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}
}
