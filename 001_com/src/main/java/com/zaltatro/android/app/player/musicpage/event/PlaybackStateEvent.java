/*
 * Event holding one boolean flag, false by default; setFlag returns this so calls chain.
 */
package com.zaltatro.android.app.player.musicpage.event;

public class PlaybackStateEvent {
    boolean flag = false;

    public boolean getFlag() {
        return flag;
    }

    public PlaybackStateEvent setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }
}
