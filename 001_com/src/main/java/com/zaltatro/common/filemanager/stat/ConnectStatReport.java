/*
 * Builds one GET statistics request of type 49 from a ConnectStat, adding device version, platform
 * id and mapped network type. prepare writes each counter as a string into the inherited params
 * map, then points its field at a new ConnectStat so a second prepare does not reread the caller's
 * object. The send check, config key and empty response handlers are the same as in
 * ChannelStatReport.
 */
package com.zaltatro.common.filemanager.stat;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.downloadengine.stat.ConnectStat;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;

public class ConnectStatReport extends StatisticsSender {

	Context mContext = null;
	ConnectStat engineStat = null;

	/**
	 * stat must be non-null; it is only read later, in prepare, so a null here fails there rather
	 * than at construction.
	 */
	ConnectStatReport(Context context, ConnectStat stat) {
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

		params.put("type", String.valueOf(49));
		params.put("platid", platid);
		params.put("ver", app_ver);
		params.put("nettype", mapNetworkType(nettype));

		params.put("nat", String.valueOf(engineStat.getNat()));

		// Unlike ChannelStatReport, every value here, durations included, is sent as read, with no
		// division.
		params.put("duration", String.valueOf(engineStat.getDuration()));

		params.put("succ", String.valueOf(engineStat.getSuccess()));

		params.put("cntFail", String.valueOf(engineStat.getFailCount()));

		params.put("dGetIP", String.valueOf(engineStat.getGetIpDuration()));

		params.put("dConnect", String.valueOf(engineStat.getConnectDuration()));

		params.put("cntSuccConnect",
				String.valueOf(engineStat.getSuccConnectCount()));

		params.put("cntSuccGetIP",
				String.valueOf(engineStat.getSuccGetIpCount()));

		params.put("cntFailGetIP",
				String.valueOf(engineStat.getFailGetIpCount()));

		// start a fresh set of counters once the current ones are reported
		engineStat = new ConnectStat();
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

	/**
	 * Replies and errors are ignored, so counters already replaced in prepare are not put back
	 * when a send fails.
	 */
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
