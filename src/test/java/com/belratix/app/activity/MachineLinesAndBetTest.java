package com.belratix.app.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belratix.app.R;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Steps the lines and bet buttons through their cycles at level 1, picks a line count by touching
 * the side picker, then spins with max lines. Each step is checked against the footer text and the
 * machine's saved state on the server.
 */
public class MachineLinesAndBetTest extends AppTestBase {

	@Test
	public void linesAndBetChangeWithinTheLevelsLimitsAndTheServerKeepsThem() throws Exception {
		HomeActivity home = login();
		GameActivity game = openMachine(home);
		View lines = game.findViewById(R.id.lines_button), bet = game.findViewById(R.id.bet_button);
		// Level 1 allows 9 lines: past 9 the count starts again at 1.
		for (int i = 0; i < 8; i++)
			lines.performClick();
		// Eight clicks from 1 give 9 lines; 9 × $0.10 = $0.90.
		assertShows(game, "9\nLINES\n$0.10\nBET\n$0.90\nMAX LINES");
		lines.performClick();
		// A ninth click wraps back to 1.
		assertShows(game, "1\nLINES\n$0.10\nBET\n$0.10\nMAX LINES");
		// Bets of level 1 run from the machine's minimum $0.01 to $0.25; past the top they start again.
		bet.performClick();
		// From $0.10 the next bet is the top one, $0.25.
		assertShows(game, "1\nLINES\n$0.25\nBET\n$0.25\nMAX LINES");
		bet.performClick();
		// Past the top it wraps to the minimum, $0.01.
		assertShows(game, "1\nLINES\n$0.01\nBET\n$0.01\nMAX LINES");

		// A touch at the top of the left picker picks its first line number, 4.
		View picker = game.findViewById(R.id.left_line_picker);
		// Touches at y = height/18, near the top edge of the picker.
		touch(picker, MotionEvent.ACTION_DOWN, picker.getHeight() / 18f);
		touch(picker, MotionEvent.ACTION_UP, picker.getHeight() / 18f);
		// 4 lines × $0.01 = $0.04.
		assertShows(game, "4\nLINES\n$0.01\nBET\n$0.04\nMAX LINES");
		// The server stores the bet per line in cents, so $0.01 is 1.
		assertTrue(runUntil(() -> machineState().optInt("lines") == 4 && machineState().optInt("betPerLine") == 1, 15000));

		// Max lines takes all 9 and spins them.
		game.findViewById(R.id.max_lines_button).performClick();
		// Max lines both sets the lines and starts a spin, so the test waits for that spin to end.
		assertTrue(runUntil(() -> !game.isSpinning, 20000));
		// 9 lines × $0.01 = $0.09.
		assertShows(game, "9\nLINES\n$0.01\nBET\n$0.09\nMAX LINES");
		assertEquals(1, server.spins());
		assertEquals(9, machineState().getInt("lines"));
	}

	private static JSONObject machineState() throws Exception {
		// Before the server has any state for machine 1 this is null; an empty object makes optInt
		// return 0, so runUntil keeps polling instead of throwing.
		JSONObject state = server.userInfo().getJSONObject("userData").getJSONObject("slotMachineStates").optJSONObject("1");
		return state == null ? new JSONObject() : state;
	}

	private static void assertShows(GameActivity game, String expected) {
		// The failure message shows the full screen text.
		String text = Start.screenText(game);
		assertTrue(text, text.contains(expected));
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Touches at the view's horizontal centre.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
	}
}
