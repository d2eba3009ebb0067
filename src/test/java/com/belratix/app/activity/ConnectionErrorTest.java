/*
 * Shows that a failed login leaves the app unloaded behind a "Connection Error" dialog, and that
 * the dialog's button retries the login against whatever host is configured at the moment of the
 * click.
 */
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

public class ConnectionErrorTest extends AppTestBase {

	@Test
	public void serverDownShowsConnectionErrorAndRetryLogsIn() throws Exception {
		// A port other than the server's, so the first login cannot connect.
		ConfigManager.instance().setValue(ConfigManager.C_BASE_HOST, "127.0.0.1:9");
		HomeActivity home = login();
		assertFalse(AppBase.instance().hasLoaded);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(Start.screenText(home).contains("Connection Error"));

		// The real port has to be set before the retry, because the retry reads the host again.
		ConfigManager.instance().setValue(ConfigManager.C_BASE_HOST, "127.0.0.1:" + server.port());
		View retry = dialog.findViewById(R.id.main_button);
		retry.performClick();
		// The dialog closes only after the retried login has loaded.
		assertTrue(runUntil(() -> AppBase.instance().hasLoaded, 20000));
		assertFalse(dialog.isShowing());
	}
}
