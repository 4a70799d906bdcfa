/*
 * Splits milliseconds into whole hours, minutes and seconds and drops the leftover milliseconds.
 */
package com.brilemex.child.mediaplayer;

/**
 * Play times in milliseconds as the player shows them: minutes and seconds, "mm:ss" (an hour and
 * more as "h:mm:ss").
 */
public class StrTime {

	public static String getTime(long millis) {
		long seconds = millis / 1000;
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		seconds = seconds % 60;
		// Example: 3725000 ms gives 3725 s, that is 1 h 2 min 5 s, shown as 1:02:05; 90000 ms
		// gives 01:30.
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * Gives the same text as getTime.
	 */
	public static String gettim(long millis) {
		return getTime(millis);
	}
}
