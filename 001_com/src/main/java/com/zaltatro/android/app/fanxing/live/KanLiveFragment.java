/*
 * Shows the live-room list page: a pull-to-refresh ListView whose header holds an hour-rank strip
 * and category tabs, and whose rows come from LiveModelManager through FxLiveListAdapter. The
 * fragment's visibility callbacks funnel into onVisibilityChanged, which starts or stops gif
 * playback, exposure statistics and dwell-time reporting, and stamps lastLoadTime when the page is
 * hidden. A weakly held Handler drives the timed work: stream requests for visible rooms once
 * scrolling stops, delayed exposure collection, and a polling loop in which MESSAGE_REPLACE_DATA
 * and refreshIfExpired re-arm each other one auto-refresh interval apart. Row clicks are routed by
 * room flags to header updates, an interview page, or a live room opened through the
 * asynchronously loaded media module, and each click is reported under several statistics keys.
 * EventBus events and a local login/logout receiver, registered in onViewCreated and removed in
 * onDestroyView, update the followed-room cache and the data manager.
 */
package com.zaltatro.android.app.fanxing.live;

import com.zaltatro.framework.events.EventBusKeys;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.KanSubBaseFragment;
import com.zaltatro.android.app.fanxing.entity.TopicUnionEntity;
import com.zaltatro.android.app.fanxing.live.gifplay.GifPlayer;
import com.zaltatro.android.app.fanxing.live.gifplay.model.GifPlayItem;
import com.zaltatro.android.app.fanxing.live.gifplay.model.GifPlayItemProvider;
import com.zaltatro.android.app.fanxing.live.head.HeadDataLoader;
import com.zaltatro.android.app.fanxing.live.head.HourRankHolder;
import com.zaltatro.android.app.fanxing.live.head.LiveCategoryTabs;
import com.zaltatro.android.app.fanxing.live.head.LiveHomeActionListener;
import com.zaltatro.android.app.fanxing.live.list.LiveModelManager;
import com.zaltatro.android.app.fanxing.live.list.view.TopicUnionView;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.android.app.fanxing.live.model.base.Item;
import com.zaltatro.android.app.fanxing.live.stat.FxStatTracker;
import com.zaltatro.android.app.fanxing.navigation.ExposureReporter;
import com.zaltatro.android.userCenter.UserInfoSavedEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentEvents;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.fxdialog.FxDialogEvent;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.FxSystemConfigManager;
import com.zaltatro.fanxing.base.entity.KGLoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.LogoutSuccessEvent;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.EnterParams;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.event.GetBatchStreamEvent;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.helper.click.FastClickChecker;
import com.zaltatro.fanxing.statistics.exposure.ExposureStats;
import com.zaltatro.fanxing.livehall.bean.AboutMeEvent;
import com.zaltatro.fanxing.livehall.bean.MobileFollowRoomIdEvent;
import com.zaltatro.fanxing.livelist.FanxingLiveListRouter;
import com.zaltatro.fanxing.livelist.RoomIdCache;
import com.zaltatro.fanxing.liveroom.helper.ShowJumpHelper;
import com.zaltatro.fanxing.main.entity.CityChangeEvent;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.MediaModuleLoader;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.pro.imp.recharge.RechargeManager;
import com.zaltatro.fanxing.util2.SpUtils;
import com.zaltatro.fanxing.user.UserManager2;
import com.zaltatro.fanxing.util.FeatureFlags;
import com.zaltatro.fanxing.util.Logger2;
import com.zaltatro.fanxing.util.PageUtil;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.ui.event.MusicFeesEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 看直播页面
 */
