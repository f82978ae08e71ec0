package com.zaltatro.android.netmusic.album.hbshare.entity;

/**
 * What the red packet share dialog (RedPacketShareDialog) shows: the album's cover, name, singer
 * and count, and the dialog's title. type 1 is a packet to share, type 2 one already shared (the
 * button then opens the packet record).
 */
public class RedPacketShareInfo {

    private int type;
    public String title;
    public String coverUrl;
    public String albumName;
    public String singerName;
    public int albumCount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
