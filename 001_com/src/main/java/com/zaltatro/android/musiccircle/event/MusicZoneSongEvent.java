package com.zaltatro.android.musiccircle.event;

/** The follow state of a user changed on a detail page: id is the user, state the new follow type. */
public class MusicZoneSongEvent {
    public final long id;
    public final int state;

    public MusicZoneSongEvent(long id, int state) {
        this.id = id;
        this.state = state;
    }
}
