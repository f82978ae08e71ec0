/*
 * Fetches one comment, found by children id and topic id, together with its like count and
 * supporters, as one blocking GET. fetchSingleComment pairs a SingleCommentProtocol, which builds
 * the signed query string, with a SingleCommentResponseHandler. The handler decodes the body in
 * onResponseBody and then fills a SingleCommentResult in getResponseData. The module code and the
 * optional source live on the outer instance and are read while the query is built, so setSource
 * must come before the fetch.
 */
package com.zaltatro.android.app.player.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.common.comment.entity.CommentCountEvent;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentLike;
import com.zaltatro.android.app.common.comment.entity.CommentSubmitData;
import com.zaltatro.android.app.common.comment.entity.SingleCommentResult;
import com.zaltatro.android.app.common.comment.request.CommentListLoader;
import com.zaltatro.android.app.common.comment.request.CommentRequestHelper;
import com.zaltatro.android.app.common.comment.request.CommentSupporterQuery;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SingleCommentFetcher {

	private String moduleCode = null;
	private String source = null;

	public SingleCommentFetcher(String moduleCode) {
		if(moduleCode == null)
			throw new NullPointerException("moduleCode Cannot be null");
		this.moduleCode = moduleCode;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * 获取moduleCode
	 */
	private String getModuleCode() {
		return this.moduleCode;
	}

	/**
	 * Returns null only when execute throws. Parse errors are caught inside the handler, so a bad
	 * or empty body still yields a non-null result holding whatever fields were filled.
	 */
	public SingleCommentResult fetchSingleComment(String childrenId, String tid) {
		SingleCommentResult result = new SingleCommentResult();
		SingleCommentProtocol protocol = new SingleCommentProtocol(childrenId, tid);
		SingleCommentResult ret = null;
		SingleCommentResponseHandler handler = new SingleCommentResponseHandler();

		try {
			RequestExecutor2 executor = RequestExecutor2.create();
			executor.execute(protocol, (ResponseCallback) handler);
			// Runs after execute returns and relies on onResponseBody having stored the text by
			// then.
			handler.getResponseData(result);
			ret = result;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return ret;
	}

	/**
	 * Adds source=value& only for a non-empty source. The caller writes the next parameter
	 * straight after it, so the trailing & keeps the query well formed.
	 */
	protected StringBuffer appendSource(StringBuffer params) {
		if(!TextUtils.isEmpty(this.source)) {
			params.append("source=");
			params.append(this.source);
			params.append("&");
		}
		return params;
	}

	private boolean isInvalidId(String id) {
		// An id counts as missing when it is empty, "0" or the literal text "null". Because
		// optString("id", "0") maps an absent id to "0", an absent id is rejected too.
		return TextUtils.isEmpty(id) || "0".equals(id) || "null".equals(id);
	}

	/**
	 * Accepts any status code, headers and content type, so even an HTTP error body reaches
	 * getResponseData, where the JSON status decides the result.
	 */
	private class SingleCommentResponseHandler extends AbsResponseCallback<SingleCommentResult> implements BaseRequestClient.ResponseHandler {			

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

		@Override
		public void getResponseData(SingleCommentResult result){
			// Empty text leaves result untouched.
			if (TextUtils.isEmpty(responseString)) {
				return;
			}
			try {
				JSONObject jsonRootObject = new JSONObject(responseString);
				result.status = jsonRootObject.optInt("status");
				result.errorCode = jsonRootObject.optInt("error_code");
				result.msg = jsonRootObject.optString("msg");
				//业务操作失败
				if(result.status == 0) {					
					return;
				}

				// childrenid is read through optInt, so a non-numeric value becomes 0.
				result.childrenId = jsonRootObject.optInt("childrenid");

				JSONObject jsonComment = jsonRootObject.optJSONObject("oneComment");
				if (jsonComment != null) {
					String id = jsonComment.optString("id", "0");
					// This return leaves getResponseData entirely, so the outer like block below
					// is skipped too. A response whose comment id is "0" yields neither a comment
					// nor likes.
					if (isInvalidId(id)) {
						return;
					}
					
					result.comment = new CommentEntity();
					result.comment.id = id;
					result.comment.userId = jsonComment.optString("user_id", "0");
					result.comment.userName = jsonComment.optString("user_name");
					result.comment.userSex = jsonComment.optString("user_sex");
					result.comment.userPic = jsonComment.optString("user_pic");
					result.comment.content = jsonComment.optString("content");
					result.comment.pContent = jsonComment.optString("pcontent"); // 父内容
					result.comment.pUser = jsonComment.optString("puser"); // 父用户名
					
					result.comment.status = jsonComment.optString("status");
					result.comment.addTime = jsonComment.optString("addtime");
					result.comment.specialChildId = jsonComment.optString("special_child_id");
					result.comment.extData = jsonComment.optString("extdata"); // 扩展内容
					result.comment.starVStatus = jsonComment.optInt("star_v_status"); // 星级认证
					// The user type key comes from CommentRequestHelper, not a fixed name, and a
					// missing value defaults to 0.
					result.comment.setUserType(jsonComment.optInt(CommentRequestHelper.getUserTypeKey(), 0));
					
					result.comment.starVInfo = jsonComment.optString("star_v_info", "");

					result.comment.setMType(jsonComment.optInt("m_type"));
					result.comment.setVipType(jsonComment.optInt("vip_type"));
					result.comment.setYType(jsonComment.optInt("y_type"));
					
					// getJSONObject throws when like is present but is not an object. The outer
					// catch then ends parsing, leaving the rest of this comment and the outer
					// likes unparsed.
					if(jsonComment.has("like")) {
						JSONObject like = jsonComment.getJSONObject("like");
						CommentLike likeItem = new CommentLike();
						likeItem.count = like.optInt("count");
						likeItem.hasLike = like.optBoolean("haslike");
						result.comment.like = likeItem;
					}
					
					// The remaining fields come from CommentListLoader's static parsers, each
					// given this comment's JSON. parseColorTags receives the uinfo array, which
					// optJSONArray returns as null when it is absent.
					CommentListLoader.parseVInfo(result.comment, jsonComment);
					CommentListLoader.parseDeleteInfo(result.comment, jsonComment);
					CommentListLoader.parseRcmd(jsonComment, result.comment);
					CommentListLoader.parseColorTags(jsonComment.optJSONArray("uinfo"), result.comment);
				}

				JSONObject likeOut = jsonRootObject.optJSONObject("like");
				if(likeOut != null) {
					// likes is created whenever the outer like object exists, even if its list is
					// empty. supporters stays null unless the list has at least one entry.
					result.likes = new CommentCountEvent();
					result.likes.count = likeOut.optInt("count");
					JSONArray likes = likeOut.optJSONArray("list");
					if(likes != null && likes.length() > 0) {
						result.likes.supporters = new ArrayList<CommentSubmitData>();
						for(int i=0; i<likes.length(); i++) {
							// An element that is not an object makes getJSONObject throw, which
							// ends the loop through the outer catch; supporters added earlier are
							// kept.
							JSONObject like = likes.getJSONObject(i);
							if(like != null) {
								CommentSubmitData likeItem = new CommentSubmitData();
								likeItem.userId = like.optString("user_id", "0");
								likeItem.userName = like.optString("user_name", "");
								likeItem.userPic = like.optString("user_pic", "");
								likeItem.addTime = like.optString("addtime", "");

								CommentSupporterQuery.parseSupporterInfo(likeItem, like);
								result.likes.supporters.add(likeItem);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onResponseBody(int guessCharset, String guessEncoding, int type, byte[] data) {
			// Null or empty data leaves responseString unset; otherwise the body is decoded as
			// UTF-8.
			if ((data != null) && (data.length > 0)) {
				try {
					responseString = new String(data, "UTF-8");
				} catch (Exception e) {
				}
			}
		}
	}


	private String urlPrefix() {
		return "r=commentsv2/getTidcommentWithLike&";
	}

	private class SingleCommentProtocol extends ProtocolRequest {

		private String childrenId = "";
		private String tid = "";

		public SingleCommentProtocol(String childrenId, String tid) {
			this.childrenId = childrenId;
			this.tid = tid;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_COMMENT_URL_INDEX;
		}

		@Override
		public String getRequestModuleName() {
			return "SingleCommentWithSupporter";
		}

		@Override
		public String getGetRequestParams() {
			// The app id, app key, app version code and client time in seconds feed
			// DisplayUtils.buildSignSource, and the MD5 of that source is sent as key. The time is
			// whole seconds, so 12345 ms gives a clienttime of 12.
			String appId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
			String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
			int version = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
			long clientTime = System.currentTimeMillis() / 1000L;
			String sign = DisplayUtils.buildSignSource(appId, appkey, version, clientTime);
			String mid = UrlEncodeUtils.urlEncode(DisplayUtils.getMid(KGCommonApplication.getContext()));
			String key = new Md5Helper().md5(sign);

			// The user id and client token appended below both come from this login info. Unlike
			// CommentCountFetcher, this request always includes the token.
			UserInfo userInfo = UserVipHelper.getLoginInfo();

			// Parameter order is code, childrenid, tid, kugouid, clienttoken, appid, optional
			// source, clientver, mid, clienttime, key, ver. Only the last has no trailing "&".
			// childrenid and tid go in unencoded, while mid passes through
			// UrlEncodeUtils.urlEncode.
			StringBuffer buffer = new StringBuffer();
			buffer.append(urlPrefix());
			buffer.append("code=");
			buffer.append(getModuleCode());
			buffer.append("&");

			buffer.append("childrenid=");
			buffer.append(this.childrenId);
			buffer.append("&");
			buffer.append("tid=");
			buffer.append(this.tid);
			buffer.append("&");
			buffer.append("kugouid=");
			buffer.append(userInfo.kugouId);
			buffer.append("&");
			buffer.append("clienttoken=");
			buffer.append(userInfo.token);

			buffer.append("&");
			buffer.append("appid=");
			buffer.append(appId);
			buffer.append("&");

			// Comes after appid's trailing &. With an empty source, clientver directly follows
			// appid.
			appendSource(buffer);
			buffer.append("clientver=");
			buffer.append(version);
			buffer.append("&");

			buffer.append("mid=");
			buffer.append(mid);
			buffer.append("&");
			buffer.append("clienttime=");
			buffer.append(clientTime);
			buffer.append("&");
			buffer.append("key=");
			buffer.append(key);
			buffer.append("&");
			buffer.append("ver=");
			buffer.append("2.03");
			return buffer.toString();
		}
	}
}
