package com.zaltatro.common.useraccount.event;

import com.zaltatro.common.useraccount.entity.CouponInfo;

/**
 * Posted when the account's info changes: type 1 after a password reset completes or the account's
 * login info loaded (LoginManager, with the account's coupon), 2 after a logout.
 */
public class UserInfoEvent {
    private final int type;

    public UserInfoEvent(int type) {
        this.type = type;
    }

    public UserInfoEvent(int type, UserInfo userInfo) {
        this.type = type;
        this.userInfo = userInfo;
    }

    public int getType() {
        return type;
    }

    /** The account info the event carries; the password-reset and logout events carry none (null). */
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** The account info: the user's coupon, when the account has one. */
    public static class UserInfo {
        private CouponInfo couponInfo;

        public CouponInfo getCouponInfo() {
            return couponInfo;
        }

        public void setCouponInfo(CouponInfo couponInfo) {
            this.couponInfo = couponInfo;
        }
    }
}
