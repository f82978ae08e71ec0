package com.zaltatro.android.app.eq.comment;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.request.CommentListRequest;
import com.zaltatro.android.app.player.comment.PlayerCommentLoader;
import com.zaltatro.android.app.player.comment.protocol.GetCommentListRequest;

public class EqCommentLoader extends PlayerCommentLoader {
    public EqCommentLoader(CommentsFragment commentsFragment, String str, String str2, String str3, String str4) {
        super(commentsFragment, str, str2, str3, str4);
    }

    /**
     * Both sources load pages of 20 items.
     */
    @Override
    protected CommentListResponse fetchPage(int i, String str) {
        // The alternate source loads by the hash and children id, and also passes the key.
        if (this.useAltSource) {
            CommentListRequest commentListRequest = new CommentListRequest();
            String str2 = this.userName;
            String str3 = this.cursor;
            return commentListRequest.loadCommentList(str2, str3, i, 20, this.key);
        }
        GetCommentListRequest commentEventSender = new GetCommentListRequest(this.key);
        // Without a children id there is nothing to query, so no response is returned.
        if (TextUtils.isEmpty(this.cursor)) {
            return null;
        }
        return commentEventSender.requestWithExtra(this.cursor, i, 20, str);
    }
}
