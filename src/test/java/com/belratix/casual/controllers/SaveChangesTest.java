/*
 * Tests that the collect-max bonus is saved on the server and comes back after a new login. The
 * cash goes from 25000 to 31000 on the server, the change queue empties, and a second login
 * replaces userInfo with one holding 31000.
 */
package com.belratix.casual.controllers;

import com.belratix.app.R;
import com.belratix.app.activity.HomeActivity;
import com.belratix.app.model.GameContext;
import com.belratix.casual.models.UserInfo;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class SaveChangesTest extends AppTestBase {

	@Test
	public void collectedBonusReachesTheServerAndComesBackAfterARestart() throws Exception {
		HomeActivity home = login();
		assertEquals(25000, server.userInfo().getLong("cash"));
		home.findViewById(R.id.collect_max_button).performClick();
		assertTrue(runUntil(() -> server.userInfo().getLong("cash") == 31000, 10000));
		assertTrue(GameContext.instance().changeEvents.isEmpty());

		UserInfo before = GameContext.instance().userInfo;
		loginAgain();
		assertNotSame(before, GameContext.instance().userInfo);
		assertEquals(31000, GameContext.instance().userInfo.getCash());
		// Lets the lobby redraw from the new userInfo before its text is checked.
		run(1000);
		assertTrue(Start.screenText(home).startsWith("[HomeActivity]\n310\n"));
	}
}
