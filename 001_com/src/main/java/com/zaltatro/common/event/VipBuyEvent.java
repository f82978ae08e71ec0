package com.zaltatro.common.event;

/**
 * Posted on the EventBus about the VIP buy bar of a page; HIDE asks the page to hide it.
 */
public class VipBuyEvent {

    public static final String HIDE = "hide";

    public final String action;

    public VipBuyEvent(String action) {
        this.action = action;
    }
}
