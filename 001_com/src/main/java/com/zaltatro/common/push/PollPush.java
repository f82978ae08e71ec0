/*
 * Performs one signed GET to the configured online-pull endpoint and returns a PollResult holding
 * the messages and interval parsed from the reply. The request carries app, device and user
 * identifiers and a timestamp; the signature is computed over the raw values, and only then is
 * every value URL-encoded. requestPull builds the request, runs it synchronously through
 * RequestExecutor2 and then has the response handler fill a fresh PollResult.
 */
package com.zaltatro.common.push;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.util.MsgCenterUtils;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.push.entity.PollResult;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class PollPush {
	
	private class PollRequest extends ProtocolRequest {
		
		public PollRequest() {
			// Hashtable.put throws NullPointerException for a null value, so every config, device
			// and login value put here must be non-null.
			Hashtable<String, Object> requestParams = new Hashtable<String, Object>();
			UserInfo userInfo = UserVipHelper.getLoginInfo();
			requestParams.put("appid", ConfigManager2.getInstance().getString(
					ListenConfigKeys.listenUsersdkparamAppid));
			requestParams.put("chl", DisplayUtils
					.getChannelId(KGCommonApplication.getContext()));
			requestParams.put("machine", DisplayUtils.getModel());
			requestParams.put("mid", DisplayUtils
					.getMid(KGCommonApplication.getContext()));
			requestParams.put("uuid",CommonSettingPrefs.getInstance().getUuid());
			requestParams.put("ver", DisplayUtils
					.getVersionCode(KGCommonApplication.getContext()));

			final long user_id = userInfo.userId;
			requestParams.put("uid", user_id);
			requestParams.put("utype", MsgCenterUtils.getUserType());

			// A user id of 0 is treated as not logged in, and no token is sent.
			if (user_id != 0) {

				String token = userInfo.token;
				requestParams.put("token", token);
			}
			// The timestamp is in seconds and is added before signing so the signature covers it.
			final long tsp = System.currentTimeMillis() / 1000;
			requestParams.put("_t", String.valueOf(tsp));
			String key = ConfigManager2.getInstance().getString(
					ListenConfigKeys.listenUsersdkparamAppkey);
			// The signature covers every parameter added so far, and the sign value itself is
			// added afterwards.
			String sign = NetworkUrls.sign(key, requestParams, null);
			requestParams.put("sign", sign);

			// values are URL-encoded after signing
			Set<String> keyset = requestParams.keySet();
			// Replacing the values of existing keys is not a structural change, so iterating the
			// key set while calling put does not fail; the sign value is encoded as well.
			for (String k : keyset) {
				String val = String.valueOf(requestParams.get(k));
				requestParams.put(k, UrlEncodeUtils.urlEncode(val));
			}
			setParams(requestParams);
		}
		
		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.commonMessageUrlOnlinePull;
		}
		
		@Override
		public String getRequestModuleName() {
			return "websocket-poll";
		}
		
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}
		
		@Override
		public String getRequestType() {
			return "GET";
		}
	}
	
	private class PollResponseHandler extends AbsResponseCallback<PollResult> {
		@Override
		public void getResponseData(PollResult result) {
			final String content = responseString;
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject json = new JSONObject(content);
					// A reply whose status is not 1 leaves the passed result untouched, so the
					// caller gets an empty PollResult.
					if (json.optInt("status") != 1) {
						return;
					}
					PollResult result1 = PollResult.fromJson(json);
					// Only the messages and the interval are copied into the caller's object.
					result.setMessages(result1.getMessages());
					result.setInterval(result1.getInterval());
				} catch (Exception e) {
					// a malformed response leaves the result empty
				}
			}
		}
	}

	/**
	 * Returns an empty PollResult when the reply is empty or unusable, and null only when
	 * executing the request throws.
	 */
	public PollResult requestPull() {
		if (DebugLog.isDebug) {
			DebugLog.debug("PollPush", "request pull");
		}
		PollRequest task = new PollRequest();
		PollResponseHandler handler = new PollResponseHandler();
		RequestExecutor2 executor = RequestExecutor2.create();
		try {
			executor.request(task, (ResponseCallback) handler);
			PollResult output = new PollResult();
			handler.getResponseData(output);
			return output;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
