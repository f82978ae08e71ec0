/*
 * Sends a click-tracking report for a wish-song order as a GET request and logs the server's
 * verdict. trackOrder builds a TraceTaskRequest carrying the order id and hands it, with a
 * TraceTaskCallback, to RequestExecutor2. It then calls the callback's getResponseData, which
 * parses the response text as JSON and logs its status. Any exception from sending or parsing is
 * printed and swallowed, so callers get no result back.
 */
package com.zaltatro.android.wishsongs.ordertask;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 许愿歌订单点击任务工具类
 */
public class WishOrderTaskTools {
	/**
	 * 上报订单点击任务
	 * @param orderId 订单ID
	 */
	public void trackOrder(String orderId){
		if(DebugLog.isDebug){
		  DebugLog.e("WishOrderClickTaskTools", "WishOrderClickTaskTools tarceTask orderId@"+orderId);
		}
		TraceTaskRequest taskRequest = new TraceTaskRequest(orderId);
		ResponseCallback taskCallback = new TraceTaskCallback();
		try {
			RequestExecutor2.create().execute(taskRequest, taskCallback);
			// The parsing below ignores its argument and reads the callback's responseString,
			// which the executor call above fills in.
			taskCallback.getResponseData("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 追踪任务回调
	 */
	class TraceTaskCallback extends AbsResponseCallback<String> {

		@Override
		public void getResponseData(String paramT) {
			// An empty or missing body ends handling silently.
			if(TextUtils.isEmpty(responseString)){
				return;
			}
			try {
				JSONObject json = new JSONObject(responseString);
				// Status "1" is logged only in debug builds, and status "0" logs the error field
				// in every build; any other status, or a missing status key, is ignored.
				if(json.has("status")){
					if("1".equals(json.getString("status"))){
						if(DebugLog.isDebug){
							DebugLog.e("WishOrderClickTaskTools", "WishOrderClickTaskTools tarceTask successed!");
						}
					}else if("0".equals(json.getString("status"))){
						DebugLog.e("WishOrderClickTaskTools", "WishOrderClickTaskTools tarceTask fail errorMsg@"+json.getString("error"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 追踪任务请求
	 */
	class TraceTaskRequest extends ProtocolRequest {
		private String orderId = "";

		public TraceTaskRequest(String paramString) {
			this.orderId = paramString;
		}

		@Override
		public String getGetRequestParams() {
			StringBuffer stringBuffer = new StringBuffer();
			// For order id 42 the query becomes "?id=42". The id is appended unencoded, and a null
			// id gives "?id=null".
			stringBuffer.append("?id=").append(orderId);
			return stringBuffer.toString();
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_SONGSETS_URL_VOD_CLICK;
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
			return "WishSongs";
		}
	}
}
