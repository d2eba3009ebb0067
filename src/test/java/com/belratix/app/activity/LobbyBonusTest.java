package com.belratix.app.activity;

import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.talberia.slots7.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Checks the lobby bonus bar twice: the full bonus a new player receives, then a partial bonus
 * that builds up as the app's clock advances. Both are checked in the header and on the server.
 */
public class LobbyBonusTest extends AppTestBase {

	@Test
	public void collectingRaisesTheHeadersCashByTheBarsAmount() throws Exception {
		HomeActivity home = login();
		TextView bar = home.findViewById(R.id.bonus_cash_ready), cash = home.findViewById(R.id.coins_label);
		// A new player finds the full bonus ready: $50 and 20% more.
		assertEquals("$50 + 20%", bar.getText().toString());
		// 25000 cents; the header shows whole dollars with no cents.
		assertEquals("250", cash.getText().toString());
		home.findViewById(R.id.collect_max_button).performClick();
		// $50 plus 20% of it, $10, is $60, so 250 becomes 310.
		assertTrue(runUntil(() -> "310".equals(cash.getText().toString()), 10000));
		assertTrue(runUntil(() -> server.userInfo().getLong("cash") == 31000, 10000));
		assertEquals("$0.00", bar.getText().toString());
		// With nothing left to collect, the collect button is disabled.
		assertFalse(home.findViewById(R.id.collect_button).isEnabled());

		// 1300 s later on the app's clock: two whole 600 s steps of 833 cents.
		GameContext.instance().userInfo.clientTime -= 1300;
		// 1300 / 600 gives 2 whole steps, and the remaining 100 s count for nothing: 2 × 833 =
		// 1666 cents, or $16.66.
		assertTrue(runUntil(() -> "$16.66".equals(bar.getText().toString()), 5000));
		home.findViewById(R.id.collect_button).performClick();
		// 310 + 16.66; the cents now show because they are not zero.
		assertTrue(runUntil(() -> "326.66".equals(cash.getText().toString()), 10000));
		assertTrue(runUntil(() -> server.userInfo().getLong("cash") == 32666, 10000));
		assertEquals("$0.00", bar.getText().toString());
	}
}
