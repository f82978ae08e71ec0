/*
 * Builds the recommended-banner carousel. The constructor inflates the layout, sets the page
 * spacing and uses a layout listener to keep the pager height at the banner image ratio.
 * bindBanners installs the adapter once, chooses auto-scroll and how many offscreen pages to keep,
 * sets the start position and attaches a page-change listener. setAutoPlay toggles scrolling
 * later, and it only starts scrolling when at least two banners are stored.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.hw.biz.album.HifiSingerInfo;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class RecordRecommBanner implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;

    /**
     * This field is static, so each construction rewrites the one value that every instance
     * shares. Every layout listener reads whatever was written last.
     */
    private static int bannerMargin;
    public AutoRunViewPager viewPager;
    private RecordRecommBanner2Adapter bannerAdapter;
    private String sourceTag;
    private View rootView;

    private RecordAdapter.RecordClickListener callback;
    private RequestManager requestManager;

    /**
     * Starts as an empty list rather than null, so setAutoPlay(true) before binding simply starts
     * nothing.
     */
    List<HifiSingerInfo> bannerItems = new ArrayList<>();


    public RecordRecommBanner(Context context, String sourceTag, RequestManager requestManager, LayoutInflater inflater,
                              RecordAdapter.RecordClickListener callback) {
        this.context = context;
        this.requestManager = requestManager;
        this.inflater = inflater;
        this.sourceTag = sourceTag;
        this.callback = callback;
        this.bannerMargin = DisplayUtils.dip2px(14.0F);
        rootView = inflater.inflate(R.layout.viper_record_recomm_banner_layout, null);
        viewPager = rootView.findViewById(R.id.record_recomm_viewpager);
        viewPager.setOnlyClickChildView(true);
        viewPager.setPageMargin(bannerMargin);
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // The listener runs after every layout pass. Assigning the height only when it differs
        // stops the passes from feeding each other.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            //按照banner的原始图片比例设置高度，高度已相同时不重复设置
            public void onGlobalLayout() {
                // The 50 is subtracted as raw pixels, while the margin is converted from dp.
                // Example: a 1080 px screen with a 42 px margin gives (1080 - 50 - 84) * 280 / 500
                // = 529 px after integer division.
                int height =  (screenWidth - 50 - 2 * bannerMargin) * 280 / 500;
                int curHeight = viewPager.getHeight();
                if (height != curHeight) {
                    // The cast assumes the pager's parent is a FrameLayout.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
                    layoutParams.height = height;
                    viewPager.setLayoutParams(layoutParams);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        v.getId();


    }

    public View getRootView() {
        return rootView;
    }

    public void bindBanners(List<HifiSingerInfo> banners, int bannerSize) {
        // Only the first non-empty list is bound. Once an adapter is in place, every further call
        // returns here.
        if (banners == null || banners.size() <= 0 || bannerAdapter != null) {
            return;
        }

        bannerItems = banners;

        bannerAdapter = new RecordRecommBanner2Adapter(context, requestManager, bannerItems, callback, sourceTag);
        viewPager.setAdapter(bannerAdapter);
        // A single banner stays still with one offscreen page. Several banners scroll and keep two
        // offscreen pages.
        if (bannerItems.size() == 1) {
            viewPager.setOffscreenPageLimit(1);
            viewPager.setmAutoRunning(false);
        } else {
            viewPager.setOffscreenPageLimit(2);
            viewPager.setmAutoRunning(true);
        }

        if (bannerItems.size() <= 2) {
            viewPager.setCurrentItem(0);
        } else {
            // Example: 3 banners start at position 300, a multiple of the count that lies deep
            // inside the looping range. Two or fewer banners start at 0.
            viewPager.jumpToItem(banners.size() * 100 + 0, false);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                int mItemCount = (banners.size());

                int currentShowIndex = 0;
                if (pos < banners.size() * 100) {
                    int k = (banners.size() * 100 - pos) % banners.size();
                    currentShowIndex = (k > 0) ? (mItemCount - k) : 0;
                } else {
                    currentShowIndex = (pos - banners.size() * 100) % mItemCount;
                }
                if (currentShowIndex >= 0) {
                    banners.size();
                }
            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });

    }

    public void setAutoPlay(boolean autoRun) {
        if (viewPager == null) {
            return;
        }
        if (autoRun) {
            // Auto-scroll starts only with two or more stored banners. Stopping is applied
            // unconditionally.
            if (bannerItems != null && bannerItems.size() >= 2) {
                viewPager.setmAutoRunning(true);
                viewPager.startAutoRun();
            }

        } else {
            viewPager.setmAutoRunning(false);
            viewPager.stopAutoRun();
        }
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
}
