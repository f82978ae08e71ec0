/*
 * Feeds a three-column grid of scene playlists to a list view, with each cell a square sized from
 * the screen width. setItems, appendItems and clearItems change the backing list and trigger a
 * redraw. getView reuses or inflates a row, caches its child views in a SceneItemHolder stored as
 * the view's tag, and binds the titles, a gradient-cropped cover and the click handlers. Taps on
 * the cell and on the play icon reach the OnScenePlaylistClickListener given at construction,
 * together with the bound playlist and its position.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ScenePlaylist;
import com.zaltatro.hw.app.fragment.repo.playlist.util.GradientCropTransform;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:场景歌单列表适配器
 */
public class ScenePlaylistAdapter extends BaseListAdapter<ScenePlaylist> {
    /**
     * After setItems this is the caller's own list, so appending and clearing change that list
     * too.
     */
    private List<ScenePlaylist> items = new ArrayList<>();
    private Context context;
    private OnScenePlaylistClickListener listener;
    /**
     * Measured once; later updateItemSize calls keep the first positive width.
     */
    int screenWidth;
    int itemSize;

    public ScenePlaylistAdapter(Context context, OnScenePlaylistClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.updateItemSize();
    }

    public void updateItemSize() {
        if (screenWidth <= 0) {
            screenWidth = DisplayUtils.getScreenWidth(context);
        }
        // Example: a 720 px screen at density 2 gives 50 dp = 100 px, so itemSize = (720 - 100) /
        // 3 = 206 px after integer division.
        itemSize = (screenWidth - DeviceUtils.dpToPx(context, 50.0F)) / 3;
    }

    @Override
    public void setItems(List<ScenePlaylist> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void appendItems(List<ScenePlaylist> collection) {
        // Skipped entirely, redraw included, when setItems was given null.
        if(items != null){
            items.addAll(collection);
            notifyDataSetChanged();
        }

    }

    @Override
    public void clearItems() {
        if(items != null){
            items.clear();
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        if(items!=null){
            return items.size();
        }
        return 0;

    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids follow list order rather than a playlist and
        // shift when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        SceneItemHolder holder;
        // A holder is inflated and tagged only for a new row; a recycled row gets its holder back
        // from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.viper_personal_playlist_data_item, viewGroup, false);
            holder = new SceneItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (SceneItemHolder) view.getTag();
        }
        // Reapplied on every bind so each cell stays a square of itemSize.
        ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) holder.itemLayout.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        holder.itemLayout.setLayoutParams(params);
        final ScenePlaylist playlist = items.get(position);
        if (playlist != null) {
            holder.playlistName.setText(playlist.mainTitleCn);
            holder.playlistType.setText(playlist.mainTitleEn);

            holder.coverImage.setTag(playlist.coverUrl);
            // The cover goes through GradientCropTransform before it is shown, and a failed load
            // shows the default zone icon.
            Glide.with(context).load(playlist.coverUrl).error(R.drawable.viper_playlist_zone_default_icon).transform(new GradientCropTransform(context)).into(holder.coverImage);

            // A null or empty subtitle falls back to the bill_no_name string.
            if (!TextUtils.isEmpty(playlist.subTitle)) {
                holder.itemName.setText(playlist.subTitle);
            } else {
                holder.itemName.setText(context.getString(R.string.bill_no_name));
            }

            // 设置点击事件
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped when no listener was given.
                    if (listener != null) {
                        listener.onItemClick(playlist, position);
                    }
                }
            });

            // Rebuilt on every bind so a recycled row reports the playlist and position it shows
            // now; the tapped view is passed as well.
            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlayClick(v, playlist, position);
                    }
                }
            });
        }
        return view;
    }

    // 定义点击事件的接口
    public interface OnScenePlaylistClickListener {
        void onItemClick(ScenePlaylist scenePlaylist, int position);

        void onPlayClick(View imageView, ScenePlaylist scenePlaylist, int position);
    }

    // ViewHolder 类
    public static class SceneItemHolder {
        RoundedImageView coverImage;
        TextView itemName;
        View itemLayout;
        ImageView playIcon;

        TextView playlistName;
        TextView playlistType;

        /**
         * Looks up all child views once per inflated row of viper_personal_playlist_data_item.
         */
        public SceneItemHolder(View view) {
            coverImage = view.findViewById(R.id.item_image);
            itemName = view.findViewById(R.id.item_name);
            itemLayout = view.findViewById(R.id.layout_grid_item);
            playIcon = view.findViewById(R.id.item_play);

            playlistName = view.findViewById(R.id.playlist_name);
            playlistType = view.findViewById(R.id.playlist_type);
        }
    }
}
