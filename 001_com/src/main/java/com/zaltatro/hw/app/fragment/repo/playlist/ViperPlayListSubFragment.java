/*
 * Base fragment for one tab of the playlist screen. It keeps a ListLoadingHelper that switches
 * between loading, content, failed and empty views, and pages a list through hooks that subclasses
 * fill in: getAdapter, loadFirstPage and loadMore. The page, offset, loading and endReached fields
 * are the paging state shared with those subclasses. Scrolling near the end calls loadMore, and
 * tapping the refresh bar restarts from page 1. Tapping a bill calls playBill, which posts to a
 * work-looper handler that loads the bill's songs, then to a creating-thread handler that animates
 * and starts playback.
 */
package com.zaltatro.hw.app.fragment.repo.playlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.netmusic.bills.special.superior.widget.TabListView;
import com.zaltatro.android.netmusic.listing.ListLoadingHelper;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.record.widget.RecordTagAlbumGridView;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ViperPlayListSubFragment extends DelegateFragment implements
        AbsListView.OnScrollListener, ScrollableHelper.ScrollableContainer {

    /**
     * 列表刷新帮助类
     */
    protected ListLoadingHelper listWrapper;

    /**
     * Page counter starting at 1; refreshList resets it to 1, and onLoadStart, onLoadError and
     * onLoadEmpty read it to choose full-screen or footer feedback.
     */
    protected int page = 1;
    protected int offset;

    /**
     * 是否正在请求更新列表
     */
    protected boolean loading = false;

    /**
     * 是否已经到了请求列表的最底部了,没有更多数据了
     */
    protected boolean endReached = false;

    private int[] tempLocation = new int[2];

    /**
     * Bill last passed to playBill; the work-looper handler reads it to build source paths and the
     * recently-played record, so it must be set before messages 6 and 7 run.
     */
    protected Bill currentBill = null;

    /**
     * Created without a looper in onViewCreated, so it runs on the thread that created the view,
     * normally the main thread, where the fly animation and playback start happen.
     */
    private PlaySongsHandler playHandler;
    /**
     * Runs on getWorkLooper(), so song queries and the playlist database write stay off the thread
     * that created the view.
     */
    private BillMessageHandler billHandler;
    protected int firstVisibleItem;

    /**
     * List Footer
     */
    protected View footerView;
    private View moreFooterView;
    protected View progressFooter;

    protected ViperPlayListFragment playListFragment;

    /**
     * Set by playBill; it only decides whether the recently-played record is written after
     * playback starts, not whether playback starts.
     */
    private boolean autoPlay = true;
    /**
     * Filled on the work looper by message 6 and read by playHandler for message 1; it is replaced
     * outright when songs come from convertSongs.
     */
    private List<KGSong> songs = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The handlers must exist before any playBill call, because playBill sends to billHandler
        // without a null check.
        playHandler = new PlaySongsHandler(this);
        billHandler = new BillMessageHandler(getWorkLooper(), this);

        initListView();
    }

    /**
     * create list view associated resources
     */
    protected void initListView() {
        listWrapper = new ListLoadingHelper(this);
        listWrapper.getRefreshBar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
            }
        });
    }

    /**
     * Drops pending bill loads, play requests and play records so none of them start after the
     * view is gone; a message already running still checks isAlive itself.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (billHandler != null) {
            billHandler.removeCallbacksAndMessages(null);
        }

        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Without a network connection it returns at once and leaves the current list and paging state
     * untouched. Otherwise it clears the adapter (when a subclass supplies one), resets paging and
     * shows the full-screen loading view before loadFirstPage.
     */
    protected void refreshList() {
        if (!isNetworkAvailable(true)) {
            return;
        }

        page = 1;
        offset = 0;

        loading = false;
        endReached = false;

        if (getAdapter() != null) {
            getAdapter().clearData();
            getAdapter().notifyDataSetChanged();
        }

        showLoading();
        loadFirstPage();
    }

    /**
     * Assumes the helper's list view is a RecordTagAlbumGridView; if it is another type the cast
     * throws, and it returns null only before initListView has run.
     */
    public RecordTagAlbumGridView getAlbumGridView() {
        if (listWrapper != null) {
            return (RecordTagAlbumGridView) listWrapper.getListView();
        }
        return null;
    }

    public void stopRefreshing() {
        if (listWrapper != null) {
            listWrapper.showContent();
        }
    }

    /**
     * Shows the helper's failed view.
     */
    public void showEmpty() {
        if (listWrapper != null) {
            listWrapper.showFailed();
        }
    }

    public void showLoading() {
        if (listWrapper != null) {
            listWrapper.showLoading();
        }
    }

    /**
     * Shows the helper's empty view.
     */
    public void showError() {
        if (listWrapper != null) {
            listWrapper.showEmpty();
        }
    }

    @Override
    public View getScrollableView() {
        if (listWrapper != null) {
            return listWrapper.getListView();
        }

        return null;
    }

    /**
     * Unlike getAlbumGridView, this checks the type first and returns null when the list is not a
     * TabListView.
     */
    public TabListView getTabListView() {
        if (listWrapper != null && listWrapper.getListView() instanceof TabListView) {
            return (TabListView) listWrapper.getListView();
        }
        return null;
    }

    /**
     * bill ListFragment访问入口
     */
    public void setPlayListFragment(ViperPlayListFragment parent) {
        this.playListFragment = parent;
    }

    /**
     * Must run after initListView, since it calls listWrapper without a null check. Both footers
     * are added and then removed at once, so the list starts with neither; later they come back
     * through showFooterLoading and showMoreView.
     */
    protected void setupFooter() {
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(params);

        progressFooter = footerView.findViewById(R.id.progress_footer);

        // 播放栏显示的状态调整加载更多提示的位置
        if (PlaybackServiceUtil.isStreaming() && PlaybackServiceUtil.getQueueSize() > 0) { //如果底下有播放栏显示
            // This local view hides the progressFooter field but points at the same view, given a
            // 30dp bottom margin when the player bar is shown.
            LinearLayout progressFooter = (LinearLayout) footerView.findViewById(R.id.progress_footer);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = DisplayUtils.dpToPx(30.0F);
            progressFooter.setLayoutParams(layoutParams);
        }

        initMoreView();
        listWrapper.getListView().addFooterView(footerView);
        listWrapper.getListView().addFooterView(moreFooterView);

        hideFooterLoading();
        hideMoreView();
        updateViewMargin();
        listWrapper.getListView().setOnScrollListener(this);
    }

    private void initMoreView() {
        moreFooterView = ViperUtils.createEndOfListView(getContext());
    }

    /**
     * Default hooks for subclasses: no adapter, so refreshList skips clearing, and no page
     * loading.
     */
    public AbstractKGAdapter getAdapter() {
        return null;
    }

    protected void loadFirstPage() {
    }

    protected void loadMore() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads the next page only when the end is near, the network is up, no load is running and the
     * end has not been reached; this class only resets loading and endReached in refreshList and
     * sets neither to true.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (shouldLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount, 0)) {
            if (isNetworkAvailable(true) && !loading && !endReached) {
                loadMore();
            }
        }
    }

    /**
     * Requires setPlayListFragment to have been called, since playListFragment is used without a
     * null check.
     */
    @Override
    public String getSourcePath() {
        return playListFragment.getSourcePath();
    }

    /**
     * Header and footer rows are taken out of the count, so the test uses data rows only. Example
     * with offset 0: 25 items with one footer and no header gives totalCount 24; firstVisibleItem
     * 15 plus 10 visible is 25, which is more than 24, so it returns true if a last child is laid
     * out. A positive firstVisibleInnerOffset makes it fire that many rows earlier.
     */
    protected boolean shouldLoadMore(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount, int firstVisibleInnerOffset) {
        if (!(view instanceof ListView)) {
            return false;
        }
        this.firstVisibleItem = firstVisibleItem;

        ListView listView = (ListView) view;
        int totalCount = totalItemCount - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
        //加载更多按钮可见
        if (totalCount > 0
                && firstVisibleItem + visibleItemCount > totalCount
                - firstVisibleInnerOffset) {
            View lastCell = view.getChildAt(view.getChildCount() - 1);
            return lastCell != null;
        }
        return false;
    }

    protected boolean isNetworkAvailable(boolean shouldToast) {
        return DisplayUtils.isNetworkConnected(getContext());
    }

    /**
     * Removing before adding keeps a single copy and places the loading footer after any
     * end-of-list footer already attached.
     */
    protected void showFooterLoading() {
        listWrapper.getListView().removeFooterView(footerView);
        listWrapper.getListView().addFooterView(footerView);

        if (progressFooter != null) {
            progressFooter.setVisibility(View.VISIBLE);
            LoadingManager.getInstance().startLoading(progressFooter, R.id.scanning_img);
        }
    }

    protected void hideFooterLoading() {
        listWrapper.getListView().removeFooterView(footerView);
    }

    protected void showMoreView() {
        listWrapper.getListView().addFooterView(moreFooterView);
    }

    protected void hideMoreView() {
        listWrapper.getListView().removeFooterView(moreFooterView);
    }

    /**
     * Page 1 replaces the whole list with the loading view, while later pages keep the rows
     * visible and show only the footer spinner; these methods read page but do not change it.
     */
    protected void onLoadStart() {
        if (page == 1) {
            showLoading();
        } else {
            showFooterLoading();
        }
    }

    protected void onLoadError() {
        if (page == 1) {
            showError();
        } else {
            stopRefreshing();
        }
    }

    protected void onLoadEmpty() {
        if (page == 1) {
            showEmpty();
        } else {
            stopRefreshing();
        }
    }

    public void onBillDataReady() {
    }

    public void onBillDataCleared() {
    }

    /**
     * Only the newest request is kept: pending message 6 is removed before the new one is sent.
     * The tapped view travels in msg.obj so the fly animation can start from it. A null bill does
     * nothing, not even the click stat or the toast.
     */
    protected void playBill(String page, Bill bill, View view, boolean shouldPlay) {
        if (bill != null) {
            statBillClick(page, bill.getCollectionName());

            currentBill = bill;
            autoPlay = shouldPlay;

            Message msg = new Message();
            msg.what = 6;
            msg.obj = view;
            msg.arg1 = bill.getCollectionId();
            billHandler.removeMessages(6);
            billHandler.sendMessage(msg);

            if (getContext() != null) {
                showToast(R.string.more);
            }
        }
    }

    /**
     * Sends click event 20216 with a fixed first value, the page as the second and the bill name
     * as the third; statBillShow does the same with event 20217.
     */
    protected void statBillClick(String page, String name) {
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20216)
                .setSvar1("歌单广场").setSvar2(page).setAbsSvar3(name));
    }

    protected void statBillShow(String page, String name) {
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20217)
                .setSvar1("歌单广场").setSvar2(page).setAbsSvar3(name));
    }

    public void onListMotion(MotionEvent ev, int l, int t, int oldl) {
    }

    /**
     * Holds the fragment weakly and ignores messages once it is gone or not alive.
     */
    private class PlaySongsHandler extends Handler {
        private final WeakReference<ViperPlayListSubFragment> fragmentRef;

        public PlaySongsHandler(ViperPlayListSubFragment fragment) {
            fragmentRef = new WeakReference<ViperPlayListSubFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViperPlayListSubFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            // Does nothing when no songs were loaded, so an empty or failed bill query just ends
            // here.
            if (msg.what == 1 && fragment.songs != null && fragment.songs.size() > 0) {
                if (fragment.getContext() == null || fragment.getActivity() == null) {
                    return;
                }

                // The songs are copied to an array before the animation, so later changes to the
                // list do not touch the songs passed to playAll.
                final KGSong[] songArray = new KGSong[fragment.songs.size()];
                fragment.songs.toArray(songArray);

                FlyAnimationUtil.flyFromCenterX(fragment.getContext(), (View) msg.obj, new FlyAnimationUtil.AnimationCallback() {

                    @Override
                    public void onAnimationFinished() {
                        // Starts playing the whole bill from index 0 once the animation ends; the
                        // play record is then queued only when autoPlay was set.
                        PlaybackServiceUtil.playAll(fragment.getContext(), songArray, 0, -3L,
                                fragment.getContext().getPagePath(), fragment.getContext().getMusicFeesDelegate(), true);
                        if (autoPlay) {
                            fragment.reportPlayStat();
                        }
                    }
                });
            }
        }
    }

    private class BillMessageHandler extends Handler {
        /**
         * WeakReference to the outer class's instance.
         */
        private final WeakReference<ViperPlayListSubFragment> fragmentRef;

        public BillMessageHandler(Looper looper, ViperPlayListSubFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<ViperPlayListSubFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ViperPlayListSubFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            // Message 6 loads the bill's songs and passes them on as message 1; message 7 writes
            // the current bill as a recently played playlist.
            switch (msg.what) {
                case 6:
                    int bid = msg.arg1;
                    DebugLog.log("viper_dev", "MSG_PLAY_BILLS id:" + bid);
                    // The list is cleared first so songs from an earlier bill never mix in. If
                    // playListFragment.repository is null, nothing more happens and no playback is
                    // queued.
                    if (songs != null) songs.clear();

                    if (playListFragment.repository != null) {
                        // Tab 1 gets songs from the protocol and gives each one a source path
                        // under the "私人动态" segment. Other tabs query the repository by bill id and
                        // convert the results.
                        if (playListFragment.currentTab == 1) {
                            List<KGSong> tmpSongs = playListFragment.protocol.getSceneSongs(getContext(), bid, "歌单广场");
                            if (tmpSongs != null) {
                                for (KGSong song : tmpSongs) {
                                    song.setSourcePath(playListFragment.storagePath + "/私人动态/" + fragment.currentBill.getCollectionName());
                                    songs.add(song);
                                }
                            }
                        } else {
                            List<HifiSong> tmpSongs = playListFragment.repository.queryHifiSongs(0, 0, -1, bid);
                            songs = convertSongs(tmpSongs);
                        }
                        // The view is passed on unchanged so playHandler can animate from the
                        // tapped item; pending play requests are dropped so only this bill plays.
                        Message m = new Message();
                        m.what = 1;
                        m.obj = msg.obj;
                        fragment.playHandler.removeMessages(1);
                        fragment.playHandler.sendMessage(m);
                    }
                    break;
                case 7:
                    // Builds the record from currentBill, the logged-in user and the size of the
                    // current songs, stamped with the current time, and inserts or updates it in
                    // the playlist database.
                    if (currentBill != null) {
                        AlbumItem item = new AlbumItem();
                        item.setListId(currentBill.getCollectionId());
                        item.setListName(currentBill.getCollectionName());
                        item.setType(2);
                        item.setSource(3);
                        item.setListImg(currentBill.getSizableCover());
                        item.setCollectionId(currentBill.getCollectionId());
                        item.setCreatorId(currentBill.getUserId());
                        item.setCreatorName(currentBill.getUserName());
                        item.setUserId(UserVipHelper.getLoginUserId());
                        item.setListCount(songs.size());
                        item.setLastPlayTime(System.currentTimeMillis());
                        item.setFlag(AlbumItem.DEFAULT_FLAG);
                        item.setRemoteId(currentBill.getCollectionId());
                        PlaylistDao.insertOrUpdatePlaylist(item, true);
                    }
                    break;
            }
        }
    }

    /**
     * Sets the global play source before converting. It returns a new empty list for null or empty
     * input, so songs is never left null. Tab 0 gets the "HiFi精选" path segment and tab 2 gets
     * "VIP专享"; other tabs keep the path from hifiSongToKGSong. It needs currentBill to be non-null
     * whenever songs are present.
     */
    private List<KGSong> convertSongs(List<HifiSong> tmpSongs) {
        UserVipHelper.setPlaySource("发现音乐");
        List<KGSong> mSongs = new ArrayList<>();
        if (tmpSongs == null || tmpSongs.size() == 0) {
            return mSongs;
        }

        for (HifiSong song : tmpSongs) {
            KGSong kSong = HifiProtocol.hifiSongToKGSong(song);
            if (playListFragment.currentTab == 0) {
                kSong.setSourcePath(playListFragment.storagePath + "/HiFi精选/" + currentBill.getCollectionName());
            } else if (playListFragment.currentTab == 2) {
                kSong.setSourcePath(playListFragment.storagePath + "/VIP专享/" + currentBill.getCollectionName());
            }
            mSongs.add(kSong);
        }

        return mSongs;
    }

    /**
     * Only one pending play record is kept; the write itself runs on the work looper.
     */
    public void reportPlayStat() {
        billHandler.removeMessages(7);
        billHandler.sendEmptyMessage(7);
    }

    /**
     * The end-of-list footer is 70dp high while the player bar is shown and 60dp otherwise; before
     * setupFooter creates that footer, nothing changes.
     */
    @Override
    public void updateViewMargin() {
        if (PlaybackServiceUtil.isStreaming() && PlaybackServiceUtil.getQueueSize() > 0) { //如果底下有播放栏显示
            if (moreFooterView != null) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dpToPx(70.0F));
                moreFooterView.setLayoutParams(params);
            }
        } else {
            if (moreFooterView != null) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dpToPx(60.0F));
                moreFooterView.setLayoutParams(params);
            }
        }
    }
}
