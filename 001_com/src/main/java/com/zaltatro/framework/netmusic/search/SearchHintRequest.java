/*
 * Describes the GET request for search suggestions: the hint URL from AppConfigKeys, module name
 * Search and no POST body. The caller's parameter table is used as given, which SearchHintFetcher
 * fills with cmd and the encoded keyword.
 */
package com.zaltatro.framework.netmusic.search;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.android.app.config.AppConfigKeys;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public class SearchHintRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage {
	public SearchHintRequest(final Hashtable<String, Object> args) {
		this.params = args;
	}

	@Override
	public ConfigKey getConfigKey() {
		return AppConfigKeys.LISTEN_SEARCHMODULE_URL_HINT;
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
