/*
 * Carries the list of similar singers for the row of view type 2. SimilarSingerHolder hides the
 * row when this list is null or empty.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.entity;

import com.zaltatro.framework.netmusic.bills.entity.SingerSongEntity;

import java.util.ArrayList;

public class SimilarSingerItem extends SingerDetailItem {
    private ArrayList<SingerSongEntity> singers;

    public ArrayList<SingerSongEntity> getSingers() {
        return this.singers;
    }

    public void setSingers(ArrayList<SingerSongEntity> singers) {
        this.singers = singers;
    }

    @Override
    public int getViewType() {
        // Must match case 2 in SingerDetailAdapter.getView.
        return 2;
    }
}
