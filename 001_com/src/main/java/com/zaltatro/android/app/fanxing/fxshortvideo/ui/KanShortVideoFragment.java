/*
 * Runs a home tab that shows a pull-to-refresh list of short videos under a category header, with
 * a count badge fed by repeated polls and a floating entry button that appears or hides as the
 * header scrolls. onViewCreated wires the views, adapter callbacks and presenter, then calls
 * loadPage(1, true); the presenter answers through showLoading, showList, showError and
 * showOperate, which fill the adapter and switch between the loading bar, the error bar and the
 * list. Tab and fragment pause and resume, setUserVisibleHint and onDestroyView all pass into
 * onVisibilityChanged, which stamps times for duration reports and starts or stops timers and
 * polling. A FragmentHandler created on the main thread carries the idle auto-refresh timer, a
 * debounced visible-item report and the count polling loop, and these share the paging fields
 * page, pageIndex, hasMore, pagingEnabled, isLoading and lastPauseTime.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.fxshortvideo.home.HomeContract;
import com.zaltatro.android.app.fanxing.fxshortvideo.home.HomePresenter;
import com.zaltatro.android.app.fanxing.fxshortvideo.entity.ShortVideoOperateEntity;
import com.zaltatro.android.app.fanxing.fxshortvideo.list.ShortVideoListAdapter;
import com.zaltatro.android.app.fanxing.fxshortvideo.list2.ListNavigator;
import com.zaltatro.android.app.fanxing.fxshortvideo.list2.ListNavigatorImpl;
import com.zaltatro.android.app.fanxing.fxshortvideo.list2.ShortVideoCountModel;
import com.zaltatro.android.app.fanxing.fxshortvideo.list2.ShortVideoDataSource;
import com.zaltatro.android.app.fanxing.fxshortvideo.controller.OperateBanner;
import com.zaltatro.android.app.fanxing.fxshortvideo.controller.OperateBannerController;
import com.zaltatro.android.app.fanxing.fxshortvideo.writtenchains.ShortVideoWrittenChainsEvent;
import com.zaltatro.android.app.fanxing.fxshortvideo.writtenchains.WrittenChainsManager;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.PageLifecycle;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.FxSwitchConfigManager;
import com.zaltatro.fanxing.FxSystemConfigManager;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.base.entity.KGLoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.LogoutSuccessEvent;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.entity.ShortVideoItemEntity;
import com.zaltatro.fanxing.livelist.FanxingLiveListRouter;
import com.zaltatro.fanxing.main.entity.CityChangeEvent;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.report.exposure.ShortVideoReporter;
import com.zaltatro.fanxing.telemetry.DeviceInfo2;
import com.zaltatro.fanxing.util.DialogHelper;
import com.zaltatro.fanxing.util.FxToast;
import com.zaltatro.fanxing.util.Logger2;
import com.zaltatro.fanxing.util.RegionNameUtil;
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 看视频（首页Tab）
 */
