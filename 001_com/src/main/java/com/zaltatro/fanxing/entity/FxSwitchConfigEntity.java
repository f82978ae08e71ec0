package com.zaltatro.fanxing.entity;

/**
 * The switch-config response as parsed by Gson and kept in the file cache. Field names are the
 * JSON keys. Only the switches read back from the cached copy are kept here.
 */
public class FxSwitchConfigEntity {
    public int isOpenLiveRoomJumpToFXAppV2;
    public int isOpenCollectListData;
}
