package com.belratix.base.controllers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belratix.base.controllers.helpers.GameLoopTimerSelector;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The game loop. Its timer runs on the main looper and calls updateGameState about updateRate
 * times a second with the seconds passed since the last call; subclasses fire timedSelectors
 * there. The timer starts with the game (timer.start()), stops in gameStopped and starts again
 * when the game resumes.
 */
public class RootGameController {
	protected final ArrayList<GameLoopTimerSelector> timedSelectors = new ArrayList<GameLoopTimerSelector>();
	protected final GameLoopTimer timer = new GameLoopTimer();
	protected long updateInterval = 1000 / 60;
	public boolean isGameStopped;

	protected RootGameController() {
		setupGameLoopTimer();
	}

	public static void initiateMusic() {
		MusicController.instance();
	}

	public void setUpdateRate(float updatesPerSecond) {
		updateInterval = Math.max(1, Math.round(1000 / updatesPerSecond));
	}

	/**
	 * Subclasses add here the selectors that run for the whole game.
	 */
	public void setupGameLoopTimer() {
	}

	public void updateGameState(double timePassed) {
	}

	public void addGameLoopTimerSelector(GameLoopTimerSelector selector) {
		addGameLoopTimerSelector(selector, false);
	}

	/**
	 * With replace set, selectors of the same name are removed first.
	 */
	public void addGameLoopTimerSelector(GameLoopTimerSelector selector, boolean replace) {
		synchronized (timedSelectors) {
			if (replace) {
				removeGameLoopTimerSelector(selector.name);
			}
			timedSelectors.add(selector);
		}
	}

	/**
	 * Removed selectors are marked invalid, so one removed while the loop fires does not run.
	 */
	public void removeGameLoopTimerSelector(String name) {
		synchronized (timedSelectors) {
			for (Iterator<GameLoopTimerSelector> it = timedSelectors.iterator(); it.hasNext();) {
				GameLoopTimerSelector selector = it.next();
				if (selector.name.equals(name)) {
					selector.isValid = false;
					it.remove();
				}
			}
		}
	}

	/**
	 * The controller keeps no state outside the change events, so there is nothing to flush.
	 */
	public void flushPendingStateChanges() {
	}

	public void gameStopped() {
		isGameStopped = true;
		timer.stop();
	}

	public void gameResumed() {
		screenIsOn();
	}

	protected void screenIsOn() {
		if (isGameStopped) {
			isGameStopped = false;
			gameDidResume();
		}
	}

	protected void gameDidResume() {
		timer.start();
	}

	protected class GameLoopTimer implements Runnable {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private boolean running;
		private long lastTime;

		public void start() {
			if (!running) {
				running = true;
				lastTime = SystemClock.uptimeMillis();
				handler.postDelayed(this, updateInterval);
			}
		}

		public void stop() {
			running = false;
			handler.removeCallbacks(this);
		}

		public void run() {
			long now = SystemClock.uptimeMillis();
			double timePassed = (now - lastTime) / 1000.0;
			lastTime = now;
			handler.postDelayed(this, updateInterval);
			updateGameState(timePassed);
		}
	}
}
