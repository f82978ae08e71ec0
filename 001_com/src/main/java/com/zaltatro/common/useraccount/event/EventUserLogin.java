package com.zaltatro.common.useraccount.event;

/**
 * Posted on EventBus by LoginManager: eventWhat 1 when a login starts (isAutoLogin tells whether
 * it is the automatic one), 2 when it finished.
 */
public class EventUserLogin {

    public final int eventWhat;
    public final boolean isAutoLogin;

    public EventUserLogin(int eventWhat) {
        this(eventWhat, false);
    }

    public EventUserLogin(int eventWhat, boolean isAutoLogin) {
        this.eventWhat = eventWhat;
        this.isAutoLogin = isAutoLogin;
    }
}
