/*
 * Pairs a RoomInfo with its sort index, sort type and EmptyEntity extra.
 */
package com.zaltatro.android.app.fanxing.entity;

import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

public class FanxingRoomEntry {
    public RoomInfo roomInfo;

    public int sortIndex;

    public int sortType;

    public EmptyEntity extra;
}
