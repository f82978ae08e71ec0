/*
 * Shows a looping, auto-advancing banner of recommendation items inside the discovery flow
 * fragment and sends taps on its items back to that fragment. attachTo must run first, because it
 * inflates the layout, builds the item adapter and wires the pager and the dot indicator, and the
 * other methods use those fields without null checks. showRecs fills the banner once and defers to
 * showMoreRecs, which wraps the adapter in an infinite-loop pager adapter and resizes the
 * indicator. A tap is dispatched on the item's sort value to open a playlist, an MV, an article or
 * an H5 article, and each of these is followed by a click trace. showLoading and hideLoading start
 * and stop the automatic page turning.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.android.common.widget.infiniteloopvp.InfiniteLoopViewPagerAdapter;
import com.zaltatro.android.mv.MVPlaybackFragment;
import com.zaltatro.android.netmusic.discovery.flow.adapter.DiscoveryFlowBannerAdapter;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.presenter.FlowContract2;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.ArticleExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.MvExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SpecialExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TagExtra;
import com.zaltatro.android.netmusic.discovery.flow.ui.DiscoveryFlowFragment;
import com.zaltatro.common.res.NResources;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.widget.CircleFlowIndicator;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class FlowBannerView implements FlowContract2.FlowView {

    private AutoRunViewPager viewPager;
    private CircleFlowIndicator indicator;

    private DiscoveryFlowBannerAdapter adapter;
    private View rootView;

    private DiscoveryFlowFragment fragment;
    /**
     * This field is static, so every instance in the process shares it. Only the first attachTo
     * call after the class loads applies the default background, and later views keep the
     * background their layout gives them.
     */
    private static boolean backgroundPending = true;

    @Override
    public void attachTo(DiscoveryFlowFragment fragment, ViewGroup container, RequestManager requestManager) {
        this.fragment = fragment;
        adapter = new DiscoveryFlowBannerAdapter(container.getContext(), requestManager);
        // The layout is inflated with attachToRoot false, so the caller must add getView() to the
        // container itself.
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.kg_discovery_rec_banner, container,
                false);

        if (backgroundPending) {
            NResources.getInstance().setBackground(rootView, R.drawable.kg_discovery_recbanner_bg_default);
            backgroundPending = false;
        }

        viewPager = (AutoRunViewPager) rootView.findViewById(R.id.banner_view);
        indicator = (CircleFlowIndicator) rootView.findViewById(R.id.banner_indicator);
        indicator.setCircleFlowIndicatorCommonBitmap(BitmapFactory
                .decodeResource(KGApplication.getContext().getResources(), R.drawable.kg_ic_banner_indicator_common));
        indicator.setCircleFlowIndicatorCurrentBitmap(BitmapFactory
                .decodeResource(KGApplication.getContext().getResources(), R.drawable.kg_ic_banner_indicator_current));
        // The count taken here comes from an adapter that has just been created; showMoreRecs sets
        // it again once items are loaded.
        indicator.setCount(adapter.getCount());
        indicator.setIndicatorPadding(DisplayUtils.dipToPx(KGApplication.getContext(), 3f));
        // The pager asks this listener before it advances to the next page, and it may move on
        // only while fragment.canShowMenu() returns true.
        viewPager.setOnPreNextPageListener(new AutoRunViewPager.PreNextListener() {
            @Override
            public boolean canScrollToNext() {
                return FlowBannerView.this.fragment.canShowMenu();
            }
        });
        viewPager.setOnClickListener(new AutoRunViewPager.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                onBannerClick(v, position);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator follows getRealPos() and not the callback's position argument,
                // because showMoreRecs gives the pager a looping wrapper adapter.
                if (indicator != null && viewPager != null) {
                    indicator.setIndicatorOffset(viewPager.getRealPos());
                }
            }
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Wraps the item adapter so the pager can cycle past the last item; showMoreRecs creates a new
     * wrapper on every call.
     */
    public InfiniteLoopViewPagerAdapter createPagerAdapter(DiscoveryFlowBannerAdapter adapter) {
        return new InfiniteLoopViewPagerAdapter(adapter);
    }

    @Override
    public View getView() {
        // Fails fast if attachTo has not run yet.
        ErrorReporter.checkNotNull(rootView);
        return rootView;
    }

    @Override
    public void showRecs(final ArrayList<TagExtra> recs) {
        // Only the first non-empty load is shown here. Once the adapter holds items, later calls
        // are ignored, and only a direct call to showMoreRecs can replace them.
        if (adapter.getCount() > 0) {
            return;
        }

        if (rootView != null) {
            // Posting runs the refill on the UI thread after the work already queued there has
            // finished.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    showMoreRecs(recs);
                }
            });
        } else {
            showMoreRecs(recs);
        }
    }

    @Override
    public void showMoreRecs(ArrayList<TagExtra> extra) {
        // Replaces the items and then installs a new looping adapter, so the pager rebuilds all of
        // its pages.
        adapter.setItems(extra);
        viewPager.setAdapter(createPagerAdapter(adapter));
        adapter.notifyDataSetChanged();
        // Keeps about half the items alive off screen, and never fewer than one. For example, 5
        // items give 5 / 2 = 2, while 1 item gives 0, which is raised to 1.
        viewPager.setOffscreenPageLimit(Math.max(adapter.getCount() / 2, 1));
        // Returns to the first page and resizes the dot indicator to the new item count.
        viewPager.setCurrentItem(0);
        indicator.setCount(adapter.getCount());
        indicator.requestLayout();
    }

    private void onBannerClick(View view, int position) {
        if (adapter != null) {
            // The position comes from the pager's item-click callback and is used directly as the
            // adapter index.
            TagExtra info = adapter.getItem(position);
            // Sort 1 opens a special playlist, 2 an MV, 3 an in-app article and 4 an H5 article.
            // Any other value does nothing and records no trace.
            switch (info.getSort()) {
                case 1:
                    fragment.openSpecialPlaylist(-1L, (SpecialExtra) info.getExtra());
                    // The trace index joins the position and the item's color string with no
                    // separator, so position 2 with color "x" gives "2x".
                    trackClick(position + "" + info.getColor());
                    break;
                case 2:
                    openMvFromBanner(position, info);
                    trackClick(position + "" + info.getColor());
                    break;
                case 3:
                    fragment.openArticle((ArticleExtra) info.getExtra());
                    trackClick(position + "" + info.getColor());
                    break;
                case 4:
                    fragment.openH5Article((ArticleExtra) info.getExtra());
                    trackClick(position + "" + info.getColor());
                    break;
            }
        }
    }

    /**
     * Does nothing unless the item's extra is an MvExtra. Otherwise it builds a one-item
     * quick-play list from that extra and opens the MV playback fragment.
     */
    public void openMvFromBanner(int position, TagExtra info) {
        if (info != null && info.getExtra() instanceof MvExtra) {
            MvExtra mvExtra = (MvExtra) info.getExtra();

            ArrayList<MV> playlist = new ArrayList<MV>(0);
            MV mv = new MV("");
            mv.setHash(mvExtra.getMvHash());
            mv.setName(mvExtra.getVideoName());
            mv.setRemark(mvExtra.getRemark());
            // The source path is the fragment's source path with the banner position appended to
            // it.
            mv.setSourcePath(fragment.getSourcePath() + "" + position + "");
            mv.setHistoryHeat(mvExtra.getPlayCount());
            mv.setUserId(mvExtra.getUserId());
            mv.setName(info.getColor());

            playlist.add(mv);
            Bundle b = new Bundle();
            b.putBoolean("mv_is_list_data", false);
            b.putBoolean("mv_is_update_data", true);
            // The from-flow flag is added only when the user id is positive; otherwise the key is
            // absent from the bundle.
            if (mvExtra.getUserId() > 0) {
                b.putBoolean("is_from_flow", true);
            }
            // These keys describe the single MV and are read back from the playlist entry just
            // built; playback starts at index 0 of the quick-play list.
            b.putString("mv_hash_key", playlist.get(0).getHash());
            b.putString("mv_filename_key", playlist.get(0).getFilename());
            b.putString("mv_singer_key", playlist.get(0).getSinger());
            b.putInt("mv_bitrate_key", playlist.get(0).getBitrate());
            b.putString("mv_source_key", playlist.get(0).getSource());
            b.putInt("mv_play_pos", 0);
            b.putParcelableArrayList("mv_quick_play_array", playlist);
            b.putBoolean("mv_quick_play", true);
            fragment.startFragmentFromRecent(MVPlaybackFragment.class, b, true);
        }
    }

    @Override
    public void showLoading() {
        // Logs only when DebugLog reports debug mode; the call after it always starts the pager's
        // automatic paging.
        if (DebugLog.isDebug()) {
            DebugLog.e("FlowBannerView", "startRunning");
        }
        viewPager.startAutoRun();
    }

    @Override
    public void hideLoading() {
        if (DebugLog.isDebug()) {
            DebugLog.e("FlowBannerView", "stopRunning");
        }
        // Stops automatic paging until showLoading runs again.
        viewPager.stopAutoRun();
    }

    @Override
    public void applySkin() {
        // do nothing
    }

    /**
     * Sends a banner-click trace whose source is a fixed path prefix followed by the index that
     * onBannerClick builds.
     */
    protected void trackClick(String index) {
        EasyTraceTask task = new EasyTraceTask(FlowTraceEvent.dogBannerClick);
        task.setSource("/乐库/示例号/banner大图/" + index);
        TraceDispatcher.runTask(task);
    }

}
