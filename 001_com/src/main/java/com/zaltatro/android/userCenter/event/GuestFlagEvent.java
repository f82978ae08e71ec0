package com.zaltatro.android.userCenter.event;

/**
 * Posted on EventBus when a guest page learnt whether its user carries the page's flag (the VIP
 * mark of the guest header).
 */
public class GuestFlagEvent {

    private final boolean flag;
    private final long userId;

    public GuestFlagEvent(boolean flag, long userId) {
        this.flag = flag;
        this.userId = userId;
    }

    public boolean isFlag() {
        return flag;
    }

    public long getUserId() {
        return userId;
    }
}
