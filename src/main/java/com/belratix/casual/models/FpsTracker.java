/*
 * Keeps a running count, sum, sum of squares, lowest and highest of frame-rate samples, all under
 * the instance's lock, so the summary is available without storing the samples themselves.
 */
package com.belratix.casual.models;

/**
 * Collects frame rate samples for the device performance report.
 */
public class FpsTracker {
	public static final FpsTracker instance = new FpsTracker();

	private int count;
	private double sum;
	private double sumOfSquares;
	private float lowest;
	private float highest;

	public synchronized void addSample(float fps) {
		// The first sample sets both extremes; before any sample, both read 0.
		if (count == 0 || fps < lowest)
			lowest = fps;
		if (count == 0 || fps > highest)
			highest = fps;
		count++;
		sum += fps;
		sumOfSquares += fps * fps;
	}

	public synchronized int sampleCount() {
		return count;
	}

	/**
	 * 0 without samples.
	 */
	public synchronized float average() {
		return count == 0 ? 0 : (float) (sum / count);
	}

	public synchronized float standardDeviation() {
		if (count == 0)
			return 0;
		double mean = sum / count;
		// The variance is the mean of the squares minus the squared mean: samples 30 and 50 give
		// 1700-1600 = 100, so 10. The max keeps rounding from producing a negative value under the
		// root.
		return (float) Math.sqrt(Math.max(0, sumOfSquares / count - mean * mean));
	}

	public synchronized float lowest() {
		return lowest;
	}

	public synchronized float highest() {
		return highest;
	}
}
