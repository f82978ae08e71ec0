package com.zaltatro.android.netmusic.bills.rankinglist;

/** Posted when a ranking list switches to another tab. */
public class RankTabChangeEvent {

    public final int position;

    public RankTabChangeEvent(int position) {
        this.position = position;
    }
}
