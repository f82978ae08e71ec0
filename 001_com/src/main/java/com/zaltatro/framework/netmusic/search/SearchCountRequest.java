/*
 * Describes a retryable GET to the hot-search URL that writes its own query string instead of
 * filling a parameter table. getGetRequestParams yields ?count=20&plat= followed by the platform
 * for the Context passed at construction.
 */
package com.zaltatro.framework.netmusic.search;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.RetryRequest;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.HttpEntity;

public class SearchCountRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage, RetryRequest {
	/**
	 * Needed only to look up the platform when the query string is built.
	 */
	private Context context = null;

	public SearchCountRequest(Context context) {
		this.context = context;
	}

	@Override
	public String getGetRequestParams() {
		StringBuffer params = new StringBuffer();

		// Fixed, so every request asks for 20 entries.
		int count = 20;

		params.append("?count=" + count);
		params.append("&plat=" + DisplayUtils.getPlatform(context));

		return params.toString();
	}

	@Override
	public ConfigKey getConfigKey() {
 		return AppConfigKeys.LISTEN_SEARCHMODULE_URL_HOT;
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		return null;
	}

	@Override
	public boolean isRetryEnabled() {
 		return true;
	}

	@Override
	public String getRequestType() {
		return "GET";
	}

	@Override
	public String getRequestModuleName() {
		return "Search";
	}

}
