package com.zaltatro.common.userCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's live (fanxing) info for the guest page header: whether the user is live now, the room,
 * the last live time and the user's works. rawData keeps the reply it was read from, which the
 * header caches for the logged-in user.
 */
public class FanUser {
    public String rawData;
    private int status;
    private long userId;
    private boolean living;
    /** Milliseconds. */
    private long lastLiveTime;
    private long roomId;
    private String liveExtra;
    private int count;
    private final List<FollowedUser> list = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** True when the user is live now or has works to show. */
    public boolean hasContent() {
        return living || !list.isEmpty();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isLiving() {
        return living;
    }

    public void setLiving(boolean living) {
        this.living = living;
    }

    public long getLastLiveTime() {
        return lastLiveTime;
    }

    public void setLastLiveTime(long lastLiveTime) {
        this.lastLiveTime = lastLiveTime;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getLiveExtra() {
        return liveExtra;
    }

    public void setLiveExtra(String liveExtra) {
        this.liveExtra = liveExtra;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<FollowedUser> getList() {
        return list;
    }
}
