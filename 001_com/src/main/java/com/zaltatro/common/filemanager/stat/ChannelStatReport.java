/*
 * Builds one GET statistics request of type 50 from a NatServeStat plus device version, platform
 * id and mapped network type. The caller passes in the counters, prepare copies each one as a
 * string into the inherited params map and then drops its reference, and getUrl reads the address
 * from configuration under the key getConfigKey returns. Only UserVipHelper.isFlag31OrService
 * decides whether it may be sent.
 */
package com.zaltatro.common.filemanager.stat;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.downloadengine.stat.NatServeStat;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Same flow as ConnectStatReport for NatServeStat counters. prepare reads them, then puts a fresh
 * NatServeStat in the field. The caller's object is left as it was.
 */
public class ChannelStatReport extends StatisticsSender {

	Context mContext = null;
	NatServeStat engineStat = null;

	/**
	 * Package-private, so only code in this package creates it; stat must be non-null because
	 * prepare reads it without a check.
	 */
	ChannelStatReport(Context context, NatServeStat stat) {
		super(context);
		mContext = context;
		engineStat = stat;
	}

	@Override
	public void prepare() {
		DeviceInfo2 devInfo = DisplayUtils.getDeviceInfo(context);
		String app_ver = devInfo.getVersion();
		String platid = devInfo.getPlatId();
		String nettype = DisplayUtils.getNetworkType(context);

		// Type 50 is the one value that tells this report apart from ConnectStatReport's 49, since
		// both use the same URL key.
		params.put("type", String.valueOf(50));
		params.put("platid", platid);
		params.put("ver", app_ver);
		params.put("nettype", mapNetworkType(nettype));

		params.put("nat", String.valueOf(engineStat.getNatType()));

		// Integer division truncates: 2999 is sent as 2 and anything under 1000 as 0, and the two
		// totals below are cut the same way.
		params.put("duration", String.valueOf(engineStat.getDuration() / 1000));

		params.put("cntAccepted", String.valueOf(engineStat.getAcceptTimes()));

		params.put("cntDenied", String.valueOf(engineStat.getDenyTimes()));

		params.put("cntOnline", String.valueOf(engineStat.getOnlineCount()));

		params.put("dAllClient",
				String.valueOf(engineStat.getAllClientDuration() / 1000L));

		params.put("dAllChannel",
				String.valueOf(engineStat.getAllChannelDuration() / 1000L));

		params.put("cntInvPkg", String.valueOf(engineStat.getInvalidRoutePkgNum()));

		params.put("cntPkg", String.valueOf(engineStat.getRoutePkgNum()));

		// start a fresh set of counters once the current ones are reported
		engineStat = new NatServeStat();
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
		// The value is looked up on every call, so a changed config entry applies to the next
		// request.
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	@Override
	public void handleResponse(byte[] response) {
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public void onError(String message) {
	}
}
