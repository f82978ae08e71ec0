package com.zaltatro.fanxing.pro.imp;

import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.util.List;

/**
 * The live rooms that concern the user (the stars they follow), as the follow list request reads
 * them.
 */
public class SRoomAboutMeList {
    public List<RoomInfo> roomInfo;

    public List<RoomInfo> getRoomInfoList() {
        return roomInfo;
    }
}
