package com.zaltatro.fanxing.livehall.bean;

/**
 * The user followed (state 1) or unfollowed a live room.
 */
public class MobileFollowRoomIdEvent {

    public final int mRoomId;
    public final int mFollowState;

    public MobileFollowRoomIdEvent(int roomId, int followState) {
        this.mRoomId = roomId;
        this.mFollowState = followState;
    }
}
