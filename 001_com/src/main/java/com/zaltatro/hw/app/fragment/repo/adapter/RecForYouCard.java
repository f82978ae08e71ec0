/*
 * Renders a two-tile recommendation section. The daily tile shows today's date and up to three
 * song covers, and the liked-song tile shows one song's cover, name and singer. bindData fills
 * each tile only when its list is non-empty. Both tiles report taps to the inherited listener
 * along with the song list and an int flag: 1 for the tile itself and 0 for its play button.
 * Loaded cover bitmaps are turned into gradient backgrounds on an RxJava io thread and applied on
 * the main thread.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DeviceInfoUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.hw.app.util.GradientBgUtil;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity;
import com.zaltatro.viper.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecForYouCard extends BaseSectionView {

    /**
     * Static fields, so the first card built fixes the tile size for all later cards. They are
     * recomputed only while either value is still 0.
     */
    private static int itemWidth, itemHeight;

    private final View dailyView;
    private final TextView dayText;
    private final TextView monthText;
    private final ImageView cover0;
    private final ImageView cover1;
    private final ImageView cover2;
    private final ImageView playButton;
    /**
     * Holds the pending gradient job for the liked-song tile so a newer cover can cancel it. The
     * field is set back to null when the job finishes.
     */
    private Subscription blurSubscription;
    /**
     * Maps each loaded bitmap instance to the gradient built from it, so the same bitmap reuses
     * its drawable instead of recomputing it.
     */
    private Map<Bitmap, Drawable> drawableCache = new HashMap<>();
    private View likeView;

    public RecForYouCard(String title, Context context, RequestManager requestManager,
            LayoutInflater inflater, RecommendAdapter.RecAdapterCallback listener, DelegateFragment fragment) {
        super(title, context, requestManager, inflater, listener, R.layout.hw_rec_for_you_layout);

        if (itemWidth == 0 || itemHeight == 0) {
            // Half the screen width after 40 dp of total margins, with height at a 32:39 ratio.
            // For example, a 1080 px screen at 3x density gives (1080 - 120) / 2 = 480 px wide and
            // 480 * 39 / 32 = 585 px high.
            itemWidth = (DeviceInfoUtils.getScreenWidth(context) - DisplayUtils.dp2px(40.0F)) / 2;
            itemHeight = itemWidth * 39 / 32;
        }

        dailyView = findChildView(R.id.hw_rec_for_you_layout_daily);

        // The cast assumes the tile's parent is a FrameLayout. Gravity then pins the daily tile to
        // the left and the liked-song tile to the right.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dailyView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        layoutParams.gravity = Gravity.LEFT;
        dailyView.setLayoutParams(layoutParams);

        View likeView = findChildView(R.id.hw_rec_for_you_layout_like);

        layoutParams = (FrameLayout.LayoutParams) likeView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        layoutParams.gravity = Gravity.RIGHT;
        likeView.setLayoutParams(layoutParams);

        dayText = (TextView) findChildView(R.id.tv_for_you_daily_day);
        monthText = (TextView) findChildView(R.id.tv_for_you_daily_month);
        cover0 = (ImageView) findChildView(R.id.iv_for_you_daily_cover0);
        cover1 = (ImageView) findChildView(R.id.iv_for_you_daily_cover1);
        cover2 = (ImageView) findChildView(R.id.iv_for_you_daily_cover2);
        playButton = (ImageView) findChildView(R.id.iv_for_you_daily_play);
        this.likeView = findChildView(R.id.ll_song_cover);
    }

    public void bindData(List<ViperRecommSingleEntity> singles, List<KGSong> songs, List<KGSong> songs1) {
        // Each list is checked separately, so a missing list leaves that tile showing whatever it
        // had before.
        if (EmptyUtils.isNotEmpty(songs)) {
            bindDailyCard(songs);
        }
        if (EmptyUtils.isNotEmpty(songs1)) {
            bindSongCover(likeView, songs1);
        }
    }

    private void bindSongCover(View itemView, final List<KGSong> songs) {
        ImageView albumCover = (ImageView) itemView.findViewById(R.id.iv_for_you_album_cover);
        ImageView cdImg = (ImageView) itemView.findViewById(R.id.iv_for_you_album_cover_cd);
        ImageView albumRes = (ImageView) itemView.findViewById(R.id.iv_for_you_album_res);
        TextView songName = (TextView) findChildView(R.id.tv_for_you_like_songname);
        TextView singerName = (TextView) findChildView(R.id.tv_for_you_like_singername);
        ImageView play = (ImageView) findChildView(R.id.iv_for_you_like_play);
        View bgV = findChildView(R.id.v_bg);

        albumRes.setVisibility(View.GONE);
        // Only the first song supplies the text and the cover, but taps pass the whole list.
        final KGSong song = songs.get(0);
        itemView.setFocusable(true);
        itemView.setClickable(true);
        // The touch listener consumes every event and fires with flag 1 on ACTION_UP. Returning
        // true also keeps the view's own click handling from running.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    listener.onSongsClick(title, view, songs.toArray(new KGSong[songs.size()]), 1);
                }
                return true;
            }
        });
        songName.setText(song.getSongName());
        singerName.setText(song.getSingerName());
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSongsClick(title, view, songs.toArray(new KGSong[songs.size()]), 0);
            }
        });
        String url = song.getAlbumCoverUrl();
        // asBitmap hands the listener a Bitmap to build the gradient from. Returning false from
        // both callbacks lets Glide still place the image into albumCover, or the error drawable
        // if loading fails.
        requestManager.load(url)
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.viper_special_default_bg2)
                .error(R.drawable.viper_special_default_bg2)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The same bitmap is also set on the second cover view before the
                        // background is built from it.
                        cdImg.setImageBitmap(resource);
                        applyBlurBackground(resource, bgV);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(albumCover);
    }

    private void applyBlurBackground(final Bitmap bitmap, final View view) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Cancelling the previous job keeps a slow earlier computation from overwriting the
        // background chosen for a newer cover.
        if (blurSubscription != null) {
            blurSubscription.unsubscribe();
        }
        // The cache is checked after cancelling, so a cache hit still stops any job in flight.
        Drawable drawable = drawableCache.get(bitmap);
        if (drawable != null) {
            view.setBackground(drawable);
            return;
        }
        blurSubscription = Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                // This runs on an io thread. The view is touched only in onNext, which observeOn
                // moves to the main thread.
                subscriber.onNext(GradientBgUtil.createDominantGradient(bitmap));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Drawable>() {
            @Override
            public void onNext(Drawable drawable) {
                super.onNext(drawable);
                // Clearing the field marks that no job is pending, so the next call has nothing to
                // cancel.
                blurSubscription = null;
                view.setBackground(drawable);
                drawableCache.put(bitmap, drawable);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                blurSubscription = null;
            }
        });
    }

    private void applyDailyBackground(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Any existing background, from the layout or an earlier bind, stops the work, so a later
        // cover does not replace a gradient once it is set.
        Drawable background = dailyView.getBackground();
        if (background != null) {
            return;
        }
        // Unlike applyBlurBackground, this job is not stored in a field and is not cancelled by
        // later calls.
        Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                subscriber.onNext(GradientBgUtil.createDominantGradient(bitmap));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Drawable>() {
                    @Override
                    public void onNext(Drawable drawable) {
                        super.onNext(drawable);
                        dailyView.setBackground(drawable);
                    }
                });
    }

    private void bindDailyCard(final List<KGSong> songs) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.DATE is the day of the month, e.g. 7. The month name is forced to the English
        // short form, such as "Mar", whatever the device locale.
        int day = calendar.get(Calendar.DATE);
        dayText.setText("" + day);
        monthText.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH));

        // The tile reports flag 1 and its play button flag 0. Both pass a fixed label string
        // rather than the section title.
        dailyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onListItemClick("每日推荐", v, songs, 1);
                }
            }
        });

        if (songs.isEmpty()) {
            return;
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onListItemClick("每日推荐", v, songs, 0);
                }
            }
        });
        // Only the first cover feeds the tile's gradient background. The second and third covers
        // are plain image loads.
        KGSong topOne = songs.get(0);
        requestManager.load(topOne.getCoverUrl())
                .asBitmap()
                .placeholder(R.drawable.viper_special_default_bg2)
                .error(R.drawable.viper_special_default_bg2)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean b, boolean b1) {
                        applyDailyBackground(bitmap);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                        return false;
                    }
                })
                .into(cover0);

        // With fewer than three songs the remaining cover views are left untouched; e.g. two songs
        // fill only cover0 and cover1.
        if (songs.size() < 2) {
            return;
        }
        KGSong topTwo = songs.get(1);
        requestManager.load(topTwo.getCoverUrl())
                .placeholder(R.drawable.viper_special_default_bg2)
                .error(R.drawable.viper_special_default_bg2)
                .into(cover1);
        if (songs.size() < 3) {
            return;
        }
        KGSong topThree = songs.get(2);
        requestManager.load(topThree.getCoverUrl())
                .placeholder(R.drawable.viper_special_default_bg2)
                .error(R.drawable.viper_special_default_bg2)
                .into(cover2);
    }

}
