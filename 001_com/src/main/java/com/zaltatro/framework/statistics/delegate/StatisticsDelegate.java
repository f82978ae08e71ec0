package com.zaltatro.framework.statistics.delegate;

import android.os.SystemClock;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;

/**
 * One load measurement of a playlist screen on ApmReporter. start() (or begin() for a refresh)
 * opens it; the request marks add the network phase; finish(code) closes the load and makes it
 * ready; send() reports it once. The keys are ApmDataTracker's: "para" load type, "para1"
 * refresh, "state_1" request result, "state_2" finish code, "tab" page id.
 */
public class StatisticsDelegate {
	private final ApmDataEnum dataEnum;
	private final ApmReporter apm;
	private boolean started;
	private boolean ready;
	private boolean waiting;
	private boolean success = true;
	private long requestTime;

	public StatisticsDelegate(ApmDataEnum data) {
		dataEnum = data;
		apm = ApmReporter.getInstance();
	}

	public void start() {
		started = true;
		ready = false;
		waiting = true;
		success = true;
		apm.startData(dataEnum, -2);
	}

	/** Opens a new measurement (a refresh the user asked for). */
	public void begin() {
		start();
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isActive() {
		return started;
	}

	/** Whether the load has finished and was not sent yet. */
	public boolean isReady() {
		return started && ready;
	}

	public boolean isWaiting() {
		return waiting;
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	/** Restarts the timing from now. */
	public void markStart() {
		apm.updateTimes(dataEnum, -2);
	}

	public void markRequest() {
		requestTime = SystemClock.elapsedRealtime();
	}

	public void setFlag(int flag) {
		apm.addKeyValue(dataEnum, "para", String.valueOf(flag));
	}

	public void setRefresh(boolean refresh) {
		apm.addKeyValue(dataEnum, "para1", refresh ? "1" : "0");
	}

	/** Whether the request answered, and whether it brought songs. */
	public void markResult(boolean requestSuccess, boolean hasData) {
		apm.addKeyValue(dataEnum, "state_1", requestSuccess ? (hasData ? "1" : "2") : "0");
	}

	/** The network request ended: its time, and the time since the start ("mid"). */
	public void markResponse() {
		apm.addKeyValue(dataEnum, "net_time", String.valueOf(SystemClock.elapsedRealtime() - requestTime));
		apm.recordRaw(dataEnum, -2);
	}

	public void markNoNetwork() {
		success = false;
		apm.addKeyValue(dataEnum, "state_1", "0");
	}

	/** Closes the load with its code (as BaseSpecialDetailFragment's state_2 of 3). */
	public void finish(int code) {
		apm.addKeyValue(dataEnum, "state_2", String.valueOf(code));
		ready = true;
	}

	public void onFail() {
		success = false;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setPageId(int pageId) {
		apm.addKeyValue(dataEnum, "tab", String.valueOf(pageId));
	}

	/** Reports the measurement once; its flag tells whether the load went through. */
	public void send() {
		if (!started) {
			return;
		}
		started = false;
		ready = false;
		apm.reportFlag(dataEnum, success);
		apm.endData(dataEnum, -2);
	}
}
