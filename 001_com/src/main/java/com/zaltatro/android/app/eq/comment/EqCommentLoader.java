package com.zaltatro.android.app.eq.comment;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.request.CommentListRequest;
import com.zaltatro.android.app.player.comment.PlayerCommentLoader;
import com.zaltatro.android.app.player.comment.protocol.GetCommentListRequest;

public class EqCommentLoader extends PlayerCommentLoader {
    public EqCommentLoader(CommentsFragment commentsFragment, String songName, String userName, String songHash, String commentId) {
        super(commentsFragment, songName, userName, songHash, commentId);
    }

    /**
     * Both sources load pages of 20 items.
     */
    @Override
    protected CommentListResponse fetchPage(int page, String extra) {
        // The alternate source loads by the hash and children id, and also passes the key.
        if (this.useAltSource) {
            CommentListRequest commentListRequest = new CommentListRequest();
            return commentListRequest.loadCommentList(this.userName, this.cursor, page, 20, this.key);
        }
        GetCommentListRequest commentEventSender = new GetCommentListRequest(this.key);
        // Without a children id there is nothing to query, so no response is returned.
        if (TextUtils.isEmpty(this.cursor)) {
            return null;
        }
        return commentEventSender.requestWithExtra(this.cursor, page, 20, extra);
    }
}