public class KanShortVideoFragment extends DelegateFragment implements View.OnClickListener, HomeContract.View2, PageLifecycle {
    /** 分类区域可见判断的阈值（px） */
    private static final int topBarHeightPx = DisplayUtils.dpToPx(KGCommonApplication.getContext(), 67.0F);
    /** 分类区域可见判断的阈值（px） */
    private static final int playingBarHeightPx = DisplayUtils.dpToPx(KGCommonApplication.getContext(), 50.0F);
    /**页面显示的时间戳*/
    private long showStartTime;
    /**页面对用户可见的时间戳*/
    private long visibleStartTime;
    /**热消息布局*/
    private View hotWrittenLayout;
    /**热消息滚动view*/
    private WrittenChainsManager.WrittenChainsView writtenChainsView;
    /**短视频列表页面跳转导航接口类*/
    private ListNavigator navigator;
    /**
     * Created only when the operation-animation switch is on, so every use checks for null; it
     * follows scrolling, show and pause, and receives the banner slots the adapter reports.
     */
    private OperateBanner exposureTracker;
    /**
     * Built with playerCallback, so counts it produces come back through MSG_UPDATE_FOCUS;
     * refreshFocusData calls its release() on each poll.
     */
    private ShortVideoDataSource shortVideoDataSource;
    /**列表头部*/
    private View headerView;
    /**
     * 分类
     */
    private View categoryLayout, cityItem, newItem, cameraDivider, cameraItem, topicItem, focusItem;
    private ImageView cityIcon, newIcon, cameraIcon, topicIcon, focusIcon;
    private TextView cityText, newText, cameraText, topicText, focusText, focusNums;
    /**分类所占区域*/
    private Rect categoryVisibleRect;
    /**
     * Built lazily on first use and reused; starting either one cancels both first, so the entry
     * button never runs the two together.
     */
    private ScaleAnimation showAnimation, hideAnimation;
    /**下拉刷新列表*/
    private PullToRefreshListView refreshListView;
    /**下拉刷新列表view中的列表*/
    private ListView listView;
    /**去直播APP的入口浮层*/
    private View openLayout;
    /**正常内容*/
    private View contentLayout;
    /**加载中状态*/
    private View loadingBar;
    /**网络异常状态*/
    private View refreshBar;
    /**网络异常提示文字*/
    private TextView refreshBarText;
    /**网络异常提示图示*/
    private ImageView refreshBarImage;
    /**网络异常刷新按钮*/
    private Button refreshButton;
    /**列表适配器*/
    private ShortVideoListAdapter adapter;
    /**
     * Idle auto-refresh timer: sent after the configured list refresh interval and removed
     * whenever scrolling starts or the page hides.
     */
    private static final int MSG_REFRESH = 103;
    /**
     * Debounced visible-item report: each schedule replaces a pending one, so it fires 500 ms
     * after the last request.
     */
    private static final int MSG_CHECK_VISIBLE = 104;
    /** 拉取关注数量 */
    private static final int MSG_FETCH_FOCUS = 105;
    /** 关注角标更新 */
    private static final int MSG_UPDATE_FOCUS = 106;
    /** 关注数量轮询间隔（ms） */
    private static final int FOCUS_POLL_INTERVAL = 30 * 1000;
    /**
     * Created in onViewCreated; until then the timer and polling helpers skip their work through
     * null checks.
     */
    private FragmentHandler handler;
    /**
     * Kept across view recreation; while it is null, loadPage only restarts the idle timer.
     */
    private HomePresenter presenter;
    /**
     * 是否为重新加载
     */
    private boolean isLoading = false;
    /**页数，（页数 + 页面index 为模拟分页逻辑用）*/
    private int page = 1;
    /**页面index*/
    private int pageIndex = 1;
    /**选择的城市code*/
    private String provinceCode = "", cityCode = "";
    /**选择的城市名和省份名*/
    private String cityName = "", provinceName = "";
    /**是否是省份*/
    private boolean isProvince = false;
    private boolean pendingResume = false;
    /**
     * True from the first non-idle scroll state until the list settles; MSG_REFRESH is ignored
     * while it holds.
     */
    private boolean isScrolling = false;
    /**关注轮询是否开启*/
    private boolean focusPolling = false;
    /**
     * Last hasMore value from the presenter; the scroll listener loads the next page only while it
     * is true.
     */
    private boolean hasMore;
    /**
     * Copied from hasMore only on reset loads; when true, pull-down and expired refreshes load
     * page + 1 instead of page 1.
     */
    private boolean pagingEnabled;
    /**
     * Elapsed-realtime stamp of the last hide; zero makes isCacheExpired return true.
     */
    private long lastPauseTime;
    /**列表头部高度，用于刷新条的上边距*/
    private int headerHeight = 0;
    /**
     * Pauses image loading during a fling, keeps the idle refresh timer running only while the
     * list is at rest, and drives paging and exposure tracking as rows move.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Glide requests are paused only while flinging and resumed on idle or touch
            // scrolling, so images for rows flying past are not fetched.
            if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
                Glide.with(KanShortVideoFragment.this).pauseRequests();
            } else {
                Glide.with(KanShortVideoFragment.this).resumeRequests();
            }
            // The idle timer runs only while the list is at rest; any touch or fling cancels it,
            // and coming to rest restarts the full interval.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                isScrolling = false;
                scheduleIdleTimer();
            } else {
                isScrolling = true;
                cancelIdleTimer();
            }
            // 滚动停止时检测可见Item
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                scheduleVisibleCheck();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Re-evaluated on every scroll callback so the floating entry follows the category row
            // as it leaves or enters the screen.
            updateFloatingButton();
            int headerFooterCount = listView.getFooterViewsCount() + listView.getHeaderViewsCount();
            // Equal counts mean the list holds only header and footer rows, so there is nothing to
            // page from.
            if (headerFooterCount != totalItemCount) {
                // Loads more once the visible end reaches two thirds of the data rows. Example: 32
                // rows with 2 header and footer rows gives 30 data rows and a threshold of 20, so
                // firstVisibleItem 14 plus 6 visible calls loadPage(pageIndex + 1, false), which
                // appends.
                if (firstVisibleItem + visibleItemCount >= (totalItemCount - headerFooterCount) * 2 / 3 && hasMore) {
                    loadPage(pageIndex + 1, false);
                }
            }

            if (exposureTracker != null) {
                exposureTracker.onScroll(view);
            }
        }
    };
    /**
     * Pull-down does not reload the same page but walks through pages up to 10. Example: page 3
     * with paging on calls loadPage(4, true), and showList then records page 4; at page 10, or
     * with paging off, it returns to page 1.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Without network or login the spinner is closed at once, since no load will answer
            // it.
            if (!checkNetworkAndLogin()) {
                refreshListView.onRefreshComplete();
            } else {
                if (pagingEnabled && page < 10) {
                    loadPage(page + 1, true);
                } else {
                    loadPage(1, true);
                }
            }
        }

        // Pull-up does nothing; more rows come from the two-thirds rule in the scroll listener.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    };

    @Override
    public Activity getActivity2() {
        return super.getActivity();
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        // Forwards to bindPresenter, whose body is empty, so the presenter created in onCreate
        // stays the one used.
        bindPresenter((HomeContract.Presenter) presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter outlives view recreation: it is created only on the first onCreate and
        // attached in each onViewCreated.
        if (presenter == null) {
            presenter = new HomePresenter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fx_kan_short_video_home_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //下拉刷新列表view
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.fx_kan_short_video_home_listview);
        //去直播APP的入口浮层
        openLayout = view.findViewById(R.id.fx_kan_short_video_home_open_layout);
        // Hidden at start; updateFloatingButton decides when it shows.
        openLayout.setVisibility(View.GONE);
        openLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 去直播APP的入口被点击
                if (DeviceInfo2.isThrottled(1000))
                    return;
                openFanxingApp();
            }
        });
        //正常列表内容
        contentLayout = view.findViewById(R.id.fx_kan_short_video_home_content);
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        refreshBarText = (TextView) refreshBar.findViewById(R.id.refresh_bar_text);
        refreshBarImage = (ImageView) refreshBar.findViewById(R.id.refresh_bar_image);
        refreshButton = (Button) refreshBar.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads page 1 only when both checks pass; each failing check shows its own
                // prompt instead.
                if (checkNetworkAndLogin()) {
                    loadPage(1, true);
                }
            }
        });
        refreshListView.setOnScrollListener(scrollListener);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setFriction(1.8f);
        listView = refreshListView.getRefreshableView();
        // Must run before the next lines: it inflates headerView and finds hotWrittenLayout, which
        // the chain view and addHeaderView use.
        initHeaderView();
        //热消息
        writtenChainsView = new WrittenChainsManager.WrittenChainsView(hotWrittenLayout);
        // This key is the one onEventMainThread(ShortVideoWrittenChainsEvent) matches when showing
        // or hiding hotWrittenLayout.
        WrittenChainsManager.register(getActivity(), "SHOW_SHORT_VIDEO_HOT", writtenChainsView);
        listView.addHeaderView(this.headerView);
        handler = new FragmentHandler(this);
        navigator = new ListNavigatorImpl();
        // Passing playerCallback links this model to the badge polling loop run by the handler.
        shortVideoDataSource = new ShortVideoCountModel(playerCallback);
        if (FxSwitchConfigManager.isShortVideoOperationAnimEnabled()) {
            exposureTracker = new OperateBannerController();
            exposureTracker.setEnabled(true);
        }
        adapter = new ShortVideoListAdapter(getActivity());
        adapter.setListener(new ShortVideoListAdapter.ShortVideoClickListener() {
            @Override
            public String getCityName() {
                // Same label rule as updateCityText: the simplified city name unless a province
                // was chosen or the city is empty, then the province name, else the default label.
                if (!isProvince && !TextUtils.isEmpty(cityName)) {
                    return RegionNameUtil.simplifyCity(cityName);
                }

                if (!TextUtils.isEmpty(provinceName)) {
                    return RegionNameUtil.extractProvince(provinceName);
                }
                return "同城";
            }

            @Override
            public void onItemClick(ShortVideoItemEntity data) {
                if (DeviceInfo2.isThrottled(1000))
                    return;

                if (data == null)
                    return;

                // Opens the personal page of the video's user from whichever fragment is current.
                FanxingLiveListRouter.openPersonalPage(FragmentLauncher.getCurrentFragment(), data.user_id);
            }

            @Override
            public void onItemClickInList(ShortVideoItemEntity data, ArrayList<ShortVideoItemEntity> dataList, int position) {
                if (DeviceInfo2.isThrottled(1000))
                    return;
                if (navigator == null || dataList == null)
                    return;
                // Hands the player the whole list, the tapped position and the current page and
                // region codes so it can continue from the same point.
                Bundle bundle = new Bundle();
                bundle.putInt("key.from", 1);
                bundle.putParcelableArrayList("key.videos.list", dataList);
                bundle.putInt("key.position", position);
                bundle.putInt("key.page.index", pageIndex);
                bundle.putString("key.province.code", provinceCode);
                bundle.putString("key.city.code", cityCode);
                navigator.openLiveListWith(bundle);
                //列表位置点击统计
                FanxingStatistics.report(getActivity(), "fx3_short_video_home_play_click");
                // Position clicks are reported only for the first 60 rows.
                if (position < 60 && data != null) {
                    FanxingStatistics.report(getActivity(), "fx3_short_video_home_position_click", "1", String.valueOf(position), data.id);
                }
            }

            @Override
            public void onOperateClick(ShortVideoOperateEntity data, int position) {
                if (DeviceInfo2.isThrottled(1000))
                    return;
                if (data == null)
                    return;
                if (navigator != null) {
                    // Maps action_type to a destination: 1 opens topics, 2 the city picker, 3 the
                    // city list for the current region, 4 the video list; other values open
                    // nothing but still count as a push click.
                    switch (data.getAction_type()) {
                        case 1:
                            navigator.openTopic("");
                            break;
                        case 2:
                            navigator.openCityPicker();
                            FanxingStatistics.report(getActivity(), "fx3_short_video_home_topic_click");
                            break;
                        case 3:
                            navigator.openLiveListByCity(new CityChangeEvent(provinceCode, provinceName, cityCode, cityName, isProvince));
                            FanxingStatistics.report(getActivity(), "fx3_short_video_home_city_click");
                            break;
                        case 4:
                            navigator.openShortVideoList();
                            FanxingStatistics.report(getActivity(), "fx3_short_video_home_new_click");
                            break;
                        default:
                            break;
                    }
                    //热点位置点击统计
                    FanxingStatistics.report(getActivity(), "fx3_short_video_home_push_click", "1", String.valueOf(data.getIndex()), "");
                }
                // Reported even when navigator is null, unlike the push report above.
                if (position < 60) {
                    FanxingStatistics.report(getActivity(), "fx3_short_video_home_position_click", "1", String.valueOf(position), String.valueOf(data.getAction_type()));
                }
            }
        });
        adapter.setReportListener(new ShortVideoListAdapter.VisibleReportListener() {
            @Override
            public void onReport(List<ShortVideoReporter.ReportItem> reportItems) {
                ShortVideoReporter.report(reportItems);
            }

            @Override
            public void onPreloadVideos(List<OperateBannerController.BannerSlot> slots) {
                // Slots go to exposureTracker only when it exists; visible-row reports go straight
                // to ShortVideoReporter.
                if (exposureTracker != null)
                    exposureTracker.setItems(slots);
            }
        });
        // Runs before setAdapter, so addPlayingBarFooter takes its no-adapter branch and adds the
        // footer only if none is found.
        attachPlayingBar(listView);
        listView.setAdapter(adapter);
        updatePlayingBarMargin();
        // Calls adapter.release() and redraws before the first load is requested.
        onFragmentShow();
        // Registers this fragment so its onEventMainThread methods receive city, chain, login and
        // logout events.
        registerEventBus();
        pageIndex = this.pageIndex;
        updateCityText();
        // Attached only after the adapter and views exist, so presenter callbacks find them in
        // place.
        if (presenter != null)
            presenter.attachView(this);
        // Only shows the prompts; the result is ignored and loadPage below runs regardless.
        checkNetworkAndLogin();
        loadPage(1, true);
        // Starts the count loop when a user id is present; otherwise clears the badge.
        startFocusPolling();
        initEmptyHook();
    }

    /**
     * Inflates the header, finds its category entries and applies the recording and menu switches
     * to them.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fx_kan_short_video_home_header_layout, null);
        // Fires on every layout pass, not once, so headerHeight tracks the header as the chain
        // strip or category row appears or hides, and the error bar sits just below it.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = headerView.getHeight();
                updateRefreshBarMargin();
            }
        });
        hotWrittenLayout = headerView.findViewById(R.id.fx_short_video_home_written_layout);
        // Hidden until a ShortVideoWrittenChainsEvent for the registered key arrives with disPlay
        // set.
        hotWrittenLayout.setVisibility(View.GONE);
        //分类
        categoryLayout = headerView.findViewById(R.id.fx_sv_home_header_category_layout);
        //同城分类
        cityItem = headerView.findViewById(R.id.fx_sv_home_header_category_city_item);
        cityIcon = (ImageView) headerView.findViewById(R.id.fx_sv_home_header_category_city_icon);
        cityText = (TextView) headerView.findViewById(R.id.fx_sv_home_header_category_city_text);
        //新近分类
        newItem = headerView.findViewById(R.id.fx_sv_home_header_category_new_item);
        newIcon = (ImageView) headerView.findViewById(R.id.fx_sv_home_header_category_new_icon);
        newText = (TextView) headerView.findViewById(R.id.fx_sv_home_header_category_new_text);
        //相机分类
        cameraDivider = headerView.findViewById(R.id.fx_sv_home_header_category_camera_divider);
        cameraItem = headerView.findViewById(R.id.fx_sv_home_header_category_camera_item);
        cameraIcon = (ImageView) headerView.findViewById(R.id.fx_sv_home_header_category_camera_icon);
        cameraText = (TextView) headerView.findViewById(R.id.fx_sv_home_header_category_camera_text);
        //话题分类
        topicItem = headerView.findViewById(R.id.fx_sv_home_header_category_topic_item);
        topicIcon = (ImageView) headerView.findViewById(R.id.fx_sv_home_header_category_topic_icon);
        topicText = (TextView) headerView.findViewById(R.id.fx_sv_home_header_category_topic_text);
        //关注分类
        focusItem = headerView.findViewById(R.id.fx_sv_home_header_category_focus_item);
        focusIcon = (ImageView) headerView.findViewById(R.id.fx_sv_home_header_category_focus_icon);
        focusText = (TextView) headerView.findViewById(R.id.fx_sv_home_header_category_focus_text);
        focusNums = (TextView) headerView.findViewById(R.id.fx_sv_home_header_category_focus_nums);
        cityItem.setOnClickListener(this);
        newItem.setOnClickListener(this);
        cameraItem.setOnClickListener(this);
        topicItem.setOnClickListener(this);
        focusItem.setOnClickListener(this);
        // The camera entry and its divider follow the recording switch; updateFloatingButton hides
        // them again if that switch later reads off.
        if (FxSwitchConfigManager.isShortVideoRecEnabled()) {
            cameraDivider.setVisibility(View.VISIBLE);
            cameraItem.setVisibility(View.VISIBLE);
        } else {
            cameraDivider.setVisibility(View.GONE);
            cameraItem.setVisibility(View.GONE);
        }
        // When the menu is off, updateFloatingButton may show the floating entry in its place.
        if (FxSwitchConfigManager.isShortVideoMenuEnabled()) {
            categoryLayout.setVisibility(View.VISIBLE);
        } else {
            categoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新城市分类名称
     */
    private void updateCityText() {
        // Returns early when the header views are not inflated yet.
        if (cityText == null)
            return;
        String name = "同城";
        // Example: a city name with isProvince false gives the simplified city name; with
        // isProvince true the province name is used even if cityName is set.
        if (!isProvince && !TextUtils.isEmpty(cityName)) {
            name = RegionNameUtil.simplifyCity(cityName);
        } else if (!TextUtils.isEmpty(provinceName)) {
            name = RegionNameUtil.extractProvince(provinceName);
        }
        cityText.setText(name);
    }

