/*
 * Card that shows the currently playing track. Its name and artist come from the playback service,
 * the singer avatar from the cover loader keyed by the current song, and the album name and
 * artwork from the first MusicInfoData bound. bindData keeps that item and reset clears it; both
 * go through refreshView, which hides the content whenever no item is held. Tapping the singer
 * name, album picture or album name opens the album detail page when the item carries a usable
 * album. The header title is set separately through bind.
 */
package com.zaltatro.android.app.player.recommpage.RecyclerViewHold;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailEntity;
import com.zaltatro.android.app.player.recommpage.PlayerRecommPageConfig;
import com.zaltatro.android.app.player.recommpage.adapter.RelativeCardsMarker;
import com.zaltatro.android.app.player.recommpage.entity.MusicInfoData;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * 音乐信息面板
 */
public class MusicInfoViewHold extends KGRecyclerView.ViewHolder implements View.OnClickListener, ViewHoldBinder<MusicInfoData> {

    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private TextView titleView;



    private LinearLayout contentLayout;

    private TextView trackNameView;
    private ImageView singerIconView;
    private TextView singerNameView;
    private ImageView albumImageView;
    private TextView albumNameView;

    private MusicInfoData item;
    private int position;

    /**
     * Becomes true on the first refresh the one-second throttle lets through; no code in this
     * class sets it back to false.
     */
    private boolean loaded;

    /**
     * Start of the current throttle window in milliseconds; zero means no refresh has been counted
     * yet.
     */
    private long lastRefreshTime;


    private AvatarImageLoader coverLoader;

    public MusicInfoViewHold(View itemView, Context context, RelativeCardsMarker marker) {
        super(itemView);
        rootView = itemView;
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews(itemView);
        // The cover loader can be created after initViews because only updateSongInfo uses it, and
        // that is reached later through bindData or reset.
        coverLoader = new AvatarImageLoader(context);
    }


    private void initViews(View view) {
        titleView = view.findViewById(R.id.tv_third_card_title);
        // The more link is hidden on this card, and no code here shows it again.
        view.findViewById(R.id.rl_third_card_more).setVisibility(View.GONE);
        contentLayout = view.findViewById(R.id.ll_content);
        initSubViews();
    }


