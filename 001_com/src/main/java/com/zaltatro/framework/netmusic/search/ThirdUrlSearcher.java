/*
 * Asks a third-party search endpoint for a title and URL matching a keyword and returns them in a
 * ThirdUrlResult. search builds a ThirdUrlProtocol with the keyword and the device's version,
 * platform and channel. It then runs the request with a ThirdUrlCallback, registered both as the
 * response callback and as the network listener, and with a SearchErrorReporter listener. The
 * callback records timing and the status code and decodes the body in setContent. search then
 * calls getResponseData itself to fill the result. A request exception returns the result
 * untouched.
 */
package com.zaltatro.framework.netmusic.search;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.netmusic.search.channel.ThirdUrlResult;
import com.zaltatro.framework.statistics.kpi.FlagTask;
import com.zaltatro.framework.statistics.report.SearchErrorReporter;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 第三方搜索引擎搜索
 */
public class ThirdUrlSearcher {

	private Context context;

	public ThirdUrlSearcher(Context ctx) {
		context = ctx;
	}

	/**
	 * A new callback and result are made per call, and the callback's body field carries the
	 * response from the request step into the parse step.
	 */
	public ThirdUrlResult search(String keyword) {
		ThirdUrlProtocol protocol = new ThirdUrlProtocol(keyword);
		ThirdUrlCallback callback = new ThirdUrlCallback();
		
		ThirdUrlResult helper = new ThirdUrlResult();

		SearchErrorReporter er = new SearchErrorReporter(context);
		
		RequestExecutor2 executor = RequestExecutor2.create();
		try {
			executor.setNetworkListener(callback);
			executor.setListener(er.getListener());
			executor.request(protocol, (ResponseCallback<ThirdUrlResult>)callback);
		} catch (Exception e) {
			// On an exception, no success flag is set, so the returned result keeps
			// ThirdUrlResult's defaults.
			return helper;
		}
		callback.getResponseData(helper);
		return helper;
	}

	public class ThirdUrlProtocol extends ProtocolRequest {

		public ThirdUrlProtocol(String keyword) {

			int sv = DisplayUtils.getVersionCode(ThirdUrlSearcher.this.context);

			String plat = DisplayUtils.getPlatform(ThirdUrlSearcher.this.context);
			
			String channel = DisplayUtils.getChannelId(ThirdUrlSearcher.this.context);

			// The keyword is URL-encoded as UTF-8. version is the app version code, put as an int
			// rather than a string.
			params = new Hashtable(4);
			params.put("keyword", UrlEncodeUtils.urlEncodeWithCharset(keyword, "UTF-8"));
			params.put("plat", plat);
			params.put("version", sv);
			params.put("channel", channel);
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.listenSearchmoduleUrlThirdparty;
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
			return "GetSearchThirdUrlProtocol";
		}

	}

	public class ThirdUrlCallback implements BaseRequestClient.ResponseHandler, NetworkListener, ResponseCallback<ThirdUrlResult>{

		/**
		 * startTime is set by onRequestStart. endTime is set only for response codes 200 and 206,
		 * so any other code leaves it 0.
		 */
		public long startTime;

		public long endTime;

		private int statusCode;

		private String body;

		@Override
		public void onResponseHeaders(int code, String ctxpath, int size, Header[] headers) {

		}

		@Override
		public void onConnectSuccess() {

		}

		@Override
		public void onReadStart() {

		}

		@Override
		public void onRequestStart() {
			this.startTime = System.currentTimeMillis();

		}

		@Override
		public void onRequestEnd() {

		}

		@Override
		public void onResponseCode(int code) {
			if (code == 200) {
				this.endTime = System.currentTimeMillis();
			}
			else if (code == 206){
				this.endTime = System.currentTimeMillis();
			}
			
		}
		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}

		@Override
		public boolean checkStatusCode(int code) {
			// Every status code is accepted. The code is only recorded, never used to reject the
			// response.
			setStatusCode(code);
			return true;
		}

		public void setStatusCode(int code) {
			this.statusCode = code;
		}

		@Override
		public boolean checkResponse(String url) {
			// The URL and headers checks also always pass, so the body alone decides success.
			return true;
		}

		@Override
		public boolean checkHeaders(Header[] headers) {
			return true;
		}

		@Override
		public void onResponseBody(int code, String ctxpath, int size, byte[] context) {
			StatisticsDispatcher.dispatch(new FlagTask(KGApplication.getContext(), 2));
		}

		@Override
		public void setContent(byte[] bytes) {
			try {
				// If UTF-8 decoding fails, body stays null and getResponseData treats the reply as
				// failed.
				body = new String(bytes, "UTF-8");
			} catch (UnsupportedEncodingException uee) {
			}
			StatisticsDispatcher.dispatch(new FlagTask(KGApplication.getContext(), 1));
		}

		/**
		 * 直接得到所封装的内容
		 */
		@Override
		public void getResponseData(ThirdUrlResult helper) {

			if(null == helper || TextUtils.isEmpty(body)) {
				helper.setSuccess(false);
				return;
			}
			
			try {
				JSONObject json = new JSONObject(body);
				// Only a status of exactly 1 counts as success, and a missing status throws into
				// the catch below.
				int status = json.getInt("status");
				
				if(1 != status) {
					helper.setSuccess(false);
					return;
				}
				
				helper.setSuccess(true);
				
				
			} catch (Exception e) {
				helper.setSuccess(false);
				return;
			}
			
			// The body is parsed again here with success already true. A missing data, title or
			// url is caught and marks the helper failed, and later fields stay unset. For
			// example, a title without a url sets only the title.
			try {
				JSONObject json = new JSONObject(body);
				
				int status = json.getInt("status");
				
				if (1 != status) {
					helper.setSuccess(false);

					return;
				}

				// The time between stime and etime covers only reading data, title and url, and it
				// is logged only when debug logging is on.
				long stime = System.currentTimeMillis();

				JSONObject datajson = json.getJSONObject("data");

				String title = datajson.getString("title");
				
				helper.setTitle(title);

				String url = datajson.getString("url");
				
				helper.setUrl(url);

				long etime = System.currentTimeMillis();

				if (DebugLog.enabled) {

					DebugLog.debug("search", "数据解析：" + (etime - stime));
				}
			} catch (Exception e) {
				helper.setSuccess(false);
			}
		}

	}

}
