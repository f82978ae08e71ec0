/*
 * Runs one comment request and fills a result object that the caller supplies from the JSON reply.
 * A subclass supplies the query string and the parsing. load wraps the query in a GET HttpRequest
 * under getConfigKey's key and executes it with a ResponseHandler that keeps the UTF-8 body. It
 * then moves that body out through a ResultHolder, parses it, and passes it to parseResponse.
 */
package com.zaltatro.android.mv.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCommentRequest<T> {
	/**
	 * Returns null only when result is null; otherwise returns the same object. That object keeps
	 * its earlier values when the body is empty or any step throws, because every exception is
	 * caught here.
	 */
	public T load(T result) {
		if (result == null) {
			return null;
		}

		HttpRequest httpRequest = new HttpRequest(buildQuery(),
				getConfigKey());
		ResponseCallback handler=new ResponseHandler();
		ResultHolder resultHolder=new ResultHolder();
		try {
			RequestExecutor2.create().execute(httpRequest,handler);
			// The handler is read only after execute returns, so the body must already be stored
			// by then.
			handler.getResponseData(resultHolder);
			String responseJson=resultHolder.body;
			if (!TextUtils.isEmpty(responseJson)) {
				JSONObject json = new JSONObject(responseJson);
				parseResponse(result, json);
			}

		} catch (Exception e) {

		}
		return result;
	}



	protected abstract String buildQuery();

	protected abstract void parseResponse(T result, JSONObject json)
			throws JSONException;

	/**
	 * Subclasses override this to send to a different configured endpoint, as ModuleCommentRequest
	 * does.
	 */
	protected ConfigKey getConfigKey(){
		return AppConfigKeys.LISTEN_COMMENT_URL_INDEX;
	}

	/**
	 * The built query string is returned as the url, and no POST entity is created.
	 */
	private class HttpRequest extends ProtocolRequest{

		private String url;
		private ConfigKey configKey;

		public HttpRequest(String url,ConfigKey configKey){
			this.url=url;
			this.configKey=configKey;
		}

		@Override
		public ConfigKey getConfigKey() {
			return configKey;
		}

		@Override
		public String getUrl() {
			return url;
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
			return "MV_COMMENT";
		}
	}

	private class ResultHolder{
		String body;
	}

	private class ResponseHandler extends AbsResponseCallback<ResultHolder> implements BaseRequestClient.ResponseHandler{

		private String responseBody;

		/**
		 * Null or empty content leaves responseBody null, which load treats as no response, so
		 * parseResponse is skipped.
		 */
		@Override
		public void onResponseBody(int statusCode, String statusLine, int length, byte[] content) {
			if(content!=null&&content.length>0){
				try {
					responseBody=new String(content,"UTF-8");
				}catch (Exception e){

				}
			}
		}

		@Override
		public void getResponseData(ResultHolder result) {
			result.body=responseBody;
		}

		/**
		 * All three checks accept anything, so a body is parsed whatever the status code, headers
		 * or content type.
		 */
		@Override
		public boolean checkStatusCode(int statusCode) {
			return true;
		}

		@Override
		public boolean checkHeaders(Header[] headers) {
			return true;
		}

		@Override
		public boolean checkResponse(String contentType) {
			return true;
		}
	}
}
