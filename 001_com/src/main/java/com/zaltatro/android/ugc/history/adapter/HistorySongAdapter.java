package com.zaltatro.android.ugc.history.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.ugc.enity.UgcMusic;
import com.zaltatro.android.ugc.history.UgcSongConverter;

import java.util.ArrayList;

/**
 * The songs of one uploaded list: a row a song with its name and author. The songs play as the
 * page's source path says.
 */
public class HistorySongAdapter extends BaseAdapter {

    private final Context context;
    private final DelegateFragment fragment;
    private ArrayList<UgcMusic> musics = new ArrayList<UgcMusic>();

    public HistorySongAdapter(Context context, DelegateFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setMusics(ArrayList<UgcMusic> musics) {
        this.musics = musics == null ? new ArrayList<UgcMusic>() : musics;
        notifyDataSetChanged();
    }

    public ArrayList<UgcMusic> getMusics() {
        return musics;
    }

    /** The song at position, null outside the list. */
    public UgcMusic getMusic(int position) {
        return position >= 0 && position < musics.size() ? musics.get(position) : null;
    }

    /** All the songs as the player takes them, in list order. */
    public KGSong[] getSongs() {
        KGSong[] songs = new KGSong[musics.size()];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = UgcSongConverter.toKGSong(musics.get(i), fragment.getSourcePath());
        }
        return songs;
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public UgcMusic getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            row.setPadding(padding, padding / 2, padding, padding / 2);
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setSingleLine(true);
            TextView author = new TextView(context);
            author.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            author.setSingleLine(true);
            row.addView(name);
            row.addView(author);
        }
        UgcMusic music = musics.get(position);
        ((TextView) row.getChildAt(0)).setText(music.getAudioName());
        ((TextView) row.getChildAt(1)).setText(music.getAuthorName());
        return row;
    }
}
