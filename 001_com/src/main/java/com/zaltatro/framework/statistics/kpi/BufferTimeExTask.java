/*
 * Posts one buffering-time record with ttype 106, carrying platform, version and mapped network
 * type, to the URL configured under listenStatsmoduleUrlTno. The buffer time passes from the
 * constructor to the time parameter unchanged. checkSendable always returns true and logs the
 * value in debug builds.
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

public class BufferTimeExTask extends StatisticsSender {
	/**
	 * Sent as-is in the time parameter, in whatever unit the caller measured.
	 */
	private long bufferTime;

	public BufferTimeExTask(Context context, long bufferTime) {
		super(context);
		this.bufferTime = bufferTime;
	}

	@Override
	public String getUrl() {
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return AppConfigKeys.listenStatsmoduleUrlTno;
	}

	@Override
	public void prepare() {
		DeviceInfo2 dev = DisplayUtils.getDeviceInfo(context);
		String version = dev.getVersion();
		String plat = dev.getPlatformId();
		String nettype = dev.getNetworkType();
		params.put("ttype", String.valueOf(106));
		params.put("platid", plat);
		params.put("ver", version);
		params.put("nettype", mapNetworkType(nettype));
		// Stringified with no rounding or unit conversion, so 1500 is sent as "1500".
		params.put("time", String.valueOf(bufferTime));
	}

	@Override
	public void onError(String error) {
	}

	@Override
	public void handleResponse(byte[] data) {
	}

	@Override
	public String getMethod() {
		return "POST";
	}
	
	@Override
	public boolean checkSendable() {
		if(DebugLog.isDebug)
			DebugLog.log("StatisticsNew", "-->add BufferTimeExTask record ttype=106 time="+bufferTime);
		return true;
	}
	

}
