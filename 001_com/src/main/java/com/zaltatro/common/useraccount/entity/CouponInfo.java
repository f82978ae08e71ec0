package com.zaltatro.common.useraccount.entity;

/** A coupon of the user's account: when it expires (a date text) and whether it can still be used. */
public class CouponInfo {
    private String expireTime;
    private boolean available;

    public String getExpireTime() {
        return expireTime;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
