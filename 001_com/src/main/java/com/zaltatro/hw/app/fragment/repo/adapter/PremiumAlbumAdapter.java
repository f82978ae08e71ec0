/*
 * Binds premium album cards into RecyclerView rows, showing the title, singer and release year, an
 * award tag, tag chips, a song-count and duration summary, up to three song rows, and a cover with
 * a gradient backdrop derived from it. onBindViewHolder fills each card from its entity, and a
 * null entity or album blanks the card instead. The cover loads through Glide into a per-holder
 * target; once the bitmap arrives, a backdrop Drawable is built on an io thread and applied on the
 * main thread. The holder's view tag, current target and current backdrop subscription let late
 * results notice that the row was rebound and drop themselves. clearViewHolder, run on recycle or
 * cover change, cancels both stages.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.model.AuthorInfo;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.widget.blur.BlurringView;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.helper.PlaybackHelper;
import com.zaltatro.hw.app.util.GradientBgUtil;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.hw.biz.repo.entity.AlbumDisplayTag;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.entity.PremiumAlbumCardEntity;
import com.zaltatro.hw.biz.repo.parser.AlbumTagUtils;
import com.zaltatro.uilib.widget.imageview.KGUIImageView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Premium 专辑卡 adapter，负责专辑卡展示、封面加载和背景处理。
 */
public class PremiumAlbumAdapter extends RecyclerView.Adapter<PremiumAlbumAdapter.AlbumCardViewHolder> {

    private final Context context;
    private final RequestManager glide;
    private final LayoutInflater inflater;
    private final String pageKey;
    /**
     * Optional callback; every click handler checks it for null, so a null listener makes taps do
     * nothing.
     */
    private final RecommendAdapter.RecAdapterCallback listener;

    private final DelegateFragment fragment;
    /**
     * Never null after setItems, which turns a null list into an empty one.
     */
    private List<PremiumAlbumCardEntity> items = new ArrayList<>();

    public PremiumAlbumAdapter(Context context,
                               RequestManager glide,
                               LayoutInflater inflater,
                               String pageKey,
                               RecommendAdapter.RecAdapterCallback listener, DelegateFragment fragment) {
        this.context = context;
        this.glide = glide;
        this.inflater = inflater;
        this.pageKey = pageKey;
        this.listener = listener;
        this.fragment = fragment;
    }

