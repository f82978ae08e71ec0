/*
 * Backs a local-music song list page: it inflates a list layout, enables the title, list, search,
 * edit-mode and play-mode delegates in onViewCreated, and reacts to a set of local broadcasts that
 * redraw, rename or reload the list. Subclass loaders hand results to sendMusicListMessage or
 * sendListToHandler, which post to WeakUiHandler; onMusicListLoaded or updateMusicList then fill
 * LocalMusicAdapter and choose between the content and the empty state. Slower work runs in
 * handleMessage2 on the work looper and answers WeakUiHandler with a paired message code: online
 * matching for downloads, keyword search, accompaniment lookup and playing-position lookup.
 * Edit-mode selection lives in LoginManager as position and id pairs. onDestroyView empties and
 * nulls every handler, so worker-side replies check uiHandler for null before posting.
 */
package com.zaltatro.android.mymusic.localmusic;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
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
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicListHolder;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.EditModeFooter;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.EnabledFlag;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.mymusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.localmusic.invalid.AbsInvalidMusicFragment;
import com.zaltatro.android.mymusic.localmusic.invalid.InvalidMusicEvent;
import com.zaltatro.android.mymusic.localmusic.albummatch.MusicFixer;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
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

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Subclasses supply loading, sorting, statistics and search hooks through the abstract methods;
 * this class owns the handlers, the adapter, the broadcast receiver and the edit and search mode
 * transitions around them.
 */
