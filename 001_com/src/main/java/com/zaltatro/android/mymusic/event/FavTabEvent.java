package com.zaltatro.android.mymusic.event;

/**
 * Posted when a favourites tab counted its items: how many, and which tab.
 */
public class FavTabEvent {

    private int count;
    private int tabType;

    public void setCount(int count) {
        this.count = count;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }
}
