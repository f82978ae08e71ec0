/*
 * Lazily creates one shared manager that forwards record calls to a DeviceFilter and flush calls
 * to the PendingSender, both built with the common application context. It prints any exception
 * instead of passing it on.
 */
package com.zaltatro.android.advertise.statistics;

import com.zaltatro.common.app.KGCommonApplication;

public class StatisticsManager {

	private DeviceFilter deviceFilter;
	private PendingSender pendingSender;
	private static volatile StatisticsManager instance = null;

	private StatisticsManager() {
		pendingSender = PendingSender.getInstance(KGCommonApplication
				.getContext());
		deviceFilter = new DeviceFilter(KGCommonApplication.getContext());
	}

	/**
	 * Double-checked locking on the volatile field builds the manager once even when threads race.
	 */
	public static StatisticsManager getInstance() {
		if (instance == null) {
			synchronized (StatisticsManager.class) {
				if (instance == null) {
					instance = new StatisticsManager();
				}
			}
		}
		return instance;
	}

	public void record(String url) {
		try {
			if (this.deviceFilter != null)
				this.deviceFilter.record(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void recordFiltered(String url, boolean lastAllowed) {
		try {
			if (this.deviceFilter != null)
				this.deviceFilter.recordUnlessEmulator(url, lastAllowed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same forwarding as recordFiltered, with the flag passed to the filter as its lastAllowed
	 * value.
	 */
	public void recordDeferred(String url, boolean sdkWaitFlushPending) {
		try {
			if (this.deviceFilter != null)
				this.deviceFilter.recordUnlessEmulator(url,
						sdkWaitFlushPending);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void flushNormal() {
		try {
			if (this.pendingSender != null) {
				this.pendingSender.flushPending();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
