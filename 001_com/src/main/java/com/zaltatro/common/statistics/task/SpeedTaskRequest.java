/*
 * Reports one measured transfer speed, either for a download or for playback, as chosen by
 * isDownload. That one flag picks the config key (listenStatsmoduleUrlKgm for downloads,
 * listenStatsmoduleUrlTno otherwise), the type parameter (type 38 or ttype 108) and which extra
 * fields prepare adds. The request is sent only when isFlag31OrService() is true and speed is
 * above 0.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class SpeedTaskRequest extends StatisticsSender {
	private int speed;
	private int quality;
	private long fileSize;
	private boolean isDownload;
	private boolean isAdv;
	/** Where the playback came from, sent as "f"; empty unless set. */
	private String source = "";

	public SpeedTaskRequest(Context context, int speed, int quality,
			long fileSize, boolean isDownload, boolean isAdv) {
		super(context);
		this.speed = speed;
		this.quality = quality;
		this.fileSize = fileSize;
		this.isDownload = isDownload;
		this.isAdv = isAdv;

	}


	public String getSource() {
		return source;
	}

	@Override
	public String getUrl() {
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		if (isDownload) {/*下载的url*/
			return ListenConfigKeys.listenStatsmoduleUrlKgm;
		} else {/*播放的url*/
			return ListenConfigKeys.listenStatsmoduleUrlTno;
		}
	}

	@Override
	public void prepare() {
		DeviceInfo2 deviceInformation = DisplayUtils.getDeviceInfo(context);
		String ver = deviceInformation.getVersion();
		String platid = deviceInformation.getPlatId();
		String net = deviceInformation.getNetType();

		if (isDownload) {
			params.put("type", String.valueOf(38));
		} else {
			params.put("ttype", String.valueOf(108));
		}
		params.put("v", String.valueOf(speed));
		// Playback reports add compete, always "0", and f from getSource(), which is "" by
		// default.
		if (!isDownload) {
			params.put("compete", "0");
			params.put("f", getSource());
		}
		params.put("platid", platid);
		String nettype = mapNetworkType(net);
		params.put("nettype", nettype);
		params.put("ver", ver);
		// Only downloads carry quality, file size and isadv, with isAdv sent as 1 or 0. For
		// example, a download at speed 300 with quality 2 sends type=38, v=300, quality=2,
		// filesize and isadv, and no ttype, compete or f.
		if (isDownload) {
			params.put("quality", String.valueOf(quality));
			params.put("filesize", String.valueOf(fileSize));
			params.put("isadv", String.valueOf(isAdv ? 1 : 0));
		}
	}

	@Override
	public boolean checkSendable() {
		// A speed of 0 or below is never sent, whatever the user state.
		if (UserVipHelper.isFlag31OrService() && speed > 0) {
			if (DebugLog.isDebug) {
				DebugLog.debug("StatisticsNew", "-->add DownSpeedTask record ttype=108 mSpeed=" + speed);
			}
			return true;
		}
		return false;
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

}
