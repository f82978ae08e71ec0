/*
 * Shows a paged list of MVs for one category, fetching pages on a handler bound to getLooper() and
 * applying results on a handler bound to the thread that builds the delegate. The first setup in
 * initViews, scrolling within three rows of the bottom, the refresh button and loadData all queue
 * message 0 on loadHandler. That message advances currentPage and fetches through NewClassFetcher
 * (categories 1 to 4, with page 1 tried from MvPageCache first) or HotMvFetcher (category 99). The
 * outcome reaches uiHandler3 as message 1 (error), 2 (items) or 3 (end), which updates the
 * adapter, the footers and the loading, refresh and list views. currentPage, loading, reachedEnd
 * and lastCount are shared by both handlers and decide whether another load may start.
 */
package com.zaltatro.android.mv;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mv.adapter.MvListAdapter;
import com.zaltatro.android.mv.request.HotMvFetcher;
import com.zaltatro.android.mv.request.MvPageCache;
import com.zaltatro.android.mv.request.MvListResponse;
import com.zaltatro.android.mv.request.NewClassFetcher;
import com.zaltatro.android.mymusic.MusicViewDelegate;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.viper.R;

public class MvListDelegate extends MusicViewDelegate implements AdapterView.OnItemClickListener {

    private MvListAdapter adapter;

    /**
     * The parent DelegateFragment when the delegate's fragment is nested in one, otherwise the
     * fragment itself; it supplies the Context and the source path for every fetch.
     */
    private DelegateFragment fragment4;

    private ListView listView;
    private LinearLayout refreshBar;
    private LinearLayout loadingBar;

    private MvListHandler loadHandler;
    private View footerView;
    private View loadingFooter;

    /**
     * One-based number of the page last requested: message 0 raises it before fetching, and the
     * error, end and null-list paths in uiHandler3 lower it again so the next attempt asks for the
     * same page.
     */
    protected int currentPage = 0;
    protected int pageSize = 20;

    /**
     * setCategory appends a category segment to this, and fetchers, the page cache and playback
     * all receive whatever value it holds when they are created.
     */
    private String sourcePath; // 页面路径
    private String categoryPath = ""; // 页面分类路径，如热播，华语，不包含父路径
    private MvPageCache mvLoader;

    /**
     * Set when a load is queued or started and cleared by uiHandler3; while it is set the scroll
     * listener queues nothing.
     */
    private boolean loading = false;
    /**
     * Set once a response shows no further pages, after which scrolling to the bottom no longer
     * queues a load.
     */
    private boolean reachedEnd = false;
    /**
     * Total reported by the last response with items; both fetch methods return early when it
     * equals the adapter count. Starting at -1 keeps the first check from matching an empty
     * adapter.
     */
    private int lastCount = -1;
    /**
     * Chooses the fetch path in loadByCategory: 1 to 4 use NewClassFetcher, 99 uses HotMvFetcher,
     * and any other value, 6 included, fetches nothing and posts nothing to uiHandler3.
     */
    private int category = 1; // 默认华语


    public MvListDelegate(DelegateFragment fragment) {
        super(fragment);
        resolveFragment();
    }

    public DelegateFragment resolveFragment() {

        // Nested pages take the parent's source path, so statistics and playback use the outer
        // page's path rather than the child's.
        if(fragment.getParentFragment() instanceof DelegateFragment ){
            fragment4 = (DelegateFragment) fragment.getParentFragment();
            sourcePath = fragment4.getSourcePath();
        } else {
            fragment4 = fragment;
            sourcePath = fragment4.getSourcePath();
        }
        return fragment4;
    }

    @Override
    protected void onInit() {
        // Resetting to 0 makes the first message 0 request page 1, the only page that reads
        // MvPageCache and schedules the delayed first-page fetch.
        inflateView(R.layout.mv_list_view);
        currentPage = 0;
        // The cache keeps the sourcePath in effect now, so a setCategory call made after onInit
        // only changes the path given to fetchers and playback.
        mvLoader = new MvPageCache(false, fragment4.getContext(), sourcePath);
        initViews();
    }

