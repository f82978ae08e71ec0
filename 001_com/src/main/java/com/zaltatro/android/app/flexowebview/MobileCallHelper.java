/*
 * Sends one HTTP request described by a JSON string and returns a JSON string describing the
 * outcome. sendMobileCall parses url, method, param and timeout into instance fields, which the
 * inner MobileCallRequest reads to build the URL or POST body. RequestExecutor2 runs the request
 * with a ResponseCallback, whose setNetTaskInfo sets statusCode. getResponseData then turns
 * statusCode and the response text into the result field, which sendMobileCall returns.
 */
package com.zaltatro.android.app.flexowebview;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.RawUrlRequest;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileCallHelper {

	private String url;
	private String method;
	private String param;
	/**
	 * Written by ResponseCallback.getResponseData; the instance fields above carry the request
	 * into MobileCallRequest.
	 */
	private String result = "";

	public String sendMobileCall(String json) {

		// 表示超时时间变量
		int timeout = 0;
		try {
			// On malformed JSON the exception is printed, the fields keep whatever they held
			// before, and timeout stays 0, so the executor's default applies.
			JSONObject jo = new JSONObject(json);
			url = jo.optString("url");
			method = jo.optString("method");
			param = jo.optString("param");
			timeout = jo.optInt("timeout", 0);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		MobileCallRequest requestPackage = new MobileCallRequest();
		ResponseCallback responsePackage = new ResponseCallback();
		com.zaltatro.common.network.RequestExecutor2 executor = com.zaltatro.common.network.RequestExecutor2
				.create();
		if (timeout > 0) {
			// 设置超时时间
			executor.setTimeout(timeout);
		}

		try {
			executor.execute(requestPackage, responsePackage);

		} catch (Exception e) {
			e.printStackTrace();
			// A thrown execute makes statusCode 0, which becomes status 0 with errno 0 in the
			// result.
			responsePackage.statusCode = 0;
		}

		// 根据返回数据生成json结果
		responsePackage.getResponseData(result);

		return result;

	}

	private class MobileCallRequest extends BaseProtocol implements RawUrlRequest {

		public MobileCallRequest() {

		}

		@Override
		public String getUrl() {

			if (DebugLog.isDebug) {
				DebugLog.log("mobileCallProtocol", "MobileCallRequest-->getUrl,url="+url);
			}

			// For GET the param is appended as a query: url "a/b?x=1" with param "y=2" gives
			// "a/b?x=1&y=2", and "a/b" gives "a/b?y=2".
			if ("get".equalsIgnoreCase(method)) {
				if (url.contains("?")) {
					return url + "&" + param;
				} else {
					return url + "?" + param;
				}
			} else {
				return url;
			}


		}

		@Override
		public boolean isRawUrl() {
			return true;
		}

		@Override
		public String getRequestModuleName() {
			return "mobileCallProtocol";
		}

		@Override
		public HttpEntity getPostRequestEntity() {

			// Only POST gets a body, sent as UTF-8 form-urlencoded text; other methods, or a
			// failure building the entity, return null.
			if ("post".equalsIgnoreCase(method)) {
				try {
					StringEntity se = new StringEntity(param, "UTF-8");
					se.setContentType("application/x-www-form-urlencoded");
					return se;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;

		}

		@Override
		public String getMethod() {

			return method;

		}

	}

	private class ResponseCallback extends ApmListener<String> {
		public int statusCode = 200;

		@Override
		public void getResponseData(String s) {
			// A null response text is treated as empty before parsing.
			if (TextUtils.isEmpty(responseText)) {
				responseText = "";
			}

			JSONObject jo = new JSONObject();
			try {
				switch (statusCode) {
				// For 200 the body must be a JSON object. Otherwise the JSONException is caught
				// after status and errno are set, so the result is {"status":1,"errno":0} with no
				// data.
				case 200:
					jo.put("status", 1);
					jo.put("errno", 0);
					jo.put("data", new JSONObject(responseText));
					break;

				case -1:
					jo.put("status", 2);
					jo.put("errno", 0);
					jo.put("errMsg", "CONNECT_TIMEOUT");
					jo.put("data", "");
					break;

				case -2:
					jo.put("status", 2);
					jo.put("errno", 0);
					jo.put("errMsg", "TRANSFER_TIMEOUT");
					jo.put("data", "");
					break;

				default:

					jo.put("status", 0);
					jo.put("errno", statusCode);
					jo.put("data", "");
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			result = jo.toString();

		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}

		@Override
		public void onResponseBody(int what, String info, int extra, byte[] data) {

		}

		@Override
		public void onResponseHeaders(int what, String info, int extra, Header[] headers) {

		}

		@Override
		public void setNetTaskInfo(NetTaskInfo taskInfo) {

			// 由APM数据得到http状态码，设置给成员变量statusCode
			statusCode = taskInfo.getDataSize();
			// The code from getDataSize is remapped: 0 becomes 200, 1000005 becomes -1, 1000006
			// becomes -2, and any other value has 1000000 subtracted, so 1000404 becomes 404.
			switch (statusCode) {
			case 0:
				statusCode = 200;
				break;
			case 1000005:
				statusCode = -1;
				break;
			case 1000006:
				statusCode = -2;
				break;

			default:
				statusCode = statusCode - 1000000;
				break;
			}

			if (DebugLog.isDebug) {
				DebugLog.log("mobileCallProtocol","MobileCallResponsePackage-->onHandleApmData,httpStatusCode="+ statusCode);
			}

		}

	}

}
