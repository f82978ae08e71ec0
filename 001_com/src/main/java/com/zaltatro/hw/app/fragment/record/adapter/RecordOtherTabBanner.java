/*
 * Builds a banner carousel of singer entries. The constructor inflates the layout, sets up the
 * auto-running pager and keeps its height at the banner image ratio on every layout pass.
 * setBannerItems installs the adapter once, decides whether the pager auto-scrolls and where it
 * starts, and gives the adapter one subscription slot per item. setAutoPlay starts or stops
 * scrolling afterwards. release asks the adapter to unsubscribe everything it holds, so call it
 * when the banner is discarded.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.biz.album.HifiSingerInfo;
import com.zaltatro.viper.R;

import java.util.List;

public class RecordOtherTabBanner implements View.OnClickListener {

    private Context context;
    private int bannerMargin;
    public AutoRunViewPager viewPager;
    private RecordOtherTabBannerAdapter bannerAdapter;
    private String sourceTag;
    private View rootView;

    private RecordAdapter.RecordClickListener callback;
    private RequestManager requestManager;

    private List<HifiSingerInfo> bannerItems;


    public RecordOtherTabBanner(Context context, String sourceTag, RequestManager requestManager, LayoutInflater inflater,
                                RecordAdapter.RecordClickListener callback) {
        this.context = context;
        this.requestManager = requestManager;
        this.callback = callback;
        this.sourceTag = sourceTag;

        rootView = inflater.inflate(R.layout.viper_record_other_tab_banner_layout, null);
        viewPager = rootView.findViewById(R.id.record_other_banner);
        viewPager.setOnlyClickChildView(true);

        bannerMargin = DisplayUtils.dip2px(18.0F);
        viewPager.setPageMargin(bannerMargin);
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // The listener stays registered, so it runs after every layout pass. The comparison below
        // is what stops each pass from requesting yet another layout.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            //按照banner的原始图片比例设置高度，高度已相同时不重复设置
            public void onGlobalLayout() {
                // Example: on a 1080 px screen where dip2px(16) gives 48, (1080 - 96) * 471 / 656
                // = 706 px, because integer division drops the fraction.
                int height = (screenWidth - 2 * DisplayUtils.dip2px(16.0F)) * 471 / 656;
                int curHeight = viewPager.getHeight();
                if (height != curHeight) {
                    // The cast assumes the pager sits in a FrameLayout parent.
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

    public void setBannerItems(List<HifiSingerInfo> items) {
        // Only the first non-empty list takes effect. Once bannerAdapter exists, later calls
        // return here even when they carry new data.
        if (items == null || items.size() <= 0 || bannerAdapter != null) {
            return;
        }
        bannerItems = items;

        bannerAdapter = new RecordOtherTabBannerAdapter(context, requestManager, bannerItems, callback, sourceTag);
        viewPager.setAdapter(bannerAdapter);
        // A single item never auto-scrolls. One offscreen page is kept in both branches.
        if (bannerItems.size() == 1) {
            viewPager.setOffscreenPageLimit(1);
            viewPager.setmAutoRunning(false);
        } else {
            viewPager.setOffscreenPageLimit(1);
            viewPager.setmAutoRunning(true);
        }

        // The array length matches the item count, giving one slot per banner. release clears
        // these slots through the adapter's unsubscribeAll.
        bannerAdapter.subscriptions = new rx.Subscription[bannerItems.size()];

        if (bannerItems.size() <= 2) {
            viewPager.setCurrentItem(0);
        } else {
            // With more than two items the pager starts at a multiple of the count, far from
            // position 0. For example, 5 items start at position 50.
            viewPager.jumpToItem(items.size() * 10 + 0, false);
        }

    }

    public void setAutoPlay(boolean autoRun) {
        if (viewPager == null) {
            return;
        }
        if (autoRun) {
            // Scrolling only starts once setBannerItems has stored at least two items. Stopping
            // works in any state.
            if (bannerItems != null && bannerItems.size() >= 2) {
                viewPager.setmAutoRunning(true);
                viewPager.startAutoRun();
            }

        } else {
            viewPager.setmAutoRunning(false);
            viewPager.stopAutoRun();
        }
    }

    public void release() {
        if (bannerAdapter != null) {
            bannerAdapter.unsubscribeAll();
        }
    }
}
