/*
 * Plays a bonus round from start to finish: a spin opens the bonus offer, four taps pick boxes in
 * a GL view, and the result dialog pays the winnings into the header and then onto the server. The
 * expected score and payout are worked out from the machine model's bonusGameResults, which are
 * read in pick order.
 */
package com.belratix.app.activity;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachineDriveModel;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.app.utilities.GameUtils;
import com.belratix.base.activity.CallCenter;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BonusGameTest extends AppTestBase {

	@Test
	public void bonusSymbolsOpenTheBonusGameWhosePicksPayIntoTheHeader() throws Exception {
		HomeActivity home = login();
		GameActivity game = openMachine(home);
		SlotMachineDriveModel machine = SlotMachineManager.instance().model;
		// Five reels of three symbols each, reels separated by semicolons.
		server.setNextReels("8,0,1;2,8,3;4,5,8;0,1,2;3,4,5");
		game.findViewById(R.id.spin_button).performClick();
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
		assertTrue(Start.screenText(game).contains("Pick 3 of the 9 boxes"));
		// Read before the bonus so that the payout can be checked as a difference.
		long cashBefore = GameContext.instance().userInfo.getCash();

		ShadowDialog.getLatestDialog().findViewById(R.id.main_button).performClick();
		BonusGameActivity bonus = opened(game, BonusGameActivity.class);
		assertTrue(Start.screenText(bonus).contains("Choices left: 3\nScore: 0"));
		// The centre box, again (an open box takes no pick), then two corners; positions of the stand-in's game.
		int[][] taps = {{480, 320}, {480, 320}, {300, 200}, {660, 440}};
		// Picks used so far after each tap; the repeated centre tap leaves the count at 1.
		int[] picks = {1, 1, 2, 3};
		for (int i = 0; i < taps.length; i++) {
			// Tap positions are given on a 960x640 grid and scaled to the view's real size, so
			// 480,320 is always the centre.
			tap(bonus.glview, taps[i][0] * bonus.glview.getWidth() / 960f, taps[i][1] * bonus.glview.getHeight() / 640f);
			// The score is the sum of the first picks[i] results; after the third tap, for
			// example, it is results[0] + results[1], with 1 choice left.
			int score = 0;
			for (int p = 0; p < picks[i]; p++)
				score += machine.bonusGameResults.get(p);
			assertTrue(Start.screenText(bonus).contains("Choices left: " + (3 - picks[i]) + "\nScore: " + score));
		}
		int total = machine.bonusGameResults.get(0) + machine.bonusGameResults.get(1) + machine.bonusGameResults.get(2);
		// Three picks scoring 2, 1 and 0 give total 3, so the win is 3 × cashForBetPerLine ×
		// maxBonusSymbol; only when every pick scores 0 is bonusConsolation paid instead.
		long won = total > 0 ? total * machine.cashForBetPerLine * machine.maxBonusSymbol : machine.bonusConsolation;

		// Gives the round time to end and show its result dialog.
		run(5500);
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		String shown = Start.screenText(bonus);
		assertTrue(shown, shown.contains("You won ") && shown.contains("$" + GameUtils.formatCashForDisplay(won, 9) + "\nCollect"));
		// The client credits the win at once, before the server has caught up.
		assertEquals(cashBefore + won, GameContext.instance().userInfo.getCash());

		result.findViewById(R.id.main_button).performClick();
		GameActivity back = opened(bonus, GameActivity.class);
		run(1000);
		assertSame(back, CallCenter.getGameActivity());
		assertFalse(machine.bonusGameEnabled);
		assertTrue(back.findViewById(R.id.spin_button).isEnabled());
		assertEquals(GameUtils.formatTruncatedCashForDisplay(cashBefore + won), ((TextView) back.findViewById(R.id.coins_label)).getText().toString());
		// The server reaches the same total only later, hence the 15 s wait.
		assertTrue(runUntil(() -> server.userInfo().getLong("cash") == cashBefore + won, 15000));
	}

	/**
	 * A down and an up at the same point and time, which the view takes as a tap.
	 */
	private static void tap(View view, float x, float y) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
	}
}
