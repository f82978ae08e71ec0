/*
 * Receives the tapped item view and the user for that row when a list item is tapped.
 */
package com.zaltatro.android.netmusic.bills.special.collect.view.adapter;

import android.view.View;

import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;

/**
 * 类描述:歌单详情，最近收藏歌单的用户(用户点击回调)
 */
public interface OnUserClickListener {
    public void onUserClick(View view, SpecialCollectUserModel model);
}
