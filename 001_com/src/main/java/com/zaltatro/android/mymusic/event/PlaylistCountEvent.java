package com.zaltatro.android.mymusic.event;

/**
 * Posted when a favourites tab counted its items: how many, and which tab.
 */
public class PlaylistCountEvent {

    private int count;
    private int type;

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(int type) {
        this.type = type;
    }
}
