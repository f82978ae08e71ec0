/*
 * Pairs one singer album with the view that shows it and a checked flag, all public and set once
 * by the constructor.
 */
package com.zaltatro.android.netmusic.album.detail.item;

import android.view.View;

import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

public class SingerAlbumItem {
    public SingerAlbum album;       //专辑数据
    public View view;               //显示的视图
    public boolean checked;
    public SingerAlbumItem(View view, SingerAlbum album, boolean checked)
    {
        this.album = album;
        this.view = view;
        this.checked = checked;
    }
}
