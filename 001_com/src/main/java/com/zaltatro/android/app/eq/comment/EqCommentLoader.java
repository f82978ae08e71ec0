package com.zaltatro.android.app.eq.comment;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.request.CommentListRequest;
import com.zaltatro.android.app.eq.comment.protocol.CommentEventSender;
import com.zaltatro.android.app.player.comment.PlayerCommentLoader;

public class EqCommentLoader extends PlayerCommentLoader {
    public EqCommentLoader(CommentsFragment commentsFragment, String str, String str2, String str3, String str4) {
        super(commentsFragment, str, str2, str3, str4);
    }

    /**
     * Both sources load pages of 20 items.
     */
    @Override
    protected CommentListResponse fetchPage(int i, String str) {
        // The alternate source loads by childrenId and extData, and also passes the key.
        if (this.useAltSource) {
            CommentListRequest commentListRequest = new CommentListRequest();
            String str2 = this.childrenId;
            String str3 = this.extData;
            return commentListRequest.loadCommentList(str2, str3, i, 20, this.key);
        }
        CommentEventSender commentEventSender = new CommentEventSender(this.key);
        // Without extData there is nothing to query, so no response is returned.
        if (TextUtils.isEmpty(this.extData)) {
            return null;
        }
        return commentEventSender.fetchPage(this.extData, i, 20, str);
    }
}
