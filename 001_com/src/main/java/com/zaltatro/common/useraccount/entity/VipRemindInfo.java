package com.zaltatro.common.useraccount.entity;

/**
 * The login answer's VIP reminder: whether to pop it up, and the days the VIP has left.
 */
public class VipRemindInfo {

    private boolean popup;
    private int day;

    public boolean isEnabled() {
        return popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public int getRemainDays() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
