package com.talberia.slots7;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.activity.HomeActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.casual.controllers.AppBase;

import gameserver.GameServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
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
	/** Reels (for GameServer.setNextReels) on which no line wins. */
	protected static final String LOSE = "0,1,2;3,4,5;6,0,1;2,3,4;5,6,0";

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

	/** The lobby's tile at that position: the machines in level order, then the coming-soon tiles. */
	protected static View lobbyTile(HomeActivity home, int position) {
		return ((ViewGroup) ((ViewGroup) home.findViewById(com.belratix.app.R.id.scroll_view)).getChildAt(0)).getChildAt(position);
	}

	/** The texts of each dialog showing now (as Start.screenText gives them), oldest first. */
	protected static java.util.List<String> showingDialogTexts() {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			StringBuilder text = new StringBuilder();
			if (dialog.isShowing())
				Start.collect(dialog.getWindow().getDecorView(), text);
			if (text.length() > 0)
				texts.add(text.toString());
		}
		return texts;
	}

	/** Chooses the first machine in the lobby and opens its screen. */
	protected static com.belratix.app.activity.GameActivity openMachine(HomeActivity home) throws Exception {
		return openMachineScreen(home).get();
	}

	/** As openMachine, keeping the screen's controller to pause, resume or stop it. */
	protected static ActivityController<com.belratix.app.activity.GameActivity> openMachineScreen(HomeActivity home) throws Exception {
		com.belratix.app.controllers.GameController.instance().useSlotMachine(1);
		ActivityController<com.belratix.app.activity.GameActivity> screen = openedScreen(home, com.belratix.app.activity.GameActivity.class);
		run(500);
		return screen;
	}

	/** Opens the screen that the given one started last, as Android would. */
	protected static <T extends Activity> T opened(Activity from, Class<T> type) {
		return openedScreen(from, type).get();
	}

	/** As opened, returning the screen's controller. */
	protected static <T extends Activity> ActivityController<T> openedScreen(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("not opened: " + type.getSimpleName() + ", got " + intent);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Whether a machine's header comes (within 5 s) to show the cash the server keeps. */
	protected static boolean headerShowsServersCash(Activity game) throws Exception {
		String cash = com.belratix.app.utilities.GameUtils.formatTruncatedCashForDisplay(server.userInfo().getLong("cash"));
		return runUntil(() -> cash.equals(((android.widget.TextView) game.findViewById(com.belratix.app.R.id.coins_label)).getText().toString()), 5000);
	}

	/** The app's sound pool, to see which raw sounds it played. */
	protected static ShadowSoundPool sounds() throws Exception {
		Field field = RootAppBase.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(RootAppBase.instance()));
	}

	/** Logs in again as the same device (its udid stays in the preferences), as the app's next start does. */
	protected static void loginAgain() throws Exception {
		Object before = GameContext.instance().userInfo;
		AppBase.instance().login();
		if (!runUntil(() -> GameContext.instance().userInfo != before, 20000))
			throw new AssertionError("no login answer");
	}
}
