package com.belratix.casual.models;

/**
 * One row of the top scores list.
 */
public class ScoreRow {
	public String name;
	public int score;

	public ScoreRow(String name, int score) {
		this.name = name;
		this.score = score;
	}
}
