/*
 * Shows the radio home screen: a class list on one side and a channel list on the other, with a
 * RadioListPresenter doing the loading, selection and click logic. The fragment implements
 * RadioListView so the presenter can drive it. onViewCreated finds the views and builds a refresh
 * handler on the work looper. onActivityCreated builds the adapters and the presenter, then calls
 * loadChannels(true), which shows the loading bar and posts a delayed message that makes the
 * presenter refresh. Touches, scrolls, item clicks, local broadcasts and ChannelChangeEvent are
 * forwarded to the presenter. onDestroyView removes pending messages, then releases adapters,
 * receiver, helper and presenter.
 */
package com.zaltatro.android.netmusic.radio.widget.view;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.monthlyproxy.MonthlyProxyHelper;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.android.netmusic.radio.RadioDataHelper;
import com.zaltatro.android.netmusic.radio.RadioFMFragment;
import com.zaltatro.android.netmusic.radio.ChannelLoader;
import com.zaltatro.android.netmusic.radio.statistics.RadioStatistics;
import com.zaltatro.android.netmusic.radio.adapter.ChannelMainAdapter;
import com.zaltatro.android.netmusic.radio.adapter.ChannelNavAdapter;
import com.zaltatro.android.netmusic.radio.event.ChannelChangeEvent;
import com.zaltatro.android.netmusic.radio.ui.RadioSubFragmentBase;
import com.zaltatro.android.netmusic.radio.widget.presenter.RadioListPresenter;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.config.UnicomStateManager;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.netmusic.channel.model.RadioChannel;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 电台列表首页
 */
@AnimationAccelerate(titleText = "电台")
public class RadioListNewFragment extends RadioSubFragmentBase implements View.OnTouchListener, RadioListView {

    /**
     * Class list; its item clicks go to presenter.onClassClick with the tapped row's position.
     */
    private ListView navList = null;
    private ListView mainList = null;
    private RelativeLayout latestEmptyLayout;
    private ChannelNavAdapter navAdapter = null;
    private ChannelMainAdapter mainAdapter = null;
    private LinearLayout channelLoadingBar = null;
    private View loadingBar = null;
    private View refreshBar = null;
    private View rootLayout;
    /**
     * Play path from ViperUtils.getPlayPath, handed to the main adapter, ChannelLoader and
     * RadioDataHelper so all three use the same key.
     */
    private String userKey;
    private ChannelLoader channelLoader = null;
    private RadioDataHelper radioHelper = null;
    private RadioListPresenter presenter;
    private int pageSize;
    /**
     * Set to true in onActivityCreated before the first loadChannels; when false, loadChannels
     * shows the loading bar but posts no refresh.
     */
    private boolean autoRefresh;
    private boolean fmEnabled;

