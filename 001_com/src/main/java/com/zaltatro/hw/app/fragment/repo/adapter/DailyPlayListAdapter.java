/*
 * Shows recommended playlists in a RecyclerView. Each row has a sized cover loaded through the
 * shared Glide RequestManager, a title of up to two lines, and a play button and row area that
 * report the playlist to the callback along with sourceKey. The inner non-static ViewHolder reads
 * the adapter's list, Glide manager and callback directly, so each bind uses the adapter's current
 * state.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class DailyPlayListAdapter extends RecyclerView.Adapter {
    private Context context;
    private com.bumptech.glide.RequestManager glideManager;
    private RecommendAdapter.RecAdapterCallback clickListener;
    /**
     * Public, and replaced by reference in setPlayLists; it may become null, which getItemCount
     * treats as empty.
     */
    public List<HiFiRepoRecommPlayList> playLists = new ArrayList<>();
    private String sourceKey;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createPlayListHolder only creates this adapter's ViewHolder.
        bindPlayListHolder((ViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createPlayListHolder(viewGroup, i);
    }

    public DailyPlayListAdapter(Context context, com.bumptech.glide.RequestManager glideManager, LayoutInflater inflater, String sourceKey,RecommendAdapter.RecAdapterCallback listener) {
        this.context = context;
        this.glideManager = glideManager;
        clickListener = listener;
        this.sourceKey = sourceKey;
    }

    public ViewHolder createPlayListHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // without adding the view; RecyclerView adds it itself.
        return new DailyPlayListAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.viper_daily_playlist_item, viewGroup, false));
    }

    public void bindPlayListHolder(ViewHolder viewHolder, int i) {
        if (viewHolder == null) {
            return;
        }

        viewHolder.bindItem(i);
    }

    public void setPlayLists(List<HiFiRepoRecommPlayList> playLists) {
        // No notify call is made here, so the RecyclerView shows the new list only after the
        // adapter is notified.
        this.playLists = playLists;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which also keeps bindItem from being called against it.
        if (playLists == null) {
            return 0;
        }
        return playLists.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View itemLayout;
        private RoundedImageView coverView;
        private View playButton;
        private TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            coverView = (RoundedImageView) itemView.findViewById(R.id.cover_iv);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            itemLayout = itemView.findViewById(R.id.item_view);
            playButton = itemView.findViewById(R.id.iv_daily_playlist_play);
        }

        public void bindItem(int index) {
            final HiFiRepoRecommPlayList item = playLists.get(index);
            // A null entry resets the recycled views to the default cover, no title and no click listeners.
            if (item != null) {
                // The image URL is sized through StringUtils.getSizedImageUrl with 400 before
                // loading; the same default drawable covers both loading and failure.
                glideManager.load(StringUtils.getSizedImageUrl(item.img,400))
                        .placeholder(R.drawable.viper_special_default_bg2)
                        .error(R.drawable.viper_special_default_bg2)
                        .into(coverView);
                titleView.setText(item.title);
                titleView.setMaxLines(2);
                // Listeners are rebuilt on every bind and capture this row's item, so a recycled
                // holder never reports a playlist it showed earlier. The play button reports
                // onPlayClick and the row reports onItemClick, and both do nothing when no
                // callback was given.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickListener!=null){
                            clickListener.onPlayClick(sourceKey,v,item);
                        }
                    }
                });
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickListener!=null){
                            clickListener.onItemClick(sourceKey,v,item);
                        }
                    }
                });
            } else {
                glideManager.load((String) null)
                        .placeholder(R.drawable.viper_special_default_bg2)
                        .error(R.drawable.viper_special_default_bg2)
                        .into(coverView);
                titleView.setText(null);
                playButton.setOnClickListener(null);
                itemLayout.setOnClickListener(null);
            }

        }


    }
}
