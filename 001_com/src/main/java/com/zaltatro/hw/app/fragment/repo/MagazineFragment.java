/*
 * Shows a paged list of magazine entries for three categories picked by tabs, and opens a detail
 * page when an entry is tapped. Loading runs in two steps. loadData posts a message to
 * workHandler, which fetches one page synchronously through the repository. It then hands the
 * result to fragmentHandler, which switches between the loading, list, empty, no-network and
 * timeout layouts and appends rows. Each fetch is tagged with a key from requestCounter, so late
 * responses are dropped. The onRequest callback cancels any repository task whose id is not the
 * latest key. pageStats times the page from onCreate until the first update.
 */
package com.zaltatro.hw.app.fragment.repo;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.login.LoginManager;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.apm.MagazineStats;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.hw.app.fragment.repo.adapter.MagazineAdapter;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.MagazineRepository;
import com.zaltatro.hw.biz.repo.api.MagazineApi;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.hw.biz.repo.request.CancellableRequest;
import com.zaltatro.hw.biz.repo.entity.MagazineEntity;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Implements RequestListener so that the repository can hand back the cancellable task it creates
 * for each fetch; see onRequest.
 */
public class MagazineFragment extends DiscoverySubFragmentBase implements CancellableRequest.RequestListener {
    private final static String TAG = MagazineFragment.class.getSimpleName();

    //消息类型
    private final static int MSG_VIEW_SHOW_TIMEOUT = 3;
    /**
     * WORK codes are handled only by workHandler, and VIEW/UI codes only by fragmentHandler.
     * Because of this, MSG_VIEW_SHOW_NONETWORK and MSG_WORK_UPDATE_MAGAZINE_LIST can share the
     * value 6 without clashing. A code must never be sent to the other handler.
     */
    private final static int MSG_WORK_LOAD_MAGAZINE_LIST = 4;
    private final static int MSG_VIEW_SHOW_LOADING = 5;
    private final static int MSG_VIEW_SHOW_NONETWORK = 6;
    private final static int MSG_WORK_UPDATE_MAGAZINE_LIST = 6;
    private final static int MSG_UI_ADD_NO_MORE = 7;
    private final static int MSG_UI_ADD_LOAD_MORE = 8;
    private final static int MSG_VIEW_SHOW_EMPTY = 9;
    private final static int MSG_VIEW_SHOW_LIST = 16;
    private final static int MSG_UI_LOAD_MORE_LIST = 17;

    //杂志分类
    private final static int CATEGORY_RECOMMEND = 1;
    private final static int CATEGORY_NEW = 2;
    private final static int CATEGORY_HOT = 3;

    private int categoryType = CATEGORY_RECOMMEND;
    private boolean loadingMore = false;
    /**
     * The next page number to fetch, starting at 1. It is incremented only when a non-empty page
     * is appended on fragmentHandler, and reset to 1 by reloadData.
     */
    private int page = 1;
    /**
     * Set when a page returns fewer rows than HifiProtocol.defaultPageSize. While it is true,
     * every loadData call returns at once, reload included, until reloadData clears it.
     */
    private boolean noMoreData = false;
    /**
     * Key of the most recent fetch. It stays -1 until the first fetch. Responses and tasks
     * carrying any other key are treated as stale.
     */
    private long requestKey = -1;
    /**
     * Guards the requestKey check and the currentRequest swap in onRequest.
     */
    private final byte[] lock = new byte[0];
    /**
     * Created lazily on the first fetch with a start value of 1000, so the first key is 1000, the
     * next 1001, and so on.
     */
    private AtomicLong requestCounter;
    private CancellableRequest currentRequest;
    private MagazineRepository repository;
    private MagazineAdapter adapter;
    private FragmentHandler fragmentHandler;
    private WorkHandler workHandler;

