/*
 * Adapter for the hot-songs card rows: each row shows the singer and song name and, when
 * QualityIconHelper has a bitmap for the song, a quality icon. onCreateViewHolder inflates the
 * same row layout for every view type, and onBindViewHolder hands the item at that position to the
 * inner holder.
 */
package com.zaltatro.android.app.player.recommpage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

/**
 * @ClassName: HotMusicAdapter
 * @Description: 热门歌曲Adapter
 */

public class HotMusicAdapter extends AbstractKGRecyclerAdapter<KGSong> {
    private LayoutInflater inflater;
    private QualityIconHelper songHelper;

    public HotMusicAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        songHelper = QualityIconHelper.getInstance(context);
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.viper_player_hot_music_card_item, parent, false);
        return new ViewHold(itemView);
    }

    @Override
    public void onBindViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ViewHold viewHold = (ViewHold) holder;
        viewHold.bindData(getItem(position), position);
    }

    /**
     * An inner rather than static class, so each row reaches the adapter's shared songHelper.
     */
    public class ViewHold extends KGRecyclerView.ViewHolder<KGSong> {

        private TextView nameView;
        private ImageView qualityView;
        private View itemView;
        public ViewHold(View itemView) {
            super(itemView);
            this.itemView = itemView;
            initViews();
        }

        private void initViews() {
            nameView = (TextView) itemView.findViewById(R.id.song_name);
            qualityView = (ImageView) itemView.findViewById(R.id.song_quality);
        }

        @Override
        public void bindData(KGSong song, int position) {
            // Singer first, joined by a spaced dash: singer "A" and song "B" give "A - B".
            nameView.setText(song.getSingerName() + " - " + song.getSongName());
            Bitmap bmp = songHelper.getSongBitmap(song);
            // The song is set as the icon's tag on every bind, with or without an icon.
            qualityView.setTag(song);
            // With no bitmap the icon is hidden and its image cleared, so a recycled row does not
            // keep the previous song's icon.
            if (bmp == null) {
                qualityView.setVisibility(View.GONE);
                qualityView.setImageResource(0);
            } else {
                qualityView.setVisibility(View.VISIBLE);
                qualityView.setImageBitmap(bmp);
            }

        }
    }
}
