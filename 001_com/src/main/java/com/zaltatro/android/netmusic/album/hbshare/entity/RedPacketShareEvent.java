package com.zaltatro.android.netmusic.album.hbshare.entity;

/**
 * Posted when the user picks a target in the red packet share dialog.
 */
public class RedPacketShareEvent {
    public final RedPacketShareEntity entity;

    public RedPacketShareEvent(RedPacketShareEntity entity) {
        this.entity = entity;
    }
}
