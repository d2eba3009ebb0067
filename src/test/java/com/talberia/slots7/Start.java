package com.talberia.slots7;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.activity.HomeActivity;
import com.belratix.casual.controllers.AppBase;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command (not a test): runs the app under Robolectric, its host here, from the manifest
 * (App, then the launcher HomeActivity), with the game server stand-in on loopback unless
 * "--no-server" is given; waits for the login and prints what the screen shows.
 */
public class Start {
	static GameServer server;

	public static void main(String[] args) throws Exception {
		if (args.length == 0 || !"--no-server".equals(args[0])) {
			server = new GameServer();
			server.start();
			System.setProperty("slots7.host", "127.0.0.1:" + server.port());
		} else {
			System.setProperty("slots7.host", "127.0.0.1:9");
		}
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		if (server != null)
			server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs the main looper (and with it the game loop) for up to the given time, until the login has ended. */
	public static void waitForLogin(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && !AppBase.instance().hasLoaded && ShadowDialog.getLatestDialog() == null) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	/** The texts of the visible views of the screen and of a dialog over it, one a line. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
		collect(activity.getWindow().getDecorView(), text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			text.append("[dialog]\n");
			collect(dialog.getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void start() throws Exception {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			waitForLogin(20000);
			System.out.println(screenText(home));
		}
	}
}
