/*
 * Holds one entry of the recommend-icon list: its recomid and icon string, both changeable through
 * setters.
 */
package com.zaltatro.android.mymusic.playlist.recommend;

public class RecommendItem {
    private int recomId;
    private String icon;

    public int getRecomId() {
        return recomId;
    }

    public void setRecomId(int recomId) {
        this.recomId = recomId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