    /**
     * 尝试去唤起直播APP
     */
    private void openFanxingApp() {
        Intent intent = null;
        try {
            // Any exception during lookup leaves intent null and falls into the dialog branch.
            intent = InstalledAppListMonitor.getLaunchIntentForPackage(KGCommonApplication.getContext().getPackageManager(), "com.zaltatro.fanxing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent != null) {
            // A non-null intent takes the navigator route; the intent itself is never started
            // here.
            if (navigator != null) navigator.openLiveTab();
        } else {
            //没安装直播app的弹窗
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fx_short_video_open_dialog_text_content, null);
            TextView text = ((TextView) contentView.findViewById(R.id.fx_short_video_open_dialog_text));
            text.setText("下载星河App，拍摄你专属的精彩视频吧！");
            // The right button reports and calls jumpToStarRoom; the left button only reports and
            // closes.
            DialogHelper.showCustomDialog(getActivity(), contentView, "免费下载", "下次吧", new DialogHelper.DialogActionListener() {
                @Override
                public void onRightClick(Dialog dialog) {
                    dialog.dismiss();
                    FanxingStatistics.report(getActivity(), "fx3_short_video_home_guide_dialog_ok");
                    if (navigator != null) navigator.jumpToStarRoom();
                }

                @Override
                public void onLeftClick(Dialog dialog) {
                    FanxingStatistics.report(getActivity(), "fx3_short_video_home_guide_dialog_cancel");
                    dialog.dismiss();
                }
            });
            FanxingStatistics.report(getActivity(), "fx3_short_video_home_guide_dialog_show");
        }
        // Reported on every call, whichever branch ran.
        FanxingStatistics.report(getActivity(), "fx3_short_video_home_rec_entry_click");
    }

