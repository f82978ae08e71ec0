/*
 * Sends a registration-related statistics report as a GET to the listenStatsmoduleUrlKgm config
 * key, tagged type=13, with the caller's statType sent as stype. It takes its context from the
 * application rather than from a caller. It is sendable on every check and ignores the response
 * and errors.
 */
package com.zaltatro.common.statistics.task;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

public class RegisterStatTask extends StatisticsSender
{
	private int statType = 0;

	/**
	 * Uses the application-wide context, so the task can be built where no Context is at hand.
	 */
	public RegisterStatTask(int statType)
	{
		super(KGCommonApplication.getContext());
		this.statType = statType;
	}

	@Override
	public String getUrl()
	{
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey()
	{
		return ListenConfigKeys.listenStatsmoduleUrlKgm;
	}

	@Override
	public void prepare()
	{
		DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);

		String imei = StringUtils.toCharSequence(deviceInfo.getImei()).toString();
		String version = deviceInfo.getVersion();
		String platid = deviceInfo.getPlatformId();
		String apiver = String.valueOf(deviceInfo.getApiVersion());

		params.put("type", "13");
		params.put("platid", platid);
		params.put("imei", imei);
		params.put("cid", DisplayUtils.getChannelId(context));
		params.put("apiver", apiver);
		params.put("ver", version);
		params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
		// user_vt carries the VIP level read from UserVipHelper at prepare time, not when the task
		// was created.
		params.put("user_vt", String.valueOf(UserVipHelper.getVipLevel()));
		params.put("stype", String.valueOf(statType));

		// Debug-only log of the whole parameter map.
		if (DebugLog.enabled)
		{
			DebugLog.logError("test", "注册相关统计 发送参数---" + params);
		}
	}

	@Override
	public boolean checkSendable()
	{
		return true;
	}

	@Override
	public void onError(String error)
	{

	}

	@Override
	public void handleResponse(byte[] response)
	{
	}

	@Override
	public String getMethod()
	{
		return "GET";
	}
}
