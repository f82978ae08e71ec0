/*
 * Describes the POST that sends a feedback reply. Each entry of params is written into a UTF-8
 * form-encoded body instead of a query string, and the URL comes from configuration.
 */
package com.zaltatro.android.app.userfeedback.history.net;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.protocol.BaseProtocol;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 *发送反馈回复请求
 **/
public class FeedbackReplyRequest extends BaseProtocol {

	public FeedbackReplyRequest(Hashtable<String, Object> params) {
		setParams(params);
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		try {
			// Each value goes through String.valueOf, so an Integer 12 is sent as "12". Field
			// order follows the key set's iteration order.
			Set<String> keySet = params.keySet();
			List<NameValuePair> formparams = new ArrayList<NameValuePair>(
					keySet.size());
			for (String key : keySet) {
				formparams.add(new BasicNameValuePair(key, String
						.valueOf(params.get(key))));
			}
			return new UrlEncodedFormEntity(formparams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	public String getUrl() {

		return ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUtilmoduleUrlFeedbackreply);
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public String getRequestModuleName() {
		return "Feedback_Reply";
	}

	@Override
	public String getGetRequestParams() {
		// Returns an empty string in place of the base class's query built from params, since
		// those values already travel in the body.
		return "";
	}
}
