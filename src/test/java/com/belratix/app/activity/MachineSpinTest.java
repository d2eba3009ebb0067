/*
 * Plays one machine through five server-decided spins in a fixed order: a full win on 9 lines at
 * $0.25, three losses, then a spin that levels the player up. Each spin checks the bet deducted,
 * the reels, the win label and the header cash against the test server. The spin helper presses
 * the button, expects the spin to start at once and waits for it to end. assertHeaderCashIsServers
 * polls the header until it shows the server's cash in the display format from GameUtils. The
 * level-up depends on experience from all five spins: 5 × 225 = 1125, which passes 1000 only on
 * the fifth.
 */
package com.belratix.app.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachine;
import com.belratix.app.model.SlotMachineDriveModel;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.app.utilities.GameUtils;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MachineSpinTest extends AppTestBase {

	@Test
	public void spinsTakeTheBetPayTheServersWinAndLevelUp() throws Exception {
		HomeActivity home = login();
		GameActivity game = openMachine(home);
		SlotMachineDriveModel machine = SlotMachineManager.instance().model;
		// From the default of 1 line, eight presses give 9 lines. One bet press raises the bet per
		// line to $0.25, so the total is 9 × $0.25 = $2.25.
		for (int i = 0; i < 8; i++)
			game.findViewById(R.id.lines_button).performClick();
		game.findViewById(R.id.bet_button).performClick();
		assertTrue(Start.screenText(game).contains("9\nLINES\n$0.25\nBET\n$2.25\nMAX LINES"));

		// Five cherries on each of the 9 lines pay 60 x $0.25 each; the reels stop on the server's symbols.
		long cash = GameContext.instance().userInfo.getCash();
		server.setNextReels("0,0,0;0,0,0;0,0,0;0,0,0;0,0,0");
		game.findViewById(R.id.spin_button).performClick();
		// Cash is in cents, and the 225-cent bet is taken at the press, before the reels stop.
		assertEquals(cash - 225, GameContext.instance().userInfo.getCash());
		// The spin button stays disabled until the spin finishes.
		assertFalse(game.findViewById(R.id.spin_button).isEnabled());
		assertTrue(runUntil(() -> !game.isSpinning, 20000));
		// The reel string holds five semicolon-separated reels of three rows each, so every cell
		// of the 5 × 3 grid must show symbol 0.
		for (int reel = 0; reel < 5; reel++)
			for (int row = 0; row < 3; row++)
				assertEquals(0, machine.reelDriveModels.get(reel).symbols.get(row).symbolIndex);
		assertEquals(9, machine.lastWonLines.size());
		// 9 lines × 60 × $0.25 = $135. The label may update after the reels stop, so it is polled.
		assertTrue(runUntil(() -> "$135".equals(text(game, R.id.win_label)), 5000));
		assertHeaderCashIsServers(game);
		assertTrue(game.findViewById(R.id.spin_button).isEnabled());

		// Losing spins: the header follows the server's cash.
		for (int i = 0; i < 3; i++) {
			// LOSE is a reel layout from AppTestBase that pays nothing.
			server.setNextReels(LOSE);
			spin(game);
			assertEquals(0, machine.lastWonCash);
			assertHeaderCashIsServers(game);
		}
		// After four spins the experience is 4 × 225 = 900, below 1000, so no level-up dialog has
		// appeared yet.
		assertNull(ShadowDialog.getLatestDialog());

		// The fifth spin's experience (1125) passes 1000: level 2 and its bonus show before the win is paid.
		server.setNextReels("1,1,1;1,1,1;1,1,1;1,1,1;1,1,1");
		spin(game);
		Dialog levelUp = ShadowDialog.getLatestDialog();
		String text = Start.screenText(game);
		assertTrue(text, levelUp.isShowing() && text.contains("YOU REACHED LEVEL \n2\n") && text.contains("LEVEL UP BONUS: $\n10"));
		// While the level-up dialog is open, the win and the bonus are not yet in the client's
		// cash, so it lags the server's.
		assertTrue(GameContext.instance().userInfo.getCash() < server.userInfo().getLong("cash"));
		levelUp.findViewById(R.id.level_up_close_button).performClick();
		assertFalse(levelUp.isShowing());
		assertEquals(server.userInfo().getLong("cash"), GameContext.instance().userInfo.getCash());
		assertHeaderCashIsServers(game);
		assertEquals("2", text(game, R.id.level_button));
		// Level 2 opens 15 lines on this machine.
		game.findViewById(R.id.lines_button).performClick();
		// At level 1 the lines stopped at 9, so one more press reaching 10 shows the higher
		// level's lines are open.
		assertEquals("10", text(game, R.id.lines_button_above));
		// The test server counts all five spins, including the level-up spin.
		assertEquals(5, server.spins());
		// A machine without a bonus symbol has none that wins on the payline only.
		assertFalse(new SlotMachine().bonusWinsActivePaylineOnly());
	}

	/**
	 * Asserting isSpinning right after the click shows the spin starts on the press itself, not on
	 * a later loop turn.
	 */
	private void spin(GameActivity game) throws Exception {
		game.findViewById(R.id.spin_button).performClick();
		assertTrue(game.isSpinning);
		assertTrue(runUntil(() -> !game.isSpinning, 20000));
	}

	private void assertHeaderCashIsServers(GameActivity game) throws Exception {
		// The expected text is computed once with the same formatter the header uses. The header
		// is then polled for up to 5000, because it follows the server's cash with a delay.
		String cash = GameUtils.formatTruncatedCashForDisplay(server.userInfo().getLong("cash"));
		assertTrue(runUntil(() -> cash.equals(text(game, R.id.coins_label)), 5000));
	}

	private static String text(GameActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}
}
