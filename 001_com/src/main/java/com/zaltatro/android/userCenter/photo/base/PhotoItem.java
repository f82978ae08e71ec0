/*
 * Mutable holder for one photo. Its url is what PhotoDataSource compares to skip duplicates when
 * merging pages and what PhotoFragment loads, and type, state and sortIndex are plain integers.
 */
package com.zaltatro.android.userCenter.photo.base;

public class PhotoItem {
    private String url;
    private int type;
    private int state;
    private int sortIndex;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
