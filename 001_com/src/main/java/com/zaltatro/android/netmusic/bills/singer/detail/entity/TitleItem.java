/*
 * Data for a section title row, view type 0. TitleHolder reads its title, its count and its
 * more-click listener.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.entity;

import android.view.View;

public class TitleItem extends SingerDetailItem {
    private View.OnClickListener clickListener;
    private int count;
    private View.OnClickListener moreClickListener;
    private String title;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return this.count;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public View.OnClickListener getMoreClickListener() {
        return this.moreClickListener;
    }

    @Override
    public int getViewType() {
        // Must match case 0 in SingerDetailAdapter.getView.
        return 0;
    }
}
