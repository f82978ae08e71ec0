/*
 * Loads the comment list of one user, either the viewer or someone else, reusing
 * GetCommentListRequest with a different route. Three identity overrides compare the given userId
 * with the logged-in id. Entities are created as PostedCommentEntity, so onEntityParsed can add
 * the extra fields.
 */
package com.zaltatro.android.app.player.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.PostedCommentEntity;
import com.zaltatro.common.environment.UserVipHelper;

import org.json.JSONObject;

public class UserCommentListRequest extends GetCommentListRequest {
	private long userId = 0;
	
	public UserCommentListRequest(String code, long userId) {
		super(code);
		this.userId = userId;
	}

	@Override
	protected String getUrl() {
		return "r=commentsv2/getUserCommentWithLike&";
	}

	/**
	 * 只有是自己的时候才需要tiken
	 */
	@Override
	public boolean needClientToken() {
		// Example: logged in as 7 and viewing user 9 gives no token, 9 from getKugouId and 7 from
		// getUserId. Viewing user 7 gives a token and null from both getters.
		return userId == UserVipHelper.getLoginUserId();
	}
	
	/**
	 * 看自己评论列表时 kugouid为null
	 */
	@Override
	public Long getKugouId() {
		return (userId == UserVipHelper.getLoginUserId()) ? null : userId;	
	}
	
	/**
	 * 看他人评论列表时 userid=自己, 看自己评论列表时为null
	 */
	@Override
	public Long getUserId() {
		return UserVipHelper.getLoginUserId() != userId ? UserVipHelper.getLoginUserId() : null;
	}

	@Override
	public void onEntityParsed(CommentEntity entity, JSONObject singleJson) {
		if(entity == null || singleJson == null)
			return;
		// Entities from createEntity always pass this check; any other type is left as the base
		// class parsed it.
		if (!(entity instanceof PostedCommentEntity))
			return;
		PostedCommentEntity postComment = ((PostedCommentEntity)entity);
		postComment.setCover(singleJson.optString("cover"));
		postComment.setHash(singleJson.optString("hash"));
		postComment.setSpecialChildName(singleJson.optString("special_child_name"));
		postComment.setCode(singleJson.optString("code"));
		postComment.setSinger(singleJson.optString("special_singer"));
		postComment.setSpecialUserId(singleJson.optLong("special_userId"));
		postComment.setMediaInfo(singleJson.optString("media_info"));
		postComment.setMediaExtra(singleJson.optString("media_extra"));
		// When special_singer is empty, the singer falls back to author_name.
		if(TextUtils.isEmpty(postComment.getSinger())) {
			postComment.setSinger(singleJson.optString("author_name"));
		}
	}	
	
	@Override
	public CommentEntity createEntity() {
		return new PostedCommentEntity();
	}
}
