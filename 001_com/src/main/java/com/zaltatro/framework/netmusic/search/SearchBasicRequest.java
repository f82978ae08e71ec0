/*
 * Describes a plain GET to the general search URL under the module name Search. It uses the
 * parameter table the caller passes in as is. It sends no POST body and does not implement
 * RetryRequest.
 */
package com.zaltatro.framework.netmusic.search;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.protocol.ProtocolRequest;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public class SearchBasicRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage {
	public SearchBasicRequest(final Hashtable<String, Object> args) {
		this.params = args;
	}

	@Override
	public ConfigKey getConfigKey() {
		return AppConfigKeys.LISTEN_SEARCHMODULE_URL_SEARCH;
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		return null;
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
