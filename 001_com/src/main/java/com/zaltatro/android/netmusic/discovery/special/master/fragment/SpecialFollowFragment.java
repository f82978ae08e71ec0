/*
 * Shows a paged grid of playlists fetched for the entries picked in a follow filter panel, with
 * separate no-login and empty views. After login, a cached list is read on an io thread and shown
 * first. The panel then refreshes, and its listener calls onRefreshData, which runs requestPage,
 * handleEntity and showSpecialList to replace the cache with network page 1. Scrolling to the end
 * loads further pages and drops duplicates. pageIndex, isLoaded, isFirstLoad, selectedIndex and
 * loginChanged are shared between the Rx callbacks on the main thread and the scroll, filter and
 * login events, so each path must leave them consistent.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.android.netmusic.discovery.adapter.SpecialAdapter;
import com.zaltatro.android.netmusic.discovery.banner.DiscoverySpecialManager2;
import com.zaltatro.android.netmusic.discovery.exposure.SpecialExposureCollector;
import com.zaltatro.android.netmusic.discovery.flow.exposure.ExposureTraceTask;
import com.zaltatro.android.netmusic.discovery.flow.widget.listener.ListEndLoadListener;
import com.zaltatro.android.netmusic.discovery.ui.FollowListPanel;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SpecialFollowFragment extends DiscoverySpecialBaseFragment {
    private View noLoginLayout; // 未登录view
    private View emptyLayout; // 空数据

    /**
     * Filter panel listing the follow entries. Its selected ids decide which playlists are
     * fetched, and its refresh result drives every first-page load.
     */
    private FollowListPanel filterPopup;
    /**
     * Inner view of the list footer holding the "more" button. It is visible only after the last
     * page has loaded.
     */
    private View footerView;
    /**
     * The in-flight page request, kept so a newer request can cancel it before it delivers a stale
     * page.
     */
    private Subscription loadSubscription;
    /**
     * Id of the selected panel entry, saved in onHide before a login-driven panel refresh so
     * onRefreshState can find the same entry again by id.
     */
    private long selectedSpecialId = 0L;
    /**
     * Panel position of the active filter. -1 means the "全部" filter; -2 is also treated as
     * cacheable in requestPage.
     */
    private int selectedIndex = -1;
    /**
     * Set by onUserChanged for any non-zero event type, and consumed (reset to false) by the next
     * successful panel refresh.
     */
    private boolean loginChanged = false;
    /**
     * Collects the cache load, page loads and the panel's own requests, so onDestroyView can
     * cancel them all together.
     */
    private RequestManager subscriptionManager = RequestManager.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_special_follow_fragment, container, false);
    }

    /**
     * Exposure collector for grid items, fed by scrollListener. Its source is reset whenever the
     * filter changes.
     */
    private SpecialExposureCollector scrollTracker;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noLoginLayout = view.findViewById(R.id.no_login_layout);
        // The login button opens the login screen with this page's source path.
        noLoginLayout.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), false);
            }
        });
        // Both the no-login and empty layouts carry a "more" button that leads to
        // SpecialMasterFragment.
        bindMoreButton(noLoginLayout.findViewById(R.id.follow_more));

        emptyLayout = view.findViewById(R.id.empty_layout);
        bindMoreButton(emptyLayout.findViewById(R.id.follow_more));

        adapter = new SpecialAdapter(getActivity(), new SpecialAdapter.SpecialAdapterListener() {
            @Override
            public void bindItem(View view, DiscoverySpecialItemEntity.SpecialItem specialItem, int position) {
                SpecialFollowFragment.this.bindItem(view, specialItem, position);
            }

            @Override
            public void onItemClick(DiscoverySpecialItemEntity.SpecialItem specialItem, int position) {
                // Without a network connection a tap only shows a toast and opens nothing.
                if (!DisplayUtils.isNetworkConnected(getContext())) {
                    showToast(R.string.no_network);
                    return;
                }

                if (specialItem != null) {
                    //来源+歌单名，歌单id，位置
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(KGApplication.getContext(), EasyTraceIds.FOLLOW_SPECIAL_ITEM_CLICK
                            , "/歌单/关注/" + specialItem.specialName
                            , String.valueOf(specialItem.specialId)
                            , String.valueOf(position)));

                    //来源+歌单名，歌单id
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(KGApplication.getContext(), EasyTraceIds.FOLLOW_SPECIAL_OPEN
                            , "/歌单/关注/" + specialItem.specialName
                            , String.valueOf(specialItem.specialId)
                            , null));
                }

                // Arguments for the playlist detail page. Keys and constant values are read by
                // SpecialDetailFragment.
                final Bundle bundle = new Bundle();
                bundle.putInt("activity_index_key", 19);
                bundle.putString("title_key", specialItem.specialName);
                bundle.putInt("list_id", specialItem.slId);
                bundle.putString("playlist_name", specialItem.specialName);
                bundle.putInt("source_type", 3);
                bundle.putLong("list_user_id", specialItem.userId);
                bundle.putInt("specialid", specialItem.specialId);
                bundle.putString("global_collection_id", specialItem.globalCollectionId);
                bundle.putInt("list_type", 2);
                bundle.putInt("play_count", (int) specialItem.playCount);
                bundle.putInt("collect_count", specialItem.collectCount);
                bundle.putString("extra_image_url", specialItem.imageUrl);
                // These two keys are written into the host fragment's own arguments rather than
                // the new bundle, so they persist on the host after the detail page opens.
                getHostFragment().getArguments().putString("key_custom_identifier", "歌单/关注/" + getCurrentCategoryTag());
                bundle.putBoolean("from_discovery", true);
                getHostFragment().getArguments().putBoolean("key_identifier_append_title", false);
                startFragment(SpecialDetailFragment.class, bundle);
            }
        }, glideManager);
        adapter.setExpandable(true);
        listView.setGridAdapter(adapter, "GRID");

        // Built with the grid's column count so it can map scroll positions to grid items.
        scrollTracker = new SpecialExposureCollector(listView.getNumColumns());
        scrollTracker.setStatistics(EasyTraceIds.FOLLOW_SPECIAL_EXPOSURE);
        listView.setOnScrollListener(scrollListener);

        // Decides between the no-login view and the cache-then-network load; guarded by firstLoad.
        registerLoginReceiver();

        // One page-show trace per created view. onShow and filter changes report again.
        reportPageShow();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here as well as on each refresh, so the tracker has a source before any data loads.
        // For the "全部" filter the source is getSourcePath() + "/关注".
        updateTrackerSource();
    }

    @Override
    public void onDestroyView() {
        // Ends exposure collection and cancels all pending requests so no callback touches the
        // destroyed views.
        super.onDestroyView();
        if (scrollTracker != null) {
            scrollTracker.complete();
        }
        subscriptionManager.unsubscribeAll();
    }

    @Override
    protected void initList() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The footer is inflated against listView so its layout params fit the list. It starts
        // hidden and is shown by showListState only when all pages are in.
        View view = inflater.inflate(R.layout.kg_special_follow_fragment_footer, listView, false);
        listView.addFooterView(view);
        footerView = view.findViewById(R.id.footer);
        bindMoreButton(footerView.findViewById(R.id.follow_more));
        hideFooter();
    }

    @Override
    public void onShow() {
        reportPageShow();
    }

    /**
     * Makes registerLoginReceiver act only once per fragment instance, even if the view is created
     * again.
     */
    private boolean firstLoad = true;

    /**
     * Without a logged-in user, only the no-login view is shown. Otherwise the cache and network
     * load starts through unregisterLoginReceiver.
     */
    private void registerLoginReceiver() {
        if (!firstLoad)
            return;
        firstLoad = false;
        if (!UserVipHelper.hasLoginUser()) {
            showNoLoginView();
        } else {
            unregisterLoginReceiver();
        }


    }
    /**
     * Also called by onUserLogin. The cache read is started first and runs asynchronously. The
     * panel refresh follows only when canRefresh() allows it, and its result then triggers the
     * first network page through the refresh listener.
     */
    private void unregisterLoginReceiver() {
        getStatusView();
        if (!canRefresh())
            return;
        showLoadingState();
        filterPopup.refresh();
    }

    private void getStatusView() {
        // Reads the saved playlist cache off the main thread and delivers it on the main thread.
        // The subscription is registered so onDestroyView can cancel it.
        Subscription subscription = Observable.just(null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<DiscoverySpecialItemEntity.SpecialItem>>() {
                    @Override
                    public List<DiscoverySpecialItemEntity.SpecialItem> call(Object obj) {
                        return DiscoverySpecialManager2.loadSpecialCache();
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DiscoverySpecialItemEntity.SpecialItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(List<DiscoverySpecialItemEntity.SpecialItem> specialItems) {
                        showCachedSpecials(specialItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the cache read fails, the refresh state is shown only when
                        // checkNetwork(false) returns false. Otherwise the network load is left to
                        // replace the loading view.
                        DebugLog.logError("lzm", e);
                        if (!checkNetwork(false)) {
                            showRefreshState();
                        }
                    }

                    private void showCachedSpecials(List<DiscoverySpecialItemEntity.SpecialItem> specialItems) {
                        if (specialItems != null && !specialItems.isEmpty()) {
                            // isLoaded marks that only cached content is on screen. requestPage
                            // then keeps the list instead of clearing it, and handleEntity resets
                            // the flag after the first network success.
                            isLoaded = true;//视为首次加载数据
                            showSpecialList(specialItems);
                        } else if (!checkNetwork(false)) {
                            showRefreshState();
                        }
                    }
                });

        subscriptionManager.add(subscription);
    }

    @Override
    protected void onRefreshData() {
        // A page needs the panel's selected ids. Until the panel has loaded, the request is
        // skipped and only the footer spinner is hidden.
        if (!filterPopup.isLoaded()) {
            hideFooterLoading();
            return;
        }

        updateTrackerSource();
        // pageIndex 0 makes the next request ask for page 1 and makes showSpecialList clear the
        // adapter. isFirstLoad false hides the "more" footer until the last page arrives.
        isFirstLoad = false;
        pageIndex = 0;
        requestPage(false);
    }

    @Override
    protected void onLoadEnd() {
        requestPage(true);
    }

    /**
     * With isLoadMore false, page 1 is loaded for the current filter. With true, the page after
     * pageIndex is loaded and appended.
     */
    private void requestPage(final boolean isLoadMore) {
        DebugLog.log("lzm", "showDataFromNet-isLoadMore: " + isLoadMore);
        if (isLoadMore) {
            showFooterLoading();
        } else {
            // Cached items stay visible during a refresh. Only a list not backed by cache is
            // cleared and replaced by the loading view.
            if (!isLoaded) {
                adapter.clear();//清空数据
                showLoadingState();
            }
        }

        // Raised while a request is in flight and lowered again in both the success and error
        // paths.
        isEmptyShown = true;

        // 只有"全部"分类的数据才写入缓存
        final boolean shouldCache = selectedIndex == -1 || selectedIndex == -2;

        // Cancelling the previous load keeps a slow earlier response from landing after a filter
        // change or refresh.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, DiscoverySpecialItemEntity>() {
                    @Override
                    public DiscoverySpecialItemEntity call(Object obj) {
                        // Runs on the io thread and reads selectedIndex and pageIndex at that
                        // moment, not when requestPage was called.
                        List<Long> selectedIds = filterPopup.getSelectedIds(selectedIndex);
                        DiscoverySpecialItemEntity entity = DiscoverySpecialManager2.fetchUserSpecials(selectedIds, pageIndex + 1);

                        // Only load-more pages are filtered. Page 1 replaces the adapter contents,
                        // so overlap cannot occur there.
                        if (isLoadMore && entity != null && entity.isSuccess() && adapter != null && entity.specialItems != null && !entity.specialItems.isEmpty()) {
                            //过滤重复歌单，防止出现重复的问题
                            List<DiscoverySpecialItemEntity.SpecialItem> specialItemList = new ArrayList<>(adapter.getItems());
                            // Ids already shown are collected from a copy of the adapter items.
                            // For example, with 5 and 7 on screen and a new page of 7 and 9, only
                            // 9 remains to be added.
                            Set<Integer> set = new HashSet<Integer>();
                            for (DiscoverySpecialItemEntity.SpecialItem item : specialItemList) {
                                if (item != null) {
                                    set.add(item.specialId);
                                }
                            }
                            Iterator<DiscoverySpecialItemEntity.SpecialItem> iterator = entity.specialItems.iterator();
                            while (iterator.hasNext()) {
                                DiscoverySpecialItemEntity.SpecialItem item = iterator.next();
                                if (set.contains(item.specialId)) {
                                    DebugLog.log("lzm", "duplicate special removed: " + item.toString());
                                    iterator.remove();
                                }
                            }
                        }
                        return entity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DiscoverySpecialItemEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(DiscoverySpecialItemEntity entity) {
                        handleEntity(entity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors clear the in-flight flag, then follow the same display rules as
                        // an unsuccessful reply in handleEntity.
                        isEmptyShown = false;
                        DebugLog.logError("lzm", e);
                        // A first-page failure shows the refresh view unless cached "全部" data is
                        // on screen. In that case, as with load-more failures, a toast is shown if
                        // the list has items.
                        if (!isLoadMore && (!isLoaded || !shouldCache)) {
                            showRefreshState();
                        } else if (adapter.getCount() > 0) {
                            showToast("加载失败");
                        }

                        hideFooterLoading();
                    }

                    // Only a successful reply with at least one item advances pageIndex. An empty
                    // or failed reply leaves paging where it was.
                    private void handleEntity(DiscoverySpecialItemEntity entity) {
                        isEmptyShown = false;
                        if (entity != null && entity.isSuccess() && entity.specialItems != null && !entity.specialItems.isEmpty()) {
                            pageIndex++;
                            pageSize = entity.total;
                            // Becomes true when every item up to total is shown. For example, with
                            // total 45: page 1 of 30 gives 45 <= 0+30, false; page 2 of 15 with 30
                            // already shown gives 45 <= 30+15, true, so the "more" footer appears.
                            // On page 1 the adapter count is ignored because showSpecialList
                            // clears it.
                            isFirstLoad = pageSize <= ((pageIndex == 1 ? 0 : adapter.getCount()) + entity.specialItems.size());
                            isLoaded = false;
                            showSpecialList(entity.specialItems);

                            scrollTracker.setStatistics(EasyTraceIds.FOLLOW_SPECIAL_EXPOSURE);

                            // Each successful page is saved under its page index, but only for the
                            // unfiltered selections, so the cache never holds a single entry's
                            // playlists.
                            if (shouldCache) {
                                DiscoverySpecialManager2.saveSpecialCache(pageIndex, entity);
                            }

                            DebugLog.log("lzm", "showDataFromNet: succ");
                        } else {
                            if (!isLoadMore && (!isLoaded || !shouldCache)) {
                                showRefreshState();
                            } else if (adapter.getCount() > 0) {
                                showToast("加载失败");
                            }

                            hideFooterLoading();
                        }
                    }
                });


        subscriptionManager.add(loadSubscription);
    }


    /**
     * Empty input leaves the current list and state untouched. The first network page rebinds the
     * adapter and clears it, dropping cached items. Any other pageIndex appends to the adapter.
     */
    private void showSpecialList(List<DiscoverySpecialItemEntity.SpecialItem> specialItems) {
        if (specialItems == null || specialItems.isEmpty()) {
            return;
        }

        if (pageIndex == 1) {
            listView.setGridAdapter(adapter, "GRID");
            adapter.clear();
        }
        adapter.addItems(specialItems);
        adapter.notifyDataSetChanged();

        showListState();
    }

    @Override
    protected void bindItem(final View view, final DiscoverySpecialItemEntity.SpecialItem data, final int position) {

        // Tracks both the item click and the play event before any checks, so the traces are sent
        // even when playback is then blocked.
        if (data != null) {
            //（前+歌单名 歌单ID 位置）
            BackgroundServiceUtil.trackTask(new ClickTraceTask(KGApplication.getContext(), EasyTraceIds.FOLLOW_SPECIAL_ITEM_CLICK
                    , "/歌单/关注/" + data.specialName
                    , String.valueOf(data.specialId)
                    , String.valueOf(position)));
            //（前+歌单名  歌单ID  null）
            BackgroundServiceUtil.trackTask(new ClickTraceTask(KGApplication.getContext(), EasyTraceIds.FOLLOW_SPECIAL_PLAY
                    , "/歌单/关注/" + data.specialName
                    , String.valueOf(data.specialId)
                    , null));
        }

        // No network means nothing is played.
        if (!DisplayUtils.checkNetworkAvailable(getActivity())) {
            return;
        }

        if (!IpCheckHelper.isIpForbidden()) { // 当前ip被屏蔽
            IpCheckHelper.showForbiddenTip(1001);
            return;
        }

        MediaPathConstants.PathBuilder builder = MediaPathConstants.newPathBuilder();
        // The play source path is set only when sourcePath is present, but playback starts either
        // way.
        if (sourcePath != null) {
            // The path is key_identifier from the host arguments, then "歌单", "关注", the current
            // category tag and the playlist name, rendered from the root.
            String sourceStr = builder.addSegment(getHostFragment().getArguments().getString("key_identifier", ""))
                    .addSegment("歌单")
                    .addSegment("关注")
                    .addSegment(getCurrentCategoryTag())
                    .addSegment(data.specialName).toRootedPath();
            playbackHelper.setSourceTag(sourceStr);
        }
        // Playback starts from the tapped view with the playlist's owner and id. The playlist is
        // then saved as recently played.
        playbackHelper.start(view, data.userId, data.specialId);
        //记录最近播放歌单
        HistoryMainFragment.saveRecentSong(data.globalCollectionId, data.specialId, data.specialName, data.imageUrl, data.slId, data.userId, 0);


    }

    @Override
    protected void initViews(View view) {
        View includePopup = view.findViewById(R.id.kg_special_follow_fragment_popup);
        // The panel is created here and shares subscriptionManager, so its requests are cancelled
        // with the fragment's own.
        filterPopup = new FollowListPanel();
        filterPopup.init(this, includePopup, subscriptionManager);
        filterPopup.setRefreshListener(new FollowListPanel.RefreshListener() {
            @Override
            public void onRefreshState(boolean success) {
                // On failure, an empty list gets the refresh view and a filled list keeps its
                // content with a toast.
                if (!success) {
                    if (adapter.getCount() == 0) {
                        showRefreshState();
                    } else {
                        showToast("加载失败");
                    }
                    return;
                }
                // The flag is read and cleared before the checks, so one login change is handled
                // by exactly one successful refresh.
                boolean aloginChanged = loginChanged;
                loginChanged = false;
                // With no follow entries, there is nothing to fetch. The panel closes and the
                // empty view with its "more" button is shown.
                if (filterPopup.getCount() == 0) {
                    filterPopup.dismissPopup(true);
                    setStatusText(getCurrentFilterName());
                    showEmptyView();
                    return;
                }
                if (!aloginChanged) {
                    onRefreshData();
                    return;
                }
                // After a login change, the entry saved in onHide is looked up by id. Only when it
                // is gone (-1) does the page reset to "全部" and reload.
                selectedIndex = filterPopup.indexOfId(selectedSpecialId);
                filterPopup.updateSelection(selectedIndex);
                if (selectedIndex == -1) {
                    setStatusText(getCurrentFilterName());
                    onRefreshData();
                }
            }

        });
        filterPopup.setItemClickListener(new FollowListPanel.ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View v, int position) {
                // Tapping the active entry, or tapping while canRefresh() is false, only closes
                // the panel.
                if (position != selectedIndex && canRefresh()) {
                    selectedIndex = position;
                    setStatusText(getCurrentFilterName());
                    onRefreshData();

                    boolean isAll = selectedIndex == -1;

                    // svar1 carries "全部" or the entry name. svar2 carries the entry id, and is set
                    // only for a specific entry.
                    ItemTask task = new EasyTraceTask(getContext(), EasyTraceIds.FOLLOW_FILTER_CLICK)
                            .setSvar1(isAll ? "全部" : filterPopup.getItemName(selectedIndex));

                    if (!isAll)
                        task.setSvar2(String.valueOf(filterPopup.getItemIdAt(selectedIndex)));

                    BackgroundServiceUtil.trackTask(task);


                    reportPageShow();
                }
                filterPopup.dismissPopup(true);
            }

        });
    }

    /**
     * Page-show trace with the source path and the current category tag as svar3.
     */
    private void reportPageShow() {
        ExposureTraceTask task = new ExposureTraceTask(getContext(), EasyTraceIds.FOLLOW_PAGE_SHOW);
        task.setSource(getSourcePath());
        task.setSvar3(getCurrentCategoryTag());
        BackgroundServiceUtil.trackTask(task);
    }

    /**
     * Text for the status bar and exposure source: "关注" for the "全部" filter, otherwise the entry's
     * name.
     */
    private String getCurrentFilterName() {
        if (selectedIndex == -1) {
            return getSourceSuffix();
        } else {
            return filterPopup.getItemName(selectedIndex);
        }
    }


    public void bindMoreButton(View footer) {
        bindMoreClick(footer, null);
    }

    /**
     * A null view is ignored. The optional listener runs first, then SpecialMasterFragment opens.
     */
    public void bindMoreClick(View footer, final View.OnClickListener listener) {
        if (footer != null)
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    startFragment(SpecialMasterFragment.class, null);
                }
            });
    }

    /**
     * Drives exposure tracking, end-of-list loading, and pausing of image requests during fast
     * scrolls.
     */
    private AbsListView.OnScrollListener scrollListener = new ListEndLoadListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            scrollTracker.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Loading logic runs only when the base listener's shouldLoadMore check passes for
            // this position.
            if (!shouldLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount))
                return;
            if (canRefresh()) {
                // pageIndex 0 with isLoaded means only the cache is shown. Reaching its end
                // retries the whole first load, first through the panel if the panel has not
                // loaded.
                if (pageIndex == 0 && isLoaded) {
                    if (!filterPopup.isLoaded()) {
                        filterPopup.refresh();
                    } else {
                        showFooterLoading();
                        onRefreshData();
                    }
                    DebugLog.log("lzm", "onScroll-reloadAllData");
                } else if (pageIndex >= 1) {
                    showFooterLoading();
                    onLoadEnd();
                    DebugLog.log("lzm", "onScroll-loadMore");
                }
            } else {
                DebugLog.log("lzm", "onScroll-loadMore1");
                // When refreshing isn't allowed, the spinner is hidden so it doesn't stay on
                // screen.
                hideFooterLoading();
            }
        }


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            scrollTracker.onScrollStateChanged(view, scrollState);
        }

        @Override
        protected boolean isLoadingMore() {
            // Counts as loading while either the "more" footer or footerProgress is visible.
            return footerView != null && footerView.getVisibility() == View.VISIBLE ||
                    footerProgress != null && footerProgress.getVisibility() == View.VISIBLE;
        }

        @Override
        public void onScrollStateChanged(int loadState) {
            // State 2 resumes Glide image requests and state 1 pauses them. Other values leave
            // Glide as it is.
            if (loadState == 2) {
                if (DebugLog.enabled) {
                    DebugLog.log("BLUE", "speed state ok");
                }
                glideManager.resumeRequests();

            } else if (loadState == 1) {
                glideManager.pauseRequests();
                if (DebugLog.enabled) {
                    DebugLog.log("BLUE", "speed state too fast");
                }
            }
        }
    };


    @Override
    protected void onLoadStart() {
        // Ignored once the fragment is no longer alive. Otherwise the filter panel is closed with
        // false passed to dismissPopup.
        if (!isAlive())
            return;
        filterPopup.dismissPopup(false);
    }

    private void updateTrackerSource() {
        scrollTracker.selectSource(getSourcePath() + "/" + getCurrentFilterName());
    }

    /**
     * Without a filter panel or a logged-in user, nothing is done, and hasPrevious() also stops
     * the method. hasNext() only closes the panel.
     */
    @Override
    public void onHide() {
        if (filterPopup == null) return;
        if (!UserVipHelper.hasLoginUser())
            return;
        if (filterPopup.hasPrevious()) {
            return;
        }

        if (filterPopup.hasNext()) {
            filterPopup.dismissPopup(true);
            return;
        }

        // The saved id is cleared, then set again only when a login change will refresh the panel,
        // so onRefreshState looks up a fresh id.
        selectedSpecialId = 0L;
        if (!canRefresh() || !loginChanged) {
            // An empty, loaded panel is left alone. An empty panel not yet loaded is told to show
            // its empty state.
            if (filterPopup.getCount() == 0 && filterPopup.isLoaded())
                return;
            if (filterPopup.getCount() == 0)
                filterPopup.showEmpty();
        } else {
            selectedSpecialId = filterPopup.getItemIdAt(selectedIndex);
            filterPopup.refresh();
        }
        filterPopup.selectPosition(selectedIndex);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Retries the panel load on resume when checkNetwork(false) passes and the panel has not
        // loaded yet.
        if (checkNetwork(false) && !filterPopup.isLoaded()) {
            filterPopup.refresh();
        }
    }

    @Override
    protected int getPosition() {
        return 1;
    }

    @Override
    protected String getSourceSuffix() {
        return "关注";
    }

    //<editor-fold desc="状态变更视图">
    private void showNoLoginView() {
        // Each state view method shows its own layout and hides the others, plus the footer
        // spinner, so only one state is visible at a time.
        noLoginLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        hideFooterLoading();
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        noLoginLayout.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        hideFooterLoading();
    }
    //</editor-fold>

    //<editor-fold desc="footer">
    private void showFooter() {
        footerView.setVisibility(View.VISIBLE);
    }

    private void hideFooter() {
        footerView.setVisibility(View.GONE);
    }
    //</editor-fold>

    //<editor-fold desc="列表刷新状态">
    @Override
    public void showListState() {
        // isFirstLoad is true here once all pages are shown (see handleEntity), and only then is
        // the "more" footer visible.
        super.showListState();
        DebugLog.log("lzm", "showContent-mIsNoMoreData: " + isFirstLoad);
        if (isFirstLoad) {
            showFooter();
        } else {
            hideFooter();
        }
        noLoginLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingState() {
        // Loading and refresh states hide the "more" footer and both overlay layouts so they
        // cannot show through.
        super.showLoadingState();
        hideFooter();
        noLoginLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void showRefreshState() {
        super.showRefreshState();
        hideFooter();
        noLoginLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }
    //</editor-fold>

    //<editor-fold desc="用户登录切换">
    @Override
    public void onUserChanged(FollowChangedEvent2 event) {
        int type = event.getType();

        // Type 0 events are ignored. Any other type marks a change to be handled by the next panel
        // refresh.
        if (type == 0)
            return;

        loginChanged = true;
    }

    @Override
    protected void onUserLogin() {
        // Login runs the same cache-then-panel load used on first display.
        unregisterLoginReceiver();
    }

    @Override
    protected void onUserLogout() {
        // Logout resets the filter to "全部", returns paging to page 0 and invalidates the panel so
        // the next login reloads its entries.
        showNoLoginView();
        selectedIndex = -1;
        isEmptyShown = false;
        pageIndex = 0;
        filterPopup.invalidate();
        setStatusText(getCurrentFilterName());
    }
    //</editor-fold>

    private String getCurrentCategoryTag() {
        String currentCategoryTag = "";
        if (selectedIndex == -1) {
            currentCategoryTag = "全部";
        } else if (selectedIndex >= 0) {
            currentCategoryTag = filterPopup.getItemName(selectedIndex);
        }
        return currentCategoryTag;
    }
}
