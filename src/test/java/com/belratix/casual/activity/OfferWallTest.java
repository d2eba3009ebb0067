/*
 * Tests the HUD button's offer wall against the local GameServer. With no offers HTML, the button
 * ends in a message dialog and starts no screen. With HTML, it starts OfferActivity, whose WebView
 * loads the server's /offers page. The test then checks that back steps through the pages before
 * it returns to HomeActivity.
 */
package com.belratix.casual.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.belratix.app.R;
import com.belratix.app.activity.HomeActivity;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfferWallTest extends AppTestBase {

	@Test
	public void offersOpenTheOfferPageAndBackReturnsNoneShowTheMessage() throws Exception {
		HomeActivity home = login();
		View hud = home.findViewById(R.id.hud_button);
		assertEquals(View.VISIBLE, hud.getVisibility());

		server.setOffersHtml(null);
		hud.performClick();
		// runUntil pumps the main looper so the server's reply is handled; the expected text keeps
		// its two spaces exactly.
		assertTrue(runUntil(() -> Start.screenText(home).contains("There are no current offers.  Please check back later!"), 5000));
		// The empty case must open no screen, only the dialog.
		assertNull(shadowOf(home).peekNextStartedActivity());
		Dialog message = ShadowDialog.getLatestDialog();
		message.findViewById(R.id.main_button).performClick();
		assertFalse(message.isShowing());

		server.setOffersHtml("<html><body><a href=\"/offers/1\">Watch a video: 100 coins</a></body></html>");
		hud.performClick();
		assertTrue(runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
		OfferActivity offers = opened(home, OfferActivity.class);
		WebView page = offers.findViewById(R.id.offer_view);
		ShadowWebView web = shadowOf(page);
		// The wall URL is loopback plus the server's port, the same host AppTestBase puts in
		// slots7.host.
		String wall = "http://127.0.0.1:" + server.port() + "/offers";
		assertEquals(wall, web.getLastLoadedUrl());
		assertTrue(Start.screenText(offers).contains("Slots 7 1.1.4.3"));

		// An offer's link opens inside the page (the stand-in web view keeps no history itself).
		web.pushEntryToHistory(wall);
		// Returning true means the client loads the link itself in the same WebView, so the last
		// loaded URL becomes wall/1.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, wall + "/1"));
		assertEquals(wall + "/1", web.getLastLoadedUrl());
		web.pushEntryToHistory(wall + "/1");

		// Back first steps back through the pages, then returns to the lobby.
		offers.onBackPressed();
		// With an entry to go back to, the first back press calls goBack once and leaves the
		// screen open.
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(offers.isFinishing());
		offers.onBackPressed();
		// The second back press explicitly starts HomeActivity and finishes the offers screen.
		Intent lobby = shadowOf(offers).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), lobby.getComponent().getClassName());
		assertTrue(offers.isFinishing());
	}
}
