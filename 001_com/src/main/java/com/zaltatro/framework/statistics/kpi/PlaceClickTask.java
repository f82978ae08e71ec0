/*
 * Builds a type 24 placement-click record and sends it by GET to the URL under
 * listenStatsmoduleUrlKgm. The record combines device details with the place, click count, view
 * count, start time and bid given to the constructor. checkSendable always returns true, and
 * errors and responses are ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

public class PlaceClickTask extends StatisticsSender {
	private int place;
	private int click;
	private int showTimes;// 查看了多少次
	private long startTime;// 起始时间
	private String source;
	private int bid;
	public PlaceClickTask(Context context, int place, int click,int showTimes,long startTime,String source,int bid) {
		super(context);
		this.place = place;
		this.click = click;
		this.showTimes = showTimes;
		this.startTime = startTime;
		this.source = source;
		this.bid = bid;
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
		String plat = dev.getPlatformId();
		String nettype = dev.getNetworkType();
		// The model is URL-encoded, while the resolution stored at wh below is kept as returned.
		String model = UrlEncodeUtils.urlEncode(dev.getModel());
		String apiver = String.valueOf(dev.getApiVersion());

		params.put("type", "24");
		params.put("imei", imei);//imei
		params.put("platid", plat);//平台ID
		params.put("apiver", apiver);//API版本
		params.put("cid", DisplayUtils.getChannelId(context));// 渠道ID
		params.put("nettype", mapNetworkType(nettype));// 网络类型
		// ver is the numeric version code, not the version string from DeviceInfo2 that
		// AdClickTask sends.
		params.put("ver", String.valueOf(DisplayUtils.getVersionCode(context)));// 版本号
		params.put("model", model);// 手机型号
		params.put("wh", dev.getResolution());// 手机屏幕分辨率
		params.put("place", String.valueOf(place));
		params.put("click", String.valueOf(click));
		params.put("showtimes", String.valueOf(showTimes));
		// startTime is sent as its raw long with no formatting, so 1000 becomes "1000".
		params.put("start_time", String.valueOf(startTime));
		params.put("bid", String.valueOf(bid));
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
}
