package com.zaltatro.android.netmusic.bills.classfication.entity;

import java.util.ArrayList;

/** The classification page's banners in the server's order. */
public class BannerList {
    private ArrayList<BannerItem> items;

    public ArrayList<BannerItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<BannerItem> items) {
        this.items = items;
    }
}
