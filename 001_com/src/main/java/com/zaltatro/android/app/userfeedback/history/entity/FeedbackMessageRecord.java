package com.zaltatro.android.app.userfeedback.history.entity;

/** A message of a feedback conversation as the server lists it: who wrote it (from), when and what. */
public class FeedbackMessageRecord {

    private int rid;
    private int from;
    private String content;
    private String addTime;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