    //控件
    private ListView listView;
    private View loadingFooter;
    private View loadMoreFooter;
    private View loadingBar;
    private TextView emptyText;
    private View noNetworkLayout;
    private View timeoutLayout;
    private View emptyLayout;
    private TextView recommendTab;
    private TextView newTab;
    private TextView hotTab;
    private ImageView backToTopButton;
    /**
     * Set in onFragmentResume and read in onFragmentPause to work out how many seconds the page
     * was shown.
     */
    private long resumeTime;//记录启动时间
    /**
     * Static, so it is shared by every instance. The recommend and new tab handlers set it, and it
     * is used only as a label in tracking events.
     */
    public static String category = "推荐";
    protected MagazineStats pageStats;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //开始统计数据
        pageStats = new MagazineStats(ApmDataEnum.APM_HIFI_REPO_MAGAZINE);
        pageStats.start();
        pageStats.setType(1);
    }

    /**
     * Does anything only while the stats are running, and then clears the running flag. Later
     * pages and reloads therefore never finish the timing a second time.
     */
    private void finishStats(boolean p_bIsFromCache) {
        if (pageStats != null && pageStats.isRunning()) {
            pageStats.setFromCache(p_bIsFromCache);
            pageStats.finish();
            pageStats.setRunning(false);
        }
    }

    private void pauseStats() {
        if (pageStats != null && pageStats.isRunning()) {
            pageStats.pause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hw_magazine_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handlers and adapter must exist before initViews, which attaches the adapter, and
        // before loadData, which posts to workHandler.
        repository = new MagazineApi();
        fragmentHandler = new FragmentHandler(this);
        // This handler runs on the looper from getWorkLooper, and fetchMagazines is called
        // synchronously on that looper. fragmentHandler, by contrast, is bound to the looper of
        // the thread running this method.
        workHandler = new WorkHandler(getWorkLooper(), this);
        adapter = new MagazineAdapter(getContext());
        initViews();
        loadData(true);
    }

    /**
     * With reload true, any footers are hidden and arg1 is set to 1, which makes the worker show
     * the full-screen loading view. With reload false, this is a load-more request, and it is sent
     * only if no load-more is already in flight. Any caller that wants a fresh first page must
     * clear noMoreData beforehand, as reloadData does.
     */
    private void loadData(boolean reload) {
        DebugLog.debug(TAG, "loadData");
        if (noMoreData) {
            return;
        }
        // Pauses the screen timing and opens a load interval, which the worker closes with
        // endLoad.
        if (pageStats != null && pageStats.isRunning()) {
            pauseStats();
            pageStats.beginLoad();
        }
        // Drops a load request that is still queued, so rapid calls collapse into one fetch.
        workHandler.removeMessages(MSG_WORK_LOAD_MAGAZINE_LIST);
        if (reload) {
            loadMoreFooter.setVisibility(View.GONE);
            loadingFooter.setVisibility(View.GONE);
            Message.obtain(workHandler, MSG_WORK_LOAD_MAGAZINE_LIST, 1, 0).sendToTarget();
        } else {
            // loadingMore is cleared again by the show methods and by the stale-response branch.
            // Until then, further scroll-triggered calls are ignored.
            if (!loadingMore) {
                loadMoreFooter.setVisibility(View.VISIBLE);
                loadingFooter.setVisibility(View.VISIBLE);
                loadingMore = true;
                Message.obtain(workHandler, MSG_WORK_LOAD_MAGAZINE_LIST).sendToTarget();
            }
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.magazine_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DataCollector.getForeCollector().onClick(view);
                } catch (Throwable e) {
                }
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.no_network);
                } else if (!LoginManager.isAvailable()) {
                    DisplayUtils.showOfflineDialog(getContext());
                } else {
                    // Positions reported by the ListView count header rows as well, so the header
                    // count is subtracted to get the adapter index. For example, with one header,
                    // position 3 becomes entry 2.
                    int clickPosition = position - listView.getHeaderViewsCount();
                    MagazineEntity magazineEntity = adapter.getEntity(clickPosition);
                    DebugLog.debug(TAG, "position:" + position + " clickPosition:" +
                            clickPosition + " magazineEntity:" + magazineEntity);
                    // This guard also rejects taps on footer rows, where getEntity yields nothing
                    // or the index runs past the adapter.
                    if (magazineEntity != null && clickPosition < adapter.getCount()) {
                        // Stops a running fling before the page opens.
                        listView.smoothScrollBy(0, 0);
                        Bundle bundle = new Bundle();
                        if (!TextUtils.isEmpty(magazineEntity.getUrl())) {
                            bundle.putString("web_url", magazineEntity.getUrl());
                        }
                        if (!TextUtils.isEmpty(magazineEntity.getTitle())) {
                            // When the entry has a title, the page title is set to a fixed string
                            // resource rather than the entry's own title. The entry title goes
                            // only into share_title.
                            bundle.putString("web_title", getString(R.string.music_maganize));
                        }
                        if (!TextUtils.isEmpty(magazineEntity.getShareImage())) {
                            // The share image URL is rewritten to request a size of 400 before it
                            // is passed on.
                            bundle.putString("share_image", ViperUtils.applySizeToUrl(magazineEntity.getShareImage(), 400));
                        }
                        bundle.putString("share_title", magazineEntity.getTitle());
                        bundle.putString("share_content", magazineEntity.getShareContent());
                        bundle.putBoolean("felxo_fragment_has_title_menu", false);
                        //分享业务埋点
                        ViperUtils.setPlayPath(ViperUtils.getPlayPath());
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MAGAZINE_ITEM_CLICK).setFo(ViperUtils.getPlayPath()));
                        startFragment(MagazineDetailFragment.class, bundle);
                    }
                }
            }
        });
        // loadMoreFooter is the spinner row labelled "more", shown when further pages may follow.
        // loadingFooter, on the next line, holds the no-more view that MSG_UI_ADD_NO_MORE
        // attaches.
        loadMoreFooter = createLoadingFooter();

        loadingFooter = ViperUtils.createNoMoreView(getContext());

        loadingBar = findViewById(R.id.loading_bar);
        //无网络显示
        noNetworkLayout = findViewById(R.id.no_network_layout);
        //网络超时显示
        timeoutLayout = findViewById(R.id.network_timeout_layout);
        //不包含数据
        emptyLayout = findViewById(R.id.common_empty);
        emptyText = (TextView) emptyLayout.findViewById(R.id.empty_result_text);
        emptyText.setText(R.string.hw_magazine_empty_tips);
        // Tapping this button retries only if the network is up; otherwise it shows a toast and
        // leaves the no-network layout in place.
        Button checkNetworkBtn = (Button) findViewById(R.id.btn_network_connect);
        checkNetworkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable e) {
                }
                if (DisplayUtils.isNetworkAvailable(getContext())) {
                    loadData(true);
                } else {
                    DisplayUtils.showNoNetworkToast(getContext());
                }
            }
        });
        View retryConnectButton = findViewById(R.id.btn_retry_connect);
        retryConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable e) {
                }
                loadData(true);
            }
        });

        //初始化tab
        initTabs();

        //返回顶部按钮
        backToTopButton = (ImageView) findViewById(R.id.back_to_top);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable e) {
                }
                // Jumps to the first row and hides the button only when the list has rows to jump
                // to.
                if (listView != null && listView.getCount() > 0) {
                    listView.setSelection(0);
                    backToTopButton.setVisibility(View.GONE);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checks run only when a fling starts or scrolling stops, not on every scroll
                // frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The list counts as at the top only when row 0 is the first visible row and
                    // its top edge is at or below the list's top padding.
                    if (listView.getChildCount() > 0 && listView.getFirstVisiblePosition() == 0 &&
                            listView.getChildAt(0).getTop() >= listView.getPaddingTop()) {
                        backToTopButton.setVisibility(View.GONE);
                    } else {
                        backToTopButton.setVisibility(View.VISIBLE);
                    }
                    // getCount includes header and footer rows. For example, with 20 entries and
                    // one footer, the count is 21, so the next page is requested once position 20
                    // (the footer) is visible.
                    if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                        loadData(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    @SuppressLint("InflateParams")
    private View createLoadingFooter() {
        // Inflated without a parent because the view is later added as a list footer, which
        // supplies its own layout params.
        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);
        TextView progressInfo = (TextView) loadingView.findViewById(R.id.progress_info);
        progressInfo.setText(R.string.more);
        return loadingView;
    }

    @SuppressLint("InflateParams")
    private void initTabs() {
        // The recommend tab starts highlighted to match the initial categoryType of
        // CATEGORY_RECOMMEND.
        View parent = findViewById(R.id.header_view);
        recommendTab = (TextView) parent.findViewById(R.id.magazine_recommend);
        recommendTab.setTextColor(getResources().getColor(R.color.list_item_selected_txt_color));
        recommendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable e) {
                }
                // Tapping the tab that is already selected does nothing, so no reload or tracking
                // event is fired.
                if (categoryType == CATEGORY_RECOMMEND)
                    return;
                categoryType = CATEGORY_RECOMMEND;
                category = "推荐";
                recommendTab.setTextColor(getResources().getColor(R.color.list_item_selected_txt_color));
                newTab.setTextColor(getResources().getColor(R.color.hw_album_tags_title_default));
                hotTab.setTextColor(getResources().getColor(R.color.hw_album_tags_title_default));

                // Clears the list and restarts at page 1 for the new categoryType before the
                // tracking calls run.
                reloadData();

                UmengUtils.onEvent(getContext(), "magazine_recommand");
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MAGAZINE_TAB_CLICK)
                        .setFo("/HiFi乐库/杂志tab/杂志/" + MagazineFragment.category).setSvar1(MagazineFragment.category));

            }
        });

        newTab = (TextView) parent.findViewById(R.id.magazine_new);
        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable e) {
                }
                if (categoryType == CATEGORY_NEW)
                    return;
                categoryType = CATEGORY_NEW;
                category = "最新";

                recommendTab.setTextColor(getResources().getColor(R.color.hw_album_tags_title_default));
                newTab.setTextColor(getResources().getColor(R.color.list_item_selected_txt_color));
                hotTab.setTextColor(getResources().getColor(R.color.hw_album_tags_title_default));

                reloadData();

                UmengUtils.onEvent(getContext(), "magazine_update");
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MAGAZINE_TAB_CLICK)
                        .setFo("/HiFi乐库/杂志tab/杂志/" + MagazineFragment.category).setSvar1(MagazineFragment.category));

            }
        });
        hotTab = (TextView) parent.findViewById(R.id.magazine_hot);
        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable e) {
                }
                if (categoryType == CATEGORY_HOT)
                    return;
                categoryType = CATEGORY_HOT;

                recommendTab.setTextColor(getResources().getColor(R.color.hw_album_tags_title_default));
                newTab.setTextColor(getResources().getColor(R.color.hw_album_tags_title_default));
                hotTab.setTextColor(getResources().getColor(R.color.list_item_selected_txt_color));
                reloadData();
            }
        });
    }

    /**
     * Resets the paging state and empties the adapter before loading. This is the only place that
     * clears noMoreData and resets page, which lets loadData(true) go ahead after the last page of
     * another category was reached.
     */
    private void reloadData() {
        DebugLog.debug(TAG, "reloadData");
        page = 1;
        noMoreData = false;
        if (adapter != null) {
            adapter.clear();
            backToTopButton.setVisibility(View.GONE);
        }
        loadData(true);
    }

    /**
     * Both footer views are made visible here. Which of the two is actually attached to the list
     * is decided by MSG_UI_ADD_NO_MORE or MSG_UI_ADD_LOAD_MORE.
     */
    private void showList() {
        loadingMore = false;
        loadingFooter.setVisibility(View.VISIBLE);
        loadMoreFooter.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
        timeoutLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Footers are removed only when the list's adapter is wrapped in a HeaderViewListAdapter,
     * which is what ListView uses once headers or footers are present.
     */
    private void showEmpty() {
        if (listView.getFooterViewsCount() > 0) {
            if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                listView.removeFooterView(loadingFooter);
                listView.removeFooterView(loadMoreFooter);
            }

        }
        loadingMore = false;
        noNetworkLayout.setVisibility(View.GONE);
        timeoutLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list and every status layout so that only the loading bar shows. This is used for
     * a reload (arg1 == 1).
     */
    private void showLoading() {
        loadingMore = false;
        loadingFooter.setVisibility(View.GONE);
        loadMoreFooter.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        timeoutLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * The loading bar is hidden here, so a reload that finds no network ends on this layout
     * instead of the spinner.
     */
    private void showNoNetwork() {
        loadingMore = false;
        noNetworkLayout.setVisibility(View.VISIBLE);
        timeoutLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showTimeout() {
        loadingMore = false;
        timeoutLayout.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Declared as an inner class, so besides the weak reference it also reads the outer fields
     * categoryType, repository, requestCounter and pageStats directly.
     */
    private class WorkHandler extends Handler {

        private final WeakReference<MagazineFragment> fragmentRef;

        public WorkHandler(Looper looper, MagazineFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MagazineFragment fragment = fragmentRef.get();
            // Drops the message if the fragment has been collected or isAlive reports false, so no
            // view work is queued for a dead page.
            if (fragment == null || !fragment.isAlive())
                return;
            switch (msg.what) {
                case MSG_WORK_LOAD_MAGAZINE_LIST: {
                    DebugLog.debug(TAG, "MSG_WORK_LOAD_MAGAZINE_LIST");
                    // This call is made before any view message is sent, so the loading view is
                    // posted only after waitForFragmentFirstStart returns.
                    waitForFragmentFirstStart();
                    // arg1 == 1 marks a reload from loadData(true). Load-more requests keep the
                    // current list on screen.
                    if (msg.arg1 == 1) {
                        //清空视图
                        fragment.fragmentHandler.removeMessages(MSG_VIEW_SHOW_LOADING);
                        fragment.fragmentHandler.sendEmptyMessage(MSG_VIEW_SHOW_LOADING);
                    }
                    if (!DisplayUtils
                            .isNetworkAvailable(MagazineFragment.this
                                    .getActivity())) {
                        showToast(R.string.no_network);
                        fragment.fragmentHandler
                                .removeMessages(MSG_VIEW_SHOW_NONETWORK);
                        fragment.fragmentHandler
                                .sendEmptyMessage(MSG_VIEW_SHOW_NONETWORK);
                        return;
                    }
                    // If the network is up but LoginManager reports offline, the no-network layout
                    // is still shown, together with the offline dialog, and no fetch is made.
                    if (!LoginManager.isOnline()) {
                        try {
                            fragment.fragmentHandler
                                    .removeMessages(MSG_VIEW_SHOW_NONETWORK);
                            fragment.fragmentHandler
                                    .sendEmptyMessage(MSG_VIEW_SHOW_NONETWORK);
                            DisplayUtils
                                    .showOfflineDialog(MagazineFragment.this
                                            .getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    if (requestCounter == null) {
                        requestCounter = new AtomicLong(1000);
                    }
                    // A new key is taken before the previous task is cancelled. Any response still
                    // in flight for the old key then fails the check in
                    // MSG_WORK_UPDATE_MAGAZINE_LIST.
                    fragment.requestKey = requestCounter.getAndIncrement();
                    if (fragment.currentRequest != null) {
                        fragment.currentRequest.cancel();
                    }
                    DebugLog.debug(TAG, "当前请求id: " + fragment.requestKey);
                    DebugLog.info(TAG, "执行请求id：" + fragment.requestKey + " | page: " + fragment.page);
                    if (repository == null) {
                        repository = new MagazineApi();
                    }
                    List<MagazineEntity> result = new ArrayList<>();
                    try {
                        // Blocks this handler's looper until the page returns. The repository may
                        // call onRequest with its task and this key while the fetch runs, and
                        // afterwards sets the static MagazineApi.fromCache flag, which is read
                        // below.
                        result = repository.fetchMagazines(fragment.page, HifiProtocol.defaultPageSize, categoryType,
                                fragment, fragment.requestKey);
                        if (pageStats != null && pageStats.isRunning()) {
                            if (!MagazineApi.fromCache) {
                                pageStats.markNetwork();
                            }
                            // The result counts as a hit only when at least one row came back. A
                            // null or empty list is recorded as no data.
                            pageStats.setResult(MagazineApi.fromCache, result != null && result.size() > 0);
                            pageStats.endLoad();
                        }
                    } catch (ConnectTimeoutException e) {
                        e.printStackTrace();
                        fragment.fragmentHandler.removeMessages(MSG_VIEW_SHOW_TIMEOUT);
                        fragment.fragmentHandler.sendEmptyMessage(MSG_VIEW_SHOW_TIMEOUT);
                        if (pageStats != null && pageStats.isRunning()) {
                            pageStats.markNetwork();
                            pageStats.setResult(false, false);
                            pageStats.endLoad();
                        }

                        return;
                    }
                    // The result is posted back to this same handler rather than handled inline.
                    // Any queued, older update is removed first, so only the newest result for a
                    // key runs.
                    removeMessages(MSG_WORK_UPDATE_MAGAZINE_LIST);
                    Message message = Message.obtain();
                    message.what = MSG_WORK_UPDATE_MAGAZINE_LIST;
                    message.obj = result;
                    // The key is stored as an int in arg1 and compared back against the long
                    // requestKey. The check holds while keys stay within int range.
                    message.arg1 = (int) fragment.requestKey;
                    sendMessage(message);
                    break;
                }
                case MSG_WORK_UPDATE_MAGAZINE_LIST: {
                    DebugLog.debug(TAG, "更新列表, 响应请求key: " + msg.arg1 + " | current key: " + fragment.requestKey);
                    //出图以后再停止统计时间
                    finishStats(MagazineApi.fromCache);
                    // A response whose key is no longer current is discarded. loadingMore is
                    // cleared so that scrolling can ask for a page again.
                    if ((int) msg.arg1 != fragment.requestKey) {
                        DebugLog.debug(TAG, "响应key不符合当前请求key，不更新列表");
                        loadingMore = false;
                        break;
                    }
                    List<MagazineEntity> list = (List<MagazineEntity>) msg.obj;
                    // A short page means this was the last one. For example, if defaultPageSize
                    // were 20 and 12 rows came back, the no-more footer is attached and noMoreData
                    // is set. A null list takes the load-more branch.
                    if (list != null && list.size() < HifiProtocol.defaultPageSize) {
                        fragment.fragmentHandler.removeMessages(MSG_UI_ADD_NO_MORE);
                        fragment.fragmentHandler
                                .sendEmptyMessage(MSG_UI_ADD_NO_MORE);
                    } else {
                        fragment.fragmentHandler.removeMessages(MSG_UI_ADD_LOAD_MORE);
                        fragment.fragmentHandler
                                .sendEmptyMessage(MSG_UI_ADD_LOAD_MORE);
                    }
                    // Rows are appended, and page is incremented, on fragmentHandler rather than
                    // here.
                    if (list != null && list.size() > 0) {
                        DebugLog.debug(TAG, "加载列表返回 count" + list.size());
                        fragment.fragmentHandler.removeMessages(MSG_UI_LOAD_MORE_LIST);
                        Message newMessage = new Message();
                        newMessage.what = MSG_UI_LOAD_MORE_LIST;
                        newMessage.obj = list;
                        fragment.fragmentHandler.sendMessage(newMessage);

                    } else {
                        // An empty page shows the empty layout only when the adapter holds no
                        // rows. Otherwise the rows already shown stay on screen.
                        if (fragment.adapter == null || fragment.adapter.getCount() == 0) {
                            fragment.fragmentHandler
                                    .removeMessages(MSG_VIEW_SHOW_EMPTY);
                            fragment.fragmentHandler
                                    .sendEmptyMessage(MSG_VIEW_SHOW_EMPTY);
                        } else {
                            fragment.fragmentHandler.removeMessages(MSG_VIEW_SHOW_LIST);
                            fragment.fragmentHandler.sendEmptyMessage(MSG_VIEW_SHOW_LIST);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Declared static with a weak reference, so pending messages do not keep the fragment alive.
     * It runs on the looper of the thread that constructs it.
     */
    private static class FragmentHandler extends Handler {
        private final WeakReference<MagazineFragment> fragmentRef;

        public FragmentHandler(MagazineFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MagazineFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive())
                return;
            switch (msg.what) {
                case MSG_UI_LOAD_MORE_LIST: {
                    // Incremented only when a non-empty page is appended, so an empty or failed
                    // fetch repeats the same page next time.
                    fragment.page++;
                    fragment.showList();
                    List<MagazineEntity> listItems = (List<MagazineEntity>) msg.obj;
                    fragment.adapter.appendList(listItems);
                    break;
                }
                case MSG_UI_ADD_NO_MORE: {
                    // Detaches both footers when the list adapter is wrapped, then attaches the
                    // no-more view as a footer that cannot be selected, and stops further loads
                    // through noMoreData.
                    int count = fragment.listView.getFooterViewsCount();
                    fragment.noMoreData = true;
                    if (count > 0) {
                        if (fragment.listView.getAdapter() instanceof HeaderViewListAdapter) {
                            fragment.listView.removeFooterView(fragment.loadMoreFooter);
                            fragment.listView.removeFooterView(fragment.loadingFooter);
                        }
                        fragment.listView.addFooterView(fragment.loadingFooter, null, false);
                    } else {
                        fragment.listView.addFooterView(fragment.loadingFooter, null, false);
                    }
                    break;
                }
                case MSG_UI_ADD_LOAD_MORE: {
                    int count = fragment.listView.getFooterViewsCount();
                    // Clears noMoreData again and attaches the "more" spinner footer in place of
                    // any existing footer.
                    fragment.noMoreData = false;
                    if (count > 0) {
                        if (fragment.listView.getAdapter() instanceof HeaderViewListAdapter) {
                            fragment.listView.removeFooterView(fragment.loadingFooter);
                            fragment.listView.removeFooterView(fragment.loadMoreFooter);
                        }
                        fragment.listView.addFooterView(fragment.loadMoreFooter, null, false);
                    } else {
                        fragment.listView.addFooterView(fragment.loadMoreFooter, null, false);
                    }
                    break;
                }
                case MSG_VIEW_SHOW_LIST:
                    fragment.showList();
                    break;
                case MSG_VIEW_SHOW_LOADING:
                    fragment.showLoading();
                    break;
                case MSG_VIEW_SHOW_NONETWORK:
                    fragment.showNoNetwork();
                    break;
                case MSG_VIEW_SHOW_EMPTY:
                    fragment.showEmpty();
                    break;
                case MSG_VIEW_SHOW_TIMEOUT:
                    fragment.showTimeout();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public int getTabIndex() {
        // Fixed index this page reports to DiscoverySubFragmentBase.
        return 5;
    }


    @Override
    public void onRequest(CancellableRequest task) {
        DebugLog.debug(TAG, "onRequest 请求id：" + task.getRequestId());
        synchronized (lock) {
            if (requestKey != task.getRequestId()) {
                task.cancel();
            }
            currentRequest = task;
        }
    }

    @Override
    public void onDestroy() {
        // Clears every queued work message so that no further fetch or update starts after
        // destruction, then releases the adapter. Failures during release are only logged.
        super.onDestroy();
        if (workHandler != null)
            workHandler.removeCallbacksAndMessages(null);
        try {
            if (adapter != null) {
                adapter.release();
            }
        } catch (Exception e) {
            DebugLog.error(e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resumeTime = System.currentTimeMillis();

    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Converts the visible time from milliseconds to whole seconds. For example, 12,800 ms
        // gives 12.
        int resideTime = (int) ((System.currentTimeMillis() - resumeTime) / 1000);
        UmengUtils.onEventWithDuration(getContext(), getClass().getSimpleName().toString(), resideTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onPageStart(getClass().getSimpleName());

    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onReload() {
        loadData(true);
    }
}
