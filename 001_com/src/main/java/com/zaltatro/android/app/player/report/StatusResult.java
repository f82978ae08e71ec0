package com.zaltatro.android.app.player.report;

/**
 * The listen panel's state as it reports it to the player page (command event 131): whether the
 * panel shows, and the height in pixels it takes at the bottom of the page.
 */
public class StatusResult {

    public final boolean visible;
    public final int height;

    public StatusResult(boolean visible, int height) {
        this.visible = visible;
        this.height = height;
    }
}
