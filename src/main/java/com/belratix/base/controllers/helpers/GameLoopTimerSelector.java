package com.belratix.base.controllers.helpers;

import android.os.SystemClock;

/**
 * A task the game loop runs by time: first after delay seconds, then every interval seconds while
 * repeat is set. With no interval to repeat on (interval 0 or less) it runs once. Times are taken
 * from SystemClock.uptimeMillis(), the clock the loop's Handler runs on.
 */
public class GameLoopTimerSelector {
	public String name;
	public boolean isValid = true;
	protected Runnable task;
	protected double interval;
	protected boolean repeat;
	protected double nextFireTime;

	public GameLoopTimerSelector(String name, Runnable task, double delay, double interval, boolean repeat) {
		this.name = name;
		this.task = task;
		this.interval = interval;
		this.repeat = repeat;
		this.nextFireTime = now() + delay;
	}

	public static GameLoopTimerSelector timerSelector(String name, Runnable task, double delay, double interval, boolean repeat) {
		return new GameLoopTimerSelector(name, task, delay, interval, repeat);
	}

	protected static double now() {
		return SystemClock.uptimeMillis() / 1000.0;
	}

	/**
	 * Runs the task when its time has come, at most once per call. A late repeating selector is
	 * not run again to catch up.
	 */
	public void fireIfReady() {
		double now = now();
		if (!isValid || now < nextFireTime) {
			return;
		}
		if (repeat && interval > 0) {
			nextFireTime += interval;
			if (nextFireTime <= now) {
				nextFireTime = now + interval;
			}
		} else {
			isValid = false;
		}
		task.run();
	}
}
