/*
 * Shows a pull-to-refresh list of followed live rooms and short videos that a FocusListPresenter
 * loads, and keeps it fresh while the tab is visible. onViewCreated wires the views, two handlers,
 * the presenter and the adapter, then starts the first load through onMainTabResume. The presenter
 * reports back through updateListener, which clears isLoading and picks the content or error view.
 * lastPauseTime, isScrolling and delayed handler messages decide when an automatic reload happens.
 * A separate 15-second poll fetches song names that handleSongNames merges into the room rows, and
 * the show and stay timers feed statistics events when the tab is paused or hidden.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.fanxing.fxshortvideo.list.FocusFeedAdapter;
import com.zaltatro.android.app.fanxing.fxshortvideo.list2.FocusListApi;
import com.zaltatro.android.app.fanxing.fxshortvideo.list2.FocusListItem;
import com.zaltatro.android.app.fanxing.fxshortvideo.list2.FocusListPresenter;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.WeakHandlers;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.PageLifecycle;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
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
import com.zaltatro.fanxing.entity.ShortVideoItemEntity;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.telemetry.DeviceInfo2;
import com.zaltatro.fanxing.livehall.bean.AboutMeEvent;
import com.zaltatro.fanxing.livehall.bean.MobileFollowRoomIdEvent;
import com.zaltatro.fanxing.livehall.logic.request.SongNameLoader;
import com.zaltatro.fanxing.livelist.FanxingLiveListRouter;
import com.zaltatro.fanxing.main.livecount.SyncMyLiveRoomCountHelper;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.MediaModuleLoader;
import com.zaltatro.fanxing.pro.imp.ISong;
import com.zaltatro.fanxing.pro.imp.SGetSongName;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import rx.functions.Action1;

/**
 * Host and PageLifecycle callbacks meet in a few helpers: resuming leads to onMainTabResume, and
 * pausing leads to markPaused, stopPolling and reportShowTime.
 */
public class KanFocusFragment extends DelegateFragment implements PageLifecycle {
    /**
     * FragmentHandler handles this code by clearing lastPauseTime and calling onMainTabResume
     * unless the list is scrolling, which forces a reload. scheduleRefreshCheck sends it after the
     * auto-refresh interval, and the about-me and follow events send it too.
     */
    private static final int MSG_FOCUS_LIST_SOCKET_CHANGE = 103;
    /**
     * Sent one second after scrolling stops or the list updates. The pending copy is removed
     * before each send, so a burst of triggers reports the depth once.
     */
    private static final int MSG_FOCUS_LIST_SAVE_LAST_VISIBLE_POSITION = 104;
    /**
     * FragmentHandler treats this code as a song-name reply in msg.obj and passes it to
     * handleSongNames.
     */
    private static final int MSG_FOCUS_LIST_GET_SONG_NAME_INFO = 18;

    private View contentView, loadingBar, refreshBar, loginLayout;
    private TextView refreshBarText;
    private Button refreshButton, loginButton;
    private ImageView refreshBarImage;
    private PullToRefreshListView refreshList;
    private ListView listView;
    private FocusFeedAdapter adapter;
    private FocusListApi focusListApi;
    /**
     * True from a non-idle scroll state until the next idle one. A reload message that arrives
     * meanwhile is dropped, and the idle transition re-arms it.
     */
    private boolean isScrolling = false;
    /**
     * Elapsed-realtime of the last pause or scroll start. 0 means it was never set or was forced
     * stale, and isRefreshExpired treats 0 as expired.
     */
    private long lastPauseTime;

    /**
     * Built on the FragmentHandler in onViewCreated, the handler that processes
     * MSG_FOCUS_LIST_GET_SONG_NAME_INFO.
     */
    private SongNameLoader songNameLoader;


    /**
     * Runs a self-rescheduling song-name poll on what-code 1. startPolling and stopPolling switch
     * it, and onDestroyView clears it.
     */
    private WeakHandlers.LooperWeakHandler pollHandler;

    /**
     * 显示时间，统计使用
     */
    private long showStartTime;

    /**
     * 停留时间，统计使用
     */
    private long stayStartTime;

    /**
     * Created in onViewCreated and null before that, which is why every use is null-checked.
     */
    private FragmentHandler handler;

