/*
 * Event carrying one public, mutable boolean flag set at construction.
 */
package com.zaltatro.android.app.player.musicpage.event;

public class MiddleViewEvent {

    public boolean flag;

    public MiddleViewEvent(boolean flag) {
        this.flag = flag;
    }
}
