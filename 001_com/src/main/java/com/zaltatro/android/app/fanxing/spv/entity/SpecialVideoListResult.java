package com.zaltatro.android.app.fanxing.spv.entity;

import java.util.ArrayList;

/**
 * The channel list of the video pages: its channels and the server time it was made at.
 */
public class SpecialVideoListResult {

    private long timestamp;
    private ArrayList<CategoryItem> items;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList<CategoryItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<CategoryItem> items) {
        this.items = items;
    }
}
