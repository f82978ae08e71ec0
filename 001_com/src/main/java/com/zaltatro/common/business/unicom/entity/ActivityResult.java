package com.zaltatro.common.business.unicom.entity;

/** Outcome of the unicom activity query. */
public class ActivityResult {
    private boolean success;
    private ActivityData data;
    /** The activity notice's key, from the reply to joining an activity (UnicomActivityRequest). */
    private String content;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setData(ActivityData data) {
        this.data = data;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
