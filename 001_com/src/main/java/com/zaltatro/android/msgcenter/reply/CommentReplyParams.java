package com.zaltatro.android.msgcenter.reply;

import com.zaltatro.android.app.common.comment.request.BaseAddCommentRequest;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;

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

    /**
     * Sends the reply to comment pid of the object (childrenId, named childrenName): the text, the
     * comment's extra info (only when set, above 0) and the quoted comment, as the request's three
     * content parts (addCommentWithParts).
     */
    public CommentListResponse send(String childrenId, String childrenName, long pid, String text,
                                    int extraInfo, String quote) {
        return addCommentWithParts(childrenId, childrenName, String.valueOf(pid), text,
                extraInfo > 0 ? String.valueOf(extraInfo) : "", quote == null ? "" : quote);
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
