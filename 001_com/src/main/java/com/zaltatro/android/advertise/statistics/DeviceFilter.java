/*
 * Checks, through DeviceInfoUtil, whether the context's device is an emulator and logs that case
 * when debug logging is on.
 */
package com.zaltatro.android.advertise.statistics;

import android.content.Context;

import cn.com.pridevel.mobile.tracking.util.DeviceInfoUtil;

import com.zaltatro.common.utils.DebugLog;

public class DeviceFilter {

	private Context context;

	public DeviceFilter(Context context) {
		this.context = context;
	}

	public void recordUnlessEmulator(String url, boolean lastAllowed) {
		// A result above zero counts as an emulator.
		boolean isEmulator = DeviceInfoUtil.isEmulator(this.context) > 0;

		if (isEmulator) {
			if (DebugLog.enabled) {
				DebugLog.log("模拟器不记录，不发送数据");
			}
		}
	}

	public void record(String url) {
		recordUnlessEmulator(url, true);
	}
}
