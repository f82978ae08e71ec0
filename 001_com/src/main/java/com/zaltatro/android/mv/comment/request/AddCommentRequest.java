/*
 * Builds the GET query that adds a comment to a child item and copies the server's reply into a
 * CommentResult. BaseCommentRequest.load calls buildQuery, sends the query under the base class's
 * default config key, then passes the parsed JSON to parseResponse.
 */
package com.zaltatro.android.mv.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.request.CommentParams;
import com.zaltatro.android.mv.comment.entity.CommentResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.UrlEncodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentRequest extends BaseCommentRequest<CommentResult> {

	private String childrenId;

	private String childrenName;

	private String parentId;

	// 评论内容

	private String content;



	/**
	 * All four values are only stored here; encoding and the optional parent id are handled when
	 * the query is built.
	 */
	public AddCommentRequest(String childrenId, String childrenName,
			String parentId, String content) {
		this.childrenId = childrenId;
		this.childrenName = childrenName;
		this.parentId = parentId;
		this.content = content;
	}

	@Override
	protected String buildQuery() {

		StringBuilder sb = new StringBuilder();
		sb.append("r=comments/addcomment");
		sb.append("&");
		sb.append("code=");
		sb.append("YOUR_COMMENT_CODE");
		sb.append("&");
		sb.append("childrenid=");
		sb.append(childrenId);
		sb.append("&");
		sb.append("childrenname=");
		// The name and the content are URL-encoded, while childrenId and parentId go in as given.
		sb.append(UrlEncodeUtils.urlEncode(childrenName));
		sb.append("&");
		sb.append(CommentParams.getUserParams());
		sb.append(CommentParams.getClientParams());
		sb.append("&");
		sb.append("content=");
		sb.append(UrlEncodeUtils.urlEncode(content));
		sb.append("&");
		// pid is added only for a reply: with parentId null or "" the query goes straight from
		// content=...& to clienttoken=.
		if (!TextUtils.isEmpty(parentId)) {
			sb.append("pid=");
			sb.append(parentId);
			sb.append("&");
		}

		sb.append("clienttoken=").append(UserVipHelper.getTokenOrCloud()).append("&");
		sb.append("kugouid=").append(UserVipHelper.getLoginUserId()).append("&");


		// An empty configured app id falls back to the fixed default; appid is the last parameter,
		// so the query ends without a trailing &.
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
        // Each field uses an opt getter, so a missing key yields 0 or an empty string instead of
        // an exception; showmsg and res_status default to 0 explicitly.
        result.status=json.optInt("status");
        result.addId=json.optInt("addid");
		result.message=json.optString("message");
		result.msg=json.optString("msg");
		result.showMsg=json.optInt("showmsg", 0);
		result.resStatus=json.optInt("res_status",0);
	}

}
