package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommHiResAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * The Hi-Res album grid of the recommend page: one row per album, showing its name; a tap hands
 * the position to the click listener.
 */
public class HiResAlbumAdapter extends RecyclerView.Adapter<HiResAlbumAdapter.Holder> {

    public interface HiResItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<HiFiRepoRecommHiResAlbum> albums = new ArrayList<HiFiRepoRecommHiResAlbum>();
    private HiResItemClickListener listener;

    public HiResAlbumAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(HiResItemClickListener listener) {
        this.listener = listener;
    }

    public HiFiRepoRecommHiResAlbum getAlbum(int position) {
        return albums.get(position);
    }

    /** Redraws the albums shown. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Drops the albums and the click listener when the page goes away. */
    public void release() {
        albums.clear();
        listener = null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new TextView(context));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.name.setText(albums.get(position).albumName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView view) {
            super(view);
            name = view;
        }
    }
}