    /**
     * Runs on the looper passed in, the one from getWorkLooper. Message 1, posted by loadChannels,
     * triggers presenter.refreshAll; any other message is ignored.
     */
    private class RefreshHandler extends Handler {
        public RefreshHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                presenter.refreshAll();
            }
        }
    }

    /**
     * Passed to ChannelMainAdapter; this screen leaves onReset empty and lets
     * presenter.handleChannelSelect decide whether a channel may be selected.
     */
    public interface ChannelCallback {
        void onReset();

        boolean canSelectChannel(Channel item);
    }

    /**
     * Forwards a channel row action, with the channel id and the tapped view, to the presenter.
     */
    private class ItemActionListener implements ChannelMainAdapter.ChannelItemListener {
        @Override
        public void onItemAction(int channelId, View v) {
            presenter.onChannelClick(channelId, v);
        }
    }

    private RefreshHandler refreshHandler;

    /**
     * Forwards every action registered in registerMetaReceiver to the presenter; it is registered
     * locally and removed in onDestroyView.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.onBroadcast(context, intent);
        }
    };
    private View kuqunButton;
    private View fmButton;
    private View contentLayout;

    /**
     * Resets radio statistics and starts two APM measurements. recordRaw at the end of
     * onActivityCreated and endData in onResume close them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RadioStatistics.getInstance().reset();
        ApmReporter.getInstance().startData(ApmDataEnum.APM_REC_RADIO_VOLUME, -2L);
        ApmReporter.getInstance().startData(ApmDataEnum.APM_REC_RADIO_ALL, -2L);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_radio_new_list_fragment, container, false);
    }

    /**
     * The refresh handler is created here, before onActivityCreated calls loadChannels, which
     * posts to it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBusKeys.register(getActivity().getClassLoader(),
                getActivity().getClass().getName(), this);
        refreshHandler = new RefreshHandler(getWorkLooper());
        initEntryButtons(view);
        latestEmptyLayout = (RelativeLayout) view.findViewById(R.id.channel_latest_empty_layout);
        contentLayout = view.findViewById(R.id.radio_content_layout);
        // With a custom skin, the content background is cleared so the skin shows through.
        if (com.zaltatro.common.skinpro.config.SkinPrefs.isCustomSkin()) {
            if (contentLayout != null) {
                contentLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        channelLoadingBar = (LinearLayout) view.findViewById(R.id.channel_loading_bar);
        navList = (ListView) findViewById(R.id.channel_nav_list);
        mainList = (ListView) view.findViewById(R.id.channel_main_list);
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        View refreshBtn = refreshBar.findViewById(R.id.btn_refresh);

        // Reload only when the network is up and the user is logged in; otherwise a toast or the
        // login dialog is shown. loadData calls loadChannels(false).
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), R.string.no_network);
                    return;
                }
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getContext());
                    return;
                }
                loadData();
            }
        });
        rootLayout = view.findViewById(R.id.radio_root_layout);
        // onTouch always returns false, so the list still handles scrolling after the presenter
        // sees the event.
        mainList.setOnTouchListener(this);
        applyContentPadding(view);
    }

    /**
     * The presenter is created here, so listeners that call it, set up in onViewCreated, only work
     * after this method has run. If the user is not logged in, the login dialog appears but setup
     * continues.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
        }
        initTitle();
        navAdapter = new ChannelNavAdapter(getContext());
        userKey = ViperUtils.getPlayPath();
        presenter = new RadioListPresenter(this);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                EasyTraceIds.RADIO_LIST_ENTER));
        // The adapter receives this fragment and userKey. Its select check is answered by the
        // presenter through the callback.
        mainAdapter =
                new ChannelMainAdapter(this, userKey, new ChannelCallback() {
                    @Override
                    public void onReset() {
                    }

                    @Override
                    public boolean canSelectChannel(Channel item) {
                        return presenter.handleChannelSelect(item);
                    }
                }, false);
        channelLoader = new ChannelLoader(getContext(), false, userKey);
        radioHelper = new RadioDataHelper(getContext(), userKey);
        mainAdapter.setItemListener(new ItemActionListener());
        // Footers are added before setAdapter, which ListView requires on older platform levels;
        // each footer is a non-selectable blank row.
        addEmptyFooter(navList);
        addEmptyFooter(mainList);
        navList.setAdapter(navAdapter);
        mainList.setAdapter(mainAdapter);
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onClassClick(view, position);
            }
        });
        registerMetaReceiver();
        ApmReporter.getInstance().recordRaw(ApmDataEnum.APM_REC_RADIO_VOLUME, -2L);
        ApmReporter.getInstance().recordRaw(ApmDataEnum.APM_REC_RADIO_ALL, -2L);
        // Both scroll callbacks that receive the list view are forwarded to the presenter. The
        // overload without a view is left empty.
        mainList.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScrollStateChanged(int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                presenter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                presenter.onScrollStateChanged(view, scrollState);
            }
        });
        pageSize = 30;
        autoRefresh = true;
        fmEnabled = true;
        // Passing true means the first load skips the network check and always posts the delayed
        // refresh.
        loadChannels(true);
    }

    /**
     * The FM button is hidden when the FM radio tab config switch is off, but its click listener
     * is attached either way.
     */
    private void initEntryButtons(View view) {
        fmButton = view.findViewById(R.id.raido_fm_btn);
        kuqunButton = view.findViewById(R.id.raido_kuqun_btn);
        if (!isFmEnabled()) {
            fmButton.setVisibility(View.GONE);
        }
        fmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFmPage();
            }
        });
        kuqunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!IpCheckHelper.isIpForbidden()) {
                    IpCheckHelper.showForbiddenTip(1009);
                    return;
                }
                openKuqunPage();
            }
        });
    }

    /**
     * Adds bottom padding equal to the navigation bar height so the last rows are not drawn
     * beneath it.
     */
    private void applyContentPadding(View view) {
        contentLayout = (ViewGroup) view.findViewById(R.id.radio_content_layout);
        int padding = NavigationBarCompat.getNavigationBarHeight();
        contentLayout.setPadding(0, 0, 0, padding);
    }

    /**
     * Records the click, clears the FM start APM flag, begins a foreground APM marker and opens
     * RadioFMFragment with no arguments.
     */
    private void openFmPage() {
        BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(),
                EasyTraceIds.RADIO_FM_CLICK).setFo("/电台/调频FM"));
        AudioSettingsPreferences.getInstance().setSendFmStartApm(false);
        ApmForegroundModel.getInstance().begin("41014");
        startFragment(RadioFMFragment.class, null);
    }

    private void openKuqunPage() {
        BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(),
                EasyTraceIds.RADIO_KUQUN_CLICK).setFo("/电台/酷群"));
        NavigationUtils.createKuqunEntry(this);
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        ApmReporter.getInstance().endData(ApmDataEnum.APM_REC_RADIO_VOLUME, -2L);
        ApmReporter.getInstance().endData(ApmDataEnum.APM_REC_RADIO_ALL, -2L);
    }

    /**
     * The footer is inflated with no parent and added as a non-selectable row.
     */
    public void addEmptyFooter(ListView view) {
        final View emptyFoot =
                getLayoutInflater().inflate(R.layout.layout_channel_empty_foot_view,
                        null);
        view.addFooterView(emptyFoot, null, false);
    }

    /**
     * Always shows the loading bar first. With showNoNetwork false and no network, the refresh bar
     * appears instead. In every other case the refresh is posted. For example, the refresh button
     * passes false while offline and gets the refresh bar; the first load passes true and posts
     * even when offline. removeMessages(1) makes repeated calls within 2000 ms collapse into one
     * refreshAll.
     */
    public void loadChannels(boolean showNoNetwork) {
        showLoading();
        if (!showNoNetwork && !checkNetwork(false)) {
            showRefreshBar();
        } else {
            if (autoRefresh) {
                refreshHandler.removeMessages(1);
                refreshHandler
                        .sendEmptyMessageDelayed(1, 2000);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        presenter.onTouch(v, event);
        return false;
    }

    /**
     * isMobile picks the mobile network check; otherwise only general availability is checked.
     */
    @Override
    public boolean checkNetwork(boolean isMobile) {
        if (isMobile) {
            return DisplayUtils.checkNetworkForMobile(getActivity());
        }
        return DisplayUtils.checkNetworkAvailable(getActivity());
    }

    @Override
    public ChannelNavAdapter getNavAdapter() {
        return navAdapter;
    }

    @Override
    public ChannelMainAdapter getMainAdapter() {
        return mainAdapter;
    }

    @Override
    public ListView getMainList() {
        return mainList;
    }

    /**
     * Queued through mainList.post, so the nav list moves on the UI thread after work already
     * queued there, even when called from another thread.
     */
    @Override
    public void setNavSelectionFromTop(final int position, final int scrollOffset) {
        mainList.post(new Runnable() {
            @Override
            public void run() {
                navList.setSelectionFromTop(position, scrollOffset);
            }
        });
    }

    /**
     * Estimates pixels scrolled using the first child's height for every row above it. For
     * example, first visible position 3, child height 100 and top -40 give 3*100 - (-40) = 340.
     * Returns 0 when the list has no children.
     */
    @Override
    public int getScrollOffset() {
        View view = mainList.getChildAt(0);
        if (view == null) {
            return 0;
        }
        final int listviewFirstVisibleItemPosition = mainList.getFirstVisiblePosition();
        final int childHeight = view.getHeight();
        final int scrollOffset =
                listviewFirstVisibleItemPosition * childHeight - view.getTop();
        return scrollOffset;
    }


    /**
     * enableTitleDelegate must come before initDelegates, and both before getTitleDelegate is
     * used. The back button is hidden on this screen.
     */
    private void initTitle() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(getContext().getString(R.string.radio_title));
        getTitleDelegate().setBackVisibility(android.view.View.GONE);
        MonthlyProxyHelper.check(getContext());
        UnicomStateManager.getInstance(getContext()).release();
    }


    /**
     * Registers a local receiver for five actions; every one of them goes to
     * presenter.onBroadcast.
     */
    private void registerMetaReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.zaltatro.android.music.metachanged");
        f.addAction("com.zaltatro.android.music.playstatechanged");
        f.addAction("com.zaltatro.android.music.queuechanged");
        f.addAction("com.zaltatro.android.music.playerror");
        f.addAction("android.kugou.fm.playdata.complete.init");
        BroadcastUtils.registerLocal(receiver, f);
    }

    private boolean isFmEnabled() {
        return ConfigManager2.getInstance()
                .getBoolean(ListenConfigKeys.listenSwitchparamFmRadioTab);
    }

    public String getCurrentChannelKey() {
        return presenter.getCurrentClassName();
    }

    /**
     * Because of its name, greenrobot EventBus delivers this on the main thread. A parent id of
     * null or "0" marks a top-level channel and makes it the playing channel; any other parent
     * makes it the playing group channel. The other slot is cleared each time. A null channel is
     * ignored.
     */
    public void onEventMainThread(ChannelChangeEvent channelChangeEvent) {
        if (channelChangeEvent.channel != null) {
            if (channelChangeEvent.channel.getParentId() == null ||
                    "0".equals(channelChangeEvent.channel.getParentId())) {
                mainAdapter.setPlayingChannel(channelChangeEvent.channel);
                mainAdapter.setPlayingGroupChannel((Channel) null);
            } else {
                mainAdapter.setPlayingChannel((Channel) null);
                mainAdapter.setPlayingGroupChannel(channelChangeEvent.channel);
            }
            presenter.insertChannel(channelChangeEvent.channel);
        }
    }

    /**
     * Pending refresh messages are removed before the presenter is released, so refreshAll cannot
     * run afterwards. The null checks cover a view destroyed before onActivityCreated created
     * these objects.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        if (mainAdapter != null) {
            mainAdapter.release();
            mainAdapter.recycle();
        }
        BroadcastUtils.unregisterAll(receiver);
        if (radioHelper != null) {
            radioHelper.release();
        }
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroyView();
    }

    @Override
    public void loadData() {
        loadChannels(false);
    }

    /**
     * Each adapter is replaced only when its new list is non-empty; a null or empty list keeps the
     * old rows. The content is made visible either way, and the loading and refresh bars are
     * hidden.
     */
    @Override
    public void showChannels(ArrayList<RadioChannel> navChannels, ArrayList<Channel> mainChannels) {
        if (mainChannels != null && mainChannels.size() > 0) {
            mainAdapter.clearData();
            mainAdapter.addData(mainChannels);
            mainAdapter.notifyDataSetChanged();
        }
        if (navChannels != null && navChannels.size() > 0) {
            navAdapter.clearData();
            navAdapter.addData(navChannels);
            navAdapter.notifyDataSetChanged();
        }
        latestEmptyLayout.setVisibility(View.GONE);
        navList.setVisibility(View.VISIBLE);
        mainList.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole content root as well as the refresh bar while loading.
     */
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        rootLayout.setVisibility(View.GONE);
    }

    @Override
    public void showRefreshBar() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * Reapplies the skin to the class list and redraws both lists; onSkinAllChanged calls it.
     */
    @Override
    public void bindListeners() {
        navAdapter.refreshSkin();
        navAdapter.notifyDataSetChanged();
        mainAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        bindListeners();
    }

    @Override
    public int getTabType() {
        return 0;
    }

    @Override
    public int getTab() {
        return 0;
    }

    @Override
    public int getThisPage() {
        return 36;
    }

    @Override
    public DelegateFragment getDelegate2() {
        return this;
    }

    @Override
    public void initView() {

    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }
}
