package com.zaltatro.android.app.fanxing.spv.entity;

import java.util.ArrayList;

/**
 * One page of a video list: its videos and the server time it was made at.
 */
public class RecommendResult {

    private long timestamp;
    private ArrayList<VideoItem> items;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList<VideoItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<VideoItem> items) {
        this.items = items;
    }
}
