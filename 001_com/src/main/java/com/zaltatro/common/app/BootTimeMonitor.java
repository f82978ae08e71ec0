package com.zaltatro.common.app;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Times one stretch of the boot on the elapsed-realtime clock: it runs from its creation (or the
 * last start) until it is paused or stopped, and keeps the time of each named mark. A stopped
 * monitor has been counted or left out, and the boot statistics skip it.
 */
public class BootTimeMonitor {

	private final int id;
	private final Map<String, Long> marks = new HashMap<String, Long>();
	private long startTime;
	private long endTime = -1;
	private boolean stopped;

	public BootTimeMonitor(int id) {
		this.id = id;
		start();
	}

	public synchronized void start() {
		startTime = SystemClock.elapsedRealtime();
		endTime = -1;
		stopped = false;
		marks.clear();
	}

	public synchronized void mark(String name) {
		marks.put(name, SystemClock.elapsedRealtime());
	}

	/** The time of the named mark, or 0 when it was never marked. */
	public synchronized long getMarkTime(String name) {
		Long time = marks.get(name);
		return time != null ? time : 0;
	}

	/** Ends the timed stretch; the time after it is not counted. */
	public synchronized void pause() {
		if (endTime < 0) {
			endTime = SystemClock.elapsedRealtime();
		}
	}

	public synchronized void stop() {
		pause();
		stopped = true;
	}

	public synchronized boolean isStopped() {
		return stopped;
	}

	/** When the stretch ended, or now while it runs. */
	public synchronized long getEndTime() {
		return endTime < 0 ? SystemClock.elapsedRealtime() : endTime;
	}

	public synchronized long getDuration() {
		return getEndTime() - startTime;
	}

	/** Whether the other monitor started more than gapMillis after this one. */
	public boolean exceedsGap(BootTimeMonitor other, long gapMillis) {
		return other.startTime - startTime > gapMillis;
	}

	@Override
	public String toString() {
		return "BootTimeMonitor " + id + ": " + getDuration() + " ms" + (stopped ? ", stopped" : "");
	}
}
