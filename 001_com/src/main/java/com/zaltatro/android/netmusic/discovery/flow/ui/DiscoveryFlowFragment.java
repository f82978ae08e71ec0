/*
 * Fragment that shows a music feed in a pull-to-refresh list with a banner header, a
 * recommendation footer and an optional friend-recommendation row, and routes taps on feed cards
 * to playlist, article or zone pages. Loading is delegated to a FlowModel held as pageLoader,
 * whose results come back through the View2 callback built in getDataCallback and fill the lazily
 * created DiscoveryFlowAdapter. EventBus handlers patch read, comment, collect, play and like
 * counts on adapter items and redraw only when an updater reports a change. Helpers gathered in
 * controllers, plus the song requestor and friend-recommendation presenter, are released in
 * onDestroyView. Time spent on the page is measured across pause, resume and tab selection and
 * reported at most once per visit.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.common.comment.model.CommentTarget;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.comment.model.BillCommentEvent;
import com.zaltatro.android.netmusic.discovery.flow.adapter.DiscoveryFlowAdapter;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowExposureReporter;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.model.FlowRecord;
import com.zaltatro.android.netmusic.discovery.flow.model.FlowEntry;
import com.zaltatro.android.netmusic.discovery.flow.model.FlowValue;
import com.zaltatro.android.netmusic.discovery.flow.model.FlowViewItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.FlowContract;
import com.zaltatro.android.netmusic.discovery.flow.presenter.FlowContract2;
import com.zaltatro.android.netmusic.discovery.flow.presenter.FlowModel;
import com.zaltatro.android.netmusic.discovery.flow.presenter.FlowPresenter;
import com.zaltatro.android.netmusic.discovery.flow.presenter.FlowRecEditorModel;
import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ActionListener;
import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ErrorCallback;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.BaseItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.FlowItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.ArticleExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.GroupExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.MvExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.PlayStatExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.RecommendExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SpecialExtra;
import com.zaltatro.android.netmusic.discovery.flow.tip.SlideTipController;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.FlowBannerView;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.FlowRecFollowView;
import com.zaltatro.android.netmusic.discovery.flow.update.FlowJsonUpdater;
import com.zaltatro.android.netmusic.discovery.flow.update.FlowListenerGroup;
import com.zaltatro.android.netmusic.discovery.flow.zone.FlowZoneUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.data.ShortUrlShareReporter;
import com.zaltatro.android.netmusic.discovery.flow.zone.state.FlowDynamicUpdate;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.FlowZoneFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.FlowAddHelper;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment;
import com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase;
import com.zaltatro.android.netmusic.discovery.video.media.ReleaseStartEvent;
import com.zaltatro.android.userCenter.recommend.RecSelectableFollowView;
import com.zaltatro.android.userCenter.recommend.presenter.RecommendPresenter;
import com.zaltatro.android.userCenter.recommend.presenter.RecommendPresenterImpl;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.event.CountEvent;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.useraccount.app.PageSource;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.apm.PlayCountEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class DiscoveryFlowFragment extends DiscoverySubFragmentBase implements View.OnClickListener, ActionListener {
    /**
     * Static, so it is shared by every instance in the process: initData shows the loading view
     * only for the first fragment created in the process, or again when state is being restored.
     */
    private static boolean initialized = false;
    private NetRequestor songPlayHelper;
    /**
     * Start of the current visit in epoch milliseconds, or 0 once that visit's stay time has been
     * reported; the report paths all check it is positive before reporting.
     */
    private long stayBeginTime;
    /**
     * Guards the stay-time report so that onFragmentPause, onPause and onPageSelected together
     * send it at most once per visit.
     */
    private boolean stayReported;
    private View contentLayout;
    private View loadingBar;
    private View refreshBar;
    private TextView refreshTip;
    private PullToRefreshListView flowList;
    private ListView flowListView;
    private FlowContract2.FlowView headerController;
    private FlowContract2.RecEditorView footerController;
    private View loadingFooter, recDataFooter, recContainer;
    private FlowListenerGroup userStateManager;
    private FlowContract.View2 dataCallback;
    /**
     * Holds every helper whose complete() must run on teardown; filled by initViews,
     * initControllers and getScrollTracker and drained by releaseResources.
     */
    private ArrayList<ErrorCallback> controllers = new ArrayList<>(3);
    private FlowContract.Presenter pageLoader;
    private FlowContract2.RecEditorPresenter pagingController;
    private FlowContract2.FlowListView loadingController;
    /**
     * Start position inside a playlist, taken from the last FlowViewItem event and passed to
     * playAll when that playlist's songs arrive.
     */
    private int playIndex = -1;
    /**
     * One-shot flag set by a PageSource event; the next showError callback uses it to zero the
     * unread count and then clears it.
     */
    private boolean forceTop = false;
    private SlideTipController tipBar;
    private RecommendPresenter recommendLoader;// 好友推荐
    private RecSelectableFollowView recommendView;// 好友推荐
    private FlowExposureReporter scrollTracker;
    private DiscoveryFlowAdapter flowAdapter;
    /**
     * Maps a card's summary to its FlowBean while a detail page opened from that card is showing,
     * so count events coming back from that page can update the card; each entry is removed after
     * its first matching event.
     */
    private ArrayMap<String, FlowBean> flowItemMap = new ArrayMap<String, FlowBean>(3);
    private FlowAddHelper zoneWidget;
    /**
     * True only while tab position 0 is selected; onResume starts stay timing only when this is
     * set.
     */
    private boolean pageVisible;

    /**
     * Set when this page is not the selected tab or the fragment is paused; blocks the header
     * animation and the menu.
     */
    private boolean paused;

    /**
     * Both branches call loadData; when loading is allowed the full reset also reloads, clears
     * recorded ids, resets the header presenter and requests the first 20 friend recommendations
     * if that feature was set up.
     */
    protected void refreshData(boolean force) {
        if (!canLoad(force)) {
            pageLoader.loadData();
            loadingController.showEmpty();
        } else {
            pageLoader.loadData();
            pageLoader.reload();
            pagingController.clearRecords();
            loadingController.showEmpty();
            loadingController.showError();
            if (recommendLoader != null) {
                recommendLoader.loadRecommendList(1, 20);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.kg_discovery_flow, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: initServices creates userStateManager, which initViews then registers
        // views with, and initControllers needs the footer view and recommendView built by
        // initViews, so refreshData must run last once pageLoader exists.
        initServices();
        registerReceivers();
        initViews();
        initData(savedInstanceState);
        initControllers();

        refreshData(true);
    }

    // 首次创建或恢复状态时显示加载中
    private void initData(Bundle savedInstanceState) {
        // A saved state means the fragment is being rebuilt, so loading is shown again even when
        // the static flag is already set.
        if (!initialized || savedInstanceState != null) {
            initialized = true;
            showLoading();
        }
    }

    @Override
    public void onDestroyView() {
        // Receivers are removed before resources are released so no login broadcast or bus event
        // reaches a completed controller.
        super.onDestroyView();
        unregisterReceivers();
        releaseResources();
        if (zoneWidget != null) {
            zoneWidget.release();
        }

    }

    private void initServices() {
        // Seeded with the current login state; loginReceiver later toggles it and the listeners
        // added here and in initViews and initControllers follow it.
        userStateManager = new FlowListenerGroup(UserVipHelper.hasLoginUser());
        userStateManager.addListener(this);

        // Plays the songs a request returns: plain song results start at index -1, playlist
        // results start at playIndex; empty or null results are ignored and radio results are not
        // handled.
        songPlayHelper = new NetRequestor(this, new NetRequestor.RequestCallback() {

            @Override
            public void onSongsLoaded(KGSong[] songs) {
                if (songs != null && songs.length > 0) {
                    PlaybackServiceUtil.playAll(getActivity(), songs, -1, -3L, getPagePath(), getContext().getMusicFeesDelegate());
                }
            }

            @Override
            public void onRadioSongsLoaded(KGSong[] songs, int type, int radioId, Channel channel) {

            }

            @Override
            public void onPlaylistSongsLoaded(KGSong[] songs, long listId, int listType) {
                if (songs != null && songs.length > 0) {
                    PlaybackServiceUtil.playAll(getActivity(), songs, playIndex, -3L, getPagePath(), getContext().getMusicFeesDelegate(), listId, listType);
                }
            }
        }, getSourcePath());
    }

    /**
     * Created on first scroll callback and added to controllers at that moment, so it is only
     * completed on teardown if the list was ever scrolled.
     */
    private FlowExposureReporter getScrollTracker() {
        if (scrollTracker == null) {
            scrollTracker = new FlowExposureReporter();
            controllers.add(scrollTracker);
        }
        return scrollTracker;
    }

    private void releaseResources() {
        // Null entries are skipped; the list may hold the exposure reporter, the recommendation
        // footer view and the three presenters from initControllers.
        for (ErrorCallback controller : controllers) {
            if (controller != null) {
                controller.complete();
            }
        }
        if (songPlayHelper != null) {
            songPlayHelper.release();
        }

        if (recommendLoader != null) {
            recommendLoader.unsubscribeAll();
        }
    }

    public void onEventMainThread(com.zaltatro.android.netmusic.discovery.flow.model.FlowItem item) {
        // The event's text is the summary key that openArticle, openH5Article or
        // openSpecialPlaylist stored; events with unknown keys are ignored.
        if (flowItemMap.containsKey(item.text)) {
            FlowBean flowBean = flowItemMap.get(item.text);
            // The non-short-circuit | makes both the read count and the comment count updaters run
            // even when the first one already reports a change.
            if (FlowJsonUpdater.setReadCount(flowBean, item.height)
                    | FlowJsonUpdater.setCommentCount(flowBean, item.width)) {
                getAdapter().notifyDataSetChanged();
            }
            // Removed whether or not any value changed, so only the first event after opening a
            // detail page applies.
            flowItemMap.remove(item.text);
        }
    }

    public void onEventMainThread(FlowEntry record) {
        // Same lookup as the event above, keyed by record.name, but only the collect count is
        // updated from record.time.
        if (flowItemMap.containsKey(record.name)) {
            FlowBean flowBean = flowItemMap.get(record.name);
            if (FlowJsonUpdater.setCollectCount(flowBean, record.time)) {
                getAdapter().notifyDataSetChanged();
            }
            flowItemMap.remove(record.name);
        }
    }

    public void onEventMainThread(FlowViewItem item) {
        // Passing true shows the no-network toast or offline dialog before giving up.
        if (!canLoad(true)) {
            return;
        }

        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1001);
            return;
        }


        // 统计
        BackgroundServiceUtil.trackTask(new ClickTraceTask(KGApplication.getContext(), EasyTraceIds.FLOW_PLAYLIST_PLAY, "/乐库/鲸歌号/歌单/" + item.title, String.valueOf(item.top), null));
        // Stored before the request so onPlaylistSongsLoaded can start playback from this
        // position.
        playIndex = item.left;
        // 歌单列表, 取数据
        songPlayHelper.setPendingTitle("/乐库/鲸歌号/歌单/" + item.title);
        // The posters put the owner's user id in timestamp, the special id in top and the song to
        // start from in left (see SpecialListAdapter, SingleCoverAdapter).
        songPlayHelper.clickPlaylistWithSource(item.getView(), item.timestamp, item.top, "");
    }

    public void onEventMainThread(FlowValue item) {
        // Codes other than 2, 3 and 4 are ignored; code 2 expects an Integer payload and would
        // throw on any other type.
        switch (item.code) {
            case 2: {
                pagingController.addRecordId(((Integer) item.payload).intValue());
                break;
            }
            case 3: {
                // Places the follow-recommendation row at index 7 and redraws only if the adapter
                // reports the index changed.
                if (getAdapter().setRecFollowIndex(7)) {
                    getAdapter().notifyDataSetChanged();
                }
                break;
            }
            case 4: {
                // Integer.MIN_VALUE is the same value resetAdapter writes; no redraw is requested
                // here.
                getAdapter().setRecFollowIndex(Integer.MIN_VALUE);
                break;
            }
            default:
                break;
        }
    }

    public void onEventMainThread(FollowChangedEvent2 event) {
        int code = event.getAction();
        // Action 0 and a missing adapter are both no-ops; only actions 1 and 2 change state.
        if (flowAdapter == null || code == 0) {
            return;
        }
        if (code == 1) {
            flowAdapter.addFollowedId(Long.valueOf(event.getUserId()));
            flowAdapter.notifyDataSetChanged();
        } else if (code == 2) {
            flowAdapter.removeFollowedId(Long.valueOf(event.getUserId()));
            // An unfollow clears the id from both the followed and the pending sets so the card
            // shows neither state.
            flowAdapter.removePendingFollowId(Long.valueOf(event.getUserId()));
            flowAdapter.notifyDataSetChanged();
        }
    }

    private void registerReceivers() {
        IntentFilter recevierFilter = new IntentFilter();
        recevierFilter.addAction("com.zaltatro.viper.user_login_success");
        recevierFilter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(loginReceiver, recevierFilter);

        // Registers this fragment for the onEventMainThread handlers defined in this class.
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
    }

    private void initViews() {
        RequestManager rm = Glide.with(this);
        contentLayout = $(R.id.content_layout);
        loadingBar = $(R.id.loading_bar);
        refreshBar = $(R.id.refresh_bar);
        refreshTip = (TextView) $(R.id.refresh_tip);
        flowList = (PullToRefreshListView) $(R.id.flow_list);
        $(R.id.btn_refresh).setOnClickListener(retryClickListener);

        // Higher friction makes the pull distance longer before a refresh triggers.
        flowList.setFriction(1.8f);
        flowList.setOnRefreshListener(pullRefreshListener);
        flowListView = (ListView) flowList.getRefreshableView();

        headerController = new FlowBannerView();
        FlowRecFollowView recFollowView = new FlowRecFollowView();
        footerController = recFollowView;
        // Header and footer controllers are registered for skin updates here, and the
        // recommendation footer is also registered for login changes and teardown.
        addSkinUpdate(headerController, footerController);
        userStateManager.addListener(recFollowView);
        controllers.add(recFollowView);

        headerController.attachTo(this, flowListView, rm);
        footerController.attachTo(this, flowListView, rm);

        // 添加页脚
        loadingFooter = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, flowListView, false);

        recDataFooter = LayoutInflater.from(getContext()).inflate(R.layout.kg_discovery_rec_data_out_layout, flowListView, false);
        recDataFooter.setVisibility(View.GONE);
        recContainer = recDataFooter.findViewById(R.id.class_grid_item_container_view);
        recContainer.setOnClickListener(this);

        loadingFooter.setVisibility(View.GONE);
        // The banner header is added before setAdapter because older platform versions of ListView
        // reject header views added after an adapter is set.
        flowListView.addHeaderView(headerController.getView());

        // 添加事件监听器
        flowListView.setOnItemClickListener(itemClickListener);
        flowListView.setOnScrollListener(scrollListener);
        // getAdapter builds the adapter on first use and attaches the footer controller view as
        // its header row.
        flowListView.setAdapter(getAdapter());

        tipBar = new SlideTipController(refreshTip);
        initRecommend();

        zoneWidget = new FlowAddHelper(this);
        zoneWidget.setDialogFlag(true);
        zoneWidget.setShowAddButton(true);
        // Static flag on the helper class, so it affects every user of FlowAddHelper in the
        // process.
        FlowAddHelper.visibleFlag = true;
    }

    @Override
    public void onClick(View v) {
        // Only the recommendation footer container uses this listener: it jumps to the first row
        // and starts the pull-to-refresh, which ends in onPullDownToRefresh.
        if (v.getId() == R.id.class_grid_item_container_view) {
            flowListView.setSelection(0);
            flowList.setRefreshing();
        }
    }

    private void initControllers() {
        // The editor model drives the footer view and reports removed ids through removeListener
        // to the adapter.
        FlowRecEditorModel logic = new FlowRecEditorModel(footerController);
        logic.setCallback(removeListener);
        FlowModel model = new FlowModel(getDataCallback());
        pageLoader = model;
        pagingController = logic;
        loadingController = new FlowPresenter(headerController);

        if (recommendView != null) {
            recommendLoader = new RecommendPresenterImpl(recommendView);    // 好友推荐逻辑
        }

        // Added after the views so releaseResources completes the footer view before the
        // presenters that feed it.
        controllers.add(pagingController);
        controllers.add(loadingController);
        controllers.add(pageLoader);
        userStateManager.addListener(logic);
        userStateManager.addListener(model);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> pullRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // onDataRefreshed tags the list with "fakeRefreshing" before calling setRefreshing
            // itself; that programmatic refresh is recognised here, the tag is cleared, and no new
            // load is started.
            Object isFake = refreshView.getTag(R.id.list);
            if (isFake instanceof String && "fakeRefreshing".equals(isFake)) {// 模拟刷新
                refreshView.setTag(R.id.list, "");
                return;
            }
            // A real pull only keeps the spinner when loading is allowed and the model accepts a
            // request based on the first card; otherwise the spinner is closed at once.
            if (canLoad(true) && pageLoader.setHidden(getAdapter().findFirstCardItem(), false)) {
                flowList.setRefreshing();
                reportRefreshStat("下拉刷新");
            } else {
                flowList.onRefreshComplete();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refreshData(true);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Rows whose tag is not a FlowItem, such as header and footer views, are ignored.
            if (!(v.getTag() instanceof FlowItem)) {
                return;
            }
            FlowItem item = (FlowItem) v.getTag();
            switch (item.getType()) {
                case 2:
                    // Type 2 is the refresh-record row: it is removed if present, the list jumps
                    // to the top and a pull refresh is started.
                    if (getAdapter().removeRecordItem()) {
                        getAdapter().notifyDataSetChanged();
                    }
                    flowListView.setSelection(0);
                    TraceDispatcher.traceRecord(FlowTraceEvent.dogRefreshClick);
                    flowList.setRefreshing();
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9: {
                    // Types 4 through 9 are all treated as BaseItem cards and dispatched on the
                    // type of their extra.
                    FlowBean flowBean = ((BaseItem) item).getInfo();
                    handleItemClick(flowBean);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void handleItemClick(FlowBean flowBean) {
        // The extra's class picks the page to open; an extra of any other class opens nothing and
        // reports nothing.
        Object extra = flowBean.getExtra();
        if (DebugLog.isEnabled()) {
            DebugLog.error("DiscoveryFlowFragment", flowBean.toString());
        }
        if (extra instanceof ArticleExtra) {
            openArticle((ArticleExtra) extra);
            reportFlowClick("文章", flowBean);
        } else if (extra instanceof MvExtra) {
            openPcVideo(flowBean);
            reportFlowClick("视频", flowBean);
        } else if (extra instanceof SpecialExtra) {
            openSpecialPlaylist(flowBean.getUserId(), (SpecialExtra) extra);
            reportFlowClick("歌单", flowBean);
        } else if (extra instanceof GroupExtra) {
            openImageText(flowBean);
            reportFlowClick("动态图文", flowBean);
        } else if (extra instanceof RecommendExtra) {
            openMobileVideo(flowBean);
            reportFlowClick("动态视频", flowBean);
        }
    }

    public void openSpecialPlaylist(long userId, SpecialExtra extra) {
        Bundle bundle = new Bundle();

        bundle.putString("title_key", extra.getTitle());
        bundle.putInt("list_id", extra.getType());
        bundle.putString("playlist_name", extra.getTitle());
        bundle.putInt("source_type", 3);
        bundle.putInt("list_type", 2);
        bundle.putInt("specialid", extra.getSpecialId());
        bundle.putInt("play_count", (int) extra.getPlayCount());
        bundle.putInt("collect_count", (int) extra.getCollectCount());
        bundle.putBoolean("from_discovery", true);
        // A negative user id leaves list_user_id out of the bundle.
        if (userId >= 0) {
            bundle.putLong("list_user_id", userId);
        }
        // Registering the bean lets count events from the playlist page, keyed by this summary,
        // update the card; flow_key passes the same key to that page.
        if (extra.getFlowBean() != null) {
            flowItemMap.put(extra.getFlowBean().getSummary(), extra.getFlowBean());
            bundle.putString("flow_key", extra.getFlowBean().getSummary());
        }

        setPageIdentifier("歌单");
        startFragment(SpecialDetailFragment.class, bundle);
    }

    public void setPageIdentifier(String title) {
        AbsFrameworkFragment mainFragment = getCurrentFragment();
        // With no current fragment or no arguments the identifier is silently not set, and the
        // following page still opens.
        if (mainFragment == null || mainFragment.getArguments() == null) {
            return;
        }
        mainFragment.getArguments().putBoolean("key_identifier_append_title", false);
        mainFragment.getArguments().putString("key_custom_identifier", "乐库/鲸歌号/" + title);
    }

    public void openArticle(ArticleExtra extra) {
        Bundle bundle = new Bundle();

        bundle.putString("web_url", extra.getUrl());
        if (extra.getFlowBean() != null) {
            bundle.putString("flow_key", extra.getFlowBean().getSummary());
            flowItemMap.put(extra.getFlowBean().getSummary(), extra.getFlowBean());
        }

        setPageIdentifier("文章");
        startFragment(FlowSpecialWebFragment.class, bundle);
    }

    public void openH5Article(ArticleExtra extra) {
        Bundle bundle = new Bundle();

        bundle.putString("web_url", extra.getUrl());
        if (extra.getFlowBean() != null) {
            bundle.putString("flow_key", extra.getFlowBean().getSummary());
            flowItemMap.put(extra.getFlowBean().getSummary(), extra.getFlowBean());
        }

        setPageIdentifier("H5");
        startFragment(KGFelxoWebFragment.class, bundle);
    }

    public void openPcVideo(FlowBean bean) {
        setPageIdentifier("PC视频动态");
        openZone(bean);
    }

    public void openMobileVideo(FlowBean bean) {
        setPageIdentifier("手机视频动态");
        openZone(bean);
    }

    public void openImageText(FlowBean bean) {
        setPageIdentifier("图文动态");
        openZone(bean);
    }


    public void openZone(FlowBean bean) {
        // The stat end time is passed on only when it is positive; otherwise the three-argument
        // overload is used.
        if (bean.getStat() != null && bean.getStat().getEndTime() > 0) {
            FlowZoneUtils.openComments(this, bean.getType(), bean.getId(), bean.getStat().getEndTime());
        } else {
            FlowZoneUtils.openComments(this, bean.getType(), bean.getId());
        }

    }

    protected void reportFlowClick(String type, FlowBean bean) {
        EasyTraceTask task = new EasyTraceTask(FlowTraceEvent.dogFeedSongPlayClick);
        // The source path is this page's path with the bean's avatar value appended.
        task.setSource(getSourcePath() + bean.getUserAvatarValue());
        task.setIvar1(bean.getRecReason());
        task.setSvar1(type);
        task.setSvar2(Integer.toString(bean.getId()));
        TraceDispatcher.runTask(task);
    }

    private void reportRefreshStat(String type) {
        FlowTraceEvent event = FlowTraceEvent.dogAccountClick;
        // The detail is set on the shared dogAccountClick event object before it is traced, so
        // each call overwrites the previous detail.
        event.setDetail(type);
        TraceDispatcher.traceRecord(event);
    }

    private void updateViewVisibility(boolean contentVisible, boolean loading, boolean refresh) {
        // The content uses INVISIBLE so it keeps its layout, while the loading and refresh bars
        // use GONE and take no space.
        contentLayout.setVisibility(contentVisible ? View.VISIBLE : View.INVISIBLE);
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        refreshBar.setVisibility(refresh ? View.VISIBLE : View.GONE);
    }

    public void showLoading() {
        updateViewVisibility(false, true, false);
    }

    public void showRefreshBar() {
        updateViewVisibility(false, false, true);
    }

    public void showContent() {
        updateViewVisibility(true, false, false);
    }

    @Override
    public ListView getListView() {
        return flowListView;
    }

    public void onEventMainThread(CountEvent event) {
        // Count 0 stops the header animation and count 1 starts it unless the page is paused;
        // other counts are ignored.
        if (event.getCount() == 0) {
            stopHeaderAnim();
        } else if (event.getCount() == 1) {
            if (!paused) {
                startHeaderAnim();
            }
        }
    }

    /**
     * Menus are offered only when none is already open and this tab is active.
     */
    public boolean canShowMenu() {
        return !isMenuOpen() && !paused;
    }

    public void startHeaderAnim() {
        if (headerController != null) {
            headerController.showLoading();
        }
    }

    public void stopHeaderAnim() {
        if (headerController != null) {
            headerController.hideLoading();
        }
    }

    private boolean logEnabled = false;

    /**
     * Logs only when both the global debug switch and the local logEnabled flag are on.
     */
    private void logDebug(String content) {
        if (DebugLog.isEnabled() && logEnabled) {
            DebugLog.debug(timeLogTag, content);
        }
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Other actions are ignored; the two handled actions match the ones registered in
            // registerReceivers.
            if ("com.zaltatro.viper.user_logout".equals(action)) {
                userStateManager.setEnabled(false);
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                userStateManager.setEnabled(true);
            }
        }
    };

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // The top 20 adapter items are cached on every pause so a later load can start from them.
        pageLoader.saveMemoryCache(getAdapter().getTopItems(20));
        // Stay time is reported in seconds with one decimal: 12345 ms gives 12345 / 100 = 123 by
        // integer division, then 123 / 10.0 = 12.3.
        if (!stayReported && stayBeginTime > 0) {
            stayReported = true;
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.FLOW_STAY_TIME).
                    setIvarr2(String.valueOf((System.currentTimeMillis() - stayBeginTime) / 100 / 10.0)));
            stayBeginTime = 0;
        }
        paused = true;
        stopHeaderAnim();
        logDebug("onFragmentPause mStayBeginTime = " + stayBeginTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Timing restarts on resume only when the discovery main fragment is in front and this tab
        // is the selected one.
        if (getCurrentFragment() instanceof DiscoveryMainFragment && pageVisible) {
            stayReported = false;
            stayBeginTime = System.currentTimeMillis();
        }

        logDebug("OnResume mStayBeginTime = " + stayBeginTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        pageLoader.saveMemoryCache(getAdapter().getTopItems(20));
        // Reports and resets the stay time the same way as onFragmentPause, but only when this tab
        // is visible inside the discovery main fragment.
        if (getCurrentFragment() instanceof DiscoveryMainFragment) {
            if (stayBeginTime > 0 && pageVisible && !stayReported) {
                if (stayBeginTime > 0) {
                    stayReported = true;
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.FLOW_STAY_TIME).
                            setIvarr2(String.valueOf((System.currentTimeMillis() - stayBeginTime) / 100 / 10.0)));
                    stayBeginTime = 0;
                }
            }
        }

        logDebug("onPause mStayBeginTime = " + stayBeginTime);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Unlike onResume, this restarts timing without checking which tab is selected.
        paused = false;
        stayReported = false;
        stayBeginTime = System.currentTimeMillis();
        startHeaderAnim();

        logDebug("onFragmentResume mStayBeginTime = " + stayBeginTime);
    }

    @Override
    public void onSkinUpdate() {
        super.onSkinUpdate();
        onSkinAllChanged();
    }

    private String timeLogTag = "flow-time";

    /**
     * Network availability is checked before login state, so with no network only the no-network
     * toast is shown.
     */
    public boolean canLoad(boolean showToast) {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            if (showToast) {
                ToastUtils.show(getContext(), R.string.no_network);
            }
            return false;
        } else if (!LoginManager.isOnline()) {
            if (showToast) {
                DisplayUtils.showOfflineDialog(getContext());
            }
            return false;
        }

        return true;
    }

    private FlowRecEditorModel.RecEditCallback removeListener = new FlowRecEditorModel.RecEditCallback() {
        @Override
        public void onRemovedIds(ArrayList<Long> ids) {
            // The ids passed back by the editor model replace the adapter's followed set.
            flowAdapter.setFollowedIds(ids);
            flowAdapter.notifyDataSetChanged();
        }
    };

    private void unregisterReceivers() {
        BroadcastUtils.unregisterReceiver(loginReceiver);
        EventBus.getDefault().unregister(this);
    }

    private void resetAdapter() {
        // Stops the model, drops the adapter and its skin registration, then builds a fresh
        // adapter through getAdapter and forces a reload.
        pageLoader.complete();
        pageLoader.fail();
        getAdapter().setRecFollowIndex(Integer.MIN_VALUE);
        getAdapter().replaceItems(new ArrayList<FlowItem>());// 替换items
        getAdapter().complete();
        removeSkinUpdate(flowAdapter);
        // Nulling the field makes the next getAdapter call create a new adapter, which the
        // following setAdapter attaches.
        flowAdapter = null;// 弄空adapter
        flowListView.setAdapter(getAdapter());
        refreshData(true);// 刷新
    }

    /**
     * Builds the adapter on first use, wires the footer controller view as its header row and
     * registers it for skin updates; every other method reaches the adapter through here.
     */
    private DiscoveryFlowAdapter getAdapter() {
        ErrorReporter.check();
        if (flowAdapter == null) {
            flowAdapter = new DiscoveryFlowAdapter(this, Glide.with(this));
            flowAdapter.setHeaderView(footerController.getView());
            addSkinUpdate(flowAdapter);
        }

        return flowAdapter;
    }

    private FlowContract.View2 getDataCallback() {
        if (dataCallback == null) {
            dataCallback = new FlowContract.View2() {
                @Override
                public void onDataLoaded(boolean succeed, ArrayList<FlowItem> items) {
                    // On success the list is replaced, scrolled to the top and the model is given
                    // the first card; on failure or empty data the loading view stays up and the
                    // model is told to hide.
                    if (succeed) {
                        // 加载数据成功
                        getAdapter().replaceItems(items);
                        getAdapter().notifyDataSetChanged();
                        flowListView.setSelection(0);// 移动到顶部
                        pageLoader.setFavorite(getAdapter().findFirstCardItem(), true);
                        showContent();
                    } else {
                        // 数据为空，或者加载数据失败
                        showLoading();
                        pageLoader.setHidden(null, true);
                    }
                }

                @Override
                public void onDataRefreshed(boolean succeed, final ArrayList<FlowItem> items) {
                    // Empty or failed refreshes change nothing; the list keeps its rows and no tip
                    // is shown.
                    if (succeed && items.size() != 0) {
                        flowListView.setSelection(0);// 移动到顶部
                        flowList.setTag(R.id.list, "fakeRefreshing");
                        flowList.setRefreshing();// 模拟刷新

                        // The new items are applied 500 ms later, after the simulated pull spinner
                        // has shown, and the tip reports the item count, for example "更新5条内容" for
                        // five items.
                        flowList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final int count = items.size();
                                // 刷新成功
                                getAdapter().setItems(items);
                                getAdapter().notifyDataSetChanged();
                                pageLoader.saveMemoryCache(getAdapter().getTopItems(20));
                                flowList.onRefreshComplete();
                                tipBar.showText(String.format("更新%d条内容", count));
                            }
                        }, 500);
                    }
                }

                @Override
                public void onDataAppended(boolean succeed, ArrayList<FlowItem> items) {
                    // 追加数据
                    flowList.onRefreshComplete();
                    // Only matters when the adapter is still empty: content is shown if this
                    // append brought rows, otherwise the refresh bar.
                    updateEmptyState(succeed && items != null && items.size() > 0);
                    if (!succeed) {
                        tipBar.showText("没有新内容");
                        // 加载失败
                    } else if (items == null) {
                        // 加载成功，无更多数据
                        if (getAdapter().getCount() > 0) {
                            tipBar.showText("没有新内容");
                        }
                    } else {
                        // 加载成功，有更多数据
                        final int count = items.size();
                        // When rows already exist the new items go through setItems; an empty
                        // adapter uses replaceItems instead.
                        if (getAdapter().getCount() > 0) {
                            getAdapter().setItems(items);
                        } else {
                            getAdapter().replaceItems(items);
                        }
                        getAdapter().notifyDataSetChanged();
                        pageLoader.saveMemoryCache(getAdapter().getTopItems(20));
                        tipBar.showText(String.format("更新%d条内容", count));
                    }
                }

                @Override
                public void onDataUpdated(boolean succeed, ArrayList<FlowItem> items) {
                    // 更新数据完成
                    hideFooterLoading();
                    if (!succeed) {
                        showToast("加载失败");
                    } else {
                        int last = getAdapter().getCount();
                        getAdapter().appendItems(items);
                        getAdapter().notifyDataSetChanged();
                        // The cache is refreshed only when the list held at most 23 rows before
                        // the append, so appending to a 30-row list leaves the cache as it was.
                        if (last <= 23) {
                            pageLoader.saveMemoryCache(getAdapter().getTopItems(20));
                        }
                    }
                }

                @Override
                public void showProgress() {
                    // The recommendation footer is shown and the loading footer removed, so
                    // isFooterShowing stays true and blocks further paging.
                    showRecFooter();
                    hideFooterLoading();
                }

                @Override
                public void showError(int unread) {
                    // The unread count is zeroed when forceTop is set, and forceTop is cleared
                    // either way so it applies to one call only.
                    if (!forceTop) {
                        getAdapter().setUnreadCount(unread);
                    } else {
                        getAdapter().setUnreadCount(0);// 强制移动到顶部
                    }
                    forceTop = false;
                }

                @Override
                public void showTabs(Map<String, PlayStatExtra> stats) {
                    // Returns without redrawing or caching when the adapter has no items.
                    if (getAdapter().getItems() == null || getAdapter().getItems().size() <= 0) {
                        return;
                    }

                    for (FlowItem item : getAdapter().getItems()) {
                        if (item.getType() == 9
                                || item.getType() == 8) {
                            FlowBean info = ((BaseItem) item).getInfo();
                            int category = info.getType();
                            if (info.getId() > 0) {
                                // Stats are keyed as type@id, so a card with type 4 and id 1001
                                // reads the entry "4@1001"; cards with id 0 or less are skipped.
                                PlayStatExtra playStatExtra = stats.get(String.valueOf(category + "@" + info.getId()));
                                if (playStatExtra != null) {
                                    FlowJsonUpdater.setDynamicInfo(info, playStatExtra);
                                }
                            }
                        }
                    }
                    getAdapter().notifyDataSetChanged();
                    pageLoader.saveMemoryCache(getAdapter().getTopItems(20));
                }
            };
        }

        return dataCallback;
    }

    /**
     * Does nothing once the adapter has rows, so later failures never hide existing content.
     */
    private void updateEmptyState(boolean success) {
        if (getAdapter().getCount() > 0) {
            return;
        }
        if (success) {
            showContent();
        } else {
            showRefreshBar();
        }
    }

    private void showFooterLoading() {
        // The footer is added before it is made visible; hideFooterLoading reverses both steps so
        // repeated show and hide calls do not stack footers.
        flowListView.addFooterView(loadingFooter);
        loadingFooter.setVisibility(View.VISIBLE);
        LoadingManager.getInstance().startLoading(loadingFooter, R.id.scanning_img);
    }

    private void hideFooterLoading() {
        loadingFooter.setVisibility(View.GONE);
        flowListView.removeFooterView(loadingFooter);
    }

    private void showRecFooter() {
        recDataFooter.setVisibility(View.VISIBLE);
        flowListView.addFooterView(recDataFooter);
        // Posted so the jump to the last row happens after the list has laid out the new footer.
        flowListView.post(new Runnable() {
            @Override
            public void run() {
                flowListView.setSelection(flowListView.getCount() - 1);
            }
        });
    }

    /**
     * Visibility of either footer, not whether it is attached, decides whether paging is blocked.
     */
    private boolean isFooterShowing() {
        return recDataFooter.getVisibility() == View.VISIBLE
                || loadingFooter.getVisibility() == View.VISIBLE;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Cleared when a load is triggered and set again only when scrolling becomes idle, so one
        // fling triggers at most one load.
        protected boolean loadAllowed = true;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            getScrollTracker().onScrollStateChanged(view, scrollState);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                loadAllowed = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Paging starts when the list nears its end, loading is allowed and the model accepts
            // the request for the last card; only then is the loading footer shown and the pull-up
            // stat reported.
            if (shouldLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount, 7)
                    && canLoad(true) && pageLoader != null) {
                FlowBean last = getAdapter().findLastCardItem();
                // isFavorite loads the page older than the given card.
                if (pageLoader.isFavorite(last)) {
                    showFooterLoading();
                    reportRefreshStat("上拉刷新");
                }
            }
            // The exposure tracker sees every scroll callback, whether or not paging was
            // triggered.
            getScrollTracker().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // Last firstVisibleItem seen, used to detect downward scrolling.
        private int lastFirstVisible;

        protected boolean shouldLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount, int preloadCount) {
            if (!(view instanceof ListView)) {
                return false;
            }

            // Only a strictly increasing first visible position counts, so scrolling up or
            // repeated callbacks at the same position never page.
            if (firstVisibleItem <= lastFirstVisible) {
                lastFirstVisible = firstVisibleItem;
                return false;// 小于最后位置值
            } else {
                lastFirstVisible = firstVisibleItem;
            }

            if (!loadAllowed) {
                return false;
            }


            ListView listView = (ListView) view;
            int headViewsCount = listView.getHeaderViewsCount();
            int footViewsCount = listView.getFooterViewsCount();
            // Header and footer rows are excluded; with one header, no footer and 31 total rows
            // there are 30 data rows.
            int dataCount = totalItemCount - footViewsCount - headViewsCount;
            if (dataCount <= 0) {
                return false;
            }

            // With 30 data rows and preloadCount 7 the trigger needs first plus visible above 23,
            // for example first 18 and 6 visible gives 24.
            if ((firstVisibleItem + visibleItemCount) <= (dataCount - preloadCount)// 未滑动到底部
                    || isFooterShowing()) {// 底部已显示，不能操作
                return false;
            }

            // A list with no child views yet cannot trigger paging.
            View lastChild = view.getChildAt(view.getChildCount() - 1);
            if (lastChild == null) {
                return false;
            }
            // Cleared before returning true so further scroll callbacks in the same gesture return
            // false.
            loadAllowed = false;

            return true;
        }
    };

    public void onEventMainThread(PageSource event) {
        if (event != null && event.source == PageSource.defaultSource) {
            // Makes the next showError callback zero the unread count before the zone page opens.
            forceTop = true;// 强制调整到顶部
            FragmentLauncher.startFragment(FlowZoneFragment.class, null);
        }
    }

    public void onEventMainThread(ReleaseStartEvent event) {
        FragmentLauncher.startFragment(FlowZoneFragment.class, null);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        flowAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(CommentTarget target) {
        if (target == null || getAdapter() == null || getAdapter().getItems() == null) {
            return;
        }
        if (StringUtils.isEmpty(target.targetKey)) {
            return;
        }

        // Only type 7 cards are checked and their extra is cast to SpecialExtra; the first card
        // whose special id string equals the target key and whose count changes ends the search.
        for (FlowItem item : getAdapter().getItems()) {
            if (item.getType() == 7) {
                FlowBean info = ((BaseItem) item).getInfo();
                SpecialExtra extra = (SpecialExtra) info.getExtra();
                if (target.targetKey.equals(String.valueOf(extra.getSpecialId()))) {
                    if (FlowJsonUpdater.setCommentCount(info, target.targetCount)) {
                        getAdapter().notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    public void onEventMainThread(FlowDynamicUpdate update) {
        if (update == null || getAdapter() == null || getAdapter().getItems() == null) {
            return;
        }

        // Type 8 and 9 cards are matched on both category and id; update type 5 sets the audio
        // play count, any other type goes through updateDynamicCounts, and the first change stops
        // the loop.
        for (FlowItem item : getAdapter().getItems()) {
            if ((item.getType() == 8 || item.getType() == 9)
                    && (item instanceof BaseItem)) {
                FlowBean info = ((BaseItem) item).getInfo();
                if (update.category == info.getType() && update.id == info.getId()) {
                    if (update.type == 5) {
                        if (FlowJsonUpdater.setAudioPlayCount(info, update.count)) {
                            getAdapter().notifyDataSetChanged();
                            return;
                        }
                    } else {
                        if (FlowJsonUpdater.updateDynamicCounts(info, update)) {
                            getAdapter().notifyDataSetChanged();
                            return;
                        }
                    }
                }
                continue;
            }
            // Album cards of type 6 only react to category 4 updates of type 5, which set the
            // album play count.
            if (update.category == 4
                    && update.type == 5
                    && item.getType() == 6
                    && item instanceof BaseItem) {
                FlowBean info = ((BaseItem) item).getInfo();
                if (update.category == info.getType() && update.id == info.getId()) {
                    if (FlowJsonUpdater.setAlbumPlayCount(info, update.count)) {
                        getAdapter().notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    public void onEventMainThread(PlayCountEvent event) {
        // Only type-3 events with a positive id are handled; the share report is sent even if no
        // card matches.
        if (event.id > 0 && event.type == 3) {
            ShortUrlShareReporter.reportShareAsync(event.id);
            for (FlowItem item : getAdapter().getItems()) {
                if ((item.getType() == 8 || item.getType() == 9)) {
                    FlowBean info = ((BaseItem) item).getInfo();
                    PlayStatExtra stat = info.getStat();
                    if (stat != null && stat.getEndTime() == event.id) {
                        // The card's like count plus one is passed to updateDynamicCounts, and the
                        // loop stops at the first changed card.
                        if (FlowJsonUpdater.updateDynamicCounts(info, new FlowDynamicUpdate(
                                3, 0, 0, stat.getLikeCount() + 1L
                        ))) {
                            getAdapter().notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }


    public void onEventMainThread(BillCommentEvent event) {
        if (event == null || getAdapter() == null || getAdapter().getItems() == null) {
            return;
        }
        // Unlike the CommentTarget handler this does not stop at the first match, so every type 7
        // card with the same special id is updated.
        for (FlowItem item : getAdapter().getItems()) {
            if (item.getType() == 7) {
                FlowBean flowBean = ((BaseItem) item).getInfo();
                SpecialExtra extra = (SpecialExtra) flowBean.getExtra();
                // The comment list's event carries the comment count only.
                if (event.specialId == extra.getSpecialId()
                        && FlowJsonUpdater.setCommentCount(flowBean, event.commentCount)) {
                    getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void start() {
        // The current login user id is stored before the adapter is rebuilt.
        lastActiveTime = UserVipHelper.getLoginUserId();
        resetAdapter();
    }

    @Override
    public void stop() {
        resetAdapter();
    }

    private long lastActiveTime;

    @Override
    public void onPageSelected(int position) {
        // Position 0 is this tab; any other position counts as paused and hidden.
        paused = position != 0;
        pageVisible = position == 0;
        logDebug("onPageSelected position = " + position);
        if (!paused) {
            stayReported = false;
            stayBeginTime = System.currentTimeMillis();
        }

        // Leaving the tab reports the open visit's stay time once and resets the start to 0.
        if (paused && !stayReported && stayBeginTime > 0) {
            stayReported = true;
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.FLOW_STAY_TIME)
                    .setIvarr2(String.valueOf((System.currentTimeMillis() - stayBeginTime) / 100 / 10.0)));
            stayBeginTime = 0;
        }
    }

    @Override
    public void onPageDeselected() {

    }

    // 好友推荐
    private void initRecommend() {
        // The friend-recommendation view is built only when loading is allowed, a user is logged
        // in and the config switch is on; otherwise recommendView stays null and initControllers
        // creates no recommendLoader.
        if (canLoad(false) && UserVipHelper.hasLoginUser()
                && DisplayUtils.toBoolean(ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_SAMPLEPARAM_KUHAO_RECOMMEND_ADDRLIST_FRIEND))) {
            recommendView = new RecSelectableFollowView(getContext(), flowListView);
            recommendView.setListener(new RecSelectableFollowView.RecSelectableFollowListener() {
                @Override
                public void onFollow(long[] userIds) {
                    if (!canLoad(true)) {
                        return;
                    }
                    if (recommendLoader != null) {
                        showProgressDialog();
                        recommendLoader.updateInviteStatus(1, userIds);
                    }
                }

                @Override
                public void onFollowRequested() {
                    dismissProgressDialog();
                }

                @Override
                public void onVisibilityChanged(boolean show) {
                    if (show) {
                        addSkinUpdate(recommendView);
                        getAdapter().setFooterView(recommendView.getView());
                        // Index 4 places the recommendation row; the adapter redraws only if that
                        // index changed.
                        if (getAdapter().setRecAddressFollowIndex(4)) {
                            getAdapter().notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onNoMoreUsers() {
                    // 隐藏推荐关注的人的视图
                    if (getAdapter().removeRecAddressFollowItem()) {
                        getAdapter().notifyDataSetChanged();
                        removeSkinUpdate(recommendView);
                        getAdapter().setFooterView((View) null);
                        if (recommendLoader != null) {
                            recommendLoader.unsubscribeAll();
                        }
                        recommendLoader = null;
                        recommendView = null;
                    }
                }

                @Override
                public void onItemClick(long userId) {
                    // Opens the user center for the tapped user as a new instance, tagged with
                    // this feed's recommendation source.
                    Bundle bundle = new Bundle();
                    bundle.putLong("guest_user_id", userId);
                    bundle.putInt("source", 0);
                    bundle.putString("user_info_source_page", "鲸歌信息流好友推荐");
                    bundle.putBoolean("flag_new_instance", true);
                    NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) DiscoveryFlowFragment.this, bundle);
                }
            });
        }
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public String getSourcePath() {
        return "/乐库/鲸歌号/";
    }

}
