/*
 * Reports how many music downloads were served from the network and how many from local cache, as
 * a POST to the URL under listenStatsmoduleUrlDownload. The two counts come from the constructor.
 * prepare adds them along with the channel, hashed device id, platform id, mapped network type,
 * system, version code and two 1/0 flags. Sending is always allowed, and the response is ignored.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

public class MusicTaskRequest extends StatisticsSender {

	/** 网络缓存的统计 */
	private int netDownload;

	/** 本地缓存的统计 */
	private int cacheDownload;

	public MusicTaskRequest(Context context, int netDownload, int cacheDownload) {
		super(context);
		this.netDownload = netDownload;
		this.cacheDownload = cacheDownload;
	}

	@Override
	public String getUrl() {
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return ListenConfigKeys.listenStatsmoduleUrlDownload;
	}

	@Override
	public void prepare() {
		DeviceInfo2 deviceInformation = DisplayUtils.getDeviceInfo(context);
		String imei = StringUtils.md5(deviceInformation.getDeviceId()).toString();
		String platid = deviceInformation.getPlatId();
		String net = deviceInformation.getNetType();
		String system = deviceInformation.getSystem();

		params.put("chl", deviceInformation.getChannel());
		params.put("imei", imei);
		params.put("plat", platid);
		params.put("nettype", mapNetworkType(net));
		params.put("system", system);
		// ver here is the numeric version code from DisplayUtils, not the version string from
		// device info that the other tasks in this package send.
		params.put("ver", String.valueOf(DisplayUtils.getVersionCode(context)));
		// ring_tone and user_att are 1/0 flags read at prepare time, from the settings and from
		// the Unicom proxy state.
		params.put("ring_tone", CommonSettingPrefs.getInstance().isRingtoneUserValid() ? "1" : "0");
		params.put("user_att",UnicomProxyHelper.isUnicomProxyOn()?"1":"0");
		params.put("net_download", String.valueOf(netDownload));
		params.put("cache_download", String.valueOf(cacheDownload));

		if (DebugLog.isDebug) {
			DebugLog.debug("PanBC", "增加是否彩铃用户-----" + params);
		}
	}

	@Override
	public void onError(String message) {
	}

	@Override
	public void handleResponse(byte[] response) {
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public boolean checkSendable() {
		// Always allows sending. It only adds a log line when debug logging is on.
		if (DebugLog.isDebug) {
			DebugLog.debug("StatisticsNew", "-->add DownMusicTask record");
		}
		return true;
	}

}
