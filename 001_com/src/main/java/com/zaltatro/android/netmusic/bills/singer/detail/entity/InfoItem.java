/*
 * Data for the info row, view type 1. It holds the text and the click listener that InfoHolder
 * attaches to its more area. setGuestUser stores a user object alongside them.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.entity;

import android.view.View;

import com.zaltatro.common.userCenter.GuestUserInfoEntity;

public class InfoItem extends SingerDetailItem {
    private View.OnClickListener clickListener;
    private GuestUserInfoEntity guestUser;
    private String info;

    public View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public String getInfo() {
        return this.info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setGuestUser(GuestUserInfoEntity user) {
        this.guestUser = user;
    }

    @Override
    public int getViewType() {
        // Must match case 1 in SingerDetailAdapter.getView, or the row is not drawn as info.
        return 1;
    }
}
