/*
 * Times code sections by wall clock and writes the results to the error log, but only while
 * DebugLog.isDebug is set. Call start() first: it sets both reference times, which otherwise stay
 * zero.
 */
package com.zaltatro.android.common.utils;

import com.zaltatro.common.utils.DebugLog;

public class CostLogger {
	private String tag;
	private long startTime;
	private long lastTime;
	
	public CostLogger(String tag) {
		this.tag = tag;
	}
	
	public void start() {
		if (!DebugLog.isDebug) {
			return;
		}
		startTime = System.currentTimeMillis();
		lastTime = startTime;
	}
	
	/**
	 * Reports the time since the previous checkpoint and then makes now the new checkpoint, so
	 * successive calls measure consecutive intervals.
	 */
	public void logPositionCost(int pos) {
		if (!DebugLog.isDebug) {
			return;
		}
		long costTime = System.currentTimeMillis();
		writeLog(tag + ".pos" + pos + " cost = " + (System.currentTimeMillis() - lastTime), true);
		lastTime = costTime;
	}
	
	public void logCost(String content) {
		if (!DebugLog.isDebug) {
			return;
		}
		long costTime = System.currentTimeMillis();
		writeLog(tag + "." + content + " cost = " + (System.currentTimeMillis() - lastTime), true);
		lastTime = costTime;
	}
	
	public void logTotalCost(String content) {
		if (!DebugLog.isDebug) {
			return;
		}
		// Measured from start(), and the checkpoint is left unchanged.
		writeLog(tag + "." + content + " all cost = " + (System.currentTimeMillis() - startTime), true);
	}
	
	private void writeLog(String line, boolean showFile) {
		if (DebugLog.isDebug && showFile)
			DebugLog.e("burone-", line);
	}
}
