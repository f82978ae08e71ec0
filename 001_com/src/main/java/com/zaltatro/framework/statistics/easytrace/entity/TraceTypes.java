/*
 * Pairs a set of shared type-name strings used in reports with a mutable per-instance record of a
 * named item: its timestamp, source, flags, count and channel item list. Instances hold state only
 * through their getters and setters.
 */
package com.zaltatro.framework.statistics.easytrace.entity;

import com.zaltatro.framework.netmusic.channel.ChannelItem;

import java.util.ArrayList;

/**
 * 上报的类型
 */
public class TraceTypes {
    /**
     * These are static but not final, so every caller reads the current value at use time instead
     * of having it inlined.
     */
    public static String songType = "歌曲";
    public static String mvType = "MV";
    public static String lyricType = "歌词";
    public static String avatarType = "头像";
    public static String albumType = "专辑";
    public static String playlistType = "歌单";
    public static String userType = "用户";
    public static String radioType = "电台";

    private String name;
    private long timestamp;
    private String source;
    private boolean cover;
    private boolean finished;
    /**
     * enabled starts true and hidden starts false, and neither has a setter, so isEnabled always
     * returns true and isHidden always returns false.
     */
    private boolean enabled = true;
    private int count;
    private ArrayList<ChannelItem> items;

    private boolean hidden = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<ChannelItem> getItems() {
        return items;
    }

    /**
     * Stores the list reference itself, so later changes to the caller's list show through
     * getItems.
     */
    public void setItems(ArrayList<ChannelItem> items) {
        this.items = items;
    }

    public boolean isHidden() {
        return hidden;
    }
}
