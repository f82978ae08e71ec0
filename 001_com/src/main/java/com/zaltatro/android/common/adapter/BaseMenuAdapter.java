package com.zaltatro.android.common.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.base.AbsSkinActivity;

import java.util.ArrayList;

/**
 * Base of the song list adapters whose rows open a quick menu. Its rows are songs: songList is the
 * list that BaseSongAdapter keeps, so setData, addData and clearData fill it and the edit mode works
 * on it. Row clicks are wired by the subclass's rows.
 */
@SuppressWarnings("unchecked")
public abstract class BaseMenuAdapter extends BaseSongAdapter {

    protected final ArrayList<KGSong> songList = dataList;
    private final AbsSkinActivity activity;

    public BaseMenuAdapter(AbsSkinActivity activity, View.OnClickListener listener) {
        this.activity = activity;
    }

    public LayoutInflater getLayoutInflater() {
        return activity.getLayoutInflater();
    }

    public ArrayList<KGSong> getSongList() {
        return songList;
    }

    public KGSong[] getSongArray() {
        return songList.toArray(new KGSong[songList.size()]);
    }
}