    /**
     * 按播放条高度更新入口浮层的margin
     */
    private void updatePlayingBarMargin() {
        if (this.openLayout != null) {
            // Bottom margin is the playing bar's minimum height minus 1 px plus 16 dp, so the
            // entry floats 16 dp above the bar; the right margin is also 16 dp.
            int h_playing_bar_height = ((int) getResources().getDimension(R.dimen.fx_playing_bar_min_height)) - 1 + DeviceUtils.dpToPx(KGApplication.getContext(), 16f);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) openLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMargins(0, 0, DeviceUtils.dpToPx(KGApplication.getContext(), 16f), h_playing_bar_height);
                this.openLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 有播放条时为列表添加底部占位
     */
    private void attachPlayingBar(ListView listView) {
        if (hasPlayingBar()) {
            addPlayingBarFooter(listView);
        }
    }

    /**
     * 为列表添加播放条占位footer
     */
    private void addPlayingBarFooter(ListView listView) {
        if (listView == null) {
            return;
        }
        // With an adapter set, a footer with the playing-bar id is removed and the same view
        // re-added instead of a second one; a NullPointerException during removal drops the old
        // view and a fresh one is inflated.
        if (listView.getAdapter() != null) {  //顺便清除可能遗留的和避免重复添加footer
            View footerView = null;
            if (listView.getFooterViewsCount() > 0) {
                footerView = listView.findViewById(R.id.playing_bar_list_footer);
                if (footerView != null) {
                    try {
                        listView.removeFooterView(footerView);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        footerView = null;
                    }
                }
            }
            // Added as not selectable, so taps on the spacer do nothing.
            listView.addFooterView(footerView != null ? footerView :
                    LayoutInflater.from(listView.getContext()).inflate(R.layout.playing_bar_list_footer, null), null, false);
        } else {
            // Without an adapter, a footer is added only when none with that id is found.
            if (listView.findViewById(R.id.playing_bar_list_footer) == null) { //避免重复添加footer
                listView.addFooterView(LayoutInflater.from(listView.getContext())
                        .inflate(R.layout.playing_bar_list_footer, null), null, false);
            }
        }
    }

    /**
     * Returns true only with network and login; when both fail, the no-network toast is shown and
     * the login screen is not opened.
     */
    private boolean checkNetworkAndLogin() {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            showToast(R.string.no_network);
            return false;
        } else if (!LoginManager.isLogin()) {
            startActivity(new Intent(getActivity(), KgUserLoginAndRegActivity.class));
            return false;
        }

        return true;
    }