    private void initSubViews() {
        trackNameView = rootView.findViewById(R.id.tv_track_name);
        singerIconView = rootView.findViewById(R.id.iv_singer_icon);
        singerNameView = rootView.findViewById(R.id.tv_singer_name);
        albumImageView = rootView.findViewById(R.id.iv_album);
        albumNameView = rootView.findViewById(R.id.tv_album_name);

        int color = rootView.getResources().getColor(R.color.white_70alpha);
        // Index 2 of getCompoundDrawables is the right-hand drawable, so the layout must give
        // tv_album_name a right drawable for this tint to apply to.
        Drawable drawable = albumNameView.getCompoundDrawables()[2];
        DrawableCompat.setTint(drawable, color);

        singerIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        singerNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name tap checks the item first, but openAlbumDetail repeats the same checks,
                // so all album taps behave alike.
                if (item != null && item.data != null) {
                    openAlbumDetail();
                }
            }
        });
        // The album picture and album name lead to the same page as the singer name.
        albumImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbumDetail();
            }
        });
        albumNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbumDetail();
            }
        });
    }

    @Override
    public void onClick(View v) {

        v.getId();
    }

    /**
     * Opens the album detail only when the network is up, an item with album data is bound, the
     * album name is non-empty and the album id is at least 1. Any failed check returns silently
     * with no message.
     */
    private void openAlbumDetail() {
        if (!DisplayUtils.isNetworkAvailable(context)) {
            return;
        }
        if (item == null) return;
        PlayerRecommendDetailEntity.AlbumInfo albumInfo = item.data;
        if (albumInfo == null) return;

        if (TextUtils.isEmpty(albumInfo.albumName) || albumInfo.albumId < 1)
            return;

        // The bundle marks the page as opened from the player and asks for a new instance. The
        // album URL travels under the key time, and the album name is passed as both mTitle and
        // mTitleClass.
        Bundle bundle = new Bundle();
        bundle.putString("apm_from_page_source", "player");
        bundle.putInt("albumid", albumInfo.albumId);
        bundle.putString("time", albumInfo.albumUrl);

        bundle.putString("singer", albumInfo.singerName);
        bundle.putString("mTitle", albumInfo.albumName);
        bundle.putString("mTitleClass", albumInfo.albumName);
        bundle.putInt("singerid", albumInfo.singerId);
        bundle.putBoolean("open_from_player", true);
        bundle.putBoolean("flag_new_instance", true);
        // The arguments of the fragment shown now are tagged before the new fragment starts, so
        // the tag lands on the page being left rather than on the album page. This needs
        // getCurrentFragment to return a fragment that has arguments.
        FragmentLauncher.getCurrentFragment().getArguments().putString("key_custom_identifier", "侧滑推荐位");
        FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
        // The click event is recorded only after the launch request, so the early returns above
        // log nothing.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.ALBUM_DETAIL_CLICK).setSvar1("专辑内页"));
    }

    @Override
    public void reset() {
        // Dropping the item makes refreshView hide the whole content layout.
        item = null;
        refreshView();
    }

    @Override
    public void bindData(List<MusicInfoData> data, final int position) {
        // A null or empty list returns without touching the view, so the previous item stays
        // shown. Only the first entry is used, and the position argument is not read.
        if (data == null || data.size() <= 0) return;
        item = data.get(0);
        refreshView();
    }

    private void refreshView() {
        if (item != null) {
            contentLayout.setVisibility(View.VISIBLE);
            updateSongInfo();
            // shouldRefresh is evaluated before loaded, so it still advances its window on every
            // call, even after loaded is true.
            if (shouldRefresh() && !loaded) {
                loaded = true;
            }
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One-second throttle: the first call passes, and later calls within 1000 ms of the last
     * accepted one fail and leave the window where it was.
     */
    private boolean shouldRefresh() {
        if (lastRefreshTime == 0) {
            lastRefreshTime = System.currentTimeMillis();
            return true;
        }
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime < 1000) {
            return false;
        }
        lastRefreshTime = System.currentTimeMillis();
        return true;
    }


    /**
     * 更新歌曲信息
     */
    private void updateSongInfo() {

        // The avatar follows the song the playback service is playing now, not the bound item.
        // With no current song the avatar view keeps whatever it showed before.
        KGMusicWrapper song = PlaybackServiceUtil.getCurrentWrapper();

        if (song != null) {
            String path = coverLoader.getCachedAvatarPath(
                    true,
                    song.getSingerName(), song.getHashValue(), song.getMixId());
            // A non-empty path from getCachedAvatarPath is loaded directly, with the default icon as
            // fallback.
            if (!TextUtils.isEmpty(path)) {
                Glide.with(context).load(path)
                        .override(150, 150).error(R.drawable.viper_special_user_default_icon)
                        .into(singerIconView);
            } else {
                Bitmap bitmap = coverLoader.loadAvatarBitmap(
                        true,
                        true, song.getSingerName(), song.getHashValue(), song.getMixId(), new ImageLoader.BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap b, String path) {
                                // A null bitmap in the callback falls back to loading the returned
                                // path with Glide, again with the default icon on error and a 150
                                // by 150 pixel target.
                                if (b != null) {
                                    singerIconView.setImageBitmap(b);
                                } else {
                                    Glide.with(context).load(path).error(R.drawable.viper_special_user_default_icon).override(150, 150).into(singerIconView);
                                }
                            }
                        }, 15000);

                // When loadAvatarBitmap returns a bitmap at once it is shown now. Otherwise the default
                // icon stands until the callback delivers an image or falls back to its path.
                if (bitmap != null) {
                    singerIconView.setImageBitmap(bitmap);
                } else {
                    singerIconView.setImageResource(R.drawable.viper_special_user_default_icon);
                }

            }
        }

        // item is non-null here because refreshView calls this method only when an item is held.
        PlayerRecommendDetailEntity.AlbumInfo circleInfo = item.data;

        if (circleInfo != null) {
            // The track name is always read from the playback service, whichever branch runs.
            String filePath = PlaybackServiceUtil.getCurrentSongName();
            trackNameView.setText(filePath);
            singerIconView.setVisibility(View.VISIBLE);

            // The artist comes first from the playback service, then from the item's singerName,
            // and otherwise is blanked so an earlier name does not linger.
            String singerNameText = PlaybackServiceUtil.getArtistName();
            if (!TextUtils.isEmpty(singerNameText)) {
                singerNameView.setText(singerNameText);
            } else if (!TextUtils.isEmpty(circleInfo.singerName)) {
                singerNameView.setText(circleInfo.singerName);
            } else {
                singerNameView.setText("");
            }

            // Without an album name the default artwork is shown and the album line is hidden.
            // With one, the name is formatted through player_audio_album and the artwork loads
            // from albumImage, with the default on error.
            if (TextUtils.isEmpty(circleInfo.albumName)) {
                albumImageView.setImageResource(R.drawable.ktv_song_ablum_image_default);
                albumNameView.setVisibility(View.GONE);
            } else {
                albumNameView.setText(context.getString(R.string.player_audio_album, TextUtils.isEmpty(circleInfo.albumName) ? "未知" : circleInfo.albumName));
                Glide.with(context).load(circleInfo.albumImage).error(R.drawable.ktv_song_ablum_image_default).into(albumImageView);
                albumNameView.setVisibility(View.VISIBLE);
            }
        } else {
            // With no album data the card still shows the track and artist from the playback
            // service, plus the default artwork and no album line.
            singerIconView.setVisibility(View.VISIBLE);
            singerNameView.setText(PlaybackServiceUtil.getArtistName());
            albumImageView.setImageResource(R.drawable.ktv_song_ablum_image_default);
            albumNameView.setVisibility(View.GONE);
            trackNameView.setText(PlaybackServiceUtil.getCurrentSongName());
        }
    }

    /**
     * Sets only the header title and stores the position; the song content arrives through
     * bindData instead.
     */
    public void bind(PlayerRecommPageConfig.RecommCard data, int position) {
        this.position = position;
        titleView.setText(data.title);
    }


}
