package com.zaltatro.android.app.fanxing.live.list.view;

import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

/**
 * Keeps the "now singing" song names of the shown rooms fresh: a timer polls while requests are
 * enabled, and the adapter copies the latest names into the rooms it binds.
 */
public interface LiveModelRefresher {

    /** Copies the known song name and singing flag into each room, stopping at the first unknown one. */
    void fillSongNames(RoomInfo... infos);

    /** Enables or pauses polling, e.g. while the list is hidden. */
    void setReqEnable(boolean reqEnabled);

    boolean isReqEnable();

    void startTimer();

    void stopTimer();
}
