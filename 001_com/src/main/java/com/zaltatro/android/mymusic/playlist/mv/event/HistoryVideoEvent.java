package com.zaltatro.android.mymusic.playlist.mv.event;

/**
 * Posted by a row of the video history: what was tapped (its type) and the row's position.
 */
public class HistoryVideoEvent {

    private final int type;
    private final int position;

    public HistoryVideoEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
