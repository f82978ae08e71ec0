package com.zaltatro.android.app.eq.comment;

import com.zaltatro.android.app.common.comment.CommentReportFragment;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.eq.comment.protocol.CommentReportRequest;

public class EqCommentReportFragment extends CommentReportFragment {
    @Override
    protected CommentData requestData(String content) {
        // Reports content against the inherited cid and tid, returning the request's result
        // directly.
        return new CommentReportRequest().request(cid, tid, content);
    }

}
