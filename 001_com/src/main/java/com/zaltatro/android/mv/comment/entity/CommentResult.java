package com.zaltatro.android.mv.comment.entity;

/**
 * The answer to a comment request (add, delete, report): status 1 when it went through, the added
 * comment's id and the messages and codes the server sends.
 */
public class CommentResult {
    public int status;
    public int addId;
    public String message;
    public String msg;
    public int showMsg;
    public int resStatus;
    public int errCode;

    public boolean isSuccess() {
        return status == 1;
    }
}
