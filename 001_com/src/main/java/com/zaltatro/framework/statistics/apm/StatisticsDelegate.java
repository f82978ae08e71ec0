package com.zaltatro.framework.statistics.apm;

import android.os.SystemClock;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;

/**
 * One page-load measurement of a detail screen on ApmReporter: start() opens the record, the
 * first start and the network phase add their times, and report(), finish() or end() sends it.
 * The keys are those of ApmDataTracker and ApmTracker: "para" load type, "para1" refresh,
 * "tab" the page the screen was opened from.
 */
public class StatisticsDelegate {
	private final ApmDataEnum dataEnum;
	private final ApmReporter apm;
	private boolean running;
	private boolean failed;
	private boolean forceRefresh;
	private long startTime;
	private long netStartTime;

	public StatisticsDelegate(ApmDataEnum data) {
		dataEnum = data;
		apm = ApmReporter.getInstance();
	}

	/**
	 * The page id of the source named by the "apm_from_page_source" argument: 24 for "player",
	 * 22 for "search", else 23 (as BaseSpecialDetailFragment's tracker).
	 */
	public static int getFromType(String pageSource) {
		if ("player".equals(pageSource)) {
			return 24;
		}
		if ("search".equals(pageSource)) {
			return 22;
		}
		return 23;
	}

	public static int fromPageSource(String pageSource) {
		return getFromType(pageSource);
	}

	public void start() {
		failed = false;
		startTime = SystemClock.elapsedRealtime();
		apm.startData(dataEnum, -2);
		running = true;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isStarted() {
		return running;
	}

	/** The screen's first start: stored as the time since start(). */
	public void markFirstStart() {
		apm.addKeyValue(dataEnum, "first_start", String.valueOf(SystemClock.elapsedRealtime() - startTime));
	}

	/** A refresh the user asked for: the next report is marked as a refresh load. */
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public void setManualRefresh(boolean manualRefresh) {
		apm.addKeyValue(dataEnum, "para1", (manualRefresh || forceRefresh) ? "1" : "0");
	}

	public void setFromPage(int from) {
		apm.addKeyValue(dataEnum, "tab", String.valueOf(from));
	}

	public void setLoadType(int type) {
		apm.addKeyValue(dataEnum, "para", String.valueOf(type));
	}

	public void setRequestType(int type) {
		apm.addKeyValue(dataEnum, "para", String.valueOf(type));
	}

	public void markNetStart() {
		netStartTime = SystemClock.elapsedRealtime();
	}

	/** The network request ended: its time and the time since start() ("mid", as ApmDataTracker). */
	public void markNetEnd() {
		apm.addKeyValue(dataEnum, "net_time", String.valueOf(SystemClock.elapsedRealtime() - netStartTime));
		apm.recordRaw(dataEnum, -2);
	}

	/** Whether the request answered, and whether it brought data. */
	public void setNetResult(boolean requestSuccess, boolean hasData) {
		apm.addKeyValue(dataEnum, "state_1", requestSuccess ? (hasData ? "1" : "2") : "0");
	}

	public void markFailed() {
		failed = true;
	}

	/** Sends the record: its flag tells whether the load went through. */
	public void finish() {
		if (!running) {
			return;
		}
		running = false;
		apm.reportFlag(dataEnum, !failed);
		apm.endData(dataEnum, -2);
	}

	public void report() {
		finish();
	}

	public void end() {
		finish();
	}
}
