package com.zaltatro.framework.statistics.easytrace.task;

/**
 * Correction state of the current search, sent with the search validity record: how many correction
 * tips were shown, and whether the user took one.
 */
public class SearchTraceState {
	public static int correctionCount;
	public static boolean corrected;
}
