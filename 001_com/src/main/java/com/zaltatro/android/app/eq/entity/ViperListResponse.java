package com.zaltatro.android.app.eq.entity;

import java.util.List;

/** One page of the effect list and the total number of effects. */
public class ViperListResponse {

    private int total;
    private List<ViperItem> items;

    public int getTotalCount() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ViperItem> getItems() {
        return items;
    }

    public void setItems(List<ViperItem> items) {
        this.items = items;
    }
}
