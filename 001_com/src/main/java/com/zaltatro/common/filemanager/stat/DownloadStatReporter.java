/*
 * Builds a GET statistics report from download-engine counters held in an UploaderStat. It
 * overrides StatisticsSender hooks: checkSendable gates sending on a user flag check, getUrl reads
 * the target from ConfigManager2 under the key getConfigKey returns, and prepare copies each
 * counter into the inherited params map. Responses and errors are ignored, and prepare replaces
 * the held stats object after filling params.
 */
package com.zaltatro.common.filemanager.stat;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.downloadengine.stat.UploaderStat;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 上报下载引擎统计信息
 *
 */
public class DownloadStatReporter extends StatisticsSender {

	Context appContext = null;
	UploaderStat downloadStats = null;

	/**
	 * Package-private, so only classes in this package can create a reporter; both arguments are
	 * stored as given.
	 */
	DownloadStatReporter(Context context, UploaderStat downloadStats) {
		super(context);

		this.appContext = context;
		this.downloadStats = downloadStats;
	}

	@Override
	public boolean checkSendable() {
		// Sending is allowed only when UserVipHelper.isFlag31OrService returns true.
		return UserVipHelper.isFlag31OrService();
	}

	@Override
	public ConfigKey getConfigKey() {
		return ListenConfigKeys.listenStatsmoduleUrlKgm;
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public String getUrl() {
		// Reads the key through getConfigKey, so changing that override also changes the URL used
		// here.
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	/**
	 * The response body is discarded; nothing is parsed or stored.
	 */
	@Override
	public void handleResponse(byte[] data) {
	}

	/**
	 * The error message is dropped, so a failed send leaves no trace in this class.
	 */
	@Override
	public void onError(String message) {
	}

	/**
	 * Fills params from the stats held now, then points downloadStats at a new UploaderStat,
	 * so a second call reports the fresh object and not the one given to the constructor.
	 */
	@Override
	public void prepare() {
		DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
		String ver = deviceInfo.getVersion();
		String platid = deviceInfo.getPlatformId();
		String nettype = DisplayUtils.getNetworkType(context);
		// Every report from this class carries type "48".
		params.put("type", String.valueOf(48));
		params.put("platid", platid);
		params.put("ver", ver);
		params.put("nettype", mapNetworkType(nettype));
		params.put("nat", String.valueOf(downloadStats.getNatType()));
		// Durations use truncating integer division by 1000L, so 2999 is sent as "2" and anything
		// under 1000 as "0".
		params.put("dStop", String.valueOf(downloadStats.getStopDuration() / 1000L));
		params.put("dStartup", String.valueOf(downloadStats.getStartupDuration() / 1000L));
		params.put("cntSession", String.valueOf(downloadStats.getSessionCount()));
		params.put("cntAccepted", String.valueOf(downloadStats.getAcceptedSessionCount()));
		params.put("cntDenied", String.valueOf(downloadStats.getDeniedSessionCount()));
		params.put("cntNotExist", String.valueOf(downloadStats.getFileNotExistSessionCount()));
		params.put("dChannel1", String.valueOf(downloadStats.getChannel1Duration() / 1000L));
		params.put("dChannel2", String.valueOf(downloadStats.getChannel2Duration() / 1000L));
		params.put("dChannel3", String.valueOf(downloadStats.getChannel3Duration() / 1000L));
		params.put("dAllChannel", String.valueOf(downloadStats.getChannelTotalDuration() / 1000L));
		params.put("dUpload", String.valueOf(downloadStats.getUploadTotalDuration() / 1000L));

		params.put("cntUBlock", String.valueOf(downloadStats.getUploadBlockTotal()));
		params.put("cntRBlock", String.valueOf(downloadStats.getRequestBlockTotal()));
		params.put("cntDevice", String.valueOf(downloadStats.getDisabledSessionCount()));
		params.put("cntTransmitted", String.valueOf(downloadStats.getTransmittedSessionCount()));
		params.put("dTransmit", String.valueOf(downloadStats.getTransmitTotalDuration() / 1000L));

		// Unlike the other entries, the hash is put as returned, without String.valueOf.
		params.put("hash", downloadStats.getTopHash());
		params.put("hCount", String.valueOf(downloadStats.getTopHashCount()));
		params.put("cntHash", String.valueOf(downloadStats.getHashCount()));
		
		// 上报后重置统计数据
		downloadStats = new UploaderStat();
	}
}
