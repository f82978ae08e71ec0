/*
 * Deletes a comment through BaseCommentRequest. deleteComment sets the topic id and switches the
 * topic mode from 0 to 1 before calling loadComment, so getTopicMode reports 1 during that request
 * and afterwards.
 */
package com.zaltatro.android.app.player.comment.protocol;

import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.request.BaseCommentRequest;

public class DeleteCommentRequest extends BaseCommentRequest {
	private int deleteMode = 0;
	private String moduleCode = null;
	
	public DeleteCommentRequest(String moduleCode) {
		if(moduleCode == null)
			throw new NullPointerException("moduleCode Cannot be null");
		this.moduleCode = moduleCode;
	}

	public CommentData deleteComment(String cid, String childrenId, String reply_tid) {
		this.topicId = reply_tid;
		deleteMode = 1;
		return loadComment(cid, childrenId);
	}
	
	@Override
	public String getUrl() {
		return "r=commentsv2/delcomment&";
	}

	@Override
	protected String getCode() {
		return moduleCode;
	}

	@Override
	protected int getTopicMode() {
		return deleteMode;
	}
}
