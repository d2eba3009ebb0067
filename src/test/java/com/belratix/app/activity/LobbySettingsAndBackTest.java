package com.belratix.app.activity;

import com.belratix.app.R;
import com.belratix.base.util.ViewUtil;
import com.talberia.slots7.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Checks that the settings button opens settings and that back closes the lobby, except while the
 * busy indicator is set.
 */
public class LobbySettingsAndBackTest extends AppTestBase {

	@Test
	public void settingsButtonOpensSettingsAndBackExitsUnlessBusy() throws Exception {
		HomeActivity home = login();
		home.findViewById(R.id.settings_button).performClick();
		// Only checks that settings was started; the lobby stays underneath.
		opened(home, SettingActivity.class);

		// Back is held while the busy indicator shows.
		ViewUtil.setProcessing(true);
		// While processing, back is swallowed and the activity does not finish.
		home.onBackPressed();
		assertFalse(home.isFinishing());
		ViewUtil.setProcessing(false);
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
