package com.belratix.casual.util;

import android.os.SystemClock;

/**
 * Measures the time since it was made or last reset, in seconds.
 */
public class GameTimer {
	private long startTime = SystemClock.uptimeMillis();

	public double timeElapsed() {
		return (SystemClock.uptimeMillis() - startTime) / 1000.0;
	}

	public void reset() {
		startTime = SystemClock.uptimeMillis();
	}
}
