/*
 * Sends HTTP requests through RequestExecutor2 and reports each result to a ResponseCallback on
 * the main thread. The public entry points build an HttpRequest, either entity-based or GET with
 * parameters, and pass it to dispatch. dispatch runs the request on the calling thread; only
 * requestInBackground first moves the work to TaskExecutor. Each dispatch creates a new client
 * with the current timeout and a new ResponseHandler that gathers status and body. Once request
 * returns, those values are posted to the main looper. Timeout and headers are instance state read
 * when a request is built or dispatched, so set them before sending.
 */
package com.zaltatro.ktv.framework.common.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.utils.TaskExecutor;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * KTV 网络请求发送器
 */
public class RequestSender {

	/**
	 * Replaced by initClient on every dispatch; never reused across requests.
	 */
	private RequestExecutor2 client = null;
	/**
	 * Passed as both arguments of client.setTimeout at each dispatch.
	 */
	private int timeout = 20000;
	/**
	 * Returned by ResponseHandler.getResponseType; no setter here, so it stays the JSON checker.
	 */
	private ResponseTypeChecker.ResponseChecker responseType = ResponseTypeChecker.ResponseChecker.jsonChecker;
	/**
	 * An empty array rather than null, so HttpRequest.getHeaders returns it instead of the
	 * BaseProtocol headers unless setHeaders(null) is called.
	 */
	private Header[] headers = new Header[] {};
	/**
	 * Bound to the main looper, so both callbacks run on the UI thread whichever thread sent the
	 * request.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public RequestSender() {
	}

	//
	// 公参设定 ----Begin----
	//
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	//
	// 公参设定 ----End----
	//

	private void initClient() {
		client = RequestExecutor2.create();
		client.setTimeout(timeout, timeout);
	}

	private void postToMain(Runnable r) {
		if (r != null) {
			handler.post(r);
		}
	}
	
	//
	// ----请求提供方式与请求封装 ----Begin----
	//
	public void requestWithEntity(final ConfigKey key, final String url,
			final HttpEntity entity, final ResponseCallback callback) {
		// Runs synchronously on the caller's thread as a POST, with null params; the entity is the
		// body.
		requestSync(key, url, null, entity, callback);
	}

	public void requestInBackground(final ConfigKey key, final String url,
			final Hashtable<String, Object> params, final HttpEntity entity,
			final ResponseCallback callback) {
		// The only entry point that leaves the caller's thread; the whole build and dispatch
		// happen on the executor.
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				requestSync(key, url, params, entity, callback);
			}
		});
	}

	public void requestWithParams(final ConfigKey key, final String url,
			final Hashtable<String, Object> params,
			final ResponseCallback callback) {
		// Always GET; params are sorted into the query string by HttpRequest.
		requestWithMethod(true, key, url, params, callback);
	}

	private void requestSync(final ConfigKey key, final String url,
			final Hashtable<String, Object> params, final HttpEntity entity,
			final ResponseCallback callback) {
		HttpRequest request = buildEntityRequest(key, url, params, entity);
		dispatch(request, callback);
	}

	private HttpRequest buildEntityRequest(final ConfigKey key,
			final String url, final Hashtable<String, Object> params,
			final HttpEntity entity) {
		// An empty URL gives null, and dispatch then returns without calling either callback.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpRequest request = new HttpRequest();
		request.setUrl(url);
		request.setConfigKey(key);
		request.setHeaders(headers);
		request.setParams(params);
		request.setEntity(entity);
		return request;
	}

	private HttpRequest buildRequest(final boolean isGet, final ConfigKey key,
			final String url, final Hashtable<String, Object> params) {
		// Same empty-URL rule as buildEntityRequest: no request and no callback.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpRequest request = new HttpRequest(isGet);
		request.setUrl(url);
		request.setConfigKey(key);
		request.setHeaders(headers);
		request.applyParams(params);
		return request;
	}

	private void requestWithMethod(boolean isGet, final ConfigKey key,
			final String url, final Hashtable<String, Object> params,
			final ResponseCallback callback) {
		HttpRequest request = buildRequest(isGet, key, url, params);
		dispatch(request, callback);
	}

	/**
	 * 同步分发请求
	 */
	private void dispatch(NetworkRequest2 request, final ResponseCallback callback) {
		// A null request means neither onSuccess nor onFailure ever fires.
		if (request == null) {
			return;
		}
		try {
			ResponseHandler responseHandler = new ResponseHandler();
			// A new client per call, so a setTimeout change takes effect on the next request.
			initClient();
			client.request(request, responseHandler);
			// Reached whenever request returns without throwing, so onSuccess receives whatever
			// status the handler saw, or -1 if none was set. The content is null unless setContent
			// ran.
			notifyResult(responseHandler, callback);
		} catch (Exception e) {
			// Any exception from client creation or the request becomes onFailure with a
			// classified code and an empty body.
			notifyError(callback, e);
		}
	}

	private void notifyResult(final ResponseHandler handler,
			final ResponseCallback callback) {
		postToMain(new Runnable() {

			@Override
			public void run() {
				callback.onSuccess(handler.getStatusCode(), handler.getContent());
			}
		});
	}

	private void notifyError(final ResponseCallback callback,
			final Exception exception) {
		exception.printStackTrace();
		postToMain(new Runnable() {

			@Override
			public void run() {
				callback.onFailure(ErrorClassifier.classify(exception), "");
			}
		});
	}

	//
	// ----请求提供方式与请求提供封装 ----End----
	//

	class ResponseHandler extends AbsResponseCallback<Object> {

		/**
		 * -1 until a response callback sets it.
		 */
		private int statusCode = -1;
		private String errorMessage = "";
		private byte[] content = null;

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return responseType;
		}

		@Override
		public void setContent(byte[] content) {
			try {
				// Forces 200 whatever status the headers reported, since only setContent fills the
				// content that onSuccess delivers.
				statusCode = 200;
				this.content = content;
			} catch (Exception e) {
			}
		}

		@Override
		public void getResponseData(Object arg0) {
		}

		@Override
		public void onResponseBody(int logId, String url, int statsuCode,
				byte[] responseBody) {
			// Records the real status and decodes the body as text; getContent still stays null on
			// this path.
			this.statusCode = statsuCode;
			if (responseBody != null && responseBody.length > 0) {
				try {
					errorMessage = new String(responseBody, "UTF-8");
				} catch (Exception ce) {
					errorMessage = "onContentException";
				}
			}
		}

		@Override
		public void onResponseHeaders(int logId, String url, int statusCode, Header[] headers) {
			this.statusCode = statusCode;
			errorMessage = "onHeaderException";
		}

		public byte[] getContent() {
			return content;
		}

		public int getStatusCode() {
			return statusCode;
		}
	}

	public interface ResponseCallback {

		/**
		 * Fired on the main thread when the request has been executed
		 * 
		 * @param statusCode
		 *            the status code of the response
		 * @param content
		 *            the response body
		 */
		public void onSuccess(final int statusCode, final byte[] content);

		/**
		 * Fired on the main thread when executing the request threw an exception
		 * 
		 * @param errorCode
		 *            the error code derived from the exception
		 * @param responseBody
		 *            always empty
		 */
		public void onFailure(final int errorCode, final String responseBody);
	}
}
