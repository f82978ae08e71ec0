/*
 * Describes a GET request for one feedback conversation: the caller's params go to the base
 * protocol, the URL is read from configuration, and no POST body is built.
 */
package com.zaltatro.android.app.userfeedback.history.net;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.protocol.BaseProtocol;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

/**
 * 
 *请求意见反馈聊天历史
 **/
public class ChatHistoryRequest extends BaseProtocol {

	public ChatHistoryRequest(Hashtable<String, Object> params) {
		setParams(params);
	}

	@Override
	public String getUrl() {
		// Read through the config manager on every call rather than stored in this object.
		return ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUtilmoduleUrlFeedbackconvers);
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
		return "Feedback_Chat";
	}
}
