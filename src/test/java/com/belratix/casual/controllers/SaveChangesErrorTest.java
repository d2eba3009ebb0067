/*
 * Tests two save failures. First, a queued change row the server cannot apply brings the
 * out-of-sync dialog, whose button triggers a new login. Second, with the base host pointed where
 * nothing answers, a save ends in the Connection Error dialog and marks the network as down.
 */
package com.belratix.casual.controllers;

import android.app.Dialog;

import com.belratix.app.R;
import com.belratix.app.activity.HomeActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.casual.models.ChangeEvent;
import com.belratix.casual.models.UserInfo;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SaveChangesErrorTest extends AppTestBase {

	@Test
	public void refusedChangesShowOutOfSyncAndUnsentOnesCallError() throws Exception {
		HomeActivity home = login();
		// A row the server cannot apply: a machine setting whose lines are no number.
		GameContext.instance().addChangeEvent(new ChangeEvent() {
			public String csv() {
				// The row keeps the event's own version and time, so only its machine fields are
				// off.
				return version + "," + time + ",msce,1,many,100";
			}
		});
		assertTrue(runUntil(() -> Start.screenText(home).contains("[dialog]\nYour game is out of sync with the server."), 10000));
		Dialog outOfSync = ShadowDialog.getLatestDialog();
		// Kept so the re-login can be seen as a new userInfo object.
		UserInfo before = GameContext.instance().userInfo;
		outOfSync.findViewById(R.id.main_button).performClick();
		assertFalse(outOfSync.isShowing());
		// Its button logs in again.
		assertTrue(runUntil(() -> GameContext.instance().userInfo != before, 10000));

		// Loopback port 9, where the test expects no answer, so the next save started by the
		// collect button cannot be delivered.
		ConfigManager.instance().setValue(ConfigManager.C_BASE_HOST, "127.0.0.1:9");
		home.findViewById(R.id.collect_max_button).performClick();
		assertTrue(runUntil(() -> Start.screenText(home).endsWith("[dialog]\nConnection Error\nCall Error\nTry Again\n"), 10000));
		assertFalse(AppBase.instance().isNetworkAlive);
	}
}
