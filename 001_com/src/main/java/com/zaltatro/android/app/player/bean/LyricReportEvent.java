package com.zaltatro.android.app.player.bean;

/**
 * Asks the player page to report its lyric visibility again; force makes the update blocking.
 */
public class LyricReportEvent {

    private final boolean force;

    public LyricReportEvent(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }
}
