package com.belratix.app.activity;

import com.belratix.app.R;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.casual.activity.HomeActivityBase;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.talberia.slots7.AppTestBase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shows that back on a machine is ignored while the reels spin and otherwise returns to the lobby,
 * sending any line change that has not been sent yet. It also checks that entering the machine
 * replaces the lobby's checkpoint timer, and drives the machine screen through to destroy so the
 * manager's state can be checked.
 */
public class MachineBackToLobbyTest extends AppTestBase {

	@Test
	public void backLeavesTheMachineForTheLobbyButNotWhileTheReelsSpin() throws Exception {
		HomeActivity home = login();
		Timer lobbyTimer = checkpointTimer(home);
		ActivityController<GameActivity> screen = openMachineScreen(home);
		GameActivity game = screen.get();
		// The machine starts the lobby's checkpoint timer again; the one running before is cancelled.
		assertNotSame(lobbyTimer, checkpointTimer(home));
		// java.util.Timer throws IllegalStateException when a cancelled timer is asked to schedule
		// anything, which proves the old timer was cancelled.
		assertThrows(IllegalStateException.class, () -> lobbyTimer.schedule(new TimerTask() { public void run() {} }, 1000));
		game.findViewById(R.id.spin_button).performClick();
		game.onBackPressed();
		// Back during the spin starts nothing.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(runUntil(() -> !game.isSpinning, 20000));

		// A line change not sent yet goes with leaving the machine.
		game.findViewById(R.id.lines_button).performClick();
		game.onBackPressed();
		// One lines click takes the count from 1 to 2; that change has not reached the server yet.
		opened(game, HomeActivity.class);
		assertTrue(game.isFinishing());
		// The lobby made again, before its first layout, keeps a screen size.
		assertTrue(ScreenMetrics.nativeWidth > 0 && ScreenMetrics.nativeHeight > 0);
		// The lifecycle is run to destroy so that leaving the machine completes.
		screen.pause().stop().destroy();
		// Machine id 0 once no machine is open.
		assertEquals(0, SlotMachineManager.instance().slotMachineId());
		// The line change arrives after leaving, sent with the exit.
		assertTrue(runUntil(() -> server.userInfo().getJSONObject("userData").getJSONObject("slotMachineStates").getJSONObject("1").getInt("lines") == 2, 15000));
		// The ignored back produced no extra spin.
		assertEquals(1, server.spins());
		SlotMachineManager.instance().dealloc();
	}

	/**
	 * checkpointTimer is private and declared on HomeActivityBase, so it is read through that
	 * class by reflection.
	 */
	private static Timer checkpointTimer(HomeActivity home) throws Exception {
		Field field = HomeActivityBase.class.getDeclaredField("checkpointTimer");
		field.setAccessible(true);
		return (Timer) field.get(home);
	}
}
