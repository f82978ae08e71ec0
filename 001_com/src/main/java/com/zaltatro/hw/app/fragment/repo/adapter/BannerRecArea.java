/*
 * Builds the recommendation banner: a self-scrolling pager whose height follows the screen width,
 * plus a dot indicator driven by BannerIndicatorHelper. setBannerData creates the adapter once and
 * starts the pager deep inside its page range so it can scroll both ways. It also wires scroll and
 * selection callbacks that move the dots and report each shown item to the callback. releaseImages
 * and loadCurrentImage work as a pair through the handler and pendingRefresh: a release clears
 * every image once the section is off screen, and a later load restores the current image and
 * rebinds the rest after a delay.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.hw.app.fragment.repo.RepoItem;
import com.zaltatro.hw.app.fragment.repo.adapter.RecommendAdapter.RecAdapterCallback;
import com.zaltatro.viper.R;

import java.util.List;

public class BannerRecArea extends BaseSectionView implements AutoRunViewPager.OnItemClickListener {
    public AutoRunViewPager viewPager;
    private View mContainerView;
    private FrameLayout indicatorsLayout;
    private FrameLayout indicatorContainer;
    private int targetPosition = -1; // 微调后的滚动停留点
    private int currentIndex; // 当前滚动的真实点
    private BannerViewPagerAdapter bannerAdapter;
    /**
     * This field is static, so every instance shares it and each constructor overwrites it from
     * its own context; bannerPageMargin at the end of the class behaves the same way.
     */
    private static int bannerPadding;
    private List<RepoItem> bannerItems;
    private boolean logEnabled = false; //log开关

    public BannerRecArea(String title, Context context, com.bumptech.glide.RequestManager requestManager, LayoutInflater inflater, RecAdapterCallback listener) {
        super(title, context, requestManager, inflater, listener, R.layout.kg_discovery_rec_area);
        bannerPadding = context.getResources().getDimensionPixelSize(R.dimen.hw_30px_height);
        bannerPageMargin = DeviceUtils.dpToPx(context, 16);
        viewPager = (AutoRunViewPager) findChildView(R.id.kg_discovery_area_banner);
        viewPager.setOnlyClickChildView(true);
        viewPager.setPageMargin(bannerPageMargin);
        // The usable width is the full screen width minus the padding on both sides; it is
        // computed once here and captured by the layout listener.
        int width = context.getResources().getDisplayMetrics().widthPixels - bannerPadding * 2;
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height keeps the pager at 404/660 of its usable width, using integer
                // division; for example, a width of 1020 px gives 412080 / 660 = 624 px. The
                // inequality check stops the listener from re-applying params on every layout
                // pass, since each set requests another layout.
                int h = width * 404 / 660;  //按比例缩放
                if (h != viewPager.getHeight()) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
                    lp.height = h;
                    viewPager.setLayoutParams(lp);
                }
            }
        });
        viewPager.setOffscreenPageLimit(3);
        viewPager.setmAutoRunning(true);
        mContainerView = findChildView(R.id.container_view);
        indicatorsLayout = (FrameLayout) findChildView(R.id.fl_indicators);
        indicatorContainer = (FrameLayout) findChildView(R.id.fl_indicator_container);
    }

    public void setBannerData(final List<RepoItem> datas) {
        // Null or empty data leaves the section unchanged, including any banner already shown.
        if (datas == null || datas.size() == 0) {
            return;
        }

        // Only the first non-empty call builds the adapter and keeps its list. Later calls do not
        // read datas and only reload the current image when a release has left the images cleared.
        if (bannerAdapter == null) {
            bannerItems = datas;
            bannerAdapter = new BannerViewPagerAdapter(context, requestManager, bannerItems, listener, title);
            viewPager.setAdapter(bannerAdapter);
            viewPager.setOffscreenPageLimit(2);
            viewPager.setmAutoRunning(true);
            if (bannerItems.size() < 2) {
                //处理banner数据小于2的情况
                targetPosition = 0;
                indicatorsLayout.setVisibility(View.GONE);
                indicatorContainer.setVisibility(View.GONE);
            } else {
                // The pager starts at page size × 100, which onPageSelected maps back to item 0
                // and which leaves room to scroll backward; for example, 5 items start at page
                // 500.
                targetPosition = datas.size() * 100 + 0;
                indicatorsLayout.setVisibility(View.VISIBLE);
                indicatorContainer.setVisibility(View.VISIBLE);

                // Two items get a narrower 23.5 dp indicator box with the dot row pulled 8 dp
                // left. Three or more items get a 40 dp box with no offset.
                if (bannerItems.size() == 2) {
                    FrameLayout.LayoutParams layoutParamsIC = (FrameLayout.LayoutParams) indicatorContainer.getLayoutParams();
                    layoutParamsIC.width = DisplayUtils.dpToPx(23.5f); //2个点不居中
                    indicatorContainer.setLayoutParams(layoutParamsIC);
                    FrameLayout.LayoutParams layoutParamsIL = (FrameLayout.LayoutParams) indicatorsLayout.getLayoutParams();
                    layoutParamsIL.leftMargin = DisplayUtils.dpToPx(-8);
                    indicatorsLayout.setLayoutParams(layoutParamsIL);
                } else {  //中间位置重置
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) indicatorContainer.getLayoutParams();
                    layoutParams.width = DisplayUtils.dpToPx(40);
                    indicatorContainer.setLayoutParams(layoutParams);
                    FrameLayout.LayoutParams layoutParamsIL = (FrameLayout.LayoutParams) indicatorsLayout.getLayoutParams();
                    layoutParamsIL.leftMargin = 0;
                    indicatorsLayout.setLayoutParams(layoutParamsIL);
                }
            }
            viewPager.setCurrentItem(targetPosition, false);

            // Item 0 is reported here directly; every later page change is reported from
            // onPageSelected.
            if (listener != null) {
                listener.onEvent(title, bannerItems.get(0));
            }

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    if (indicatorsLayout.getVisibility() != View.VISIBLE) {
                        return;
                    }

                    // The indicator moves once per half-page crossing. Trace from target 500: a
                    // drag reports position 500 with offset 0.6, so the target becomes 501 and the
                    // dots slide forward. Dragging back to position 500 with offset 0.4 no longer
                    // matches 501, so the target returns to 500 and the dots slide back. Dragging
                    // backward from 500 reports position 499, and once its offset drops below 0.5
                    // the target becomes 499.
                    if ((position == targetPosition) && (offset > 0.5)) {
                        targetPosition = position + 1;
                        BannerIndicatorHelper.animateIndicator(indicatorsLayout, true);
                    } else if ((position != targetPosition) && (offset < 0.5)) {
                        targetPosition = position;
                        BannerIndicatorHelper.animateIndicator(indicatorsLayout, false);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    logDebug("onPageSelected position = " + position);
                    int realIndex;
                    // This maps the virtual page back to an item index, treating size × 100 as
                    // item 0, using the list from the first call. Below that page, take 5 items at
                    // page 498: (500 − 498) % 5 = 2, then 5 − 2 = 3. Page 495 gives remainder 0,
                    // which becomes 5 − 5 = 0. At or above it, page 507 gives (507 − 500) % 5 = 2.
                    if (position < datas.size() * 100) {
                        realIndex = (datas.size() * 100 - position) % datas.size();
                        realIndex = datas.size() - (realIndex > 0 ? realIndex : datas.size());
                    } else {
                        realIndex = (position - datas.size() * 100) % datas.size();
                    }
                    // Out-of-range results are dropped, so currentIndex and the callback keep
                    // their previous item.
                    if (realIndex < 0 || realIndex >= datas.size()) {
                        return;
                    }
                    currentIndex = realIndex;
                    if (listener != null) {
                        listener.onEvent(title, (Object) bannerItems.get(currentIndex));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            if (pendingRefresh) {
                loadCurrentImage();
            }
        }
    }

    private void logDebug(String msg) {
        // Logging happens only when global debug logging is on and logEnabled is also set;
        // logEnabled starts false, so these calls stay silent by default.
        if (DebugLog.isDebugEnabled() && logEnabled) {
            DebugLog.log(msg);
        }
    }

    /**
     * releaseRunnable sets this flag when it clears the images, and resumeRunnable clears it;
     * while it is true, a repeat setBannerData call reloads the current image.
     */
    private boolean pendingRefresh;

    public void loadCurrentImage() {
        final List<ImageView> images = bannerAdapter != null ? bannerAdapter.getImageViews() : null;
        // currentIndex indexes both the adapter's image list and bannerItems, so each list is
        // bounds-checked before use.
        if (images == null || images.size() <= 0 || currentIndex >= images.size()) {
            return;
        }

        if (images.get(currentIndex) == null) {
            return;
        }

        final List<RepoItem> bannerList = bannerItems;

        if (bannerList == null || currentIndex >= bannerList.size()) {
            return;
        }

        final String bannerUrl = DisplayUtils.getImageUrl(context, bannerItems.get(currentIndex).imageUrl);
        requestManager.load(bannerUrl).error(R.drawable.kg_discovery_recbanner_bg_default).into(images.get(currentIndex));
        // Removing the callback first means repeated loads restart the 1200 ms delay instead of
        // stacking rebinds; when it fires, resumeRunnable rebinds every page through
        // notifyDataSetChanged.
        handler.removeCallbacks(resumeRunnable);
        handler.postDelayed(resumeRunnable, 1200);
    }

    private Handler handler = new Handler();

    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerAdapter != null) {
                logDebug("resumeRunnable notifyDataSetChanged");
                pendingRefresh = false;
                bannerAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Clears every banner image and stops auto-run. It goes ahead only when isInView() returns
     * false.
     */
    private Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            if (isInView()) {
                return;
            }
            // The images are marked as cleared before they are touched, so the next setBannerData
            // call knows to reload.
            pendingRefresh = true;
            final List<ImageView> images = bannerAdapter != null ? bannerAdapter.getImageViews() : null;
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i) != null) {
                        images.get(i).setImageDrawable(null);
                    }
                }
            }

            if (viewPager != null) {
                viewPager.stopAutoRun();
            }
        }
    };

    public void releaseImages() {
        if (handler != null) {
            // Cancelling a pending rebind stops it from refilling images that are about to be
            // cleared, and any queued release is replaced by one new post, so the on-screen check
            // runs later on the handler's thread.
            handler.removeCallbacks(resumeRunnable);
            handler.removeCallbacks(releaseRunnable);
            handler.post(releaseRunnable);
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * 设置banner轮播启动
     *
     * @param running 轮播策略：true/false，启动/停止
     */
    public void setAutoRunning(boolean running) {
        if (viewPager == null) {
            return;
        }
        // Starting needs at least two items, so a single banner never auto-scrolls; stopping is
        // always applied.
        if (running) {
            if (bannerItems == null || bannerItems.size() < 2) {
                return;
            }
            viewPager.setmAutoRunning(true);
            viewPager.startAutoRun();
        } else {
            viewPager.setmAutoRunning(false);
            viewPager.stopAutoRun();
        }
    }

    /**
     * True when there is no container. Also true when the top is above the screen but the bottom
     * still reaches 20dp below the status and action bars. Also true when the top is on screen
     * with more than the playing-bar height plus 20dp left below it. A top at exactly 0 counts
     * as on screen.
     */
    private boolean isInView() {
        if (mContainerView != null) {
            int actionBarHeight = DisplayUtils.getStatusBarHeight(context)
                    + DisplayUtils.getTitleBarHeight();
            int playingBar = DisplayUtils.getDimensionPixelSize(context, R.dimen.kg_playing_bar_min_height);
            int height = context.getResources().getDisplayMetrics().heightPixels;
            int tolerance = DisplayUtils.dpToPx(context, 20);
            int[] pos = new int[2];
            mContainerView.getLocationOnScreen(pos);
            // For example, with a screen height of 2000 px, a playing bar of 150 px and a
            // tolerance of 60 px, a top at 1700 leaves 300 > 210 and counts as in view, while a
            // top at 1800 leaves only 200 and does not.
            if ((pos[1] < 0 && (pos[1] + mContainerView.getHeight() >= (actionBarHeight + tolerance)))
                    || (pos[1] >= 0 && (height - pos[1]) > (playingBar + tolerance))) {
                logDebug("mContainerView isvisible return");
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private static int bannerPageMargin;
}
