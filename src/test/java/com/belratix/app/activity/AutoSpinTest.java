/*
 * Drives auto-spin on one machine screen through three runs against the server: a full run of 5, a
 * run of 10 cancelled during its first spin, and a run cut short when the cash runs out. The
 * server's spin count and cash carry over from one run to the next, so each section's expected
 * totals build on the section before. awaitAnswer keeps losing reels queued so that no win changes
 * the cash arithmetic.
 */
package com.belratix.app.activity;

import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AutoSpinTest extends AppTestBase {

	@Test
	public void autoSpinsArePaidOneByOneAndStopAtTheirEndOnCancelOrWithoutCash() throws Exception {
		HomeActivity home = login();
		ActivityController<GameActivity> screen = openMachineScreen(home);
		GameActivity game = screen.get();
		game.findViewById(R.id.auto_spin_button).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.auto_spin_view).getVisibility());
		String text = Start.screenText(game);
		// The menu lists the choices in this order; inside_button_0 and inside_button_1 below are
		// the 5 and 10 spin runs.
		assertTrue(text, text.contains("5 SPINS\n10 SPINS\n25 SPINS\n50 SPINS\n100 SPINS"));

		// 5 spins of 1 line at $0.10, each paid and sent as an auto spin; the count falls as each ends.
		game.findViewById(R.id.auto_spin_inside_button_0).performClick();
		assertEquals("5 AUTO SPINS", text(game, R.id.free_spins_label));
		assertTrue(game.findViewById(R.id.cancel_auto_spin_button).isShown());
		// Label expected after each of the first four spins; indexing by server.spins() - 1 maps
		// spin 1 to "4 AUTO SPINS" and spin 4 to "1 AUTO SPIN".
		String[] counts = {"4 AUTO SPINS", "3 AUTO SPINS", "2 AUTO SPINS", "1 AUTO SPIN"};
		for (int i = 1; i <= 5; i++) {
			awaitAnswer(i);
			// Each spin costs 1 line at $0.10, which is 10 cents, so after the third spin the
			// server holds 25000 - 30 = 24970.
			assertEquals(25000 - 10 * i, server.userInfo().getLong("cash"));
			assertEquals(i, server.autoSpins());
			assertTrue(headerShowsServersCash(game));
			// The fifth spin has no entry in counts, so its label is not checked.
			if (i < 5)
				assertTrue(runUntil(() -> text(game, R.id.free_spins_label).equals(counts[server.spins() - 1]), 10000));
		}
		assertTrue(runUntil(() -> game.findViewById(R.id.spin_button).isEnabled(), 10000));
		// The assertion requires the wait to fail: no sixth spin may reach the server within 3 s
		// of the run ending.
		assertFalse(runUntil(() -> server.spins() > 5, 3000));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.free_spin_view).getVisibility());
		assertTrue(game.findViewById(R.id.spin_button).isShown());

		// Cancel during the first of 10: that spin ends, no other follows.
		game.findViewById(R.id.auto_spin_button).performClick();
		game.findViewById(R.id.auto_spin_inside_button_1).performClick();
		// The server's spin count is cumulative, so the first of these 10 spins is the sixth
		// overall.
		awaitAnswer(6);
		// The run holds the screen on; leaving the machine lets it turn off.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		screen.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The screen is resumed before the cancel, so the click reaches an active activity.
		screen.resume();
		game.findViewById(R.id.cancel_auto_spin_button).performClick();
		assertTrue(game.findViewById(R.id.spin_button).isShown());
		// 7 s without a seventh spin shows that the cancel stopped the nine spins that remained.
		assertFalse(runUntil(() -> server.spins() > 6, 7000));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.free_spin_view).getVisibility());
		assertTrue(game.findViewById(R.id.spin_button).isEnabled());
		assertTrue(headerShowsServersCash(game));

		// With $0.25 left on the server, two spins are paid; the third is refused and ends the run.
		server.setCash(25);
		game.findViewById(R.id.auto_spin_button).performClick();
		game.findViewById(R.id.auto_spin_inside_button_0).performClick();
		// 25 - 10 - 10 = 5 cents, so spins 7 and 8 are paid; the third spin needs 10 cents, more
		// than the 5 that are left.
		awaitAnswer(8);
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertFalse(runUntil(() -> server.spins() > 8, 3000));
		assertEquals(5, server.userInfo().getLong("cash"));
		assertTrue(headerShowsServersCash(game));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.free_spin_view).getVisibility());
		assertTrue(game.findViewById(R.id.spin_button).isShown() && !game.isSpinning);
	}

	/** Until the server has answered that many spins, each landing on losing reels. */
	private static void awaitAnswer(int spins) throws Exception {
		// LOSE is set again on every poll rather than once, so each spin the client sends in the
		// meantime also loses; because the check is ==, a count that skips past the target makes
		// the wait fail.
		assertTrue(runUntil(() -> { server.setNextReels(LOSE); return server.spins() == spins; }, 20000));
	}

	private static String text(GameActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}
}
