/*
 * Shows one tag's albums in a grid, loaded a page at a time in one of two sort modes, and
 * remembers the chosen mode per tag in a settings string. LoadHandler runs on the work looper:
 * each message 1 fetches page pageNumber (30 albums), appends the result to albums, advances
 * pageNumber and posts message 1 to UiHandler. UiHandler runs on the main thread, copies albums
 * into the adapter and picks the footer or page state. albums, pageNumber, hasMore, noData,
 * isRefreshing and skipNextLoad are shared by both threads. onActivityCreated must build the
 * handlers before anything can queue a load, and onRefreshed restarts paging from page 1.
 */
package com.zaltatro.hw.app.fragment.record.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.WorkerThread;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.discovery.exposure.SpecialExposureCollector;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.record.adapter.RecordTagAlbumAdapter;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.ui.view.ScrollDirectionListener;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class RecordTagDetailSubFragment extends RecordTagDetailBaseFragment {
    /**
     * Exposure collector created in onViewCreated; its source is set to getSourcePath() + "/" +
     * pageKey on every refresh, and it is completed in onDestroyView.
     */
    private SpecialExposureCollector loader;
    private UiHandler uiHandler;
    private LoadHandler loadHandler;
    /**
     * Set from outside and cleared as soon as a content or failure state is shown.
     */
    private boolean pendingRefresh;

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * Starts a reload from page 1 unless a fetch is running; the worker sets isRefreshing only for
     * the duration of fetchAlbums.
     */
    public void restoreSortMode() {
        if (!this.isRefreshing) {
            onRefreshed(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_record_tag_detail_sub_fragment, container, false);
    }

    /**
     * Queues a tracking task carrying the parent's title and page key, with svar3 set to the
     * clicked album's name.
     */
    private void reportClick(String svar3){
        BackgroundServiceUtil.trackTask(
                new ItemTask(getContext(), EasyTraceEvent.EVENT_20210)
                        .setFt(parentFragment.title)
                        .setSvar1(parentFragment.title + "")
                        .setSvar2(parentFragment.pageKey)
                        .setAbsSvar3(svar3)
        );
    }

    /**
     * Stores the sort mode per tag as "tagId,sortMode" entries separated by ';'.
     */
    private void saveTabSelection() {
        String sortStr = CommonSettingPrefs.getInstance().getRecordSortType();
        int secondTagIdNew = RecordTagDetailFragment.secondTagId;
        // With nothing stored yet, the string becomes a single entry, e.g. tag 12 in mode 2 gives
        // "12,2".
        if (TextUtils.isEmpty(sortStr)) {
            String newSortStr = "" + secondTagIdNew + "," + sortMode;
            CommonSettingPrefs.getInstance().setRecordSortType(newSortStr);
        } else {
            // Example with stored "12,2;15,3" and sortMode 2: for tag 15 the loop rewrites that
            // entry, giving "12,2;15,2"; for tag 20 no entry matches, so ";20,2" is appended,
            // giving "12,2;15,3;20,2".
            if (sortStr.contains(";")) {
                String[] originFindArray = sortStr.split(";");
                boolean isTagExist = false;
                StringBuilder newSortMode = new StringBuilder();
                for (int i = 0; i < originFindArray.length; i++) {
                    String sortItem = originFindArray[i];
                    if (!TextUtils.isEmpty(sortItem)) {
                        if (sortItem.contains(",")) {
                            String[] findTagArray = sortItem.split(",");
                            // Tag ids are matched as strings against the part before the comma.
                            if (("" + secondTagIdNew).equals(findTagArray[0])) {
                                isTagExist = true;
                                sortItem = findTagArray[0] + "," + sortMode;
                            }
                        }
                    }
                    // Entries are appended in their original order, empty ones included, and
                    // joined with ';' only between them. This keeps every separator in place when
                    // an entry is rewritten.
                    newSortMode.append(sortItem);
                    if (i != originFindArray.length - 1) {
                        newSortMode.append(";");
                    }
                }
                if (isTagExist) {
                    sortStr = newSortMode.toString();
                } else {
                    sortStr += ";" + secondTagIdNew + "," + sortMode;
                }
            } else if (sortStr.contains(",")) {
                String[] findTagArray = sortStr.split(",");
                if (("" + secondTagIdNew).equals(findTagArray[0])) {
                    sortStr = findTagArray[0] + "," + sortMode;
                } else {
                    sortStr += ";" + secondTagIdNew + "," + sortMode;
                }
            }
            CommonSettingPrefs.getInstance().setRecordSortType(sortStr);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The collector must exist before onActivityCreated calls setLoaderSource, which runs
        // after this method.
        loader = new SpecialExposureCollector(3);
        newSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new tab selects mode 2 and the hot tab below selects mode 3. Tapping the tab
                // already selected does nothing; otherwise the mode is saved for this tag, the
                // tabs are redrawn and the list reloads from page 1.
                if (sortMode == 2) return;
                sortMode = 2;
                saveTabSelection();
                updateSortTabs();
                onRefreshed(true);
            }
        });
        hotSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortMode == 3) return;
                sortMode = 3;
                saveTabSelection();
                updateSortTabs();
                onRefreshed(true);
            }
        });
        albumGrid.setOnGridItemClickListener(new ViperGridView.OnGridItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Checks run in order: network, then login, then that the index is within the
                // albums the adapter holds.
                if (!DisplayUtils.isNetworkAvailable(getContext()))
                    showToast(R.string.no_network);
                else if (!LoginManager.isLoggedIn())
                    DisplayUtils.showLoginDialog(getContext());
                else if (index < adapter.getAlbums().size()) {
                    HifiAlbum album = (HifiAlbum) adapter.getItem(index);
                    if (album == null) return;
                    Bundle bundle = new Bundle();
                    bundle.putString("apm_from_page_source","search");
                    bundle.putInt("albumid", album.getAlbum_id());
                    bundle.putString("time", album.getPublish_date());
                    bundle.putString("singer", album.getAuthor_name());
                    bundle.putString("mTitle", album.getAlbum_name());
                    bundle.putString("mTitleClass", album.getAlbum_name());
                    bundle.putInt("singerid", album.getAuthor_id());
                    bundle.putBoolean("statis_from_search_ke",false);
                    bundle.putInt("album_count",album.getHeat());
                    String sortTypeString = "";
                    if (sortMode == 2) {
                        sortTypeString = "";
                    } else {
                        sortTypeString = "";
                    }
                    // The play path and key_identifier are built from the same string: parent
                    // source path, page key, a sort segment, the album name, then "##" and the
                    // category id.
                    ViperUtils.setPlayPath(parentFragment.getSourcePath()+"/"+parentFragment.pageKey+"/"+sortTypeString+"/"+album.getAlbum_name()+"##"+categoryId);
                    reportClick(album.getAlbum_name());
                    bundle.putString("key_identifier",parentFragment.getSourcePath()+"/"+parentFragment.pageKey+"/"+sortTypeString+"/"+album.getAlbum_name()+"##"+categoryId);
                    startFragment(AlbumDetailFragment.class, bundle);
                }
            }
        });
        albumGrid.setOnScrollListener(new ScrollDirectionListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollDirectionChanged(int direction) {
            }

            @Override
            public void onScrollToBottom() {
                super.onScrollToBottom();
                // Nothing loads once hasMore is false. Otherwise the next page is queued one
                // second later, and scheduleDelayedLoad drops any message already pending, so
                // repeated bottom events within that second lead to one fetch.
                if (hasMore) {
                    showLoadingFooter();
                    scheduleDelayedLoad();
                }
            }
        });
    }

    private boolean loadScheduled = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Mirrors the visibility hint into a field of this class.
        visibleToUser = isVisibleToUser;
    }

    protected boolean visibleToUser = false;
    protected String keyword = "";

    protected RecordTagAlbumAdapter.AlbumItemListener imageLoadListener;

    protected void createAdapter(RecordTagAlbumAdapter.AlbumItemListener itemListener, RequestManager requestManager) {
        adapter = new RecordTagAlbumAdapter(getContext());
    }

    @Override
    protected void loadData() {
        // Only builds the adapter; fetching starts from onActivityCreated.
        imageLoadListener = new RecordTagAlbumAdapter.AlbumItemListener() {
        };
        createAdapter(imageLoadListener, requestManager);
    }

    private int pageSize = 3;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // UiHandler takes the looper of the thread that creates it, the main thread here.
        // LoadHandler is bound to the work looper, so fetches run off the main thread. Both must
        // exist before startLoading, because onRefreshed does nothing while loadHandler is null.
        uiHandler = new UiHandler(this);
        loadHandler = new LoadHandler(getWorkLooper(), this);
        setLoaderSource();
        showLoadingState();
        startLoading();
    }

    @Override
    public void onDestroyView() {
        // Queued messages are removed before super.onDestroyView, so a pending message 1 cannot
        // push data into a grid whose view has been destroyed.
        cancleHandler(loadHandler);
        removeUiCallbacks();
        super.onDestroyView();
        if (loader != null) loader.complete();
        albumGrid.removeOnLayoutChangeListener(layoutChangeListener);
    }

    public void removeUiCallbacks() {
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Called on the main thread after each UI message 1. If the last fetch returned nothing, the
     * failure state appears only when the adapter holds no albums. Otherwise the adapter is
     * refreshed, and an empty adapter still leads to the failure state through initStateHelper.
     */
    protected void initFooterView() {
        removeLoadingFooter();
        if (this.noData) {
            if (adapter.getAlbums() == null || adapter.getAlbums().size() == 0) {
                showFailureState();
            } else {
                showContentState();
            }
        } else {
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                initStateHelper();
            } else {
                showContentState();
            }
        }
    }

    @Override
    public void showContentState() {
        super.showContentState();
        if (pendingRefresh) {
            setPendingRefresh(false);
        }
    }

    @Override
    public void showFailureState() {
        super.showFailureState();
        if (pendingRefresh) {
            setPendingRefresh(false);
        }
    }

    protected void initStateHelper() {
        showFailureState();
    }

    @Override
    protected void onRefreshed(boolean visiable) {
        if (loadHandler != null) {
            noData = false;
            hasMore = true;
            pageNumber = 1;
            setLoaderSource();
            // If a fetch is in flight, its result belongs to the old query, so the worker is told
            // to drop it rather than append it to the fresh list.
            if (isRefreshing) skipNextLoad = true;
            albums = new ArrayList<>();
            adapter.clearAlbums();
            adapter.notifyDataSetChanged();
            loadHandler.removeMessages(1);
            loadHandler.sendEmptyMessage(1);
        }
    }

    private void setLoaderSource() {
        loader.selectSource(this.getSourcePath() + "/" + parentFragment.pageKey);
    }

    /**
     * Replaces any queued load with one delivered after 1000 ms.
     */
    private void scheduleDelayedLoad() {
        if (loadHandler != null) {
            loadScheduled = false;
            loadHandler.removeMessages(1);
            loadHandler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    private boolean skipNextLoad;
    private boolean noData = false;
    public List<HifiAlbum> albums = new ArrayList<>();

    /**
     * Without network, UI message 1 is posted so the current (empty) data produces a failure or
     * content state. With network, restoreSortMode queues the first page.
     */
    protected void startLoading() {
        if (!this.checkNetwork(false)) {
            if (isAlive() && uiHandler != null) {
                uiHandler.removeMessages(1);
                uiHandler.sendEmptyMessage(1);
            }
        } else {
            restoreSortMode();
        }
    }

    @WorkerThread
    protected List<HifiAlbum> fetchAlbums() {
        try {
            RecordTagDetailFragment.sortType = sortMode;
            return HifiProtocol.getHifiAlbumsByTagId(this.categoryId, "", sortMode, this.pageNumber, 30, null, 0L);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }

    @Override
    public int getThisPage() {
        return 6;
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive, and ignores messages once
     * it is gone or no longer alive. Message 1 pushes albums into the adapter and updates the
     * footer or state; message 2 shows the end-of-list footer.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<RecordTagDetailSubFragment> a;

        public UiHandler(RecordTagDetailSubFragment fragment) {
            this.a = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordTagDetailSubFragment fragment = this.a.get();
            if (fragment != null && fragment.isAlive()) {
                switch (msg.what) {
                    case 1: {
                        if (!fragment.noData && fragment.albums != null && fragment.albums.size() != 0) {
                            if (fragment.pageNumber == 1) {
                                fragment.adapter.clearAlbums();
                            }

                            // The adapter receives a separate copy, not the list the worker thread
                            // keeps appending to.
                            ArrayList<HifiAlbum> dataList = new ArrayList<HifiAlbum>(fragment.albums);
                            fragment.adapter.setAlbums(dataList);
                            fragment.adapter.notifyDataSetChanged();
                        }
                        fragment.initFooterView();
                        break;
                    }
                    case 2: {
                        fragment.showEmptyFooter();
                        break;
                    }
                }
            }
        }
    }

    private int unusedCounter = 0;
    private int totalPages = 1;
    /**
     * Written on the worker thread and read there before message 1 is posted, hence volatile.
     */
    volatile boolean dataLoaded = false;

    /**
     * Runs on the work looper, holds the fragment weakly, and blocks in waitForFragmentFirstStart
     * before handling each message.
     */
    private static class LoadHandler extends Handler {
        private final WeakReference<RecordTagDetailSubFragment> a;

        public LoadHandler(Looper looper, RecordTagDetailSubFragment fragment) {
            super(looper);
            this.a = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordTagDetailSubFragment fragment = this.a.get();
            if (fragment != null && fragment.isAlive()) {
                fragment.waitForFragmentFirstStart();
                switch (msg.what) {
                    case 1: {
                        // Once the last page has been seen, further load messages are ignored
                        // until onRefreshed sets hasMore again.
                        if (!fragment.hasMore) {
                            if (DebugLog.isDebug) DebugLog.d("BLUE", "work get no more data");
                            return;
                        }

                        // With no network, no fetch is made; UI message 1 redraws the state from
                        // the albums already held.
                        if (!fragment.checkNetwork(false)) {
                            if (fragment.isAlive() && fragment.uiHandler != null) {
                                fragment.uiHandler.removeMessages(1);
                                fragment.uiHandler.sendEmptyMessage(1);
                            }
                            return;
                        } else {
                            if (DebugLog.isDebug) DebugLog.d("BLUE", "work get special data page: " + (fragment.pageNumber + 1));
                            // isRefreshing is true only while fetchAlbums runs, so restoreSortMode
                            // and onRefreshed can tell that a request is in flight.
                            fragment.isRefreshing = true;
                            List<HifiAlbum> newAlbums = fragment.fetchAlbums();
                            // Page count is albumTotal divided by 30, rounded up: 61 albums give
                            // (61 + 29) / 30 = 3 pages, and 0 gives 0.
                            fragment.totalPages = (HifiProtocol.albumTotal + 30 - 1) / 30;
                            fragment.isRefreshing = false;
                            // A refresh arrived during the fetch. The result is dropped without
                            // advancing pageNumber or notifying the UI, and the message 1 that
                            // onRefreshed queued loads page 1 instead.
                            if (fragment.skipNextLoad) {
                                fragment.skipNextLoad = false;
                                return;
                            }

                            fragment.dataLoaded = true;
                            if (newAlbums != null && newAlbums.size() > 0) {
                                fragment.noData = false;
                                if (newAlbums != null && newAlbums.size() == 0 || newAlbums == null && fragment.pageNumber > 0) {
                                    fragment.hasMore = false;
                                    fragment.uiHandler.removeMessages(2);
                                    fragment.uiHandler.sendEmptyMessage(2);
                                } else if (fragment.pageNumber >= fragment.totalPages) {
                                    fragment.hasMore = false;
                                    fragment.uiHandler.removeMessages(2);
                                    fragment.uiHandler.sendEmptyMessage(2);
                                } else {
                                    fragment.hasMore = true;
                                }

                                fragment.albums.addAll(newAlbums);
                                if (DebugLog.isDebug) {
                                    DebugLog.d("BLUE", "special data got");
                                }
                            } else {
                                // A null or empty page only marks noData and leaves hasMore
                                // unchanged; initFooterView then shows the failure state if the
                                // adapter is empty.
                                fragment.noData = true;
                            }
                            // pageNumber advances after every fetch that is kept, including an
                            // empty one.
                            fragment.pageNumber++;
                            if (fragment.isAlive() && fragment.uiHandler != null && fragment.dataLoaded) {
                                fragment.uiHandler.removeMessages(1);
                                fragment.uiHandler.sendEmptyMessage(1);
                            }
                            break;
                        }

                    }
                    case 2: {
                        handleLoadFinished(fragment);
                    }
                }
            }
        }

        private void handleLoadFinished(RecordTagDetailSubFragment fragment) {

        }
    }


}
