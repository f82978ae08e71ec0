package com.zaltatro.hw.app.ui.event;

/**
 * Posted by the web page when its coupon window is closed; isUserClose tells that the user closed it,
 * so the close time is kept.
 */
public class UserCloseEvent {
    public final boolean isUserClose;

    public UserCloseEvent(boolean isUserClose) {
        this.isUserClose = isUserClose;
    }
}
