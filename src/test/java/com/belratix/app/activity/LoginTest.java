package com.belratix.app.activity;

import android.app.Dialog;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.casual.controllers.AppBase;
import com.talberia.slots7.AppTestBase;
import com.talberia.slots7.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Checks that a plain login loads the app, brings in five machines and the server's cash, and
 * shows the lobby with its header.
 */
public class LoginTest extends AppTestBase {

	@Test
	public void startLogsInAndShowsTheLobby() throws Exception {
		HomeActivity home = login();
		assertTrue(AppBase.instance().hasLoaded);
		// Five machines, while the lobby shows eight tiles; the other three are coming-soon tiles.
		assertEquals(5, GameContext.instance().slotMachines.size());
		assertEquals(server.userInfo().getLong("cash"), GameContext.instance().userInfo.getCash());
		assertNotNull(home.findViewById(R.id.game_header_view));
		// Comes from a locked tile's label.
		assertTrue(Start.screenText(home).contains("Level 2"));
	}
}
