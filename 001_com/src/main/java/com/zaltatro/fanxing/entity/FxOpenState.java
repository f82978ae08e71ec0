package com.zaltatro.fanxing.entity;

/**
 * Server switch "isOpenLiveRoomJumpToFXAppV2": whether live rooms open in the separate live app.
 * Only the value 1 turns it on; anything else counts as off.
 */
public enum FxOpenState {
    NO_OPEN,
    OPEN;

    public static FxOpenState of(int value) {
        return value == 1 ? OPEN : NO_OPEN;
    }
}
