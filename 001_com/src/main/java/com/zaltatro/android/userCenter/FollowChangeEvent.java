package com.zaltatro.android.userCenter;

/**
 * Posted on EventBus when a singer was followed from the discovery list.
 */
public class FollowChangeEvent {

    public final boolean followed;

    public FollowChangeEvent(boolean followed) {
        this.followed = followed;
    }

    /** Whether receivers should reload their followed-singer lists. */
    private boolean needRefresh;

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
