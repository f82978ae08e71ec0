package com.zaltatro.common.fxdialog.entity;

import com.zaltatro.common.ad.entity.AdItemData;
import com.zaltatro.fanxing.enterproxy.Source;

/**
 * One followed anchor, from the follow list or the same-city recommendation: the anchor, the room,
 * its live status (0 off, 1 live from PC, 2 live from a phone) and what is sung there now. In the
 * listen page's bubble it is the "fxfollow" item.
 */
public class FollowItem extends AdItemData {
    public long kugouId;
    public long userId;
    public String nickName;
    public String logo;
    public String songName;
    public long roomId;
    public int liveType;
    public int sort;
    public int status;
    public int singState;
    public int roomOnline;
    public int recommendType;
    /** Which bubble shows the item: 0 the follow bubble, 1 the same-city one. */
    public int bubbleType;
    private Source source;
    private String dataSource;

    public String getNickName() {
        return nickName;
    }

    public String getLogo() {
        return logo;
    }

    public String getSongName() {
        return songName;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getLiveStatus() {
        return status;
    }

    /** Live from a PC or from a phone. */
    public boolean isLiving() {
        return status == 1 || status == 2;
    }

    @Override
    public String getKey() {
        return "fxfollow";
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
