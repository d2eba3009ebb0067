/*
 * Walks from the lobby to settings to help, then checks that help loads the server's help page,
 * shows the app's name and version, and goes back to settings.
 */
package com.belratix.app.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.casual.controllers.AppBase;
import com.talberia.slots7.AppTestBase;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpTest extends AppTestBase {

	@Test
	public void helpShowsTheServersHelpPageAndBackReturnsToSettings() throws Exception {
		HomeActivity home = login();
		home.findViewById(R.id.settings_button).performClick();
		SettingActivity settings = opened(home, SettingActivity.class);
		settings.findViewById(R.id.HelpFAQ).performClick();
		HelpActivity help = opened(settings, HelpActivity.class);

		// Robolectric's shadow records the URL the WebView was asked to load without rendering it.
		String url = shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:" + server.port() + "/help", url);
		// The page is fetched directly over HTTP to prove that the server actually serves it at
		// that URL.
		try (InputStream page = new URL(url).openStream()) {
			// The \A delimiter makes Scanner return the whole stream as a single token.
			assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h1>Slots help</h1>"));
		}
		assertEquals("Slots 7 " + AppBase.getVersionName(), ((TextView) help.findViewById(R.id.version_label)).getText().toString());

		help.findViewById(R.id.back_button).performClick();
		assertTrue(help.isFinishing());
		// Back finishes help and also starts SettingActivity explicitly.
		assertEquals(SettingActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}
}