    private void registerEventBus() {
        EventBusKeys.register(getActivity().getClassLoader(), KanShortVideoFragment.class.getName(), this);
    }

    /**
     * 上次暂停时间与当前时间差是否允许刷新
     */
    public boolean isCacheExpired() {
        // Expired when never paused, or when more than the configured interval has passed since
        // the last hide. Example: with a 300000 ms interval, a hide at 1000000 and a check at
        // 1400000 gives 400000 > 300000, so the list refreshes.
        return lastPauseTime == 0 || SystemClock.elapsedRealtime() - lastPauseTime > FxSystemConfigManager.getListAutoRefreshInterval();
    }

    /**
     * 无数据时加载第一页；有数据时按缓存是否过期刷新列表或运营位。
     */
    private void refreshIfExpired() {
        // An empty list always resets all paging state and reloads page 1, whatever the cache age.
        if (adapter == null || adapter.getVideoItems().isEmpty()) {
            page = 1;
            pageIndex = 1;
            hasMore = false;
            pagingEnabled = false;
            loadPage(1, true);
        } else {
            // A fresh cache keeps the rows and only refetches the operation slot, then restarts
            // the idle timer so a refresh still comes once the interval passes.
            if (!isCacheExpired()) {
                if (presenter != null && adapter != null && !adapter.getVideoItems().isEmpty()) {
                    presenter.fetchOperate(provinceCode, cityCode);
                }
                scheduleIdleTimer();
                return;
            }

            // Same rule as pull-down: the next page while paging is on and below 10, else page 1.
            if (page < 10 && pagingEnabled) {
                loadPage(page + 1, true);
            } else {
                loadPage(1, true);
            }
        }

    }

    /**
     * 加载短视频页面列表
     */
    private void loadPage(int pageIndex, boolean reset) {
        // Only reset loads set isLoading, which tells showList to replace rather than append, and
        // jump to the top first. The parameter shadows the pageIndex field.
        if (presenter != null) {
            if (reset) {
                isLoading = true;
                scrollToTop();
            }
            presenter.load(reset, provinceCode, cityCode, pageIndex);
        }
        // Every load request restarts the idle timer, even when the presenter is null.
        scheduleIdleTimer();
    }

    /**
     * 滚动到顶部
     */
    @Override
    public void scrollToTop() {
        if (this.listView != null) this.listView.setSelection(0);
    }

    @Override
    public void onPageStateChanged(int state) {
        // Only states other than 1 are acted on, and only to hide. Showing comes from onMainTabResume
        // and onFragmentResume.
        if (state != 1)
            onVisibilityChanged(false);
    }

    @Override
    public void onMainTabPause() {
        onVisibilityChanged(false);
    }

    @Override
    public void onMainTabResume() {
        onVisibilityChanged(true);
        reportTabShow();
    }