    public void setItems(List<PremiumAlbumCardEntity> items) {
        // The list is kept by reference and no notify method is called, so the caller must refresh
        // the adapter after swapping it.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @NonNull
    @Override
    public AlbumCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View root = inflater.inflate(R.layout.hw_premium_album_card_item, parent, false);
        return new AlbumCardViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumCardViewHolder holder, int position) {
        final PremiumAlbumCardEntity entity = items.get(position);
        final HifiAlbum album = entity == null ? null : entity.getAlbum();
        // A card without album data is fully blanked so no text, listeners or cover from an
        // earlier binding stay visible.
        if (album == null) {
            resetViewHolder(holder);
            return;
        }

        holder.titleText.setText(album.getAlbum_name());
        String singerName = getSingerName(album);
        holder.singerText.setText(singerName);
        // The singer flag decides whether the year gets a leading separator, so an empty singer
        // doesn't leave a dangling dot.
        holder.publishText.setText(buildPublishText(album, !TextUtils.isEmpty(singerName)));
        bindAwardTag(holder.awardTagText, album.getAlbumDisplayTags());
        bindTags(holder, album.getAlbumDisplayTags());
        bindSummary(holder.summaryText, album, entity.getAudios());
        loadCover(holder, album);
        bindSongs(holder, position, entity.getAudios());
        // Captured for the click handlers below; they are rebuilt on every bind, which replaces
        // listeners holding the row's previous album.
        final HifiAlbum clickedAlbum = album;
        View.OnClickListener onAlbumClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAlbumClick(pageKey, view, clickedAlbum);
                }
            }
        };
        // Every header part gets the same listener, so a tap anywhere on the card except the play
        // button and song rows opens the album.
        holder.itemView.setOnClickListener(onAlbumClickListener);
        holder.headerView.setOnClickListener(onAlbumClickListener);
        holder.coverImage.setOnClickListener(onAlbumClickListener);
        holder.titleText.setOnClickListener(onAlbumClickListener);
        holder.singerText.setOnClickListener(onAlbumClickListener);
        holder.publishText.setOnClickListener(onAlbumClickListener);
        holder.awardTagText.setOnClickListener(onAlbumClickListener);
        holder.tagsLayout.setOnClickListener(onAlbumClickListener);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlayClick(pageKey, view, clickedAlbum);
                }
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull AlbumCardViewHolder holder) {
        // 回收时取消本地选色任务，避免旧封面结果回写到新卡片上。
        clearViewHolder(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Guards the count even though setItems never stores null.
        return items == null ? 0 : items.size();
    }

    /**
     * Prefers the ready-made cover URL and falls back to a sized URL built from the raw cover
     * field, which can still yield null.
     */
    private void loadCover(final AlbumCardViewHolder holder, HifiAlbum album) {
        String coverUrl = album.getCoverUrl();
        if (coverUrl == null) {
            coverUrl = DisplayUtils.getSizedImageUrl(context, album.getCover(), 1, false);
        }
        // coverUrlTag holds the URL whose bitmap is actually shown, not merely requested, so this
        // tells whether the visible cover can be reused.
        boolean sameCover = TextUtils.equals(coverUrl, holder.coverUrlTag);
        if (!sameCover) {
            // A different cover cancels the pending Glide load and backdrop job. This also nulls
            // coverUrlTag and the view tag, which is why the local flag is kept.
            clearViewHolder(holder);
        }
        // The view tag records which URL this bind expects; both Glide callbacks and the backdrop
        // subscriber compare against it before touching the views.
        holder.coverImage.setTag(coverUrl);
        final String url = coverUrl;

        if (coverUrl == null) {
            // 无封面时直接回退到默认背景，蒙层保持隐藏
            holder.backdropView.setBackgroundResource(R.drawable.hw_premium_album_card_bg);
            Glide.clear(holder.coverImage);
            holder.coverImage.setImageResource(R.drawable.viper_special_default_bg2);
            holder.coverMask.setVisibility(View.GONE);
            holder.tagsLayout.invalidate();
            holder.coverUrlTag = null;
            return;
        }

        // The existing backdrop and mask also stay as they are, since applyBackdrop is not rerun
        // on this path.
        if (sameCover && holder.coverImage.getDrawable() != null) {
            // 同一张封面已经展示时不再重复加载
            holder.coverUrlTag = coverUrl;
            return;
        }

        // Stored on the holder so callbacks can tell by identity whether they belong to the latest
        // request; clearCoverTarget nulls it to disown older ones.
        holder.coverTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (holder.coverTarget != this || !TextUtils.equals(url, (String) holder.coverImage.getTag())) {
                    // 封面回来时如果目标视图已经复用到别的数据上，就直接丢弃这次结果。
                    return;
                }

                // 封面展示出来后，再在子线程生成背景
                holder.coverImage.setImageBitmap(resource);
                holder.coverMask.setVisibility(View.VISIBLE);
                // Set only after a successful load, so a later bind with the same URL skips
                // reloading only when the bitmap is really there.
                holder.coverUrlTag = url;
                applyBackdrop(holder, url, resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Same staleness guard as the success path: a failure for an outdated request must
                // not overwrite the current card.
                if (holder.coverTarget != this || !TextUtils.equals(url, (String) holder.coverImage.getTag())) {
                    return;
                }
                // Clearing the shown URL makes the next bind of this cover retry the load instead
                // of treating it as already displayed.
                holder.coverUrlTag = null;
                holder.coverImage.setImageResource(R.drawable.viper_special_default_bg2);
                holder.backdropView.setBackgroundResource(R.drawable.hw_premium_album_card_bg);
                holder.coverMask.setVisibility(View.GONE);
                holder.tagsLayout.invalidate();
            }
        };

        // cover 走 Glide 异步加载到 target，背景生成放到子线程处理。
        glide.load(coverUrl)
                .asBitmap()
                .error(R.drawable.viper_special_default_bg2)
                .error(R.drawable.viper_special_default_bg2)
                .into(holder.coverTarget);
    }

    /**
     * Always cancels the previous backdrop job first, so at most one job per holder can still
     * write to the views.
     */
    private void applyBackdrop(final AlbumCardViewHolder holder, final String url, final Bitmap bitmap) {
        holder.unsubscribeBackdrop();
        // A recycled bitmap cannot be read for colours, so the default background is used instead.
        if (bitmap == null || bitmap.isRecycled()) {
            holder.backdropView.setBackgroundResource(R.drawable.hw_premium_album_card_bg);
            holder.coverMask.setVisibility(View.GONE);
            holder.tagsLayout.invalidate();
            return;
        }

        // A one-element array lets the anonymous subscriber compare itself against the
        // subscription that subscribe is still returning.
        Subscription[] subscriptions = new Subscription[1];
        subscriptions[0] = Observable
                .create(new Observable.OnSubscribe<Drawable>() {
                    @Override
                    public void call(Subscriber<? super Drawable> subscriber) {
                        // 由封面生成背景 Drawable
                        subscriber.onNext(GradientBgUtil.createRoundedGradient(bitmap));
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Drawable>() {
                    @Override
                    public void onNext(Drawable backdrop) {
                        super.onNext(backdrop);
                        // Results arrive via the main thread only after this method has stored the
                        // subscription on the holder. A mismatch means a newer job or a clear has
                        // taken over, or the row now expects another URL.
                        if (holder.backdropSubscription != subscriptions[0] || !TextUtils.equals(url, (String) holder.coverImage.getTag())) {
                            return;
                        }
                        // Dropping the finished subscription keeps unsubscribeBackdrop from acting
                        // on a completed job.
                        holder.backdropSubscription = null;
                        holder.backdropView.setBackground(backdrop);
                        holder.tagsLayout.invalidate();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (holder.backdropSubscription != subscriptions[0] || !TextUtils.equals(url, (String) holder.coverImage.getTag())) {
                            return;
                        }
                        // On failure the card falls back to the default background and hides the
                        // mask, the same look as a card without a cover.
                        holder.backdropSubscription = null;
                        holder.backdropView.setBackgroundResource(R.drawable.hw_premium_album_card_bg);
                        holder.coverMask.setVisibility(View.GONE);
                        holder.tagsLayout.invalidate();
                    }
                });

        holder.backdropSubscription = subscriptions[0];
    }

    private void bindAwardTag(TextView awardTagText, List<AlbumDisplayTag> tags) {
        // Only the first tag chosen by AlbumTagUtils becomes the award label. INVISIBLE rather
        // than GONE keeps its space in the layout.
        AlbumDisplayTag awardTag = AlbumTagUtils.firstTag(tags);
        if (awardTag == null) {
            awardTagText.setText("");
            awardTagText.setVisibility(View.INVISIBLE);
            return;
        }
        awardTagText.setText(AlbumTagUtils.getTagText(awardTag));
        awardTagText.setVisibility(View.VISIBLE);
    }

    private void bindTags(AlbumCardViewHolder holder, List<AlbumDisplayTag> tags) {
        FlowLayout2 flowLayout = holder.tagsLayout;
        // Chips from the previous binding are removed first, because rows are reused.
        flowLayout.removeAllViews();

        List<AlbumDisplayTag> displayTags = AlbumTagUtils.buildDisplayTags(tags);

        for (AlbumDisplayTag tag : displayTags) {
            View tagView = inflater.inflate(R.layout.hw_album_tag_chip, flowLayout, false);

            TextView tagText = tagView.findViewById(R.id.tv_chip_text);
            BlurringView blurLayout = tagView.findViewById(R.id.view_chip_blur);

            // Each chip blurs whatever the backdrop view shows, so chips follow the gradient once
            // it is applied; invalidating tagsLayout after backdrop changes redraws them.
            blurLayout.setBlurredView(holder.backdropView);

            tagText.setText(AlbumTagUtils.getTagText(tag));
            flowLayout.addView(tagView);
        }
        // INVISIBLE keeps the tag row's height when there are no tags, unlike resetViewHolder,
        // which uses GONE.
        flowLayout.setVisibility(displayTags.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Fills the holder's fixed song rows, three as built in the holder constructor, by index
     * across its parallel view lists. Rows past the end of the list are hidden, and their
     * listeners are cleared so a hidden row cannot play a stale song.
     */
    private void bindSongs(AlbumCardViewHolder holder, final int position, List<KGSong> audios) {
        if (audios == null) {
            audios = new ArrayList<>();
        }
        for (int i = 0; i < holder.songRows.size(); i++) {
            final View row = holder.songRows.get(i);
            final TextView indexView = holder.songIndexViews.get(i);
            final TextView titleView = holder.songTitleViews.get(i);
            final ImageView collectView = holder.songCollectViews.get(i);
            if (i >= audios.size()) {
                row.setVisibility(View.INVISIBLE);
                row.setOnClickListener(null);
                collectView.setOnClickListener(null);

                titleView.setText("");
                indexView.setText("");
                continue;
            }
            final KGSong song = audios.get(i);
            final KGMusic music = song == null ? null : song.getKGMusic();
            row.setVisibility(View.VISIBLE);

            titleView.setText(songDisplayName(song));
            indexView.setText(String.valueOf(i + 1));
            // The icon is picked from the song's current favourite state at bind time; it changes
            // only on the next bind.
            collectView.setImageResource(MyFavUtils.isFavorite(music)
                    ? R.drawable.hw_viper_icon_music_menu_uncollect
                    : R.drawable.hw_viper_icon_music_menu_collect);

            final List<KGSong> songsCopy = audios;
            final int songIndex = i;
            // playIndex counts the playable songs before this row, because null entries are
            // dropped from musicList. With audios [A, null, C], tapping C (i = 2) gives musicList
            // [A, C] and subList [A, null] of size 1, so C plays at index 1.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<KGMusic> musicList = toMusicList(songsCopy);
                    int playIndex = toMusicList(songsCopy.subList(0, songIndex)).size();
                    // A row whose song has no music data does nothing; neither does an index past
                    // the playable list.
                    if (music == null || playIndex >= musicList.size()) {
                        return;
                    }
                    PlaybackHelper.playSong(fragment.getContext(), fragment, musicList, view, playIndex);
                }
            });
            collectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragment == null
                            || fragment.getActivity() instanceof AbsBaseActivity == false
                            || music == null)
                        return;
                    // The key combines the fragment identity with the adapter position captured at
                    // bind time.
                    String key = String.valueOf(fragment.hashCode()) + "#" + position;
                    MyFavUtils.getInstance().toggleFavorite(fragment.getPageKey(), music, key, ((AbsBaseActivity) fragment.getActivity()).getMusicFeesDelegate());
                }
            });
        }
        // The whole song block is GONE when there are no songs, while individual empty rows above
        // stay INVISIBLE.
        holder.songListLayout.setVisibility(audios.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps order and skips both null songs and songs without music data, so its size can be
     * smaller than the input.
     */
    private List<KGMusic> toMusicList(List<KGSong> songs) {
        List<KGMusic> result = new ArrayList<>();
        if (songs == null) {
            return result;
        }
        for (KGSong song : songs) {
            if (song == null) {
                continue;
            }
            KGMusic music = song.getKGMusic();
            if (music != null) {
                result.add(music);
            }
        }
        return result;
    }

    private void bindSummary(TextView summaryText, HifiAlbum album, List<KGSong> audios) {
        if (summaryText == null) {
            return;
        }
        // The album's own count wins; the loaded song list's size is only a fallback when that
        // count is zero or negative.
        int audioTotal = album == null ? 0 : album.getAudioTotal();
        if (audioTotal <= 0 && audios != null) {
            audioTotal = audios.size();
        }
        long totalMillis = album == null ? 0L : album.getAlbumAudiosTimelength();
        StringBuilder builder = new StringBuilder();
        if (audioTotal > 0) {
            builder.append(audioTotal).append("首歌");
        }
        if (totalMillis > 0) {
            // Whole minutes are floored but shown as at least 1. For example, 3 songs and 59,000
            // ms give 0 minutes, raised to 1, which yields "3首歌  1分钟".
            long totalMinutes = totalMillis / 1000 / 60;
            if (totalMinutes < 1) {
                totalMinutes = 1;
            }
            if (builder.length() > 0) {
                builder.append("  ");
            }
            builder.append(totalMinutes).append("分钟");
        }
        summaryText.setText(builder.toString());
        // With neither a count nor a duration the summary is GONE rather than an empty line.
        summaryText.setVisibility(builder.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Prefers the song name, then the display name, and returns an empty string when both are
     * empty or the song is null.
     */
    private String songDisplayName(KGSong song) {
        if (song == null) {
            return "";
        }
        if (!TextUtils.isEmpty(song.getSongName())) {
            return song.getSongName();
        }
        if (!TextUtils.isEmpty(song.getDisplayName())) {
            return song.getDisplayName();
        }
        return "";
    }

    /**
     * Blanks every field and listener for an album-less card. Passing null songs to bindSongs
     * hides all song rows and the song block.
     */
    private void resetViewHolder(AlbumCardViewHolder holder) {
        clearViewHolder(holder);
        holder.backdropView.setBackgroundResource(R.drawable.hw_premium_album_card_bg);
        holder.titleText.setText("");
        holder.singerText.setText("");
        holder.publishText.setText("");
        holder.awardTagText.setText("");
        holder.awardTagText.setVisibility(View.INVISIBLE);
        holder.summaryText.setText("");
        holder.summaryText.setVisibility(View.GONE);
        holder.tagsLayout.removeAllViews();
        holder.tagsLayout.setVisibility(View.GONE);
        holder.coverMask.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(null);
        holder.headerView.setOnClickListener(null);
        holder.coverImage.setOnClickListener(null);
        holder.titleText.setOnClickListener(null);
        holder.singerText.setOnClickListener(null);
        holder.publishText.setOnClickListener(null);
        holder.awardTagText.setOnClickListener(null);
        holder.tagsLayout.setOnClickListener(null);
        holder.playButton.setOnClickListener(null);
        holder.coverImage.setImageResource(R.drawable.viper_special_default_bg2);
        bindSongs(holder, 0, null);
    }

    private void clearViewHolder(AlbumCardViewHolder holder) {
        // The tag is cleared before cancelling, so any callback that still slips through fails its
        // URL check.
        holder.coverImage.setTag(null);
        holder.coverUrlTag = null;
        Glide.clear(holder.coverImage);
        // Clears both the image view's request and the holder's own target. It leaves the
        // displayed drawable and backdrop for the caller to replace.
        holder.clearCoverTarget(glide);
        holder.unsubscribeBackdrop();
    }

    private String getSingerName(HifiAlbum album) {
        String singerName = album.getSingername();
        // A non-empty authors list overrides singername with the first author's name. That first
        // entry is cast to AuthorInfo.
        if (album.getAuthors() != null && !album.getAuthors().isEmpty()) {
            singerName = ((AuthorInfo) album.getAuthors().get(0)).authorName;
        }
        return singerName == null ? "" : singerName;
    }

    private String buildPublishText(HifiAlbum album, boolean hasSinger) {
        String publishDate = album.getPublish_date();
        if (TextUtils.isEmpty(publishDate)) {
            return "";
        }
        // Only the year is shown. A missing date, or one the formatter returns empty for, produces
        // no publish text at all.
        String releasePublishDate = DateFormatUtils.formatDate(publishDate, "yyyy");
        if (TextUtils.isEmpty(releasePublishDate)) {
            return "";
        }
        return (hasSinger ? " · " : "") + releasePublishDate + "发行";
    }

    /**
     * Caches the card's views plus the per-row load state that loadCover and applyBackdrop use to
     * detect stale results.
     */
    static class AlbumCardViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final View backdropView;
        private final View headerView;
        private final KGUIImageView coverImage;
        private final ImageView coverMask;
        private final TextView titleText;
        private final TextView singerText;
        private final TextView publishText;
        private final TextView awardTagText;
        private final TextView summaryText;
        private final FlowLayout2 tagsLayout;
        private final ImageView playButton;
        private final LinearLayout songListLayout;
        /**
         * The four song lists are parallel: index i in each refers to the same song row.
         */
        private final List<View> songRows = new ArrayList<>();
        private final List<TextView> songIndexViews = new ArrayList<>();
        private final List<TextView> songTitleViews = new ArrayList<>();
        private final List<ImageView> songCollectViews = new ArrayList<>();

        /**
         * URL of the bitmap currently shown in coverImage, or null when the default image or
         * nothing is shown.
         */
        private String coverUrlTag;
        /**
         * The only Glide target whose callbacks may update this row; replaced on each new load and
         * nulled by clearCoverTarget.
         */
        private SimpleTarget<Bitmap> coverTarget;
        /**
         * Pending backdrop job for this row, or null once it has finished or been cancelled.
         */
        private Subscription backdropSubscription;

        AlbumCardViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            backdropView = itemView.findViewById(R.id.layout_album_backdrop);
            headerView = itemView.findViewById(R.id.layout_album_header);
            coverImage = itemView.findViewById(R.id.iv_album_cover);
            coverMask = itemView.findViewById(R.id.iv_album_cover_mask);
            titleText = itemView.findViewById(R.id.tv_album_title);
            singerText = itemView.findViewById(R.id.tv_album_singer);
            publishText = itemView.findViewById(R.id.tv_album_publish_date);
            awardTagText = itemView.findViewById(R.id.tv_award_tag);
            summaryText = itemView.findViewById(R.id.tv_album_summary);
            tagsLayout = itemView.findViewById(R.id.fl_album_tags);
            playButton = itemView.findViewById(R.id.iv_album_play);
            songListLayout = itemView.findViewById(R.id.layout_song_list);
            songRows.add(itemView.findViewById(R.id.layout_song_1));
            songRows.add(itemView.findViewById(R.id.layout_song_2));
            songRows.add(itemView.findViewById(R.id.layout_song_3));
            songIndexViews.add(itemView.findViewById(R.id.tv_song_index_1));
            songIndexViews.add(itemView.findViewById(R.id.tv_song_index_2));
            songIndexViews.add(itemView.findViewById(R.id.tv_song_index_3));
            songTitleViews.add(itemView.findViewById(R.id.tv_song_title_1));
            songTitleViews.add(itemView.findViewById(R.id.tv_song_title_2));
            songTitleViews.add(itemView.findViewById(R.id.tv_song_title_3));
            songCollectViews.add(itemView.findViewById(R.id.iv_song_collect_1));
            songCollectViews.add(itemView.findViewById(R.id.iv_song_collect_2));
            songCollectViews.add(itemView.findViewById(R.id.iv_song_collect_3));
        }

        private void clearCoverTarget(RequestManager glide) {
            if (coverTarget == null) {
                return;
            }
            SimpleTarget<Bitmap> target = coverTarget;
            // The field is nulled before clearing so any callback still arriving from this target
            // fails its identity check.
            coverTarget = null;
            // 显式 clear 旧的 target
            Glide.clear(target);
        }

        private void unsubscribeBackdrop() {
            if (backdropSubscription == null) {
                return;
            }
            Subscription subscription = backdropSubscription;
            // The field is nulled first so the backdrop subscriber's identity check rejects any
            // result that is already queued.
            backdropSubscription = null;
            subscription.unsubscribe();
        }
    }
}