    /**
     * Set just before each presenter refresh in onMainTabResume and forceRefresh.
     */
    private boolean isLoading = false;
    private boolean isUserVisible = false;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            // State 2 is SCROLL_STATE_FLING. Image requests pause only during a fling; any other
            // state, touch scrolling included, resumes them.
            if (2 == scrollState) {
                Glide.with(KanFocusFragment.this).pauseRequests();
            } else {
                Glide.with(KanFocusFragment.this).resumeRequests();
            }

            // Idle restarts the auto-refresh timer and queues a depth report. Any other state
            // counts as a pause, which cancels the pending reload and stamps lastPauseTime.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                isScrolling = false;
                scheduleRefreshCheck();
                if (handler != null) {
                    handler.removeMessages(MSG_FOCUS_LIST_SAVE_LAST_VISIBLE_POSITION);
                    handler.sendEmptyMessageDelayed(MSG_FOCUS_LIST_SAVE_LAST_VISIBLE_POSITION, 1000);
                }

            } else {
                isScrolling = true;
                markPaused();
            }

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Counts header and footer views together, because totalItemCount includes both.
            int headerViewCount = listView.getFooterViewsCount() + listView.getHeaderViewsCount();

            // Pauses videos once the visible window passes two thirds of the real rows. Example:
            // 32 items with 2 extra views gives 2*30/3 = 20, so first item 15 with 6 visible (sum
            // 21) triggers it. Integer division rounds the threshold down.
            if (totalItemCount > 1 && firstVisibleItem + visibleItemCount > 2 * (totalItemCount - headerViewCount) / 3 && focusListApi != null) {
                focusListApi.pauseVideos();
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull reloads only when the device is online and logged in. Otherwise the spinner
            // is stopped at once, since no refresh was started that could complete it.
            if (checkNetworkAndLogin()) {
                if (focusListApi != null) {
                    // Unlike onMainTabResume, a pull does not set isLoading.
                    focusListApi.refresh(true);
                }
            } else {
                refreshList.onRefreshComplete();
            }

        }

        // Pulling up does nothing here.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    /**
     * Row tap handlers for the adapter. Each one returns early when DeviceInfo2.isThrottled(1000)
     * reports a recent action.
     */
    FocusFeedAdapter.ItemActionListener itemActionListener = new FocusFeedAdapter.ItemActionListener() {
        @Override
        public void onRoomClick(RoomInfo room, final RoomTag tag, final int position) {
            if (DeviceInfo2.isThrottled(1000)) return;

            // Both branches build the same parameters and differ only in the live-status type.
            // MOBILE is used when isMobileLive is 1 or a followed room has liveStatus 2, and PC
            // otherwise.
            if (room.isMobileLive == 1 || (room.isMyFocus && room.liveStatus == 2)) {
                List<RoomInfo> roomInfoList = null;
                if (focusListApi != null) {
                    // The presenter's room list becomes the room list passed on entry, and the
                    // tapped room is appended if it is not already in it.
                    roomInfoList = focusListApi.getRooms();
                    if (!roomInfoList.contains(room)) {
                        roomInfoList.add(room);
                    }
                }

                // An empty or absent list is passed as null rather than as an empty list.
                final EnterParams.Marker params = new EnterParams.RoomParams()
                        .setImgPath(room.getImgPath())
                        .setKugouId(room.kugouId)
                        .setLiveStatus(LiveRoomType.MOBILE)
                        .setRoomIdFromInt(room.getRoomId())
                        .setSongName(room.getSongName())
                        .setRoomInfos(CollectionUtils.isEmpty(roomInfoList) ? null : roomInfoList)
                        .setListLocation(position)
                        .setSource(Source.KAN_SV_FOCUS);

                // The media module arrives asynchronously, so the room is entered in the callback.
                // Load errors go to SimpleErrorAction1.
                MediaModuleLoader.getMediaModuleAsync().subscribe(new Action1<IFanxingMediaModule>() {
                    @Override
                    public void call(IFanxingMediaModule iFanxingMediaModule) {
                        enterRoom(iFanxingMediaModule);
                    }

                    public void enterRoom(IFanxingMediaModule mediaModule) {
                        mediaModule.enterLiveRoom(getContext(), params);
                    }

                }, new SimpleErrorAction1());

            } else {
                List<RoomInfo> roomInfoList = null;
                if (focusListApi != null) {
                    roomInfoList = focusListApi.getRooms();
                    if (!roomInfoList.contains(room)) {
                        roomInfoList.add(room);
                    }
                }

                final EnterParams.Marker params = new EnterParams.RoomParams()
                        .setImgPath(room.getImgPath())
                        .setKugouId(room.kugouId)
                        .setLiveStatus(LiveRoomType.PC)
                        .setRoomIdFromInt(room.getRoomId())
                        .setSongName(room.getSongName())
                        .setRoomInfos(CollectionUtils.isEmpty(roomInfoList) ? null : roomInfoList)
                        .setListLocation(position)
                        .setSource(Source.KAN_SV_FOCUS);

                MediaModuleLoader.getMediaModuleAsync().subscribe(new Action1<IFanxingMediaModule>() {
                    @Override
                    public void call(IFanxingMediaModule iFanxingMediaModule) {
                        enterRoom(iFanxingMediaModule);
                    }

                    public void enterRoom(IFanxingMediaModule mediaModule) {
                        mediaModule.enterLiveRoom(getContext(), params);
                    }

                }, new SimpleErrorAction1());
            }

        }

        @Override
        public void onMoreClick() {
            if (DeviceInfo2.isThrottled(1000)) return;

            // Collapsing changes the presenter's rows, so the adapter must redraw.
            if (focusListApi != null && adapter != null) {
                focusListApi.collapse();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onVideoListClick(ArrayList<ShortVideoItemEntity> videos, int position) {
            if (DeviceInfo2.isThrottled(1000)) return;
            // The player receives the tapped video list and start position in this bundle, along
            // with the fixed from and page-index values.
            Bundle bundle = new Bundle();
            bundle.putInt("key.from", 6);
            bundle.putParcelableArrayList("key.videos.list", videos);

            bundle.putInt("key.position", position);
            bundle.putInt("key.page.index", 1);

            FanxingLiveListRouter.openShortVideoPlayer(FragmentLauncher.getCurrentFragment(), bundle);
        }

        @Override
        public void onVideoClick(ShortVideoItemEntity video) {
            if (DeviceInfo2.isThrottled(1000)) return;

            // Null videos open nothing.
            if (video == null) {
                return;
            }
            FanxingLiveListRouter.openPersonalPage(FragmentLauncher.getCurrentFragment(), video.user_id);
        }
    };

    /**
     * The presenter calls this after a refresh. It ends the loading state started by
     * onMainTabResume, forceRefresh or a pull.
     */
    FocusListPresenter.UpdateListener updateListener = new FocusListPresenter.UpdateListener() {
        @Override
        public void onUpdate() {
            // Returns before any view work when isAlive is false.
            if (!isAlive())
                return;

            // A positive user id from GlobalUserManager hides the login prompt, and 0 or less
            // shows it.
            if (GlobalUserManager.getKugouId() > 0) {
                setLoginLayoutVisible(false);

            } else {
                setLoginLayoutVisible(true);
            }

            if (refreshList != null) {
                refreshList.onRefreshComplete();
            }

            // This is the only place isLoading is cleared, so onMainTabResume stays a no-op from the
            // moment a load starts until the presenter calls onUpdate.
            isLoading = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // A non-empty adapter shows the list and queues a depth report a second later. An
            // empty one shows the error bar, whose text depends on connectivity.
            if (adapter != null && adapter.getCount() != 0) {
                showContent();
                if (handler != null) {
                    handler.removeMessages(MSG_FOCUS_LIST_SAVE_LAST_VISIBLE_POSITION);
                    handler.sendEmptyMessageDelayed(MSG_FOCUS_LIST_SAVE_LAST_VISIBLE_POSITION, 1000);
                }
            } else {
                showErrorState();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fx_kan_short_video_focus_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. Views come first, then the handlers songNameLoader needs, then the
        // presenter and adapter, the footer before setAdapter, and event registration before the
        // first load.
        super.onViewCreated(view, savedInstanceState);

        refreshList = (PullToRefreshListView) view.findViewById(R.id.fx_kan_short_video_home_listview);
        contentView = view.findViewById(R.id.fx_kan_short_video_home_content);
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);

        refreshBarText = (TextView) refreshBar.findViewById(R.id.refresh_bar_text);
        refreshBarImage = (ImageView) refreshBar.findViewById(R.id.refresh_bar_image);
        refreshButton = (Button) refreshBar.findViewById(R.id.btn_refresh);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceRefresh();
            }
        });

        loginLayout = view.findViewById(R.id.fx_focus_tab_login_layout);
        loginButton = (Button) view.findViewById(R.id.fx_focus_tab_login_btn);

        loginLayout.setVisibility(View.GONE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo2.isThrottled(1000)) return;

                startActivity(new Intent(getActivity(), KgUserLoginAndRegActivity.class));
            }
        });

        refreshList.setOnScrollListener(scrollListener);
        refreshList.setOnRefreshListener(refreshListener);
        refreshList.setFriction(1.8f);

        listView = refreshList.getRefreshableView();
        // Both handlers must exist before onMainTabResume and startPolling below, or reload
        // scheduling and polling are skipped.
        handler = new FragmentHandler(this);

        pollHandler = new PollHandler(this);
        songNameLoader = new SongNameLoader(handler);

        focusListApi = new FocusListPresenter();
        // The listener is set before any refresh so the first onUpdate reaches this fragment.
        focusListApi.setUpdateListener(updateListener);
        adapter = new FocusFeedAdapter(getActivity(), focusListApi);
        adapter.setItemListener(itemActionListener);

        // The list has no adapter yet at this point, so the footer is added only if none exists.
        initPlayingBar(listView);

        listView.setAdapter(adapter);

        registerEventBus();
        // checkNetworkAndLogin may show a toast or login dialog. onMainTabResume then starts the
        // first load, because the adapter is still empty.
        onFragmentShow();
        checkNetworkAndLogin();
        onMainTabResume();

        // onMainTabResume already started polling, so this replaces the pending poll and runs it
        // again at once.
        startPolling();
    }

    /**
     * Removing message 1 ends the cycle, because each poll schedules the next one.
     */
    public void stopPolling() {
        if (pollHandler != null) {
            pollHandler.removeMessages(1);
        }

    }


    /**
     * Pending polls are removed before sending, so repeated calls keep a single chain, and the
     * first poll runs immediately.
     */
    public void startPolling() {
        if (pollHandler != null) {
            pollHandler.removeMessages(1);
            pollHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Adds the footer only when hasPlayingBar reports one.
     */
    private void initPlayingBar(ListView mListView) {
        if (hasPlayingBar()) {
            refreshPlayingBarFooter(mListView);
        }
    }

    /**
     * With an adapter set, an existing footer is removed and re-added so it ends up last. Without
     * one, it is added only if missing, which avoids duplicates.
     */
    private void refreshPlayingBarFooter(ListView mListView) {
        if (mListView == null) {
            return;
        }
        if (mListView.getAdapter() != null) {
            View footView = null;
            if (mListView.getFooterViewsCount() > 0) {
                footView = mListView.findViewById(R.id.playing_bar_list_footer);
                if (footView != null) {
                    // 移除footview时可能抛出空指针，此时重新创建footview
                    try {
                        mListView.removeFooterView(footView);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        // Clearing the reference makes the code below inflate a fresh footer.
                        footView = null;
                    }
                }
            }
            if (footView == null) {
                footView = LayoutInflater.from(mListView.getContext()).inflate(R.layout.playing_bar_list_footer, null);
            }
            // Added with no data and not selectable.
            mListView.addFooterView(footView, null, false);
        } else {
            View footView = mListView.findViewById(R.id.playing_bar_list_footer);
            if (footView == null) {
                footView = LayoutInflater.from(mListView.getContext()).inflate(R.layout.playing_bar_list_footer, null);
                mListView.addFooterView(footView, null, false);
            }
        }
    }

    /**
     * Network is checked first: offline shows a toast, logged out shows the login dialog, and it
     * returns true only when both checks pass.
     */
    private boolean checkNetworkAndLogin() {
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            showToast(R.string.no_network);
            return false;
        }

        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getActivity());
            return false;
        }

        return true;
    }


    /**
     * Login and logout both switch the prompt at once and then force a reload that ignores
     * isLoading.
     */
    public void onEventMainThread(KGLoginSuccessEvent event) {
        setLoginLayoutVisible(false);
        forceRefresh();
    }

    public void onEventMainThread(LogoutSuccessEvent event) {
        setLoginLayoutVisible(true);
        forceRefresh();
    }


    /**
     * Posted rather than handled inline. Removing first merges repeated events into one reload.
     */
    public void onEventMainThread(AboutMeEvent event) {
        if (handler != null) {
            handler.removeMessages(MSG_FOCUS_LIST_SOCKET_CHANGE);
            handler.sendEmptyMessage(MSG_FOCUS_LIST_SOCKET_CHANGE);
        }
    }

    /**
     * The 100 ms delay merges a burst of follow events into one reload.
     */
    public void onEventMainThread(MobileFollowRoomIdEvent event) {
        if (handler != null) {
            handler.removeMessages(MSG_FOCUS_LIST_SOCKET_CHANGE);
            handler.sendEmptyMessageDelayed(MSG_FOCUS_LIST_SOCKET_CHANGE, 100);
        }
    }

    /**
     * Does nothing before the view exists.
     */
    private void setLoginLayoutVisible(boolean visible) {

        if (loginLayout == null) {
            return;
        }

        if (visible) {
            loginLayout.setVisibility(View.VISIBLE);

        } else {
            loginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMainTabResume() {
        if (isLoading) {
            //如果正在读取，继续读取
            return;
        }

        if (focusListApi != null) {
            if (adapter != null && adapter.getCount() != 0) {
                // Fresh means paused more recently than the configured interval. With a 60000 ms
                // interval and a pause 20 s ago, nothing reloads.
                if (!isRefreshExpired()) {
                    scheduleRefreshCheck();
                    startPolling();
                    return;
                } else {
                    scrollToTop();
                    if (refreshList != null && !refreshList.isRefreshing()) {
                        refreshList.setRefreshing();
                    }
                }
            } else {
                showLoading();
                scrollToTop();
            }

            // Set before the request so a repeat call during the load returns early.
            isLoading = true;
            focusListApi.refresh(false);
        }

        // Also reached when the presenter is null, so timer and polling restart anyway.
        scheduleRefreshCheck();
        startPolling();
    }


    /**
     * Unlike onMainTabResume, this ignores isLoading and expiry and always reloads with refresh(true).
     */
    private void forceRefresh() {
        if (focusListApi != null) {
            if (adapter != null && adapter.getCount() != 0) {
                scrollToTop();
                if (refreshList != null && !refreshList.isRefreshing()) {
                    refreshList.setRefreshing();
                }
            } else {
                showLoading();
                scrollToTop();
            }

            isLoading = true;
            focusListApi.refresh(true);
        }

        scheduleRefreshCheck();
        startPolling();
    }

    @Override
    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onPageStateChanged(int curIndex) {
        if (curIndex != 1) {
            markPaused();
            stopPolling();
            reportShowTime();
        }
    }

    @Override
    public void onMainTabPause() {
        stopPolling();
        markPaused();
        reportShowTime();
    }

    @Override
    public void refreshOnEntry() {
        onMainTabResume();
        // The timing clock restarts after onMainTabResume, so the show time measures from this point.
        showStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onFragmentShow() {
        if (adapter != null) {
            adapter.initSelectedBackground();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        onMainTabResume();
        // The show clock restarts after the load is triggered.
        showStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        markPaused();
        stopPolling();
        reportShowTime();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can run before onViewCreated. In that case focusListApi and both handlers are still
        // null, so onMainTabResume and reportShow do nothing.
        isUserVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onMainTabResume();
            showStartTime = SystemClock.elapsedRealtime();
            // Show time restarts on several callbacks, but stay time only here. Stay time
            // therefore spans the whole visible period, while show time is split by pauses.
            stayStartTime = SystemClock.elapsedRealtime();
            reportShow();
        } else {
            stopPolling();
            markPaused();
            reportShowTime();
            reportStayTime();
            if (handler != null) {
                // Cancels a queued depth report so none is made after the tab is hidden.
                handler.removeMessages(MSG_FOCUS_LIST_SAVE_LAST_VISIBLE_POSITION);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
        if (focusListApi != null) {
            focusListApi.release();
        }

        reportShowTime();
        reportStayTime();
    }

    private void reportShow() {
        if (focusListApi == null) {
            return;
        }

        // The second value is 2 when the presenter has no short-video list and 1 otherwise. The
        // third is 3 with live rooms, else 1 when SyncMyLiveRoomCountHelper counts any rooms, else
        // 2.
        int v = focusListApi.getShortVideos() == null ? 2 : 1;
        int r;
        if (focusListApi.hasLiveRooms()) {
            r = 3;
        } else if (SyncMyLiveRoomCountHelper.getInstance().totalCount > 0) {
            r = 1;
        } else {
            r = 2;
        }


        FanxingStatistics.reportEvent(
                getActivity(), "fx3_short_video_tab_focus_show",
                "1", String.valueOf(v), String.valueOf(r)
        );
    }

    private void reportShowTime() {
        // A zero start means nothing to report. Zeroing after reading makes repeated pause
        // callbacks report only once.
        if (showStartTime == 0) {
            return;
        }
        final long duration = SystemClock.elapsedRealtime() - showStartTime;
        showStartTime = 0;
        // Durations of 300 ms or less are dropped: a 250 ms glimpse is not sent, but 1200 ms is.
        if (duration > 300) {
            FanxingStatistics.reportEvent(
                    getActivity(),
                    "fx3_short_video_tab_focus_show_time",
                    "1",
                    String.valueOf(duration),
                    ""
            );
        }
    }

    private void reportStayTime() {
        // Same zero-guard and 300 ms cut-off as reportShowTime, but measured from stayStartTime,
        // which only setUserVisibleHint sets.
        if (stayStartTime == 0) {
            return;
        }
        final long duration = SystemClock.elapsedRealtime() - stayStartTime;
        stayStartTime = 0;
        if (duration > 300) {
            FanxingStatistics.reportEvent(
                    getActivity(),
                    "fx3_short_video_tab_focus_stay_time",
                    "1",
                    String.valueOf(duration),
                    ""
            );
        }
    }

    private void saveLastVisiblePosition() {
        if (focusListApi != null && listView != null) {


            // An adapter-level position, which counts header rows.
            int lastVisiblePosition = listView.getLastVisiblePosition();
            //保存标记职位
            focusListApi.reportFocusDepth(lastVisiblePosition);

        }

    }

    /**
     * Registration delivers the onEventMainThread callbacks above.
     */
    private void registerEventBus() {
        EventBusKeys.register(getActivity().getClassLoader(), KanFocusFragment.class.getName(), this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 仅显示加载条
     */
    private void showLoading() {
        // Needs the views from onViewCreated. This method, showErrorState and showContent each
        // leave exactly one of the three views visible.
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * 显示错误信息
     */
    private void showErrorState() {
        // Connectivity picks the message and image: a connected device gets the load-failed text,
        // and otherwise the no-network text is shown.
        if (NetworkUtils.isConnected(getActivity())) {
            setRefreshBar("数据加载失败，请重试一下吧", R.drawable.fx_no_data);
        } else {
            setRefreshBar("无法连接网络", R.drawable.fx_live_no_network);
        }

        loadingBar.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
    }

    private void setRefreshBar(String refreshBarTextString, @DrawableRes int refreshBarImageResource) {
        // Empty text keeps whatever was shown before, while the image is always replaced.
        if (refreshBarText != null && !TextUtils.isEmpty(refreshBarTextString)) {
            refreshBarText.setText(refreshBarTextString);
        }

        if (refreshBarImage != null) {
            refreshBarImage.setImageResource(refreshBarImageResource);
        }

    }

    /**
     * 显示列表内容
     */
    private void showContent() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    public boolean isRefreshExpired() {
        // Example: with a 30000 ms interval, a pause at 100000 and now 131000, 31000 > 30000, so
        // the data is expired; exactly 30000 is not.
        return lastPauseTime == 0 || SystemClock.elapsedRealtime() - lastPauseTime > FxSystemConfigManager.getListAutoRefreshInterval();
    }

    private void scheduleRefreshCheck() {
        if (handler != null) {
            // Removing the old message first keeps one pending auto-reload, timed from the latest
            // call.
            handler.removeMessages(MSG_FOCUS_LIST_SOCKET_CHANGE);
            handler.sendEmptyMessageDelayed(MSG_FOCUS_LIST_SOCKET_CHANGE, FxSystemConfigManager.getListAutoRefreshInterval());
        }
    }

    private void markPaused() {
        // Cancelling the pending reload means a reload happens on the next resume only if the
        // interval has passed since this stamp.
        lastPauseTime = SystemClock.elapsedRealtime();
        if (handler != null) {
            handler.removeMessages(MSG_FOCUS_LIST_SOCKET_CHANGE);
        }
    }

    /**
     * Merges song names into the presenter's room items by room id. Each matching song overwrites
     * songName and isSing, so with duplicate ids the last song in the list wins.
     */
    private void handleSongNames(Message msg) {


        SGetSongName songNames = (SGetSongName) msg.obj;
        if (songNames == null || songNames.getSongs() == null) {
            return;
        }

        if (focusListApi == null) {
            return;
        }

        List<FocusListItem<RoomInfo>> mLives = null;
        // If getRoomItems throws, the error is logged and handled as if there were no rooms.
        try {
            mLives = focusListApi.getRoomItems();
        } catch (Exception e) {
            e.printStackTrace();
        }


        List<ISong> songs = songNames.getSongs();

        if (mLives == null || mLives.size() <= 0) {
            return;
        }

        for (int j = 0, size = mLives.size(); j < size; j++) {
            final FocusListItem<RoomInfo> focusListItem = mLives.get(j);
            if (focusListItem == null || focusListItem.getValue() == null) {
                continue;
            }
            int mlv = focusListItem.getValue().getRoomId();
            // Room id 0 is skipped, so songs carrying id 0 never match.
            if (mlv == 0)
                continue;

            for (ISong iSong : songs) {
                if (iSong.getRoomId() != mlv) {
                    continue;
                }

                focusListItem.getValue().songName = iSong.getSongName();
                focusListItem.getValue().isSing = iSong.isSing;
            }

        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each message 1 polls song names and then schedules the next poll in 15 seconds, so polling
     * continues until message 1 is removed.
     */
    private static class PollHandler extends WeakHandlers.LooperWeakHandler<KanFocusFragment> {
        public PollHandler(KanFocusFragment host) {
            super(host);
        }

        @Override
        protected void onFragmentMessage(KanFocusFragment host, Message msg) {
            if (msg.what == 1) {
                host.loadSongNamesIfLoggedIn();
                host.pollHandler.removeMessages(1);
                host.pollHandler.sendEmptyMessageDelayed(1, 15000L);
            }
        }
    }

    private void loadSongNamesIfLoggedIn() {

        // Polling needs the config switch at 1, network, login and at least one room id. A failed
        // check skips only this round, and the chain still reschedules.
        if (ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_CALL_FX_ANCHOR_SINGING_API) != 1) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext()) || !LoginManager.isLoggedIn()) {
            return;
        }

        if (focusListApi == null) {
            return;
        }

        List<Integer> mlvs = focusListApi.getRoomIds();
        if (mlvs == null || mlvs.size() <= 0) {
            return;
        }

        songNameLoader.loadSongNamesWithOption(getActivity(), mlvs, true);
    }

    /**
     * Holds the fragment only through a WeakReference and drops messages once it has been
     * collected.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<KanFocusFragment> fragmentRef;

        public FragmentHandler(KanFocusFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }

            final KanFocusFragment fragment = fragmentRef.get();

            switch (msg.what) {
                case MSG_FOCUS_LIST_SAVE_LAST_VISIBLE_POSITION:
                    //记录滑动标记的位置
                    fragment.saveLastVisiblePosition();
                    break;
                case MSG_FOCUS_LIST_SOCKET_CHANGE:
                    // A reload due during scrolling is skipped. The idle transition calls
                    // scheduleRefreshCheck, which re-arms it.
                    if (!fragment.isScrolling) {
                        removeMessages(MSG_FOCUS_LIST_SOCKET_CHANGE);
                        // Zeroing lastPauseTime makes isRefreshExpired true, so onMainTabResume
                        // reloads even while data is shown, unless a load is already running.
                        fragment.lastPauseTime = 0;
                        fragment.onMainTabResume();
                    }
                    break;

                case MSG_FOCUS_LIST_GET_SONG_NAME_INFO:
                    //更新房间的歌曲名
                    fragment.handleSongNames(msg);
                    break;
                default:
                    break;
            }

        }
    }

}
