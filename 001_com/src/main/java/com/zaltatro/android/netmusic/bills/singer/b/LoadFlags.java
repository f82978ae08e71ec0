/*
 * Holds mutable flags for one load: a timestamp, changed and enabled flags, selection and
 * expansion state, and a singer id with its follow state and a refresh-all flag.
 */
package com.zaltatro.android.netmusic.bills.singer.b;

public class LoadFlags {
    public long timestamp;
    public boolean changed;
    public boolean enabled;

    private boolean selected;
    private boolean expanded;

    /** The singer (user) whose follow state changed, its new state, and whether to reload all. */
    private long singerId;
    private boolean followState;
    private boolean refreshAll;

    /**
     * enabled is the only value the constructor takes; every other field starts as false or zero
     * until it is set through a setter or its public field.
     */
    public LoadFlags(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setSingerId(long singerId) {
        this.singerId = singerId;
    }

    public void setFollowState(boolean followState) {
        this.followState = followState;
    }

    public void setRefreshAll(boolean refreshAll) {
        this.refreshAll = refreshAll;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
