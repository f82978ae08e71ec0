/*
 * Shows a full-screen, swipeable preview of skin backgrounds. The images come either from a list
 * of URLs passed in the intent (online type) or from two bundled drawables (default type).
 * onCreate sets up the window, finds the views and reads the intent extras. It then builds the
 * adapter over a shared list of image views, loads one image per page, binds the pager and circle
 * indicator, and jumps to the requested page. For online images, Glide fetches each URL as an
 * ARGB_8888 bitmap, and the loading view is hidden once page 0 succeeds or fails. The activity is
 * also the pager's swipe checker, stopping swipes past the first or last page, and tapping any
 * image closes it.
 */
package com.zaltatro.android.skin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.startguide.indicator.CirclePageIndicator;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.skin.widget.SkinPreViewPager;
import com.zaltatro.android.skin.widget.SkinPreviewAdapter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class SkinBgPreviewActivity extends DelegateActivity implements SkinPreViewPager.SwipeChecker {
    /**
     * Values expected under KEY_THEME_TYPE; readIntent, setupViewPager and loadImages only branch
     * on these two.
     */
    public static final int THEME_TYPE_ONLINE = 0;
    public static final int THEME_TYPE_DEFAULT = 2;
    public static final String KEY_DEFAULT_INDEX = "key_default_index";
    public static final String KEY_BG_URLS = "key_bg_urls";
    public static final String KEY_THEME_TYPE = "key_theme_type";
    private SkinPreViewPager viewPager;
    private CirclePageIndicator indicator;
    private SkinPreviewAdapter adapter;
    /**
     * Number of pages, used by the indicator and by canRightSwipe; it stays 0 when the intent has
     * no extras.
     */
    private int imageCount;
    private int defaultIndex;
    /**
     * Width and height of the screen; index 1 (the height) sizes each image view in loadImages.
     */
    private int[] screenSize;
    private ArrayList<String> bgUrls = new ArrayList<>();
    /**
     * One image view per page, where the index equals the page position; the adapter receives this
     * list before loadImages fills it, so the views added later are the pages it shows.
     */
    private final ArrayList<KGImageView> imageViews = new ArrayList<>();
    private int themeType;
    private View loadingView;
    /**
     * Filled only for the default theme type, with the two bundled preview drawables.
     */
    private ArrayList<Drawable> drawables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.kg_skin_img_preview_layout);
        screenSize = DisplayUtils.getScreenSize(KGApplication.getContext());
        // setupViewPager needs both the views found here and the extras read next, so these calls
        // must stay in this order.
        findViews();
        readIntent();
        setupViewPager();
        adapter.notifyDataSetChanged();
    }

    private void setupViewPager() {
        if (themeType == THEME_TYPE_ONLINE) {
            adapter = new SkinPreviewAdapter(imageViews);
            adapter.setData(bgUrls);
        } else if (themeType == THEME_TYPE_DEFAULT) {
            adapter = new SkinPreviewAdapter(imageViews);
            adapter.setData(drawables);
        }
        loadImages();
        // Keeps up to two pages on each side of the current one alive, so the image views built in
        // loadImages are not torn down while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
            }
        });
        viewPager.setAdapter(adapter);

        indicator.setViewPager(viewPager);
        indicator.setSnap(true);
        indicator.setCount(imageCount);
        // Called after setAdapter so the pager can reach defaultIndex; ViewPager clamps an index
        // outside the page range.
        viewPager.setCurrentItem(defaultIndex);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // getInt returns 0 for a missing key, so an intent without KEY_THEME_TYPE is treated
            // as the online type and starts on page 0.
            themeType = intent.getExtras().getInt(KEY_THEME_TYPE);
            defaultIndex = intent.getExtras().getInt(KEY_DEFAULT_INDEX);
            if (themeType == THEME_TYPE_ONLINE) {
                ArrayList<String> urls = intent.getExtras().getStringArrayList(KEY_BG_URLS);
                // A missing URL list becomes an empty list, which gives zero pages instead of a
                // null list in loadImages.
                bgUrls = urls == null ? new ArrayList<String>() : urls;
                imageCount = bgUrls == null ? 0 : bgUrls.size();
            } else if (themeType == THEME_TYPE_DEFAULT) {
                drawables = new ArrayList<>();
                // The default type always previews these two fixed drawables, so imageCount
                // becomes 2.
                drawables.add(getResources().getDrawable(R.drawable.kg_skin_store_preveiew_navigation));
                drawables.add(getResources().getDrawable(R.drawable.kg_skin_store_preveiew_playlist));
                imageCount = drawables.size();
            }
        }
    }

    private void findViews() {
        indicator = findViewById(R.id.skin_preview_bg_indicator);
        viewPager = findViewById(R.id.skin_preview_bg_viewpager);
        // Registers this activity so the pager asks canLeftSwipe and canRightSwipe before allowing
        // a swipe.
        viewPager.setSwipeChecker(this);
        loadingView = findViewById(R.id.loading_view);
    }

    private void loadImages() {
        // Picks the list that matches the theme type, so each URL or drawable gets exactly one
        // page.
        final int count = (themeType == THEME_TYPE_ONLINE ? bgUrls : drawables).size();
        for (int i = 0; i < count; i++) { // Get each of the photos
            Drawable defaultDrawable;
            // Creates a view only when the list has no entry at index i; otherwise the existing
            // view at that index is reused.
            if (imageViews.size() < i + 1 || imageViews.get(i) == null) {
                final KGImageView mImageView = new KGImageView(this);
                mImageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, screenSize[1] - DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext())));
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                imageViews.add(mImageView);
            }
            final KGImageView mImageView = imageViews.get(i);
            // The tag stores the page index so the Glide callbacks can tell whether this view is
            // page 0.
            mImageView.setTag(i);
            // Page 0 gets a fully transparent placeholder; later pages get the default preview
            // drawable, or a semi-transparent black fill if decoding that drawable runs out of
            // memory.
            if (i == 0)
                defaultDrawable = new ColorDrawable(Color.parseColor("#00000000"));
            else {
                try {
                    defaultDrawable = KGApplication.getContext().getResources().getDrawable(R.drawable.skin_preview_default);
                } catch (OutOfMemoryError e) {
                    defaultDrawable = new ColorDrawable(Color.parseColor("#77000000"));
                }
            }
            mImageView.setImageResource(R.drawable.skin_preview_default);

            if (themeType == THEME_TYPE_ONLINE) {
                // asBitmap makes Glide deliver a Bitmap, which is why onResourceReady can cast the
                // untyped resource.
                Glide.with(this)
                        .load(bgUrls.get(i)).asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                        .placeholder(defaultDrawable)
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                                applyBitmap((Bitmap) o, glideAnimation);
                            }

                            public void applyBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Only the first page controls the loading view, so it disappears
                                // once page 0 has an outcome.
                                if (mImageView.getTag() != null && (Integer) mImageView.getTag() == 0) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                // A null or recycled bitmap is shown like a failed load: the
                                // failure image, centered inside on a black background.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    mImageView.setImageBitmap(bitmap);
                                } else {
                                    mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    mImageView.setBackgroundColor(Color.BLACK);
                                    mImageView.setImageDrawable(KGApplication.getContext().getResources()
                                            .getDrawable(R.drawable.skin_preview_load_failed));
                                }

                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                if (mImageView.getTag() != null && (Integer) mImageView.getTag() == 0) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                mImageView.setBackgroundColor(Color.BLACK);
                                mImageView.setImageDrawable(KGApplication.getContext().getResources()
                                        .getDrawable(R.drawable.skin_preview_load_failed));
                            }
                        });


            } else if (themeType == THEME_TYPE_DEFAULT) {
                // Bundled drawables need no loading, so the loading view is hidden at once.
                loadingView.setVisibility(View.GONE);
                mImageView.setImageDrawable(drawables.get(i));

            }
        }

    }

    @Override
    public boolean canLeftSwipe() {
        // Blocks left swipes on the first page.
        return viewPager.getCurrentItem() > 0;
    }

    @Override
    public boolean canRightSwipe() {
        // Blocks right swipes on the last page; with imageCount 0, the last index is -1, so this
        // check never blocks.
        return viewPager.getCurrentItem() != imageCount - 1;
    }
}
