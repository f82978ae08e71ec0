package com.zaltatro.android.app.userfeedback.history.entity;

/** A feedback of the user's feedback list: its id, its text and when it was sent. */
public class FeedbackListItem {

    private int fid;
    private String content;
    private String addTime;

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getFid() {
        return fid;
    }

    public String getContent() {
        return content;
    }

    public String getAddTime() {
        return addTime;
    }
}
