/*
 * Shows a local-music song list and handles taps, long presses, row menus, search, edit mode,
 * downloads and karaoke launches for it. onViewCreated sets everything up in a fixed order:
 * delegates, views with list header and footer, the broadcast receiver, then the adapter. Slow
 * work goes to handlers on the work looper, and results come back to WeakUiHandler on the main
 * thread as numbered messages. Two handlers share that looper: WorkHandler calls the subclass
 * hooks restoreState and unregisterReceivers, and MessageHandler forwards to handleWorkMessage for
 * online matching, local search, playing-position lookups and accompaniment fetches. Subclasses
 * fill the list through handleMusicList or setMusicListAndRefresh, and onDestroyView removes
 * queued messages and nulls the handlers.
 */
package com.zaltatro.android.mymusic.localmusic.invalid;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View.OnClickListener;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.domain.model.PlayerStateHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.ExtraInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicListHolder;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.EditModeFooter;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mymusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.localmusic.LocalMusicAdapter;
import com.zaltatro.android.mymusic.localmusic.MyLocalMusicSortedListFragment;
import com.zaltatro.android.mymusic.localmusic.albummatch.MusicFixer;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.task.ringtone.LocalMusicPlayer;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.service.metadata.SongInfoLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 本地缺失歌曲列表页的基类
 */
