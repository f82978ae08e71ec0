/*
 * Builds the GET query that reports one comment together with a reason text. It reads status,
 * err_code and message from the reply into a CommentResult, using the base class's default config
 * key and load flow.
 */
package com.zaltatro.android.mv.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.mv.comment.entity.CommentResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.UrlEncodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCommentRequest extends BaseCommentRequest<CommentResult>{

	private String childrenId;

	private String childrenName;

	private String commentId;
	
	private String content;

	

	public ReportCommentRequest(String childrenId, String childrenName,
			String commentId, String content) {
		this.childrenId = childrenId;
		this.childrenName = childrenName;
		this.commentId = commentId;
		this.content = content;

	}
	
	@Override
	protected String buildQuery() {

		StringBuilder sb=new StringBuilder();
		sb.append("r=comments/report");
		sb.append("&");
		sb.append("code=");
		sb.append("YOUR_COMMENT_CODE");
		sb.append("&");
		sb.append("childrenid=");
		sb.append(childrenId);
		sb.append("&");
		// childrenName and content are URL-encoded, while childrenId and commentId go in as given.
		sb.append("childrenname=");
		sb.append(UrlEncodeUtils.urlEncode(childrenName));
		sb.append("&");
		sb.append("cid=");
		sb.append(commentId);
		sb.append("&");
		sb.append("content=");
		sb.append(UrlEncodeUtils.urlEncode(content));
		sb.append("&");
		sb.append("clienttoken=").append(UserVipHelper.getTokenOrCloud()).append("&");
		sb.append("kugouid=").append(UserVipHelper.getLoginUserId()).append("&");
		// An empty configured app id falls back to the fixed default; appid closes the query with
		// no trailing &.
		String appid = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
			if (TextUtils.isEmpty(appid)) {
			appid = "YOUR_APP_ID";
		}
		sb.append("appid=").append(appid);

		return sb.toString();
	}

	@Override
	protected void parseResponse(CommentResult result, JSONObject json)
			throws JSONException {
		 // Missing keys give 0 or an empty string, and the other result fields are not touched.
		 result.status=json.optInt("status");
		 result.errCode=json.optInt("err_code");
		 result.message=json.optString("message");

	}
	

}
