package com.zaltatro.android.mymusic.event;

/**
 * Posted when my music's lists have to refresh: what changed (type) and a value for it.
 */
public class MyMusicRefreshEvent {

    private final int type;
    private final int value;

    public MyMusicRefreshEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
