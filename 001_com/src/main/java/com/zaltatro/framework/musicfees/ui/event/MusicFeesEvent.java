package com.zaltatro.framework.musicfees.ui.event;

/**
 * Posted when a purchase made in a web page changed what the user owns, so pages that show fee
 * states reload them; mixId is the bought song, or -1 when the page did not say.
 */
public class MusicFeesEvent {
    public final long mixId;

    public MusicFeesEvent(long mixId) {
        this.mixId = mixId;
    }
}
