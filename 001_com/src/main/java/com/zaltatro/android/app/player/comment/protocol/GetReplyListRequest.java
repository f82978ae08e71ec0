/*
 * Loads the replies under one comment. requestReplies stores the topic id and then delegates to
 * requestByChildrenId. The request uses the getReplyWithLike route, type flag 1, and a
 * CommentListLoader.CommentListHandler to parse the response.
 */
package com.zaltatro.android.app.player.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.request.CommentListLoader;
import com.zaltatro.android.app.common.comment.request.ProtocolCommentRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

public class GetReplyListRequest extends ProtocolCommentRequest {
	private String moduleCode = null;
	private String source = null; 
	
	public GetReplyListRequest(String moduleCode) {
		if(moduleCode == null)
			throw new NullPointerException("moduleCode Cannot be null");
		this.moduleCode = moduleCode;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public CommentListResponse requestReplies(String topicId, 
			String childrenId, int pageNo, int pageSize) {
		// The topic id goes into the inherited field first, so it is already in place when
		// requestByChildrenId builds and sends the request.
		this.topicId = topicId;
		return requestByChildrenId(childrenId, pageNo, pageSize);
	}

	@Override
	protected ResponseCallback createProtocol() {
		return new CommentListLoader.CommentListHandler();
	}

	@Override
	protected String getCode() {
		return this.moduleCode;
	}

	@Override
	protected String getUrl() {
		return "r=commentsv2/getReplyWithLike&";
	}

	@Override
	protected int getTypeFlag() {
		return 1;
	}

	@Override
	protected StringBuffer  appendExtra(StringBuffer paramsBuilder) {
		// The source parameter is appended as source=value& only when source is non-empty.
		if(!TextUtils.isEmpty(this.source)) {
			paramsBuilder.append("source=");
			paramsBuilder.append(this.source);
			paramsBuilder.append("&");
		}
		return paramsBuilder;
	}
}
