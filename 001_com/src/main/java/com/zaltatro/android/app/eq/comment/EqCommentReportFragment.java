package com.zaltatro.android.app.eq.comment;

import com.zaltatro.android.app.common.comment.CommentReportFragment;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.eq.comment.protocol.CommentReportRequest;

public class EqCommentReportFragment extends CommentReportFragment {
    @Override
    protected CommentData createReportEntity(String content) {
        // Reports content against the inherited comment and thread ids, returning the request's
        // result directly.
        return new CommentReportRequest().request(commentId, mainTid, content);
    }

}
