package com.zaltatro.android.userCenter.event;

/**
 * Posted on EventBus when a guest page learnt whether its user has live (fanxing) content.
 */
public class GuestFxEvent {

    public final boolean hasContent;

    public final long userId;

    private long roomId;

    private String liveExtra;

    public GuestFxEvent(boolean hasContent, long userId) {
        this.hasContent = hasContent;
        this.userId = userId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setLiveExtra(String liveExtra) {
        this.liveExtra = liveExtra;
    }
}
