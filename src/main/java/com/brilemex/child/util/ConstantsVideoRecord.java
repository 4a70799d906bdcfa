/*
 * Record-duration limits in milliseconds: a 20-second and a 180-second maximum, and a 5-second
 * minimum.
 */
package com.brilemex.child.util;

public class ConstantsVideoRecord {

	public final static int MAX_RECORD_TIME_20s = 20000;	// 最大录制时间
	public final static int MAX_RECORD_TIME_180s = 180000;	// 最大录制时间
	public final static int MIN_RECORD_TIME = 5000;		// 最小录制时间
}
