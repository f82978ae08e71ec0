package com.zaltatro.android.app.userfeedback.history.entity;

/** The answer to a message sent to a feedback conversation: its status and the new message's id. */
public class FeedbackSendResult {

    private int status;
    private int rid;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }
}
