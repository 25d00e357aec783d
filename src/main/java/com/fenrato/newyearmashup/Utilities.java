/*
 * Turns a millisecond count into the m:ss text that the player screen shows.
 */
package com.fenrato.newyearmashup;

/**
 * Formatting helpers for the player screen's time labels.
 */
public class Utilities {

	/**
	 * Gives the time as m:ss, e.g. 65,000 ms gives "1:05" and 600,000 ms gives "10:00".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		// Integer division drops the fraction of a second, so 65,999 ms gives 65 s and the text
		// "1:05".
		long seconds = milliseconds / 1000;
		return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
	}
}
