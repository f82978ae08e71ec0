package com.zaltatro.android.netmusic.album.hbshare.entity;

/**
 * Posted when a red packet was got for a singer: getting it follows the singer, so a page
 * showing that singer counts a follow.
 */
public class HbShareEvent {
    public final long singerId;

    public HbShareEvent(long singerId) {
        this.singerId = singerId;
    }
}
