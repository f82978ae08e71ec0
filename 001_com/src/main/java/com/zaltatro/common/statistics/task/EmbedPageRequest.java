/*
 * Reports a view of an embedded page as a GET to the URL under listenStatsmoduleUrlKgm, with the
 * fixed type 19 and the stat type and app name from the constructor. prepare reads device info
 * once and fills params with the hashed device id, channel id, screen size, URL-encoded model, API
 * level, version and mapped network type. It is always allowed to send, and responses and errors
 * are ignored.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

public class EmbedPageRequest extends StatisticsSender {
	private int statType;
	private String appName;

	public EmbedPageRequest(Context context, int statType, String appName) {
		super(context);
		this.statType = statType;
		this.appName = appName;
	}

	@Override
	public String getUrl() {
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return ListenConfigKeys.listenStatsmoduleUrlKgm;
	}

	@Override
	public void prepare() {
		DeviceInfo2 deviceInformation = DisplayUtils.getDeviceInfo(context);
		String imei = StringUtils.md5(deviceInformation.getDeviceId()).toString();
		String ver = deviceInformation.getVersion();
		String platid = deviceInformation.getPlatId();
		String wh = deviceInformation.getScreenSize();

		String model = UrlEncodeUtils.urlEncode(deviceInformation.getModel());
		String apiver = String.valueOf(deviceInformation.getApiVersion());
		// statType goes out as decimal text under stype.
		String stype = String.valueOf(statType);
		// String.valueOf on a null appName gives the text "null", so appname is never a null value
		// in params.
		String appname = String.valueOf(appName);
		params.put("type", "19");
		params.put("platid", platid);
		params.put("imei", imei);
		params.put("cid", DisplayUtils.getChannelId(context));
		params.put("wh", wh);
		params.put("model", model);
		params.put("apiver", apiver);
		params.put("ver", ver);
		params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
		params.put("stype", stype);
		params.put("appname", appname);
		// Dumps the full params map to the debug log, and only does so when DebugLog.isDebug is
		// set.
		if (DebugLog.isDebug) {
			DebugLog.debug("PanBC", "内嵌页统计----" + params);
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
		return "GET";
	}

	@Override
	public boolean checkSendable() {
		return true;
	}

}
