package com.zaltatro.android.netmusic.bills.rankinglist;

/** Posted to switch the ranking lists to a list: its type and key. */
public class RankingListEvent {

    public final int type;
    public final String key;

    public RankingListEvent(int type, String key) {
        this.type = type;
        this.key = key;
    }
}
