/*
 * Tests GameLoopTimerSelector timing and RootGameController's loop, both driven by the main looper
 * clock through advance. A selector takes a name, a runnable, a delay and an interval in seconds,
 * and a repeat flag; fireIfReady runs the runnable when it is due. Both tests share count, which
 * increments fired, so each assertion reads the total firings so far.
 */
package com.belratix.base.controllers;

import android.app.Application;

import com.belratix.base.controllers.helpers.GameLoopTimerSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The game loop that moves the reels and runs the game's timed tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameLoopTest {
	final AtomicInteger fired = new AtomicInteger();
	final Runnable count = () -> fired.incrementAndGet();

	static void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void aSelectorWaitsItsDelayThenRepeatsAtItsIntervalWithoutCatchingUp() {
		GameLoopTimerSelector selector = new GameLoopTimerSelector("t", count, 0.5, 1.0, true);
		GameLoopTimerSelector once = new GameLoopTimerSelector("once", count, 0, 1.0, false);
		// At 499 ms only once fires, and a second call does not repeat it (1). At 500 ms selector
		// fires once (2) and again at 1500 ms (3). At 6500 ms it fires once, not five times (4),
		// and at 7499 ms it is not yet due, since the next turn is 7500 ms.
		advance(499);
		selector.fireIfReady();
		once.fireIfReady();
		once.fireIfReady();
		assertEquals(1, fired.get());
		advance(1);
		selector.fireIfReady();
		selector.fireIfReady();
		advance(1000);
		selector.fireIfReady();
		assertEquals(3, fired.get());
		// Late by 5 intervals: it runs once, then waits a full interval again.
		advance(5000);
		selector.fireIfReady();
		selector.fireIfReady();
		advance(999);
		selector.fireIfReady();
		once.fireIfReady();
		assertEquals(4, fired.get());
	}

	@Test
	public void theLoopRunsOnTheMainLooperAtItsRateUntilStoppedAndRemovedSelectorsNeverFire() {
		final double[] time = new double[1];
		final AtomicInteger updates = new AtomicInteger();
		RootGameController loop = new RootGameController() {
			public void updateGameState(double timePassed) {
				updates.incrementAndGet();
				time[0] += timePassed;
				for (Object selector : timedSelectors.toArray())
					((GameLoopTimerSelector) selector).fireIfReady();
			}
		};
		// An update rate of 20 gives 20 updates over 1000 ms, each passing 0.05 s, summing to 1.0.
		loop.setUpdateRate(20);
		GameLoopTimerSelector first = new GameLoopTimerSelector("task", count, 0, 0.1, true);
		loop.addGameLoopTimerSelector(first);
		// Adding a selector under an existing name with true invalidates the earlier one, so only
		// one "task" counts toward the 11 firings.
		loop.addGameLoopTimerSelector(new GameLoopTimerSelector("task", count, 0, 0.1, true), true);
		assertFalse(first.isValid);
		// The loop is marked stopped so that gameResumed starts it.
		loop.isGameStopped = true;
		loop.gameResumed();
		advance(1000);
		assertEquals(20, updates.get());
		assertEquals(1.0, time[0], 0.001);
		// At the first update, then every 0.1 s: 0.05, 0.1, 0.2 ... 1.0.
		assertEquals(11, fired.get());

		// While stopped, 1000 ms adds no updates. After removal and resume, 20 more updates run
		// (40 in all), but fired stays at 11.
		loop.gameStopped();
		advance(1000);
		loop.removeGameLoopTimerSelector("task");
		loop.gameResumed();
		advance(1000);
		assertEquals(40, updates.get());
		assertEquals(11, fired.get());
	}
}
