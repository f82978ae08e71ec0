package com.zaltatro.fanxing.base.entity;

/**
 * Shows ("SHOW_RED_DOT") or hides ("HIDE_RED_DOT") the system-message red dot of the live side
 * menu.
 */
public class UpdateRedDotEvent {
    public final String method;

    public UpdateRedDotEvent(String method) {
        this.method = method;
    }
}
