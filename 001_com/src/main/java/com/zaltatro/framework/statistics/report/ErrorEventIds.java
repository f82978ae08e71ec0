/*
 * Base event ids; ExceptionReporter derives its avatar error ids from them by fixed offsets.
 */
package com.zaltatro.framework.statistics.report;

public class ErrorEventIds {
	public static int mainErrorEid = 1000181;

	public static int altErrorEid = 1200004;
}
