package com.zaltatro.android.app.player.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.request.AddCommentResponseRequest;

public class AddCommentRequest extends AddCommentResponseRequest {
	/**
	 * 0连发，1回复
	 */
	private int replyMode = 0;
	private String moduleCode = null;
	private String source = null; 
	
	public AddCommentRequest(String moduleCode) {
		if(moduleCode == null)
			throw new NullPointerException("moduleCode Cannot be null");
		this.moduleCode = moduleCode;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	/**
	 * 回复评论
	 */
	public CommentListResponse replyComment(String childrenId, 
				String extData, String rating, String content, 
				String tid, String untaggedContent,	String replyContent,
				String post_device) {
		
		// Both fields are assigned before addCommentWithParts, so that call runs with this reply's
		// values.
		this.responseBody = replyContent;
		this.extraValue = post_device;
		
		// Nothing resets this to 0, so after one reply the instance keeps the reply prefix and
		// mode.
		this.replyMode = 1;
		return addCommentWithParts(childrenId, extData, rating, 
				content, tid, untaggedContent);
	}

	/**
	 * Replies to the comment commentId of the song's list (childrenId, childrenName) with the
	 * text, addressed to the comment's writer (userId): replyComment with the text as its only
	 * part and the writer's id as the reply's target.
	 */
	public CommentListResponse replyToComment(String childrenId, String childrenName, String commentId,
			String content, String userId, String userName) {
		return replyComment(childrenId, childrenName, commentId, "", "", content, userId, "0");
	}

	@Override
	protected String getCode() {
		return moduleCode;
	}
	
	@Override
	protected int getMode() {
		return replyMode;
	}

	@Override
	protected String getRequestPrefix() {
		// Both prefixes end in "&", so parameters appended later join directly.
		return replyMode == 0 
			?"r=commentsv2/addcomment&" 
			:"r=commentsv2/reply&";
	}

	@Override
	protected StringBuffer appendExtra(StringBuffer builder) {
		// Adds "source=<value>&" only when source is non-empty. The value is appended unencoded.
		if(!TextUtils.isEmpty(this.source)) {
			builder.append("source=");
			builder.append(this.source);
			builder.append("&");
		}
		return builder;
	}
}
