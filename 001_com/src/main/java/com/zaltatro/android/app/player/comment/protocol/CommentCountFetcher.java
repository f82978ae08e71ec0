/*
 * Fetches how many comments one user has posted, as a single blocking request. fetchCount builds a
 * CommentCountProtocol for the GET parameters and passes it, with a CommentCountResponseHandler,
 * to RequestExecutor2. setContent only keeps the decoded body. parseCount turns that body into a
 * number afterwards, so it must run after execute has returned.
 */
package com.zaltatro.android.app.player.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论数
 */
public class CommentCountFetcher {
	
	private class CommentCountProtocol extends ProtocolRequest {
		private String code = null;
		private long userId = 0;
		
		@Override
		public String getRequestModuleName() {
			return "GetUserCommentCountProtocol";
		}

		
		public CommentCountProtocol(String code, long userId) {
			this.code = code;
			this.userId = userId;
		}
		
		@Override
		public String getGetRequestParams() {
			// Parameter order is the route, then code (only if non-empty), the fixed ver 2.03, the
			// user id, a client token (only for the logged-in user) and the app id from
			// ConfigManager2. Example: an empty code and userId 5 for someone else give the route,
			// ver, the id 5 and appid, with neither code nor clienttoken.
			StringBuffer builder = new StringBuffer();
			builder.append("r=commentsv2/getUserNum");
			
			if(!TextUtils.isEmpty(code)) {
				builder.append("&code=");
				builder.append(code);				
			}
			
			builder.append("&ver=");
			builder.append("2.03");
			
			builder.append("&kugouid=");
			builder.append(userId);
			
			// The token is sent only when the queried id is the logged-in user's own id; any other
			// id is queried without one.
			if (this.userId == UserVipHelper.getLoginUserId()) {
				builder.append("&clienttoken=");
				builder.append(UserVipHelper.getTokenOrCloud());
			}
			
			builder.append("&appid=");
			String appId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
			builder.append(appId);
			return builder.toString();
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
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_COMMENT_URL_INDEX;
		}
	}
	
	private class CommentCountResponseHandler implements ResponseCallback {

		private String body = null;
		
		/**
		 * Yields a count only when the body is JSON with status 1, and a missing count field then
		 * reads as 0 through optInt. Any other status, or a JSONException, yields null.
		 */
		public Integer parseCount() {
			try {
				JSONObject json = new JSONObject(body);
				int status = json.optInt("status");
				if(status == 1) {
					return json.optInt("count");
				}
			} catch (JSONException e) {
			}
			
			return null;
		}
		
		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}

		/**
		 * Decodes the raw bytes as UTF-8 into body; null bytes leave body as it was, which is null
		 * for a fresh handler.
		 */
		@Override
		public void setContent(byte[] respBytes) {
			if(respBytes != null) {
				try {
					body = new String(respBytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					
				}
			}
		}

		@Override
		public void onResponseHeaders(int respCode, String respMsg, int respTotalLength, Header[] headers) {
		}

		@Override
		public void onResponseBody(int guessCharset, String guessEncoding, int type, byte[] data) {
		}

		@Override
		public void getResponseData(Object t) {
		}
		
	}

	
	public int fetchCount(String code, long userId) throws Exception {
		CommentCountProtocol protocol = new CommentCountProtocol(code, userId);
		CommentCountResponseHandler handler = new CommentCountResponseHandler();
		RequestExecutor2.create().execute(protocol, handler);
		// parseCount may return null, and unboxing it into the int return then throws
		// NullPointerException. A failed lookup therefore reaches the caller as an exception, not
		// as 0.
		return handler.parseCount();
	}
}
