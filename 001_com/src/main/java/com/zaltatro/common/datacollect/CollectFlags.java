package com.zaltatro.common.datacollect;

/**
 * All flags start false and are plain non-volatile statics.
 */
public class CollectFlags {
	public static boolean collectEnabled = false;
	public static boolean sendEnabled = false;
	public static boolean cacheEnabled = false;
	public static boolean debugEnabled = false;
	public static boolean collectDisabled = false;
	public static boolean stateEventDisabled = false;
}
