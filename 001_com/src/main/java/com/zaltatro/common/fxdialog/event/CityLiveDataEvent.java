/*
 * Carries one city live data result, fixed at construction, to event subscribers.
 */
package com.zaltatro.common.fxdialog.event;

import com.zaltatro.common.fxdialog.entity.CityLiveDataResult;

public class CityLiveDataEvent {
	private final CityLiveDataResult result;

	public CityLiveDataEvent(CityLiveDataResult result) {
		this.result = result;
	}

	public CityLiveDataResult getResult() {
		return this.result;
	}
}
