package com.zaltatro.framework.event;

/**
 * Posted on EventBus when a fee task has switched the playing song (after a purchase or a quality
 * change); isCloud tells whether the new song is a cloud one.
 */
public class SongChangedEvent {

    public final boolean isCloud;

    public SongChangedEvent(boolean isCloud) {
        this.isCloud = isCloud;
    }
}
