/*
 * Reports traffic used as a GET to the URL under listenStatsmoduleUrlTno, with ttype 124. The
 * constructor takes a network type string, a content count and a flow amount, and prepare sends
 * them together with the platform id, version and operator. The request is sent only when
 * isFlag31OrService() is true, and canRetry returns true.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;

public class FlowRequest extends StatisticsSender {
	
	private String netType;
	private long contentCount;
	private long flow;
	
	public FlowRequest(Context context, String netType,long contentCount,long flow) {
		super(context);
		this.netType = netType;
		this.contentCount = contentCount;
		this.flow = flow;
	}

	@Override
	public String getUrl() {
		return ConfigManager2.getInstance().getString(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return ListenConfigKeys.listenStatsmoduleUrlTno;
	}

	@Override
	public void prepare() {
		DeviceInfo2 deviceInformation = DisplayUtils.getDeviceInfo(context);
		String ver = deviceInformation.getVersion();
		String platid = deviceInformation.getPlatId();
		
		params.put("ttype", String.valueOf(124));
		params.put("platid", platid);
		// Uses the netType passed to the constructor rather than reading the network type from
		// device info at prepare time.
		String nettype = mapNetworkType(netType);
		params.put("nettype", nettype);
		params.put("ver", ver);
		// content and flow are sent as decimal longs. Zero and negative values pass through
		// unchanged.
		params.put("content", String.valueOf(contentCount));
		params.put("flow", String.valueOf(flow));
		params.put("provide", DisplayUtils.getOperator(context));
	}

	@Override
	public boolean checkSendable() {
		if(UserVipHelper.isFlag31OrService()){
			return true;
		}
		return false;
	}

	/**
	 * Failed sends may be retried.
	 */
	@Override
	public boolean canRetry() {
		return true;
	}
	
	@Override
	public void onError(String message) {
	}

	@Override
	public void handleResponse(byte[] response) {
	}

	@Override
	public Header[] getHeaders() {
		return null;
	}

	@Override
	public String getMethod() {
		return "GET";
	}

}
