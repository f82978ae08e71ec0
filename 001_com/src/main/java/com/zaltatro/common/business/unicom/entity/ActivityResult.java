package com.zaltatro.common.business.unicom.entity;

/** Outcome of the unicom activity query. */
public class ActivityResult {
    private boolean success;
    private ActivityData data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setData(ActivityData data) {
        this.data = data;
    }
}
