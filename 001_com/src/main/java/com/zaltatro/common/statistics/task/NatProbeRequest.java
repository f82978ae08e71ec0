/*
 * Reports the result of one NAT probe as a GET with type 35 to the URL under
 * listenStatsmoduleUrlKgm: its NAT type, success flag, IP and port. prepare reads the device id,
 * platform, version code and network type directly from DisplayUtils rather than from a
 * DeviceInfo2. The request is sent only when isFlag31OrService() is true.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;

public class NatProbeRequest extends StatisticsSender {
	private String ip;
	private int port;
	private int natType;
	private boolean success;

	public NatProbeRequest(Context context, String ip, int port, int natType,
			boolean isSuc) {
		super(context);
		this.ip = ip;
		this.port = port;
		this.natType = natType;
		this.success = isSuc;
	}

	@Override
	public void prepare() {
		String imei = DisplayUtils.getDeviceId(context);
		String platid = DisplayUtils.getPlatform(context);
		int ver = DisplayUtils.getVersionCode(context);
		String netType = DisplayUtils.getNetworkType(context);

		params.put("type", String.valueOf("35"));
		params.put("imei", imei);
		params.put("platid", platid);
		params.put("ver", String.valueOf(ver));
		params.put("nettype", mapNetworkType(netType));
		params.put("natType", String.valueOf(natType));
		// success is sent as "1" or "0".
		params.put("isSuc", success ? "1" : "0");
		// Concatenating with "" turns a null ip into the text "null" instead of a null param
		// value.
		params.put("ip", "" + ip);
		params.put("port", String.valueOf(port));
	}

	@Override
	public boolean checkSendable() {
		return UserVipHelper.isFlag31OrService();
	}

	@Override
	public ConfigKey getConfigKey() {
		return ListenConfigKeys.listenStatsmoduleUrlKgm;
	}

	@Override
	public String getUrl() {
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	@Override
	public void onError(String message) {
	}

	@Override
	public void handleResponse(byte[] response) {
	}

	@Override
	public String getMethod() {
		return "GET";
	}
}
