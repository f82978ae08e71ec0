package com.zaltatro.android.musiccircle.event;

/** The number of unread music-zone messages. */
public class MusicZoneCountEvent {
    public final int count;

    public MusicZoneCountEvent(int count) {
        this.count = count;
    }
}
