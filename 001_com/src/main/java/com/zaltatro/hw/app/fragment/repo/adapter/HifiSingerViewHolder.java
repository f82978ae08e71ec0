/*
 * Binds one HiFi singer card: the name, intro and avatar, up to two of the singer's albums, and a
 * play button. Each album shows a quality badge, a title and a publish time, and the play button
 * fetches the singer's songs and starts playback. Taps on the avatar and album covers go to the
 * shared callback with a fixed label, while the play button runs a request through
 * SingerDetailFetcher. The subscription field links bind to the request callbacks: it is set while
 * a request runs, cleared when the request ends, and cancelled when the holder is rebound.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailFetcher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.hw.app.util.QualityUtils;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.uilib.widget.imageview.KGUIImageView;
import com.zaltatro.viper.R;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class HifiSingerViewHolder extends RecyclerView.ViewHolder {
    private final RecommendAdapter.RecAdapterCallback listener;
    private final String sourceTag;
    private TextView singerName;
    private TextView intro;
    private KGUIImageView avatar;
    private KGUIImageView album1Cover;
    private ImageView album1Icon;
    private TextView album1Name;
    private TextView album1Publish;
    private KGUIImageView album2Cover;
    private ImageView album2Icon;
    private TextView album2Name;
    private TextView album2Publish;
    private ImageView playButton;
    /**
     * Non-null only while a song request started by the play button is in flight; it is used both
     * to block a second request and to cancel the running one on rebind.
     */
    private Subscription subscription;
    private DelegateFragment fragment;


    public HifiSingerViewHolder(@NonNull View itemView, RecommendAdapter.RecAdapterCallback listener, String sourceTag, DelegateFragment fragment) {
        super(itemView);
        playButton = itemView.findViewById(R.id.iv_hifi_singer_play);
        singerName = itemView.findViewById(R.id.tv_hifi_singer_name);
        intro = itemView.findViewById(R.id.tv_hifi_singer_intro);
        album1Cover = itemView.findViewById(R.id.iv_hifi_singer_ablum_cover0);
        album1Name = itemView.findViewById(R.id.tv_hifi_singer_ablum_name0);
        album1Publish = itemView.findViewById(R.id.tv_hifi_singer_ablum_publish0);
        album1Icon = itemView.findViewById(R.id.iv_album_res0);
        album2Cover = itemView.findViewById(R.id.iv_hifi_singer_ablum_cover1);
        album2Name = itemView.findViewById(R.id.tv_hifi_singer_ablum_name1);
        album2Publish = itemView.findViewById(R.id.tv_hifi_singer_ablum_publish1);
        avatar = itemView.findViewById(R.id.iv_hifi_singer_avatar);
        album2Icon = itemView.findViewById(R.id.iv_album_res1);
        this.listener = listener;
        this.sourceTag = sourceTag;
        this.fragment = fragment;
    }

    public void bind(final HiFiSinger singer) {
        // Holders are recycled, so a request still running for the previous singer is cancelled
        // here and its progress dialog closed; otherwise its result could start playback from a
        // card that now shows someone else.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
            fragment.dismissProgressDialog();
        }
        singerName.setText(singer.getSingerName());
        String avatarUrl = singer.getImageUrl();
        // A non-empty avatar URL has its {size} token replaced with 200, so a template like
        // ".../{size}/a.jpg" becomes ".../200/a.jpg"; any other URL is passed to Glide unchanged.
        if (!TextUtil.isEmpty((CharSequence) avatarUrl)) {
            avatarUrl = avatarUrl.replace("{size}", "200");
        }
        com.bumptech.glide.Glide.with(itemView.getContext())
                .load(avatarUrl)
                .placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2)
                .into(avatar);
        intro.setText(singer.getIntro());

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick("HiFi音乐人", v, singer);
                }
            }
        });
        List<SingerAlbum> albums = singer.getAlbums();

        // With no albums the play button is disabled and both album slots are reset, because a
        // recycled card may still show another singer's albums and listeners.
        if (albums == null || albums.isEmpty()) {
            playButton.setOnClickListener(null);
            clearAlbum(album1Cover, album1Icon, album1Name, album1Publish);
            clearAlbum(album2Cover, album2Icon, album2Name, album2Publish);
            return;
        }
        // The first album fills slot one. The play button is wired only after this point, so it
        // responds only for singers with at least one album.
        final SingerAlbum album = albums.get(0);
        QualityUtils.setQualityBadge(album1Icon, album.getQuality());
        album1Name.setText(album.getAlbumName());
        album1Publish.setText(album.getPublishTime());
        com.bumptech.glide.Glide.with(itemView.getContext())
                .load(StringUtils.getSizedImageUrl(album.getImageUrl(), 400))
                .placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2)
                .into(album1Cover);

        album1Cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick("HiFi音乐人", v, album);
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSingerSongs(singer);
            }
        });

        // A singer with exactly one album gets slot two cleared here; for example, an album list
        // of size 1 fills slot one and returns at this check.
        if (albums.size() < 2) {
            clearAlbum(album2Cover, album2Icon, album2Name, album2Publish);
            return;
        }
        final SingerAlbum album2 = albums.get(1);
        QualityUtils.setQualityBadge(album2Icon, album2.getQuality());
        album2Name.setText(album2.getAlbumName());
        album2Publish.setText(album2.getPublishTime());

        com.bumptech.glide.Glide.with(itemView.getContext())
                .load(StringUtils.getSizedImageUrl(album2.getImageUrl(), 400))
                .placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2)
                .into(album2Cover);
        album2Cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick("HiFi音乐人", v, album2);
                }
            }
        });
    }

    /**
     * Resets one album slot by removing its badge, texts and click listener. Loading a null model
     * makes Glide replace any earlier cover request on that view with the default drawable.
     */
    private void clearAlbum(KGUIImageView cover, ImageView icon, TextView name, TextView publish) {
        icon.setImageDrawable(null);
        name.setText(null);
        publish.setText(null);
        cover.setOnClickListener(null);
        com.bumptech.glide.Glide.with(itemView.getContext())
                .load((String) null)
                .placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2)
                .into(cover);
    }

    /**
     * Runs the checks in order and stops at the first that fails: the fragment must still have an
     * activity, the user must be logged in (otherwise a login dialog opens), the network must be
     * available (otherwise a toast appears), and no request may already be running.
     */
    private void playSingerSongs(final HiFiSinger singer) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(activity);
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, R.string.no_network);
            return;
        }

        // a request is already running
        if (subscription != null) {
            return;
        }
        // The dialog is shown before subscribing, and each callback dismisses it, so it stays up
        // while the request runs.
        fragment.showProgressDialog();
        subscription = SingerDetailFetcher.loadSingerList(3, (long) singer.getSingerId(),
                1, new Action1<HifiProtocol.HifiSongResult>() {
                    @Override
                    public void call(HifiProtocol.HifiSongResult result) {
                        fragment.dismissProgressDialog();
                        // Clearing the subscription lets the play button start a new request.
                        subscription = null;
                        // Every returned song is tagged with a source path ending in the singer's
                        // name before the whole array is played, starting at index 0.
                        String newPath = "首页/推荐/艺人之选/" + singer.getSingerName() + "/单曲";
                        KGSong[] kgSongs = new KGSong[result.songs.size()];
                        result.songs.toArray(kgSongs);
                        for (KGSong s : kgSongs) {
                            s.setSourcePath(newPath);
                        }
                        PlaybackServiceUtil.playAll(fragment.getContext(),
                                kgSongs, 0, -3L, fragment.getContext().getPagePath(),
                                fragment.getContext().getMusicFeesDelegate(), true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure a retry toast is shown, and the state is reset the same way
                        // as on success so the button works again.
                        ToastUtils.showToast(fragment.getContext(), R.string.kg_viper_request_failed_retry_later);
                        fragment.dismissProgressDialog();
                        subscription = null;
                    }
                });
    }
}
