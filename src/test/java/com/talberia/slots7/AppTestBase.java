package com.talberia.slots7;

import android.app.Activity;
import android.content.Intent;

import com.belratix.app.activity.HomeActivity;

import gameserver.GameServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the start command does: the game server stand-in on loopback (started before
 * Robolectric creates App, which reads slots7.host), then the launcher screen and its login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new GameServer();
		server.start();
		System.setProperty("slots7.host", "127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Starts the app's launcher screen and waits until the login has ended. */
	protected HomeActivity login() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Start.waitForLogin(20000);
		return home;
	}

	/** Runs the main looper, and with it the game loop and the answers of the server, until the condition holds. */
	protected static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		return true;
	}

	/** Runs the main looper for the given time of the app's clock, waiting on the server as it goes. */
	protected static void run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(2);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Opens the screen that the given one started last, as Android would. */
	protected static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("not opened: " + type.getSimpleName() + ", got " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
