package com.zaltatro.fanxing.events;

/**
 * Statistics event ids of the live side menu.
 */
public interface FanxingEvent {
    String LOGIN_CLICK = "fx_login_click";
    String SIDEBAR_OPEN = "fx_sidebar_open";
}