public abstract class BaseLocalInvalidMusicListFragment extends DelegateFragment implements View.OnClickListener,
        LocationViewDelegate.LocationViewHost, TitleBarDelegate.MenuListener {

    /**
     * Main list adapter, built by initAdapter during onViewCreated. The click, search, scroll and
     * broadcast paths all read it, and handleWorkMessage reads it from the work thread.
     */
    protected LocalMusicAdapter adapter;
    private View contentView;
    /**
     * Page origin flag. A value of 3 makes scrollToPosition select the raw position instead of
     * position + 1, and 4 adds an extra trace event when the edit button is tapped.
     */
    protected int fromType;
    /**
     * Taken from the "activity_index_key" argument unless that argument is -1. It is passed on to
     * the adapter and to the search delegate.
     */
    protected int activityIndex;
    protected View emptyView;
    private View bottomBar;

    private RequestManager requestManager;

    /**
     * Written by work message 22: true when the adapter reported a playing position of zero or
     * more.
     */
    private boolean hasValidIndex = false;

    /**
     * Time of the last forced notifyIfChanged call. It drives the 500 ms throttle there.
     */
    long lastNotifyTime;
    /**
     * The three visibilities below are saved by saveViewState before search hides the views, and
     * refreshViews puts them back when search ends.
     */
    protected int headerBarVisibility;
    protected int matchViewVisibility;
    protected int footerVisibility;
    /**
     * Taken from the "song_source" argument. onViewCreated turns a missing or empty value into an
     * empty string, so the field is never null after setup.
     */
    protected String songSource;
    /**
     * Passed to UserVipHelper.setPlaySource right before every play or add call made from this
     * page.
     */
    public String sourceKey;

    private View randomPlayBar;
    private View editModeButton;
    private View loadingBar;
    private View footerView;
    private View emptyHeaderView;
    private View myLocalEmptyView;
    private TextView countText;

    /**
     * True from enterLocalSearchMode until exitLocalSearchMode. While true, edit mode is refused,
     * a song change only redraws the list instead of locating, and the back key leaves search.
     */
    protected boolean inSearchMode = false;

    /**
     * Shared by the main adapter and the search adapter for the row action buttons. Each button's
     * tag holds the LocalMusic of its row, and the button id picks the action.
     */
    private View.OnClickListener barClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set by the adapters. addMusicToPlaylist returns early when it is null;
            // the other branches pass it on unchecked.
            final LocalMusic song = (LocalMusic) v.getTag();
            switch (v.getId()) {
                case R.id.btn_share:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_LOCAL_SHARE).setSource(adapter.getPageType() + ""));
                    LocalMusicHelper.shareLocalMusic(BaseLocalInvalidMusicListFragment.this, song);
                    break;
                case R.id.btn_download:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_LOCAL_DOWNLOAD).setSource(adapter.getPageType() + ""));
                    onDownloadClick(song);
                    break;
                case R.id.btn_fav:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_LOCAL_FAV).setSource(adapter.getPageType() + ""));
                    addMusicToPlaylist(song);
                    break;
                case R.id.btn_fx:
                    // The live button needs a network connection and permission to go online.
                    // Without a network it shows a toast; when online use is not allowed it shows
                    // the offline dialog and skips tracking.
                    if (DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        if (!LoginManager.isOnlineAllowed()) {
                            DisplayUtils.showOfflineDialog(getContext());
                            return;
                        }
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_LOCAL_LIVE).setSource(adapter.getPageType() + ""));
                        Bundle args = new Bundle();
                        args.putBoolean("flag_new_instance", true);
                        args.putString("source", "fx_click_ting_local_music_live_bubble");
                        BaseLocalInvalidMusicListFragment.this.startFragmentFromRecent(KanLiveFragmentOut.class, args);
                        // After the live page is started, the live source record is stamped with
                        // the hash and name of the song now playing, not the row's song.
                        Source source = Source.TING_LOCAL_MUSIC;
                        source.setP1(PlaybackServiceUtil.getCurrentHash());
                        source.setP2(PlaybackServiceUtil.getCurrentSongName());
                    } else {
                        showToast(R.string.no_network);
                    }
                    break;
                case R.id.btn_mv:
                    LocalMusicHelper.playMvFromLocal(BaseLocalInvalidMusicListFragment.this, song);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Used by scrollToPlaying to decide whether the playing row is above, below or inside the
     * visible window. Both start at Integer.MIN_VALUE, and only visibleCount is refreshed, by
     * ScrollListener.onScroll.
     */
    private int firstVisiblePos = Integer.MIN_VALUE;
    private int visibleCount = Integer.MIN_VALUE;
    /**
     * Makes sure LOCAL_PLAY_SOURCE is tracked at most once per song. The metachanged branch resets
     * it, and reportPlayingStats sets it after tracking.
     */
    private boolean countReported = false;
    /**
     * Allows stats reporting. It is true between onResume/onFragmentResume and
     * onPause/onFragmentPause.
     */
    private boolean canReport = false;
    private boolean justScrolling = false;

    /**
     * bottomBarJustShown is true only after showBottomBar moved the bar from GONE to VISIBLE, and
     * hideBottomBar clears both flags.
     */
    private boolean bottomBarJustShown = false;
    private boolean bottomBarShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_local_audio_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The setup order matters. Handlers must exist before any receiver or callback posts to
        // them, and delegates must exist before initViews asks for the list view.
        super.onViewCreated(view, savedInstanceState);

        // Collects Rx subscriptions from reportPlayingStats so onDestroyView can cancel them.
        // uiHandler is created on the main thread, so its messages run there.
        requestManager = RequestManager.create();
        uiHandler = new WeakUiHandler(this);

        // With the -1 default, a missing argument leaves activityIndex at its field default of 0.
        int index = getArguments().getInt("activity_index_key", -1);
        if (index != -1) {
            activityIndex = index;
        }

        songSource = getArguments().getString("song_source");
        if (TextUtils.isEmpty(songSource)) {
            songSource = "";
        }

        // Both handlers run on the same work looper, so restore, search, match and lookup messages
        // run one at a time, in queue order, off the main thread.
        workHandler = new WorkHandler(getWorkLooper());
        messageHandler = new MessageHandler(getWorkLooper());

        // Title search starts hidden here, and initViews later turns it on after the list views
        // are ready.
        enableDelegates();
        String title = getArguments().getString("title_key");
        getTitleDelegate().setTitle(title);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setLegacyFlag(true);


        // initViews adds the header and footer views before initAdapter calls setAdapter. On older
        // Android releases a ListView rejects addHeaderView once an adapter is set.
        initViews();
        registerForContextMenu(getListDelegate().getListView());
        // The receiver stays registered for the life of the view and is removed in onDestroyView.
        registerActionReceiver();
        initAdapter();



        getListDelegate().getListView().setDividerHeight(0);

        // List positions count header rows, while adapter indexes do not. With emptyHeaderView as
        // the only header, a long press at position 3 selects song index 2. Every path returns
        // true, so a long press never falls through to the context menu.
        getListDelegate().getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                // 搜索模式下不响应长按
                if (getSearchDelegate() != null && getSearchDelegate().isSearchMode()) {
                    // In search mode the long press is swallowed, so edit mode cannot start over
                    // search results.
                    if (DebugLog.DEBUG) {
                        DebugLog.i("vz-BaseLocalInvalidMusicListFragment", "搜索模式下长按，不响应");
                    }
                    return true;
                }
                // 长按的是列表头
                if (position < getListDelegate().getListView().getHeaderViewsCount()) {
                    // Header rows have no song behind them and are ignored.
                    return true;
                }
                int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
                CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.checkBox);
                // 下标越界
                if (adapter.getMusic(position - headerViewsCount) == null) {
                    return true;
                }
                if (checkbox == null) {
                    // 进入编辑模式并选中长按的歌曲
                    turnToEditMode();

                    // A row without a checkbox means the list is not yet in edit mode. The tapped
                    // song is recorded as selected, and the full redraw makes rows rebuild with
                    // checkboxes.
                    LoginManager.select(Integer.valueOf(position - getListDelegate().getListView().getHeaderViewsCount()),
                            Long.valueOf(id));
                    adapter.notifyDataSetChanged();
                    return true;
                }
                if (checkbox != null) {
                    // When already editing, a long press only adds a selection and never removes
                    // one. The select-all state is then synced from the delegate before the
                    // checkbox is ticked.
                    if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
                        if (!checkbox.isChecked()) {
                            LoginManager.select(Integer.valueOf(position - headerViewsCount), Long.valueOf(id));
                            // 是否已全部选中
                            if (getEditModeDelegate().isAllSelected()) {
                                getEditModeDelegate().setAllChecked(true);

                            } else {
                                getEditModeDelegate().setAllChecked(false);
                            }
                            checkbox.toggle();
                        }
                    } else {
                        if (getEditModeDelegate() != null && !getEditModeDelegate().isEditing()) {
                            // Clears any selection left from an earlier edit session, so the new
                            // session starts with just the pressed row.
                            LoginManager.clearSelection();
                        }
                        turnToEditMode();
                        LoginManager.select(Integer.valueOf(position - getListDelegate().getListView()
                                .getHeaderViewsCount()), Long.valueOf(id));
                        checkbox.setChecked(true);
                    }
                }
                if (getEditModeDelegate() != null) {
                    // Updates the "n selected" title after each path that changed the selection.
                    getEditModeDelegate().refreshTitleCount();
                }
                return true;
            }
        });

        // Subscribes this fragment for its onEventMainThread methods. onDestroyView unsubscribes
        // it through EventBus.getDefault().
        EventBusKeys.register(getContext().getClassLoader(),
                BaseLocalInvalidMusicListFragment.class.getName(), this);

        // The location delegate wraps the list view and the adapter, so it must be built after
        // initAdapter.
        localLocationDelegate = new LocationViewDelegate.LocalLocationDelegate(getListDelegate().getListView(), adapter);
        enableLocationViewDeleagate(localLocationDelegate, BaseLocalInvalidMusicListFragment.this, 6);
        getLocationViewDeleagate().init();
    }

    /**
     * Registers the 15 actions below on the local broadcast channel. They are all delivered to
     * actionReceiver.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.android.music.playbackend");
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.song.change.name.success");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.action.update_local_audio_list");
        filter.addAction("com.zaltatro.viper.action.ACTION_CLEAR_NAVIGATION_LOCAL_MUSIC_NEW_BUBBLE");
        filter.addAction("com.zaltatro.viper.cloud_music_saved");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.framework.mymusic.cloudtool.fixmusic.hash_calculated");
        filter.addAction("com.zaltatro.viper.update_audio_list");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.viper.action.vip_state_change");
        BroadcastUtils.registerLocal(actionReceiver, filter);
    }

    /**
     * Only actions that have a branch below do anything. List changes and playback end are
     * screened out first, and the other registered actions without a branch also pass through
     * without effect.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 列表变化和播放结束不做处理
            if (!"com.zaltatro.android.music.listchanged".equals(action) &&
                    !"com.zaltatro.android.music.playbackend".equals(action)) {
                // A local audio change or a finished hash calculation runs the onListRefreshed
                // hook and sends work message 2, which calls unregisterReceivers on the work
                // thread. notifyIfChanged(false) changes nothing, because only forced calls
                // redraw. A login success in the next branch sends work message 1 with arg1 0, so
                // restoreState runs with isRefresh false.
                if ("com.zaltatro.viper.action.local_audio_change".equals(action) ||
                        "com.zaltatro.framework.mymusic.cloudtool.fixmusic.hash_calculated".equals(action)) {
                    onListRefreshed();
                    notifyIfChanged(false);
                    if (workHandler != null)
                        workHandler.sendEmptyMessage(2);
                } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                    // 用户登录时重新加载列表
                    if (workHandler != null)
                        workHandler.sendEmptyMessage(1);
                } else if ("com.zaltatro.viper.song.change.name.success".equals(action)) {
                    // When the extra is missing the id is Long.MIN_VALUE, which updateSongName
                    // then compares against each file id.
                    long oldMusicId = intent.getLongExtra("", Long.MIN_VALUE);
                    String newMusicName = intent.getStringExtra("musicname");
                    updateSongName(oldMusicId, newMusicName);
                } else if ("com.zaltatro.viper.action.update_local_audio_list".equals(action) ||
                        "com.zaltatro.viper.action.ACTION_CLEAR_NAVIGATION_LOCAL_MUSIC_NEW_BUBBLE".equals(action)) {
                    // These two actions only need a redraw, since row data is unchanged.
                    adapter.notifyDataSetChanged();
                } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                    // The branch redraws the main adapter, and the search adapter when it is
                    // showing, only for the playlist name it tests.
                    String playlistName = intent.getStringExtra("android.intent.action.cloudmusic.success.playlistname");
                    String tag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
                    if ("".equals(playlistName)) {
                        adapter.notifyDataSetChanged();
                        if (getSearchDelegate().isSearchMode()) {
                            getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                        }
                        "BaseLocalInvalidMusicListFragment_PLAYING".equals(tag);
                    }
                } else if ("com.zaltatro.viper.update_audio_list".equals(action)) {
                    // The search adapter is redrawn too, so open results show the new state.
                    adapter.notifyDataSetChanged();

                    if (getSearchDelegate().isSearchMode()) {
                        getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                    }
                } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                    // On a song change both report flags are cleared, so the new song can be
                    // reported once. If the change did not come from a tap on this page and search
                    // is off, the list scrolls to the playing song. Otherwise it is only redrawn,
                    // and justPlayed is consumed.
                    countReported = false;
                    statsPending = false;
                    reportPlayingStats();
                    if (!inSearchMode && !justPlayed) {
                        getLocationViewDeleagate().locate(adapter.getVisibleMusic(), true, false, getSourcePath(), false);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    adapter.setNeedLocate(true);
                    justPlayed = false;
                    if (getSearchDelegate().isSearchMode()) {
                        getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                    }
                } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                    // Replays an add-to-playlist request saved by the "add to" menu item once the
                    // VIP state changes. The snapshot key is this class name, so only requests
                    // made from this page are replayed, and the cache is cleared afterward so the
                    // replay happens once.
                    SearchResultCache.SearchSnapshot snapshot = SearchResultCache.getInstance().getCachedResult();
                    if (snapshot != null && snapshot.getQuery().equals(BaseLocalInvalidMusicListFragment.this.getClass().getName())) {
                        CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), snapshot.getSongs(), -1L, new CloudDialogCallback() {
                            @Override
                            public void onComplete() {
                                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.VIP_ADD_TO_PLAYLIST_SUCCESS));
                            }
                        }, "BaseLocalInvalidMusicListFragment");
                        SearchResultCache.getInstance().clearCachedResult();
                    }
                }
            }
        }
    };

    /**
     * Sends audio_list_changed after each adapter change while the adapter holds at least one
     * song. An empty or missing adapter sends nothing.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int currentSize = adapter == null ? 0 : adapter.getDataCount();
            if (currentSize > 0) {
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.audio_list_changed"));
            }
        }

        @Override
        public void onInvalidated() {

        }
    };
    private LocationViewDelegate.LocalLocationDelegate localLocationDelegate;

    /**
     * The adapter's delete callback goes to the subclass deleteMusic. The same action-button
     * listener is set on both the main and search adapters, so both handle row buttons the same
     * way.
     */
    private void initAdapter() {
        adapter = new LocalMusicAdapter(this, getListDelegate().getListView(), new Action1<LocalMusic>() {
            @Override
            public void call(LocalMusic song) {
                deleteMusic(song);
            }
        }, this.activityIndex);
        getSearchDelegate().getSearchAdapter().setActionButtonClickListener(barClickListener);
        adapter.registerDataSetObserver(dataObserver);
        adapter.setActionButtonClickListener(barClickListener);
        getListDelegate().setAdapter(adapter);

    }


    /**
     * Finds this page's fixed views, wires the header and footer buttons, and ends by calling the
     * subclass initHeader so subclasses can add their own header content last.
     */
    private void initViews() {
        emptyView = findViewById(R.id.empty_scan_layout);
        contentView = findViewById(R.id.content);

        getListDelegate().getListView().setHeaderDividersEnabled(false);
        getListDelegate().getListView().setDivider(null);
        randomPlayBar = findViewById(R.id.list_common_bar_header_randomplay);
        // Binds the random-play group to the local music play path, so play mode changes made
        // there apply to this list.
        getPlayModeDelegate().bindModeGroupWithArrow(randomPlayBar, MediaPathConstants.localMusicPath);

        View localMusicPlayBtn = findViewById(R.id.local_music_play_btn);
        if (localMusicPlayBtn != null) {
            localMusicPlayBtn.setVisibility(View.VISIBLE);
            localMusicPlayBtn.setOnClickListener(this);
        }

        getEditModeDelegate().initViews();
        editModeButton = findViewById(R.id.list_common_bar_header_editmode);
        editModeButton.setOnClickListener(this);

        loadingBar = findViewById(R.id.loading_bar);
        // add header view and count view
        footerView = getLayoutInflater(null).inflate(R.layout.list_footer_count_text, null);
        emptyHeaderView = getLayoutInflater(null).inflate(R.layout.kg_localmusic_tab_head_empty_layout, null);
        myLocalEmptyView = emptyHeaderView.findViewById(R.id.my_local_empty_view);
        myLocalEmptyView.setVisibility(View.GONE);
        getListDelegate().getListView().addHeaderView(emptyHeaderView);
        getListDelegate().getListView().addFooterView(footerView);

        countText = (TextView) findViewById(R.id.count_view);
        // musicCount is static, so until this page loads its own list the text shows the last
        // count set by any instance.
        updateCountText();
        findViewById(R.id.go_netbill).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_GO_NETBILL).setSource(
                        getSourcePath()));
                startFragment(DiscoveryMainFragment.class, null);
            }
        });

        findViewById(R.id.scan_song).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLICK_SCAN_SONG));
                Intent intent = new Intent(getContext(), ScanTypeFragment.class);
                // The scan page is told which entry point opened it through
                // "key_scan_source_path".
                intent.putExtra("key_scan_source_path", "本地音乐-扫描页面-点击开始扫描");
                startActivity(intent);
            }
        });

        getTitleDelegate().setSearchVisible(true);

        getEditModeDelegate().setSearchVisible(true);
        getEditModeDelegate().setSearchClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search is entered first, and then the subclass gets to rebuild its footer for
                // search.
                enterLocalSearchMode();
                initFooter();
            }
        });

        getListDelegate().getListView().setOnScrollListener(new ScrollListener());
        initHeader();

    }

    /**
     * Toggles the song in a favorites playlist. It first looks up a named playlist of type 2, and
     * falls back to playlist id 1 when the user id is 0 or no such playlist exists. If the
     * playlist has no match at all, nothing happens.
     */
    public void addMusicToPlaylist(LocalMusic song) {
        if (song == null) {
            return;
        }

        Playlist playlist = KGPlayListDao.getPlaylistByName("", 2);
        if (UserVipHelper.getUserId() == 0L || playlist == null) {
            playlist = KGPlayListDao.getPlaylistById(1L);
        }

        if (playlist != null) {
            // A count above zero means the song's hash is already in the playlist, so the tap
            // removes it; otherwise the tap adds it.
            int result = PlaylistSongDao.countByHash((long) playlist.getPlaylistId(), song.getHash());
            boolean ee = result > 0;
            if (ee) {
                // 已在歌单中，则取消收藏
                KGPlaylistMusic favMusic = PlaylistSongDao.findByHash(playlist.getPlaylistId(), song.getHash());
                if (favMusic != null) {
                    List<KGPlaylistMusic> favorite = new ArrayList<KGPlaylistMusic>();
                    favorite.add(favMusic);
                    boolean success = CloudFavoriteTool.getInstance().removeFromPlaylist(getContext(), favorite, playlist.getPlaylistId(), false);
                    if (success) {
                        // Playlists with edit mode 1 also drop the song's playlist download
                        // record, but only after the cloud removal succeeded.
                        if (playlist.getEditMode() == 1) {
                            DownloadManager.getInstance().removePlaylistDownload(favMusic.getMusicId(), playlist.getPlaylistId());
                        }
                        adapter.notifyDataSetChanged();
                        if (getSearchDelegate().isSearchMode()) {
                            getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                        }
                    }
                }
            } else {
                List<LocalMusic> favList = new ArrayList<LocalMusic>();
                favList.add(song);
                // The tag passed here is the same tag the cloudmusic success broadcast carries
                // back to this page.
                CloudFavoriteTool.getInstance().addToPlaylist(true, favList, playlist, false, true, null
                        , "BaseLocalInvalidMusicListFragment_PLAYING", false, getContext().getMusicFeesDelegate());
            }
        }
    }

    /**
     * Called from the adapter's delete callback and from the row menu's delete item. Subclasses
     * decide how the song is removed.
     */
    protected abstract void deleteMusic(LocalMusic song);

    private void updateCountText() {
        // Formats the shared static musicCount into the count string resource.
        String total = getContext().getString(R.string.local_music_count, musicCount);
        countText.setText(total);
    }


    /**
     * Only forced calls do anything. A forced call redraws unless the previous forced call was
     * within 500 ms, and it always resets the timestamp. So calls at 0, 300 and 600 ms after a
     * redraw at 0 skip both later ones, because each gap is only 300 ms.
     */
    private void notifyIfChanged(boolean force) {
        if (adapter == null) {
            return;
        }

        if (force) {
            // 500ms 内不重复刷新
            if (System.currentTimeMillis() - lastNotifyTime > 500) {
                adapter.notifyDataSetChanged();
            }

            lastNotifyTime = System.currentTimeMillis();
        }
    }

    /*
     * 保存进入搜索前的 view 状态
     */
    protected void saveViewState() {
        // Must run before search hides these views; otherwise refreshViews would restore GONE when
        // search ends.
        getEncryptSongBarDelegate().saveState();
        headerBarVisibility = findViewById(R.id.common_list_header_bar).getVisibility();
        matchViewVisibility = findViewById(R.id.match_view).getVisibility();
        footerVisibility = footerView.getVisibility();
    }

    /*
     * 恢复view状态
     */
    protected void refreshViews() {
        // Restores the encrypted-song bar and the three views to what saveViewState recorded.
        getEncryptSongBarDelegate().restoreState();

        findViewById(R.id.common_list_header_bar).setVisibility(headerBarVisibility);
        findViewById(R.id.match_view).setVisibility(matchViewVisibility);
        footerView.setVisibility(footerVisibility);
    }


    /**
     * Hides the header bar, match view, edit bar, footer and location button for search. The
     * subclass initListeners hook runs last.
     */
    protected void enterLocalSearchMode() {
        inSearchMode = true;
        saveViewState();
        getLocationViewDeleagate().hide();
        getSearchDelegate().enterSearch();
        findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
        findViewById(R.id.match_view).setVisibility(View.GONE);
        findViewById(R.id.common_list_editmodebar_id).setVisibility(View.GONE);
        if (DebugLog.DEBUG) {
            DebugLog.d("chenzhaofeng", "enterLocalSearchMode");
        }
        footerView.setVisibility(View.GONE);
        initListeners();
    }


    /**
     * Restores the saved views, then calls the subclass registerReceivers hook and shows the
     * location button again if search had hidden it.
     */
    protected void exitLocalSearchMode() {
        hideSoftInput();
        refreshViews();
        inSearchMode = false;
        registerReceivers();
        if (getLocationViewDeleagate().isHidden()) {
            getLocationViewDeleagate().show();
        }
    }

    /**
     * Maps a file id to a two-item list [title span, singer span] for search highlighting. The
     * work thread fills it during search, the main thread clones it when showing results, and both
     * sides hold its lock. Each new keyword clears it.
     */
    private HashMap<Long, List<SpannableString>> highlightMap = new HashMap<Long, List<SpannableString>>();

    /**
     * Of these callbacks only the edit-mode exit does anything. It brings back the header bar and
     * the location button, unless search still owns the screen.
     */
    private final EditModeDelegate.EditModeCallback editModeCallback = new EditModeDelegate.EditModeCallback() {
        @Override
        public void onCheckToggled() {

        }

        @Override
        public void onEditModeExit() {
            if (!inSearchMode) {
                if (DebugLog.DEBUG) {
                    DebugLog.e("edit", "baselocalmusicFragment show header bar");
                }
                findViewById(R.id.common_list_header_bar).setVisibility(View.VISIBLE);
                if (getLocationViewDeleagate().isHidden()) {
                    getLocationViewDeleagate().show();
                }
            }
        }

        @Override
        public void onTitleChanged(String title) {

        }

        @Override
        public void onAllCheckedChanged(boolean allChecked) {
        }

        @Override
        public void downloadMusicWithSelector(KGSong[] playlist, String saveDir) {

        }
    };

    /**
     * Cleared together with countReported whenever the playing song changes.
     */
    private boolean statsPending = false;
    /**
     * Connects the list delegate to this page: row menu actions, row taps and the menu opener.
     */
    private final ListDelegate.ListDelegateCallback listCallback = new ListDelegate.ListDelegateCallback() {
        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }

        @Override
        public void onMenuItemClick(MenuItem item, int index, View v) {
            // Rows whose tag lacks a song or a KGFile are ignored after the menu index is traced.
            // Every other item first sets the play source.
            ClickEventTrace.reportMenuIndex(item.getItemId(), getContext(), 0);
            final LocalMusic song = (LocalMusic) v.getTag();
            if (song != null && song.getKGFile() != null) {
                UserVipHelper.setPlaySource(sourceKey);
                switch (item.getItemId()) {
                    case R.id.pop_rightmenu_play:
                        // The view mode is stamped on the adapter's item at the menu index, while
                        // the song that gets added comes from the row tag.
                        adapter.getMusic(index).getKGFile().setViewMode(getSourceType());
                        PlaybackServiceUtil.addSong(getContext().getApplicationContext(),
                                song.getKGFile(), true, getPagePath(), getContext().getMusicFeesDelegate());
                        break;
                    case R.id.pop_rightmenu_shareto:
                        LocalMusicHelper.shareLocalMusic(BaseLocalInvalidMusicListFragment.this, song);
                        break;
                    case R.id.pop_rightmenu_sendto:
                        KGSystemUtil.sendFile(getContext(), song.getFilePath());
                        break;
                    case R.id.pop_rightmenu_setring:
                        song.getKGFile().setViewMode(getSourceType());
                        new LocalMusicPlayer(BaseLocalInvalidMusicListFragment.this, getContext().getMusicFeesDelegate()).play(song);
                        break;
                    case R.id.pop_rightmenu_accom:
                        openAccompanyRecord(song);
                        break;
                    case R.id.pop_rightmenu_download:
                    case R.id.pop_rightmenu_download_fee:
                    case R.id.pop_rightmenu_upgrade:
                        onDownloadClick(song);
                        break;
                    case R.id.pop_rightmenu_download_mp3:
                        downloadMusic(song, true);
                        break;
                    case R.id.pop_rightmenu_delete:
                        deleteMusic(song);
                        break;
                    case R.id.pop_rightmenu_transfer:
                        if (DebugLog.DEBUG) {
                            DebugLog.e("Enter", "transfer");
                        }
                        // Song transfer loads a plugin module and opens its page by class name.
                        // Any failure resets the module loader, so the next attempt starts fresh.
                        if (DisplayUtils.hasSDCard()) {
                            try {
                                FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.TRANSFER);
                                Class clazz = Class.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
                                Intent intent = new Intent(getApplicationContext(), clazz);
                                intent.putExtra("songFileId", song.getFileId());
                                BaseLocalInvalidMusicListFragment.this.startActivity(intent);
                            } catch (Exception e) {
                                FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
                            }
                        } else {
                            showToast("SD卡未挂载,暂不能用传歌功能");
                        }
                        break;
                    case R.id.pop_rightmenu_info:
                        ConfirmDialogHelper.showScannedMusicConfirmDialog(song, BaseLocalInvalidMusicListFragment.this);
                        break;
                    case R.id.pop_rightmenu_mv:
                        LocalMusicHelper.playMvFromLocal(BaseLocalInvalidMusicListFragment.this, song);
                        break;
                    case R.id.pop_rightmenu_playlater:
                        // Play later records the index, plays a fly animation from the row, and
                        // only when the animation ends asks playLaterHandler to queue the song.
                        playLaterIndexes.add(index);
                        FlyAnimationUtil.flyFromViewPosition(getContext(), v, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                Message msg = Message.obtain();
                                msg.obj = song;
                                msg.what = 1;
                                playLaterHandler.sendMessage(msg);
                            }
                        });
                        break;
                    case R.id.pop_rightmenu_fav:
                        MyFavUtils.getInstance().toggleFavorite(getPageKey(), song, "BaseLocalInvalidMusicListFragment", getContext().getMusicFeesDelegate());
                        break;
                    case R.id.pop_rightmenu_addto: {
                        List<KGMusic> list = new ArrayList<KGMusic>();
                        list.add(song);
                        // Saves the song under this class name before opening the playlist picker,
                        // so the vip_state_change branch of actionReceiver can repeat the add
                        // later.
                        SearchResultCache.SearchSnapshot snapshot = new SearchResultCache.SearchSnapshot(BaseLocalInvalidMusicListFragment.this.getClass().getName(), list);
                        SearchResultCache.getInstance().setCachedResult(snapshot);
                        KGSystemUtil.addToPlayList(BaseLocalInvalidMusicListFragment.this.getContext(), song, -1L, "BaseLocalInvalidMusicListFragment");
                        break;
                    }
                    case R.id.pop_rightmenu_comment:
                        CommentMenuHelper.openComments(BaseLocalInvalidMusicListFragment.this, song.getHash(), song.getDisplayName(),
                                3, null, "", song);
                        break;
                    default:
                        break;
                }
            }

        }

        @Override
        public void onItemClick(ListView list, View v, int index, long id) {
            // position keeps the raw list position for selection bookkeeping, and index becomes
            // the adapter index after headers are subtracted.
            int position = index;
            index -= getListDelegate().getListView().getHeaderViewsCount();
            LocalMusic song = adapter.getMusic(index);

            // In edit mode a tap flips the row's selection. When the selected count equals the
            // song count, select-all is ticked: with 10 songs and 9 selected, tapping the last
            // unchecked row gives 10 of 10 and ticks it.
            if (getEditModeDelegate().isEditing()) {
                int headerViewsCount = list.getHeaderViewsCount();
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
                if (checkBox != null) {
                    if (checkBox.isChecked()) {
                        LoginManager.unselect(Integer.valueOf(position - headerViewsCount), Long.valueOf(id));
                    } else {
                        LoginManager.select(Integer.valueOf(position - headerViewsCount), Long.valueOf(id));
                    }

                    if (adapter.getDataCount() != LoginManager.getSelectedCount()) {
                        getEditModeDelegate().setAllChecked(false);
                    } else {
                        getEditModeDelegate().setAllChecked(true);
                    }

                    checkBox.toggle();
                }

                getEditModeDelegate().updateTitleCount(adapter.getDataCount(), LoginManager.getSelectedCount());
            } else {
                // Outside edit mode, header and footer taps have no song and are ignored. Songs
                // whose file is gone open the choose dialog instead of playing.
                if (song == null) {
                    return;
                }
                if (!song.isFileExist()) {
                    LocalMusicAdapter.showChooseDialog(song, BaseLocalInvalidMusicListFragment.this);
                    return;
                }
                getListDelegate().notifyDataChanged(adapter);
                // With pause-on-same-song on, tapping the current song toggles play and pause. Any
                // other song starts playback of the whole list from it, and playback that cannot
                // start ends the tap without the redraw below.
                if (MusicFeeHelper.isPauseOnSameSong()) {
                    // 点击的是正在播放的歌曲时切换播放/暂停
                    if (PlaybackServiceUtil.isCurrentSong(song.getHash(), song.getDisplayName(), song.getMixId())) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                        } else {
                            PlaybackServiceUtil.play();
                        }
                    } else if (!btnPlayClick(song, index)) {
                        return;
                    }
                } else if (!btnPlayClick(song, index)) {
                    return;
                }
                getListDelegate().notifyDataChanged(adapter);
                // Marks that playback came from a tap here, so the next song change only redraws
                // the list and does not scroll it.
                justPlayed = true;
                adapter.setNeedLocate(false);
            }
        }

        @Override
        public void onOpenItemMenu(int selectCount) {

            // Row menus stay closed while editing, so taps there are only used for selection.
            if (!getEditModeDelegate().isEditing()) {
                adapter.openItemMenu(selectCount);
            }
        }
    };

    protected boolean justPlayed = false;

    /**
     * 播放列表中存在的歌曲，从点击的歌曲开始；没有可播放的歌曲时返回 false
     */
    private boolean btnPlayClick(LocalMusic song, int index) {
        // Plays all existing songs, starting from the tapped one. The clicked file id is kept
        // before missing files are removed, then looked up again in the shorter list. For [A
        // missing, B, C] with C tapped at index 2, the list becomes [B, C] and playback starts at
        // 1. It returns false for an index outside the list or when no file exists.
        getSearchDelegate().exitSearchMode();

        ArrayList<LocalMusic> songs = adapter.getDataCopy();
        if ((index < 0) || (index >= songs.size()))
            return false;
        long curId = ((LocalMusic) songs.get(index)).getFileId();
        Iterator<LocalMusic> it = songs.iterator();
        while (it.hasNext()) {
            LocalMusic tmp = (LocalMusic) it.next();
            if (!tmp.isFileExist()) {
                it.remove();
            }
        }

        int size = songs.size();
        if (size == 0)
            return false;
        KGFile[] list = new KGFile[size];
        for (int i = 0; i < songs.size(); i++) {
            if (((LocalMusic) songs.get(i)).getFileId() == curId)
                index = i;
            list[i] = ((LocalMusic) songs.get(i)).getKGFile();
            list[i].setViewMode(getSourceType());
        }
        UserVipHelper.setPlaySource(sourceKey);
        PlaybackServiceUtil.playAll(getContext(), list, index, -1L, getPagePath(), getContext().getMusicFeesDelegate());
        return true;
    }

    private boolean locationShown = false;
    /**
     * Both search modes debounce by dropping any pending work message 12 and sending the new
     * keyword 5 ms later, so only the latest keystroke is searched. An empty keyword clears the
     * results at once.
     */
    private final SearchDelegate.SearchCallback searchCallback = new SearchDelegate.SearchCallback() {
        @Override
        public void onLetterSearch(String keyword) {
            synchronized (highlightMap) {
                highlightMap.clear();
                ArrayList<LocalMusic> entrys = new ArrayList<LocalMusic>();

                // Letter search sends the keyword unchanged with arg1 0, which matches pinyin
                // fields in handleWorkMessage.
                if (TextUtils.isEmpty(keyword)) {
                    getSearchDelegate().showResults(entrys, highlightMap);
                } else {
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = keyword;
                    msg.arg1 = 0;
                    messageHandler.removeMessages(12);
                    messageHandler.sendMessageDelayed(msg, 5L);
                }
            }
        }

        @Override
        public void onSearchOpened() {
        }

        // Text search is ignored until the adapter exists. It sends the lowercased keyword with
        // arg1 1, which matches names and spellings.
        @Override
        public void onTextSearch(String keyword) {
            if (adapter == null) {
                return;
            }
            synchronized (highlightMap) {
                highlightMap.clear();
                ArrayList<LocalMusic> entrys = new ArrayList<LocalMusic>();

                if (TextUtils.isEmpty(keyword)) {
                    getSearchDelegate().showResults(entrys, highlightMap);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.obj = keyword.toLowerCase();
                    msg.what = 12;
                    messageHandler.removeMessages(12);
                    messageHandler.sendMessageDelayed(msg, 5L);
                }
            }
        }

        @Override
        public void onSearchCleared() {
        }


        // A search result plays only itself, and only when it is not already the current song.
        // Search is closed afterward in either case, but a missing file opens the choose dialog
        // and leaves search open.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int index, long id, LocalMusic song) {
            if (!song.isFileExist()) {
                LocalMusicAdapter.showChooseDialog(song, BaseLocalInvalidMusicListFragment.this);
                return;
            }
            if (!PlaybackServiceUtil.isCurrentSong(song.getKGFile())) {
                KGFile[] list = new KGFile[]{song.getKGFile()};
                if (list[0] != null) {
                    list[0].setViewMode(getSourceType());
                }
                UserVipHelper.setPlaySource(sourceKey);
                PlaybackServiceUtil.playAll(getContext(), list, 0, -1L, getPagePath(), getContext().getMusicFeesDelegate());
            }
            getSearchDelegate().exitSearchMode();
        }

        @Override
        public void onSearchClosed() {
            exitLocalSearchMode();
        }
    };

    /**
     * Renames the first song with a matching file id in the visible list, changing its KGFile in
     * place. If search results are showing, the same rename is applied to a copy of the results,
     * which is marked updated and set back on the search adapter. A null name still redraws
     * without renaming.
     */
    private void updateSongName(long id, String songName) {
        if (adapter != null) {
            ArrayList<LocalMusic> songs = adapter.getVisibleMusic();
            if (songs == null) {
                return;
            }
            Iterator<LocalMusic> it = songs.iterator();
            while (it.hasNext()) {
                LocalMusic localMusic = (LocalMusic) it.next();
                if (localMusic.getFileId() == id) {
                    if (songName != null) {
                        localMusic.getKGFile().setMusicName(songName);
                    }
                    break;
                }
            }

            getListDelegate().notifyDataChanged(adapter);
        }
        if (getSearchDelegate().isResultShown() && getSearchDelegate().getSearchAdapter() != null) {
            ArrayList<LocalMusic> songs = getSearchDelegate().getSearchAdapter().getDataCopy();
            Iterator<LocalMusic> it = songs.iterator();
            while (it.hasNext()) {
                LocalMusic localMusic = (LocalMusic) it.next();
                if (localMusic.getFileId() == id) {
                    getSearchDelegate().getSearchAdapter().markUpdated(id);
                    if (songName != null) {
                        localMusic.getKGFile().setMusicName(songName);
                    }
                    break;
                }
            }
            getSearchDelegate().getSearchAdapter().setData(songs);
            getListDelegate().notifyDataChanged((BaseAdapter) getSearchDelegate().getSearchAdapter());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // stopped and canReport follow the fragment lifecycle, and canReport gates
        // reportPlayingStats.
        stopped = false;
        canReport = true;
    }

    @Override
    public void onStop() {

        super.onStop();
        stopped = true;
    }

    private boolean userVisible = false;
    private boolean stopped = true;
    private boolean resumed = false; // 仅在 onFragmentResume 时设为 true

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    /**
     * Takes the playing song's adapter position and adds 1 for the header row. If that row is at
     * or above the first visible row, it is moved to the top. If it is at or past the
     * second-to-last visible row, it is placed listHeight minus 126 dp from the top. Example:
     * first visible 10 and count 8 puts 17 in the bottom case, while a row in between stays put.
     */
    private void scrollToPlaying(int playingItemPositionByHeader) {

        if (adapter != null && adapter.getDataCount() > 0) {

            int listHeight = getListDelegate().getListView().getHeight();
            int alphaHeight = DeviceUtils.dpToPx(getContext(), 126.0F);
            int firstIndex = playingItemPositionByHeader + 1;

            if (firstVisiblePos >= firstIndex) {
                getListDelegate().getListView().setSelection(firstIndex);
                if (DebugLog.DEBUG) {
                    DebugLog.e("BaseLocalInvalidMusicListFragment", "playingItem is up");
                }
            } else if (firstIndex >= firstVisiblePos + visibleCount - 2) {
                getListDelegate().getListView().setSelectionFromTop(firstIndex, listHeight - alphaHeight);
                if (DebugLog.DEBUG) {
                    DebugLog.e("BaseLocalInvalidMusicListFragment", "playingItem is bottom");
                }
            } else {
                if (DebugLog.DEBUG) {
                    DebugLog.e("BaseLocalInvalidMusicListFragment", "playingItem is middle");
                }
            }
        }
    }

    /**
     * Centers the playing row in the screen area left after the title bar, header bar, playing bar
     * and two 55 dp rows. Example: a 1920 px screen with bars of 144, 120 and 150 px and 55 dp =
     * 165 px leaves 1176 px. The row top is then set at 588 - 82 = 506 px.
     */
    private void scrollToPosition(int position, boolean firstBottom) {
        if (DebugLog.DEBUG) {
            DebugLog.d("", "getPlayingAudioPosition:" + position);
        }
        if (position >= 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // 列表可见区域高度
            int visibleHeight = metrics.heightPixels
                    - getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height)
                    - getContext().getResources().getDimensionPixelSize(R.dimen.list_common_bar_header_height)
                    - getContext().getResources().getDimensionPixelSize(R.dimen.playing_bar_height)
                    - DeviceUtils.dpToPx(KGCommonApplication.getContext(), 55.0F) * 2;
            adjustForStatusBar(visibleHeight);
            // The +1 skips the header row, except on pages with fromType 3.
            int selection = fromType != 3 ? position + 1 : position;
            getListDelegate().getListView().setSelectionFromTop(selection,
                    visibleHeight / 2 - DeviceUtils.dpToPx(KGCommonApplication.getContext(), 55.0F) / 2);
        }
    }

    private void adjustForStatusBar(int height) {
        if (DisplayUtils.getSdkVersion() >= 19) {
            DisplayUtils.getStatusBarHeight(getContext());
        }
    }

    /**
     * Resets both flags, so a later showBottomBar counts as a fresh appearance.
     */
    protected void hideBottomBar() {
        bottomBarJustShown = false;
        bottomBarShown = false;
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * bottomBarJustShown is set only on a move from GONE to VISIBLE; showing an already visible
     * bar keeps the flag as it was.
     */
    protected void showBottomBar() {
        bottomBarShown = true;
        if (bottomBar.getVisibility() == View.GONE) {
            bottomBarJustShown = true;
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Subclass hooks. initHeader runs at the end of initViews, and initFooter runs after search is
     * entered. initListeners runs on entering search, and registerReceivers on leaving it.
     * refreshHeader runs when edit mode starts. restoreState and unregisterReceivers are called on
     * the work thread through WorkHandler, and getSourceType supplies the view mode stamped on
     * files before play or download.
     */
    protected abstract void initHeader();

    protected void onListRefreshed() {
    }

    protected abstract void initFooter();

    protected abstract void initListeners();

    protected abstract void registerReceivers();

    protected abstract void unregisterReceivers();

    protected abstract int getSourceType();

    protected abstract void refreshHeader();

    protected abstract int getEncryptBarType();

    protected abstract void restoreState(Bundle bundle, boolean isRefresh);

    /**
     * These equal the what codes WorkHandler handles: 1 restores state and 2 calls
     * unregisterReceivers.
     */
    protected final int loadMessage = 1;
    protected final int reloadMessage = 2;

    /**
     * Runs on the work looper. Message 1 loads the list through restoreState; an arg1 of 1 marks a
     * refresh rather than a first load.
     */
    public class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean isRefresh = msg.arg1 == 1;
                    restoreState(getArguments(), isRefresh);
                    break;
                case 2:
                    unregisterReceivers();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the same work looper as WorkHandler and passes every message to handleWorkMessage,
     * where subclasses may override the dispatch.
     */
    protected class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseLocalInvalidMusicListFragment.this.handleWorkMessage(msg);
        }
    }

    protected MessageHandler messageHandler = null;

    /**
     * 在工作线程处理耗时任务，结果交给 uiHandler
     */
    protected void handleWorkMessage(Message msg) {
        // Runs on the work thread and answers each request by posting to uiHandler. Before
        // posting, it removes any queued result with the same code, so only the newest result
        // waits. Message codes are per handler, so work code 10 here differs from ui code 10.
        switch (msg.what) {
            case 10: {
                // 匹配网络歌曲后下载
                LocalMusic localMusic = (LocalMusic) msg.obj;
                // Online matching for a download. Match type 1 sends ui message 24 with arg1 0 and
                // the matched song, which starts the download. Type 2 is first passed through
                // MusicFixer, then sent as arg1 1, which shows the third-party toast. Type 0 is
                // sent as arg1 2, the no-network toast, and a null match also gives arg1 1.
                LocalMusic match = CloudToolHelper.matchOnline(localMusic);
                if (match != null) {
                    if (match.getMatchType() == 2) {
                        match = new MusicFixer().fix(match);
                    }
                    if (uiHandler != null) {
                        // The matched copy keeps the local song's add time and this page's view
                        // mode before the download starts.
                        match.setAddTime(localMusic.getAddTime());
                        match.setViewMode(getSourceType());
                        if (match.getMatchType() == 1) {
                            uiHandler.removeMessages(24);
                            uiHandler.obtainMessage(24, 0, 0, match).sendToTarget();
                        } else if (match.getMatchType() == 2) {
                            uiHandler.removeMessages(24);
                            uiHandler.obtainMessage(24, 1, 0, new LocalMusic()).sendToTarget();
                        } else if (match.getMatchType() == 0) {
                            uiHandler.removeMessages(24);
                            uiHandler.obtainMessage(24, 2, 0, new LocalMusic()).sendToTarget();
                        }
                    }

                } else if (uiHandler != null) {
                    uiHandler.removeMessages(24);
                    uiHandler.obtainMessage(24, 1, 0, match).sendToTarget();
                }
                break;
            }
            case 12: {
                // 本地搜索
                List<LocalMusic> entrys = adapter.getDataCopy();
                // Searches a copy of the adapter data, so the list can change on the main thread
                // without breaking this loop. Entries without a KGFile are skipped.
                List<LocalMusic> resultEntrys = new ArrayList<LocalMusic>();
                String keyword;
                keyword = (String) msg.obj;
                switch (msg.arg1) {
                    case 0:
                        // Letter mode checks the full pinyin of the title or singer first and
                        // highlights with title-first ordering. Only when neither matches does it
                        // try the initials; a song matching neither is skipped.
                        for (LocalMusic entry : entrys) {
                            if ((entry != null) && (entry.getKGFile() != null)) {
                                String titleInitials = entry.getKGFile().getSongNameInitials();
                                String singerInitials = entry.getKGFile().getSingerInitials();
                                String title = entry.getKGFile().getSongNameFullPinyin();
                                String keyArtist = entry.getKGFile().getSingerFullPinyin();
                                if (((!TextUtils.isEmpty(title)) && (title.contains(keyword)))
                                        || ((!TextUtils.isEmpty(keyArtist)) && (keyArtist.contains(keyword)))) {
                                    if (collectMatchSpans(entry, keyword, title, keyArtist, true)) {
                                        resultEntrys.add(entry);
                                    }
                                } else if (((TextUtils.isEmpty(titleInitials)) || (!titleInitials.contains(keyword)))
                                        && ((TextUtils.isEmpty(singerInitials)) || (!singerInitials.contains(keyword)))) {
                                    continue;
                                } else if (collectMatchSpans(entry, keyword, titleInitials, singerInitials, false)) {
                                    resultEntrys.add(entry);
                                }
                            }
                        }
                        break;
                    case 1:
                        // Text mode lowercases every field so the lowercased keyword matches
                        // regardless of case. The order is name or singer first, then full
                        // spelling, then short spelling, and the first hit decides how
                        // highlighting is built.
                        for (LocalMusic entry : entrys) {
                            if ((entry != null) && (entry.getKGFile() != null)) {
                                String songName = entry.getKGFile().getSongName();
                                if (!TextUtils.isEmpty(songName)) {
                                    songName = songName.toLowerCase();
                                }
                                String singerName = entry.getKGFile().getSingerName();
                                if (!TextUtils.isEmpty(singerName)) {
                                    singerName = singerName.toLowerCase();
                                }

                                String titleSpelling = entry.getKGFile().getSongNameSpelling();
                                if (!TextUtils.isEmpty(titleSpelling)) {
                                    titleSpelling = titleSpelling.toLowerCase();
                                }
                                String titleShortSpelling = entry.getKGFile().getSongNameShortSpelling();
                                if (!TextUtils.isEmpty(titleShortSpelling)) {
                                    titleShortSpelling = titleShortSpelling.toLowerCase();
                                }
                                String singerSpelling = entry.getKGFile().getSingerSpelling();
                                if (!TextUtils.isEmpty(singerSpelling)) {
                                    singerSpelling = singerSpelling.toLowerCase();
                                }

                                String singerShortSpelling = entry.getKGFile().getSingerShortSpelling();
                                if (!TextUtils.isEmpty(singerShortSpelling)) {
                                    singerShortSpelling = singerShortSpelling.toLowerCase();
                                }
                                // A direct name hit colors the keyword in the name itself. For
                                // name "hello" and keyword "ell", the span covers characters 1 to
                                // 4.
                                if (((!TextUtils.isEmpty(songName)) && (songName.contains(keyword)))
                                        || ((!TextUtils.isEmpty(singerName)) && (singerName.contains(keyword)))) {

                                    if (collectHighlightSpans(entry, songName, singerName, keyword)) {
                                        resultEntrys.add(entry);
                                    }
                                } else if (((TextUtils.isEmpty(titleSpelling)) || (!titleSpelling.contains(keyword))) &&
                                        ((TextUtils.isEmpty(singerSpelling)) || (!singerSpelling.contains(keyword)))) {
                                    // Reached only when neither full spelling matched. The short
                                    // spellings are the last chance before the song is skipped.
                                    if (((TextUtils.isEmpty(titleShortSpelling)) || (!titleShortSpelling.contains(keyword))) &&
                                            ((TextUtils.isEmpty(singerShortSpelling)) || (!singerShortSpelling.contains(keyword)))) {
                                        continue;
                                    } else if (collectMatchSpans(entry, keyword, titleShortSpelling, singerShortSpelling, false)) {
                                        resultEntrys.add(entry);
                                    }
                                } else {
                                    if (collectMatchSpans(entry, keyword, titleSpelling, singerSpelling, true)) {
                                        resultEntrys.add(entry);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Results reach the main thread as ui message 13 after 2 ms, together with the
                // highlightMap entries filled above.
                Message resultMsg = new Message();
                resultMsg.what = 13;
                resultMsg.obj = resultEntrys;
                uiHandler.removeMessages(13);
                uiHandler.sendMessageDelayed(resultMsg, 2L);
                break;
            }
            case 20: {
                // Sends the playing position as ui message 21, where -1 hides the bottom bar and
                // any other value shows it. Without an adapter the position is 0, so the bar is
                // shown.
                int ext;
                if (adapter == null) {
                    ext = 0;
                } else {
                    ext = adapter.getPlayingPosition();
                }
                if (uiHandler == null) {
                    break;
                }
                uiHandler.removeMessages(21);
                uiHandler.obtainMessage(21, ext, 0).sendToTarget();
                break;
            }
            case 22: {
                // Sends the playing position as ui message 23 with firstBottom false, and records
                // in hasValidIndex whether the position was zero or more.
                boolean flag = false;
                int playingPosition;
                if (adapter == null) {
                    playingPosition = 0;
                } else {
                    playingPosition = adapter.getPlayingPosition();
                }
                if (uiHandler != null) {
                    hasValidIndex = playingPosition >= 0;
                    uiHandler.removeMessages(23);
                    uiHandler.obtainMessage(23, playingPosition, 0, Boolean.valueOf(flag)).sendToTarget();
                }
                break;
            }
            case 33: {
                // Sends the playing position as ui message 34, which scrolls with scrollToPlaying
                // after the list's next layout pass.
                int ext = 0;
                if (adapter != null) {
                    ext = adapter.getPlayingPosition();
                }

                if (uiHandler == null) {
                    break;
                }
                uiHandler.removeMessages(34);
                uiHandler.obtainMessage(34, Integer.valueOf(ext)).sendToTarget();
                break;
            }
            case 32: {
                // Fetches accompaniment info off the main thread. The song is returned as ui
                // message 30, which either opens karaoke or shows a toast.
                LocalMusic localMusic = (LocalMusic) msg.obj;
                LocalMusic music = updateAccompaniment(localMusic);
                uiHandler.removeMessages(30);
                uiHandler.obtainMessage(30, music).sendToTarget();
                break;
            }
            default:
                break;
        }
    }

    // 生成歌名和歌手的高亮文本，存入 highlightMap
    private boolean collectMatchSpans(LocalMusic entry, String keyword, String titleKey, String singerKey, boolean isTitleFirst) {
        // Builds highlighted title and singer text through LocalMusicUtils.highlightKeyword, using
        // a spelling key to locate the keyword. It returns false when neither text yields a span,
        // and the caller then leaves the song out of the results. Otherwise both spans are stored,
        // either of which may be null.
        List<SpannableString> textList = new ArrayList<SpannableString>();
        SpannableString titleSpan = LocalMusicUtils.highlightKeyword(entry.getKGFile().getSongName(), keyword, titleKey, isTitleFirst);
        SpannableString singerSpan = LocalMusicUtils.highlightKeyword(entry.getKGFile().getSingerName(), keyword, singerKey, isTitleFirst);
        if ((titleSpan == null) && (singerSpan == null)) {
            return false;
        }
        textList.add(titleSpan);
        textList.add(singerSpan);
        synchronized (highlightMap) {
            highlightMap.put(entry.getFileId(), textList);
        }
        return true;
    }

    // 用皮肤标题色高亮关键字，存入 highlightMap
    private boolean collectHighlightSpans(LocalMusic entry, String title, String singer, String keyword) {
        // Colors the first occurrence of the keyword in the given title and singer text with the
        // skin's headline color. Empty text gets a null placeholder, so the list always holds
        // [title, singer] in that order. It always returns true, so a song that reached this call
        // is always listed.
        List<SpannableString> textList = new ArrayList<SpannableString>();
        if (!TextUtils.isEmpty(title)) {
            SpannableString titleSpan = new SpannableString(title);
            if (title.contains(keyword)) {
                int start = title.indexOf(keyword);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(SkinEngine.getInstance()
                        .getColorByType(SkinColorType.HEADLINE_TEXT));
                titleSpan.setSpan(foregroundColorSpan, start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textList.add(titleSpan);
        } else {
            textList.add(null);
        }

        if (!TextUtils.isEmpty(singer)) {
            SpannableString singerSpan = new SpannableString(singer);

            if (singer.contains(keyword)) {
                int start = singer.indexOf(keyword);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(SkinEngine.getInstance()
                        .getColorByType(SkinColorType.HEADLINE_TEXT));
                singerSpan.setSpan(foregroundColorSpan, start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textList.add(singerSpan);
        } else {
            textList.add(null);
        }

        synchronized (highlightMap) {
            highlightMap.put(entry.getFileId(), textList);
        }
        return true;
    }

    private void downloadMusic(LocalMusic song, boolean isMp3) {
        // Network, online permission and an SD card are each required, with a separate toast or
        // dialog when one is missing. The download then works on song.copy(), and the isMp3 flag
        // picks the direct path over the matching path.
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isOnlineAllowed()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }

        if (!DisplayUtils.hasSDCard()) {
            showToast("没有SD卡，暂时不能下载哦");
            return;
        }
        LocalMusic download = song.copy();
        if (!isMp3) {
            downloadMusicIfNeeded(download);
        } else {
            downloadMusicDirect(download);
        }
    }

    /**
     * A song without a hash is reloaded by file id, and the lookup may return null. Match type 0
     * and the non-null type-2 case first match online on the work thread behind a progress dialog.
     * Other match types download right away into the default folder. A null song or a source type
     * of 1 ends in the third-party toast.
     */
    private void downloadMusicIfNeeded(LocalMusic download) {
        if (DebugLog.DEBUG) {
            DebugLog.e("Rinfon", "song hash: " + download.getHash());
        }
        // 缺少 hash 时从数据库重新读取
        if (download.getHash() == null) {
            download = LocalMusicDao.getLocalMusicByFileId(download.getFileId());
            if (download != null && DebugLog.DEBUG) {
                DebugLog.e("Rinfon", "song2 hash: " + download.getHash());
            }
        }
        if ((download != null) && (download.getMatchType() != 2)) {
            download.setViewMode(getSourceType());
            download.setDownloadSource(10001);
            if (download.getMatchType() == 0) {
                showProgressDialog();
                messageHandler.obtainMessage(10, 0, 0, download).sendToTarget();
            } else {
                downloadMusicWithSelector((LocalMusic) download,
                        SDcardManager.resolvePath("/viper/down_c/default/"));
            }

        } else if ((download != null) && (download.getSourceType() != 1)) {
            showProgressDialog();
            messageHandler.obtainMessage(10, 0, 0, download).sendToTarget();
        } else {
            showToast("第三方歌源，无法下载");
        }
    }

    /**
     * Skips online matching and forces an mp3 download. If reloading by file id returns null,
     * nothing happens.
     */
    private void downloadMusicDirect(LocalMusic download) {
        // 缺少 hash 时从数据库重新读取
        if (download.getHash() == null) {
            download = LocalMusicDao.getLocalMusicByFileId(download.getFileId());
            if (download != null && DebugLog.DEBUG) {
                DebugLog.e("Rinfon", "song2 hash: " + download.getHash());
            }
        }

        if (download != null) {
            download.setViewMode(getSourceType());
            download.setDownloadSource(10001);
            download.setForceDownloadMp3(true);
            downloadMusicWithSelector((LocalMusic) download,
                    SDcardManager.resolvePath("/viper/down_c/default/"));
        }
    }

    private void onDownloadClick(LocalMusic song) {
        downloadMusic(song, false);
    }

    /**
     * Opens karaoke recording for the song. A missing accompaniment hash first triggers a reload
     * from the database; if it is still empty, work message 32 fetches it while a progress dialog
     * shows. Otherwise recording starts at once with this page's source path.
     */
    private void openAccompanyRecord(LocalMusic song) {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isOnlineAllowed()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }

        DebugLog.e("Rinfon", "all base loacl accom");
        if (adapter == null) {
            return;
        }
        if ((song != null) && (TextUtils.isEmpty(song.getAccompanimentHash()))) {
            LocalMusic ret = LocalMusicDao.getLocalMusicByFileId(song.getFileId());
            song = ret;
        }
        if (song != null) {
            if (TextUtils.isEmpty(song.getAccompanimentHash())) {
                // 没有伴奏信息时先在工作线程查询
                showProgressDialog();
                messageHandler.obtainMessage(32, 0, 0, song).sendToTarget();
            } else {
                InterviewLauncher.startKtvRecord(song.getSongName(), song.getSingerName(), song.getHash(), getActivity(),
                        "ktv_ting_localmusic_gorecord", MediaPathConstants.newPathBuilder().addSegment(getSourcePath()).addSegment("").toString());
            }
        }
    }

    private LocalMusic updateAccompaniment(LocalMusic music) {
        // Only songs with an audio id above 0 are looked up. Any other case broadcasts a request
        // to update the accompaniment button and returns the song unchanged.
        if (music != null && music.getAudioId() > 0L) {
            ExtraInfo info = new SongInfoLoader().fetchSongInfo(music.getDisplayName(), music.getHash(),
                    DisplayUtils.getVersionCode(), getSourcePath());
            if (info != null) {
                // A failed lookup stores an empty hash, so ui message 30 sees isEmpty and shows
                // the "not supported" toast.
                music.setAccompanimentHash(info.getLyricsUrl());
            } else {
                music.setAccompanimentHash("");
            }
            // The lookup time is stored together with the result. The player is told about the new
            // hash only when the database update reports success, and exceptions are only logged.
            music.setAccompanimentTime(System.currentTimeMillis());
            try {
                if (SongDao.updateAccompanimentOf(music)) {
                    Intent intent = new Intent("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
                    intent.putExtra("", music.getAudioId());
                    intent.putExtra("AccompanimentHash", music.getAccompanimentHash());
                    BroadcastUtils.send(intent);
                }
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.e("Rinfon", "updataException");
                }
                e.printStackTrace();
            }
        } else {
            BroadcastUtils.send(new Intent("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM"));
        }
        return music;
    }

    @Override
    public String getSourcePath() {
        // Classifications 1, 3 and 4 report the local music path. Other values, including the -1
        // default, use the parent's path.
        int classification = getArguments().getInt("classification_key", -1);
        switch (classification) {
            case 1:
            case 3:
            case 4:
                return MediaPathConstants.localMusicPath + "";
            default:
                return super.getSourcePath();
        }
    }

    /**
     * Touch scrolling hides the search keyboard. Outside edit and search mode, each scroll-state
     * change tells the location delegate whether the list is moving and updates the location
     * button from the visible songs.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    justScrolling = true;
                    if (getSearchDelegate() != null && getSearchDelegate().isSearchMode()) {
                        getSearchDelegate().hideKeyboard();
                    }
                    break;
                default:
                    break;
            }
            if (!getEditModeDelegate().isEditing() && !inSearchMode) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    localLocationDelegate.setScrolling(false);
                } else {
                    localLocationDelegate.setScrolling(true);
                }
                BaseLocalInvalidMusicListFragment.this.getLocationViewDeleagate().updateLocation(adapter.getVisibleMusic());
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Only the visible row count is kept; scrollToPlaying reads it to find the bottom of
            // the window.
            visibleCount = visibleItemCount;
        }
    }

    public boolean needRefresh = false;

    public void onEventMainThread(InvalidMusicEvent event) {
    }

    public void onEventMainThread(PlayerStateHolder event) {
        // Only this one player state value makes the list redraw; all others are ignored.
        if (event.value == 274) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Fragment-level resume and pause toggle canReport as well, so a page hidden inside a
        // pager stops reporting.
        resumed = true;
        canReport = true;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        resumed = false;
        canReport = false;
    }

    @Override
    public void onPause() {

        super.onPause();
        canReport = false;
    }

    private boolean statsPlaying = false;

    // 在 io 线程上报当前播放歌曲所在列表的来源
    private void reportPlayingStats() {
        // Runs the check on the io scheduler, and the subscription is handed to requestManager so
        // onDestroyView can cancel it. Reporting needs canReport, a non-empty list source, a
        // playing song in this adapter and no earlier report since the last song change.
        Subscription subscribe = rx.Observable.just((Object) rx.Observable.empty()).subscribeOn(
                Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                String currentListSource = getCurrentListSource();
                if (canReport && !TextUtils.isEmpty(currentListSource)) {
                    if (adapter.getPlayingPosition() >= 0 && !countReported) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.LOCAL_PLAY_SOURCE).
                                setSource(currentListSource));
                        countReported = true;
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable th) {
                th.printStackTrace();
            }
        });

        requestManager.add(subscribe);
    }


    @Override
    public void onDestroyView() {
        // The receiver is removed first. Then the handlers drop all pending messages and are
        // nulled, so the null checks in the receiver and in handleWorkMessage skip later posts.
        super.onDestroyView();
        BroadcastUtils.unregisterReceiver(actionReceiver);


        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (requestManager != null) {
            requestManager.clear();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In search mode the back key only closes search and is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (inSearchMode)) {
            getSearchDelegate().exitSearchMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns a source only when the host's current fragment is the sorted local music list. It
     * drops the first "/" of that fragment's source path, so "/a/b" becomes "a/b", and returns an
     * empty string in every other case.
     */
    public String getCurrentListSource() {
        DelegateFragment fragment = null;
        String source = "";

        if (getCurrentFragment() == null || !(getCurrentFragment() instanceof DelegateFragment)) {
            return source;
        }
        fragment = (DelegateFragment) getCurrentFragment();
        if (fragment instanceof MyLocalMusicSortedListFragment) {
            String sourcePath = fragment.getSourcePath();
            if (!TextUtils.isEmpty(sourcePath)) {
                source = sourcePath.replaceFirst("/", "");
            }
        }
        return source;
    }

    @Override
    public void onClick(View v) {
        // Every header click except random play is traced by view id.
        if (v.getId() != R.id.list_common_bar_header_randomplay) {
            ClickEventTrace.reportHeaderIndex(v.getId(), getContext(), 0);
        }
        switch (v.getId()) {
            case R.id.list_common_bar_header_randomplay:
                // 随机播放所有存在的歌曲
                LocalMusic[] randomLocals = adapter.getAllMusicArray();

                // Random play hands the adapter's full array to the player, starting at a random
                // index from 0 to length - 1. The list then scrolls to the first row matching that
                // index, and an empty list shows the empty-playlist toast.
                if ((randomLocals != null) && (randomLocals.length > 0)) {
                    int mCurIdex = 0;

                    Random rand = new Random();
                    if (randomLocals.length != 0) {
                        mCurIdex = rand.nextInt(randomLocals.length);
                    }

                    UserVipHelper.setPlaySource(sourceKey);
                    PlaybackServiceUtil.playAll(getContext(), randomLocals, mCurIdex, -1L, getPagePath(),
                            getContext().getMusicFeesDelegate(), true);
                    int y = adapter.findFirstSameIndex(mCurIdex);
                    getListDelegate().getListView().setSelection(y);
                } else {
                    showToast(R.string.emptyplaylist);
                }
                break;

            case R.id.list_common_bar_header_editmode:
                // Download-manager pages, fromType 4, add an extra trace before edit mode opens.
                if (fromType == 4) {

                    BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getContext(),
                            EasyTraceIds.CLICK_DOWNLOAD_MANAGER_EDIT));
                }
                turnToEditMode();
                break;
            case R.id.local_music_play_btn:
                // The play-all button removes songs whose file is gone. It stamps the source path
                // and view mode on each remaining file and plays from the first one. If every file
                // is gone, nothing plays.
                ArrayList<LocalMusic> songs = adapter.getDataCopy();
                if (songs.size() > 0) {
                    Iterator<LocalMusic> it = songs.iterator();
                    while (it.hasNext()) {
                        LocalMusic tmp = (LocalMusic) it.next();
                        if (!tmp.isFileExist()) {
                            it.remove();
                        }
                    }
                    KGFile[] list = new KGFile[songs.size()];
                    for (int i = 0; i < songs.size(); i++) {
                        list[i] = ((LocalMusic) songs.get(i)).getKGFile();
                        if (list[i] != null) {
                            list[i].setSourcePath(getSourcePath());
                            list[i].setViewMode(getSourceType());
                        }
                    }
                    int size = list.length;
                    if (size == 0) {
                        return;
                    }
                    int curId = 0;
                    // 播放模式为 3 时随机选择起始歌曲
                    if (PlayModeSetting.getInstance().getPlayMode() == 3) {
                        // In play mode 3 the start is random: with 5 songs, nextInt picks 0 to 4.
                        curId = new Random().nextInt(list.length);
                    }
                    UserVipHelper.setPlaySource(sourceKey);
                    PlaybackServiceUtil.playAll(getContext(), list, curId, -1L, getPagePath(),
                            getContext().getMusicFeesDelegate(), true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSkinColorChanged() {
        // Re-applies the no-divider style after the parent's skin handling.
        super.onSkinColorChanged();

        getListDelegate().getListView().setDivider(null);
        getListDelegate().getListView().setDividerHeight(0);
    }

    /**
     * Created without a looper, so it runs on the thread that built the fragment. It queues the
     * song after the fly animation and then clears the recorded play-later indexes.
     */
    private Handler playLaterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                LocalMusic song = (LocalMusic) msg.obj;
                if (song != null) {

                    KGFile t = song.getKGFile();
                    if (t != null) {
                        song.getKGFile().setViewMode(getSourceType());
                        PlaybackServiceUtil.addSong(getActivity(),
                                song.getKGFile(), false, getPagePath(), getContext().getMusicFeesDelegate());
                    }
                }
                playLaterIndexes.clear();
            }
        }
    };
    private List<Integer> playLaterIndexes = new ArrayList<Integer>();

    /**
     * Replaces the adapter data. A non-empty list updates the count and shows content, and an
     * empty list switches to the empty state.
     */
    protected void setMusicListAndRefresh(ArrayList<LocalMusic> musicList) {
        adapter.setData(musicList);
        if (adapter.getDataCount() > 0) {
            onMusicCountChanged(adapter.getDataCount());
        } else {
            handleEmptyList();
        }
    }

    /**
     * The main way subclasses deliver a loaded list. A missing adapter is created instead of
     * filled.
     */
    protected void handleMusicList(MusicListHolder holder) {

        if (adapter == null) {
            initAdapter();
        } else {
            adapter.setData(holder.getList());
        }
        adapter.setViewMode(getSourceType());
        if (getEditModeDelegate().isEditing()) {
            // 数据变化后按 id 恢复编辑模式下的选中项
            long[] ids = LoginManager.getSelectedIds();
            // Selections are stored by position, so after new data they are remapped by id. A song
            // with id 42 selected at position 3 that now sits at 5 is reselected as position 5.
            int[] positions = adapter.getPositionsOfIds(ids);
            LoginManager.clearSelection();
            LoginManager.selectAll(positions, ids);
        }
        if (adapter.getDataCount() > 0) {
            onMusicCountChanged(adapter.getDataCount());
        } else {
            handleEmptyList();
        }

        getEncryptSongBarDelegate().refresh();

        // Reporting is posted to run after this refresh, so the adapter's playing position
        // reflects the new data.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                reportPlayingStats();
            }
        });

    }

    protected WeakUiHandler uiHandler;
    protected WorkHandler workHandler;

    /**
     * Holds the fragment weakly, so queued messages do not keep a destroyed page alive. Messages
     * are dropped once the fragment is gone or no longer alive.
     */
    static class WeakUiHandler extends Handler {
        private final WeakReference<BaseLocalInvalidMusicListFragment> fragmentRef;

        public WeakUiHandler(BaseLocalInvalidMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<BaseLocalInvalidMusicListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes 7 and 8 deliver list data to handleMusicList or setMusicListAndRefresh, 9
            // replaces the adapter data only, and 10 refreshes and redraws.
            final BaseLocalInvalidMusicListFragment fragment = fragmentRef.get();
            if ((fragment == null) || (!(fragment.isAlive()))) {
                return;
            }
            switch (msg.what) {

                case 7:
                    if ((msg.obj != null) && (msg.obj instanceof MusicListHolder)) {
                        fragment.handleMusicList((MusicListHolder) msg.obj);
                    }
                    break;
                case 8:
                    if (msg.obj != null) {
                        fragment.setMusicListAndRefresh((ArrayList<LocalMusic>) msg.obj);
                    }
                    break;
                case 9: {
                    ArrayList entries = (ArrayList) msg.obj;
                    MusicListHolder list = new MusicListHolder();
                    list.setList(entries);
                    fragment.adapter.setData(list.getList());
                    break;
                }
                case 10:
                    fragment.adapter.refresh();
                    fragment.getListDelegate().notifyDataChanged(fragment.adapter);
                    break;
                case 13: {
                    ArrayList resultList = (ArrayList) msg.obj;
                    // The highlight map is cloned under its lock, so the search adapter gets a
                    // snapshot that the next search's clear cannot empty.
                    synchronized (fragment.highlightMap) {
                        fragment.getSearchDelegate().showResults(resultList, (HashMap) fragment.highlightMap.clone());
                    }
                    break;
                }
                case 21:
                    if (DebugLog.DEBUG) {
                        DebugLog.d("", "refreshListItemClickPosition:" + msg.arg1);
                    }
                    if (msg.arg1 == -1) {
                        fragment.hideBottomBar();
                    } else {
                        fragment.showBottomBar();
                    }
                    break;
                case 23: {
                    int playingItemPositionByHeader = msg.arg1;
                    boolean firstBottom = true;
                    if (msg.obj != null) {
                        firstBottom = ((Boolean) msg.obj);
                    }
                    fragment.scrollToPosition(playingItemPositionByHeader, firstBottom);
                    break;
                }
                case 24:
                    fragment.dismissProgressDialog();
                    // arg1 follows work message 10: 0 downloads the matched song into the default
                    // folder, 1 means a third-party source and 2 means no network. The progress
                    // dialog is closed first in every case.
                    if (msg.arg1 == 0) {
                        String folder = SDcardManager.resolvePath("/viper/down_c/default/");
                        fragment.downloadMusicWithSelector((LocalMusic) msg.obj, folder);
                    } else if (msg.arg1 == 1) {
                        fragment.showToast("第三方歌源，无法下载");
                    } else if (msg.arg1 == 2) {
                        fragment.showToast("似乎没有网络可用");
                    }
                    break;
                case 30: {
                    fragment.dismissProgressDialog();
                    LocalMusic localMusic = (LocalMusic) msg.obj;
                    if ((localMusic != null) && (!TextUtils.isEmpty(localMusic.getAccompanimentHash()))) {
                        InterviewLauncher.startKtvRecord(localMusic.getSongName(), localMusic.getSingerName(), localMusic.getHash(), fragment.getActivity(),
                                "ktv_ting_localmusic_gorecord", MediaPathConstants.newPathBuilder().addSegment(fragment.getSourcePath())
                                        .addSegment("").toString());
                    } else {
                        fragment.showToast("该歌曲暂不支持K歌");
                    }
                    break;
                }
                case 34: {
                    // Negative positions are ignored. The scroll is posted to the list view, so it
                    // runs after layout and uses current heights.
                    final int index = (Integer) msg.obj;

                    if ((index >= 0) && (fragment.getListDelegate() != null) && (fragment.getListDelegate().getListView() != null)) {
                        fragment.getListDelegate().getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.scrollToPlaying(index);
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onLocationClick(View paramView) {
        // A tap on the location button scrolls to the playing song among the visible songs.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_LOCATION));
        BaseLocalInvalidMusicListFragment.this.getLocationViewDeleagate().locate(adapter.getVisibleMusic(), true, true, getSourcePath(), true);
    }

    /**
     * Shows the list and hides the loading and empty views. In search mode the bars stay hidden,
     * because showContent may run while results are open.
     */
    protected void showContent() {
        contentView.setVisibility(View.VISIBLE);
        hideSongListAlt();
        hideLoading();
        if (inSearchMode) {
            findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
            findViewById(R.id.match_view).setVisibility(View.GONE);
            findViewById(R.id.common_list_editmodebar_id).setVisibility(View.GONE);
        }

        // 首次显示内容时定位到正在播放的歌曲
        if (!locationShown) {
            // Only the first showContent call scrolls to the playing song; later refreshes keep
            // the user's scroll position.
            this.getLocationViewDeleagate().locate(adapter.getVisibleMusic(), true, true, getSourcePath(), false);
            locationShown = true;
        }
    }

    /**
     * Called whenever a non-empty list arrives. It closes any progress dialog, updates the shared
     * count and redraws before showing the list.
     */
    protected void onMusicCountChanged(int newCount) {

        dismissProgressDialog();
        musicCount = newCount;
        updateCountText();
        getListDelegate().notifyDataChanged(adapter);
        showContent();
    }

    /**
     * Static, so every instance of this page shares one count.
     */
    public static int musicCount;

    /**
     * Loading replaces both the list and the empty view.
     */
    protected void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        hideSongListAlt();
        hideContent();
    }

    protected void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }


    protected void hideContent() {
        contentView.setVisibility(View.GONE);
    }

    protected void hideSongListAlt() {
        getEncryptSongBarDelegate().setBarVisible(false);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Leaves edit mode first, since an empty list has nothing to select. The location button is
     * hidden because there is no song to locate.
     */
    protected void showEmptyState() {
        hideContent();
        hideLoading();

        if ((getEditModeDelegate() != null) && (getEditModeDelegate().isEditing())) {
            getEditModeDelegate().exitEditMode();
        }
        emptyView.setVisibility(View.VISIBLE);

        if (getLocationViewDeleagate() != null) getLocationViewDeleagate().hide();
    }

    /**
     * Resets the shared count to 0 before showing the empty view.
     */
    protected void handleEmptyList() {
        dismissProgressDialog();
        musicCount = 0;
        updateCountText();
        showEmptyState();

    }


    @Override
    public void turnToEditMode() {
        // Edit mode is refused in search mode. Otherwise the subclass header refresh runs, the
        // location button and header bar are hidden, and the edit delegate is bound to this
        // adapter and list. The host activity must be a MediaActivity, because its edit window
        // receives footerListener.
        if (inSearchMode) {
            return;
        }
        refreshHeader();

        getLocationViewDeleagate().hide();

        findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
        getEditModeDelegate().setSource(MediaPathConstants.localMusicPath);
        getEditModeDelegate().setPlaylistTitle(getArguments().getString("title_key"));
        getEditModeDelegate().bindAdapter(adapter, getListDelegate().getListView());
        MediaActivity t = (MediaActivity) getActivity();
        t.getEditModeWindow().setListener(footerListener);
    }


    /**
     * The footer's delete button is tagged with whether every selected song is already missing.
     * With selected positions 2 and 5, an existing file at 5 sets the tag to false, and an empty
     * selection leaves it true. The click is then passed on to the edit bar listener.
     */
    private EditModeFooter.Listener footerListener = new EditModeFooter.Listener() {
        @Override
        public void onButtonClick(View v) {
            // 选中的歌曲都已缺失时才允许直接删除
            boolean allow = true;

            int[] allIndex = LoginManager.getSelectedPositions();

            for (int i = 0; i < allIndex.length; i++) {
                LocalMusic music = adapter.getMusic(allIndex[i]);
                if ((music != null) && (music.isFileExist())) {
                    allow = false;
                    break;
                }
            }

            v.setTag(R.id.tag_local_dialog_delete, Boolean.valueOf(allow));

            onViewClick(v);
        }

        // When the footer hides, the edit bar listener is told and the location button comes back.
        @Override
        public void onHidden() {
            if ((getEditModeDelegate() != null) && (getEditModeDelegate().getEditModeBarListener() != null)) {
                getEditModeDelegate().getEditModeBarListener().onHidden();
            }
            if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isHidden()) {
                getLocationViewDeleagate().show();
            }
        }
    };

    protected void onViewClick(View v) {
        if (getEditModeDelegate() != null && getEditModeDelegate().getEditModeBarListener() != null) {
            getEditModeDelegate().getEditModeBarListener().onButtonClick(v);
        }
    }

    @Override
    public void onMenuOpen(View v) {
        if (inSearchMode) {
            hideSoftInput();
        }
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        if (getSearchDelegate().isSearchMode()) {
            getSearchDelegate().exitSearchMode();
        }
        if (getEditModeDelegate().isEditing()) {
            getEditModeDelegate().exitEditMode();
        }
        adapter.closeMenu((QuickMenuHelper.MenuAnimationListener) null);
    }

    @Override
    public void onMenuPrepared(Menu menu) {
        // The menu is cleared every time, so this page shows no title-bar menu items.
        menu.clear();
    }

    /**
     * Each delegate is enabled before initDelegates builds them. The search delegate's view mode
     * comes from the subclass getSourceType, so that hook must work before views are created.
     */
    protected void enableDelegates() {
        enableTitleDelegate();
        enableListDelegate(listCallback);
        enableSongListDelegate();
        enableSongSourceDelegate();
        enableSearchDelegate(searchCallback, activityIndex);
        enablePlayModeDelegate();
        enableEditModeDelegate(editModeCallback);
        initDelegates();
        getSearchDelegate().setViewMode(getSourceType());
    }
}
