/*
 * Walks the four-page pay table of machine 1, opened from a game whose lines and bet were changed
 * first. It compares each page with the machine's symbol data and the app strings, then goes back
 * and checks that the game kept its lines and bet and that the server stored them. tagged finds a
 * view anywhere in the window by a numeric tag written as a string, text reads a TextView, and
 * imageLoads checks an S8ImageView's URL and waits for its drawable. The game and table activities
 * are moved through pause, stop, restart and destroy by hand, in the order Android uses when one
 * activity covers another.
 */
package com.belratix.app.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachine;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.S8PageControl;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTableTest extends AppTestBase {

	static TextView tagged(Activity activity, int tag) {
		// Tags are stored as strings, so the number is converted first. The search starts at the
		// decor view so views on any page are found.
		return (TextView) activity.getWindow().getDecorView().findViewWithTag(Integer.toString(tag));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean imageLoads(Activity activity, int id, String urlPart) throws Exception {
		S8ImageView image = (S8ImageView) activity.findViewById(id);
		// The && means no waiting happens when the URL lacks the expected part.
		return image.getImageUrl().contains(urlPart) && runUntil(() -> image.getDrawable() != null, 10000);
	}

	@Test
	public void opensOnPageOneShowsTheMachinesNumbersAndBackKeepsLinesAndBet() throws Exception {
		HomeActivity home = login();
		GameController.instance().useSlotMachine(1);
		// After useSlotMachine(1), the lobby has started the game. The game is built from that
		// intent so the test holds its controller for the lifecycle steps below.
		ActivityController<GameActivity> gameControl = Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		GameActivity game = gameControl.get();
		game.findViewById(R.id.lines_button).performClick();
		game.findViewById(R.id.bet_button).performClick();
		String lines = text(game, R.id.lines_button_above), bet = text(game, R.id.bet_button_above);

		game.findViewById(R.id.pay_table_button).performClick();
		// The game is paused before the table is set up and stopped only afterwards, as Android
		// does when a new activity covers it.
		gameControl.pause();
		ActivityController<PayTableActivity> tableControl = Robolectric.buildActivity(PayTableActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		gameControl.stop();
		PayTableActivity table = tableControl.get();
		S8PageControl dots = (S8PageControl) table.findViewById(R.id.page_control);
		View prev = table.findViewById(R.id.prev_button), next = table.findViewById(R.id.next_button);
		SlotMachine machine = SlotMachineManager.instance().slotMachineForId(1);
		StormHashMap strings = GameContext.instance().appStrings;
		// Positions 7, 8 and 9 of machine 1's symbol list are read as its wild, bonus and scatter
		// symbols.
		StormHashMap wild = (StormHashMap) machine.symbols.get(7), bonus = (StormHashMap) machine.symbols.get(8), scatter = (StormHashMap) machine.symbols.get(9);

		// Page 1: each regular symbol's payout per count; counts without payout and other symbols show no label
		assertEquals(4, dots.getNumberOfPages());
		assertEquals(0, dots.getCurrentPage());
		assertFalse(prev.isEnabled());
		assertTrue(next.isEnabled());
		assertEquals(strings.getString("PAYTABLE:PAGE1_DESCRIPTION"), text(table, R.id.page_1_description));
		// Tag scheme for page 1: 1000 + i × 4 + j is the payout label and 2000 + i × 4 + j its
		// text, with symbol i from 0 to 9 and count j + 2 from 2 to 5. For example, symbol 6 at
		// count 5 is tags 1027 and 2027.
		for (int i = 0; i < 10; i++) {
			StormHashMap symbol = (StormHashMap) machine.symbols.get(i);
			for (int j = 0; j < 4; j++) {
				String payout = symbol.getDictionary("multipliers").getString(Integer.toString(j + 2));
				// A label shows only for regular symbols (symbolType 0) that have a non-empty
				// multiplier for that count.
				boolean shown = symbol.getInt("symbolType") == 0 && !payout.isEmpty();
				assertEquals(i + "/" + j, shown, tagged(table, 1000 + i * 4 + j).isShown());
				if (shown)
					assertEquals(payout, tagged(table, 2000 + i * 4 + j).getText().toString());
			}
		}
		assertTrue(imageLoads(table, R.id.symbol_1_image, "/themes/classic/paytable/classic_symbol_0.png"));
		assertTrue(imageLoads(table, R.id.pay_table_dialog_background, "/themes/classic/paytable/android_classic_bg.png"));

		// Page 2: wild payouts, scatter free spins, bonus rule
		next.performClick();
		assertEquals(1, dots.getCurrentPage());
		assertTrue(prev.isEnabled());
		// Page 2 puts wild payouts at tags 5000 to 5003 for counts 2 to 5, and scatter free spins
		// at 7000 to 7002 for counts 3 to 5.
		for (int j = 0; j < 4; j++)
			assertEquals(wild.getDictionary("multipliers").getString(Integer.toString(j + 2)), tagged(table, 5000 + j).getText().toString());
		for (int j = 0; j < 3; j++)
			assertEquals("= " + scatter.getDictionary("freeSpins").getString(Integer.toString(j + 3)) + " Free Spins", tagged(table, 7000 + j).getText().toString());
		assertFalse(tagged(table, 5500).isShown());
		assertEquals(strings.getString("PAYTABLE:PAGE2_WILD"), text(table, R.id.page_2_wild_description));
		// The scatter text is formatted with 3; the bonus text uses the bonus symbol's
		// bonusSymbolsRequiredForBonusGame.
		assertEquals(String.format(strings.getString("PAYTABLE:PAGE2_SCATTER_ANYWHERE"), 3), text(table, R.id.page_2_scatter_description));
		assertEquals(String.format(strings.getString("PAYTABLE:PAGE2_BONUS_ANYWHERE"), bonus.getInt("bonusSymbolsRequiredForBonusGame")), text(table, R.id.page_2_bonus_description));
		assertTrue(imageLoads(table, R.id.page_2_scatter_image, "classic_scatter.png"));

		// Page 3: the paylines open at the player's level
		next.performClick();
		assertEquals(strings.getString("PAYTABLE:PAGE3_PAYLINES"), text(table, R.id.page_3_paylines_description));
		// The payline image is chosen by the number of lines open at the player's level, looked up
		// in paylineImages under that count.
		int open = machine.maxLinesForLevel(GameContext.instance().userInfo.getLevel());
		assertTrue(imageLoads(table, R.id.page_3_paylines_image, "/shared/" + GameContext.instance().paylineImages.getString(Integer.toString(open))));

		// Page 4: rules; next stops here
		next.performClick();
		assertEquals(3, dots.getCurrentPage());
		assertFalse(next.isEnabled());
		for (int i = 0; i < 4; i++)
			assertTrue(Start.screenText(table).contains("\u2022 " + strings.getString("PAYTABLE:PAGE4_RULES" + (i + 1))));
		// Pressing next on the last page leaves the current page at 3.
		next.performClick();
		assertEquals(3, dots.getCurrentPage());

		for (int i = 0; i < 3; i++)
			prev.performClick();
		assertEquals(0, dots.getCurrentPage());
		assertFalse(prev.isEnabled());
		assertTrue(next.isEnabled());
		// Tag 2027 is symbol 6's five-count payout, visible again once page 1 is back.
		assertTrue(tagged(table, 2027).isShown());

		// Back to the same machine, lines and bet as they were, and kept by the server
		table.findViewById(R.id.back_button).performClick();
		assertTrue(table.isFinishing());
		tableControl.pause();
		gameControl.restart().resume();
		tableControl.stop().destroy();
		assertEquals(1, SlotMachineManager.instance().slotMachineId());
		assertEquals(lines, text(game, R.id.lines_button_above));
		assertEquals(bet, text(game, R.id.bet_button_above));
		// The server gets the machine state some time after the return, so the test polls until
		// slotMachineStates has an entry for machine 1.
		assertTrue(runUntil(() -> server.userInfo().getJSONObject("userData").getJSONObject("slotMachineStates").has("1"), 10000));
		JSONObject kept = server.userInfo().getJSONObject("userData").getJSONObject("slotMachineStates").getJSONObject("1");
		assertEquals(SlotMachineManager.instance().model.lines, kept.getInt("lines"));
		// The stored lines and bet per line must match the model's current values, not only what
		// the buttons show.
		assertEquals(SlotMachineManager.instance().model.cashForBetPerLine, kept.getLong("betPerLine"));
	}
}
