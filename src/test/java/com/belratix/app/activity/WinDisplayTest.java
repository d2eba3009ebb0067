/*
 * Follows the win animation chain after a five-cherry spin on the default single line. The test
 * records each distinct state the manager passes through until the final all-lines blink. It then
 * checks that a spin press during that blink ends the chain, spins at once, and that the losing
 * spin starts no new animation.
 */
package com.belratix.app.activity;

import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.app.model.SlotMachineManager.WinAnimationState;
import com.talberia.slots7.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belratix.app.model.SlotMachineManager.WinAnimationState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WinDisplayTest extends AppTestBase {

	@Test
	public void aWinRunsItsChainUntilASpinPressEndsItAndSpins() throws Exception {
		HomeActivity home = login();
		GameActivity game = openMachine(home);
		SlotMachineManager manager = SlotMachineManager.instance();
		// Five cherries on the one line pay 60 x $0.10, 60 times the bet: explosion, coin fountain, then the lines.
		server.setNextReels("0,0,0;0,0,0;0,0,0;0,0,0;0,0,0");
		sounds().clearPlayed();
		game.findViewById(R.id.spin_button).performClick();
		List<WinAnimationState> seen = new ArrayList<WinAnimationState>();
		// A state is added only if it is not NOT_ANIMATING and differs from the last one added, so
		// each phase appears once, in order. Polling stops at BLINK_ALL_LINES, with a limit of
		// 30000.
		assertTrue(runUntil(() -> {
			WinAnimationState state = manager.getWinAnimationState();
			if (state != NOT_ANIMATING && (seen.isEmpty() || seen.get(seen.size() - 1) != state))
				seen.add(state);
			return state == BLINK_ALL_LINES;
		}, 30000));
		assertEquals(Arrays.asList(FIVE_MATCH_EXPLOSION, BLINK_ALL_LINES_INITIAL, CYCLE_SINGLE_LINES_IN_ORDER, BLINK_ALL_LINES), seen);
		assertTrue(sounds().wasResourcePlayed(R.raw.coins_across_high));
		// One line × 60 × $0.10 = $6.
		assertEquals("$6", ((TextView) game.findViewById(R.id.win_label)).getText().toString());
		assertTrue(headerShowsServersCash(game));

		// A spin press stops the chain and spins at once.
		server.setNextReels(LOSE);
		game.findViewById(R.id.spin_button).performClick();
		// The press resets the animation state at once, before the next spin's result arrives.
		assertEquals(NOT_ANIMATING, manager.getWinAnimationState());
		assertTrue(game.isSpinning);
		// Two spins counted, the win and the loss, and the reels at rest.
		assertTrue(runUntil(() -> server.spins() == 2 && !game.isSpinning, 15000));
		// runUntil returns false when the condition never holds in time, so no animation starts
		// during the 2000 after the losing spin.
		assertFalse(runUntil(() -> manager.isWinAnimationActive(), 2000));
		assertTrue(headerShowsServersCash(game));
	}
}
