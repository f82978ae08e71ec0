/*
 * Sends one GET request to a given URL and returns the HTTP status code the executor reported.
 * StatusCallback accepts every response, ignores the body and headers, and only stores the status
 * code that checkStatusCode receives. send reads that stored value once execute returns.
 */
package com.zaltatro.android.advertise.protocol;

import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class SplashStatisticsSender {

	private class StatusCallback implements BaseRequestClient.ResponseHandler,
			ResponseCallback<Integer> {

		private int statusCode;

		public int getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}
	

		@Override
		public void onResponseBody(int arg0, String arg1, int arg2, byte[] arg3) {

		}

		@Override
		public void onResponseHeaders(int arg0, String arg1, int arg2, Header[] arg3) {

		}

		@Override
		public void setContent(byte[] arg0) {

		}

		@Override
		public void getResponseData(Integer arg0) {

		}

		@Override
		public boolean checkResponse(String arg0) {
			return true;
		}

		@Override
		public boolean checkHeaders(Header[] arg0) {
			return true;
		}

		@Override
		public boolean checkStatusCode(int statusCode) {
			// send reads the code stored here, and returning true lets the executor go on whatever
			// the code is.
			setStatusCode(statusCode);
			return true;
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.textChecker;
		}

	}

	private class SplashRequest extends BaseProtocol {

		private String url;

		public SplashRequest(String url) {
			this.url = url;
		}

		@Override
		public String getRequestModuleName() {
			return "splash statistics";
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
		public String getUrl() {
			return this.url;
		}

	}

	public int send(String url) {

		SplashRequest request = new SplashRequest(url);
		StatusCallback callback = new StatusCallback();

		// Any exception from the request is printed and dropped, so the returned code stays 0, the
		// int default, when checkStatusCode was never called.
		try {
			RequestExecutor2.create().execute(request, (ResponseCallback<Integer>) callback);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (DebugLog.enabled) {
			DebugLog.log("trk_send", "status code : "
					+ callback.getStatusCode());
		}

		return callback.getStatusCode();
	}

}
