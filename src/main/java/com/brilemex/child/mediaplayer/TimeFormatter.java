/*
 * Passes straight through to StrTime.getTime, so both always give the same text.
 */
package com.brilemex.child.mediaplayer;

/**
 * A recording's elapsed time in milliseconds, shown as the player shows play times.
 */
public class TimeFormatter {

	public static String format(long millis) {
		return StrTime.getTime(millis);
	}
}
