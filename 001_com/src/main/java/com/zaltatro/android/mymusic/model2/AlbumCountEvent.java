package com.zaltatro.android.mymusic.model2;

/**
 * Posted when a favourites tab counted its items: the count, which kind (type) and the tab.
 */
public class AlbumCountEvent {

    private int count;
    private int type;
    private int tabIndex;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
