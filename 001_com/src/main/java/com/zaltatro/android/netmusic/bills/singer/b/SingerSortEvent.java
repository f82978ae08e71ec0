package com.zaltatro.android.netmusic.bills.singer.b;

/** Posted when the singer list switches its order: 1 by heat, 2 by rise. */
public class SingerSortEvent {

    public final int sortType;

    public SingerSortEvent(int sortType) {
        this.sortType = sortType;
    }
}
