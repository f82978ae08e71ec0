package com.zaltatro.framework.statistics.apm;

import android.os.SystemClock;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.fanxing.apm.ApmTracker;

/**
 * Measures one load of a song-list screen and sends it through ApmReporter with an ApmTracker,
 * as FxStatTracker does: the time from the first startRequest() to finish(), the load type (3 a
 * network load, 5 a retry), whether it was a manual refresh, the tab ("state_1"), the page it was opened from ("tab")
 * and whether it succeeded.
 */
public class ListLoadingApmHelper {
	private final ApmTracker tracker;
	private long startTime = -1;
	private boolean retry;
	private boolean manualRefresh;
	private boolean error;
	private boolean hasData;
	private boolean success;
	private int loadType = -1;
	private int tab;
	private int fromPage = -1;

	public ListLoadingApmHelper(ApmDataEnum data) {
		tracker = new ApmTracker(data);
	}

	public boolean isEnabled() {
		return ApmReporter.getInstance().isEnabled();
	}

	public void reset() {
		startTime = -1;
		retry = false;
		error = false;
		hasData = false;
		success = false;
		loadType = -1;
	}

	public void markRetry() {
		retry = true;
	}

	public void startRequest() {
		if (startTime <= 0) {
			startTime = SystemClock.elapsedRealtime();
		}
	}

	public void setRetryType(int type) {
		loadType = type;
	}

	public void setLoadType(int type) {
		loadType = type;
	}

	/** Whether the request answered, and whether it brought songs (a load without songs fails). */
	public void onResult(boolean requestSuccess, boolean hasData) {
		this.error |= !requestSuccess;
		this.hasData = hasData;
	}

	public void endRequest() {
		if (startTime <= 0) {
			startTime = SystemClock.elapsedRealtime();
		}
	}

	public void markError() {
		error = true;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setTab(int tab) {
		this.tab = tab;
	}

	/** The page id of where the screen was opened from (StatisticsDelegate.getFromType). */
	public void setFromPage(int fromPage) {
		this.fromPage = fromPage;
	}

	public void setManualRefresh(boolean manualRefresh) {
		this.manualRefresh = manualRefresh;
	}

	/** Sends the load once; the next load starts with the next startRequest(). */
	public void finish() {
		if (startTime <= 0) {
			return;
		}
		tracker.setState(String.valueOf(tab));
		tracker.setRefresh(manualRefresh || retry);
		if (loadType >= 0) {
			tracker.setLoadType(String.valueOf(loadType));
		}
		tracker.setSuccess(success && hasData && !error);
		ApmReporter apm = ApmReporter.getInstance();
		apm.startData(tracker.getApmData(), startTime);
		tracker.writeTo(apm);
		if (fromPage >= 0) {
			apm.addKeyValue(tracker.getApmData(), "tab", String.valueOf(fromPage));
		}
		apm.endData(tracker.getApmData(), SystemClock.elapsedRealtime());
		reset();
	}
}
