/*
 * Sends a GET record of type 32 with two local counts to the URL under listenStatsmoduleUrlKgm.
 * The counts are fixed at construction, and prepare adds them beside device, platform, network and
 * version fields. Sending is always allowed, and the response body is only logged in debug mode.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

public class LocalCountStat extends StatisticsSender {
	
	/**
	 * Sent as all_local; localCount below is sent as n_local.
	 */
	private int allLocalCount = 0;
	private int localCount = 0;

	public LocalCountStat(Context context, int allLocalCount, int localCount) {
		super(context);
		this.allLocalCount = allLocalCount;
		this.localCount = localCount;
	}

	@Override
	public ConfigKey getConfigKey() {
		return AppConfigKeys.listenStatsmoduleUrlKgm;
	}

	@Override
	public String getUrl() {
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	@Override
	public void handleResponse(byte[] data) {
		if (DebugLog.enabled)
			DebugLog.debug("SIMON", new  String(data));
	}

	@Override
	public void prepare() {
		DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
		String imei = StringUtils.normalize(deviceInfo.getImei()).toString();
		String platId = deviceInfo.getPlatform();
		// The network type comes from the device info here and passes through the inherited
		// mapNetworkType before it is sent.
		String networkType = deviceInfo.getNetworkType();
		params.put("type", "32");
		params.put("imei", imei);
		params.put("platid", platId);
		params.put("nettype", mapNetworkType(networkType));
		// ver carries the numeric app version code, not the version name.
		params.put("ver", String.valueOf(DisplayUtils.getAppVersionCode(context)));
		params.put("n_local", String.valueOf(localCount));
		params.put("all_local", String.valueOf(allLocalCount));
		if (DebugLog.enabled)
			DebugLog.debug("SIMON", "n_local:" + localCount + ",all_local:" + allLocalCount);
	}

	@Override
	public boolean checkSendable() {
		return true;
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public void onError(String msg) {
	}
}
