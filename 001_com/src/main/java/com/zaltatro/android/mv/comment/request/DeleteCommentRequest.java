/*
 * Builds the GET query that deletes one comment, identified by cid within a child item. It reads
 * status, addid and message from the reply into a CommentResult, using the base class's default
 * config key and load flow.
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

public class DeleteCommentRequest extends BaseCommentRequest<CommentResult>{
	
	private String childrenId;

	private String childrenName;
	
	private String commentId;
	

	public DeleteCommentRequest(String childrenId, String childrenName,
			String commentId) {
		this.childrenId = childrenId;
		this.childrenName = childrenName;
		this.commentId = commentId;

	}
	
	@Override
	protected String buildQuery() {
		StringBuilder sb=new StringBuilder();
		sb.append("r=comments/delcomment");
		sb.append("&");
		sb.append("code=");
		sb.append("YOUR_COMMENT_CODE");
		sb.append("&");
		// Only childrenName is URL-encoded; childrenId and commentId are sent as given.
		sb.append("childrenid=");
		sb.append(childrenId);
		sb.append("&");
		sb.append("childrenname=");
		sb.append(UrlEncodeUtils.urlEncode(childrenName));
		sb.append("&");
		sb.append("cid=");
		sb.append(commentId);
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
		// Only these three fields are set, so any other CommentResult fields keep whatever the
		// caller's object already held.
		result.status=json.optInt("status");
		result.addId=json.optInt("addid");			
		result.message=json.optString("message");

	}
	

}
