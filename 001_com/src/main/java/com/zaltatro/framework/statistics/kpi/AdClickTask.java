/*
 * Builds an ad-click statistics record of type 8 from device details and an optional AdEntity, and
 * sends it by GET to the URL configured under listenStatsmoduleUrlKgm. prepare fills the inherited
 * params map, checkSendable always returns true, and errors and responses are ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.bills.classfication.entity.AdEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;

public class AdClickTask extends StatisticsSender {
	/**
	 * May be null, in which case prepare builds the record without adid and adtype.
	 */
	private AdEntity adEntity;

	public AdClickTask(Context context,AdEntity adEntity) {
		super(context);
		this.adEntity = adEntity;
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
		DeviceInfo2 dev = DisplayUtils.getDeviceInfo(context);
		String imei = StringUtils.formatImei(dev.getImei()).toString();
		String version = dev.getVersion();
		String plat = dev.getPlatformId();
		String apiver = String.valueOf(dev.getApiVersion());
		params.put("type", "8");
		params.put("platid", plat);
		params.put("imei", imei);
		params.put("cid", DisplayUtils.getChannelId(context));
		params.put("apiver", apiver);
		params.put("ver", version);
		// The network type from DisplayUtils is translated by the inherited mapNetworkType before
		// it is stored.
		params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
		params.put("stype", "1");
		// Ad id and type are added only when an entity was given, so a null entity still yields a
		// device-only record.
		if(adEntity != null){
			params.put("adid", String.valueOf(adEntity.getAdId()));
			params.put("adtype", String.valueOf(adEntity.getAdType()));
		}
	}

	@Override
	public void onError(String error) {

	}

	@Override
	public void handleResponse(byte[] data) {
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public boolean checkSendable() {
		return true;
	}

	@Override
	public Header[] getHeaders() {
		return null;
	}

}
