/*
 * Reports whether the app could boot, as a type "25" record to the Kgm URL. It sends normalized
 * IMEI, platform, mapped network type, version code, MNC and an stype derived from the constructor
 * flag. checkSendable always returns true and logs the flag when debug logging is on; the response
 * and error hooks are empty.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

public class HealthTask extends StatisticsSender {
	private boolean healthy;

	public HealthTask(Context context, boolean canBoot) {
		super(context);
		healthy = canBoot;
	}

	@Override
	public String getUrl() {
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return AppConfigKeys.listenStatsmoduleUrlKgm;
	}

	@Override
	public void prepare() {
		DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
		String imei = StringUtils.normalize(deviceInfo.getImei()).toString();
		String platid = deviceInfo.getPlatId();
		String nettype = deviceInfo.getNetworkType();
		String mnc = DisplayUtils.getMnc(context);
		// An empty or null MNC is replaced by "00000", so the mnc param always has a value.
		if (TextUtils.isEmpty(mnc)) {
			mnc = "00000";
		}
		// canBoot true gives stype 1; false gives stype 2.
		int stype = healthy ? 1 : 2;
		params.put("type", "25");
		params.put("imei", imei);
		params.put("platid", platid);
		params.put("nettype", mapNetworkType(nettype));
		// Here ver is the numeric version code, not the version name used by the Tno tasks.
		String ver = String.valueOf(DisplayUtils.getVersionCode(context));
		params.put("ver", ver);
		params.put("mnc", mnc);
		params.put("stype", String.valueOf(stype));

	}

	@Override
	public boolean checkSendable() {
		if (DebugLog.enabled) {
			DebugLog.log(HealthTask.class.getName(), "health:" + healthy);
		}
		return true;
	}

	@Override
	public void handleResponse(byte[] data) {
	}

    @Override
    public void onError(String error) {
	}

    @Override
    public String getMethod() {
        return "POST";
    }
}
