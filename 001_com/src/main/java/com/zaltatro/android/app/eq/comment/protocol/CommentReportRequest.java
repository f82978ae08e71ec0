package com.zaltatro.android.app.eq.comment.protocol;

import com.zaltatro.android.app.common.comment.request.CommentRequest;

/**
 * Reports a comment on a sound effect: the comment service's report action, under the code of the
 * sound-effect comments.
 */
public class CommentReportRequest extends CommentRequest {
    @Override
    protected String getCode() {
        // The code the sound-effect comment pages open their comments with.
        return "137f95631b6c93ca635718c0aaa86845";
    }

    @Override
    public String getBaseUrl() {
        return "r=comments/report&";
    }
}
