/*
 * Tests the coin store dialog from the lobby header. It lists six products with their prices. A
 * purchase that the billing service answers as unpaid shows a failure dialog, keeps the store open
 * and leaves the cash unchanged both locally and on the server. With purchases disabled in
 * GameContext, the buy button only shows a notice.
 */
package com.belratix.casual.views;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.app.activity.HomeActivity;
import com.belratix.app.model.GameContext;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CoinStoreTest extends AppTestBase {

	@Test
	public void storeListsProductsAndUnpaidPurchaseKeepsCash() throws Exception {
		HomeActivity home = login();
		long cash = server.userInfo().getLong("cash");
		View header = home.findViewById(R.id.game_header_view);
		header.findViewById(R.id.buy_button).performClick();
		Dialog store = ShadowDialog.getLatestDialog();
		String text = Start.screenText(home);
		// Coin counts and prices in the order the store lays them out.
		assertTrue(text, text.contains("500\n$0.99\n1,200\n$1.99\n3,000\n$4.99\n6,500\n$9.99\n14,000\n$19.99\n40,000\n$49.99"));

		// The billing stand-in answers unpaid: the failure shows, the store stays and no coins come.
		ViewGroup column2 = store.findViewById(R.id.column02);
		// The buy button of the third entry in the second column.
		column2.getChildAt(2).findViewById(R.id.buy_button).performClick();
		// 4 s of app clock lets the billing answer posted to the main looper arrive and the
		// failure dialog show.
		run(4000);
		Dialog failure = ShadowDialog.getLatestDialog();
		assertTrue(Start.screenText(home).contains("Purchase failed. Please try again."));
		assertTrue(store.isShowing());
		// Both the local and the server cash still equal the value read before opening the store.
		assertEquals(cash, GameContext.instance().userInfo.getCash());
		assertEquals(cash, server.userInfo().getLong("cash"));
		failure.findViewById(R.id.main_button).performClick();
		store.findViewById(R.id.close_button).performClick();
		assertFalse(store.isShowing());

		// Purchases turned off by the server: the buy button only tells so.
		GameContext.instance().isIapDisabled = 1;
		header.findViewById(R.id.buy_button).performClick();
		assertTrue(Start.screenText(home).contains("Coming Soon!"));
	}
}
