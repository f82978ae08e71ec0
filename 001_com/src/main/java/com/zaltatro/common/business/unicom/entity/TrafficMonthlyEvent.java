package com.zaltatro.common.business.unicom.entity;

/**
 * Posted on the event bus when the monthly traffic package's state changes; the action names what
 * the subscribers should do (e.g. "notify_refresh_listen_slide_fragment").
 */
public class TrafficMonthlyEvent {
    private final String action;

    public TrafficMonthlyEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
