package com.zaltatro.common.fxdialog.entity;

import com.zaltatro.common.ad.entity.AdItemData;

/**
 * A followed anchor as an item of the rotating bubble (key "fxfollow"): who it is, the room, the
 * song sung there now and whether the room is live (status 1 from a PC, 2 from a phone).
 */
public class FxFollowEntity extends AdItemData {
    public long roomId;
    public long userId;
    private final String nickName;
    private final String songName;
    private final String imgUrl;
    private final int status;

    public FxFollowEntity(FollowItem item) {
        roomId = item.getRoomId();
        userId = item.userId;
        nickName = item.getNickName();
        songName = item.getSongName();
        imgUrl = item.getLogo();
        status = item.getLiveStatus();
    }

    @Override
    public String getKey() {
        return "fxfollow";
    }

    public long getRoomId() {
        return roomId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSongName() {
        return songName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean isLiving() {
        return status == 1 || status == 2;
    }
}
