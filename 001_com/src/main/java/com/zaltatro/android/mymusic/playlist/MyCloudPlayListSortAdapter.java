/*
 * Binds playlists into rows of a reorderable RecyclerView list and starts a drag when a row's
 * handle is pressed. Each PlaylistViewHolder caches the icon's default look from the layout, then
 * bind restores it and applies that playlist's download icon, song-count text and cover image.
 * Pressing a handle calls the OnDragStartListener with the holder, which then runs the drag.
 * getLastPosition gives the caller the last adapter position that holds a playlist.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 我的音乐组列表拖动排序适配器
 */
public class MyCloudPlayListSortAdapter extends AbstractRecyclerEditModeAdapter<Playlist> {
    private Context context;
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    private OnDragStartListener listener;

    public MyCloudPlayListSortAdapter(DelegateFragment fragment, ArrayList<Playlist> data, OnDragStartListener listener) {
        setData(data);
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.listener = listener;
        // The inflater is taken once from the fragment and reused for every row in
        // onCreateItemViewHolder.
        this.inflater = fragment.getLayoutInflater(null);
    }


    @Override
    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener menuAnimationListener) {
    }

    @Override
    public int[] getAllPositions() {
        return new int[0];
    }

    public class PlaylistViewHolder extends KGRecyclerView.ViewHolder<Playlist> {
        ImageView iconView;
        Drawable iconBackground;
        int iconVisibility;
        ImageView pixImageView;
        TextView nameView;

        TextView byNameView;

        TextView countView;
        View itemLayout;
        SkinBasicTransIconBtn dragHandle;


        public PlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iconView = (ImageView) itemView.findViewById(R.id.playlist_icon);
            // The icon's layout background and visibility are saved once, so bind can reset a
            // recycled row before applying new state. Without this, a row that showed the spinning
            // download icon would keep it after being rebound to another playlist.
            iconBackground = iconView.getBackground();
            iconVisibility = iconView.getVisibility();
            pixImageView = (ImageView) itemView
                    .findViewById(R.id.playlist_pix_image);
            nameView = (TextView) itemView.findViewById(R.id.playlist_listname);
            byNameView = (TextView) itemView
                    .findViewById(R.id.playlist_by_name);
            countView = (TextView) itemView.findViewById(R.id.playlist_number);
            itemLayout = itemView.findViewById(R.id.kg_groud_item_layout);
            dragHandle = (SkinBasicTransIconBtn) itemView.findViewById(R.id.drag_handle);
            dragHandle.setOnTouchListener(dragTouchListener);
        }

        @Override
        public void bind(Playlist playlist, int position) {
            // Stops any rotation started by an earlier bind of this recycled holder.
            iconView.clearAnimation();
            iconView.setVisibility(iconVisibility);
            iconView.setBackgroundDrawable(iconBackground);
            // getSource() is used as the downloaded-song count, so a playlist with nothing
            // downloaded hides the icon unless the edit-mode branch below shows it again.
            if (playlist.getSource() <= 0)
                iconView.setVisibility(View.GONE);

            // These icons show only in edit mode 1. Cloud id 2 gets a spinning downloading icon
            // and 3 gets a waiting icon. Any other id leaves the icon as the layout sets it.
            if (playlist.getEditMode() == 1 && playlist.getCloudId() != 1) {
                if (playlist.getCloudId() == 2) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setBackgroundResource(R.drawable.ico_downloading_small);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.downloading_music_rotate);
                    animation.setInterpolator(new LinearInterpolator());
                    iconView.startAnimation(animation);
                } else if (playlist.getCloudId() == 3) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setBackgroundResource(R.drawable.ico_fav_list_download_wait);
                }
            }

            nameView.setText(playlist.getName());

            // Count text: source 10 of 10 tracks gives "10首，全部已下载" (all downloaded). Source 3 of
            // 10 gives the song-count string plus "，3首已下载". Source 0, or a source above the track
            // count such as 12 of 10, shows only the song-count string.
            if (playlist.getSource() == playlist.getTrackCount() && playlist.getSource() != 0) {
                String size_numofsongs_situation = playlist.getSource() + "首，全部已下载";
                countView.setText(size_numofsongs_situation);
            } else if ((playlist.getSource() > 0 && playlist.getSource() <= playlist
                    .getTrackCount())) {
                String size_numofsongs_situation = context.getResources().getString(R.string.numofsongs, playlist.getTrackCount()) + "，" + playlist.getSource() + "首已下载";
                countView.setText(size_numofsongs_situation);
            } else {
                String size_numofsongs = context.getResources().getString(R.string.numofsongs, playlist.getTrackCount());
                countView.setText(size_numofsongs);
            }

            String iconUrl = playlist.getIconUrl(76);
            int defaultResId;
            // The favourites list is recognised by its name matching the localized string, and it
            // always uses its own default cover instead of a remote image.
            if (context.getString(R.string.kg_navigation_my_fav).equals(playlist.getName())) {
                defaultResId = R.drawable.kg_my_fav_list_default_icon;
            } else {
                defaultResId = R.drawable.playlist_zone_default_icon;
            }

            // Type 1 lists load the 76-size URL and set the default image directly when there is
            // no URL; other lists build the URL from the size template below.
            if (playlist.getListType() == 1) {
                if (TextUtils.isEmpty(iconUrl) || context.getString(R.string.kg_navigation_my_fav).equals(playlist.getName())) {
                    pixImageView.setImageResource(defaultResId);
                } else {
                    Glide.with(fragment)
                            .load(iconUrl).error(defaultResId)
                            .fitCenter().into(pixImageView);
                }

            } else {
                if (TextUtils.isEmpty(iconUrl) || context.getString(R.string.kg_navigation_my_fav).equals(playlist.getName())) {
                    // This still goes through Glide, so any earlier Glide request on this recycled
                    // image view is replaced by this one.
                    Glide.with(fragment)
                            .load("").error(defaultResId)
                            .error(defaultResId)
                            .fitCenter().into(pixImageView);
                } else {
                    String iconSize;
                    // The template's "{size}" becomes 93 for URLs whose base form contains
                    // "soft/collection" and 150 otherwise, for example "a/{size}/b" becomes
                    // "a/150/b".
                    if (playlist.getIconUrl(0).contains("soft/collection")) {
                        iconSize = playlist.getIconUrl(-1).replace("{size}", "93");
                    } else {
                        iconSize = playlist.getIconUrl(-1).replace("{size}", "150");
                    }

                    // The resolved URL is stored as the image view's tag.
                    pixImageView.setTag(iconSize);
                    Glide.with(fragment)
                            .load(iconSize).error(defaultResId)
                            .error(defaultResId)
                            .fitCenter().into(pixImageView);
                }
            }

            byNameView.setVisibility(View.GONE);

        }

        private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN with a listener present is consumed and starts a drag; other
                // events, or no listener, return false and pass through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onStartDrag(PlaylistViewHolder.this);
                        return true;
                    }
                }
                return false;
            }
        };
    }


    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root layout params, which is why the holder
        // constructor sets MATCH_PARENT width and WRAP_CONTENT height itself.
        View view = inflater.inflate(R.layout.kg_playlist_list_sort_item, null);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder != null)
            viewHolder.bind(getItem(position), position);
    }


    /** The adapter position of the last playlist row, below which no row is dragged. */
    public int getLastPosition() {
        // With one header and five playlists this gives 1 + 5 - 1 = 5; with no playlists and no
        // header it is -1.
        return headerCount() + getDataCount() - 1;
    }

    public interface OnDragStartListener {
        void onStartDrag(PlaylistViewHolder viewHolder);
    }
}
