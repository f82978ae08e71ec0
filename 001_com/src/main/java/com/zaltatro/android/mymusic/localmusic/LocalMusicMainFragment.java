/*
 * Hosts the local-music screen as four swipeable tabs (songs, singers, albums, folders), built by
 * the base class from the parallel tag, class and flag arrays below. Title-bar clicks, key
 * presses, resume and pause, and search-state callbacks are passed on to the child of the current
 * tab. A downloads badge in the title bar is recounted on an io thread whenever the download
 * listener or a local broadcast reports a change. The menu starts one-key matching through
 * MatchManager with tasks built from LocalMusicManager.localMusicList; matchListener feeds the
 * progress panel, and showMatchLayout switches that panel between its states. A local-audio-change
 * broadcast starts a background recount of upgradeable songs for a floating banner, and the
 * subscriptions and receivers are released in onDestroyView and onDestroy.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.additionalui.playingbar.BottomTabView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.CheckableQuickActionWindow;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.albummatch.LocalMusicEntry;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter.BackupPresenter;
import com.zaltatro.android.mymusic.localmusic.sync.DownloadListenerAdapter;
import com.zaltatro.android.mymusic.widget.MineTabView;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.common.base.SimpleCallback;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.filemanager.FileEventListener;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.TabView;
import com.zaltatro.common.swipeTab.TabViewProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.match.MatchListener;
import com.zaltatro.framework.match.MatchManager;
import com.zaltatro.framework.match.MatchTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 本地音乐
 */