    private void initViews() {
        // Must run before the next addFooterView call, which would otherwise add a null footer.
        createPlayingBarFooter();
        listView = (ListView) findViewById(R.id.mv_list);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScrollStateChanged(int scrollState) {
                // Image loading by Glide pauses while the finger drags the list (state 1) and
                // resumes when the list is flung (state 2); idle leaves it unchanged.
                if (scrollState == 2) {// 惯性滑动
                    if (DebugLog.enabled) {
                        DebugLog.print("BLUE", "speed state ok");
                    }
                    com.bumptech.glide.Glide.with(fragment).resumeRequests();
                } else if (scrollState == 1) {// 拖动
                    com.bumptech.glide.Glide.with(fragment).pauseRequests();
                    if (DebugLog.enabled)
                        DebugLog.print("BLUE", "speed state too fast");
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes header and footer rows; for example with 21 rows a load is
                    // queued once the last visible position reaches 18.
                    if (view.getLastVisiblePosition() >= view.getCount() - 3) {
                        DebugLog.info(view.getLastVisiblePosition() + "pos | getCount " + view.getCount());
                        if (loading) {
                            return;
                        }
                        if (reachedEnd) {
                            return;
                        }
                        // In offline mode no load is queued, so loading stays false and
                        // currentPage is unchanged.
                        if (NetworkUtils.isBlockedByOfflineMode(fragment4.getContext())) {
                            hideLoadingFooter();
                            DisplayUtils.showOfflineDialog(fragment4.getContext());
                            return;
                        }
                        loading = true;
                        // Removing any pending message 0 before sending keeps at most one load
                        // queued.
                        loadHandler.removeMessages(0);
                        loadHandler.sendEmptyMessage(0);
                    }
                }
            }
        });

        loadingBar = (LinearLayout) findViewById(R.id.loading_bar);
        refreshBar = (LinearLayout) findViewById(R.id.refresh_bar);

        // After an error currentPage has already been stepped back, so this retries the page that
        // failed.
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(fragment4.getContext())) {
                    KGApplication.showMsg(fragment4.getContext().getString(R.string.no_network));
                    return;
                }
                if (!LoginManager.isNetworkAllowed()) {
                    DisplayUtils.showOfflineDialog(fragment4.getContext());
                    return;
                }
                showLoadingState();
                loadHandler.removeMessages(0);
                loadHandler.sendEmptyMessage(0);
            }
        });

        // The list stays hidden behind the loading bar until uiHandler3 shows the list or the
        // refresh bar.
        showLoadingState();

        // 列表到底
        loadingFooter = createLoadingFooter();
        // Both footers are added before setAdapter; the loading footer is then removed again at
        // the end of initViews and only re-added by showLoadingFooter.
        listView.addFooterView(loadingFooter);

        // The first load is queued before the adapter exists; the fetch methods check for a null
        // adapter before reading its count.
        loadHandler = new MvListHandler(getLooper());
        loadHandler.removeMessages(0);
        loadHandler.sendEmptyMessage(0);

        adapter = new MvListAdapter(fragment, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);

        hideLoadingFooter();
    }

    private View createLoadingFooter() {
        LayoutInflater inflater = (LayoutInflater) fragment4.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View llLoadingLayout = inflater.inflate(R.layout.loading_layout2, null);
        return llLoadingLayout;
    }

    /**
     * The playing-bar footer is removed and re-added so the loading footer sits above it; any
     * exception from the list is swallowed.
     */
    private void showLoadingFooter() {
        try {
            loadingFooter.setVisibility(View.VISIBLE);
            listView.removeFooterView(footerView);
            listView.addFooterView(loadingFooter);
            listView.addFooterView(footerView);
        } catch (Exception e) {
        }
    }

    /**
     * Exceptions are swallowed, so calling this when the footer is not attached has no effect.
     */
    private void hideLoadingFooter() {
        try {

            listView.removeFooterView(loadingFooter);
            loadingFooter.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }


    @Override
    public DelegateFragment getFragment() {
        return fragment;
    }

    /**
     * Runs on getLooper(): message 0 loads the next page for the current category, and message 3
     * fetches page 1 again.
     */
    class MvListHandler extends Handler {
        public MvListHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Every message 0 raises currentPage before loading; uiHandler3 lowers it
                    // again on error or at the end.
                    fragment4.waitForFragmentFirstStart();
                    // 加载
                    currentPage++;
                    loading = true;
                    loadByCategory();
                    break;
                case 3: // 只加载第一页
                    // Sent 500 ms after page 1 is loaded; its result is not passed on to
                    // uiHandler3.
                    loadFirstPage();
                    break;
            }
        }

    }


    /** Asks for the list's page; a load still queued (the first, from initViews) is replaced, not doubled. */
    public void loadData() {
        if (loadHandler != null) {
            loadHandler.removeMessages(0);
            loadHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Categories 1 to 4 share one path, and 99 is the hot list; no other value starts a fetch.
     */
    private void loadByCategory() {
        switch (category) {
            case 1:
            case 2:
            case 3:
            case 4:
                loadCategoryPage();
                break;
            case 99:
                loadNetworkPage();
                break;
        }

    }

    /**
     * Always asks for page 1 of the current category with the usual page size.
     */
    private void loadFirstPage() {
        NewClassFetcher newClassFetcher = new NewClassFetcher(fragment4.getContext(), sourcePath);
        newClassFetcher.fetchNewClasses(category, 1, pageSize);
    }

    /**
     * 华语，欧美，日韩，现场
     */
    private void loadCategoryPage() {
        // Skips the fetch once the adapter holds as many items as the last reported total, for
        // example 35 of 35.
        if(adapter!=null){
            if(lastCount==adapter.getCount()){
                return;
            }
        }
        NewClassFetcher newClassFetcher = new NewClassFetcher(fragment4.getContext(), sourcePath);
        MvListResponse resultEntity = null;
        // Page 1 is read from MvPageCache first and fetched only on a cache miss; later pages
        // always go to the network.
        if (currentPage == 1) {
            resultEntity = mvLoader.loadCache(category);
            if (resultEntity == null) {
                resultEntity = newClassFetcher.fetchNewClasses(category, currentPage, pageSize);
            }
            // Whether the page came from cache or network, a single message 3 is queued 500 ms
            // later, replacing any that is still pending.
            loadHandler.removeMessages(3);
            loadHandler.sendEmptyMessageDelayed(3, 500);
        } else {
            resultEntity = newClassFetcher.fetchNewClasses(category, currentPage, pageSize);
        }
        // A response with isHasMore() false goes to message 3 when its list is null or empty and
        // to message 2 otherwise; a null response, or one with isHasMore() true, sends message 1.
        if (resultEntity != null && !resultEntity.isHasMore()) {
            if (resultEntity != null && !resultEntity.isHasMore() && (resultEntity.getMvList() == null || resultEntity.getMvList().size() == 0)) {
                uiHandler3.sendEmptyMessage(3);
            } else {
                // 有至少1个Item
                lastCount = resultEntity.getTotal();
                Message msg = new Message();
                msg.obj = resultEntity;
                msg.what = 2;
                // Drops any result not yet delivered so only the newest page is applied.
                uiHandler3.removeMessages(2);
                uiHandler3.sendMessage(msg);
            }
        } else {
            uiHandler3.sendEmptyMessage(1);
        }
    }

    /**
     * 热播页面
     */
    private void loadNetworkPage() {
        if(adapter!=null){
            if(lastCount==adapter.getCount()){
                return;
            }
        }
        HotMvFetcher hotMvFetcher = new HotMvFetcher(fragment4.getContext(), sourcePath);
        MvListResponse resultEntity = hotMvFetcher.fetchHotMvs(currentPage, pageSize);
        if (resultEntity != null && !resultEntity.isHasMore()) {
            if (resultEntity != null && !resultEntity.isHasMore() && (resultEntity.getMvList() == null || resultEntity.getMvList().size() == 0)) {
                uiHandler3.sendEmptyMessage(3);
            } else {
                // 有至少1个Item
                lastCount = resultEntity.getTotal();
                Message msg = new Message();
                msg.obj = resultEntity;
                msg.what = 2;
                uiHandler3.removeMessages(2);
                uiHandler3.sendMessage(msg);
            }
        } else {
            uiHandler3.sendEmptyMessage(1);
        }
    }


    /**
     * Shown at startup and when refresh is pressed; the list is GONE here but only INVISIBLE in
     * the error state.
     */
    private void showLoadingState() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the delegate, where the views and adapter are changed.
     */
    private Handler uiHandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Error: the page number is stepped back, loading is cleared and the refresh
                    // bar replaces the list.
                    currentPage--;
                    loading = false;
                    showErrorState();
                    break;
                case 2:
                    MvListResponse resultEntity = (MvListResponse) msg.obj;
                    hideLoadingFooter();
                    loading = false;
                    // Items are appended. On page 1 the footer is shown when a full page arrived
                    // (20 of 20). Later pages compare total with pageSize times currentPage: with
                    // total 45, page 2 gives 45 > 40 and shows the footer, and page 3 gives 45 >
                    // 60 false and sets reachedEnd.
                    if (resultEntity != null && resultEntity.getMvList() != null && resultEntity.getMvList().size() > 0) {
                        adapter.addData(resultEntity.getMvList());
                        if (currentPage == 1) {
                            if (resultEntity.getMvList().size() >= pageSize) {
                                showLoadingFooter();
                            }
                            listView.setAdapter(adapter);
                        } else {
                            if (resultEntity.getTotal() > pageSize * currentPage) {
                                showLoadingFooter();
                            } else {
                                reachedEnd = true;
                            }
                            adapter.notifyDataSetChanged();
                        }
                        showListState();
                        ViewUtils.refreshListView(listView);
                    } else if (resultEntity != null && resultEntity.getMvList() != null && resultEntity.getMvList().size() == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // A missing list is treated like an error and the page number is stepped
                        // back.
                        showErrorState();
                        currentPage--;
                    }
                    break;
                case 3: // 到底
                    // End of data: the page number is stepped back and no further scroll loads
                    // start.
                    currentPage--;
                    reachedEnd = true;
                    loading = false;
                    hideLoadingFooter();
                    break;
            }
        }
    };

    /**
     * The refresh bar's button is the only way to load again from this state.
     */
    private void showErrorState() {
        loadingBar.setVisibility(View.INVISIBLE);
        refreshBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    private void showListState() {
        loadingBar.setVisibility(View.INVISIBLE);
        refreshBar.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageChanged(int position) {

    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected void onReady() {

    }

    @Override
    protected void onReadyMessage() {

    }

    @Override
    protected void onNotReadyMessage() {

    }

    @Override
    public void waitForFragmentFirstStart() {

    }

    @Override
    public void downloadMusicWithSelector(KGSong songs, String text) {

    }

    @Override
    public void startFragment(Class<? extends Fragment> cls, Bundle data) {

    }

    public void onShow() {
        if (musicThread != null) {
            pause();
        }
    }

    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Each call appends one more segment to sourcePath, so two calls add two. categoryPath keeps
     * only the new part: from "A", category 99 gives "A/热播" and categoryPath "热播". An unknown
     * category leaves both paths unchanged.
     */
    public void setCategory(int category) {
        String oldPath = sourcePath;
        switch (category) {
            case 1:
                sourcePath += "/华语";
                break;
            case 2:
                sourcePath += "/欧美";
                break;
            case 3:
                sourcePath += "/日韩";
                break;
            case 4:
                sourcePath += "/现场";
                break;
            case 6:
                sourcePath += "/星乐坊";
                break;
            case 99:
                sourcePath += "/热播";
                break;
            default:
                break;
        }
        String p = oldPath + "/";
        if (sourcePath.contains(p)) {
            categoryPath = sourcePath.replace(p, "");
        }
        this.category = category;
    }

    @Override
    public void addIgnoredView(View v) {

    }

    @Override
    public void removeIgnoredView(View v) {

    }

    /**
     * Builds the footer that is kept last in the list, below the loading footer.
     */
    private void createPlayingBarFooter() {
        LayoutInflater inflater = (LayoutInflater) fragment4.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View llSubRoot = inflater.inflate(R.layout.playing_bar_list_footer, null);
        footerView = llSubRoot;
    }

    /**
     * Positions are shifted by the header count. A result of -1 or equal to the adapter count is
     * ignored, and larger values fail the next check, so footer taps do nothing. For example, with
     * no headers and 20 items, tapping position 20 is ignored. A valid tap plays the whole adapter
     * list from that index, passing the mv_page_entry_key argument or -1.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int count = adapter.getCount();
        int tmpPos = position - listView.getHeaderViewsCount();
        if (tmpPos == -1 || tmpPos == count) {
            return;
        }
        if (tmpPos < count) {
            MvPlaybackHelper playbackHelper = new MvPlaybackHelper(fragment4);
            if (DebugLog.enabled) {
                DebugLog.print("PathStat", "统计路径更新-----" + sourcePath);
            }
            int entry = -1;
            if (fragment.getArguments() != null) {
                entry = fragment.getArguments().getInt("mv_page_entry_key", -1);
            }
            playbackHelper.playMvListWithQueue(adapter.getDatas(), sourcePath,
                    tmpPos, categoryPath, entry);

        }
    }

    public ListView getListView() {
        return listView;
    }
}
