/*
 * Drives the MV tab of the Kan video screen on top of KanSpecialVideoFragment. The base class
 * calls the overridden hooks for the data source, the channel grid layout and user actions, and
 * this class answers most of them by sending EasyTraceTask events through BackgroundServiceUtil.
 * The fromYueku flag, read from the arguments in onActivityCreated, is the shared state. It
 * switches path prefixes between "乐库/MV/" and "MV/", suppresses several KAN_MV events, and decides
 * whether loadFirstPage sets up the title bar. rlBackView is found in onViewCreated, which runs
 * before onActivityCreated, so loadFirstPage and onSkinAllChanged can repaint it.
 */
package com.zaltatro.android.app.fanxing.spv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.fanxing.base.channel.ChannelHolder;
import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;
import com.zaltatro.android.app.fanxing.spv.entity.ChannelInfo;
import com.zaltatro.android.app.fanxing.spv.entity.VideoItem;
import com.zaltatro.android.app.fanxing.spv.cache.AdapterRefreshEvent;
import com.zaltatro.android.app.fanxing.spv.cache.EntityResultEvent;
import com.zaltatro.android.app.fanxing.spv.cache.VideoListCache;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.widget.KGGridListView;
import com.zaltatro.android.download.DownloadedMVFragment;
import com.zaltatro.android.mv.MVFirstPlayFragment;
import com.zaltatro.android.mv.MVMainFragment;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * 看界面-MV tab
 */
public class KanMVFragment extends KanSpecialVideoFragment {

    /**
     * Set only in onActivityCreated from the "is_from_yueku" argument. It stays false when there
     * are no arguments or the key is absent, because Bundle.getBoolean defaults to false.
     */
    private boolean fromYueku = false;
    /**
     * May be null if the layout has no rl_back view, so every use checks for null; it is repainted
     * only when fromYueku is true.
     */
    private View rlBackView = null;

    @Override
    protected int getOrderType() {
        return 4;
    }

    @Override
    protected String getStatKey() {
        return "113";
    }

    @Override
    protected ApmDataEnum getApmType() {
        return ApmDataEnum.APM_KAN_ENTER_MV_TAB;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlBackView = findViewById(R.id.rl_back);
    }

    /**
     * Called by the base class to get the list cache; KanSVFragment builds the same cache type
     * with 2 where this tab passes 1.
     */
    @Override
    protected VideoListCache createDataSource() {
        return new VideoListCache(getContext(), 1);
    }

