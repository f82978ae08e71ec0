package com.zaltatro.android.userCenter;

/**
 * Posted on EventBus when the user's follow state of a singer's page changed.
 */
public class UserStateEvent {

    public boolean changed;

    public UserStateEvent(boolean changed) {
        this.changed = changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
