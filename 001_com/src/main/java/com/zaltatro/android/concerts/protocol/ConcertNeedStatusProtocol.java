/*
 * Sends one signed POST form that changes the status of a need attached to a show, and returns the
 * outcome in a TaskResult<String>. updateNeedStatus puts the common parameters and the call's own
 * fields into a Hashtable, signs them, and encodes them as a UTF-8 form. It then runs that form
 * through RequestExecutor2 with a NeedStatusRequest, which supplies the endpoint config key and
 * the POST method. A NeedStatusResponseCallback afterwards copies status, errcode and error from
 * the JSON reply into the same result object.
 */
package com.zaltatro.android.concerts.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.TaskResult;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SecureSignShareUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 需求状态修改
 */
public class ConcertNeedStatusProtocol {
	/**
	 * 需求状态修改接口
	 * 
	 * @param userId
	 *            用户id
	 * @param itemId
	 *            演出id
	 * @param needId
	 *            演出需求的id
	 * @param status
	 *            需求状态
	 * @param token
	 *            token
	 * @return 请求结果
	 */
	public TaskResult<String> updateNeedStatus(long userId, // 用户id
			int itemId, // 演出id
			String needId, // 演出需求的id
			String status, // 需求状态
			String token) { // token
		// Start time for the debug cost log. The cost is logged only when the call ends without an
		// exception, because the catch returns first.
		long start = System.currentTimeMillis();
		if (DebugLog.isDebug)
			DebugLog.log("concertDev", "PerformUpdateNeedStatusProtocal");
		TaskResult<String> result = new TaskResult<String>();
		try {
			// Hashtable rejects null values, so a null needId, status or token, or a null appid,
			// throws NullPointerException and ends in the catch with status 0.
			Hashtable<String, Object> table = new Hashtable<String, Object>();
			table.putAll(KuqunUtils.buildParams(true, true, false, false, false));
			table.put("user_id", userId);
			table.put("item_id", itemId);
			table.put("need_id", needId);
			table.put("status", status);
			table.put("_t", System.currentTimeMillis());
			table.put("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
			table.put("token", token);
			// The sign is computed over every entry already in the table and then added last, so
			// it never covers itself; any parameter put after this line would be sent unsigned.
			table.put("sign", SecureSignShareUtils.signCombined("SIGN_KEY_PLACEHOLDER", table, null, null));
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Hashtable iteration has no fixed order, so the form fields go out in arbitrary
			// order, each as its String.valueOf text; for example, itemId 12 is sent as "12".
			Iterator<Entry<String, Object>> i = table.entrySet().iterator();
			while (i.hasNext()) {
				Entry<String, Object> e = i.next();
				nvps.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
			}
			UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
			NeedStatusRequest pubRequest = new NeedStatusRequest(uefEntity);
			ResponseCallback callback = new NeedStatusResponseCallback();
			RequestExecutor2.create().execute(pubRequest, callback);
			// This relies on execute having stored responseString.
			callback.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building, sending or parsing the request is reported as status 0
			// with the exception's message rather than thrown.
			result.setStatus(0);
			result.setErrorMessage(e.getMessage());
			if (DebugLog.isDebug)
				DebugLog.log("concertDev", "protocol fail");
			return result;
		}
		long end = System.currentTimeMillis();
		long cost = end - start;
		if (DebugLog.isDebug)
			DebugLog.log("concertDev", "cost time once =" + cost);
		return result;
	}

	private static class NeedStatusRequest extends ProtocolRequest {
		private HttpEntity entity;

		public NeedStatusRequest(HttpEntity entity) {
			this.entity = entity;
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_PERFORM_URL_UPDATE_NEED_STATUS;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return entity;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "PerformUpdateNeedStatusProtocal";
		}

	}

	private static class NeedStatusResponseCallback extends
			AbsResponseCallback<TaskResult<String>> {
		@Override
		public void getResponseData(TaskResult<String> result) {
			// An empty reply leaves the result exactly as the caller created it.
			if (TextUtils.isEmpty(responseString))
				return;
			if (result == null)
				return;
			try {
				JSONObject json = new JSONObject(responseString);
				// optInt gives 0 for a missing field, so a reply without "status" reads as
				// failure; text that is not JSON is only printed and leaves the result unchanged.
				result.setStatus(json.optInt("status"));
				result.setErrorCode(json.optInt("errcode"));
				result.setErrorMessage(json.optString("error", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
