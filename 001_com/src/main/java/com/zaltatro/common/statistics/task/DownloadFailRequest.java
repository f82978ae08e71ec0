/*
 * Reports one failed download as a GET to the URL configured under listenStatsmoduleUrlKgm, with
 * the fixed type 26. The constructor stores the reason, module and stream type. prepare adds them
 * to params next to the hashed device id, version, platform id, mapped network type and model.
 * checkSendable always returns true, and responses and errors are ignored.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

public class DownloadFailRequest extends StatisticsSender {

	private String reason;
	private int module;
	private int streamType;

	public DownloadFailRequest(Context context, String reason, int module, int streamType) {
		super(context);
		this.reason = reason;
		this.module = module;
		this.streamType = streamType;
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
		// imei carries the MD5 of the device id, not the raw id.
		String imei = StringUtils.md5(deviceInformation.getDeviceId()).toString();
		String ver = deviceInformation.getVersion();
		String platid = deviceInformation.getPlatId();
		// The model, and below it the fail reason, are URL-encoded before going into params. The
		// other values are put in as they are.
		String model = UrlEncodeUtils.urlEncode(deviceInformation.getModel());

		params.put("type", "26");
		params.put("platid", platid);
		params.put("imei", imei);
		params.put("ver", ver);
		params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
		params.put("model", model);
		params.put("failreason", UrlEncodeUtils.urlEncode(reason));
		params.put("failmodul", String.valueOf(module));
		params.put("stype", String.valueOf(streamType));
	}

	@Override
	public boolean checkSendable() {
		return true;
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