public class KanLiveFragment extends KanSubBaseFragment implements View.OnClickListener,
        GifPlayItemProvider, FragmentEvents {
    /**
     * Message codes handled by FragmentHandler: MSG_FETCHDATA requests streams for visible rooms,
     * MSG_REPORT_EXPOSURE collects visible exposures and queues MSG_UPDATE_EXPOSURE 300 ms later,
     * and MESSAGE_REPLACE_DATA drives the auto-refresh polling loop.
     */
    private final static int MSG_FETCHDATA = 101;
    private final static int MSG_UPDATE_EXPOSURE = 102;
    private final static int MESSAGE_REPLACE_DATA = 103;
    private final static int MSG_REPORT_EXPOSURE = 19913;

    private static final String TAG = KanLiveFragment.class.getSimpleName();
    /**
     * Header data loader; it receives download clicks, hour-rank clicks, song-square and topic
     * clicks, and is also handed to LiveCategoryTabs.
     */
    private LiveHomeActionListener headerPanel;
    /**
     * Source of the list rows; it calls back through dataListener when loading finishes or its
     * data changes.
     */
    private LiveModelManager roomDataManager;
    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private FxLiveListAdapter adapter;
    private TextView downloadButton;
    private ImageView closeButton;
    private View jumpView;
    private View headerView;
    private ValueAnimator tipsHideAnimator;
    private ValueAnimator tipsShowAnimator;
    private TextView tipsText;
    private HourRankHolder topHeadPresenter;
    private LiveCategoryTabs headerPresenter;
    /**
     * Elapsed-realtime stamp written when the page is hidden and zeroed by MESSAGE_REPLACE_DATA;
     * zero always counts as expired in isDataExpired.
     */
    private long lastLoadTime;
    private String source;
    /**
     * True when the IS_FROM_OUT argument is set; it switches statistics keys between their
     * splendid and live variants and the Source tab type between 10 and 9.
     */
    private boolean fromOutside;
    private ExposureReporter exposureTracker;
    /**
     * When false, reportSource drops the two tab-entry source keys; onTabChanged clears it for any
     * index other than 1.
     */
    private boolean shouldReport = true;
    /**
     * 上次列表滚动状态是否为滚动
     */
    private boolean isScrolling;
    private FragmentHandler messageHandler;
    /**
     * Default tab read from settings; it also becomes the fs field of every trace task built by
     * createStatsTask.
     */
    private String accountId;
    /**
     * Derived from accountId and put in front of most statistics keys.
     */
    private String accountPrefix;
    /**
     * Elapsed-realtime stamp set when the page becomes visible; reportListStop sends the time
     * elapsed since it.
     */
    private long listStartTime;
    /**
     * 用于监听登录广播
     */
    private UserStateReceiver loginReceiver;
    private View signLoginNotice;
    private GifPlayer gifPlayer;
    /**
     * True while the pull-to-refresh view is in any state other than RESET; resumeGif does nothing
     * while it is set.
     */
    private boolean isPulling;

    /**
     * 列表是否停留在顶部附近（最后可见位置不超过40）
     */
    private boolean isNearTop = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false so the fragment framework adds it to the container
        // itself.
        View view = inflater.inflate(R.layout.kg_kan_live_list_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountId = CommonSettingPrefs.getInstance().getKanHomeDefTab();
        accountPrefix = PageUtil.toEmpty(accountId);
        tipsText = (TextView) $(R.id.kg_kan_live_tips);
        pullToRefreshList = (PullToRefreshListView) $(R.id.kg_kan_live_listview);
        downloadButton = (TextView) $(R.id.kg_kan_live_list_download_fx);

        // Read here so initJumpView can decide whether to show the sign-login notice; it is read
        // again below before visibility is first applied.
        fromOutside = getArguments() != null && getArguments().getBoolean("IS_FROM_OUT", false);
        initJumpView();

        // The scroll listener drives image pausing, stream requests, exposure reporting and gif
        // playback; the pull listeners handle refresh and gif pausing.
        pullToRefreshList.setOnScrollListener(scrollListener);
        pullToRefreshList.setOnRefreshListener(refreshListener);
        pullToRefreshList.setOnPullEventListener(pullEventListener);
        pullToRefreshList.setFriction(1.8f);

        listView = (ListView) pullToRefreshList.getRefreshableView();
        // Inflated with the list as parent only for its layout params; addHeaderView attaches it
        // below.
        headerView = LayoutInflater.from(view.getContext()).inflate(
                R.layout.kg_kan_live_head_layout, listView, false);
        topHeadPresenter = new HourRankHolder(headerView, itemListener);
        Bundle arguments = getArguments();
        source = (arguments != null ? arguments.getString("source") : "");
        fromOutside = getArguments() != null && getArguments().getBoolean("IS_FROM_OUT", false);
        // When opened from outside, the page counts as visible at once. At this point the handler,
        // data manager, exposure tracker and gif player are still null, so if isFragmentVisible
        // holds only the list timer and ExposureStats.start take effect; refreshIfExpired finds no
        // manager and does nothing.
        if (fromOutside) {
            onVisibilityChanged(true);
        }
        if(DebugLog.enabled) DebugLog.log("kdev-second", "onViewCreated source = "+source);
        // Handler messages can only be queued from here on; earlier visibility calls skip them
        // through null checks.
        messageHandler = new FragmentHandler(this);

        roomDataManager = new LiveModelManager();
        adapter = new FxLiveListAdapter(roomDataManager);
        // The manager reports through dataListener; the adapter forwards row and header actions to
        // itemListener, which HourRankHolder above also uses.
        roomDataManager.setListener(dataListener);
        adapter.setActionListener(itemListener);
        // Header and footer are added before setAdapter, which ListView on old platform versions
        // requires; with no adapter yet, updatePlayingBarFooter takes its branch that adds the
        // footer only when none is present.
        listView.addHeaderView(headerView);
        updatePlayingBarFooter(listView);
        listView.setAdapter(adapter);
        initValueAnimators();

        // headerPanel has to exist before LiveCategoryTabs, which receives it.
        headerPanel = new HeadDataLoader(accountId, accountPrefix);
        refreshList();
        headerPresenter = new LiveCategoryTabs(headerView, headerPanel, fromOutside);
        // Both registrations are undone in onDestroyView.
        registerEventBus();
        registerLoginReceiver();
        DisplayUtils.isNetworkConnected(getActivity());
        FxStatTracker.getInstance().reset();

        // The manager starts with refresh disabled; a pull-down is the only place in this class
        // that enables it.
        roomDataManager.setRefreshEnabled(false);
        //初始化Exposure监测工具
        exposureTracker = new ExposureReporter();
        // Created last; until then every gif call is skipped by the null checks around gifPlayer.
        gifPlayer = new GifPlayer(this);
        gifPlayer.setItemProvider(this);
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        // Re-reads source and fromOutside from getArguments(); other state set up in onViewCreated
        // is left as it was.
        Bundle arguments = getArguments();
        source = (arguments != null ? arguments.getString("source") : "");
        fromOutside = getArguments() != null && getArguments().getBoolean("IS_FROM_OUT", false);
        if(DebugLog.enabled) DebugLog.log("kdev-second", "onNewBundle source = "+source);
    }

    /**
     * 把实体对象数组映射为ids
     */
    private List<Integer> getVisibleRoomIds(int firstPosition, int lastPosition) {
        List<Integer> ids = new ArrayList<Integer>();
        RoomInfo info = null;
        Item[] items = null;
        // Walks list positions from firstPosition through lastPosition + 1, stopping at the row
        // count. Example: first 3, last 6 and 10 rows examine rows 3 to 7; with 5 rows only rows 3
        // and 4 are read.
        int size = roomDataManager.getTotalCount();
        // Empty data gives an empty list, which requestBatchStream treats as nothing to fetch.
        if (size == 0) return ids;
        int fixPosition = 0;
        // 拉流多拉取下一行数据
        int fixLastPosition = lastPosition + 1;
        for (; firstPosition <= fixLastPosition; firstPosition++) {
            if (firstPosition >= size)
                break;
            items = roomDataManager.getRoomItems(firstPosition);
            // A row counts only when its first slot is non-null with type 1; its slots are then
            // read as RoomInfo, skipping null slots and null payloads, so one row may add several
            // ids.
            if (items == null || items[0] == null || items[0].getType() != 1) continue;
            for (fixPosition = 0; fixPosition < items.length; fixPosition++) {
                if (items[fixPosition] == null) continue;
                info = (RoomInfo) items[fixPosition].getItem();
                if (info != null) {
                    ids.add(info.getRoomId());
                }
            }
        }
        return ids;
    }

    private void reportChannelChange(RoomTag tag) {
        // Codes 1 to 6 each send a tab-change event plus a CHANGE trace task named after the tag;
        // code 8 sends only a load-more event, and other codes send nothing.
        switch (tag.getCode()) {
            case 1://同城频道
                FanxingStatistics.track(getActivity(), accountPrefix + "fx_click_livetab_samecity_change");
                BackgroundServiceUtil.trackTask(createStatsTask(EasyTraceIds.CHANGE, tag.getName()));
                break;
            case 2: // 歌手直播
                FanxingStatistics.track(getActivity(), accountPrefix + "fx_click_livetab_singer_change");
                BackgroundServiceUtil.trackTask(createStatsTask(EasyTraceIds.CHANGE, tag.getName()));
                break;
            case 3://女神秀场
                FanxingStatistics.track(getActivity(), accountPrefix +"fx_click_livetab_goddess_change");
                BackgroundServiceUtil.trackTask(createStatsTask(EasyTraceIds.CHANGE, tag.getName()));
                break;
            case 4: //男神
                FanxingStatistics.track(getActivity(), accountPrefix + "fx_click_livetab_god_change");
                BackgroundServiceUtil.trackTask(createStatsTask(EasyTraceIds.CHANGE, tag.getName()));
                break;
            case 5: //新人直播
                FanxingStatistics.track(getActivity(), accountPrefix + "fx_click_livetab_new_change");
                BackgroundServiceUtil.trackTask(createStatsTask(EasyTraceIds.CHANGE, tag.getName()));
                break;
            case 6:  //手机直播
                FanxingStatistics.track(getActivity(), accountPrefix +"fx_click_livetab_mobile_change");
                BackgroundServiceUtil.trackTask(createStatsTask(EasyTraceIds.CHANGE, tag.getName()));
                break;
            case 8:
                FanxingStatistics.track(getActivity(), accountPrefix + "fx_click_tab_livehome_loadmore");
                break;
            default:
                break;
        }
    }

    private void reportSource() {
        // A null or empty source sends nothing. The two tab-entry keys are sent only while
        // shouldReport is true; any other source is always sent.
        if (!TextUtils.isEmpty(source)) {
            if (source.equals("fx_click_kan_recommend_tab") || source.equals("fx_click_ting_live_bubble")) {
                if (shouldReport) {
                    FanxingStatistics.track(KGApplication.getContext(), source);
                    if(DebugLog.enabled) DebugLog.log("kdev-second", "isReport source = "+source);
                }
            } else {
                FanxingStatistics.track(KGApplication.getContext(), source);
            }
        }
        if(DebugLog.enabled) DebugLog.log("kdev-second", "source = "+source);
    }

    private void reportEnterRoom(RoomTag tag) {
        // Page-wide enter events go out for every click, before the null tag check below.
        FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_click_enterroom_from_2");
        FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_click_livetab_enter");
        FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_home_fangxing_and_recommend_enter_room");
        FanxingStatistics.track(KGApplication.getContext(), "fx_home_fangxing_and_recommend_insidepage_enter_room", null, PageUtil.getPageType(), null);
        // The page-type argument is 0 on the live page and 1 otherwise, each with its own key.
        if (PageUtil.isLivePage()) {
            FanxingStatistics.track(KGApplication.getContext(), "fanxing_fx_home_fangxing_and_recommend_enter_room", null, "0", null);
        } else {
            FanxingStatistics.track(KGApplication.getContext(), "recommend_fx_home_fangxing_and_recommend_enter_room", null, "1", null);
        }
        if (fromOutside) {
            FanxingStatistics.track(KGApplication.getContext(), "fx_splendid_tab_enter_room");
        } else {
            FanxingStatistics.track(KGApplication.getContext(), "fx_live_tab_enter_room");
        }
        FanxingStatistics.track(KGApplication.getContext(), "fx_live_tab_or_splendid_tab_enter_room");
        // A null tag stops here, after the page-wide events but before any trace task or
        // per-channel event.
        if (tag == null) {
            return;
        }
        // Code 1 uses a fixed trace name instead of the tag's own name.
        if (tag.getCode() == 1) {
            BackgroundServiceUtil.trackTask(createStatsTask(EasyTraceIds.ENTER, "同城"));
        } else {
            BackgroundServiceUtil.trackTask(createStatsTask(EasyTraceIds.ENTER, tag.getName()));
        }

        // Each listed code sends a prefixed event and a splendid or live variant chosen by
        // fromOutside; codes 0, 11 and 12 also send a combined key. Unlisted codes send nothing
        // more.
        switch (tag.getCode()) {
            case 0:// 关注频道直播
                FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_click_livetab_concern_enter");
                FanxingStatistics.track(KGApplication.getContext(), fromOutside ? "fx_splendid_tab_enter_room_in_my_follow" : "fx_live_tab_enter_room_in_my_follow");
                FanxingStatistics.track(KGApplication.getContext(), "fx_live_tab_or_splendid_tab_enter_room_in_my_follow");
                break;
            case 1://同城频道
                FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_click_livetab_samecity_enter");
                FanxingStatistics.track(KGApplication.getContext(), fromOutside ? "fx_splendid_tab_enter_room_in_same_city" : "fx_live_tab_enter_room_in_same_city");
                break;
            case 2: // 歌手直播
                FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_click_livetab_singer_enter");
                FanxingStatistics.track(KGApplication.getContext(), fromOutside ? "fx_splendid_tab_enter_room_in_singer" : "fx_live_tab_enter_room_in_singer");
                break;
            case 3://女神秀场
                FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_click_livetab_goddess_enter");
                FanxingStatistics.track(KGApplication.getContext(), fromOutside ? "fx_splendid_tab_enter_room_in_goddess" : "fx_live_tab_enter_room_in_goddess");
                break;
            case 4: //男神
                FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_click_livetab_god_enter");
                FanxingStatistics.track(KGApplication.getContext(), fromOutside ? "fx_splendid_tab_enter_room_in_man" : "fx_live_tab_enter_room_in_man");
                break;
            case 5: //新人直播
                FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_click_livetab_new_enter");
                FanxingStatistics.track(KGApplication.getContext(), fromOutside ? "fx_splendid_tab_enter_room_in_new_comer" : "fx_live_tab_enter_room_in_new_comer");
                break;
            case 6:  //手机直播
                FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_click_livetab_mobile_enter");
                FanxingStatistics.track(KGApplication.getContext(), fromOutside ? "fx_splendid_tab_enter_room_in_mobile_live" : "fx_live_tab_enter_room_in_mobile_live");
                break;
            case 8: //热门直播
                FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_click_livetab_hot_enter");
                FanxingStatistics.track(KGApplication.getContext(), fromOutside ? "fx_splendid_tab_enter_room_in_hot" : "fx_live_tab_enter_room_in_hot");
                break;
            case 11:  //荐
                FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_click_livetab_recommend_enter");
                FanxingStatistics.track(KGApplication.getContext(), fromOutside ? "fx_splendid_tab_enter_room_in_recommend" : "fx_live_tab_enter_room_in_recommend");
                FanxingStatistics.track(KGApplication.getContext(), "fx_live_tab_or_splendid_tab_enter_room_in_recommend");
                break;
            case 12: //小时榜
                FanxingStatistics.track(KGApplication.getContext(), accountPrefix + "fx_click_livetab_hourrank_enter");
                FanxingStatistics.track(KGApplication.getContext(), fromOutside ? "fx_splendid_tab_enter_room_in_hourrank" : "fx_live_tab_enter_room_in_hourrank");
                FanxingStatistics.track(KGApplication.getContext(), "fx_live_tab_or_splendid_tab_enter_room_in_hourrank");
                break;
            default:
                break;
        }
    }

    private void reportUserEnter(RoomInfo info, RoomTag tag, int position) {
        // Needs both room and tag. Only codes 0, 11 and 12 send an event; p1 is the page, p2 the
        // row position and aid the room's user id. For code 11 the key ends with the room's
        // source, e.g. source 3 gives fx_live_tab_user_enter_roomrecommend_3.
        if (info == null || tag == null) {
            return;
        }
        Map map = new HashMap<>();
        map.put("p1", fromOutside ? "splendid" : "live");
        map.put("p2", String.valueOf(position));
        map.put("aid", String.valueOf(info.userId));
        int code = tag.getCode();
        switch (code) {
            case 0:// 关注频道直播
                FanxingStatistics.track(KGApplication.getContext(), "fx_live_tab_user_enter_room_follow", null, map);
                break;
            case 11:  //荐
                FanxingStatistics.track(KGApplication.getContext(), "fx_live_tab_user_enter_roomrecommend_" + info.source, null, map);
                break;
            case 12: //小时榜
                FanxingStatistics.track(KGApplication.getContext(), "fx_live_tab_user_enter_room_hour", null, map);
                break;
            default:
                break;
        }
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Without a network the refresh is ended at once so the pull header does not stay in
            // its refreshing state, and nothing is reloaded.
            if (!DisplayUtils.isNetworkConnected(getActivity())) {
                pullToRefreshList.onRefreshComplete();
                return;
            }
            FanxingStatistics.track(getActivity(), accountPrefix + "fx_click_tab_livehome_refresh");
            // Enables refresh on the manager, then reloads the category tabs and hour rank;
            // dataListener.onLoadComplete is where the refresh indicator is cleared.
            roomDataManager.setRefreshEnabled(true);
            headerPresenter.loadClassifys();
            topHeadPresenter.loadHourRank();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fx_imgv_jump_flat_but_close:
                // ShowJumpHelper.markShowJump is called before hiding the banner; initJumpView
                // checks ShowJumpHelper.isShowJump to decide whether to show it.
                ShowJumpHelper.markShowJump(getActivity());
                if (jumpView != null)
                    jumpView.setVisibility(View.GONE);
                break;
            case R.id.kg_kan_live_list_download_fx:
                headerPanel.onDownloadClicked();
                break;
        }
    }

    private void initJumpView() {
        jumpView = $(R.id.fx_jump_view);
        // The jump banner starts visible and is hidden in the else branch below.
        jumpView.setVisibility(View.VISIBLE);
        signLoginNotice = $(R.id.fx_sign_login_notice);
        // When isShowJump is false the banner stays up with its download and close buttons wired;
        // otherwise the banner is hidden and, for the in-app page with the feature flag on, the
        // sign-login notice is shown instead.
        if (!ShowJumpHelper.isShowJump(getActivity())) {
            downloadButton = (TextView) $(R.id.kg_kan_live_list_download_fx);
            closeButton = (ImageView) $(R.id.fx_imgv_jump_flat_but_close);
            adjustJumpViewMargin();
            downloadButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
        } else {
            jumpView.setVisibility(View.GONE);
            if (!fromOutside && FeatureFlags.isFeatureEnabled()) {
                // 显示签约提示
                int bottomMargin = (int) getResources().getDimension(R.dimen.fx_playing_bar_min_height) - 1 + DeviceUtils.dpToPx(KGApplication.getContext(), 18.0F);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) signLoginNotice.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.setMargins(DeviceUtils.dpToPx(KGApplication.getContext(), 5.0F), 0,
                            DeviceUtils.dpToPx(KGApplication.getContext(), 5.0F), bottomMargin);
                    signLoginNotice.setLayoutParams(layoutParams);
                }

                signLoginNotice.setVisibility(View.VISIBLE);
                signLoginNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // Stores the time the notice was shown under fx_sign_login_notice_last_show.
                SpUtils.putValue(KGCommonApplication.getContext(), "fx_sign_login_notice_last_show", Long.valueOf(System.currentTimeMillis()));
                $(R.id.fx_sign_login_notice_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A positive user id with a non-empty token counts as logged in and opens
                        // the sign notice; otherwise the login screen is started and the notice
                        // hidden.
                        if (GlobalUserManager.getKugouId() > 0 && !TextUtils.isEmpty(GlobalUserManager.getKugouToken())) {
                            FanxingLiveListRouter.openSignNotice(getActivity());
                        } else {
                            getActivity().startActivity(new Intent(getContext(),
                                    KgUserLoginAndRegActivity.class));
                            signLoginNotice.setVisibility(View.GONE);
                        }
                    }
                });
                $(R.id.fx_sign_login_notice_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signLoginNotice.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.debug("fxdev", "setUserVisibleHint: " + this.getClass().getSimpleName() + ": " + String.valueOf(isVisibleToUser));
        // onVisibilityChanged guards the handler, data manager, tracker and gif player with null
        // checks, so it does nothing with them if this runs before onViewCreated.
        onVisibilityChanged(getUserVisibleHint());
        if (getUserVisibleHint() && !fromOutside) {
            FanxingStatistics.track(getActivity(), "fx_click_tab_livehome_entry", null, PageUtil.getPageType(), null);
            FanxingStatistics.track(getActivity(), "fx_enter_live_tab_or_splendid_tab");
        }

        // Each time the page becomes visible inside the app, the router is asked to open the sign
        // notice.
        if (isVisibleToUser && !fromOutside) {
            FanxingLiveListRouter.openSignNotice(getActivity());
        }
    }

    @Override
    public void onFragmentRefresh() {
        refreshIfExpired();
    }

    private void refreshIfExpired() {
        // Fresh data only asks for streams of the visible rooms. Expired data records whether the
        // list is near the top, disables refresh on the manager and schedules MESSAGE_REPLACE_DATA
        // one interval later.
        if (!isDataExpired()) {
            requestBatchStream();
            return;
        }
        if (roomDataManager != null) {
            // Read later by onListRefreshed: a last visible position of 55 makes isNearTop false,
            // so an auto refresh places the list at position 20.
            isNearTop = listView.getLastVisiblePosition() <= 40;
            roomDataManager.setRefreshEnabled(false);
            messageHandler.sendEmptyMessageDelayed(MESSAGE_REPLACE_DATA, FxSystemConfigManager.getListAutoRefreshInterval());
        }
    }

    public boolean isDataExpired() {
        // Expired when never stamped or when more than one auto-refresh interval has passed since
        // the stamp. Example: with a 60000 ms interval, hidden at 100000 and shown at 130000 gives
        // 30000, not expired; shown at 170000 gives 70000, expired.
        return lastLoadTime == 0 || SystemClock.elapsedRealtime() - lastLoadTime > FxSystemConfigManager.getListAutoRefreshInterval();
    }

    private PullToRefreshBase.OnPullEventListener pullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {
        @Override
        public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
            Logger2.debug(TAG, "onPullEventListener - > state = " + state.name());
            // RESET means the pull has ended, so gifs may resume unless the list is scrolling; any
            // other state pauses them.
            if (state == PullToRefreshBase.State.RESET) {
                isPulling = false;
                resumeGif();
            } else {
                isPulling = true;
                pauseGif();
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 快速滑动时暂停图片加载
            if (SCROLL_STATE_FLING == scrollState) {
                Glide.with(KanLiveFragment.this).pauseRequests();
            } else {
                Glide.with(KanLiveFragment.this).resumeRequests();
            }

            // On idle: scrolling is cleared, a stream request is queued, and the polling message
            // is re-armed for one interval. Any other state cancels the polling message so no
            // refresh starts mid-scroll.
            if (scrollState == SCROLL_STATE_IDLE) {
                isScrolling = false;
                Message msg = messageHandler.obtainMessage();
                msg.what = MSG_FETCHDATA;
                // Delay 0 still goes through the queue, so MSG_FETCHDATA runs after this callback
                // returns and re-checks isScrolling.
                messageHandler.sendMessageDelayed(msg, 0);
                messageHandler.sendEmptyMessageDelayed(MESSAGE_REPLACE_DATA, FxSystemConfigManager.getListAutoRefreshInterval());
            } else {
                messageHandler.removeMessages(MESSAGE_REPLACE_DATA);
                isScrolling = true;
            }

            // At idle the visible exposures are collected and reported immediately, without the
            // 300 ms delays used after loading.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (adapter != null) {
                    ExposureStats.addItems(adapter.collectVisibleExposures(listView, fromOutside));
                    updateExposure();
                }
            }

            if (gifPlayer != null){
                gifPlayer.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            int footerCount = listView.getFooterViewsCount();
            int headerCount = listView.getHeaderViewsCount();
            // Fires when the list has rows besides header and footer and the visible window
            // reaches within two rows of the last data row. Example: 1 header, 1 footer and 22
            // items give a limit of 18; first 10 plus 9 visible is 19, so onPositionChanged(11) is
            // called. It can fire on each scroll frame while this holds.
            if (footerCount + headerCount != totalItemCount
                    && (firstVisibleItem + visibleItemCount > totalItemCount - 2 - footerCount
                    - headerCount)) {
                roomDataManager.onPositionChanged(11);
            }

            if (gifPlayer != null) {
                gifPlayer.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    private FxLiveListAdapter.ItemActionListener itemListener = new FxLiveListAdapter.ItemActionListener() {
        @Override
        public void onMoreClick(RoomTag tab) {
            // Ignored without a network; otherwise the tab is marked selected, the manager
            // switched to its code, and the change reported.
            if (DisplayUtils.isNetworkConnected(getActivity())) {
                tab.setSelected(true);
                roomDataManager.onPositionChanged(tab.getCode());
                reportChannelChange(tab);
            }
        }

        @Override
        public void onItemClick(RoomTag tab) {
        }

        @Override
        public void onRoomItemClick(RoomInfo item, RoomTag tab, final int position) {
            // Clicks flagged by FastClickChecker.isFastClick(1000), a null room, or room id 0 are
            // dropped before any statistics are sent.
            if (FastClickChecker.isFastClick(1000) || item == null || item.roomId == 0) {
                return;
            }
            // A non-negative source sends a recommendation click with the page and room id.
            if (item != null && item.source >= 0) {
                FanxingStatistics.track(getActivity(),
                        "fx_live_tab_rec_item_click_" + item.source, "1", fromOutside ? "splendid" : "live", String.valueOf(item.roomId));
            }
            // Branches are checked in order and only the first match acts: song square, topic
            // union, interview room, PK, mobile or followed room with live status 2, and finally a
            // plain room.
            if (item.isSongSquare) {
                if (headerPanel != null) {
                    headerPanel.onRefreshRequested();
                    FanxingStatistics.track(getActivity(), "fx_song_square_first_click");
                }
            } else if (item.isTopicUnion) {
                // A null topic sends nothing. PK topics set the tab flag; other topics call
                // refreshCategory when topicSize is 1, updateCategory with the label 话题 when it is
                // above 1, and neither when it is 0 or less, yet the click is still reported.
                TopicUnionEntity topic = roomDataManager.getTopic(item.topicPosition);
                if (topic != null) {
                    String eventKey;
                    if (topic.isPkTopic) {
                        headerPanel.setTabFlag(topic.defaultTopicName, fromOutside);
                        eventKey = "fx_kan_click_pk_entrance";
                    } else {
                        if (topic.topicSize == 1) {
                            headerPanel
                                    .refreshCategory(topic.topicId, topic.defaultTopicName, fromOutside);
                        } else if (topic.topicSize > 1) {
                            headerPanel.updateCategory(topic.id, "话题", fromOutside);
                        }
                        eventKey = "fx_collection_list_click";
                    }
                    FanxingStatistics.track(getContext(), eventKey, "1", fromOutside ? "splendid" : "live", String.valueOf(topic.id));
                }
            } else if (item.isInterviewRoom == 1) {
                // The room id is passed for both id arguments.
                FanxingLiveListRouter.openBannerInterview(getActivity(), item.roomId, item.roomId);
            } else if (item.isPk == 1) {
                // Source carries the tab type (10 outside, 9 inside), the zone from the tag code
                // and the room's source as p1.
                Source source = fromOutside ? Source.KAN_MAIN_OUT : Source.KAN_MAIN;
                source.setTabType(fromOutside ? 10 : 9);
                source.setZoneType(tab.getCode());
                source.setP1(String.valueOf(item.source));
                InterviewLauncher.launch(getActivity(), String.valueOf(item.roomId), source);
                FanxingStatistics.track(getActivity(),
                        "fx_kan_click_pk_label", "1", String.valueOf(item.roomId), String.valueOf(item.userId));
            } else if (item.isMobileLive == 1 || (item.isMyFocus && item.liveStatus == 2)) {
                // The clicked room is appended to the manager's room list when absent, so the list
                // passed through setRoomInfos contains it; the row position goes to
                // setListLocation.
                List<RoomInfo> roomList = roomDataManager.getRoomList();
                if (!roomList.contains(item)) {
                    roomList.add(item);
                }
                final Source source = fromOutside ? Source.KAN_MAIN_OUT : Source.KAN_MAIN;
                source.setTabType(fromOutside ? 10 : 9);
                source.setZoneType(tab.getCode());
                source.setP1(String.valueOf(item.source));
                final EnterParams.Marker params =
                        new EnterParams.RoomParams().setImgPath(item.getImgPath()).setKugouId(item.kugouId).setLiveStatus(LiveRoomType.MOBILE).setRoomIdFromInt(item.getRoomId()).setSongName(item.getSongName()).setSource(source).setRoomInfos(roomList).setListLocation(position);
                // The media module loads asynchronously; the room is entered and the star-show
                // exposure sent only when it emits. Errors go to SimpleErrorAction1.
                MediaModuleLoader.getMediaModuleAsync().subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object module) {
                        ((IFanxingMediaModule) module).enterLiveRoom(getContext(), params);
                        ExposureStats.onEventLiveStarShow("key_all_page");

                    }
                }, new SimpleErrorAction1());
            } else {
                // Same as the mobile branch except that songName is checked first and the live
                // status is PC.
                List<RoomInfo> roomList = roomDataManager.getRoomList();
                if (!roomList.contains(item)) {
                    roomList.add(item);
                }

                FanxingLiveListRouter.checkSongName(item.songName);
                final Source source = fromOutside ? Source.KAN_MAIN_OUT : Source.KAN_MAIN;
                source.setTabType(fromOutside ? 10 : 9);
                source.setZoneType(tab.getCode());
                source.setP1(String.valueOf(item.source));
                final EnterParams.Marker params =
                        new EnterParams.RoomParams().setImgPath(item.getImgPath()).setKugouId(item.kugouId).setLiveStatus(LiveRoomType.PC).setRoomIdFromInt(item.getRoomId()).setSongName(item.getSongName()).setSource(source).setRoomInfos(roomList).setListLocation(position);
                MediaModuleLoader.getMediaModuleAsync().subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object module) {
                        ((IFanxingMediaModule) module).enterLiveRoom(getContext(), params);
                        ExposureStats.onEventLiveStarShow("key_all_page");
                    }
                }, new SimpleErrorAction1());
            }

            // These reports run after every branch, song square and topic clicks included;
            // entering the room happens later, when the module emits.
            reportUserEnter(item, tab, position);
            reportEnterRoom(tab);
            reportSource();
        }

        @Override
        public void onPositionClick(int position) {
            // The hour-rank position goes to the header loader, then a page-specific event is
            // sent.
            headerPanel.onHourRankClicked(position);

            if (fromOutside) {
                FanxingStatistics.track(getActivity(), "fx_splendid_tab_hour_rank");
            } else {
                FanxingStatistics.track(getActivity(), "fx_live_tab_hour_rank");
            }
        }
    };

    private LiveModelManager.ModelViewListener dataListener = new LiveModelManager.ModelViewListener() {
        @Override
        public void onLoadComplete(boolean showTips) {
            // Ends the pull-to-refresh state, shows the update tip when asked, and queues exposure
            // collection 300 ms later.
            pullToRefreshList.onRefreshComplete();
            if (showTips)
                showUpdateComplete();

            if (messageHandler != null)
                messageHandler.sendEmptyMessageDelayed(MSG_REPORT_EXPOSURE, 300);
        }

        @Override
        public void onDataSetChanged() {
            // Gifs resume after the redraw; resumeGif still skips while scrolling or pulling.
            adapter.notifyDataSetChanged();
            resumeGif();
        }

        // Pulled refreshes skip the auto refresh event and the position restore. They still
        // report the playing media.
        @Override
        public void onListRefreshed(boolean isPull) {
            if (!isPull) {
                String eventKey = fromOutside ? "fx_splendid_tab_auto_refresh" : "fx_tab_livehome_auto_refresh";
                // The count sent is twice the adapter count, e.g. 15 rows give 30.
                FanxingStatistics.track(getContext(), eventKey, String.valueOf(adapter.getCount() * 2));
                if (!isNearTop) {
                    // Tied to isNearTop from refreshIfExpired: a list that had scrolled past
                    // position 40 is placed at position 20.
                    listView.setSelection(20);
                }
            }
            reportPlayingMedia();
        }
    };

    @Override
    public void scrollToTop() {
        // Position 0 is the header view added in onViewCreated.
        if (adapter != null && pullToRefreshList != null && pullToRefreshList.getRefreshableView() != null) {
            ((ListView) pullToRefreshList.getRefreshableView()).setSelection(0);
        }
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void setShouldReport(boolean shouldReport) {
        this.shouldReport = shouldReport;
    }

    @Override
    public void onTabChanged(int index) {
        // Any tab other than index 1 hides the page and stops the two tab-entry source keys; index
        // 1 changes nothing.
        if (index != 1) {
            onVisibilityChanged(false);
            setShouldReport(false);
        }
    }

    @Override
    public void setFragmentVisible(boolean visible) {
        super.setFragmentVisible(visible);
        onVisibilityChanged(visible);
    }

    @Override
    public void onHide() {
        onVisibilityChanged(false);
    }

    @Override
    public void onShow() {
        onVisibilityChanged(true);
        // refreshIfExpired runs again here even though onVisibilityChanged already calls it when
        // the fragment is visible.
        refreshIfExpired();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        onVisibilityChanged(true);
        refreshIfExpired();

        // The hour rank is reloaded on every resume, whether or not the data has expired.
        if (topHeadPresenter != null) {
            topHeadPresenter.loadHourRank();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        onVisibilityChanged(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Visibility is closed first so the exposure and dwell-time reports go out before the
        // handler queue is emptied.
        onVisibilityChanged(false);
        unregisterEventBus();
        unregisterLoginReceiver();
        // A null token removes every pending message and callback, which ends the polling loop.
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);
        roomDataManager.reload();
        if (exposureTracker != null) {
            exposureTracker.clearShown();
        }

        if (gifPlayer != null) {
            gifPlayer.release();
        }
    }

    private void onVisibilityChanged(boolean visible) {
        // Gif playback follows the flag before any other check.
        updateGifPlayback(visible);

        // A visible request while the fragment reports itself not visible stops here, after the
        // gif step, leaving stats, timers and the song-name request flag unchanged.
        if (!isFragmentVisible() && visible) {
            return;
        }
        if (visible) {
            // Visible: the dwell timer starts, exposure stats begin under the page-specific key,
            // exposure collection is queued after 300 ms, and expiry is checked.
            markListStart();
            String eventKey = fromOutside ? "fx_splendid_tab_all_user_exposure"
                    : "fx_live_tab_all_user_exposure";
            ExposureStats.start(eventKey);
            if (messageHandler != null)
                messageHandler.sendEmptyMessageDelayed(MSG_REPORT_EXPOSURE, 300);
            refreshIfExpired();
        }
        if (!visible) {
            if (exposureTracker != null) {
                exposureTracker.reportAnchorCount();
            }
            // Hiding stamps lastLoadTime, so isDataExpired later measures from the moment the page
            // was hidden.
            lastLoadTime = SystemClock.elapsedRealtime();
            ExposureStats.onEventLiveStarShow("key_all_page");
            if (messageHandler != null) {
                // Pending exposure and polling messages are dropped so none of them run while
                // hidden.
                messageHandler.removeMessages(MSG_REPORT_EXPOSURE);
                messageHandler.removeMessages(MESSAGE_REPLACE_DATA);
            }
            if (exposureTracker != null) {
                exposureTracker.clearShown();
            }
            reportListStop();
        }
        if (roomDataManager != null) {
            // Song-name requests are enabled only while the page is visible.
            roomDataManager.getSongNameModel().setReqEnable(visible);
        }
    }

    @Override
    public void refreshList() {
        if (adapter != null) {
            // Does nothing before the adapter exists; otherwise the background drawable is rebuilt
            // and the rows redrawn.
            adapter.createBackgroundDrawable();
            adapter.notifyDataSetChanged();
        }
    }

    private void initValueAnimators() {
        float textSize = tipsText.getTextSize();
        // 加载成功显示动画
        tipsShowAnimator = ValueAnimator.ofFloat(0, 1.2f * textSize, textSize);
        tipsShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fraction);
            }
        });
        tipsShowAnimator.setTarget(tipsText);
        tipsShowAnimator.setDuration(500);
        // 收起动画
        tipsHideAnimator = ValueAnimator.ofInt(DisplayUtils.dpToPx(KGApplication.getContext(), 25.0F), 0);
        tipsHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int lineHeight = (Integer) animation.getAnimatedValue();
                tipsText.getLayoutParams().height = lineHeight;
                tipsText.requestLayout();
            }
        });
        tipsHideAnimator.setTarget(tipsText);
        tipsHideAnimator.setDuration(250);
    }

    private void showUpdateComplete() {
        // Both animators are cancelled so a running collapse does not compete with the new show;
        // the height is reset to 25 dp because the hide animator leaves it at 0, and the collapse
        // starts 2000 ms later.
        tipsHideAnimator.cancel();
        tipsShowAnimator.cancel();
        tipsShowAnimator.start();
        tipsText.setText("更新完成");
        tipsText.getLayoutParams().height = DisplayUtils.dpToPx(getContext(), 25.0F);
        tipsText.setVisibility(View.VISIBLE);
        tipsText.requestLayout();
        tipsText.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipsHideAnimator.start();
            }
        }, 2000);
    }

    private void updatePlayingBarFooter(ListView listView) {
        // The footer is added only when hasPlayingBar() reports a playing bar.
        if (hasPlayingBar()) {
            addPlayingBarFooter(listView);
        }
    }

    /*FooterView的添加主要是为了给最后一个节点提供放置PlayerBar的位置*/
    private void addPlayingBarFooter(ListView listView) {
        if (listView == null) {
            return;
        }
        // With an adapter set, an existing playing-bar footer is removed and the same view
        // re-added; if none is found or removal throws NullPointerException, a fresh footer is
        // inflated. The footer is added as not selectable.
        if (listView.getAdapter() != null) {
            // 存在Adapter了,检测是否有Footer,有的话,就先删除
            View footerView = null;
            if (listView.getFooterViewsCount() > 0) {
                footerView = listView.findViewById(R.id.playing_bar_list_footer);
                if (footerView != null) {
                    try {
                        listView.removeFooterView(footerView);
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                        footerView = null;
                    }
                }
            }

            // 需要时添加新的FooterView
            listView.addFooterView(footerView == null
                            ? LayoutInflater.from(listView.getContext()).inflate(R.layout.playing_bar_list_footer, null)
                            : footerView,
                    null, false);
        } else {
            // 没有Adapter从listView搜寻以此,确认是否重复添加了
            View footerView = listView.findViewById(R.id.playing_bar_list_footer);
            if (footerView == null) {
                listView.addFooterView(LayoutInflater.from(
                                listView.getContext()).inflate(R.layout.playing_bar_list_footer,
                        null),
                        null,
                        false);
            }
        }
    }

    private void adjustJumpViewMargin() {
        // When the download button is hidden for the current network operator, the margin is left
        // alone.
        if (hideDownloadEntry()) {
            return;
        }
        if (jumpView != null) {
            // Right margin 18 dp and a bottom margin of bar minimum height minus one plus 18 dp
            // place the banner above the playing bar.
            int bottomMargin = (int) getResources().getDimension(R.dimen.fx_playing_bar_min_height) - 1 + DeviceUtils.dpToPx(KGApplication.getContext(), 18.0F);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) jumpView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMargins(0, 0, DeviceUtils.dpToPx(KGApplication.getContext(), 18.0F), bottomMargin);
                jumpView.setLayoutParams(layoutParams);
            }
        }
    }

    private boolean isChannelExcluded(Context context) {
        String channel = DisplayUtils.getNetworkOperator(context);
        // The config holds a comma-separated list compared exactly with the network operator
        // string; a list of "x,y" excludes operators x and y.
        String[] excludeChannel = FxSystemConfigManager.getDownloadBannerChannel().split(",");
        for (int i = 0; i < excludeChannel.length; i++) {
            if (TextUtils.equals(channel, excludeChannel[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean hideDownloadEntry() {
         // Returns true only when the operator is excluded and the download button exists, hiding
         // the button in that case.
         if (isChannelExcluded(KGCommonApplication.getContext())) {
             if (downloadButton != null) {
                 downloadButton.setVisibility(View.GONE);
                 return true;
             }
         }
         return false;
    }

    public void onEventMainThread(FxDialogEvent event) {
        // With a signed-in user (positive user id) the manager is moved to code 0.
        if (roomDataManager != null && GlobalUserManager.getKugouId() > 0) {
            roomDataManager.onPositionChanged(0);
        }
    }

    public void onEventMainThread(CityChangeEvent event) {
        if (event != null && roomDataManager != null) {
            roomDataManager.onCityChanged(event);
        }
    }

    private void registerEventBus() {
        // Registers through EventBusKeys with the activity's class loader and this class's name,
        // so getActivity() must be non-null here.
        EventBusKeys.register(getActivity().getClassLoader(), KanLiveFragment.class.getName(), this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    private void registerLoginReceiver() {
        loginReceiver = new UserStateReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for the login-success and logout actions as local broadcasts; the receiver is
        // dropped in onDestroyView.
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            BroadcastUtils.unregisterReceiver(loginReceiver);
            // Nulling the field makes a second call a no-op.
            loginReceiver = null;
        }
    }

    private class UserStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Login re-posts KGLoginSuccessEvent on EventBus, disables refresh on the manager,
            // opens the sign notice when the current main container is on tab 1 and the page is
            // in-app, and hides the sign-login notice.
            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                EventBus.getDefault().post(new KGLoginSuccessEvent());
                roomDataManager.setRefreshEnabled(false);
                AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
                if (fragment != null && fragment.getMainFragmentContainer() != null) {
                    if (!fromOutside && fragment.getMainFragmentContainer().getTab() == 1) {
                        FanxingLiveListRouter.openSignNotice(getActivity());
                    }
                }

                if (signLoginNotice != null) {
                    signLoginNotice.setVisibility(View.GONE);
                }
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                // Logout signs out through UserManager2, posts LogoutSuccessEvent, clears the
                // recharge callback, writes false to VariableStore key 20001 and disables refresh
                // on the manager.
                UserManager2 userManager2 = new UserManager2();
                userManager2.logout(context);
                EventBus.getDefault().post(new LogoutSuccessEvent());
                RechargeManager.setCallback(null);

                VariableStore.getInstance().putBoolean(20001, false);
                roomDataManager.setRefreshEnabled(false);
            }
        }
    }

    private EasyTraceTask createStatsTask(EasyTraceIds easyEventId, String name) {
        // Each task carries accountId as fs and a source of 直播/ plus the name, e.g. 直播/同城 for code
        // 1 room entries.
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), easyEventId);
        task.setFs(accountId);
        task.setSource("直播/" + name);
        return task;
    }

    public void onEventMainThread(GetBatchStreamEvent event) {
        // Ignored once the fragment is no longer alive or has lost its activity.
        if (!isAlive() || getActivity() == null) {
            return;
        }

        requestBatchStream();
    }

    private void requestBatchStream() {
        // Needs the list and data manager; the first and last visible ListView positions go to
        // getVisibleRoomIds.
        if (pullToRefreshList == null || pullToRefreshList.getRefreshableView() == null
                || roomDataManager == null) {
            return;
        }
        int from = ((ListView) pullToRefreshList.getRefreshableView()).getFirstVisiblePosition();
        int end = ((ListView) pullToRefreshList.getRefreshableView()).getLastVisiblePosition();
        final List<Integer> ids = getVisibleRoomIds(from, end);
        // No visible rooms means the media module is not loaded at all.
        if (ids.size() == 0) {
            return;
        }
        // ids is captured by the callback; getBatchStream receives the activity, 0 and the id list
        // once the module emits.
        MediaModuleLoader.getMediaModuleAsync().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object module) {
                ((IFanxingMediaModule) module).getBatchStream(getActivity(), 0, ids);
            }
        }, new SimpleErrorAction1());
    }

    public void onEventMainThread(AboutMeEvent event) {
        if (event != null) {
            // Adds or removes the room among RoomIdCache's recent ids, then runs
            // MESSAGE_REPLACE_DATA at once, which restarts the polling timer from an expired
            // state.
            int roomId = event.roomid;
            boolean isAboutme = event.isAboutme;

            if (isAboutme) {
                RoomIdCache.getInstance().addRecentRoomId(roomId);
            } else {
                RoomIdCache.getInstance().removeRecentRoomId(roomId);
            }
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(MESSAGE_REPLACE_DATA);
            }
        }
    }

    public void onEventMainThread(MobileFollowRoomIdEvent event) {
        if (event != null) {
            int roomId = event.mRoomId;
            // Only positive room ids change the cache: follow state 1 adds, anything else removes.
            // The polling message is still queued 100 ms later for any non-null event.
            if (roomId > 0) {
                if (event.mFollowState == 1) {
                    RoomIdCache.getInstance().addRecentRoomId(roomId);
                } else {
                    RoomIdCache.getInstance().removeRecentRoomId(roomId);
                }
            }
            if (messageHandler != null) {
                messageHandler.sendEmptyMessageDelayed(MESSAGE_REPLACE_DATA, 100);
            }
        }
    }

    private static class FragmentHandler extends Handler {
        /**
         * Held weakly so delayed messages do not keep a destroyed fragment reachable; a cleared
         * reference drops the message.
         */
        private WeakReference<KanLiveFragment> fragmentRef;

        public FragmentHandler(KanLiveFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            KanLiveFragment fragment = fragmentRef.get();

            switch (msg.what) {
                case MSG_FETCHDATA: // 请求数据
                    // Skipped while scrolling; the next idle state queues it again.
                    if (!fragment.isScrolling) {
                        fragment.requestBatchStream();
                    }
                    break;
                case MSG_REPORT_EXPOSURE:
                    // Collects visible exposures now and reports them 300 ms later through
                    // MSG_UPDATE_EXPOSURE.
                    if (fragment != null && fragment.adapter != null) {
                        Logger2.debug("fxdev", "handleMessage: kan live fragment");
                        ExposureStats.addItems(fragment.adapter.collectVisibleExposures(fragment.listView, fragment.fromOutside));
                        sendEmptyMessageDelayed(MSG_UPDATE_EXPOSURE, 300);
                    }
                    break;
                case MSG_UPDATE_EXPOSURE:
                    fragment.updateExposure();
                    break;
                case MESSAGE_REPLACE_DATA: // 轮询加载
                    // Dropped while scrolling; the idle scroll state re-arms it. Otherwise zeroing
                    // lastLoadTime forces refreshIfExpired down its expired path, which disables
                    // refresh and schedules this message again one interval later; queued copies
                    // are cleared before that.
                    if (!fragment.isScrolling) {
                        fragment.lastLoadTime = 0;
                        removeMessages(MESSAGE_REPLACE_DATA);
                        fragment.refreshIfExpired();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void updateExposure() {
        // Reports the rooms currently visible in the list to the exposure tracker, with the page
        // flag.
        if (exposureTracker != null) {
            if (adapter != null) {
                exposureTracker.reportShown(adapter.collectVisibleRoomExposures(listView), fromOutside);
            }
        }
    }

    public void onEventMainThread(KGLoginSuccessEvent event) {
        // Login and logout both disable refresh on the manager and call ListUtils.refresh().
        roomDataManager.setRefreshEnabled(false);
        ListUtils.refresh();
    }

    public void onEventMainThread(LogoutSuccessEvent event) {
        roomDataManager.setRefreshEnabled(false);
        ListUtils.refresh();
    }

    public void onEventMainThread(UserInfoSavedEvent event) {
        ListUtils.refresh();
    }

    public void onEventMainThread(MusicFeesEvent event) {
        ListUtils.refresh();

    }

    public void markListStart() {
        listStartTime = SystemClock.elapsedRealtime();
    }

    public void reportListStop() {
        String page = fromOutside ? "splendid" : "live";
        // p1 is the dwell time in ms since markListStart, e.g. a start of 5000 and a stop of 65000
        // give 60000.
        String p1 = String.valueOf(SystemClock.elapsedRealtime() - listStartTime);
        FanxingStatistics.track(KGCommonApplication.getContext(), "fx_live_tab_list_stop_time", null, page, p1);
    }

    @Override
    public List<GifPlayItem> getItems() {
        // Gif items come from the adapter's visible rows; null before the views exist.
        if (adapter != null && listView != null) {
            return adapter.collectGifItems(listView);
        }
        return null;
    }

    private void updateGifPlayback(boolean play) {
        if (gifPlayer != null){
            if (play) {
                resumeGif();
            } else {
                pauseGif();
            }
        }
    }

    private void reportPlayingMedia() {
        if (roomDataManager != null && gifPlayer != null) {
            // Plays only the first value the map's iterator yields; an empty map plays nothing.
            Map paths = roomDataManager.getAnimationPaths();
            if (!CollectionUtils.isEmpty(paths)) {
                String path = (String) ((Map.Entry) paths.entrySet().iterator().next()).getValue();
                gifPlayer.play(path);
            }
        }
    }

    private void resumeGif() {
        // Resume waits while the list scrolls or is being pulled; the pull reset and the next data
        // change call it again.
        if (isScrolling || isPulling) {
            return;
        }

        if (gifPlayer != null){
            gifPlayer.resume();
        }
    }

    private void pauseGif() {
        if (gifPlayer != null) {
            gifPlayer.pause();
        }
    }
}
