/*
 * Describes a GET request for the feedback list: params go to the base protocol, the URL comes
 * from configuration, and no POST body is built.
 */
package com.zaltatro.android.app.userfeedback.history.net;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.protocol.BaseProtocol;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

/**
 * 
 *请求意见反馈历史列表   
 **/
public class FeedbackListRequest extends BaseProtocol {

	public FeedbackListRequest(Hashtable<String, Object> params) {
		setParams(params);
	}

	@Override
	public String getUrl() {
		return ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUtilmoduleUrlFeedbacklist);
	}

	@Override
	public String getGetRequestParams() {
		// Only delegates, so the query string is whatever the base protocol builds from params.
		return super.getGetRequestParams();
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		return null;
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public String getRequestModuleName() {
		return "Feedback_List";
	}
}
