package com.zaltatro.android.mymusic;

/**
 * The state of the favourite songs page: FavAudioListFragment marks it destroyed when its view
 * goes.
 */
public class FavPageState {

    public static final int CREATED = 0;
    public static final int DESTROYED = 1;

    private static volatile int state = CREATED;

    private FavPageState() {
    }

    public static void setState(int value) {
        state = value;
    }
}