    @Override
    protected void initChannelViews() {
        super.initChannelViews();
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        KGGridListView channelGrid = getChannelGrid();
        // Without a channel grid no footer is added, so neither the first-play entry nor the MV
        // library entry exists.
        if (null == channelGrid) {
            return;
        }
        // Inflated with attachToRoot false because addFooterView does the attaching. The footer's
        // left half opens the first-play page and its right half opens the MV library.
        View footView = getLayoutInflater().inflate(R.layout.kan_mv_category_foot_view, channelGrid, false);
        channelGrid.addFooterView(footView);
        View layoutLeft = footView.findViewById(R.id.layoutLeft);
        View layoutRight = footView.findViewById(R.id.layoutRight);
        layoutLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openFirstPlayPage();
            }
        });
        layoutRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openLibraryPage();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments decide the entry mode. With the 乐库 flag set, the fragment shows its own title
        // bar through loadFirstPage; without arguments all defaults stay.
        Bundle b = getArguments();
        if (b != null) {
            fromYueku = b.getBoolean("is_from_yueku");
            if (fromYueku) {
                loadFirstPage();
            }
        }
    }

    @Override
    protected FrameLayout.LayoutParams computeChannelLayout(List<CategoryItem> items) {
        // Reuses and mutates the grid's current LayoutParams object instead of creating one. It
        // must be a FrameLayout.LayoutParams, or the cast throws ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getChannelGrid().getLayoutParams();
        // Ten or more channels fix the grid height at 174 dp, while nine or fewer let it wrap its
        // content. For example, 10 items get the fixed height and 9 items wrap.
        if (items.size() > 9) {
            lp.height = DeviceUtils.dpToPx(getContext(), 174.0f);
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        return lp;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Re-applies the main page skin background after a skin change, but only in the 乐库 entry,
        // where loadFirstPage painted it in the first place.
        if (fromYueku) {
            if (rlBackView != null) {
                rlBackView.setBackgroundDrawable(SkinEngine.getInstance().getPageBackground(SkinPage.MAIN));
            }
        }
    }

    /**
     * Builds the short source path for the footer clicks from the mode prefix and position. For
     * example, "MV库" gives "MV/MV库" from the tab and "乐库/MV/MV库" from 乐库; an empty position leaves
     * only the prefix.
     */
    private String showRecommendMessage(String position) {
        StringBuilder sb = new StringBuilder();
        sb.append(fromYueku ? "乐库/MV/" : "MV/");
        if (!TextUtils.isEmpty(position)) {
            sb.append(position);
        }
        return sb.toString();
    }

    private void openLibraryPage() {
        // Without a network the click does nothing at all: the channel panel stays open and no
        // event is sent.
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            return;
        }
        dismissChannelPanel(true);

        // The 乐库 entry records a longer path than the tab entry.
        String source = "/MV/MV库";
        if (fromYueku) {
            source = "/乐库/推荐/banner小图2/MV库";
        }
        ChannelInfo channelInfo = getParams();
        // Both events are skipped when getParams returns null. The first passes "MV库" as pre to
        // buildCategoryPath, so the order type is ignored and label "X" gives "MV/MV库/X".
        if (channelInfo != null) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_LIBRARY_CLICK)
                    .setSource(buildCategoryPath("MV库", channelInfo.getOrderType())));
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_SOURCE_CLICK)
                    .setSource(showRecommendMessage("MV库")));
        }

        // The source goes into this fragment's own arguments. MVMainFragment (the MV library tabs) itself gets a null
        // bundle.
        getArguments().putString("key_identifier", source);
        startFragment(MVMainFragment.class, null);
    }

    /**
     * Opens MVFirstPlayFragment with a source path; this list is not reloaded.
     */
    private void openFirstPlayPage() {
        // Uses the same network guard as openLibraryPage, returning before the panel is dismissed.
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            return;
        }

        dismissChannelPanel(true);
        Bundle bundle = new Bundle();


        // Unlike openLibraryPage, this path and the entry key travel in a fresh bundle handed to
        // the started page.
        String refreshSource = "/MV/MV首播";
        if (fromYueku) {
            refreshSource = "/乐库/推荐/banner小图2/MV首播";
        }
        ChannelInfo channelInfo = getParams();
        // With an empty sort label, the first event's path is "MV/首播/全部分类" from the tab or
        // "乐库/MV/首播/全部分类" from 乐库. The second event uses showRecommendMessage("MV首播").
        if (channelInfo != null) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_FIRST_PLAY_CLICK)
                    .setSource(buildCategoryPath("首播", channelInfo.getOrderType())));
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_SOURCE_CLICK)
                    .setSource(showRecommendMessage("MV首播")));
        }

        bundle.putString("source", refreshSource);
        bundle.putInt("mv_page_entry_key", 4);
        startFragment(MVFirstPlayFragment.class, bundle);

    }

    /**
     * Called only from onActivityCreated when fromYueku is true, after onViewCreated has looked up
     * rlBackView.
     */
    private void loadFirstPage() {
        if (fromYueku) {
            if (rlBackView != null) {
                rlBackView.setBackgroundDrawable(SkinEngine.getInstance().getPageBackground(SkinPage.MAIN));
            }
        }

        View titleBar = findViewById(R.id.common_title_bar);
        // A layout without common_title_bar stops here, so the title delegates are never enabled
        // and no title listeners are attached.
        if (titleBar == null) {
            return;
        }
        titleBar.setVisibility(View.VISIBLE);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(getString(R.string.kg_mv_title));
        getTitleDelegate().setMvListener(new TitleBarDelegate.MvListener() {

            @Override
            public void onMvClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_DOWNLOAD_CLICK));
                startFragment(DownloadedMVFragment.class, null);
            }

        });
        getTitleDelegate().setSearchListener(new TitleBarDelegate.SearchListener() {

            @Override
            public void onSearchClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromMV", true);
                startFragment(SearchMainFragment.class, bundle, true);
            }
        });

        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                scrollToTop();
            }
        });
    }


    @Override
    protected void onRefreshRequested() {
        // The category refresh needs channel params to build its path, but the plain
        // KAN_MV_REFRESH event is sent either way.
        ChannelInfo channelInfo = getParams();
        if (channelInfo != null) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_CATEGORY_REFRESH)
                    .setSource(buildCategoryPath("", channelInfo.getOrderType())));
        }
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_REFRESH));

    }

    @Override
    protected void onPageAppended() {
        // Load-more is only counted for the Kan tab entry, not for the 乐库 entry.
        if (!fromYueku) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_LOAD_MORE));
        }
    }

    @Override
    protected void onLoadFirst() {
        // The first-load event follows the same rule as load-more.
        if (!fromYueku) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_LOAD_FIRST));
        }
    }

    /**
     * 观看目录：看/（MV、短片）/分类/推荐,最新,最热
     */
    @Override
    protected void onItemClick(VideoItem item) {
        // No item click is tracked from the 乐库 entry, and that includes the play event.
        if (!fromYueku) {
            // Sorts 4 and 1 get their own events. Every other sort value, not only 3, is counted
            // as 最热.
            if (item.getSort() == 4) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_RECOMMEND_ITEM_CLICK)
                        .setSource(String.format("看/MV/推荐/%s", item.getTitle()))
                        .setSn(getStatTag()));
            } else if (item.getSort() == 1) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_NEWEST_ITEM_CLICK)
                        .setSource(String.format("看/MV/最新/%s", item.getTitle()))
                        .setSn(getStatTag()));
            } else {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_HOTTEST_ITEM_CLICK)
                        .setSource(String.format("看/MV/最热/%s", item.getTitle()))
                        .setSn(getStatTag()));
            }

            // Sends the play event with the item's title as the last path segment.
            reportPlayEvent(item.getSort(), item.getTitle());
        }
    }

    /**
     * The path is "看/", then buildCategoryPath("", sortType), then "/" and the second argument.
     * For example, an empty label, sort 1 and title "T" from the tab give "看/MV/全部分类/最新/T".
     */
    private void reportPlayEvent(int sortType, String audioId) {
        StringBuilder sb = new StringBuilder();
        String categoryName = buildCategoryPath("", sortType);
        sb.append("看/").append(categoryName).append("/").append(audioId);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_ITEM_PLAY)
                .setSource(sb.toString()).setSn(getStatTag()));
    }

    @Override
    protected void onItemAction(VideoItem item) {
        // Skipped when there are no channel params; the path suffix comes from the channel's order
        // type.
        ChannelInfo channelInfo = getParams();
        if (channelInfo != null) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_ITEM_ACTION)
                    .setSource(buildCategoryPath("", channelInfo.getOrderType())));
        }
    }

    @Override
    protected void onSortShown() {
        // Rather than skipping the 乐库 case, this hook sends a different event id for each entry
        // mode.
        if (!fromYueku) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_SORT_SHOW));
        } else {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.YUEKU_MV_SORT_SHOW));
        }
    }

    @Override
    protected void onChannelClick(CategoryItem categoryItem) {
        if (!fromYueku) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_CHANNEL_CLICK));
        }
    }

    /**
     * The sort ids 4, 1 and 3 passed by these three hooks match the buildCategoryPath switch and
     * give the "/推荐", "/最新" and "/最热" suffixes.
     */
    @Override
    protected void onRecommendSelected() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_RECOMMEND_SELECT)
                .setSource(buildCategoryPath("", 4)));
    }

    @Override
    protected void onNewestSelected() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_NEWEST_SELECT)
                .setSource(buildCategoryPath("", 1)));
    }

    @Override
    protected void onHottestSelected() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_HOTTEST_SELECT)
                .setSource(buildCategoryPath("", 3)));
    }

    @Override
    protected void onSortChanged() {
        // Sends KAN_MV_SOURCE_CLICK with the "/推荐" suffix, for example "MV/全部分类/推荐".
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_SOURCE_CLICK)
                .setSource(buildCategoryPath("", 4)));
    }


    @Override
    protected void onVisibleRefresh() {
        // Without channel params, a fixed 全部分类/推荐 path is sent using the application context.
        // Otherwise only order types 4, 1 and 3 send an event, at most one of them, and any other
        // order type sends none.
        ChannelInfo channelInfo = getParams();
        if (channelInfo == null) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.KAN_MV_RECOMMEND_SELECT)
                    .setSource(fromYueku ? "乐库/MV/全部分类/推荐" : "MV/全部分类/推荐"));
            return;
        }

        int orderType = channelInfo.getOrderType();
        if (orderType == 4) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_RECOMMEND_SELECT)
                    .setSource(buildCategoryPath("", orderType)));
        }
        if (orderType == 1) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_NEWEST_SELECT)
                    .setSource(buildCategoryPath("", orderType)));
        }
        if (orderType == 3) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.KAN_MV_HOTTEST_SELECT)
                    .setSource(buildCategoryPath("", orderType)));
        }
    }

    /**
     * Joins the entry prefix, an optional pre segment and the sort label. When getSortLabel is
     * empty, "全部分类" is used instead.
     */
    private String buildCategoryPath(String pre, int statType) {
        String categoryName = getSortLabel();
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = "全部分类";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(fromYueku ? "乐库/MV/" : "MV/");

        // A non-empty pre ignores statType and goes before the label: pre "MV库" with label "X"
        // gives "MV/MV库/X".
        if (!TextUtils.isEmpty(pre)) {
            return sb.append(pre)
                    .append("/")
                    .append(categoryName)
                    .toString();
        } else {
            // Otherwise the label gets a suffix chosen by statType: 1 gives "/最新", 3 "/最热", 4
            // "/推荐", and any other value none. For example, statType 3 with an empty label from 乐库
            // gives "乐库/MV/全部分类/最热".
            sb.append(categoryName);
            switch (statType) {
                case 1:
                    sb.append("/最新");
                    break;
                case 3:
                    sb.append("/最热");
                    break;
                case 4:
                    sb.append("/推荐");
                    break;
                default:
                    break;
            }
            return sb.toString();
        }
    }

    /**
     * Uses the same prefix as buildCategoryPath and showRecommendMessage, so all paths agree on
     * the entry mode.
     */
    @Override
    public String getSourcePath() {
        return fromYueku ? "乐库/MV/" : "MV/";
    }

    /**
     * The three event overloads only forward to the base class handlers.
     */
    @Override
    public void onEventMainThread(AdapterRefreshEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(ChannelHolder event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(EntityResultEvent event) {
        super.onEventMainThread(event);
    }


}