    @Override
    public void onFragmentShow() {
        if (this.adapter != null) {
            this.adapter.release();
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        onVisibilityChanged(false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        onVisibilityChanged(true);
        reportTabShow();
    }

    private void reportTabShow() {
        FanxingStatistics.report(getActivity(), "fx3_short_video_tab_home_show");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.debug("fxdev", "setUserVisibleHint: " + this.getClass().getSimpleName() + ": " + String.valueOf(isVisibleToUser));
        // Show time is stamped inside onVisibilityChanged, while stay time is stamped only here,
        // so the two durations come from different signals.
        onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            this.visibleStartTime = SystemClock.elapsedRealtime();
            this.reportTabShow();
            startFocusPolling();
        } else {
            this.reportStayTime();
            stopFocusPolling();
        }
    }


    @Override
    public void onDestroyView() {
        // Treating destruction as a hide first reports show time and stops timers before the
        // handler queue is cleared.
        onVisibilityChanged(false);
        unregisterEventBus();
        if (this.handler != null)
            this.handler.removeCallbacksAndMessages(null);
        // Detached after the handler queue is cleared, matching attachView in onViewCreated.
        if (this.presenter != null)
            this.presenter.detachView();
        // Both reports zero their start stamps, so a period already reported by a hide is not sent
        // twice.
        this.reportShowTime();
        this.reportStayTime();
        if (exposureTracker != null)
            exposureTracker.onDestroy();
        WrittenChainsManager.release();
        stopFocusPolling();
        super.onDestroyView();
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void refreshOnEntry() {
    }

    /**
     * Visible calls refresh when the cache has expired, restart the show-time stamp and polling,
     * and rearm exposure tracking; hidden calls stop the idle timer, drop the pending visible
     * check, stop polling and report show time. Repeated visible calls each run refreshIfExpired.
     */
    private void onVisibilityChanged(boolean visibleToUser) {
        if (visibleToUser) {
            if (pendingResume) {
                pendingResume = false;
                releaseEmptyHook();
            }

            refreshIfExpired();
            showStartTime = SystemClock.elapsedRealtime();
            startFocusPolling();
        } else {
            cancelIdleTimer();
            // Stamped so isCacheExpired can measure how long the page stayed hidden.
            lastPauseTime = SystemClock.elapsedRealtime();
            reportShowTime();
            if (handler != null)
                handler.removeMessages(MSG_CHECK_VISIBLE);
            stopFocusPolling();
        }


        // The chain view and exposure tracker follow the same flag.
        WrittenChainsManager.setVisible(visibleToUser);
        if (exposureTracker != null) {
            exposureTracker.setEnabled(visibleToUser);
            if (visibleToUser) {
                exposureTracker.onShow();
                scheduleVisibleCheck();
            } else {
                exposureTracker.onPause();
            }
        }

    }

    /**
     * A zero stamp means no open show period; the stamp is cleared before reporting so each period
     * is sent at most once, and periods of 300 ms or less are dropped. Example: shown at 5000 and
     * hidden at 5200 gives 200 and no report.
     */
    private void reportShowTime() {
        //上报页面显示时长
        if (showStartTime == 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - showStartTime;
        showStartTime = 0;
        if (duration > 300)
            FanxingStatistics.report(getActivity(), "fx3_short_video_tab_home_show_time", "1", String.valueOf(duration), "");
    }

    /**
     * Same rule as reportShowTime, measured from the stamp set in setUserVisibleHint.
     */
    private void reportStayTime() {
        if (visibleStartTime == 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - visibleStartTime;
        visibleStartTime = 0;
        if (duration > 300)
            FanxingStatistics.report(getActivity(), "fx3_short_video_tab_home_stay_time", "1", String.valueOf(duration), "");
    }

    private void updateFloatingButton() {
        // With the menu off and recording on, the entry is kept visible whatever the scroll
        // position.
        if (!FxSwitchConfigManager.isShortVideoMenuEnabled() && FxSwitchConfigManager.isShortVideoRecEnabled()) {
            if (openLayout != null && openLayout.getVisibility() != View.VISIBLE)
                openLayout.setVisibility(View.VISIBLE);
            return;
        }
        // The global visible rect is in screen coordinates, compared below with the fixed top bar
        // plus playing bar heights.
        categoryVisibleRect = new Rect();
        categoryLayout.getGlobalVisibleRect(categoryVisibleRect);
        // With recording off, the camera entry and the floating entry are hidden and any running
        // animation is cancelled.
        if (!FxSwitchConfigManager.isShortVideoRecEnabled()) {
            if (cameraDivider.getVisibility() == View.VISIBLE) {
                cameraDivider.setVisibility(View.GONE);
                cameraItem.setVisibility(View.GONE);
            }
            if (openLayout.getVisibility() == View.VISIBLE) {
                if (hideAnimation != null)
                    hideAnimation.cancel();
                if (showAnimation != null)
                    showAnimation.cancel();
                openLayout.setVisibility(View.GONE);
            }
            return;
        }

        float y = categoryLayout.getY();
        int height = categoryLayout.getHeight();
        // Hides the entry while the row's visible bottom edge lies past 67 dp plus 50 dp of screen
        // and differs from both y + height and height; otherwise shows it, and only while the
        // fragment is user-visible.
        if (categoryVisibleRect.bottom > topBarHeightPx + playingBarHeightPx && categoryVisibleRect.bottom != y + height && categoryVisibleRect.bottom != height) {
            if (openLayout.getVisibility() == View.VISIBLE) {
                hideOpenButton();
                openLayout.setVisibility(View.GONE);
            }
        } else {
            if (openLayout.getVisibility() == View.GONE && getUserVisibleHint()) {
                openLayout.setVisibility(View.VISIBLE);
                showOpenButton();
            }
        }

    }

    /**
     * Replaces any pending check, so a burst of calls yields one report 500 ms after the last;
     * skipped when there are no rows.
     */
    private void scheduleVisibleCheck() {
        if (adapter == null || adapter.getVideoItems().isEmpty() || listView == null) {
            return;
        }
        if (handler != null) {
            handler.removeMessages(MSG_CHECK_VISIBLE);
            handler.sendEmptyMessageDelayed(MSG_CHECK_VISIBLE, 500);
        }
    }

    public void checkVisibleItems() {
        if (adapter == null || adapter.getVideoItems().isEmpty() || listView == null) {
            return;
        }
        // Exposures of visible rows are reported first, then the browse depth from the same scroll
        // position.
        adapter.reportVisibleItems(listView);
        reportBrowseDepth();
    }

    /**
     * 上报浏览深度（每行按2个计算）
     */
    private void reportBrowseDepth() {
        if (adapter == null || adapter.getVideoItems().isEmpty() || listView == null) {
            return;
        }
        // Converts the last visible list row to an item depth, dropping the header row and
        // counting two videos per row. Example: last visible row 5 with a header gives 4, times 2
        // is 8; with 10 items 9 < 10, so depth 9 is reported. While only the header shows, pos
        // stays negative and nothing is sent.
        int pos = listView.getLastVisiblePosition();
        if (adapter.hasHeader()) {
            pos--;
        }
        pos *= 2;
        if (pos + 1 >= adapter.getVideoItems().size()) {
            pos++;
        }
        if (pos >= 0) {
            FanxingStatistics.report(getActivity(), "fx3_short_video_tab_home_browse_depth", "1", String.valueOf(pos + 1), "");
        }
    }

    @Override
    public void showList(boolean hasMore, List<PtcBaseEntity> data, int pageIndex) {
        if (!isAlive()) {
            return;
        }
        // Closes the pull spinner for both reset and append results.
        refreshListView.onRefreshComplete();
        if (adapter == null) {
            showError(-1, "");
            return;
        }
        updateCityText();
        this.hasMore = hasMore;
        this.pageIndex = pageIndex;
        // isLoading marks a reset load: rows are replaced and the new page becomes the base for
        // later pull-downs; otherwise rows are appended and empty pages are skipped.
        if (isLoading) {
            this.pagingEnabled = hasMore;
            this.page = pageIndex;
            adapter.clear();
            adapter.setItems(data);
        } else {
            if (!data.isEmpty()) {
                adapter.appendItems(data);
            }
        }
        // Each list update drops the operation slot; showOperate puts it back when the presenter
        // supplies one.
        adapter.setOperateEntity(null);
        adapter.notifyDataSetChanged();
        // An empty list after the update shows the no-data bar instead of the list.
        if (adapter.getVideoItems().isEmpty()) {
            showStatus("没有视频数据", R.drawable.fx_no_data);
            showErrorBar();
        } else {
            showListContent();
        }
        // Cleared so later results append until the next reset load.
        isLoading = false;
        if (exposureTracker != null)
            exposureTracker.onShow();
        scheduleVisibleCheck();
    }

    @Override
    public void showError(int code, String msg) {
        if (!isAlive()) {
            return;
        }
        refreshListView.onRefreshComplete();
        String text;
        int imageId = R.drawable.fx_live_no_network;
        // Two specific codes pick fixed text and images; any other code picks by current
        // connectivity.
        switch (code) {
            case 1111016:
                text = "无法连接网络";
                break;
            case 1100008:
                text = "请求服务器失败，请稍后重试";
                imageId = R.drawable.fx_service_maintain;
                break;
            default:
                if (NetworkUtils.isConnected(getActivity())) {
                    text = "数据加载失败，请稍后重试";
                    imageId = R.drawable.fx_no_data;
                } else {
                    text = "无法连接网络";
                }
                break;
        }
        // With rows on screen the error is only a toast, so the list stays in place.
        if (adapter == null || adapter.getVideoItems().isEmpty()) {
            showStatus(text, imageId);
            showErrorBar();
        } else {
            FxToast.showToast(getActivity(), text);
        }
    }

    @Override
    public void showOperate(ShortVideoOperateEntity data) {
        if (adapter != null) {
            adapter.setOperateEntity(data);
            adapter.notifyDataSetChanged();
        }
        updateCityText();
        scheduleVisibleCheck();
    }

    @Override
    public void showLoading() {
        // The full loading bar is only for an empty list; with rows, a reset load shows the pull
        // spinner and jumps to the top.
        if (adapter == null || adapter.getCount() == 0) {
            showLoadingBar();
        } else {
            if (isLoading && refreshListView != null && !refreshListView.isRefreshing()) {
                refreshListView.setRefreshing();
                if (listView != null) {
                    listView.setSelection(0);
                }
            }
        }
    }

    private void showStatus(String text, @DrawableRes int imageId) {
        if (refreshBarText != null && !TextUtils.isEmpty(text)) {
            refreshBarText.setText(text);
        }
        if (refreshBarImage != null) {
            refreshBarImage.setImageResource(imageId);
        }
    }

    private void showLoadingBar() {
        if (loadingBar == null) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        // Pull is disabled while the loading or error bar shows; showListContent turns
        // pull-from-start back on.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void showErrorBar() {
        loadingBar.setVisibility(View.GONE);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        updateRefreshBarMargin();
        refreshBar.setVisibility(View.VISIBLE);
    }

    public void updateRefreshBarMargin() {
        // Pushes the error bar down by the header height so it sits under the header; applied only
        // while the bar is visible.
        if (refreshBar != null && refreshBar.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshBar.getLayoutParams();
            layoutParams.setMargins(0, headerHeight, 0, 0);
            refreshBar.setLayoutParams(layoutParams);
        }
    }

    private void showListContent() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * Only stores the region; it takes effect on the next loadPage, and the label updates on the
     * next showList or showOperate.
     */
    public void onEventMainThread(CityChangeEvent cityChangeEvent) {
        if (cityChangeEvent != null) {
            this.cityCode = cityChangeEvent.cityId;
            this.cityName = cityChangeEvent.cityName;
            this.provinceCode = cityChangeEvent.provinceId;
            this.provinceName = cityChangeEvent.provinceName;
            this.isProvince = cityChangeEvent.isProvince;
        }
    }

    public void onEventMainThread(ShortVideoWrittenChainsEvent event) {
        if (event == null || TextUtils.isEmpty(event.currentKey)) return;
        // Only events for the key registered in onViewCreated toggle the strip.
        if (event.currentKey.equals("SHOW_SHORT_VIDEO_HOT")) {
            if (event.disPlay)
                hotWrittenLayout.setVisibility(View.VISIBLE);
            else
                hotWrittenLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Restarts the auto-refresh countdown; when it fires with the list idle, MSG_REFRESH zeroes
     * lastPauseTime so refreshIfExpired treats the cache as expired.
     */
    private void scheduleIdleTimer() {

        if (handler != null) {
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, FxSystemConfigManager.getListAutoRefreshInterval());
        }

    }

    private void cancelIdleTimer() {

        if (handler != null) {
            handler.removeMessages(MSG_REFRESH);
        }

    }

    @Override
    public void onClick(View view) {
        if (DeviceInfo2.isThrottled(1000))
            return;
        switch (view.getId()) {
            case R.id.fx_sv_home_header_category_city_item:
                //同城入口
                if (navigator != null) {
                    navigator.openLiveListByCity(new CityChangeEvent(provinceCode, provinceName, cityCode, cityName, isProvince));
                    FanxingStatistics.report(getActivity(), "fx_short_video_tab_home_menu_city_click");
                }
                break;
            case R.id.fx_sv_home_header_category_new_item:
                //新近入口
                if (navigator != null) {
                    navigator.openShortVideoList();
                    FanxingStatistics.report(getActivity(), "fx_short_video_tab_home_menu_new_click");
                }
                break;
            case R.id.fx_sv_home_header_category_camera_item:
                openFanxingApp();
                FanxingStatistics.report(getActivity(), "fx_short_video_tab_home_menu_kp_click");
                break;
            case R.id.fx_sv_home_header_category_topic_item:
                //话题列表入口
                if (navigator != null) {
                    // The topic entry opens the city picker, as operation action type 2 does.
                    navigator.openCityPicker();
                    FanxingStatistics.report(getActivity(), "fx_short_video_tab_home_menu_topic_click");
                }
                break;
            case R.id.fx_sv_home_header_category_focus_item:
                //关注入口
                if (GlobalUserManager.getKugouId() > 0) {
                    if (navigator != null) {
                        navigator.openMoreList();
                        updateFocusBadge(0);
                        FanxingStatistics.report(getActivity(), "fx_short_video_tab_home_menu_focus_click");
                    }
                } else {
                    startActivity(new Intent(getActivity(), KgUserLoginAndRegActivity.class));
                }
                break;
        }
    }

    /**
     * Holds the fragment weakly so delayed messages do not keep it alive; each message is dropped
     * once the fragment is gone.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<KanShortVideoFragment> fragmentRef;

        public FragmentHandler(KanShortVideoFragment fragment) {
            fragmentRef = new WeakReference<KanShortVideoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null)
                return;
            KanShortVideoFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case MSG_REFRESH:
                    // While scrolling the refresh is skipped; the scroll listener restarts the
                    // timer once the list is idle again.
                    if (!fragment.isScrolling) {
                        removeMessages(MSG_REFRESH);
                        fragment.lastPauseTime = 0;
                        fragment.refreshIfExpired();
                    }
                    break;
                case MSG_CHECK_VISIBLE:
                    fragment.checkVisibleItems();
                    break;
                case MSG_FETCH_FOCUS:
                    // A fetch clears duplicate fetches and calls refreshFocusData; the next fetch
                    // is queued only when a count comes back.
                    removeMessages(MSG_FETCH_FOCUS);
                    fragment.refreshFocusData();
                    break;
                case MSG_UPDATE_FOCUS:
                    // Counts arriving after polling stops are ignored, which ends the loop.
                    // Example: a count of 3 while polling shows "3" and queues the next fetch
                    // 30000 ms later.
                    if (fragment.focusPolling) {
                        fragment.updateFocusBadge(msg.arg1);
                        removeMessages(MSG_FETCH_FOCUS);
                        sendEmptyMessageDelayed(MSG_FETCH_FOCUS, FOCUS_POLL_INTERVAL);
                    }
                    break;
            }
        }
    }

    private void showOpenButton() {
        if (showAnimation == null) {
            // Grows from 10% to full size about a pivot at 40% of the width on the bottom edge,
            // bouncing over 850 ms.
            showAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 1.0f);
            showAnimation.setDuration(850);
            showAnimation.setInterpolator(new BounceInterpolator());
        }
        if (hideAnimation != null) {
            hideAnimation.cancel();
        }
        showAnimation.cancel();
        openLayout.startAnimation(showAnimation);
    }

    private void hideOpenButton() {
        if (hideAnimation == null) {
            // Shrinks to nothing about the center in 200 ms, speeding up as it goes.
            hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            hideAnimation.setDuration(200);
            hideAnimation.setInterpolator(new AccelerateInterpolator());
        }

        if (showAnimation != null) {
            showAnimation.cancel();
        }
        hideAnimation.cancel();
        openLayout.startAnimation(hideAnimation);
    }

    /**
     * 已登录时开始轮询关注数量，未登录则清空角标
     */
    private void startFocusPolling() {
        // Removing a pending fetch before sending one keeps a single loop however many callers
        // start polling; without a user id the badge is cleared and polling stopped instead.
        if (GlobalUserManager.getKugouId() > 0) {
            if (handler != null) {
                focusPolling = true;
                handler.removeMessages(MSG_FETCH_FOCUS);
                handler.sendEmptyMessage(MSG_FETCH_FOCUS);
            }
        } else {
            updateFocusBadge(0);
            stopFocusPolling();
        }
    }

    public void onEventMainThread(KGLoginSuccessEvent event) {
        // A login restarts polling; the logout handler below stops it and clears the badge.
        startFocusPolling();
    }

    public void onEventMainThread(LogoutSuccessEvent event) {
        stopFocusPolling();
        updateFocusBadge(0);
    }

    /**
     * 数量回调
     */
    ShortVideoCountModel.Callback2 playerCallback = new ShortVideoCountModel.Callback2() {
        @Override
        public void onResult(int count) {
            // Posts each count as MSG_UPDATE_FOCUS with the count in arg1, so the badge update and
            // the next poll happen in the handler.
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(MSG_UPDATE_FOCUS, count, 0));
            }
        }
    };

    private void stopFocusPolling() {
        // Clears the flag as well as the queue, so a count already posted is ignored by
        // MSG_UPDATE_FOCUS.
        focusPolling = false;
        if (handler != null) {
            handler.removeMessages(MSG_FETCH_FOCUS);
        }
    }

    public void refreshFocusData() {
        if (shortVideoDataSource != null) {
            shortVideoDataSource.release();
        }
    }

    /**
     * Zero or negative hides the badge but keeps its space; above 99 shows "99+". Example: 150
     * shows "99+", 42 shows "42".
     */
    public void updateFocusBadge(int count) {
        if (focusNums == null)
            return;
        try {
            if (count <= 0) {
                focusNums.setVisibility(View.INVISIBLE);
            } else {
                String text = String.valueOf(count);
                if (count > 99) {
                    text = "99+";
                }
                focusNums.setText(text);
                focusNums.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    private void initEmptyHook() {
    }

    private void releaseEmptyHook() {
    }

    public void bindPresenter(HomeContract.Presenter presenter) {
    }

}
