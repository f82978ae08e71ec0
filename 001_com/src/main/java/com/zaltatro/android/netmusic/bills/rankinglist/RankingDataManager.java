/*
 * Loads a ranking's songs page by page into a ListView. loadPage advances page and calls
 * requestData, which fetches the page on an IO thread. applyResult then runs on the main thread to
 * fill or extend the adapter, pick the footer, and hide the loading bar or show the retry bar. The
 * fields page, loading, loaded and totalCount carry state between calls. attachList must run
 * before the first result arrives, because applyResult uses the list and both footers. cancel
 * drops any pending result.
 */
package com.zaltatro.android.netmusic.bills.rankinglist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.statistics.kpi.FlagTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RankingDataManager {

    private RankingSingleSongFragment fragment;
    private View loadingFooterView;
    private View countFooterView;
    private ListView listView;
    private View loadingBar;
    private View refreshBar;
    private SongListAdapter adapter;
    /**
     * loading blocks overlapping requests, and loaded becomes true once the first page has shown
     * songs.
     */
    private boolean loading = false;
    private boolean loaded = false;
    /**
     * page is increased before a request and decreased on failure, so outside a request it equals
     * the number of pages successfully loaded.
     */
    private int page = 0;
    public NetworkResponse pageInfo = null;
    private int rankType;
    private String rankId;
    private View emptyView;
    private int headHeight;
    private Subscription subscription;

    private int totalCount;


    public RankingDataManager(SongListAdapter adapter, RankingSingleSongFragment fragment, int rankTypeClass, String rankId, View parentView){
        this.rankType = rankTypeClass;
        this.fragment = fragment;
        this.adapter = adapter;
        this.rankId = rankId;
        loadingBar = parentView.findViewById(R.id.loading_bar);
        refreshBar = parentView.findViewById(R.id.refresh_bar);
        emptyView = parentView.findViewById(R.id.head_empty_view);
        // A fixed 240dp reference height that adjustEmptyHeight subtracts from.
        headHeight = DisplayUtils.dip2px(fragment.getContext(), 240.0F);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry button: with nothing loaded it goes through refresh; otherwise it requests
                // the page after the last one that loaded.
                if (page == 0) {
                    refresh();
                } else {
                    loadPage(true);
                }
            }
        });
    }

    public void refresh() {
        // Only starts the first page, and only while nothing has been shown yet.
        if (page <= 0 && !loaded) {
            loadPage(true);
        }
    }

    public void loadPage(boolean isShowLoading) {
        // Caps the number of pages at four. With page at 3 the check passes and page becomes 4;
        // the next call fails the check.
        if (!loading && page <= 3) {
            if (isShowLoading) {
                loadingBar.setVisibility(View.VISIBLE);
                CommonLoadingView loadingView = loadingBar.findViewById(R.id.progress_info);
                loadingView.getLoadingPresenter().startLoading();
            }


            page += 1;
            loading = true;
            requestData();
        }
    }

    private void requestData() {

        // Unsubscribing the previous request discards its result, so only the latest request
        // updates the UI.
        if (subscription != null)
            subscription.unsubscribe();
        if (DisplayUtils.shouldShowPrompt(fragment.getApplicationContext())) {
            DisplayUtils.showLoginDialog(fragment.getContext());
        }
        refreshBar.setVisibility(View.GONE);
        // The emitted rank name is not used by fetchSongs, which computes it again.
        subscription = Observable.just(getRankTypeName(rankType))

                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    public ArrayList<KGSong> fetchSongs(final Object o) {
                        // This runs on the IO thread; page == 1 tells the tracker whether this is
                        // the first page.
                        fragment.trackPageState(page == 1);
                        try {
                            // 查询当前页的排行榜歌曲
                            final BillsInfo billsInfo = RankingSingleSongFragment.requestRankingList(page,
                                    getRankTypeName(rankType),rankId);
                            // A null response is treated as a failure. Returning null sends
                            // applyResult down its failure branch.
                            if (billsInfo == null) {
                                /* 记录请求失败的评率 */
                                final FlagTask flagTask = new FlagTask(fragment.getContext(), 2);
                                StatisticsDispatcher.dispatch(flagTask);
                                return null;
                            }
                            if (fragment.statsTracker != null
                                    && fragment.statsTracker.isReported()) {
                                fragment.statsTracker.reportFeeState(true,
                                        billsInfo.getSongs() != null
                                                && billsInfo.getSongs().size() > 0);
                                fragment.statsTracker.endRequest();
                            }
                            // totalCount and pageInfo are written here on the IO thread, and
                            // totalCount is read later on the main thread in applyResult.
                            totalCount = billsInfo.getTotal();
                            pageInfo = billsInfo.getCallback();
                            ScanUtil.addSongsToList(billsInfo.getSongs(), false);
                            return billsInfo.getSongs();
                        } catch (Exception e) {
                            if (fragment.statsTracker != null
                                    && fragment.statsTracker.isReported()) {
                                fragment.statsTracker.reportNetShare();
                                fragment.statsTracker.reportFeeState(false, false);
                                fragment.statsTracker.endRequest();
                            }
                            return null;
                        }

                    }

                    @Override
                    public Object call(Object o) {
                        return fetchSongs(o);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1(){

                    @Override
                    public void call(Object o) {
                        applyResult((ArrayList<KGSong>)o);
                    }

                    public void applyResult(ArrayList<KGSong> object) {
                        loading = false;
                        // The loading footer is removed before each result so that at most one
                        // footer is added again below.
                        listView.removeFooterView(loadingFooterView);
                        LoadingManager.getInstance().stopLoading(loadingFooterView, R.id.scanning_img);
                        loadingBar.setVisibility(View.GONE);
                        CommonLoadingView loadingView = loadingBar.findViewById(R.id.progress_info);
                        loadingView.getLoadingPresenter().stopLoading();
                        listView.setVisibility(View.VISIBLE);

                        // On failure the page number is rolled back and the retry bar is shown. If
                        // the first page failed, the list is hidden and loaded is cleared so
                        // refresh can try again.
                        if (object == null) { //fail
                            if (page == 1) {
                                listView.setVisibility(View.GONE);
                                loaded = false;
                            }
                            page--;
                            refreshBar.setVisibility(View.VISIBLE);

                            fragment.trackPageExit(false);
                            return;
                        }

                        if (fragment.statsTracker != null
                                && fragment.statsTracker.isReported()) {
                            fragment.trackPageExit(object.size() > 0);
                        }


                        // An empty first page resets page to 0 and leaves loaded false, so a later
                        // refresh will request it again.
                        if (object.size() == 0 && page == 1) {
                            page = 0;
                            fragment.showContent();
                            return;
                        }

                        // The first page replaces the adapter data and attaches the adapter; later
                        // pages are appended.
                        if (page == 1) {
                            loaded = true;
                            adapter.setData(object);
                            listView.setAdapter(adapter);
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.refreshTab(rankType);
                                }
                            });
                            fragment.onListViewAttached(listView);
                        } else {
                            adapter.addData(object);
                            adapter.notifyDataSetChanged();
                        }
                        // Assumes 30 songs per page. With totalCount 75, page 2 gives 60 < 75 and
                        // shows the loading footer. Page 3 gives 90 >= 75 and shows the count
                        // footer, and no more pages are offered.
                        if (page * 30 >= totalCount) {
                            ((TextView) countFooterView
                                    .findViewById(R.id.list_size_text))
                                    .setText("共有" + adapter.getCount() + "首歌曲");
                            addFooter(countFooterView);
                            fragment.getLocationViewDeleagate().setHasMore(false);
                        } else {
                            addFooter(loadingFooterView);
                        }

                        fragment.updateTimeStamp(adapter);

                    }
                });
    }

    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Inflates both footers once; they are reused for every page.
     */
    public void attachList(ListView listView, LayoutInflater inflater) {
        loadingFooterView = inflater.inflate(R.layout.loading_layout2, null);
        countFooterView = inflater.inflate(R.layout.playlist_list_foot, null);
        this.listView = listView;
    }

    public void adjustEmptyHeight(int headHeight) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        // Sets the empty view height to the 240dp reference minus the given header height. For
        // example, 720px minus 200 gives 520px.
        layoutParams.height = this.headHeight - headHeight;
        emptyView.setLayoutParams(layoutParams);
    }

    public void addFooter(View footer) {
        listView.addFooterView(footer);
        // The list delegate is attached again after every footer change.
        fragment.getListDelegate().attachListView(listView);
    }

    public boolean isLoaded() {
        return loaded;
    }

    @RankType
    private String getRankTypeName(int rankType){
        // Maps rank type 1 to month and 2 to all; any other value falls back to day.
        String tag = "day";
        if (rankType == 1){
            tag = "month";
        } else if (rankType == 2){
            tag = "all";
        }
        return tag;
    }

    public @interface RankType {}
}
