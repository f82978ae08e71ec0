/*
 * Supplies ViewPager pages, one per singer collection, each showing the singer name, up to three
 * album cards and, when there is more than one album, a blurred copy of the first album's cover as
 * background. With more than one collection the count is Integer.MAX_VALUE and positions wrap
 * modulo the list size, so paging appears endless. The background goes through three stages: Glide
 * loads the cover bitmap, Rx scales, blurs and darkens it on an io thread, then it is set on the
 * main thread. Subscriptions are kept per page position so unsubscribeAll can cancel pending
 * blurs. Card sizes are worked out once from the screen width in the constructor.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.common.widget.RoundFrameLayout;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.biz.album.HifiSingerInfo;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class RecordOtherTabBannerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ImageView> imageViews;
    private List<HifiSingerInfo> collections;
    /**
     * Static, so every new adapter overwrites the values read by all instances.
     */
    private static int sItemPaddingPx;
    private static int sMarginPx;
    /**
     * Width of each album card: with a 1080px screen, a 20px margin and 40px padding, (1080 - 40 -
     * 80 - 80) / 3 = 293 after integer division.
     */
    private int itemWidth;
    private com.bumptech.glide.RequestManager glideManager;
    private RecordAdapter.RecordClickListener clickListener;
    /**
     * Indexed by real page position; applyBlurredBackground reads and writes slot position, so the
     * array needs at least collections.size() entries.
     */
    public Subscription[] subscriptions;
    private int screenWidth;
    private int maxPreviewCount = 3;
    private String sourceTag;

    public RecordOtherTabBannerAdapter(Context context, com.bumptech.glide.RequestManager glideManager, List<HifiSingerInfo> collections, RecordAdapter.RecordClickListener listener, String source) {
        this.glideManager = glideManager;
        this.context = context;
        this.collections = collections;
        this.screenWidth = (int) this.context.getResources().getDisplayMetrics().widthPixels;
        this.clickListener = listener;
        this.sourceTag = source;
        initSizes();
    }

    private void initSizes() {
        // With no collections the inflater, imageViews and sizes stay unset, and createBannerView
        // returns null for the same case.
        if (null == collections || collections.size() <= 0) {
            return;
        }
        this.imageViews = new ArrayList();
        PaintDrawable bg = new PaintDrawable(Color.WHITE);
        int radius = DeviceUtils.dpToPx(context, 3);
        bg.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, (float) radius, (float) radius, (float) radius, (float) radius});
        this.inflater = LayoutInflater.from(context);
        sMarginPx = context.getResources().getDimensionPixelSize(R.dimen.hw_16px_height);
        sItemPaddingPx = context.getResources().getDimensionPixelSize(R.dimen.hw_36px_height);
        itemWidth = (screenWidth - sMarginPx * 2 - sItemPaddingPx * 2 - sItemPaddingPx * 2) / 3;
    }

    @SuppressLint("ClickableViewAccessibility")
    public View createBannerView(int position) {
        if (null == collections || collections.size() <= 0) {
            return null;
        }
        RoundFrameLayout view = (RoundFrameLayout) inflater.inflate(R.layout.viper_record_other_banner_area_item, null);
        view.setRound(DeviceUtils.dpToPx(context, 10));
        TextView mainText = (TextView) view.findViewById(R.id.collection_main_text);
        LinearLayout album_area = (LinearLayout) view.findViewById(R.id.collection_album_layout);
        final HifiSingerInfo collection = collections.get(position);
        mainText.setText(collection.getSingerName());
        List<View> child_views = new ArrayList<>();

        int albums_count = null == collection.getAlbums() ? 0 : collection.getAlbums().size();
        if (albums_count == 0) return view;
        // Both loops stop at three cards even when the collection has more albums.
        for (int i = 0, max = Math.min(3, albums_count); i < max; i++) {
            final HifiAlbum album = collection.getAlbums().get(i);
            View child = inflater.inflate(R.layout.viper_record_other_banner_album_item, null);
            // Card clicks report the fixed tag "合集" and the singer name, not the adapter's
            // sourceTag.
            child.findViewById(R.id.item_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onRecordMoreClick("合集", v, album, null, collection.getSingerName());
                    }
                }
            });
            ImageView image = (ImageView) child.findViewById(R.id.item_image);
            TextView name = (TextView) child.findViewById(R.id.item_name);
            TextView singerName = (TextView) child.findViewById(R.id.item_singer_name);
            name.setText(album.getAlbum_name());
            singerName.setText(album.getSingername());

            glideManager
                    .load(StringUtils.getSizedImageUrl(album.getCover(), 400))
                    .error(R.drawable.kg_grid_playlist_default_item_icon)
                    .into(image);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onRecordClickExtra("合集", v, album, null, collection.getSingerName());
                    }
                }
            });
            child_views.add(child);
        }
        // Clears any children from the inflated layout before the cards are added.
        album_area.removeAllViews();
        for (int i = 0, max = Math.min(3, albums_count); i < max; i++) {
            // Every card gets itemWidth; all but the first are spaced by sMarginPx on the left.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                lp.leftMargin = sMarginPx;
            }
            child_views.get(i).setFocusable(false);
            child_views.get(i).setClickable(true);
            album_area.addView(child_views.get(i), lp);
        }
        // The colour background shows until the blurred cover replaces it, and stays if the load
        // or blur fails.
        view.setBackgroundResource(R.color.record_banner_area_bg);
        if (collection.getAlbums().size() > 1) {
            // The blur source is the first album's cover URL from DisplayUtils.getSizedImageUrl,
            // requested only when the collection has more than one album.
            loadBlurredCover(position, view, DisplayUtils.getSizedImageUrl(context, collection.getAlbums().get(0).getCover(), 1, false));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The page-level click passes the whole collection in place of an album.
                    clickListener.onRecordClickExtra("合集", v, collection, null, collection.getSingerName());
                }
            }
        });
        return view;
    }

    /**
     * Loads the cover as a bitmap; because both listener methods return true, Glide treats the
     * result as handled and never hands it to the target. Integer.MIN_VALUE in both dimensions is
     * Glide's SIZE_ORIGINAL, so the full-size image is decoded.
     */
    private void loadBlurredCover(final int position, final View view, String url) {
        if (StringUtils.isEmpty(url)) return;

        glideManager.load(url)
                .asBitmap()
                .listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // Load failures are dropped and the page keeps its colour background.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (isValidBitmap(resource)) {
                            applyBlurredBackground(position, view, resource);
                        }
                        return true;
                    }
                })
                .into(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public void unsubscribeAll() {
        SubscriptionUtils.unsubscribe(subscriptions);
    }

    /**
     * Cancels any blur still pending for this position before starting a new one, and clears the
     * slot once the result or an error arrives.
     */
    private void applyBlurredBackground(final int position, final View view, Bitmap bitmap) {
        SubscriptionUtils.unsubscribe(subscriptions[position]);
        try {
            subscriptions[position] = rx.Observable.just(bitmap)
                    .subscribeOn(Schedulers.io())
                    .map(new rx.functions.Func1<Bitmap, Bitmap>() {
                        @Override
                        public Bitmap call(Bitmap bitmap) {
                            // Runs on an io thread, since scaling and blurring are too slow for
                            // the main thread.
                            return blurBitmap(bitmap);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            if (isValidBitmap(bitmap)) {
                                // Runs on the main thread, where the page's background may be
                                // changed.
                                view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                            }
                            SubscriptionUtils.unsubscribe(subscriptions[position]);
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            SubscriptionUtils.unsubscribe(subscriptions[position]);
                        }
                    });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // An out-of-memory error while setting up the chain cancels every pending blur, not
            // just this position's.
            SubscriptionUtils.unsubscribe(subscriptions);
        }
    }

    /**
     * Clamps each side to itemWidth independently and to at least 1px, so the aspect ratio can
     * change: an 800x400 image with itemWidth 293 becomes 293x293, while 100x50 stays 100x50. The
     * scaled copy is blurred with radius 54 and darkened by addColorMask, which passes a null blur
     * result through unchanged.
     */
    public Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                bitmap,
                Math.max(Math.min(bitmap.getWidth(), itemWidth), 1),
                Math.max(Math.min(bitmap.getHeight(), itemWidth), 1),
                true
        );

        Bitmap blurredBitmap = BitmapBlur.blurOrNull(KGCommonApplication.getContext(), scaledBitmap, 54);
        try {
            blurredBitmap = addColorMask(blurredBitmap, Color.parseColor("#33000000"));
        } catch (OutOfMemoryError e) {
            // On out-of-memory the unmasked blur is returned, as in the Throwable branch below.
            e.printStackTrace();
        } catch (Throwable e) {
            // 加遮罩失败时返回未加遮罩的模糊图
        }

        return blurredBitmap;
    }

    private boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        DebugLog.log("qtz", "H5AreaViewPagerAdapter destroyItem position = " + position);
        // Pages are not cached; each removed view is rebuilt by instantiateItem when it is needed
        // again.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Maps the virtual position onto the list: with 5 collections, position 12 gives page 2.
        int realPosition = position % collections.size();
        if (realPosition < 0) {
            realPosition += collections.size();
        }
        DebugLog.log("qtz", "H5AreaViewPagerAdapter instantiateItem position = " + realPosition);
        View view = createBannerView(realPosition);
        if (realPosition < collections.size()) {
            imageViews.size();
        }
        // Detaches the view from any earlier parent before it is added, since a view can only have
        // one parent.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        view.setFocusable(true);
        view.setClickable(true);
        final int pageIndex = realPosition;
        // Returning true consumes every touch that reaches the page itself, so the click listener
        // from createBannerView is not triggered by touches; a release reports the page's
        // collection instead. Album cards are clickable and take touches on them first.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (clickListener != null && collections != null) {
                        clickListener.onRecordClickExtra("合集", view, collections.get(pageIndex), null, collections.get(pageIndex).getSingerName());
                    }
                }
                return true;
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // Zero or one collection is shown as is, without wrap-around, so a single page cannot be
        // swiped.
        if (collections.size() <= 1) {
            return collections.size();
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        // 使 notifyDataSetChanged 时重建所有页面
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }


    /**
     * Returns the bitmap with the colour drawn over it: the bitmap itself when it is mutable,
     * otherwise a mutable copy. A null bitmap stays null.
     */
    private static Bitmap addColorMask(Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        // Drawing the colour with the default blend mode tints the image rather than replacing it.
        Bitmap target = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(target).drawColor(color);
        return target;
    }
}
