/*
 * Tests the dialogs shown after a login with ads and notices turned on in the server. It checks
 * their texts and order, the ad's image URL, and that the mandatory notice has no visible close
 * button. It dismisses them, then logs in again through AppBase and checks that none of them comes
 * back.
 */
package com.belratix.casual.controllers;

import android.app.Dialog;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.HomeActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.S8ImageView;
import com.talberia.slots7.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginDialogsTest extends AppTestBase {

	@Test
	public void loginShowsTheFirstAdAndTheNoticesOnce() throws Exception {
		server.setAdsAndNoticesEnabled(true);
		HomeActivity home = login();
		// The first of the two ads, then the notices in reverse order; the last one is mandatory.
		assertEquals("[Fruit Fiesta is here! Reach level 2 and spin the new machine.\nPlay\n, Try the Classic Sevens machine now!\nOK\n, Welcome! This is the test server.\nOK\n]",
				showingDialogTexts().toString());
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// showingDialogTexts lists dialogs oldest first, so the last three shown are the ad, the
		// notice and the mandatory notice.
		Dialog ad = dialogs.get(dialogs.size() - 3), notice = dialogs.get(dialogs.size() - 2), mandatory = dialogs.get(dialogs.size() - 1);
		S8ImageView adImage = ad.findViewById(R.id.promotion_image_view);
		assertTrue(adImage.getImageUrl().endsWith("/images/promotion/fruit_promo.png"));
		assertEquals(View.INVISIBLE, mandatory.findViewById(R.id.close_button).getVisibility());

		// Dismissed newest first, the order in which they sit on top of one another.
		mandatory.findViewById(R.id.main_button).performClick();
		notice.findViewById(R.id.main_button).performClick();
		ad.findViewById(R.id.close_button).performClick();
		// These clicks leave GameActivity started on machine index 1.
		assertEquals(1, opened(home, GameActivity.class).slotMachineIndex);
		assertEquals(0, showingDialogTexts().size());

		// Logging in again (as the out-of-sync dialog's "login" does) shows none of them again.
		Object loggedIn = GameContext.instance()._timestamps.get("login");
		AppBase.instance().login();
		// A new login is seen when the stored login timestamp becomes a different object.
		assertTrue(runUntil(() -> GameContext.instance()._timestamps.get("login") != loggedIn, 10000));
		// The extra 500 ms gives any dialog the second login would post time to show before
		// checking that none is showing.
		run(500);
		assertEquals(0, showingDialogTexts().size());
	}
}
