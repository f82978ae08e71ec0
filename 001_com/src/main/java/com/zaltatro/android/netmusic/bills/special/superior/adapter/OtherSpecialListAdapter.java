/*
 * Feeds OtherPlaylist entries to a recycler view. onCreateViewHolder inflates one row layout per
 * holder, and the holder forces the cover to a square of coverSize at creation. onBindViewHolder
 * looks up the entry and hands it to the holder, which loads the cover through Glide and fills the
 * count and title. The holder reads context and coverSize from the adapter, so inflater, context
 * and coverSize must hold values before the first row is created.
 */
package com.zaltatro.android.netmusic.bills.special.superior.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.mymusic.playlist.PlaylistUtils;
import com.zaltatro.android.netmusic.bills.special.superior.entity.OtherPlaylist;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

/**
 * 其他歌单列表adapter
 */
public class OtherSpecialListAdapter extends AbstractKGRecyclerAdapter<OtherPlaylist> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Width and height in pixels for every cover, applied once per holder when it is constructed,
     * not on each bind.
     */
    private int coverSize;

    @Override
    public KGRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false so the row gets layout params from the
        // recycler view, which attaches the row itself.
        View inflate = inflater.inflate(R.layout.kg_special_other_special_list_item, parent, false);
        return new OtherSpecialViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        OtherSpecialViewHolder specialViewHolder = (OtherSpecialViewHolder) holder;
        OtherPlaylist playlist = getItem(position);
        // A null entry skips binding, so a recycled holder keeps showing whatever it showed
        // before.
        if (playlist == null)
            return;
        specialViewHolder.bind(playlist);
    }

    /**
     * A non-static inner class, so bind can read the adapter's context and the constructor can
     * read coverSize.
     */
    private class OtherSpecialViewHolder extends KGRecyclerView.ViewHolder<OtherPlaylist> {
        private ImageView coverView;
        private TextView titleView;
        private TextView onlineCountView;
        private View playCountView;
        private PlaylistTagView tagView;

        public OtherSpecialViewHolder(View view) {
            super(view);
            playCountView = view.findViewById(R.id.kg_superior_head_play_count);
            titleView = (TextView) view.findViewById(R.id.kg_special_title_tv);
            onlineCountView = (TextView) view.findViewById(R.id.kg_superior_special_online_cout);
            coverView = (ImageView) view.findViewById(R.id.kg_superior_special_image);
            tagView = (PlaylistTagView) view.findViewById(R.id.kg_special_other_special_multi_tag);
            // The tag view is initialised once per holder here; bind then hides it on every row.
            tagView.init();
            // The cast only works if the cover's parent in the item layout is a FrameLayout; any
            // other parent type throws ClassCastException here.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverView.getLayoutParams();
            params.width = coverSize;
            params.height = coverSize;
            coverView.setLayoutParams(params);
        }

        public void bind(OtherPlaylist data) {
            String iconUrl = "";
            // getSizedImageUrl is only called when the template is non-empty.
            if (!TextUtils.isEmpty(data.getIconUrlTemplate())) {
                iconUrl = DisplayUtils.getSizedImageUrl(context, data.getIconUrlTemplate(), 1, false);
            }
            // Glide shows the zone icon while loading, the default playlist icon if the load
            // fails, and fades the result in over 500 ms.
            Glide.with(context).load(iconUrl)
                    .placeholder(R.drawable.viper_playlist_zone_default_icon)
                    .error(R.drawable.kg_ucenter_playlist_default_icon_with_song).crossFade(500).into(coverView);

            // The number formatted into the count label is getOtherSpecialId(); any value of zero
            // or less hides the whole count group, for example 0 hides it and 1500 shows it
            // formatted.
            if (data.getOtherSpecialId() > 0) {
                playCountView.setVisibility(View.VISIBLE);
                onlineCountView.setText(PlaylistUtils.formatCount(data.getOtherSpecialId()));
            } else {
                playCountView.setVisibility(View.GONE);
            }

            titleView.setText(data.getName());
            tagView.setVisibility(View.GONE);
        }

    }
}