@AnimationAccelerate(titleText = "本地音乐")
public class LocalMusicMainFragment extends AbsLocalBaseMainFragment implements TitleBarDelegate.MenuListener,
        LocalBaseFragment.ParentCallback, SimpleCallback {

    /**
     * 是否小屏
     */
    public static boolean isSmallScreen = false;

    /**
     * Static, so it holds the last selected tab across instances. It is updated in
     * onPageSelected.
     */
    public static int currentTabIndex = 0;

    private Subscription initSubscription;
    /**
     * Holds the in-flight upgrade count started by loadUpgradeSongCount; it is replaced on each
     * call and cancelled in onDestroyView.
     */
    private Subscription upgradeSubscription;
    /**
     * Holds the in-flight badge recount from refreshLocalCount; an older one is cancelled before a
     * new one starts, so a burst of download events ends with only the last count reaching the
     * badge.
     */
    private Subscription localCountSubscription;
    /**
     * Makes registration happen at most once and unregistration only after a registration;
     * onDestroyView and onDestroy both unregister, so whichever runs second returns early.
     */
    private boolean isDownloadReceiverRegistered;

    /**
     * Written in onDataLoaded with the banner's visibility just before the banner is hidden.
     */
    private int floatMatchVisibility;

    /**
     * Upgrade banner inside the float-match LinearLayout; null means there is no banner, which
     * makes loadUpgradeSongCount and updateUpgradeSongCount do nothing. removeFloatMatchView nulls
     * it together with floatMatchText.
     */
    View floatMatchView;
    TextView floatMatchText;
    /**
     * Last count written into the banner; updateUpgradeSongCount skips setText when a new positive
     * count equals it.
     */
    int upgradeSongCount;
    /**
     * LocalMusicManager.localMusicCount as recorded at the last local_audio_change broadcast that
     * saw a different count; it starts at 0, so the first broadcast with a nonzero count triggers
     * a recount.
     */
    int lastLocalAudioCount;

    /**
     * Found lazily by initMatchView on the first match-menu selection and null until then;
     * showMatchLayout and updateMatchProgress dereference it and the match buttons without checks,
     * so they need initMatchView to have run.
     */
    private View matchView;

    private SkinCommonTransBtn matchCloseButton;

    private SkinCommonTransBtn matchPauseButton;
    private TextView matchProgressRatio;
    private ProgressBar matchProgressBar;
    /**
     * Receives a copy of the running ratio text when the panel switches to the paused layout (type
     * 3).
     */
    private TextView matchPauseProgressRatio;

    /**
     * Found in onActivityCreated; removeFloatMatchView looks up the banner's LinearLayout inside
     * it, so a banner can only be removed once this is set.
     */
    private View localMusicFloatMatchLayout;

    /**
     * Mirrors the visibility last set by showMatchLayout or hideMatchView, so onSelectionChanged
     * can restore it after onEditFinished hid the panel.
     */
    private int matchViewVisibility;

    /**
     * Set through setMatchStateShown; true also removes the banner.
     */
    private boolean isMatchStateShown;

    /**
     * Found in onActivityCreated and handed out by getContentView.
     */
    private View finishWindowView;
    /**
     * Copy of the tasks given to MatchManager by startMatch; it is cleared and refilled on a
     * TaskExecutor thread while the lock on LocalMusicManager.localMusicList is held.
     */
    private final ArrayList<MatchTask> matchTasks = new ArrayList<MatchTask>();

    /**
     * False after a match finished while another fragment was on top; onFragmentResume then shows
     * the completion dialog once and sets it back to true.
     */
    private boolean isVisibleToUser = true;

    private boolean isNavigatingBack = false;

    /**
     * Computed in int arithmetic: 10 * 24 * 3600 * 1000 = 864,000,000, below Integer.MAX_VALUE, so
     * the product does not wrap before widening to long.
     */
    private long expireDurationMillis = 10 * 24 * 3600 * 1000;

    /**
     * Set by openUpgradeNavigation just before it navigates and cleared in onFragmentStop.
     */
    private boolean isStoppedForNavigation = false;

    /**
     * Returns four empty slots, one per tag in createTags; code in this class null-checks a slot
     * before using it.
     */
    @Override
    protected LocalCommonBaseFragment[] createFragments() {
        return createFragments2();
    }

    /**
     * Reports the tab index currently shown.
     */
    @Override
    public int getSubPage() {
        return currentTab;
    }

    /**
     * The index order sets the tab order (0 songs, 1 singers, 2 albums, 3 folders); it must stay
     * aligned with createFragmentClasses, createFragmentFlags, the titles in setupTabs and the
     * switch in onTabChanging.
     */
    @Override
    protected String[] createTags() {
        return new String[]{"local_music_fragment", "local_singer_fragment", "local_album_fragment",
                "local_folder_fragment"};
    }

    /**
     * Parallel to createTags; a raw Class array is returned as the generic type, so the cast is
     * unchecked.
     */
    @Override
    protected Class<LocalBaseFragment>[] createFragmentClasses() {
        return new Class[]{LocalMusicFragment.class, LocalSingerFragment.class, LocalAlbumFragment.class,
                LocalFolderFragment.class};
    }

    protected LocalBaseFragment[] createFragments2() {
        return new LocalBaseFragment[4];
    }

    /**
     * One flag per tab, all set to true.
     */
    @Override
    protected boolean[] createFragmentFlags() {
        return new boolean[]{true, true, true, true};
    }

    /**
     * Only inflates the layout; view lookups wait for onActivityCreated, after the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.kg_localmusic_main_fragment, container, false);

    }

    /**
     * Detaching the banner and nulling both references stops later count results from writing to a
     * view that is no longer shown.
     */
    private void removeFloatMatchView() {
        if (floatMatchView != null) {
            ((LinearLayout) localMusicFloatMatchLayout.findViewById(R.id.llyout_local_music_float_match)).removeView(floatMatchView);
            floatMatchView = null;
            floatMatchText = null;
        }
    }

    /**
     * Each tab is drawn as a MineTabView holding the tab title; when no activity is attached the
     * provider returns null for that tab. Tab views are aligned to the bottom of their container.
     */
    private void setupTabViewProvider() {
        getSwipeDelegate().getSwipeTabView().setTabViewProvider(new TabViewProvider() {
            @Override
            public TabView createTabView(ViewParent viewParent, SwipeTabView.TabItem tabItem) {
                AbsBaseActivity activity = getContext();
                if (activity == null) return null;
                MineTabView tabView = new MineTabView(activity);
                tabView.setTabItem(tabItem.title.toString());
                return tabView;
            }
        });

        getSwipeDelegate().getSwipeTabView().setTabContainerGravity(Gravity.BOTTOM);
    }

    /**
     * The indicator drawable is decoded, scaled to 24 by 2 dp, and the decoded source is recycled
     * once the scaled copy exists; the indicator then sits 8 dp above the tab strip's bottom.
     */
    private void setupTabIndicator() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Bitmap oldBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw_viper_icon_tab_indicator);
        Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, DisplayUtils.dpToPx((float) 24), DisplayUtils.dpToPx((float) 2), true);
        oldBitmap.recycle();
        getSwipeDelegate().getSwipeTabView().setIndicatorBitmap(newBitmap);
        getSwipeDelegate().getSwipeTabView().setIndicatorPaddingBottom(DisplayUtils.dpToPx((float) 8));
    }

    /**
     * The provider is installed before super.initFragments builds the tabs, updateTabViews then
     * rebuilds the tab views through it, and the indicator is set last on the finished strip.
     */
    @Override
    protected void initFragments(Bundle args) {
        setupTabViewProvider();
        super.initFragments(args);
        getSwipeDelegate().getSwipeTabView().updateTabViews();
        setupTabIndicator();
    }

    /**
     * 更新可升级的数量
     */
    private void updateUpgradeSongCount(int songCount) {
        // Acts only while banner text exists. A positive count that differs from the last one is
        // formatted into the text and stored; zero or negative removes the banner; an equal
        // positive count changes nothing. Example: last 3, new 5 shows 5 and stores 5; another 5
        // does nothing; 0 removes the banner.
        if (floatMatchText != null) {
            if (songCount > 0 && upgradeSongCount != songCount) {
                String tips = String.format("%d首单曲可升级为高品/无损音质", songCount);

                floatMatchText.setText(tips);
                upgradeSongCount = songCount;
            } else if (songCount <= 0) {
                removeFloatMatchView();
            }
        }

    }

    /**
     * 在后台统计可升级的歌曲数量
     */
    public void loadUpgradeSongCount() {
        if (floatMatchView != null) {
            if (upgradeSubscription != null && !upgradeSubscription.isUnsubscribed()) {
                upgradeSubscription.unsubscribe();
            }

            // Only runs while the upgrade banner exists. A previous count still in flight is
            // cancelled, so only the latest result reaches the UI. observeOn(io) moves the
            // counting off the calling thread, and the filled list is published to
            // LocalUpgradeFragment.cachedList before the count is returned.
            upgradeSubscription = Observable.just(null) //
                    .observeOn(Schedulers.io()) //
                    .map(new Func1<Object, Integer>() {
                        @Override
                        public Integer call(Object o) {
                            // countUpgradable fills this list and returns the count; the list is
                            // then shared through the static cachedList.
                            ArrayList<LocalMusicEntry.LocalMusicItem> list = new ArrayList<LocalMusicEntry.LocalMusicItem>();
                            Integer count = LocalMusicEntry.countUpgradable(list, true);
                            LocalUpgradeFragment.cachedList = list;
                            return count;
                        }
                    }) //
                    .observeOn(AndroidSchedulers.mainThread()) //
                    .map(new Func1<Integer, Object>() {
                        @Override
                        public Object call(Integer songCount) {
                            // The banner is updated only while cachedList is non-null; the value
                            // returned from this step is not used.
                            if (LocalUpgradeFragment.cachedList != null) {
                                updateUpgradeSongCount(songCount);
                            }
                            return null;
                        }
                    }).subscribe();
        }
    }

    /**
     * True also removes the banner; false only records the flag and does not bring a banner back.
     */
    public void setMatchStateShown(boolean isShown) {
        isMatchStateShown = isShown;
        if (isMatchStateShown) {
            removeFloatMatchView();
        }
    }

    /**
     * The stop flag is set before navigation starts, so onFragmentStop, which clears it, runs
     * after it was set.
     */
    private void openUpgradeNavigation() {
        isStoppedForNavigation = true;
        NavigationUtils.startLocalUpgrade(this);
        removeFloatMatchView();
    }

    /**
     * The swipe delegate is enabled and the delegates initialised before initFragments, which uses
     * the delegate's tab view; layout lookups and the title bar follow once the fragments exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableSwipeDelegate(this);
        initDelegates();
        initFragments(savedInstanceState);

        // Recomputed every time the activity is created, from the height
        // DisplayUtils.getScreenHeight reports, with 1024 counting as small.
        isSmallScreen = DisplayUtils.getScreenHeight(getActivity()) <= 1024;

        View bottomLayout = findViewById(R.id.local_main_bottom_layout);
        // The bottom layout is sized to BottomTabView.maxHeight minus BottomTabView.tabHeight.
        bottomLayout.getLayoutParams().height = BottomTabView.maxHeight - BottomTabView.tabHeight;

        localMusicFloatMatchLayout = findViewById(R.id.local_music_float_match_layout);
        finishWindowView = findViewById(R.id.kg_localmusic_music_fragment_finish_window);
        initTitleBar();
    }

    /**
     * getArguments must be non-null here; a missing title_key gives a null title string.
     */
    private void initTitleBar() {
        Bundle bundle = this.getArguments();
        String title = bundle.getString("title_key");
        TextView gradientTextView = (TextView) findViewById(R.id.tv_title);
        gradientTextView.setText(title);
        gradientTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the title scrolls the current tab's list to its first row when both the
                // child and its list exist.
                if (((LocalBaseFragment[]) fragments)[currentTab] != null
                        && ((LocalBaseFragment[]) fragments)[currentTab].getListView() != null) {
                    ((LocalBaseFragment[]) fragments)[currentTab].getListView().setSelection(0);
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the current child consumes the back click (onBackClick returns true),
                // nothing else happens. Otherwise the tab is left and the page finishes.
                if (((LocalBaseFragment[]) fragments)[currentTab] != null
                        && ((LocalBaseFragment[]) fragments)[currentTab].onBackClick(v)) {
                    return;
                }
                leaveCurrentTab();
                finish(true);
            }
        });

        findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A Menu is built with DisplayUtils.createMenu and filled by onMenuPrepared, so it
                // lists the same items as the title-bar menu; each MenuItem is wrapped in an
                // ActionItem and the window is anchored to the tapped button.
                Menu menu = DisplayUtils.createMenu(getContext());
                onMenuPrepared(menu);
                int count = menu.size();
                CheckableQuickActionWindow window = new CheckableQuickActionWindow(getContext(),
                        new TitleQuickActionWindow.TitleMenuItemClickListener2() {
                            @Override
                            public void onMenuItemClickInWindow(TitleQuickActionWindow window,
                                                                MenuItem item) {
                                onMenuItemSelected(item);
                                window.dismiss();
                            }

                            // Clicks are handled in onMenuItemClickInWindow, which also dismisses
                            // the window; this callback does nothing.
                            @Override
                            public void onMenuItemClick(MenuItem item) {
                            }
                        });
                // The items are cleared before they are added.
                window.clearActionItems();
                for (int i = 0; i < count; i++) {
                    MenuItem item = menu.getItem(i);
                    ActionItem actionItem = new ActionItem(item);
                    window.addActionItem(actionItem);
                }
                window.showAt(v);
            }
        });

        // Sizes the status-bar spacer view to the activity's status bar.
        DisplayUtils.setStatusBarHeight(findViewById(R.id.v_statusbar), getActivity());

        // 拦截标题栏的点击
        findViewById(R.id.common_title_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.fl_custom1).setVisibility(View.VISIBLE);
        View customView1 = findViewById(R.id.iv_custom1);
        customView1.setVisibility(View.VISIBLE);
        // This button opens the download manager; its badge is tv_red_point_custom1, kept by
        // showLocalCountBadge.
        customView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.startDownloadManager(LocalMusicMainFragment.this);
            }
        });

        // The badge gets its first count here; the receiver and listener registered next trigger
        // the later recounts. The receiver is released in onDestroyView and onDestroy, the
        // listener only in onDestroy.
        refreshLocalCount();
        findViewById(R.id.fl_custom1).setVisibility(View.VISIBLE);
        registerDownloadReceiver();
        DownloadFacade.registerListener((FileEventListener) downloadListener);
    }

    /**
     * Each of the three callbacks runs the adapter's own handling first and then recounts;
     * refreshLocalCount can be called from any thread because the count runs on io and the badge
     * update on the main thread.
     */
    private final DownloadListenerAdapter downloadListener = new DownloadListenerAdapter() {

        @Override
        public void onDownloadStateChanged(String musicHash, KGFile musicFile, int changeStatus,
                                           int[] messageIDS, int immediate, DownloadStatistics statistics) throws RemoteException {
            super.onDownloadStateChanged(musicHash, musicFile, changeStatus, messageIDS, immediate, statistics);
            refreshLocalCount();
        }

        @Override
        public void onDownloadProgress(String musicHash, KGFile musicFile, int changeStatus, int[] messageIDS,
                                       int immediate, int reason, DownloadStatistics statistics) throws RemoteException {
            super.onDownloadProgress(musicHash, musicFile, changeStatus, messageIDS, immediate, reason, statistics);
            refreshLocalCount();
        }

        @Override
        public void onFileStateChanged(String musicHash, KGFile musicFile, int status, int[] messageIDS) throws RemoteException {
            super.onFileStateChanged(musicHash, musicFile, status, messageIDS);
            refreshLocalCount();
        }
    };

    /**
     * Six download actions are registered through BroadcastUtils.registerLocal; the flag stops a
     * second registration if initTitleBar runs again.
     */
    private void registerDownloadReceiver() {
        if (isDownloadReceiverRegistered) {
            return;
        }

        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.zaltatro.viper.add_to_download_manager");
        receiverFilter.addAction("com.zaltatro.viper.remove_from_download_manager");
        receiverFilter.addAction("com.zaltatro.viper.action.download_list_refresh");
        receiverFilter.addAction("com.zaltatro.viper.action.download_complete");
        receiverFilter.addAction("com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH");
        receiverFilter.addAction("com.zaltatro.viper.action.all_download_stop");
        BroadcastUtils.registerLocal(downloadReceiver, receiverFilter);
        isDownloadReceiverRegistered = true;
    }

    private void unregisterDownloadReceiver() {
        if (!isDownloadReceiverRegistered) {
            return;
        }

        BroadcastUtils.unregisterReceiver(downloadReceiver);
        isDownloadReceiverRegistered = false;
    }

    /**
     * Any pending count is cancelled first; subscribeOn(io) runs countFinishedTasks(0) on an io
     * thread and the result is handled on the main thread. A null count is treated as 0, and an
     * error is only logged when DebugLog is enabled. Example: 3 finished tasks show "3" on the
     * badge, 0 hides it.
     */
    private void refreshLocalCount() {
        if (localCountSubscription != null && !localCountSubscription.isUnsubscribed()) {
            localCountSubscription.unsubscribe();
        }

        localCountSubscription = Observable.just(null) //
                .subscribeOn(Schedulers.io()) //
                .map(new Func1<Object, Integer>() {
                    @Override
                    public Integer call(Object o) {
                        return DownloadTaskDao.countFinishedTasks(0);
                    }
                }) //
                .observeOn(AndroidSchedulers.mainThread()) //
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer localDownloadCount) {
                        showLocalCountBadge(localDownloadCount == null ? 0 : localDownloadCount);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.enabled) {
                            DebugLog.error("LocalMusicMainFragment", throwable);
                        }
                    }
                });
    }

    /**
     * The badge view is looked up on each call and nothing happens if it is absent; exactly 0
     * hides it, and any other value, negatives included, is shown as decimal text.
     */
    private void showLocalCountBadge(int localDownloadCount) {
        TextView localMusicCount = (TextView) findViewById(R.id.tv_red_point_custom1);
        if (localMusicCount != null) {
            if (localDownloadCount == 0) {
                localMusicCount.setVisibility(View.GONE);
            } else {
                localMusicCount.setVisibility(View.VISIBLE);
                localMusicCount.setText(String.valueOf(localDownloadCount));
            }
        }
    }

    /**
     * Checks the action against the same six strings as the filter, so any of them triggers a
     * recount; a null intent is ignored.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.zaltatro.viper.add_to_download_manager".equals(action)
                    || "com.zaltatro.viper.remove_from_download_manager".equals(action)
                    || "com.zaltatro.viper.action.download_list_refresh".equals(action)
                    || "com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)
                    || "com.zaltatro.viper.action.all_download_stop".equals(action)) {
                refreshLocalCount();
            }
        }
    };

    /**
     * The download listener was registered in initTitleBar; the receiver unregister is a no-op
     * when onDestroyView already ran it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DownloadFacade.unregisterListener((FileEventListener) downloadListener);

        unregisterDownloadReceiver();
    }

    /**
     * When the current tab's child exists, its answer is returned and the base class never sees
     * the key; only an empty slot falls through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (((LocalBaseFragment[]) fragments)[currentTab] != null) {
            return ((LocalBaseFragment[]) fragments)[currentTab].onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Progress reaches the panel first. When successCount reaches totalCount the match finishes;
     * 0/0 also counts as finished. Example: 3/5 with no network stops the match, shows the stopped
     * layout and a toast; 3/5 blocked by NetworkUtils.isBlockedByOfflineMode with a network
     * present stops it without a toast; 5/5 calls onMatchFinished.
     */
    private final MatchListener matchListener = new MatchListener() {

        @Override
        public void onMatchProgress(int successCount, int totalCount, int result) {
            updateMatchProgress(successCount, totalCount);
            if (successCount >= totalCount) {
                onMatchFinished();
            } else {// 未完成
                // 判断网络连接
                if (!DisplayUtils.isNetworkAvailable(getContext().getApplicationContext())) {
                    stopMatchAndShowState();
                    showToast(R.string.kg_no_available_network);
                } else if (NetworkUtils.isBlockedByOfflineMode(getContext())) {
                    if (DisplayUtils.isNetworkAvailable(getContext())) {
                        stopMatchAndShowState();

                    }
                }

            }
        }
    };

    /**
     * The badge is recounted and a deferred completion dialog is shown. The current child is then
     * resumed; if its tab was marked for refresh and its view exists, its list is reloaded, the
     * flag cleared and the titles rebuilt. The page show is reported with false here, while
     * onResume reports it with true.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        refreshLocalCount();
        if (!isVisibleToUser()) {
            showMatchCompleteDialog();
            setVisibleToUser(true);
        }
        LocalBaseFragment fragment = ((LocalBaseFragment[]) fragments)[currentTab];
        if (fragment != null) {
            fragment.onFragmentResume();
            if (needsRefresh[currentTab] && fragment.isViewCreated()) {
                fragment.refreshList();
                needsRefresh[currentTab] = false;
                setupTabs();
            }
        }

        reportPageShow(false);
    }

    /**
     * Reports the page show with true and starts page tracking under the class's simple name.
     */
    @Override
    public void onResume() {
        super.onResume();
        reportPageShow(true);

        UmengUtils.onPageStart(getClass().getSimpleName());
    }

    /**
     * When the top activity is not MediaActivity and matchListener is not registered with
     * MatchManager, the match panel is hidden and the one-key-matching preference cleared. Any
     * exception from the top-task lookup is caught and printed, so super.onPause and page tracking
     * still run.
     */
    @Override
    public void onPause() {
        try {
            String topName = KGSystemUtil.getTopTaskInfo(true).shortClassName;
            boolean isMediaActivity = MediaActivity.class.getSimpleName().equals(topName);
            if (!isMediaActivity && !MatchManager.getInstance().hasListener(matchListener)) {
                hideMatchView();
                AudioSettingsPreferences.getInstance().setLocalMusicOneKeyMatching(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        UmengUtils.onPageEnd(getClass().getSimpleName());
    }

    /**
     * The current child is paused before the base class, and the page hide is reported last.
     */
    @Override
    public void onFragmentPause() {
        LocalBaseFragment fragment = ((LocalBaseFragment[]) fragments)[currentTab];
        if (fragment != null) {
            fragment.onFragmentPause();
        }
        super.onFragmentPause();

        reportPageHide();
    }

    /**
     * Clears the flag set by openUpgradeNavigation.
     */
    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        isStoppedForNavigation = false;
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();

    }

    /**
     * Each title is a format resource filled with a count from LocalMusicManager, in tab order;
     * the song count is clamped at 0 when negative, e.g. -1 shows 0. The list must hold one title
     * per tag in createTags.
     */
    @Override
    protected void setupTabs() {
        ArrayList<String> itemNames = new ArrayList<String>();

        itemNames.add(getString(R.string.kg_localmusic_tab_song,
                LocalMusicManager.localMusicCount > 0 ? LocalMusicManager.localMusicCount : 0));
        itemNames.add(getString(R.string.kg_localmusic_tab_singer, LocalMusicManager.albumList.getList().size()));
        itemNames.add(getString(R.string.kg_localmusic_tab_album, LocalMusicManager.songList.getList().size()));
        itemNames.add(getString(R.string.kg_localmusic_tab_folder, LocalMusicManager.folderEntries.size()));
        getSwipeDelegate().setTabTitles(itemNames);
    }

    /**
     * The chosen index is kept in the static currentTabIndex, and every child that exists is told
     * the new index through onTopPaddingChanged.
     */
    @Override
    public void onPageSelected(int index) {
        super.onPageSelected(index);
        currentTabIndex = index;
        for (LocalBaseFragment fragment : (LocalBaseFragment[]) fragments) {
            if (fragment != null) {
                fragment.onTopPaddingChanged(index);
            }
        }
    }

    /**
     * Maps the tab index to a trace id; an index outside 0 to 3 keeps the song id. Example: 2
     * gives LOCAL_TAB_ALBUM, 7 gives LOCAL_TAB_SONG.
     */
    @Override
    protected void onTabChanging(int currentTab) {
        EasyTraceIds scrollEventId = EasyTraceIds.LOCAL_TAB_SONG;
        switch (currentTab) {
            case 0:
                scrollEventId = EasyTraceIds.LOCAL_TAB_SONG;
                break;
            case 1:
                scrollEventId = EasyTraceIds.LOCAL_TAB_SINGER;
                break;
            case 2:
                scrollEventId = EasyTraceIds.LOCAL_TAB_ALBUM;
                break;
            case 3:
                scrollEventId = EasyTraceIds.LOCAL_TAB_FOLDER;
                break;
            default:
                break;
        }
        EasyTraceTask easyTraceTask = new EasyTraceTask(getContext(), scrollEventId);
        BackgroundServiceUtil.trackTask(easyTraceTask.setSource(getSourcePath()));
    }

    /**
     * The receiver is released and pending subscriptions are cancelled and nulled, so no count
     * result reaches views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterDownloadReceiver();
        if (localCountSubscription != null && !localCountSubscription.isUnsubscribed()) {
            localCountSubscription.unsubscribe();
            localCountSubscription = null;
        }
        if (initSubscription != null && initSubscription.isUnsubscribed()) {
            initSubscription.unsubscribe();
            initSubscription = null;
        }
        if (upgradeSubscription != null && !upgradeSubscription.isUnsubscribed()) {
            upgradeSubscription.unsubscribe();
            upgradeSubscription = null;
        }
    }

    /**
     * Traces the menu opening and hides the soft keyboard before the menu shows.
     */
    @Override
    public void onMenuOpen(View fromView) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(getContext(), EasyTraceIds.LOCAL_MENU_OPEN);
        BackgroundServiceUtil.trackTask(easyTraceTask.setSource(getSourcePath()));
        hideSoftInput();
    }

    /**
     * Scan is always offered; match is offered only when LocalMusicManager.localMusicCount is
     * above 0. The sort, upgrade and backup ids handled in onMenuItemSelected are not added here.
     */
    @Override
    public void onMenuPrepared(Menu menu) {
        menu.add(0, R.id.pop_menu_scan_songs, 0, R.string.kg_local_menu_label_scan)
                .setIcon(R.drawable.ic_title_menu_scan);
        if (LocalMusicManager.localMusicCount > 0) {
            menu.add(0, R.id.pop_menu_match_songs, 0, R.string.kg_local_menu_label_match)
                    .setIcon(R.drawable.ic_title_menu_match);
        }
    }

    /**
     * Sends the caller marker "from" and a source path along with the scan screen request.
     */
    private void startScanActivity() {
        Intent intent = new Intent(getContext(), ScanTypeFragment.class);
        intent.putExtra("from", 3);
        intent.putExtra("key_scan_source_path", "本地音乐-右上角导航条-点击扫描本地歌曲");
        startActivity(intent);
    }

    /**
     * Every selection is reported and the current tab left before dispatch. Match builds the panel
     * on first use and starts only when matchListener is not yet registered, so a second selection
     * during a run does not restart it. Sort is skipped on tab 3; backup opens its page without a
     * trace here.
     */
    @Override
    public void onMenuItemSelected(MenuItem item) {
        ClickEventTrace.reportMatchSongs(item.getItemId(), getSourcePath());
        leaveCurrentTab();

        int menuId = item.getItemId();
        if (menuId == R.id.pop_menu_scan_songs) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.LOCAL_MENU_SCAN));
            startScanActivity();
        } else if (menuId == R.id.pop_menu_match_songs) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCAL_MENU_MATCH));
            if (matchView == null) {
                initMatchView();
            }
            if (!MatchManager.getInstance().hasListener(matchListener)) {
                startMatch();
            }
        } else if (menuId == R.id.pop_menu_local_audio_sorted) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCAL_MENU_SORT));
            if (currentTab != 3) {
                if (((LocalBaseFragment[]) fragments)[currentTab] != null) {
                    ((LocalBaseFragment[]) fragments)[currentTab].showDefaultSortDialog();
                }
            }
        } else if (menuId == R.id.pop_menu_local_audio_upgrade) {
            openUpgradeNavigation();
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCAL_MENU_UPGRADE));
        } else if (menuId == R.id.pop_menu_backup_and_recovery) {
            BackupPresenter.startBackupPage(this, "backup_recovery_menu", "本地音乐/右上角更多菜单/恢复助手");
        }

    }

    /**
     * Looks up the panel's views and wires its buttons, then hides the panel until showMatchLayout
     * is called. The close button records the close click and clears the matching preference
     * before stopping.
     */
    private void initMatchView() {
        matchView = findViewById(R.id.match_view);
        matchCloseButton = (SkinCommonTransBtn) matchView.findViewById(R.id.match_close);
        matchPauseButton = (SkinCommonTransBtn) matchView.findViewById(R.id.match_pause);
        matchProgressRatio = (TextView) matchView.findViewById(R.id.match_progress_ratio);
        matchProgressBar = (ProgressBar) matchView.findViewById(R.id.match_progress_bar);
        matchPauseProgressRatio = (TextView) matchView.findViewById(R.id.match_pause_progress_ratio);
        matchView.findViewById(R.id.rematch_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When NetworkUtils.isBlockedByOfflineMode is true and a network is present, the
                // network settings page is opened instead of restarting the match.
                if (NetworkUtils.isBlockedByOfflineMode(getContext())) {
                    if (DisplayUtils.isNetworkAvailable(getContext())) {
                        DisplayUtils.openNetworkSettings(getActivity());
                        return;
                    }
                }
                startMatch();
            }
        });
        matchView.findViewById(R.id.init_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMatch();
            }
        });
        matchPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMatch();
            }
        });
        matchView.findViewById(R.id.resume_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeMatch();
            }
        });
        matchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingPreferences.getInstance().setOneKeyMatchCloseClicked(true);
                AudioSettingsPreferences.getInstance().setLocalMusicOneKeyMatching(false);
                stopMatch();
            }
        });
        hideMatchView();
    }

    /**
     * Without a network a toast is shown, and without login the login page opens; in both cases
     * nothing else changes. Otherwise lyrics stop, the show-state broadcast goes out,
     * matchListener is registered and the panel shows the running layout at 0/0.
     */
    private void startMatch() {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), false);
            return;
        }

        LyricManager.getInstance().stop();
        sendMatchStateBroadcast(true);
        MatchManager.getInstance().addListener(matchListener);
        AudioSettingsPreferences.getInstance().setLocalMusicOneKeyMatching(true);
        showMatchLayout(2);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The lock on LocalMusicManager.localMusicList is also taken by resumeMatch; a
                // null song list leaves the tasks cleared and skips the state refresh.
                synchronized (LocalMusicManager.localMusicList) {
                    MatchManager.getInstance().clearMatchTasks();
                    matchTasks.clear();
                    ArrayList<LocalMusic> localMusics = LocalMusicManager.localMusicList.getList();
                    if (localMusics != null) {
                        ArrayList<MatchTask> matchTaskArrayList = MatchManager.createMatchTasks(localMusics);
                        MatchManager.getInstance().setMatchTasks(matchTaskArrayList);
                        matchTasks.addAll(matchTaskArrayList);
                        // refreshMatchState is posted to the UI thread instead of running on the
                        // TaskExecutor thread.
                        runOnUITread(new Runnable() {
                            @Override
                            public void run() {
                                MatchManager.getInstance().refreshMatchState();
                            }
                        });
                    }
                }
            }
        });
        // startMatching is called on this thread right after the background job is queued, not
        // after it finishes.
        MatchManager.getInstance().startMatching();
    }

    /**
     * Removing the listener stops progress updates to the panel; the paused layout (type 3) shows
     * the last ratio text.
     */
    private void pauseMatch() {
        sendMatchStateBroadcast(false);
        AudioSettingsPreferences.getInstance().setLocalMusicOneKeyMatching(false);
        MatchManager.getInstance().removeListener(matchListener);
        MatchManager.getInstance().pauseMatching();
        showMatchLayout(3);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.MATCH_PAUSE));
    }

    /**
     * Unlike startMatch, the tasks are not rebuilt, and type 4 shows the running layout without
     * resetting progress to 0/0; the state refresh still waits for the list lock before being
     * posted to the UI thread.
     */
    private void resumeMatch() {
        sendMatchStateBroadcast(true);
        AudioSettingsPreferences.getInstance().setLocalMusicOneKeyMatching(true);
        MatchManager.getInstance().addListener(matchListener);
        showMatchLayout(4);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (LocalMusicManager.localMusicList) {
                    runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            MatchManager.getInstance().refreshMatchState();
                        }
                    });
                }

            }
        });
        MatchManager.getInstance().resumeMatching();
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.MATCH_RESUME));
    }

    /**
     * Hides the panel entirely, whereas stopMatchAndShowState keeps it visible in the stopped
     * layout with its rematch button.
     */
    private void stopMatch() {
        sendMatchStateBroadcast(false);
        MatchManager.getInstance().removeListener(matchListener);
        MatchManager.getInstance().stopMatching();
        MatchManager.getInstance().clearMatchState();
        hideMatchView();
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.MATCH_CLOSE));
    }

    /**
     * 显示匹配网络出现错误
     */
    private void stopMatchAndShowState() {
        sendMatchStateBroadcast(false);
        MatchManager.getInstance().removeListener(matchListener);
        MatchManager.getInstance().stopMatching();
        MatchManager.getInstance().clearMatchState();
        showMatchLayout(1);
    }

    /**
     * The flag travels under key_show_match_state in the ACTION_NAVIGATION_MATCH_STATE broadcast.
     */
    private void sendMatchStateBroadcast(boolean needsShow) {
        Intent intent = new Intent("com.zaltatro.viper.action.ACTION_NAVIGATION_MATCH_STATE");
        intent.putExtra("key_show_match_state", needsShow);
        BroadcastUtils.send(intent);
    }

    /**
     * Example: 12 and 40 give the text "12/40", a bar maximum of 40 and progress 12.
     */
    private void updateMatchProgress(int successCount, int totalCount) {
        matchProgressRatio.setText("" + successCount + "/" + totalCount);
        matchProgressBar.setMax(totalCount);
        matchProgressBar.setProgress(successCount);
    }

    /**
     * When this fragment is on top the dialog shows now; otherwise isVisibleToUser is set to false
     * and onFragmentResume shows the dialog later.
     */
    private void onMatchFinished() {
        SettingPreferences.getInstance().setOneKeyMatchCloseClicked(true);
        AudioSettingsPreferences.getInstance().setLocalMusicOneKeyMatching(false);
        MatchManager.getInstance().removeListener(matchListener);
        hideMatchView();

        if (getCurrentFragment() == this) {
            showMatchCompleteDialog();
            setVisibleToUser(true);
        } else {
            setVisibleToUser(false);
        }
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.MATCH_COMPLETE));

    }

    private void setVisibleToUser(boolean visible) {
        isVisibleToUser = visible;
    }

    private boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    /**
     * No dialog appears while there is no local music. The matched count from MatchManager picks
     * the message: 0 uses the nothing-matched text, any other count is formatted into the
     * completion text.
     */
    private void showMatchCompleteDialog() {
        if (LocalMusicManager.localMusicCount <= 0) {
            return;
        }
        sendMatchStateBroadcast(false);
        int matchedCount = MatchManager.getInstance().getMatchState().getMatchedCount();
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setButtonMode(1);
        dialog.setPositiveText("我知道了");
        dialog.setTitle(R.string.kg_match_navigation_complete_tips);
        if (matchedCount == 0) {
            dialog.setMessageRes(R.string.kg_match_nothing);
        } else {
            dialog.setMessage(getString(R.string.kg_match_complete, matchedCount));
        }
        dialog.show();
    }

    /**
     * All four sub-layouts are hidden and then one is shown: 0 initial, 1 stopped, 2 running reset
     * to 0/0, 3 paused with the ratio copied when not empty, 4 running keeping progress. Close
     * shows in 0, 1 and 3, pause in 2 and 4; any other type leaves the panel visible with every
     * sub-layout hidden.
     */
    private void showMatchLayout(int type) {
        matchView.setVisibility(View.VISIBLE);
        matchViewVisibility = View.VISIBLE;
        findViewById(R.id.match_init_layout).setVisibility(View.GONE);
        findViewById(R.id.match_stop_layout).setVisibility(View.GONE);
        findViewById(R.id.match_ing_layout).setVisibility(View.GONE);
        findViewById(R.id.match_pause_layout).setVisibility(View.GONE);
        switch (type) {
            case 0:
                findViewById(R.id.match_init_layout).setVisibility(View.VISIBLE);
                matchCloseButton.setVisibility(View.VISIBLE);
                matchPauseButton.setVisibility(View.GONE);
                break;
            case 1:
                findViewById(R.id.match_stop_layout).setVisibility(View.VISIBLE);
                matchCloseButton.setVisibility(View.VISIBLE);
                matchPauseButton.setVisibility(View.GONE);
                break;
            case 2:
                findViewById(R.id.match_ing_layout).setVisibility(View.VISIBLE);
                matchCloseButton.setVisibility(View.GONE);
                matchPauseButton.setVisibility(View.VISIBLE);
                updateMatchProgress(0, 0);
                break;
            case 3:
                String ratio = matchProgressRatio.getText().toString();
                findViewById(R.id.match_pause_layout).setVisibility(View.VISIBLE);
                matchCloseButton.setVisibility(View.VISIBLE);
                matchPauseButton.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(ratio)) {
                    matchPauseProgressRatio.setText(ratio);
                }
                break;
            case 4:
                findViewById(R.id.match_ing_layout).setVisibility(View.VISIBLE);
                matchCloseButton.setVisibility(View.GONE);
                matchPauseButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * GONE is recorded even when the panel was never built, so onSelectionChanged restores a
     * hidden state.
     */
    private void hideMatchView() {
        if (matchView != null) {
            matchView.setVisibility(View.GONE);
        }
        matchViewVisibility = View.GONE;
    }

    /**
     * Every fragment start from this page also clears the navigation bubble.
     */
    @Override
    protected void startFragmentOnUIThread(final Class class1, final Bundle args,
                                           final boolean isInNewTask, final boolean isHidePre, final boolean isTransparent) {
        super.startFragmentOnUIThread(class1, args, isInNewTask, isHidePre, isTransparent);
        clearNavigationBubble();
    }

    /**
     * Only when play history has entries is it cleared and the clear-bubble broadcast sent.
     */
    private void clearNavigationBubble() {
        if (BackgroundServiceUtil.getPlayHistorySize() > 0) {
            BackgroundServiceUtil.clearPlayHistory();
            BroadcastUtils.send(new Intent("com.zaltatro.viper.action.ACTION_CLEAR_NAVIGATION_LOCAL_MUSIC_NEW_BUBBLE"));
        }
    }

    /**
     * Every tab is marked for refresh. While searching, a visible current child is reloaded now,
     * its flag cleared and the titles rebuilt; other tabs reload in onFragmentResume once they are
     * current. When not searching, only the flags change.
     */
    @Override
    public void onSearchStateChanged(boolean isSearching) {
        if (DebugLog.enabled) {
            DebugLog.debug("robin", currentTab + "----onDataChanged");
        }
        // 全刷新一遍
        for (int i = 0; i < needsRefresh.length; i++) {
            needsRefresh[i] = true;
        }
        if (fragments != null && ((LocalBaseFragment[]) fragments)[currentTab] != null) {
            if (isSearching) {
                if (((LocalBaseFragment[]) fragments)[currentTab].isVisible()) {
                    ((LocalBaseFragment[]) fragments)[currentTab].refreshList();
                    needsRefresh[currentTab] = false;
                    setupTabs();
                }
            }
        }
    }

    @Override
    public void updateTitle(String keyword) {
        showOverlayText(keyword);
    }

    /**
     * The passed value goes straight to hideOverlayDelayed.
     */
    @Override
    public void updateCount(int padding) {
        hideOverlayDelayed(padding);
    }

    @Override
    public void onComplete() {
        clearNavigationBubble();
    }

    /**
     * The banner's visibility is saved into floatMatchVisibility before the banner is hidden.
     */
    @Override
    public void onDataLoaded() {
        if (floatMatchView != null) {
            floatMatchVisibility = floatMatchView.getVisibility();
            floatMatchView.setVisibility(View.GONE);
        }
    }

    /**
     * The banner is hidden without saving its visibility.
     */
    @Override
    public void onEditStarted() {
        if (floatMatchView != null) {
            floatMatchView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the match panel without changing matchViewVisibility, so onSelectionChanged can
     * restore the previous state.
     */
    @Override
    public void onEditFinished() {
        if (matchView != null) {
            matchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectionChanged() {
        if (matchView != null) {
            matchView.setVisibility(matchViewVisibility);
        }
    }

    /**
     * Null until onActivityCreated has found the view.
     */
    @Override
    public View getContentView() {
        return finishWindowView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Adds local_audio_change to the filter of the receiver the base class manages;
     * onBroadcastAction handles it.
     */
    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        intentFilter.addAction("com.zaltatro.viper.action.local_audio_change");
    }

    /**
     * Reacts only when the song count differs from the last one recorded, records it, then reloads
     * the upgrade count, which does nothing without a banner. Example: last 120, now 118 reloads;
     * a second broadcast at 118 is ignored.
     */
    @Override
    protected void onBroadcastAction(String action) {
        if ("com.zaltatro.viper.action.local_audio_change".equals(action)
                && lastLocalAudioCount != LocalMusicManager.localMusicCount) {
            if (DebugLog.enabled) {
                DebugLog.warn("kwp-local", "数量改变了，要更新--");
            }
            lastLocalAudioCount = LocalMusicManager.localMusicCount;

            loadUpgradeSongCount();
        }
    }

    @Override
    public int getThisPage() {
        return 18;
    }
}
