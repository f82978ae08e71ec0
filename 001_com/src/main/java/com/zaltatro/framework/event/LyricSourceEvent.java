package com.zaltatro.framework.event;

/**
 * Posted on EventBus when the lyric source of the playing song has been switched; the player page
 * passes the new source on to the playback service and reloads the lyric.
 */
public class LyricSourceEvent {

    private final String source;

    public LyricSourceEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
