/*
 * Carries the recommend-icon list and a success flag; the flag has no getter, so fetch judges a
 * result by its list alone.
 */
package com.zaltatro.android.mymusic.playlist.recommend;

import java.util.ArrayList;

public class RecommendResult {
    private boolean success;
    private ArrayList<RecommendItem> list;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ArrayList<RecommendItem> getList() {
        return list;
    }

    public void setList(ArrayList<RecommendItem> list) {
        this.list = list;
    }
}