public abstract class BaseLocalMusicListFragment extends DelegateFragment
        implements View.OnClickListener,
        LocationViewDelegate.LocationViewHost,
        TitleBarDelegate.MenuListener {

    /**
     * Handles message 1 (classification reload) and message 2 (loadInitialData). It is null once
     * the view is destroyed, so callers test it first.
     */
    protected WorkHandler workHandler;
    /**
     * Main-thread handler that applies worker results to the views. It is created in onViewCreated
     * and nulled in onDestroyView.
     */
    protected WeakUiHandler uiHandler;
    /**
     * Routes every message to handleMessage2. It shares the work looper with workHandler, so
     * searches, matches and loads queue behind one another.
     */
    protected MessageHandler messageHandler = null;
    protected LocalMusicAdapter adapter;
    protected int activityIndex;
    protected int tabIndex;
    protected final int firstType = 1;
    protected final int secondType = 2;
    /**
     * Adapter positions waiting to be queued; playHandler's message 1 adds each of them to
     * playback and then empties the list.
     */
    private List<Integer> pendingPlayList = new ArrayList<>();
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                // Each queued song is tagged with the current sort type before it is added, with
                // no autoplay, to the playback queue.
                for (Integer position : pendingPlayList) {
                    LocalMusic music = adapter.getMusic(position.intValue());
                    if (music.getKGFile() != null) {
                        music.getKGFile().setSource(getSortType());
                    }
                    PlaybackServiceUtil.addSong(getActivity(), music.getKGFile(), false,
                            getPagePath(), getContext().getMusicFeesDelegate());
                }
                pendingPlayList.clear();
            }
        }
    };
    private String sourceName;
    protected SingerLibViews singerLibViews;
    protected View emptyScanLayout;
    long lastRefreshTime;
    public boolean enabled = false;
    private boolean hasPlayingItem = false;
    private boolean loadPending = false;
    private boolean pendingHeaderShow = false;
    private boolean headerShown = false;
    /**
     * Highlighted title and singer text keyed by local song id, two entries per song with index 0
     * the title and index 1 the singer. Search fills it on the work looper while WeakUiHandler
     * reads it, so every access synchronizes on the map.
     */
    private HashMap<Long, List<SpannableString>> highlightSpans = new HashMap<Long, List<SpannableString>>();
    /**
     * Static, so all instances share one value; onCountLoaded, onCountAndTotalLoaded and onNoMusic
     * overwrite it and updateCountText reads it.
     */
    public static int localCount;
    /**
     * Set after a row click has started playback, so the next metachanged broadcast redraws the
     * rows instead of scrolling the list to the new song; that broadcast clears it again.
     */
    protected boolean needsRefresh = false;
    private boolean visibleToUser = false;
    private boolean stopped = true;
    private boolean fragmentResumed = false;
    private RequestManager requestManager;
    /**
     * Despite the name, this holds the first visible list row recorded by onScroll;
     * scrollToPlayingItem compares positions against it.
     */
    private int playingItemIndex = Integer.MIN_VALUE;
    private int lastVisibleCount = Integer.MIN_VALUE;
    private LocationViewDelegate.LocalLocationDelegate localLocationDelegate;
    /**
     * The exposure trace in reportViewStats is sent at most once per song change; metachanged
     * resets the flag.
     */
    private boolean metaStatsReported = false;
    private boolean metaStatsPending = false;
    private boolean scrolling = false;
    protected boolean inSearchMode = false;

    /**
     * True between onResume or onFragmentResume and the matching pause; reportViewStats traces
     * only while it is set.
     */
    private boolean active = false;

    private View contentView;
    private View bottomBar;
    private View randomPlayBar;
    /** The play-all bar; pages that show the encrypted-song bar in its place hide it. */
    protected View playingBar;
    private boolean viewsReady;
    private View editModeBar;
    private View loadingBar;
    private View footerCountView;
    private View emptyHeaderView;
    private View emptyView;

    private TextView countView;

    final class SingerLibViews {
        View itemView;
        ImageView icon;
        TextView nameView;
    }

    protected int headerBarVisibility;
    protected int matchViewVisibility;
    protected int footerVisibility;

    /**
     * Handles the action buttons inside an expanded row; the row's LocalMusic is taken from the
     * clicked view's tag. The same listener serves the main adapter and the search adapter.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            LocalMusic music = (LocalMusic) arg0.getTag();
            switch (arg0.getId()) {
                case R.id.btn_download:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.EXPAND_SONG_DOWNLOAD)
                            .setSource(adapter.getSourcePath() + "/展开歌曲"));
                    downloadAction(music);
                    break;
                case R.id.btn_share:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.EXPAND_SONG_SHARE)
                            .setSource(adapter.getSourcePath() + "/展开歌曲"));
                    LocalMusicHelper.shareLocalMusic(BaseLocalMusicListFragment.this, music);
                    break;
                case R.id.btn_mv:
                    LocalMusicHelper.playMvFromLocal(BaseLocalMusicListFragment.this, music);
                    break;
                case R.id.btn_fx:
                    // The live-page button needs both a network and online mode; either failure
                    // shows feedback and stops before anything is traced or opened.
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        BaseLocalMusicListFragment.this.showToast(R.string.no_network);
                        return;
                    }

                    if (!LoginManager.isOnlineMode()) {
                        DisplayUtils.showOfflineDialog(getContext());
                        return;
                    }
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.EXPAND_SONG_FX)
                            .setSource(adapter.getSourcePath() + "/展开歌曲"));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("flag_new_instance", true);
                    bundle.putString("source", "fx_click_ting_local_music_live_bubble");
                    startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
                    Source fxsrc = Source.TING_LOCAL_MUSIC;
                    fxsrc.setP1(PlaybackServiceUtil.getCurrentHash());
                    fxsrc.setP2(PlaybackServiceUtil.getCurrentSongName());
                    break;
                case R.id.btn_fav:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.EXPAND_SONG_FAV)
                            .setSource(adapter.getSourcePath() + "/展开歌曲"));
                    addToFavorite(music);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each subclass shares the one list layout; all later findViewById calls resolve against it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_local_audio_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /** Sets the bars' first state: the encrypted-song bar reads the (still empty) list. */
    protected void initBarState() {
        getEncryptSongBarDelegate().refresh();
    }

    /** Called when the songs' fee state changes (a song was bought): redraws the rows and the encrypted-song bar. */
    protected void checkMusicFeesAndShow() {
        adapter.notifyDataSetChanged();
        getEncryptSongBarDelegate().refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Collects the rx subscriptions made by reportViewStats so onDestroyView can clear them
        // together.
        requestManager = RequestManager.create();
        uiHandler = new WeakUiHandler(this);
        // A missing argument reads as -1, and activityIndex then keeps its default of 0.
        int tempIndex = getArguments().getInt("activity_index_key", -1);
        if (tempIndex != -1) {
            activityIndex = tempIndex;
        }
        sourceName = getArguments().getString("song_source");
        // A null or empty song_source argument is replaced by a fixed fallback label.
        if (TextUtils.isEmpty(sourceName)) {
            sourceName = "未知来源";
        }

        // Both handlers run on the looper from getWorkLooper and so process their messages one
        // after another.
        workHandler = new WorkHandler(getWorkLooper());
        messageHandler = new MessageHandler(getWorkLooper());

        // The delegates must be enabled before the title, list, search and edit-mode delegates are
        // used in the steps below.
        initDelegates3();
        String title_str = getArguments().getString("title_key");

        getTitleDelegate().setTitle(title_str);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuEnabled(true);

        // initViews adds the header and footer rows before initListAdapter sets the adapter; older
        // ListView versions accept addHeaderView only before setAdapter.
        initViews();
        registerForContextMenu(getListDelegate().getListView());
        registerListChangeReceiver();

        initListAdapter();
        getListDelegate().getListView().setDividerHeight(0);

        // A long press on a song row enters edit mode and selects that row; the positions it
        // receives count the header rows, so they are reduced by the header count before use.
        getListDelegate().getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // While search mode is on, a long press is logged and otherwise ignored.
                if (getSearchDelegate() != null && getSearchDelegate().isSearchMode()) {
                    if (DebugLog.DEBUG) {
                        DebugLog.info("vz-BaseLocalMusicListFragment", "搜索模式下长按，不响应");
                    }
                } else {
                    // A long press on the empty header row is consumed without effect.
                    if (position < getListDelegate().getListView().getHeaderViewsCount()) {
                        return true;
                    }
                    ListView listView = (ListView) parent;
                    int headerCount = listView.getHeaderViewsCount();
                    CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
                    LocalMusic music = adapter.getMusic(position - headerCount);
                    if (music == null) {
                        return true;
                    }
                    // A row without a checkbox still enters edit mode and selects its song, and
                    // the rows are redrawn so the checkboxes appear.
                    if (cb == null) {
                        turnToEditMode();
                        LoginManager.select(Integer.valueOf(position - getListDelegate().getListView().getHeaderViewsCount()), Long.valueOf(id));
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                    if (cb != null) {
                        // Already editing: only an unchecked row is selected, so a long press
                        // never unselects. All-checked follows the count, e.g. with 10 songs and 9
                        // selected, selecting the tenth makes 10 equal 10 and ticks the select-all
                        // box.
                        if (BaseLocalMusicListFragment.this.getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
                            if (!cb.isChecked()) {
                                LoginManager.select(Integer.valueOf(position - headerCount), Long.valueOf(id));
                                if (adapter.getDataCount() == LoginManager.getSelectedCount()) {
                                    BaseLocalMusicListFragment.this.getEditModeDelegate().setAllChecked(true);
                                } else {
                                    BaseLocalMusicListFragment.this.getEditModeDelegate().setAllChecked(false);
                                }
                                cb.toggle();
                            }
                        } else {
                            // Entering edit mode from normal mode drops any earlier selection so
                            // only the pressed row starts selected.
                            if (BaseLocalMusicListFragment.this.getEditModeDelegate() != null && !getEditModeDelegate().isEditing()) {
                                LoginManager.clearSelection();
                            }
                            turnToEditMode();
                            LoginManager.select(Integer.valueOf(position - getListDelegate().getListView().getHeaderViewsCount()), Long.valueOf(id));
                            cb.setChecked(true);
                        }
                    }
                    if (BaseLocalMusicListFragment.this.getEditModeDelegate() != null) {
                        BaseLocalMusicListFragment.this.getEditModeDelegate().refreshTitleCount();
                    }

                }

                return true;
            }
        });
        // Registers this fragment's onEventMainThread methods; onDestroyView unregisters it from
        // the default EventBus.
        EventBusKeys.register(this.getContext().getClassLoader(), BaseLocalMusicListFragment.class.getName(), this);

        // The location button follows the playing song in this list; 6 is passed to the delegate
        // unchanged.
        localLocationDelegate = new LocationViewDelegate.LocalLocationDelegate(getListDelegate().getListView(), adapter);
        enableLocationViewDeleagate(localLocationDelegate, this, 6);
        getLocationViewDeleagate().init();
    }

    /**
     * Listens on the local broadcast channel for list, playback, login, rename, delete, cloud,
     * VIP, favorite and purchase actions; onDestroyView unregisters the receiver.
     */
    private void registerListChangeReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.zaltatro.android.music.listchanged");
        iFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        iFilter.addAction("com.zaltatro.android.music.playbackend");
        iFilter.addAction("com.zaltatro.viper.user_login_success");
        iFilter.addAction("com.zaltatro.viper.song.change.name.success");
        iFilter.addAction("com.zaltatro.viper.user_logout");
        iFilter.addAction("com.zaltatro.viper.action.update_local_audio_list");
        iFilter.addAction("com.zaltatro.viper.action.ACTION_CLEAR_NAVIGATION_LOCAL_MUSIC_NEW_BUBBLE");
        iFilter.addAction("com.zaltatro.viper.cloud_music_saved");
        iFilter.addAction("com.zaltatro.viper.action.local_audio_change");
        iFilter.addAction("com.zaltatro.framework.mymusic.cloudtool.fixmusic.hash_calculated");
        iFilter.addAction("com.zaltatro.viper.delete_audio_over");
        iFilter.addAction("com.zaltatro.viper.update_audio_list");
        iFilter.addAction("android.intent.action.cloudmusic.success");
        iFilter.addAction("com.zaltatro.android.music.metachanged");
        iFilter.addAction("com.zaltatro.viper.action.vip_state_change");
        iFilter.addAction("com.zaltatro.viper.update_fav_btn_state");
        iFilter.addAction("com.zaltatro.viper.action.buy_music_success");
        BroadcastUtils.registerLocal(listChangeReceiver, iFilter);
    }

    /**
     * Builds the adapter with a delete callback that goes to deleteAudio. It is run from
     * onViewCreated, and again from onMusicListLoaded if the adapter is still null.
     */
    private void initListAdapter() {
        adapter =
                new LocalMusicAdapter(this, getListDelegate().getListView(),
                        new Action1<LocalMusic>() {
                            @Override
                            public void call(LocalMusic music) {
                                deleteAudio(music);
                            }
                        }, activityIndex);

        // Expanded-row buttons behave the same in search results and in the main list.
        getSearchDelegate().getSearchAdapter().setActionButtonClickListener(this.itemClickListener);
        // Each data change then passes through dataSetObserver, which announces non-empty lists.
        adapter.registerDataSetObserver(dataSetObserver);
        adapter.setActionButtonClickListener(this.itemClickListener);
        getListDelegate().setAdapter(adapter);
    }

    protected void initViews() {
        // onViewCreated already runs this; a subclass's call must not add the header and footer twice.
        if (viewsReady) {
            return;
        }
        viewsReady = true;
        emptyScanLayout = findViewById(R.id.empty_scan_layout);
        contentView = findViewById(R.id.content);
        getListDelegate().getListView().setHeaderDividersEnabled(false);
        getListDelegate().getListView().setDivider(null);

        // The random-play header bar doubles as the default playingBar and receives the play-mode
        // group for the local music path.
        randomPlayBar = findViewById(R.id.list_common_bar_header_randomplay);
        getPlayModeDelegate().bindModeGroupWithArrow(randomPlayBar, MediaPathConstants.localMusicPath);
        playingBar = randomPlayBar;

        // The play-all button is optional in the layout, so it is wired only when present.
        View localBtn = findViewById(R.id.local_music_play_btn);
        if (localBtn != null) {
            localBtn.setVisibility(View.VISIBLE);
            localBtn.setOnClickListener(this);
        }

        getEditModeDelegate().initViews();
        editModeBar = findViewById(R.id.list_common_bar_header_editmode);
        editModeBar.setOnClickListener(this);

        loadingBar = findViewById(R.id.loading_bar);

        // The footer shows the song count and the header holds the empty view, which starts
        // hidden; both are inflated without a parent and attached to the list.
        footerCountView = getLayoutInflater((Bundle) null).inflate(R.layout.list_footer_count_text, null);
        emptyHeaderView = getLayoutInflater((Bundle) null).inflate(R.layout.kg_localmusic_tab_head_empty_layout, null);
        emptyView = emptyHeaderView.findViewById(R.id.my_local_empty_view);
        emptyView.setVisibility(View.GONE);
        getListDelegate().getListView().addHeaderView(emptyHeaderView);
        getListDelegate().getListView().addFooterView(footerCountView);
        countView = (TextView) findViewById(R.id.count_view);
        // countView must exist before the first count text is written.
        updateCountText();
        findViewById(R.id.go_netbill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.LOCAL_GO_NETBILL)
                        .setSource(getSourcePath()));

                startFragment(DiscoveryMainFragment.class, null);
            }
        });
        // Opens the scan screen with a source label so that screen can attribute the visit.
        findViewById(R.id.scan_song).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.LOCAL_SCAN_SONG));
                Intent intent = new Intent(BaseLocalMusicListFragment.this.getContext(), ScanTypeFragment.class);
                intent.putExtra("key_scan_source_path", "本地音乐-扫描页面-点击开始扫描");
                startActivity(intent);
            }
        });

        // Holder for the singer-library entry views; the name view is selected so its text can
        // scroll as a marquee.
        singerLibViews = new SingerLibViews();
        singerLibViews.itemView = findViewById(R.id.enter_singer_lib_item);
        singerLibViews.icon = (KGImageView) findViewById(androidx.media.R.id.icon);
        singerLibViews.nameView = (TextView) findViewById(R.id.line2);
        singerLibViews.nameView.setSelected(true);

        getTitleDelegate().setSearchVisible(true);
        getEditModeDelegate().setSearchVisible(true);
        // The search button in the edit bar switches this page into local search and then calls
        // the subclass hook.
        getEditModeDelegate().setSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterLocalSearchMode();
                onLoadHook();
            }
        });
        getListDelegate().getListView().setOnScrollListener(new ScrollListener());

        // Runs last, once every view it could read has been set up.
        reportPageStatistics();
    }

    /**
     * Touch scrolling hides the keyboard in search mode. Outside edit and search mode, every
     * scroll state change also tells the location view whether the list is moving and updates it
     * with the visible songs.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    scrolling = true;
                    if (getSearchDelegate() != null && getSearchDelegate().isSearchMode()) {
                        getSearchDelegate().hideKeyboard();
                    }
                    break;
                default:
                    break;
            }
            if (!getEditModeDelegate().isEditing() && !inSearchMode) {

                if (scrollState == SCROLL_STATE_IDLE) {
                    localLocationDelegate.setScrolling(false);
                } else {
                    localLocationDelegate.setScrolling(true);
                }
                getLocationViewDeleagate().updateLocation(adapter.getVisibleMusic());
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Remembered for scrollToPlayingItem, which needs the first visible row and the number
            // of visible rows.
            playingItemIndex = firstVisibleItem;
            lastVisibleCount = visibleItemCount;
        }

    }

    /**
     * Called once at the end of initViews.
     */
    protected abstract void reportPageStatistics();

    /**
     * Called after the edit bar's search button has switched the page into search mode.
     */
    protected abstract void onLoadHook();

    /**
     * Runs on the work looper when workHandler gets message 2, e.g. after a local_audio_change
     * broadcast.
     */
    protected abstract void loadInitialData();

    /**
     * Called from turnToEditMode, only when the page is not in search mode.
     */
    protected abstract void enterEditMode();

    /**
     * Toggles the song in the favorites playlist: if its hash is already in the list it is
     * removed, otherwise it is added through CloudFavoriteTool. A null song is ignored.
     */
    public void addToFavorite(LocalMusic song) {
        if (song == null) {
            return;
        }

        // 取到我喜欢歌单
        Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        // With no logged-in user (id 0) or no playlist found by name, the playlist with id 1 is
        // used instead; if that is also missing, nothing happens.
        if (UserVipHelper.getLoginUserId() == 0L || playlist == null) {
            playlist = KGPlayListDao.getPlaylistById(1L);
        }
        if (playlist != null) {
            // 如果已经喜欢
            boolean added = PlaylistSongDao.countByHash(playlist.getPlaylistId(), song.getHash()) > 0;
            // 已经喜欢－>取消喜欢
            if (added) {
                // The stored entry is looked up again because removal needs the playlist record,
                // not the LocalMusic.
                KGPlaylistMusic playlistSong = PlaylistSongDao.findByHash(playlist.getPlaylistId(), song.getHash());

                if (playlistSong != null) {
                    List<KGPlaylistMusic> favSongList = new ArrayList<KGPlaylistMusic>();
                    favSongList.add(playlistSong);
                    boolean succeed = CloudFavoriteTool.getInstance().removeFromPlaylist(getContext(), favSongList, playlist.getPlaylistId(), false);
                    // Only on success are the rows redrawn, and for list type 1 the song's
                    // playlist download is removed as well.
                    if (succeed) {
                        if (playlist.getListType() == 1) {
                            DownloadManager.getInstance().removePlaylistDownload(playlistSong.getHash(), playlist.getPlaylistId());
                        }
                        adapter.notifyDataSetChanged();
                        if (getSearchDelegate().isSearchMode()) {
                            getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                        }
                    }
                }
            } else {// 未喜欢过
                List<LocalMusic> tempList = new ArrayList<LocalMusic>();
                tempList.add(song);
                CloudFavoriteTool.getInstance().addToPlaylist(true, tempList, playlist, false, true, null, "BaseLocalMusicListFragment_PLAYING",
                        false, getContext().getMusicFeesDelegate());
            }
        }
    }

    /**
     * When more songs were loaded than are counted locally, the two-number text shows both parts;
     * e.g. totalCount 12 and localCount 10 give the values 10 and 2. Otherwise only localCount is
     * shown.
     */
    private void updateCountText() {
        if (totalCount > localCount) {
            countView.setText(this.getContext().getString(R.string.local_music_count_2, localCount, totalCount - localCount));
        } else {
            countView.setText(this.getContext().getString(R.string.local_music_count, localCount));
        }
    }

    /**
     * Redraws at most once per 500 ms burst: the time is stored on every call with refresh true,
     * even a skipped one. E.g. calls at 0, 300 and 600 ms redraw only at 0, because each later gap
     * is 300 ms. A false refresh does nothing.
     */
    private void notifyAdapterThrottled(boolean refresh) {
        if (adapter != null && refresh) {
            if (System.currentTimeMillis() - lastRefreshTime > 500) {
                adapter.notifyDataSetChanged();
            }
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * Remembers the visibility of the encrypted-song bar, header bar, match view and footer so
     * restoreHeaderState can put back exactly what was shown before search.
     */
    protected void saveHeaderState() {
        this.getEncryptSongBarDelegate().saveState();
        headerBarVisibility = findViewById(R.id.common_list_header_bar).getVisibility();
        matchViewVisibility = findViewById(R.id.match_view).getVisibility();
        footerVisibility = footerCountView.getVisibility();
    }

    protected void restoreHeaderState() {
        this.getEncryptSongBarDelegate().restoreState();
        findViewById(R.id.common_list_header_bar).setVisibility(headerBarVisibility);
        findViewById(R.id.match_view).setVisibility(matchViewVisibility);
        footerCountView.setVisibility(footerVisibility);
    }

    /**
     * Saves the header state before hiding the bars, so exiting search restores the state from
     * before it. The edit-mode bar is hidden here but is not part of the saved state.
     */
    protected void enterLocalSearchMode() {
        inSearchMode = true;
        saveHeaderState();
        getLocationViewDeleagate().hide();
        getSearchDelegate().enterSearch();
        findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
        findViewById(R.id.match_view).setVisibility(View.GONE);
        findViewById(R.id.common_list_editmodebar_id).setVisibility(View.GONE);
        if (DebugLog.DEBUG) {
            DebugLog.debug("liming", "enterLocalSearchMode");
        }
        footerCountView.setVisibility(View.GONE);
        onEmptyHook();
    }

    /**
     * The keyboard is hidden and the bars restored before inSearchMode is cleared; onExtraHook
     * then runs in normal mode, and the location view is shown again if search hid it.
     */
    protected void exitLocalSearchMode() {
        hideSoftInput();
        restoreHeaderState();
        inSearchMode = false;
        onExtraHook();
        if (getLocationViewDeleagate().isHidden()) {
            getLocationViewDeleagate().show();
        }
    }

    /**
     * Applies a rename broadcast: the first visible song with this local id gets the new name and
     * the list refreshes. If search results are showing, the matching result is removed, the name
     * is set on the entry from the result data, and that data is set back and refreshed.
     */
    private void renameMusic(long audioId, final String newName) {
        // 修改原始列表
        if (adapter != null) {
            ArrayList<LocalMusic> data = adapter.getVisibleMusic();
            // Without visible data there is nothing to rename, and the search results are not
            // touched either.
            if (data == null) {
                return;
            }

            for (LocalMusic song : data) {
                if (song.getLocalId() != audioId) {
                    continue;
                }
                // A null new name only refreshes the lists.
                if (newName != null) {
                    song.getKGFile().setMusicName(newName);
                }
                break;
            }
            getListDelegate().refreshAdapter(adapter);
        }
        if (getSearchDelegate().isResultShown()) {
            if (getSearchDelegate().getSearchAdapter() == null) {
                return;
            }
            ArrayList<LocalMusic> data = getSearchDelegate().getSearchAdapter().getDataCopy();
            for (LocalMusic song : data) {
                if (song.getLocalId() != audioId) {
                    continue;
                }
                getSearchDelegate().getSearchAdapter().removeItem(audioId);
                if (newName != null) {
                    song.getKGFile().setMusicName(newName);
                }
                break;
            }
            getSearchDelegate().getSearchAdapter().setData(data);
            getListDelegate().refreshAdapter((BaseAdapter) getSearchDelegate().getSearchAdapter());
        }
    }

    protected abstract void onEmptyHook();

    /**
     * Dispatches on the broadcast action. The branches run on the thread that delivers local
     * broadcasts and work on the adapter and delegates directly.
     */
    private final BroadcastReceiver listChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.zaltatro.android.music.listchanged".equals(action) ||
                    "com.zaltatro.android.music.playbackend".equals(action)) {

            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)
                    || "com.zaltatro.framework.mymusic.cloudtool.fixmusic.hash_calculated".equals(action)) {
                // A local audio change or computed hash first runs the subclass refresh hook and
                // then reloads through loadInitialData on the work looper.
                onRefreshPage();
                notifyAdapterThrottled(false);
                // Message 2 runs loadInitialData on the worker thread. workHandler is null once
                // the view is destroyed.
                if (workHandler != null) {
                    workHandler.sendEmptyMessage(2);
                }
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                // sendEmptyMessage leaves arg1 at 0, so after login WorkHandler calls
                // loadClassificationData with flag false.
                if (workHandler != null) {
                    workHandler.sendEmptyMessage(1);
                }
            } else if ("com.zaltatro.viper.song.change.name.success".equals(action)) {
                // The song id defaults to Long.MIN_VALUE when the extra is missing.
                long audioId = intent.getLongExtra("_id", Long.MIN_VALUE);
                String newName = intent.getStringExtra("musicname");
                renameMusic(audioId, newName);
            } else if ("com.zaltatro.viper.action.update_local_audio_list".equals(action)
                    || "com.zaltatro.viper.action.ACTION_CLEAR_NAVIGATION_LOCAL_MUSIC_NEW_BUBBLE".equals(action)) {
                adapter.notifyDataSetChanged();
            } else if (getSearchDelegate().getSearchAdapter() != null && "com.zaltatro.viper.delete_audio_over".equals(action)) {
                // A missing id extra reads as -1 and is skipped.
                long id = intent.getLongExtra("_id", -1L);
                if (id != -1L) {
                    getSearchDelegate().removeById(id);
                    // LocalMusicAdapter.setSelectedIds takes the songs with these ids out of the list.
                    adapter.setSelectedIds(new long[]{id});
                }
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                String tag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
                String name = intent.getStringExtra("android.intent.action.cloudmusic.success.playlistname");
                // Only a success for the favorites playlist name redraws rows, so heart icons
                // track the new state.
                if ("我喜欢".equals(name)) {
                    adapter.notifyDataSetChanged();
                    if (getSearchDelegate().isSearchMode()) {
                        getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                    }
                    "BaseLocalMusicListFragment_PLAYING".equals(tag);
                }
            } else if ("com.zaltatro.viper.update_audio_list".equals(action)) {
                adapter.notifyDataSetChanged();
                if (getSearchDelegate().isSearchMode()) {
                    getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                }
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // A new song starts: both stats flags reset so reportViewStats may trace the
                // exposure again for it.
                metaStatsReported = false;
                metaStatsPending = false;
                reportViewStats();
                // If the song changed by other means, the list scrolls to it; after a row click or
                // during search, needsRefresh or inSearchMode route to a plain redraw instead.
                if (!inSearchMode && !needsRefresh) {
                    getLocationViewDeleagate().locate(adapter.getVisibleMusic(), true, false, getSourcePath(), false);
                } else {
                    adapter.notifyDataSetChanged();
                }
                adapter.setNeedLocate(true);
                needsRefresh = false;
                if (getSearchDelegate().isSearchMode()) {
                    getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                }
            } else if ("com.zaltatro.viper.action.buy_music_success".equals(action)) {
                checkMusicFeesAndShow();
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                // A cached search snapshot whose query equals this class's name opens the
                // add-to-playlist dialog with its songs; the cache is then cleared so the dialog
                // opens once.
                SearchResultCache.SearchSnapshot snapshot = SearchResultCache.getInstance().getCachedResult();
                if (snapshot != null && snapshot.getQuery().equals(BaseLocalMusicListFragment.this.getClass().getName())) {
                    CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), snapshot.getSongs(), -1L, new CloudDialogCallback() {
                        @Override
                        public void onComplete() {
                        }
                    }, "BaseLocalMusicListFragment");
                    SearchResultCache.getInstance().clearCachedResult();
                }
            } else if ("com.zaltatro.viper.update_fav_btn_state".equals(intent.getAction())) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (getSearchDelegate().isSearchMode()) {
                    getSearchDelegate().getSearchAdapter().notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * stopped and active follow the lifecycle; reportViewStats reads active.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.stopped = false;
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.stopped = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
    }

    /**
     * Announces list changes to other components only when the adapter holds at least one song.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = adapter == null ? 0 : adapter.getDataCount();
            if (count > 0) {
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.audio_list_changed"));
            }
        }

        @Override
        public void onInvalidated() {
        }
    };

    /**
     * @param firstVisibleItem 包含headerView的index
     */
    private void scrollToPlayingItem(final int firstVisibleItem) {
        // Scrolls only when the playing row is near an edge, using the first visible row and
        // visible count saved by onScroll. E.g. first visible 5 and 10 visible: position 3 gives
        // 4, at most 5, so row 4 goes to the top; position 12 gives 13, at least 5+10-2, so row 13
        // sits 126dp above the list bottom; position 8 does not scroll.
        if (adapter != null && adapter.getDataCount() > 0) {
            int listviewheight = getListDelegate().getListView().getHeight();
            int playBarHeight = DeviceUtils.dpToPx(getContext(), 126f);

            if (firstVisibleItem + 1 <= playingItemIndex) {
                getListDelegate().getListView().setSelection(firstVisibleItem + 1);
                if (DebugLog.DEBUG) {
                    DebugLog.error("BaseLocalMusicListFragment", "playingItem is up");
                }
            } else if (firstVisibleItem + 1 >= playingItemIndex + lastVisibleCount - 2) {
                getListDelegate().getListView().setSelectionFromTop(firstVisibleItem + 1, listviewheight - playBarHeight);
                if (DebugLog.DEBUG) {
                    DebugLog.error("BaseLocalMusicListFragment", "playingItem is bottom");
                }
            } else {
                if (DebugLog.DEBUG) {
                    DebugLog.error("BaseLocalMusicListFragment", "playingItem is middle");
                }
            }
        }
    }

    /**
     * Runs on the looper passed in; message 1 reloads classification data with flag true only when
     * arg1 is 1, and message 2 reloads initial data.
     */
    public class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message paramAnonymousMessage) {
            switch (paramAnonymousMessage.what) {
                case 1: // 用户登录
                    BaseLocalMusicListFragment.this.loadClassificationData(BaseLocalMusicListFragment.this.getArguments(), paramAnonymousMessage.arg1 == 1);
                    break;
                case 2:
                    BaseLocalMusicListFragment.this.loadInitialData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Carries the worker-side requests whose codes are listed in handleMessage2.
     */
    protected class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            BaseLocalMusicListFragment.this.handleMessage2(msg);
        }

    }

    /**
     * waitForFragmentFirstStart runs before posting. The list goes as message 7 with the two flags
     * in arg1 and arg2, and WeakUiHandler turns it into onMusicListLoaded on the main thread.
     */
    protected void sendMusicListMessage(MusicListHolder songList, boolean hasLocalMusic, boolean is_new) {
        waitForFragmentFirstStart();
        if (uiHandler != null) {
            Message m = new Message();
            m.what = 7;
            m.obj = songList;
            m.arg1 = hasLocalMusic ? 1 : 0;
            m.arg2 = is_new ? 1 : 0;
            uiHandler.sendMessage(m);
        }
    }

    /**
     * Puts a freshly loaded list into the adapter on the main thread, then updates counts, edit
     * selection, the encrypted-song bar and the exposure stats.
     */
    protected void onMusicListLoaded(MusicListHolder songList) {
        if (adapter == null) {
            initListAdapter();
        } else {
            adapter.setData(songList.getList());
            // An open invalid-music page is given the adapter's cached list so it stays in step.
            if (AbsInvalidMusicFragment.isShowing()) {
                EventBus.getDefault().post(new InvalidMusicEvent(adapter.getCachedLocalList()));
            }
        }
        adapter.setSortType(getSortType());

        // In edit mode the stored ids are mapped to their new positions, so the selection follows
        // the songs: id 42 moving from position 3 to 5 is reselected at 5.
        if (getEditModeDelegate().isEditing()) {
            long[] selectedIds = LoginManager.getSelectedIds();
            int[] indexes = adapter.getPositionsOfIds(selectedIds);
            LoginManager.clearSelection();
            LoginManager.selectAll(indexes, selectedIds);
        }
        // The raw list size becomes totalCount and the adapter's count becomes localCount, so
        // updateCountText can show both when they differ.
        if (adapter.getDataCount() > 0) {
            onCountAndTotalLoaded(songList.getList().size(), adapter.getDataCount());
        } else {
            onNoMusic();
        }
        getEncryptSongBarDelegate().refresh();
        // Posted so the stats run after the current main-thread work has finished.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                reportViewStats();
            }
        });
    }

    /**
     * On an io thread, sends the song-expose trace when the page is active, the source path is
     * non-empty, a song in this list is playing and no trace has been sent for this song yet. The
     * subscription is kept in requestManager for clearing.
     */
    private void reportViewStats() {
        Subscription s = Observable.just(Observable.empty()).subscribeOn(Schedulers.io()).subscribe(new Action1<Observable<Object>>() {
            @Override
            public void call(Observable<Object> e) {

                String source = getCurrentSourcePath();
                if (active && !TextUtils.isEmpty(source)) {
                    if (adapter.getPlayingPosition() >= 0 && !metaStatsReported) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.EXPAND_SONG_EXPOSE).setSource(source));
                        metaStatsReported = true;
                    }
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        });
        requestManager.add(s);
    }

    protected abstract void loadClassificationData(Bundle arguments, boolean flag);

    /**
     * Hook for subclasses, called before the reload a local_audio_change broadcast triggers; empty
     * by default.
     */
    protected void onRefreshPage() {
    }

    /**
     * The receiver is unregistered and each handler emptied and nulled, so late broadcasts and
     * worker replies find null and stop.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        BroadcastUtils.unregisterReceiver(listChangeReceiver);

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

    /**
     * Every header click except random play is reported by id before the switch handles it.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.list_common_bar_header_randomplay) {
            ClickEventTrace.reportHeaderIndex(view.getId(), getContext(), 0);
        }
        switch (view.getId()) {
            case R.id.list_common_bar_header_randomplay:
                // Random play starts a random song from the whole list and scrolls the list to the
                // first row that findFirstSameIndex gives for it; an empty list shows a toast.
                LocalMusic[] songs = adapter.getAllMusicArray();
                if (songs != null && songs.length > 0) {
                    UserVipHelper.setChargeSourcePath("本地音乐");
                    Random random = new Random();
                    int nextInt = 0;
                    if (songs.length != 0) {
                        nextInt = random.nextInt(songs.length);
                    }
                    PlaybackServiceUtil.playAll(getContext(), songs, nextInt, -1L, getPagePath(), getContext().getMusicFeesDelegate(), true);
                    int index = adapter.findFirstSameIndex(nextInt);
                    getListDelegate().getListView().setSelection(index);
                } else {
                    this.showToast(R.string.emptyplaylist);
                }

                break;

            case R.id.list_common_bar_header_editmode:
                if (tabIndex == 4) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(this.getContext(), EasyTraceIds.LOCAL_EDIT_MODE));
                }
                turnToEditMode();

                break;
            case R.id.local_music_play_btn:
                // Play-all plays only songs whose file exists; each file gets this page's source
                // path and sort type.
                ArrayList<LocalMusic> listData = adapter.getDataCopy();
                if (listData.size() > 0) {
                    Iterator<LocalMusic> iterator = listData.iterator();
                    while (iterator.hasNext()) {
                        LocalMusic _tmp = iterator.next();
                        if (!_tmp.isFileExist()) {
                            iterator.remove();
                        }
                    }
                    KGFile[] playlis = new KGFile[listData.size()];

                    for (int fileIndex = 0; fileIndex < listData.size(); fileIndex++) {
                        playlis[fileIndex] = listData.get(fileIndex).getKGFile();
                        if (playlis[fileIndex] != null) {
                            playlis[fileIndex].setSourcePath(getSourcePath());
                            playlis[fileIndex].setSource(getSortType());
                        }
                    }
                    // 没有可播放资源的话需返回
                    if (playlis.length == 0) {
                        // Every file was missing, so nothing is played.
                        return;
                    }

                    // 处于随机播放模式时，随机一个初始播放索引
                    final int startIndex = PlayModeSetting.getInstance().getPlayMode() == 3
                            ? new Random().nextInt(playlis.length) : 0;
                    // Start at index 0 unless the play mode gives a random start index.
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCAL_PLAY_ALL));
                    PlaybackServiceUtil.playAll(getContext(), playlis, startIndex, -1L, getPagePath(), getContext().getMusicFeesDelegate(), true);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Re-applies the divider settings that initViews sets.
     */
    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
        getListDelegate().getListView().setDivider(null);
        getListDelegate().getListView().setDividerHeight(0);
    }

    /**
     * Rows read skin colors when they are drawn, so a full skin change redraws them.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null list or a destroyed view drops the update; otherwise message 8 applies it through
     * updateMusicList on the main thread.
     */
    protected void sendListToHandler(ArrayList<LocalMusic> newList) {
        if (newList == null) {
            return;
        }
        if (uiHandler == null) {
            return;
        }

        Message message = uiHandler.obtainMessage(8);
        message.obj = newList;
        uiHandler.sendMessage(message);
    }

    /**
     * Unlike onMusicListLoaded, only localCount is updated here; totalCount keeps its last value.
     */
    protected void updateMusicList(final ArrayList<LocalMusic> newList) {
        adapter.setData(newList);
        if (adapter.getDataCount() > 0) {
            onCountLoaded(adapter.getDataCount());
        } else {
            onNoMusic();
        }
    }

    protected abstract void saveSortOrder(Context context, int type, int index);

    /**
     * Outside search mode, switches the page to edit mode: the subclass enters edit mode, the
     * location view and header bar hide, and the edit delegate gets source, source type, title,
     * adapter and list. The host activity must be a MediaActivity for the footer listener to be
     * set.
     */
    @Override
    public void turnToEditMode() {
        UserVipHelper.setChargeSourcePath("本地音乐");
        if (!this.inSearchMode) {
            enterEditMode();
            getLocationViewDeleagate().hide();
            findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
            getEditModeDelegate().setSource(MediaPathConstants.localMusicPath);
            getEditModeDelegate().setSourceType(25);
            // Cloud actions are enabled for cloud mode 0 or 3, or when the current cloud state is
            // 1.
            if (MusicCloudManager.getCloudMode() == 0 || MusicCloudManager.getCloudMode() == 3
                    || MusicCloudManager.getInstance().getCurrentState() == 1) {
                getEditModeDelegate().setCloudEnabled(true);
            } else {
                getEditModeDelegate().setCloudEnabled(false);
            }
            getEditModeDelegate().setPlaylistTitle(getArguments().getString("title_key"));
            getEditModeDelegate().bindAdapter(adapter, getListDelegate().getListView());
            ((MediaActivity) getActivity()).getEditModeWindow().setListener(editModeBarListener);
        }
    }

    /**
     * Listens to the edit-mode footer: it gathers the selected songs, marks the pressed view with
     * whether a forced delete applies, handles upload locally, and then forwards the click to the
     * delegate's own listener.
     */
    private EditModeFooter.Listener editModeBarListener = new EditModeFooter.Listener() {
        @Override
        public void onButtonClick(View v) {
            int[] positions = LoginManager.getSelectedPositions();
            List<LocalMusic> selectList = new ArrayList<LocalMusic>();
            // canForce stays true only if no selected song has its file on disk; e.g. three
            // selected with one existing gives false, and an empty selection keeps true.
            boolean canForce = true;
            for (int pos : positions) {
                LocalMusic tmp = adapter.getMusic(pos);
                if (tmp != null) {
                    selectList.add(tmp);
                    if (tmp.isFileExist()) {
                        canForce = false;
                    }
                }
            }
            v.setTag(R.id.tag_local_dialog_delete, Boolean.valueOf(canForce));

            if (v.getId() == R.id.btn_upload_to_cloud) {
                if (selectList.isEmpty()) {
                    // 没有可上传的
                    showToast(R.string.kg_musiccloud_select_music_first);
                    return;
                }
                // 上传本地到云盘
                uploadToCloud(selectList);
            }

            // The delegate's listener also receives the upload click after the local handling
            // above.
            if (getEditModeDelegate() != null && getEditModeDelegate().getEditModeBarListener() != null) {
                getEditModeDelegate().getEditModeBarListener().onButtonClick(v);
            }
        }

        @Override
        public void onHidden() {
            // When the footer hides, the location view that edit mode hid comes back.
            if (getEditModeDelegate() != null && getEditModeDelegate().getEditModeBarListener() != null) {
                getEditModeDelegate().getEditModeBarListener().onHidden();
            }
            if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isHidden()) {
                getLocationViewDeleagate().show();
            }
        }
    };

    private int totalCount = 0;
    /**
     * The first showContentView scrolls to the playing song once; later loads leave the scroll
     * position alone.
     */
    private boolean locationLoaded = false;

    /**
     * Used after a list update via message 8: dismisses the dialog, stores the count and shows the
     * list.
     */
    protected void onCountLoaded(int paramInt) {
        dismissProgressDialog();
        localCount = paramInt;
        updateCountText();
        getListDelegate().refreshAdapter(adapter);
        showContentView();
    }

    /**
     * Used after a full load; total is the raw list size and paramInt the adapter's count.
     */
    protected void onCountAndTotalLoaded(int total, int paramInt) {
        dismissProgressDialog();
        localCount = paramInt;
        this.totalCount = total;
        updateCountText();
        getListDelegate().refreshAdapter(adapter);
        showContentView();
    }

    /**
     * Shows the list and hides the placeholder and spinner; in search mode the header, match and
     * edit bars stay hidden so a reload does not reveal them.
     */
    protected void showContentView() {
        contentView.setVisibility(View.VISIBLE);
        hideContentPlaceholder();
        hideSpinner();
        if (inSearchMode) {
            findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
            findViewById(R.id.match_view).setVisibility(View.GONE);
            findViewById(R.id.common_list_editmodebar_id).setVisibility(View.GONE);
        }

        if (!locationLoaded) {
            getLocationViewDeleagate().locate(adapter.getVisibleMusic(), true, true, getSourcePath(), false);
            locationLoaded = true;
        }
    }

    protected void showEmptyState() {
        // With no songs, edit mode is left and the selection cleared so none refer to rows that
        // are gone; then the scan prompt shows and the location view hides.
        hideContent();
        hideSpinner();
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
            getEditModeDelegate().exitEditMode();
        }
        onResetState();
        emptyScanLayout.setVisibility(View.VISIBLE);
        if (getLocationViewDeleagate() != null) {
            getLocationViewDeleagate().hide();
        }
    }

    /** The edit bar's title shows how many songs are selected. */
    protected void updateSelectionCount(int count) {
        // Skipped when the edit-mode delegate is not enabled.
        if (getEditModeDelegate() != null) {
            getEditModeDelegate().updateTitleCount(adapter.getCount(), count);
        }
    }

    /** Nothing stays selected and edit mode is left; runs when the list has no songs left. */
    protected void onResetState() {
        // The selection is cleared before leaving edit mode.
        LoginManager.clearSelection();
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
            getEditModeDelegate().exitEditMode();
        }
    }

    protected void showLoadingSpinner() {
        // The spinner replaces both the content and the placeholder while loading.
        loadingBar.setVisibility(View.VISIBLE);
        hideContentPlaceholder();
        hideContent();
    }

    protected void hideSpinner() {
        loadingBar.setVisibility(View.GONE);
    }

    protected void hideContent() {
        contentView.setVisibility(View.GONE);
    }

    protected void hideContentPlaceholder() {
        // Hiding the placeholder also hides the encrypted-song bar.
        this.getEncryptSongBarDelegate().setBarVisible(false);
        emptyScanLayout.setVisibility(View.GONE);
    }

    protected void onNoMusic() {
        // An empty list resets localCount to 0 before the empty state appears.
        dismissProgressDialog();
        localCount = 0;
        updateCountText();
        showEmptyState();
    }

    /**
     * Runs on the work looper. Each case does its slow work and answers WeakUiHandler with a
     * paired code, first removing any pending reply with that code so only the newest is applied.
     */
    protected void handleMessage2(Message message) {
        switch (message.what) {
            case 10: {
                // Matches a local song online for download. The reply is message 24: arg1 0 with
                // the song when its cloud status is 1, arg1 1 when it is 2, arg1 2 when it is 0,
                // and arg1 1 when nothing matched.
                LocalMusic localMusic = (LocalMusic) message.obj;

                LocalMusic kgSong = CloudToolHelper.matchOnline(localMusic);
                if (kgSong != null) {
                    // The status is read again after the fix, so the reply follows the fixed
                    // song's status.
                    if (kgSong.getCloudStatus() == 2) {
                        kgSong = new MusicFixer().fix(kgSong);
                    }
                    if (uiHandler != null) {
                        // The local original id and the page's sort type are carried over to the
                        // online record.
                        kgSong.setOriginalId(localMusic.getOriginalId());
                        kgSong.setSourceType(getSortType());

                        if (kgSong.getCloudStatus() == 1) {
                            this.uiHandler.removeMessages(24);
                            this.uiHandler.obtainMessage(24, 0, 0, kgSong).sendToTarget();
                        } else if (kgSong.getCloudStatus() == 2) {
                            this.uiHandler.removeMessages(24);
                            this.uiHandler.obtainMessage(24, 1, 0, new LocalMusic()).sendToTarget();
                        } else if (kgSong.getCloudStatus() == 0) {
                            this.uiHandler.removeMessages(24);
                            this.uiHandler.obtainMessage(24, 2, 0, new LocalMusic()).sendToTarget();
                        }
                    }
                } else {
                    if (uiHandler != null) {
                        this.uiHandler.removeMessages(24);
                        this.uiHandler.obtainMessage(24, 1, 0, kgSong).sendToTarget();
                    }
                }
                break;
            }

            case 12: {
                // Search on a snapshot of the adapter data; arg1 picks text search (1) or letter
                // search (0). Each song is added at most once, from the first field pair that
                // contains the keyword.
                ArrayList<LocalMusic> listData = adapter.getDataCopy();
                ArrayList<LocalMusic> tmpData = new ArrayList<LocalMusic>();
                String keyword = (String) message.obj;
                switch (message.arg1) {
                    // Text search compares the lowercased keyword with the lowercased display
                    // title and singer, then the origin pair, then the main pair.
                    case 1:// 搜索歌名
                        for (LocalMusic item : listData) {
                            if (item != null && item.getKGFile() != null) {
                                String title = item.getKGFile().getTrackName();
                                if (!TextUtils.isEmpty(title)) {
                                    title = title.toLowerCase();
                                }
                                String singer = item.getKGFile().getArtistName();
                                if (!TextUtils.isEmpty(singer)) {
                                    singer = singer.toLowerCase();
                                }

                                String orgintitleHash = item.getKGFile().getOriginTitle();
                                if (!TextUtils.isEmpty(orgintitleHash)) {
                                    orgintitleHash = orgintitleHash.toLowerCase();
                                }
                                String maintitleHash = item.getKGFile().getMainTitle();
                                if (!TextUtils.isEmpty(maintitleHash)) {
                                    maintitleHash = maintitleHash.toLowerCase();
                                }
                                String orginSingerHash = item.getKGFile().getOriginSinger();
                                if (!TextUtils.isEmpty(orginSingerHash)) {
                                    orginSingerHash = orginSingerHash.toLowerCase();
                                }
                                String maintSingerHash = item.getKGFile().getMainSinger();
                                if (!TextUtils.isEmpty(maintSingerHash)) {
                                    maintSingerHash = maintSingerHash.toLowerCase();
                                }

                                // Display title and singer are checked first; their highlight is
                                // built by the four-argument highlightTitles, which never rejects
                                // a song.
                                if ((!TextUtils.isEmpty(title) && title.contains(keyword)) || (!TextUtils.isEmpty(singer) && singer.contains(keyword))) {
                                    boolean result = highlightTitles(item, keyword, title, singer);
                                    if (result) {
                                        tmpData.add(item);
                                    }
                                } else if ((!TextUtils.isEmpty(orgintitleHash) && orgintitleHash.contains(keyword)) ||
                                        (!TextUtils.isEmpty(orginSingerHash) && orginSingerHash.contains(keyword))) {
                                    boolean result = highlightTitles(item, keyword, orgintitleHash, orginSingerHash, true);
                                    if (result) {
                                        tmpData.add(item);
                                    }
                                } else if ((!TextUtils.isEmpty(maintitleHash) && maintitleHash.contains(keyword)) ||
                                        (!TextUtils.isEmpty(maintSingerHash) && maintSingerHash.contains(keyword))) {
                                    boolean result = highlightTitles(item, keyword, maintitleHash, maintSingerHash, false);
                                    if (result) {
                                        tmpData.add(item);
                                    }
                                }
                            }
                        }
                        break;
                    case 0:// 字母搜索
                        // Letter search checks the origin pinyin pair before the main pinyin pair;
                        // the keyword is used as typed.
                        for (LocalMusic item : listData) {
                            if (item != null && item.getKGFile() != null) {
                                String pinyin = item.getKGFile().getMainTitlePinyin();
                                String fingerpinyin = item.getKGFile().getMainSingerPinyin();
                                String originPinyin = item.getKGFile().getOriginTitlePinyin();
                                String maintPinyin = item.getKGFile().getOriginSingerPinyin();

                                if ((!TextUtils.isEmpty(originPinyin) && originPinyin.contains(keyword)) ||
                                        (!TextUtils.isEmpty(maintPinyin) && maintPinyin.contains(keyword))) {
                                    boolean result = highlightTitles(item, keyword, originPinyin, maintPinyin, true);
                                    if (result) {
                                        tmpData.add(item);
                                    }
                                } else if ((!TextUtils.isEmpty(pinyin) && pinyin.contains(keyword)) ||
                                        (!TextUtils.isEmpty(fingerpinyin) && fingerpinyin.contains(keyword))) {
                                    boolean result = highlightTitles(item, keyword, pinyin, fingerpinyin, false);
                                    if (result) {
                                        tmpData.add(item);
                                    }

                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Results go back as message 13 after 2 ms, replacing any pending result.
                Message msg = new Message();
                msg.what = 13;
                msg.obj = tmpData;
                WeakUiHandler handler = this.uiHandler;
                if (handler != null) {
                    handler.removeMessages(13);
                    handler.sendMessageDelayed(msg, 2);
                }
                break;
            }

            case 20: {
                // The playing position, or 0 without an adapter, goes back as message 21, where -1
                // hides the bottom bar and any other value shows it.
                LocalMusicAdapter tempAdapter = this.adapter;
                int pos = tempAdapter == null ? 0 : tempAdapter.getPlayingPosition();
                if (uiHandler != null) {
                    this.uiHandler.removeMessages(21);
                    this.uiHandler.obtainMessage(21, pos, 0).sendToTarget();
                }
                break;
            }

            case 22: {
                LocalMusicAdapter tempAdapter = this.adapter;
                // hasPlayingItem records whether a song in this list is playing; message 23 then
                // scrolls to it with the flag false.
                int pos = tempAdapter == null ? 0 : tempAdapter.getPlayingPosition();
                if (uiHandler != null) {
                    hasPlayingItem = pos >= 0;
                    this.uiHandler.removeMessages(23);
                    this.uiHandler.obtainMessage(23, pos, 0, false).sendToTarget();
                }
                break;
            }

            case 32: {
                // The accompaniment lookup runs here, off the main thread; message 30 then starts
                // recording or shows a toast.
                LocalMusic music = updateAccompanimentInfo((LocalMusic) message.obj);
                WeakUiHandler handler = this.uiHandler;
                if (handler != null) {
                    handler.removeMessages(30);
                    handler.obtainMessage(30, music).sendToTarget();
                }
                break;
            }

            case 33: {
                // The playing position goes back as message 34, where a position of 0 or more
                // scrolls only if that row is near an edge.
                int pos = 0;
                LocalMusicAdapter tempAdapter = this.adapter;
                if (tempAdapter != null) {
                    pos = tempAdapter.getPlayingPosition();
                }
                if (uiHandler == null) {
                    break;
                }
                this.uiHandler.removeMessages(34);
                this.uiHandler.obtainMessage(34, Integer.valueOf(pos)).sendToTarget();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Builds highlight spans through LocalMusicUtils from the song's display title and singer and
     * the field that matched. Returns false when neither text gets a span, which leaves the song
     * out of the results.
     */
    private boolean highlightTitles(LocalMusic item, String keyword, String title, String singer, boolean isOrigin) {
        List<SpannableString> spans = new ArrayList<SpannableString>();
        SpannableString titleSpan = LocalMusicUtils.highlightKeyword(item.getKGFile().getTrackName(), keyword, title, isOrigin);
        SpannableString singerSpan = LocalMusicUtils.highlightKeyword(item.getKGFile().getArtistName(), keyword, singer, isOrigin);
        if (titleSpan == null && singerSpan == null) {
            return false;
        }
        spans.add(titleSpan);
        spans.add(singerSpan);
        synchronized (highlightSpans) {
            highlightSpans.put(item.getLocalId(), spans);
        }
        return true;
    }

    /**
     * Highlights the first occurrence of the keyword in the lowercased title and singer in the
     * skin's headline color and always returns true. E.g. title hello world with keyword wor gets
     * a span over 6 to 9; an empty field stores a null slot so index 0 stays the title.
     */
    private boolean highlightTitles(LocalMusic item, String keyword, String title, String singer) {
        List<SpannableString> spans = new ArrayList<SpannableString>();
        if (!TextUtils.isEmpty(title)) {
            SpannableString spannableString = new SpannableString(title);
            if (title.contains(keyword)) {
                int pos = title.indexOf(keyword);
                spannableString.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)), pos, pos + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spans.add(spannableString);
        } else {
            spans.add(null);
        }
        if (!TextUtils.isEmpty(singer)) {
            SpannableString spannableString = new SpannableString(singer);
            if (singer.contains(keyword)) {
                int pos = singer.indexOf(keyword);
                spannableString.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)), pos, pos + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spans.add(spannableString);
        } else {
            spans.add(null);
        }
        synchronized (highlightSpans) {
            highlightSpans.put(item.getLocalId(), spans);
        }
        return true;
    }

    /**
     * Receives taps from the main list: a tap toggles selection in edit mode, and otherwise plays
     * the tapped song with the existing songs of this list as the queue.
     */
    private final ListDelegate.ListDelegateCallback listDelegateCallback = new ListDelegate.ListDelegateCallback() {
        @Override
        public void onItemMoreClick(int i) {
            if (!getEditModeDelegate().isEditing()) {
                adapter.openItemMenu(i);
            }
        }

        @Override
        public void onItemClick(ListView parent, View view, int firstVisiableItem, long position) {
            UserVipHelper.setChargeSourcePath("本地音乐");
            // The tapped position counts header rows, so they are subtracted to get the adapter
            // index.
            int index = firstVisiableItem - getListDelegate().getListView().getHeaderViewsCount();
            LocalMusic item = adapter.getMusic(index);
            if (getEditModeDelegate().isEditing()) {
                // Edit mode: the checkbox state decides select or unselect, select-all follows
                // whether every song is selected, and the title count updates.
                int headCount = parent.getHeaderViewsCount();
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                if (checkBox != null) {
                    if (checkBox.isChecked()) {
                        LoginManager.unselect(Integer.valueOf(firstVisiableItem - headCount), Long.valueOf(position));
                    } else {
                        LoginManager.select(Integer.valueOf(firstVisiableItem - headCount), Long.valueOf(position));
                    }
                    if (adapter.getDataCount() != LoginManager.getSelectedCount()) {
                        BaseLocalMusicListFragment.this.getEditModeDelegate().setAllChecked(false);
                    } else {
                        BaseLocalMusicListFragment.this.getEditModeDelegate().setAllChecked(true);
                    }
                    checkBox.toggle();
                }
                getEditModeDelegate().updateTitleCount(adapter.getDataCount(), LoginManager.getSelectedCount());
                return;
            }
            if (item == null) {
                return;
            }
            // A song whose file is gone opens the choose dialog instead of playing.
            if (!item.isFileExist()) {
                LocalMusicAdapter.showChooseDialog(item, BaseLocalMusicListFragment.this);
                return;
            } else {
                getListDelegate().refreshAdapter(adapter);
                // 点击的歌曲不是当前播放的歌曲
                if (!PlaybackServiceUtil.isCurrentSong(adapter.getMusic(index).getKGFile())) {
                    // Starting a different song leaves search and builds the queue from the
                    // existing files only, then finds the tapped song again by local id. E.g. [A
                    // missing, B, C] with C tapped at index 2 becomes [B, C] with play index 1.
                    getSearchDelegate().exitSearchMode();
                    ArrayList<LocalMusic> list = adapter.getDataCopy();
                    if (index < 0 || index >= list.size()) {
                        return;
                    }
                    long firstId = list.get(index).getLocalId();
                    KGFile[] playlist = null;
                    {
                        // only get local songs in list
                        Iterator<LocalMusic> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            LocalMusic _tmp = iterator.next();
                            if (!_tmp.isFileExist()) {
                                iterator.remove();
                            }
                        }
                    }
                    if (list.size() == 0) {
                        return;
                    }
                    playlist = new KGFile[list.size()];
                    int newPlayIndex = index;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getLocalId() == firstId) {
                            newPlayIndex = i;
                        }
                        playlist[i] = list.get(i).getKGFile();
                        playlist[i].setSource(getSortType());
                        sb.append(playlist[i].getFilePath());
                        sb.append(playlist[i].getFileSize());
                    }

                    // An MD5 over every file path and size, plus the count, identifies the queue;
                    // if the player already holds the same list, only the position changes and the
                    // queue is not sent again.
                    boolean isListPlaying = PlaybackServiceUtil.isSameList(new Md5Helper().getMd5(sb.toString()), playlist.length);

                    if (isListPlaying) {
                        PlaybackServiceUtil.playPosition(newPlayIndex, false);
                    } else {
                        PlaybackServiceUtil.playAll(getContext(), playlist, newPlayIndex, -1L, getPagePath(), getContext().getMusicFeesDelegate());
                    }
                }
                getListDelegate().refreshAdapter(adapter);
                // Marks that this tap started playback, so the metachanged broadcast redraws
                // instead of scrolling the list.
                needsRefresh = true;
                adapter.setNeedLocate(false);
            }
        }

        @Override
        public boolean onItemLongClick(int i) {
            return false;
        }

        @Override
        public void onMenuItemClick(MenuItem paramMenuItem, int paramInt, View paramView) {

        }
    };

    private final EditModeDelegate.EditModeCallback editModeCallback = new EditModeDelegate.EditModeCallback() {
        @Override
        public void onEditModeExit() {
            // The header bar comes back only outside search, where enterLocalSearchMode keeps it
            // hidden.
            if (!inSearchMode) {
                if (DebugLog.DEBUG) {
                    DebugLog.error("edit", "baselocalmusicFragment show header bar");
                }
                findViewById(R.id.common_list_header_bar).setVisibility(View.VISIBLE);
                if (getLocationViewDeleagate().isHidden()) {
                    getLocationViewDeleagate().show();
                }
            }
        }

        @Override
        public void downloadMusicWithSelector(KGSong[] songs, String savePath) {
        }

        @Override
        public void onCheckToggled() {
        }

        @Override
        public void onAllCheckedChanged(boolean checked) {
        }

        @Override
        public void onTitleChanged(String title) {
        }
    };

    /**
     * All delegates are enabled before initDelegates, which works with them as enabled.
     */
    protected void initDelegates3() {
        enableTitleDelegate();
        enableListDelegate(listDelegateCallback);
        enableSongListDelegate();
        enableSongSourceDelegate();
        enableSearchDelegate(searchCallback, activityIndex);
        enablePlayModeDelegate();
        enableEditModeDelegate(editModeCallback);
        initDelegates();
    }

    /**
     * Connects the search box to the worker search and plays the tapped result.
     */
    private final SearchDelegate.SearchCallback searchCallback = new SearchDelegate.SearchCallback() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int firstVisiableItem, long position, LocalMusic item) {
            // A tapped result plays alone as a one-song queue, unless its file is missing or it is
            // already playing; search closes afterwards in both of those play paths.
            if (!item.isFileExist()) {
                LocalMusicAdapter.showChooseDialog(item, BaseLocalMusicListFragment.this);
                return;
            }
            if (!PlaybackServiceUtil.isCurrentSong(item.getKGFile())) {
                KGFile[] playlist = {item.getKGFile()};
                if (playlist[0] != null) {
                    playlist[0].setSource(getSortType());
                }
                PlaybackServiceUtil.playAll(getContext(), playlist, 0, -1L, getPagePath(), getContext().getMusicFeesDelegate());
            }
            getSearchDelegate().exitSearchMode();
        }

        @Override
        public void onTextSearch(String paramString) {
            if (adapter == null) {
                return;
            }
            // Old highlights are cleared under the map lock so the worker does not add to stale
            // ones. An empty query shows an empty result at once; otherwise the lowercased text is
            // searched 5 ms later, and a newer keystroke replaces the pending search.
            synchronized (highlightSpans) {
                highlightSpans.clear();
                ArrayList<LocalMusic> listResult = new ArrayList<LocalMusic>();
                if (TextUtils.isEmpty(paramString)) {
                    getSearchDelegate().showResults(listResult, highlightSpans);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.obj = paramString.toLowerCase();
                    msg.what = 12;
                    messageHandler.removeMessages(12);
                    messageHandler.sendMessageDelayed(msg, 5L);
                }
            }
        }

        @Override
        public void onSearchCleared() {
        }

        @Override
        public void onLetterSearch(String paramString) {
            // Same as onTextSearch but with arg1 0, so the worker runs the pinyin search on the
            // keyword as typed.
            synchronized (highlightSpans) {
                highlightSpans.clear();

                ArrayList<LocalMusic> listResult = new ArrayList<LocalMusic>();

                if (TextUtils.isEmpty(paramString)) {
                    getSearchDelegate().showResults(listResult, highlightSpans);
                } else {
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = paramString;
                    msg.arg1 = 0;
                    messageHandler.removeMessages(12);
                    messageHandler.sendMessageDelayed(msg, 5L);
                }
            }
        }

        @Override
        public void onSearchClosed() {
            exitLocalSearchMode();
        }

        @Override
        public void onSearchOpened() {
        }
    };

    protected abstract int getSortType();

    /**
     * Opening the title menu in search mode first hides the keyboard.
     */
    @Override
    public void onMenuOpen(View paramView) {
        if (this.inSearchMode) {
            hideSoftInput();
        }
    }

    @Override
    public void onMenuItemSelected(MenuItem paramMenuItem) {
        // Choosing a menu item leaves search and edit mode and closes any open row menu.
        if (getSearchDelegate().isSearchMode()) {
            getSearchDelegate().exitSearchMode();
        }
        if (getEditModeDelegate().isEditing()) {
            getEditModeDelegate().exitEditMode();
        }
        adapter.closeMenu((QuickMenuHelper.MenuAnimationListener) null);
    }

    @Override
    public void onMenuPrepared(Menu paramMenu) {
        paramMenu.clear();
    }

    /**
     * Checks network, online mode and SD card in that order, each with its own feedback, then
     * works on a copy so the download settings do not change the list's own song object.
     */
    private void downloadMusic(LocalMusic paramm, boolean paramBoolean) {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isOnlineMode()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }
        if (!DisplayUtils.hasSDCard()) {
            showToast("没有SD卡，暂时不能下载哦");
            return;
        }
        paramm = paramm.copy();
        if (!paramBoolean) {
            downloadLocalMusic(paramm);
        } else {
            downloadForcedMusic(paramm);
        }
    }

    private void downloadLocalMusic(LocalMusic paramm) {
        if (DebugLog.DEBUG) {
            DebugLog.error("wangwu", "song hash: " + paramm.getHash());
        }
        // Without a hash, the stored record is reloaded by local id; it may come back null.
        if (paramm.getHash() == null) {
            LocalMusic tmp = LocalMusicDao.getLocalMusicById(paramm.getLocalId());

            if (tmp != null && DebugLog.DEBUG) {
                DebugLog.error("wangwu", "song2 hash: " + tmp.getHash());
            }
            paramm = tmp;
        }
        // For cloud status other than 2: status 0 goes to the worker for online matching (message
        // 10) behind a progress dialog, and other statuses download directly into the default
        // folder.
        if (paramm != null && paramm.getCloudStatus() != 2) {
            paramm.setSourceType(1001);
            paramm.setDownloadType(10001);
            if (paramm.getCloudStatus() == 0) {
                showProgressDialog();
                messageHandler.obtainMessage(10, 0, 0, paramm).sendToTarget();
            } else {
                downloadMusicWithSelector(paramm, SDcardManager.resolveFile("/viper/down_c/default/"));
            }
        } else {
            // Status 2 or no record: songs whose source is not 1 are still matched online, while a
            // source of 1 or a missing record shows the not-downloadable toast.
            if (paramm != null && paramm.getSongSource() != 1) {
                showProgressDialog();
                messageHandler.obtainMessage(10, 0, 0, paramm).sendToTarget();
            } else {
                showToast("第三方歌源，无法下载");
            }
        }
    }

    private void downloadForcedMusic(LocalMusic paramm) {
        if (paramm.getHash() == null) {
            LocalMusic temp = LocalMusicDao.getLocalMusicById(paramm.getLocalId());
            if (temp != null && DebugLog.DEBUG) {
                DebugLog.error("wangwu", "song2 hash: " + temp.getHash());
            }
            paramm = temp;
        }
        // A forced download skips the status checks and goes straight to the download with the
        // force flag set.
        if (paramm != null) {
            paramm.setSourceType(1001);
            paramm.setDownloadType(10001);
            paramm.setForceDownload(true);
            downloadMusicWithSelector(paramm, SDcardManager.resolveFile("/viper/down_c/default/"));
        }
    }

    /**
     * 下载歌曲
     */
    private void downloadAction(final LocalMusic song) {
        // The action button always takes the normal, unforced path.
        downloadMusic(song, false);
    }

    private void deleteAudio(LocalMusic song) {
        Intent intent = new Intent();
        // The page title rides along in the intent given to the delete helper.
        intent.putExtra("mTitle", getArguments().getString("title_key"));
        KGSystemUtil.deleteAudio(getContext(), song, 1, intent);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        fragmentResumed = true;
        active = true;

        // While this page is shown the flag bit is set and the current page is set to 1;
        // onFragmentPause clears the bit.
        UserVipHelper.updateFlags77(1, UserVipHelper.FLAG_BIT_1);
        LoginManager.setCurrentPage(1);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        fragmentResumed = false;
        active = false;

        UserVipHelper.updateFlags77(0, UserVipHelper.FLAG_BIT_1);
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In search mode Back only leaves search and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && inSearchMode) {
            getSearchDelegate().exitSearchMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void scrollToPlayingPosition(int position, boolean isscroll) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("locallm", "getPlayingAudioPosition:" + position);
        }

        // Places the playing row near the middle of the space left between the title bar, header
        // bar, playing bar and two 55dp rows. E.g. 1000 px available and 55dp at 165 px puts the
        // row 500 - 82 = 418 px from the top.
        if (position >= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int displayheight = dm.heightPixels - getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height) -
                    getContext().getResources().getDimensionPixelSize(R.dimen.list_common_bar_header_height) -
                    getContext().getResources().getDimensionPixelSize(R.dimen.playing_bar_height) - DeviceUtils.dpToPx(KGCommonApplication.getContext(), 55f) * 2;
            applyStatusBarPadding(displayheight);
            int itemposition = position;
            // Outside tab 3 the position moves down one for the list's header row.
            if (tabIndex != 3) {
                position = itemposition + 1;
            }
            getListDelegate().getListView().setSelectionFromTop(position, displayheight / 2 - DeviceUtils.dpToPx(KGCommonApplication.getContext(), 55f) / 2);
        }
    }

    private void applyStatusBarPadding(int displayheight) {
        if (DisplayUtils.getSdkVersion() >= 19) {
            DisplayUtils.getStatusBarHeight(getContext());
        }
    }

    protected void hideBottomBar() {
        // Hiding clears both header flags.
        pendingHeaderShow = false;
        headerShown = false;
        bottomBar.setVisibility(View.GONE);
    }

    protected void showBottomBar() {
        headerShown = true;
        // pendingHeaderShow is set only when the bar moves from gone to visible.
        if (bottomBar.getVisibility() == View.GONE) {
            pendingHeaderShow = true;
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * For a song with an id, fetches extra info and stores its lyrics URL, or an empty string when
     * there is none, as the accompaniment hash with the current time; a saved update is broadcast
     * with sid and hash. Without an id only an update broadcast is sent. Returns the same object.
     */
    private LocalMusic updateAccompanimentInfo(final LocalMusic paramm) {
        if (paramm != null && paramm.getSongId() > 0L) {
            ExtraInfo extra = new SongInfoLoader().fetchSongInfo(paramm.getDisplayName(), paramm.getHash(), DisplayUtils.getVersionCode(), getSourcePath());
            if (extra != null) {
                paramm.setAccompanimentHash(extra.getLyricsUrl());
            } else {
                paramm.setAccompanimentHash("");
            }
            paramm.setAccompanimentTime(System.currentTimeMillis());
            // A failing database update is logged and the song is still returned for the
            // message-30 reply.
            try {
                if (SongDao.updateAccompanimentOf(paramm)) {
                    Intent intent = new Intent("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
                    intent.putExtra("sid", paramm.getSongId());
                    intent.putExtra("AccompanimentHash", paramm.getAccompanimentHash());
                    BroadcastUtils.send(intent);
                }
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.error("wangwu", "updataException");
                }
                e.printStackTrace();
            }
        } else {
            BroadcastUtils.send(new Intent("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM"));
        }
        return paramm;
    }

    @Override
    public String getSourcePath() {
        // Classification 1, 3 and 4 append a fixed segment and the page title to the local music
        // path; any other value, including a missing argument, uses the parent's path.
        int classification = getArguments().getInt("classification_key", -1);
        switch (classification) {
            case 1:
                return MediaPathConstants.localMusicPath + "/歌手/" + this.getTitleDelegate().getTitleText();
            case 3:
                return MediaPathConstants.localMusicPath + "/文件夹/" + this.getTitleDelegate().getTitleText();
            case 4:
                return MediaPathConstants.localMusicPath + "/专辑/" + this.getTitleDelegate().getTitleText();
            default:
                return super.getSourcePath();
        }
    }

    public void onEventMainThread(PlayerStateHolder state) {
        // Only player state 274 redraws the rows.
        if (state.value == 274) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(PageInfo2 info2) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("MyLocalMusicSortedListFragment", "onEventMainThread: " + info2.total);
        }
        // Only a page info total of 3 triggers a redraw.
        if (info2.total == 3) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the source path only when the current fragment is a MyLocalMusicSortedListFragment,
     * with the first slash removed; replaceFirst takes the first match anywhere, e.g. /a/b becomes
     * a/b. Otherwise it returns the empty string, which reportViewStats treats as no source.
     */
    public String getCurrentSourcePath() {
        String source = "";
        if (this.getCurrentFragment() != null && this.getCurrentFragment() instanceof DelegateFragment) {
            DelegateFragment fragment = (DelegateFragment) this.getCurrentFragment();
            if (fragment instanceof MyLocalMusicSortedListFragment) {
                String sourcePath = fragment.getSourcePath();
                if (!TextUtils.isEmpty(sourcePath)) {
                    source = sourcePath.replaceFirst("/", "");
                }
            }
        }
        return source;
    }

    @Override
    public void onLocationClick(View v) {
        // The location button scrolls to the playing song; its final true is the only difference
        // from the automatic locate calls.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCAL_LOCATE));
        getLocationViewDeleagate().locate(adapter.getVisibleMusic(), true, true, getSourcePath(), true);
    }

    public void onEventMainThread(EnabledFlag enabledFlag) {
        // Cloud-enabled events keep the edit bar's cloud actions in step.
        getEditModeDelegate().setCloudEnabled(enabledFlag.isEnabled());
    }

    private void uploadToCloud(List<LocalMusic> selectList) {
    }

    /**
     * Called while exiting search, after the header state has been restored and inSearchMode
     * cleared.
     */
    protected abstract void onExtraHook();

    /**
     * Holds the fragment weakly so queued messages do not keep it alive, and drops each message
     * once the fragment is gone or no longer alive. Created in onViewCreated with no looper given,
     * it uses the creating thread's looper.
     */
    static class WeakUiHandler extends Handler {
        private final WeakReference<BaseLocalMusicListFragment> fragmentRef;

        public WeakUiHandler(BaseLocalMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            final BaseLocalMusicListFragment fragment = this.fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (message.what) {
                case 7:
                    if (message.obj != null && message.obj instanceof MusicListHolder) {
                        fragment.onMusicListLoaded((MusicListHolder) message.obj);
                    }
                    break;
                case 8:
                    if (message.obj != null) {
                        fragment.updateMusicList((ArrayList) message.obj);
                    }
                    break;
                case 9: {
                    // Replaces the adapter data directly, without updating counts or the empty
                    // state.
                    ArrayList ttlist = (ArrayList) message.obj;
                    MusicListHolder temp = new MusicListHolder<>();
                    temp.setList(ttlist);
                    fragment.adapter.setData(temp.getList());
                    break;
                }
                case 10:
                    // The playing position is recalculated before the rows are redrawn.
                    fragment.adapter.findPlayingPosition();
                    fragment.getListDelegate().refreshAdapter(fragment.adapter);
                    break;
                case 13: {
                    ArrayList newList = (ArrayList) message.obj;
                    // A clone is handed over so the worker can clear and refill the map while
                    // these results are displayed.
                    synchronized (fragment.highlightSpans) {
                        fragment.getSearchDelegate().showResults(newList, (HashMap) fragment.highlightSpans.clone());
                    }
                    break;
                }
                case 21:
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("lmplay", "refreshListItemClickPosition:" + message.arg1);
                    }
                    if (message.arg1 == -1) {
                        fragment.hideBottomBar();
                    } else {
                        fragment.showBottomBar();
                    }
                    break;
                case 23: {
                    // A null obj defaults the scroll flag to true.
                    boolean isscroll = message.obj != null ? ((Boolean) message.obj).booleanValue() : true;
                    fragment.scrollToPlayingPosition(message.arg1, isscroll);
                    break;
                }
                case 24:
                    // Reply to a download match: arg1 0 downloads the matched song into the
                    // default folder, 1 and 2 show their toasts.
                    fragment.dismissProgressDialog();
                    if (message.arg1 == 0) {
                        String savePath = SDcardManager.resolveFile("/viper/down_c/default/");
                        fragment.downloadMusicWithSelector((LocalMusic) message.obj, savePath);
                        break;
                    }
                    if (message.arg1 == 1) {
                        fragment.showToast("第三方歌源，无法下载");
                        break;
                    }
                    if (message.arg1 == 2) {
                        fragment.showToast("似乎没有网络可用");
                    }
                    break;
                case 30: {
                    fragment.dismissProgressDialog();
                    LocalMusic sMusic = (LocalMusic) message.obj;
                    // Only a song with a non-empty accompaniment hash opens the recorder;
                    // otherwise a toast shows.
                    if (sMusic != null && !TextUtils.isEmpty(sMusic.getAccompanimentHash())) {
                        InterviewLauncher.startKtvRecord(sMusic.getSongName(), sMusic.getSingerName(), sMusic.getHash(),
                                fragment.getActivity(), "ktv_ting_localmusic_gorecord",
                                MediaPathConstants.newPathBuilder().addSegment(fragment.getSourcePath()).addSegment("本地音乐").toString());
                    } else {
                        fragment.showToast("该歌曲暂不支持K歌");
                    }
                    break;
                }
                case 34: {
                    final int pos = (Integer) message.obj;
                    if (pos >= 0 && fragment.getListDelegate() != null && fragment.getListDelegate().getListView() != null) {
                        // Posted to the list view so the scroll runs after any pending layout
                        // pass.
                        fragment.getListDelegate().getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.scrollToPlayingItem(pos);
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
}
