package com.zaltatro.android.msgcenter.reply;

import com.zaltatro.android.app.common.comment.request.BaseAddCommentRequest;

public class CommentReplyParams extends BaseAddCommentRequest {
    private String hashKey;

    /**
     * sourceId goes into the inherited responseBody and content into extraQuery; hashKey becomes
     * the request code.
     */
    public CommentReplyParams(String hashKey, String sourceId, String content) {
        this.hashKey = hashKey;
        responseBody = sourceId;
        this.extraQuery = content;
    }

    @Override
    protected String getCode() {
        return hashKey;
    }

    @Override
    protected String getRequestPrefix() {
        // For this one code the request uses the commentsv2 reply prefix and mode 2; any other
        // code keeps the base request's behaviour.
        if ("fc4be23b4e972707f36b8a828a93ba8a".equals(getCode())) {
            return "r=commentsv2/reply&";
        }
        return super.getRequestPrefix();
    }

    @Override
    protected int getMode() {
        if ("fc4be23b4e972707f36b8a828a93ba8a".equals(getCode())) {
            return 2;
        }
        return super.getMode();
    }
}
