/*
 * Holds one shared event id as a mutable static int.
 */
package com.zaltatro.framework.statistics.report;

public class ExtraEventIds {
	public static int eventId = 1203001;
}
