/*
 * Reports one login, with its login type, as a POST to the URL under
 * listenStatsmoduleUrlLogindetail. prepare puts the MD5 of the device id, the version, channel id,
 * mapped network type, platform id and API level into params. checkSendable always returns true,
 * and the response is ignored.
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

public class LoginRequest extends StatisticsSender {
	private int loginType;

	public LoginRequest(Context context, int loginType) {
		super(context);
		this.loginType = loginType;
	}

	@Override
	public String getUrl() {
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return ListenConfigKeys.listenStatsmoduleUrlLogindetail;
	}
	
	@Override
	public void prepare() {
		DeviceInfo2 deviceInformation = DisplayUtils.getDeviceInfo(context);
		String imei = StringUtils.md5(deviceInformation.getDeviceId()).toString();
		String ver = deviceInformation.getVersion();
		String platid = deviceInformation.getPlatId();
		// The API level is read as a number and sent as its decimal text under apiver.
		String aipver = String.valueOf(deviceInformation.getApiVersion());

		params.put("imei", imei);
		params.put("ver", ver);
		params.put("chl", DisplayUtils.getChannelId(context));
		params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
		params.put("plat", platid);
		params.put("apiver", aipver);
		// login_type is the constructor's int as text. The class applies no range check to it.
		params.put("login_type", String.valueOf(loginType));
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
		return true;
	}

}
