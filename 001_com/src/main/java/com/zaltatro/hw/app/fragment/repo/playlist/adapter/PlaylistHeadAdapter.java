/*
 * Shows the recommended playlists at the head of a playlist page as RecyclerView rows, each with a
 * cover, a title, up to two song lines and a play button. The owner loads data through setItems.
 * RecyclerView then calls onCreateViewHolder and onBindViewHolder, which forward to createHolder
 * and to the inner ViewHolder's bind. The inner holder is non-static, so it reads the adapter's
 * items, context, image loader and listener directly. A tap on the row opens the playlist's detail
 * and a tap on the play image plays it, both through the PlayListItemListener given at
 * construction.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.hw.app.fragment.repo.playlist.ViperPlayListFragment;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:歌单头部适配器
 */
public class PlaylistHeadAdapter extends RecyclerView.Adapter {
    /**
     * setItems empties and refills this same list object instead of replacing it.
     */
    public List<HiFiRepoRecommPlayList> items = new ArrayList<>();
    /**
     * Glide request manager supplied by the owner; covers that have a URL are loaded through it.
     */
    private RequestManager imageLoader;
    private Context context;
    private ViperPlayListFragment.PlayListItemListener listener;


    public PlaylistHeadAdapter(Context context,
                               RequestManager imageManager,
                               LayoutInflater adapterInflater,
                               ViperPlayListFragment.PlayListItemListener listener) {
        this.context = context;
        this.imageLoader = imageManager;
        this.listener = listener;
    }

    /**
     * Copies the entries into the held list, so later changes to the caller's list do not reach
     * this one. It does not notify RecyclerView, so the caller has to refresh the adapter
     * afterwards.
     */
    public void setItems(List<HiFiRepoRecommPlayList> items) {
        this.items.clear();
        this.items.addAll(items);

    }

    /**
     * Inflates the same row layout whatever layout_id says. attachToRoot is false so that
     * RecyclerView attaches the row itself.
     */
    public ViewHolder createHolder(ViewGroup parent, int layout_id) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(
                R.layout.viper_playlist_head_item, parent,
                false);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mainView;
        private RoundedImageView coverView;
        private TextView introView;
        private TextView firstSongView;
        private TextView secondSongView;

        private TextView thirdSongView;
        private ImageView playImageView;

        /**
         * Resolves every child view once when the row is created, and bind reuses them for each
         * position the row later shows.
         */
        public ViewHolder(View convertView) {
            super(convertView);
            mainView = convertView.findViewById(R.id.main_view);
            coverView = convertView.findViewById(R.id.playlist_cover);
            introView = convertView.findViewById(R.id.playlist_intro);
            firstSongView = convertView.findViewById(R.id.first_song_name);
            secondSongView = convertView.findViewById(R.id.second_song_name);
            thirdSongView = convertView.findViewById(R.id.third_song_name);
            playImageView = convertView.findViewById(R.id.play_image);
        }

        public void bind(int position) {
            // Reads from the adapter's live list, so the list must still hold this position when
            // RecyclerView binds it.
            final HiFiRepoRecommPlayList playlist = items.get(position);

            if (playlist != null) {
                String img = playlist.img;
                // A non-empty URL is first resized for this context through DisplayUtils, and a
                // failed load shows the default playlist icon.
                if (EmptyUtils.isNotEmpty(img)) {
                    String cover = DisplayUtils.getSizedImageUrl(context, img, 1, false);
                    imageLoader.load(cover).error(R.drawable.viper_playlist_default_icon).into(coverView);
                } else {
                    // Clearing first cancels any load still pending for this recycled view, so it
                    // cannot later overwrite the default icon set next.
                    Glide.clear(coverView);
                    coverView.setImageResource(R.drawable.viper_playlist_default_icon);
                }

                introView.setText(playlist.title);
                // 更新歌曲显示
                List<HifiSong> songs = playlist.hifiSongs;
                if (songs != null && songs.size() > 0) {
                    // One song shows one line, and two or more songs show two lines; songs past
                    // the second are not displayed.
                    updateSongCount(songs.size()); // 根据歌曲数量决定显示的行数

                    // The size is already above zero here, so any size other than 1 means at least
                    // two songs and index 1 exists. Example: three songs make updateSongCount(3)
                    // show both lines, and this branch fills them from entries 0 and 1.
                    if (songs.size() != 1) {
                        setSongText(firstSongView, songs.get(0).getAuthor_name() + " - " + songs.get(0).getAudio_name());
                        setSongText(secondSongView, songs.get(1).getAuthor_name() + " - " + songs.get(1).getAudio_name());

                    } else {
                        setSongText(firstSongView, songs.get(0).getAuthor_name() + " - " + songs.get(0).getAudio_name());
                    }
                } else {
                    // 没有歌曲数据时隐藏歌曲行
                    updateSongCount(0);
                }
                mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Passes a fixed source label, the tapped view and the playlist
                            // captured at bind time.
                            listener.onOpenDetail("歌单广场头部", v, playlist);
                        }
                    }
                });

                playImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPlayBills("歌单广场头部", v, playlist);
                        }
                    }
                });
            }

        }

        /**
         * Example: songCount 1 shows the first line and hides the second, and 0 hides both.
         */
        private void updateSongCount(int songCount) {
            // 根据歌曲数量决定显示单行或两行
            firstSongView.setVisibility(songCount > 0 ? View.VISIBLE : View.GONE);
            secondSongView.setVisibility(songCount > 1 ? View.VISIBLE : View.GONE);
        }

        private void setSongText(TextView textView, String content) {
            textView.setText(content);

        }
    }

}
