/*
 * Shows one tag's content as up to three swipeable list pages (playlists, songs and albums) under
 * a shared collapsing header image, loading each page lazily and one server page at a time. The
 * tag ids come from the arguments, or from a top-pic request when all three are zero; setupTabs
 * then builds only the pages whose tag id is nonzero and renumbers classBillType, songType and
 * albumType to their pager positions. Page loads go as numbered messages to DataLoadHandler on a
 * work looper, which runs the tag API calls and hands results to ResultHandler on the main thread.
 * ResultHandler appends the data, advances page numbers and switches between loading, refresh and
 * content states. Per-tab loading flags, has-data flags, page numbers and totals are shared by
 * both handlers and stop repeated or finished requests; reaching a list's end asks for the next
 * page, and song rows drive playback through PlaybackServiceUtil.
 */
package com.zaltatro.android.netmusic.bills;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.PullDownHeadListView;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.android.netmusic.discovery.adapter.DiscoverySpecialAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.SingerAlbumAdapter;
import com.zaltatro.android.netmusic.discovery.banner.DiscoveryTagApi;
import com.zaltatro.android.netmusic.discovery.banner.DiscoveryTagTopPic;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.res.NResources;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own pager, tab, edge and request listener; the RequestCallback methods it implements
 * are empty here, and the playback callback that starts music is a separate instance given to
 * playHelper in onActivityCreated.
 */
public class TagDetailFragment extends DelegateFragment implements
        AdapterView.OnItemClickListener,
        LocationViewDelegate.LocationViewHost, ViewPager.PageChangeListener, SwipeTabView.TabSelectedListener,
        SwipeViewPage.EdgeListener, NetRequestor.RequestCallback {
    private TextView singleTabText;
    private String sourcePath;
    private SongListAdapter songAdapter;
    private DiscoverySpecialAdapter specialAdapter;
    private SingerAlbumAdapter albumAdapter;
    private KGSong[] randomPlaySongs;
    private ImageLoader loadingWidget;
    private PullDownHeadListView.PullDownListener pullDownListener;
    private View moreFooter;
    /**
     * Starts at -3, which differs from every value the three type fields can hold (-2 to 2), so
     * the first selectType call never returns early on the equality check.
     */
    private int currentSelectType = -3;
    private int currentTagId; // 用来请求topPic等接口
    /**
     * Server tag ids for the song, playlist and album lists; 0 means that tab is absent, and
     * setupTabs adds a page only for a nonzero id.
     */
    private int currentSongTag;
    private int currentSpecialTag;
    private int currentAlbumTag;
    private String coverUrl;

    /**
     * Set on the work looper just before a request and cleared on the main thread when the result
     * or the failure message arrives, so a second load message for the same tab is dropped while
     * one is in flight.
     */
    private boolean songLoading = false;
    private boolean specialLoading = false;
    private boolean albumLoading = false;

    /**
     * True only after a successful load that reported a nonzero total; while false, selecting the
     * tab queues a fresh load instead of just showing the list, so a tab with zero items is
     * requested again each time it is selected.
     */
    private boolean hasSongs = false;
    private boolean hasSpecials = false;
    private boolean hasAlbums = false;

    /**
     * Guards the top-pic request of message 6; loadTagInfo sets it and nothing clears it on
     * success, so after that path message 6 returns without another request.
     */
    private boolean infoLoading = false;

    /**
     * Count of pages already loaded per tab; a request asks for pageNo + 1 and ResultHandler
     * increments the count only on success, so a failed page is asked for again on the next try.
     */
    private int songPageNo = 0;
    private int specialPageNo = 0;
    private int albumPageNo = 0;
    private int limitHeight;// 头图限制高度
    private int headLimitHeight; // 头图scroll高度，sdk>=19时减去状态栏高度

    private int colorChangeLimit;// 改变颜色限制高度

    private boolean viewCreated = false;
    /**
     * playingIndex is the adapter position of the song last started from this list (-1 before
     * any); loadingIndex is the row whose progress spinner was last made visible.
     */
    private int playingIndex = -1;
    private int loadingIndex = 0;
    /**
     * Positions queued by "play later"; playLaterHandler drains and clears them after the fly
     * animation ends, so several quick taps are added in one pass.
     */
    private List<Integer> playLaterIndexes = new ArrayList<Integer>();
    /**
     * Totals as reported by the server; a tab counts as fully loaded once its total is not above
     * the adapter's item count.
     */
    private int songTotal = 0, albumTotal = 0, specialTotal = 0;
    /**
     * Created in onActivityCreated and released in onDestroyView; it plays whole playlists or
     * albums when their play buttons are tapped.
     */
    private NetRequestor playHelper;

    private boolean hasTabs = false; // 两个或两个以上标签
    /**
     * Mirrors the last pinned state passed to tabIndicator.onHeaderScrolled so onSkinAllChanged
     * can reapply it after a skin change.
     */
    private boolean headPinned = false;
    private View searchLoadingBar;
    /**
     * Set by a song row click and read, then cleared, on the next metachanged broadcast to choose
     * between a full list redraw and a location update.
     */
    private boolean listChanged = false;
    private ViewListPagerAdapter pagerAdapter;
    private View songPage;
    private View classificationPage;
    private View albumPage;

    /**
     * Fades the title bar in as the header scrolls; its range is set in adjustTitleBar and it is
     * driven by HeadScrollListener.onScroll.
     */
    private TitleAlphaHelper titleFader = new TitleAlphaHelper();
    /**
     * Scroll offset in pixels below which the title bar stays fully transparent.
     */
    private int titleOffset;

    /**
     * Maps the current pager position back to a slot in songs, playlists, albums order by counting
     * present tabs until the count equals currentSelectType; note this order differs from the
     * pager order set up in setupTabs.
     */
    @Override
    public int getSubPage() {
        boolean[] hasTab = new boolean[3];
        int currentCount = 0;
        if (currentSongTag > 0) {
            hasTab[0] = true;
        }
        if (currentSpecialTag > 0) {
            hasTab[1] = true;
        }
        if (currentAlbumTag > 0) {
            hasTab[2] = true;
        }

        int i;

        // With song and album tags but no playlist tag and currentSelectType 1, slot 0 counts as 0
        // and raises the count to 1, slot 1 is skipped, and slot 2 matches and is returned.
        for (i = 0; i < hasTab.length; i++) {
            if (hasTab[i]) {
                if (currentCount == currentSelectType) {
                    return i;
                }
                currentCount++;
            }
        }
        // Falls through to 3, the array length, when no present tab matches, for instance when no
        // tab exists.
        return i;
    }

    /**
     * Fixed pager positions and also the indexes into cachedFooters: 0 for albums, 1 for
     * playlists, 2 for songs.
     */
    private final int indexZero = 0, indexOne = 1, indexTwo = 2;
    /**
     * One refresh bar per inflated page, filled by setupTabView.
     */
    private View[] refreshBars;
    /**
     * Lazily created "more" footers, one per list, handed out by getFooterView so the same view is
     * added and later removed.
     */
    private View[] cachedFooters = new View[3];
    /**
     * Handles the edit and sequential-play buttons of the song header bar; each click is reported
     * with the header id and source path first.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace.reportHeaderSource(v.getId(), getContext(), TagDetailFragment.this.getSourcePath());
            if (id == R.id.list_common_bar_header_editmode) {
                // 编辑
                turnToEditMode();

            } else if (id == R.id.list_common_bar_header_randomplay) {
                // 播放列表
                randomPlaySongs = songAdapter.getSongArray();
                // An empty song array only shows a toast; the play itself is queued as message 5
                // so playAllInOrder runs on the work looper.
                if (randomPlaySongs != null && randomPlaySongs.length == 0) {
                    TagDetailFragment.this.showToast(R.string.emptyplaylist);
                    return;
                }
                // Removing a pending message 5 first keeps rapid taps from queuing more than one
                // play request.
                loadHandler.removeMessages(5);
                loadHandler.sendEmptyMessage(5);
            }
        }
    };
    /**
     * Local file path of the cover image derived from its sized URL; loadCoverImage loads this
     * file instead of the URL when it exists.
     */
    private String coverCachePath = "";
    /**
     * Becomes true once Glide delivers the cover; until then every successful list load and each
     * top-pic result tries to load the cover again.
     */
    private boolean coverLoaded = false;
    /**
     * Created on the thread that builds the fragment; message 1 adds each queued song to the play
     * queue without starting it, then clears the queue of positions.
     */
    private Handler playLaterHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                for (Integer index : playLaterIndexes) {
                    PlaybackServiceUtil.addSong(getApplicationContext(),
                            songAdapter.getSong(index), false,
                            getPagePath(), getContext().getMusicFeesDelegate());
                }
                // Clearing after the loop means positions queued while this message was waiting
                // are also added now rather than lost.
                playLaterIndexes.clear();
                if (!PlaybackServiceUtil.isQueueEmpty()) {
                    showToast(R.string.insert_play_tips);
                }
            }
        }
    };
    /**
     * Reacts to the local broadcasts registered in onActivityCreated by refreshing the song list's
     * playing marks, local-file state or location button.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.listchanged".equals(action)) {

            } else if ("com.zaltatro.android.music.changeto_stopstate"
                    .equals(action)) {
                // 刷新播放状态
                String hash = intent.getStringExtra("currentplayhashvalue");
                String extname = intent.getStringExtra("currentplayextname");
                // The highlighted song is updated only when the broadcast carries both the hash
                // and the extension.
                if (hash != null && extname != null) {
                    songAdapter.setHashes(hash, extname);
                }

            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                // 本地音频变化或者缓存完成
                ScanUtil.addSongsToList(songAdapter.getSongList(), false);
                // Redraws the rows after ScanUtil.addSongsToList has gone over the adapter's own
                // song list for these local-audio or cache actions.
                songAdapter.notifyDataSetChanged();
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {

            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (songAdapter != null) {
                    // After a row click the whole list is redrawn to move the playing mark;
                    // otherwise only the location button is updated against the song list.
                    if (listChanged) {
                        songAdapter.notifyDataSetChanged();
                    } else if (getLocationViewDeleagate() != null) {
                        getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
                    }
                }
                // Reset even when songAdapter is null, so a click is honoured for one metachanged
                // broadcast only.
                listChanged = false;
            }
        }
    };
    /**
     * Latched to true by checkFromSpecialRegion once the arguments show the special-region entry
     * with both names set; after that the check returns at once.
     */
    private boolean fromSpecialRegion;
    /**
     * The top-pic subscription from loadTagInfo, unsubscribed in onDestroyView.
     */
    Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tag_detail_fragment, container, false);
    }

    /**
     * Found in initAdapters, so it is null until setupTabs has run.
     */
    protected SwipeViewPage viewPager;

    /**
     * Inflates one list page and stores it, its ListView and its refresh bar by type; the bar
     * index is the type value at the time of the call, which from onViewCreated are the defaults
     * 1, 0 and 2.
     */
    private void setupTabView(LayoutInflater inflater, int tabIndex) {
        View view;
        view = inflater.inflate(R.layout.tag_detail_view_layout, null);
        if (tabIndex == songType) {
            songPage = view;
            songList = (ListView) view.findViewById(android.R.id.list);
        } else if (tabIndex == classBillType) {
            classificationPage = view;
            specialList = (ListView) view.findViewById(android.R.id.list);
        } else if (tabIndex == albumType) {
            albumPage = view;
            albumList = (ListView) view.findViewById(android.R.id.list);
        }
        refreshBars[tabIndex] = view.findViewById(R.id.refresh_bar);
    }

    /**
     * Builds all three pages before setupDelegates because the list delegate is bound to songPage;
     * tabs are chosen later, so pages for absent tabs are still inflated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshBars = new View[3];
        setupTabView(LayoutInflater.from(getContext()), songType);
        setupTabView(LayoutInflater.from(getContext()), classBillType);
        setupTabView(LayoutInflater.from(getContext()), albumType);

        setupDelegates();

        // Missing keys read as 0, which setupTabs and onActivityCreated treat as "no such tab".
        currentTagId = getArguments().getInt("current_tag_id");
        currentSongTag = getArguments().getInt("current_song_tag");
        currentSpecialTag = getArguments().getInt("current_special_tag");
        currentAlbumTag = getArguments().getInt("current_album_tag");
        // Must be set before initAdapters and createMoreFooter, which inflate through this field.
        inflater = LayoutInflater.from(getContext());
        if (DebugLog.DEBUG) {
            DebugLog.log("syd", "mCurrentTagId = " + currentTagId);
        }
    }

    /**
     * Sets up handlers, views, header bar and receivers, then either fetches tag info (all three
     * tag ids zero) or builds the tabs directly; the order matters because setupTabs and
     * selectType post to loadHandler and touch views found here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both handlers must exist before setupTabs runs, since selectType posts to loadHandler;
        // DataLoadHandler runs on the work looper, ResultHandler on this main thread.
        resultHandler = new ResultHandler(this);
        loadHandler = new DataLoadHandler(this, getWorkLooper());
        // 注册EventBus事件监听
        EventBusKeys.register(
                getActivity().getClassLoader(), getActivity().getClass().getName(),
                this);
        getTitleDelegate().setTitle(getArguments().getString("title_key"));
        searchLoadingBar = getView().findViewById(R.id.search_loading_bar);
        loadingBar = (LinearLayout) getView().findViewById(R.id.loading_bar);
        for (int i = 0; i < refreshBars.length; i++) {
            View v = refreshBars[i];
            // Pushes each refresh bar's content 180dp down so it sits below the header image; at a
            // density of 3 this is 540 pixels.
            v.setPadding(0, DisplayUtils.dip2px(this.getContext(), 180.0F), 0, 0);
            // Registering a listener makes the bar clickable, so taps on the bar itself are
            // consumed by it.
            refreshBars[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            // Retry checks network and login first, then queues the load message for the visible
            // tab and shows the spinner state; the load flags in DataLoadHandler still drop it if
            // a load is running or the tab is complete.
            refreshBars[i].findViewById(R.id.btn_refresh).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                                showToast(R.string.no_network);
                                return;
                            }
                            if (!LoginManager.isLoggedIn()) {
                                DisplayUtils.showLoginDialog(getContext());
                                return;
                            }
                            if (currentSelectType == songType) {
                                loadHandler.removeMessages(1);
                                loadHandler.sendEmptyMessage(1);
                            } else if (currentSelectType == classBillType) {
                                loadHandler.removeMessages(2);
                                loadHandler.sendEmptyMessage(2);
                            } else if (currentSelectType == albumType) {
                                loadHandler.removeMessages(3);
                                loadHandler.sendEmptyMessage(3);
                            } else {
                                // No tab matches the current type, for example before any tab was
                                // selected, so the bars simply stay up.
                                showRefreshBars();
                                return;
                            }

                            showLoadingState();

                        }
                    });
        }
        emptyText = (TextView) getView().findViewById(R.id.class_no_item);
        songList.setDividerHeight(0);
        specialList.setDividerHeight(0);
        albumList.setDividerHeight(0);
        shadowView = findViewById(R.id.kg_tag_shodow);
        scrollLayout = (KGScrollRelateLayout) getView().findViewById(
                R.id.class_detail_scroll_layout);
        // Must follow the lookup of scrollLayout, whose limit height it may set.
        initScrollLimit();
        removeViewFromSkinEngine(findViewById(R.id.common_title_bar));
        singleTabText = (TextView) findViewById(R.id.class_single_tab_text);
        tabIndicator = (SwipeTabView) scrollLayout
                .findViewById(R.id.class_tab_indicator);

        // Starts playback only when a non-empty song array comes back, from the first track with
        // the -3L list marker and the page path used elsewhere in this class.
        playHelper = new NetRequestor(this, new NetRequestor.RequestCallback() {

            @Override
            public void onSongsLoaded(KGSong[] songs) {
                if (songs != null && songs.length > 0) {
                    PlaybackServiceUtil.playAll(getActivity(), songs, -1, -3L, getPagePath(), getContext().getMusicFeesDelegate());
                }
            }

            @Override
            public void onRadioSongsLoaded(KGSong[] songs, int startOrder, int totalCount, Channel channel) {

            }

            @Override
            public void onPlaylistSongsLoaded(KGSong[] songs, long switchNewList, int totalCount) {
                if (songs != null && songs.length > 0) {
                    PlaybackServiceUtil.playAll(getActivity(), songs, -1, -3L, getPagePath(), getContext().getMusicFeesDelegate(), switchNewList, totalCount);
                }
            }
        }, getSourcePath());

        // Every action in this filter has a branch in changeReceiver, though some branches do
        // nothing.
        IntentFilter changeFilters = new IntentFilter();
        changeFilters.addAction("com.zaltatro.android.music.listchanged");
        changeFilters.addAction("com.zaltatro.android.music.changeto_stopstate");
        changeFilters.addAction("com.zaltatro.viper.action.local_audio_change");
        changeFilters.addAction("com.zaltatro.viper.action.cache_complete");
        changeFilters.addAction("android.intent.action.cloudmusic.success");
        changeFilters.addAction("com.zaltatro.viper.clear_song_cache");
        changeFilters.addAction("com.zaltatro.android.music.metachanged");
        // Registered with the local broadcast helper; onDestroyView unregisters the same receiver.
        BroadcastUtils.registerLocal(changeReceiver, changeFilters);

        // Has to run before showSearchLoading, which hides headerBar, and before setupTabs, which
        // uses tabDivider.
        setupHeaderBar();

        showSearchLoading();
        // When no tag id arrived, loadTagInfo fetches them and calls setupTabs itself from its
        // result.
        if (currentSpecialTag == 0
                && currentSongTag == 0
                && currentAlbumTag == 0) {
            loadTagInfo(currentTagId);
        } else {
            setupTabs();
        }
        // onNewBundle ignores new arguments until this flag is set, since resetWithBundle needs
        // the views and adapters built above.
        viewCreated = true;
        adjustTitleBar();
    }

    /**
     * Starts the title bar fully transparent and fades it over a range of 190dp - 60dp minus the
     * status bar; at density 3 with a 72px status bar the range is 570 - 180 - 72 = 318 pixels.
     */
    private void adjustTitleBar() {
        getTitleDelegate().setTitleBarAlpha(0);
        int statusHeight = DisplayUtils.getStatusBarHeight();
        int startOffset = DisplayUtils.dip2px(getContext(), 60.0F);
        int endOffset = DisplayUtils.dip2px(getContext(), 190.0F);
        titleOffset = startOffset;
        titleFader.setScrollRange(endOffset - startOffset - statusHeight);
        titleFader.setTargetView(getTitleDelegate().getTitleBar());
    }

    /**
     * Builds pages and titles in playlist, song, album order for each nonzero tag, sets up the
     * pager, then remaps the three type fields to pager positions and selects the first page; with
     * no tag at all it shows the refresh bars.
     */
    private void setupTabs() {
        ArrayList<Integer> tabTitles = new ArrayList<>();
        List<View> views = new ArrayList<>();
        if (currentSpecialTag != 0) {
            tabTitles.add(R.string.bills_classfication_title);
            views.add(classificationPage);
        }
        if (currentSongTag != 0) {
            tabTitles.add(R.string.singer_song);
            views.add(songPage);
        }
        if (currentAlbumTag != 0) {
            tabTitles.add(R.string.singer_album);
            views.add(albumPage);
        }
        // Computed before initAdapters because that method picks header layouts and the head
        // spacer height from hasTabs.
        hasTabs = tabTitles.size() > 1;
        initAdapters(getView());

        pagerAdapter = new ViewListPagerAdapter(views);
        // viewPager is only found inside initAdapters, so these calls must follow it.
        viewPager.setOnPageChangeListener(this);
        viewPager.setEdgeListener(this);
        viewPager.setAdapter(pagerAdapter);
        if (tabTitles.size() > 0) {
            if (tabTitles.size() > 1) {
                hasTabs = true;
                tabIndicator.setTabArrays(tabTitles);
                tabIndicator.setOnTabSelectedListener(this);
                tabIndicator.setVisibility(View.VISIBLE);
                singleTabText.setVisibility(View.GONE);
                tabDivider.setVisibility(View.VISIBLE);
            } else {
                // With one tab the tab strip and divider are hidden, the scroll limit is set to
                // limitHeight and the header image is shortened by the header bar height.
                hasTabs = false;
                singleTabText.setText(tabTitles.get(0).intValue());
                tabIndicator.setVisibility(View.GONE);
                singleTabText.setVisibility(View.GONE);
                tabDivider.setVisibility(View.GONE);
                scrollLayout.setLimitHeight(limitHeight);
                // The new height is the singer-detail head image dimension minus the common header
                // background height, both in pixels.
                ViewGroup.LayoutParams headImageParams = headImage.getLayoutParams();
                headImageParams.height = getResources().getDimensionPixelSize(
                        R.dimen.singer_detail_head_img_height)
                        - getResources().getDimensionPixelSize(
                        R.dimen.common_bar_header_bg_height);
                headImage.setLayoutParams(headImageParams);
                headImage.invalidate();
            }

            // Absent tabs get negative values (-1 or -2) that differ from each other and from
            // every pager position; for playlist and album tags without songs this gives
            // classBillType 0, songType -1 and albumType 1.
            if (currentSpecialTag != 0) {
                classBillType = indexZero;
                if (currentSongTag != 0) {
                    songType = indexOne;
                    albumType = indexTwo;
                } else {
                    songType = -1;
                    albumType = indexOne;
                }
                selectType(classBillType);
            } else if (currentSongTag != 0) {
                classBillType = -1;
                songType = indexZero;
                albumType = indexOne;
                selectType(songType);
            } else if (currentAlbumTag != 0) {
                classBillType = -2;
                songType = -1;
                albumType = indexZero;
                selectType(albumType);
            }
        } else {
            // No tab exists, so the refresh bars are the only content.
            showRefreshBars();
        }
    }

    /**
     * Fetches tag info on the io scheduler, then on the main thread copies the three tag ids and
     * the album cover, builds the tabs and forwards the result as message 4 so ResultHandler can
     * swap in the HD banner.
     */
    private void loadTagInfo(int tagId) {
        subscription = Observable.just(Integer.valueOf(tagId)).subscribeOn(Schedulers.io())
                .map(new Func1<Integer, DiscoveryTagTopPic.TagTopPicResult>() {

                    @Override
                    public DiscoveryTagTopPic.TagTopPicResult call(Integer arg0) {
                        // Set on the io thread; it stays true, which blocks the later top-pic
                        // request of message 6.
                        infoLoading = true;
                        DiscoveryTagTopPic tagApi = new DiscoveryTagTopPic(getContext(), arg0);
                        DiscoveryTagTopPic.TagTopPicResult result = tagApi.fetchTagTopPic();

                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DiscoveryTagTopPic.TagTopPicResult>() {
                    @Override
                    public void call(DiscoveryTagTopPic.TagTopPicResult arg0) {
                        // A missing result or info block leaves the page without tabs, so the
                        // refresh bars are shown.
                        if (arg0 == null || arg0.info == null) {
                            showRefreshBars();
                            return;
                        }

                        DiscoveryTagTopPic.TagTopPicResult.TagTopPicInfo topPicInfo = arg0.info;
                        // Integer.valueOf converts whatever the info getters return into the int
                        // tag ids that setupTabs tests against 0.
                        currentSpecialTag = Integer.valueOf(topPicInfo
                                .getSpecialTagId());
                        currentAlbumTag = Integer.valueOf(topPicInfo
                                .getAlbumTagId());
                        currentSongTag = Integer.valueOf(topPicInfo
                                .getSongTagId());

                        // Stored before setupTabs so the selectType call inside it can load the
                        // cover at once instead of queuing a top-pic request.
                        coverUrl = topPicInfo.getAlbumCover();
                        setupTabs();
                        // Sent only while the fragment is alive; case 4 replaces coverUrl with the
                        // HD banner only if the cover has not loaded yet.
                        if (resultHandler != null && isAlive()) {
                            resultHandler.obtainMessage(4, arg0)
                                    .sendToTarget();
                        }

                    }
                }, new Action1<Throwable>() {
                    // Any error from the request or the mapping also ends in the refresh bars.
                    @Override
                    public void call(Throwable throwable) {
                        showRefreshBars();
                    }
                });

    }

    private SwipeTabView tabIndicator;
    /**
     * Both delegates are created in setupDelegates and returned by the getters below.
     */
    ListDelegate listDelegate;
    EditModeDelegate editModeDelegate;

    /**
     * On SDK 19 and above the status bar height is subtracted and applied to the scroll layout;
     * below that the layout limit is left as it is, but limitHeight still takes the raw dimension.
     */
    private void initScrollLimit() {
        headLimitHeight = getResources().getDimensionPixelSize(
                R.dimen.singer_detail_head_limitheight_height);
        if (DisplayUtils.getSdkInt() >= 19) {
            headLimitHeight -= DisplayUtils.getStatusBarHeight(getContext());
            scrollLayout.setLimitHeight(headLimitHeight);
        }
        limitHeight = headLimitHeight;
    }

    /**
     * Resumes Glide requests paused in onFragmentStop and redraws the playlist and album grids so
     * their images can reload.
     */
    @Override
    public void onFragmentRestart() {
        com.bumptech.glide.Glide.with(this).resumeRequests();
        if (specialAdapter != null) {
            specialAdapter.notifyDataSetChanged();
        }
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
        super.onFragmentRestart();
    }

    /**
     * Pauses Glide and clears the ImageLoader cache while the fragment is not visible.
     */
    @Override
    public void onFragmentStop() {
        com.bumptech.glide.Glide.with(this).pauseRequests();
        if (loadingWidget != null) {
            loadingWidget.clearCache();
        }
        super.onFragmentStop();
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name; the song rows
     * are redrawn since their state can depend on the network.
     */
    public void onEventMainThread(NetworkChangeEvent e) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    private SkinMainFramLyout editBar;
    private LinearLayout loadingBar;
    private View tabDivider;
    private TextView emptyText;
    private ListView songList, specialList, albumList;

    /**
     * Tears down receivers, requests, handlers, the subscription and delegates before the views go
     * away, so no late result touches detached views.
     */
    @Override
    public void onDestroyView() {
        BroadcastUtils.unregisterReceiver(changeReceiver);
        if (playHelper != null) {
            playHelper.release();
        }
        if (loadingWidget != null) {
            loadingWidget.clearCache();
        }
        // Stops a pending loadTagInfo delivery, which would otherwise call setupTabs on a dead
        // view.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // ResultHandler also checks isAlive, but dropping its queue here removes results that were
        // already posted.
        clearResultHandler();
        cancleHandler(loadHandler);
        if (editBar != null) {
            editBar.resetBackground();
        }
        EventBus.getDefault().unregister(this);
        if (getListDelegate() != null) {
            getListDelegate().onDestroyView();
        }
        if (getEditModeDelegate() != null) {
            getEditModeDelegate().release();
        }
        super.onDestroyView();
    }

    /**
     * Removes every pending message and callback from ResultHandler; a null token matches all of
     * them.
     */
    public void clearResultHandler() {
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Created in onActivityCreated; both hold the fragment through a weak reference.
     */
    private ResultHandler resultHandler = null;
    private DataLoadHandler loadHandler = null;
    private View shadowView;
    private View headerBar, randomPlayButton, editModeButton;
    private View editModeHeader;
    private View emptyTopView;

    private KGScrollRelateLayout scrollLayout;

    private ImageView headImage;
    private LayoutInflater inflater = null;
    /**
     * Shows the song count and replaces the "more" footer on the song list once every song has
     * loaded.
     */
    private View playlistFooter = null;
    /**
     * Pager positions of the three tabs; defaults match three tabs, and setupTabs or
     * resetWithBundle reassign them, with negative values for absent tabs.
     */
    public int classBillType = indexZero;
    public int songType = indexOne;
    public int albumType = indexTwo;

    @Override
    public ListDelegate getListDelegate() {
        return listDelegate;
    }

    @Override
    public EditModeDelegate getEditModeDelegate() {
        return editModeDelegate;
    }

    /**
     * Creates the play-mode and title delegates, the list delegate bound to songPage with its
     * click and menu callbacks, and the edit-mode delegate; the title multi-tap scrolls the
     * current list to the top.
     */
    private void setupDelegates() {

        enablePlayModeDelegate();
        enableTitleDelegate(null);
        getTitleDelegate().setSearchVisible(false);
        listDelegate = new ListDelegate(this, new ListDelegate.ListDelegateCallback() {

            @Override
            public void onItemLongClicked(int position) {
            }

            @Override
            public void onItemClick(ListView listview, View view,
                                    int position, long id) {
                // When offline or logged out, a song that has no local copy in the preferred
                // quality and is not globally available shows a toast or the login dialog instead
                // of playing; a song already playing is paused.
                final boolean isNetworkAvailable = DisplayUtils
                        .isNetworkAvailable(getApplicationContext());
                final boolean isLogin = LoginManager.isLoggedIn();
                if (!isNetworkAvailable || !isLogin) {
                    final int currPosition = position
                            - listview.getHeaderViewsCount();

                    if (currPosition < songAdapter.getCount()) {
                        final KGSong linearSong = songAdapter
                                .getSong(currPosition);
                        if (PlaybackServiceUtil.isCurrentSong(linearSong)) {
                            if (PlaybackServiceUtil.isPlaying()) {
                                PlaybackServiceUtil.pause();
                                return;
                            }
                        }
                        final boolean isGlobalAvailable = linearSong != null ? linearSong.isGlobalAvailable()
                                : false;
                        // -1 from checkQualityAvailable is the case treated as "no usable local
                        // file" here.
                        if (LocalSongDao.checkQualityAvailable(
                                linearSong, AudioPlaybackUtils.getPreferredQuality(getApplicationContext())) == -1
                                && !isGlobalAvailable) {
                            if (!isNetworkAvailable) {
                                showToast(R.string.no_network);
                                return;
                            }
                            if (!isLogin) {
                                DisplayUtils.showLoginDialog(getContext());
                                return;
                            }
                        }

                    }
                }

                // Adapter position of the tapped song; the header views added to the list are
                // subtracted, so with one header a tap at list position 4 is song 3.
                final int songPosition = position - listview.getHeaderViewsCount();

                if (songPosition < songAdapter.getCount()) {
                    final KGSong linearSong = songAdapter.getSong(songPosition);
                    notifyDataSetChanged(songAdapter);
                    // Tapping the current song toggles pause and play instead of restarting it.
                    if (PlaybackServiceUtil.isCurrentSong(linearSong)) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                        } else {
                            PlaybackServiceUtil.play();

                        }
                        playingIndex = songPosition;
                    } else if (TagDetailFragment.this.playingIndex == songPosition
                            && PlaybackServiceUtil.isCurrentSong(linearSong)) {

                        View animationView = listview.getChildAt(songPosition - listview.getFirstVisiblePosition() + listview.getHeaderViewsCount());
                        if (animationView == null) {
                            animationView = view;
                        }
                        FlyAnimationUtil.flyFromViewPosition(
                                getApplicationContext(), animationView,
                                new FlyAnimationUtil.AnimationCallback() {

                                    @Override
                                    public void onAnimationFinished() {
                                        PlaybackServiceUtil.play();
                                    }
                                });
                    } else {

                        // Hides the spinner on the row recorded last time and shows it on the
                        // tapped row; loadingIndex then records this row for the next tap.
                        View v = getListDelegate().getListView()
                                .getChildAt(loadingIndex);
                        if (v != null && v.findViewById(android.R.id.progress) != null) {
                            v.findViewById(android.R.id.progress)
                                    .setVisibility(View.INVISIBLE);
                        }
                        if (view.findViewById(android.R.id.progress) != null) {
                            view.findViewById(android.R.id.progress)
                                    .setVisibility(View.VISIBLE);
                        }
                        loadingIndex = songPosition;
                        if (linearSong != null) {
                            // Child index of the tapped row among visible children; with one
                            // header, first visible position 3 and song 5 it is 5 - 3 + 1 = 3, and
                            // the tapped view is the fallback when that child is missing.
                            View animationView = listview.getChildAt(songPosition - listview.getFirstVisiblePosition() + listview.getHeaderViewsCount());
                            if (animationView == null) {
                                animationView = view;
                            }
                            FlyAnimationUtil.flyFromViewPosition(getApplicationContext(),
                                    animationView, new FlyAnimationUtil.AnimationCallback() {
                                        @Override
                                        public void onAnimationFinished() {
                                            // Runs after the fly animation and plays the whole
                                            // adapter list from the tapped position, first setting
                                            // the current path key from the song's hash and mix
                                            // id.
                                            KGSong[] playList = songAdapter.getSongArray();
                                            if (playList != null && playList.length > 0) {
                                                KGSong[] songs = new KGSong[]{playList[songPosition]};
                                                BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(songs[0].getHashValue(), "", songs[0].getMixId()));
                                                if (playList.length > songPosition && playList[songPosition] != null) {
                                                    playList[songPosition].setFromClick(true);
                                                }
                                                PlaybackServiceUtil.playAll(getContext(),
                                                        playList, songPosition, -3L, getPagePath(), getContext().getMusicFeesDelegate());
                                            }
                                        }
                                    });
                            playingIndex = songPosition;
                        }

                    }
                }
                // Lets the next metachanged broadcast redraw the whole list so the playing mark
                // moves.
                listChanged = true;
            }

            @Override
            public void onMenuItemClick(MenuItem item, final int position, View anchor) {
                com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace.reportMenuSource(item.getItemId(), getApplicationContext(),
                        getSourcePath());
                int id = item.getItemId();
                if (id == R.id.pop_rightmenu_addto) {
                    KGSong song = songAdapter.getSong(position);
                    KGSystemUtil.addToPlayList(getContext(), song, -1L, "TagDetailFragment");
                } else if (id == R.id.pop_rightmenu_shareto) {
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.no_network);
                        return;
                    } else if (!LoginManager.isLoggedIn()) {
                        DisplayUtils.showLoginDialog(getContext());
                        return;
                    }
                    ShareSong share = ShareSong
                            .fromSong(songAdapter
                                    .getSong(position));
                    share.statSource = "14";
                    share.statExtra = "1";
                    ShareHelper.shareSongCounterSign(getContext(), share);
                } else if (id == R.id.pop_rightmenu_download
                        || id == R.id.pop_rightmenu_single_buy
                        || id == R.id.pop_rightmenu_download_fee) {
                    // Download, fee download and single purchase share one path; only the
                    // single-buy item sets isSingleBuy, and the target is the resolved default
                    // download directory.
                    KGSong kgSong = songAdapter.getSong(position);
                    boolean isSingleBuy = false;
                    if (id == R.id.pop_rightmenu_single_buy) {
                        isSingleBuy = true;
                    }
                    if (kgSong != null) {
                        String downloadDir = SDcardManager
                                .resolvePath("/viper/down_c/default/");
                        TagDetailFragment.this.downloadMusicWithSelector(kgSong,
                                downloadDir, isSingleBuy);
                    }
                } else if (id == R.id.pop_rightmenu_playlater) {
                    // The position is queued now and added by playLaterHandler after the fly-in
                    // animation, which then shows the queued-play toast if the queue is not empty.
                    playLaterIndexes.add(position);
                    FlyAnimationUtil.flyInToPlaylist(getApplicationContext(),
                            anchor,
                            new FlyAnimationUtil.AnimationCallback() {

                                @Override
                                public void onAnimationFinished() {
                                    playLaterHandler
                                            .sendEmptyMessage(1);
                                }
                            });
                } else if (id == R.id.pop_rightmenu_play) {
                    // Passing true adds the song and starts it at once, unlike the play-later
                    // path.
                    PlaybackServiceUtil.addSong(getApplicationContext(),
                            songAdapter
                                    .getSong(position), true,
                            getPagePath(), getContext().getMusicFeesDelegate());

                } else if (id == R.id.pop_rightmenu_info) {
                    ConfirmDialogHelper.showScannedMusicConfirmDialog(songAdapter
                            .getSong(position).toMusic(), TagDetailFragment.this);

                } else if (id == R.id.pop_rightmenu_comment) {
                    KGSong song = songAdapter.getSong(position);
                    CommentMenuHelper.openComments(TagDetailFragment.this, song.getHashValue(), song.getDisplayName(), 3, null, "播放展开栏", song);

                } else if (id == R.id.pop_rightmenu_match_mv) {
                    // Hands the full song list and the tapped position to the MV player.
                    new MvPlaybackHelper(TagDetailFragment.this).playSongs(songAdapter.getSongList(), TagDetailFragment.this.getSourcePath(), position, 2);
                } else if (id == R.id.pop_rightmenu_accom) {
                    // 去录制
                    goRecord(position);
                }
            }

            /**
             * 去录制
             *
             * @param position
             */
            private void goRecord(final int position) {
                // Needs both network and login before the recording screen opens with the song
                // name, singer, hash and a media path built from the source path.
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    showToast(R.string.no_network);
                    return;
                } else if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getActivity());
                    return;
                }
                KGSong songItem = songAdapter.getSong(position);
                if (songItem != null) {
                    InterviewLauncher.startKtvRecord(songItem.getSongName(),
                            songItem.getSingerName(), songItem.getHashValue(), getActivity(), "ktv_ting_yueku_category_gorecord", MediaPathConstants
                                    .newPathBuilder().addSegment(getSourcePath()).addSegment("分类页").toString());
                }
            }

            // The row just past the last song is the footer, which stays clickable; a song row is
            // clickable when the song is null or not globally available.
            @Override
            public boolean isItemClickable(int position) {
                int headerViewCount = getListDelegate().getListView().getHeaderViewsCount();
                if (position - headerViewCount == songAdapter.getCount()) {
                    return true;
                }

                KGSong song = songAdapter
                        .getSong(position - headerViewCount);
                return song == null || !song.isGlobalAvailable();
            }
        });

        // Only onEditModeExit does work; it restores the song header bar and shadow when the song
        // tab is current and shows the location button again if it was hidden.
        listDelegate.bind(this, new EditModeDelegate.EditModeCallback() {

            @Override
            public void downloadMusicWithSelector(KGSong[] songs, String kgCompress) {

            }

            @Override
            public void onCheckToggled() {

            }

            @Override
            public void onEditModeExit() {
                if (editModeHeader != null) {
                    editModeHeader.setVisibility(View.GONE);
                }
                if (headerBar != null && currentSelectType == songType) {
                    headerBar.setVisibility(View.VISIBLE);
                    shadowView.setVisibility(View.GONE);
                }
                if (getLocationViewDeleagate() != null
                        && getLocationViewDeleagate().isHidden()) {
                    getLocationViewDeleagate().show();
                }
            }

            @Override
            public void onTitleChanged(String sourcePath) {
            }

            @Override
            public void onAllCheckedChanged(boolean editingName) {
            }
        }, listDelegate, songPage);
        // init must run before getEditModeDelegate returns a usable delegate, so the order of
        // these calls matters.
        listDelegate.init();
        editModeDelegate = listDelegate.getEditModeDelegate();
        editModeDelegate.initViews();
        enableSongSourceDelegate();
        initDelegates();
        // A multi-tap on the title jumps the list of the current tab back to its first row.
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View view) {
                if (currentSelectType == songType) {
                    // 单曲
                    songList.setSelection(0);
                } else if (currentSelectType == albumType) {
                    // 专辑
                    albumList.setSelection(0);
                } else if (currentSelectType == classBillType) {
                    specialList.setSelection(0);
                }
            }
        });
    }

    // 播放、编辑栏
    private void setupHeaderBar() {
        // Wires the song header bar: the favourite button is hidden, the play button is labelled
        // for sequential play and the edit button opens edit mode.
        editBar = (SkinMainFramLyout) scrollLayout
                .findViewById(R.id.class_detail_song_edit_bar);
        tabDivider = scrollLayout.findViewById(R.id.class_tab_indicator_devider_1);
        headerBar = findViewById(R.id.common_bar_header_bg);
        headerBar.findViewById(R.id.common_floater_view_bar_all_favorite)
                .setVisibility(View.GONE);
        randomPlayButton = headerBar
                .findViewById(R.id.list_common_bar_header_randomplay);
        ((TextView) headerBar
                .findViewById(R.id.tv_list_common_bar_header_randomplay))
                .setText(getContext().getString(R.string.playmode_repeat_sequence));
        editModeButton = headerBar
                .findViewById(R.id.list_common_bar_header_editmode);
        editModeButton.setOnClickListener(headerClickListener);
        editModeHeader = findViewById(R.id.common_bar_edit_mode_header_bg);
        editModeHeader.setVisibility(View.GONE);
        // With a play-mode delegate the play button is bound to its mode group; without one, taps
        // fall back to headerClickListener and message 5.
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindModeGroupWithArrow(randomPlayButton, getSourcePath());
        } else {
            randomPlayButton.setOnClickListener(headerClickListener);
        }

    }

    /**
     * Returns the cached footer for the given index, creating it on first use so later add and
     * remove calls use the same view.
     */
    private View getFooterView(int index) {
        View footerView = this.cachedFooters[index];

        if (footerView == null) {
            footerView = createMoreFooter();
            this.cachedFooters[index] = footerView;
        }

        return footerView;
    }

    /**
     * Builds the three adapters with their click handlers, the location delegate, the scroll
     * listeners, headers and footers for each list, and finds viewPager and headImage; it ends in
     * the search-loading state.
     */
    private void initAdapters(View rootView) {
        sourcePath = getSourcePath();
        loadingWidget = new ImageLoader(this.getContext());

        specialAdapter = new DiscoverySpecialAdapter(this,
                new DiscoverySpecialAdapter.DiscoverySpecialListener() {

                    @Override
                    public void onSpecialItemClick(DiscoverySpecialItemEntity.SpecialItem spo) {
                        // Opening a playlist needs the network; its details go into the new
                        // fragment's bundle and a custom identifier is written into this
                        // fragment's own arguments before the start.
                        if (!DisplayUtils.isNetworkAvailable(getContext())) {
                            showToast(R.string.no_network);
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("activity_index_key", 19);
                        bundle.putString("title_key", spo.specialName);
                        bundle.putInt("list_id", spo.slId);
                        bundle.putString("playlist_name", spo.specialName);
                        bundle.putInt("source_type", 3);
                        bundle.putLong("list_user_id", spo.userId);
                        bundle.putInt("specialid", spo.specialId);
                        bundle.putInt("list_type", 2);
                        bundle.putInt("play_count", (int) spo.playCount);
                        bundle.putInt("collect_count", spo.collectCount);
                        bundle.putBoolean("from_discovery", true);
                        bundle.putString("global_collection_id", spo.globalCollectionId);
                        bundle.putString("extra_image_url", spo.imageUrl);

                        getArguments().putString(
                                "key_custom_identifier",
                                "歌单");
                        startFragment(SpecialDetailFragment.class, bundle);
                    }

                    @Override
                    public void onSpecialPlayClick(View playView, DiscoverySpecialItemEntity.SpecialItem spo) {

                        // Starting a playlist sets a pending title of source path plus playlist
                        // name, plays through playHelper from the tapped view and records the
                        // playlist in the shared recent history.
                        if (!DisplayUtils.checkNetworkAvailable(getActivity())) {
                            return;
                        }
                        if (!IpCheckHelper.isIpForbidden()) {
                            IpCheckHelper.showForbiddenTip(1001);
                            return;
                        }
                        if (spo != null) {
                            playHelper.setPendingTitle(getSourcePath() + "/歌单/" + spo.specialName);
                            playHelper.clickPlaylistWithSource(
                                    playView,
                                    spo.userId,
                                    spo.specialId,
                                    spo.globalCollectionId);
                            // 添加所有专辑和歌单共用的历史记录
                            HistoryMainFragment.saveRecentSong(spo.globalCollectionId, spo.specialId, spo.specialName, spo.imageUrl, spo.slId, spo.userId, 0);
                        }
                    }
                });
        albumAdapter = new SingerAlbumAdapter(this, new SingerAlbumAdapter.SingerAlbumListener() {

            // Album play follows the same steps as playlist play but by album id, and records
            // album history.
            @Override
            public void onAlbumPlayClick(View playView, SingerAlbum spo) {
                if (!DisplayUtils.checkNetworkAvailable(getActivity())) {
                    return;
                }
                if (spo != null) {
                    playHelper.setPendingTitle(getSourcePath() + "/专辑/" + spo.getAlbumName());
                    playHelper.clickDiscoveryById(playView, (int) spo.getAlbumId());
                    // 添加所有专辑和歌单共用的历史记录
                    HistoryMainFragment.addAlbumHistory((int) spo.getAlbumId(), spo.getAlbumName(), spo.getImageUrl(), spo.getSingerName(), spo.tag, spo.getExtra());
                }
            }

            // Opening an album needs the network and passes the album's details, including an
            // image URL resized by DisplayUtils.getSizedImageUrl, to the album detail screen.
            @Override
            public void onAlbumItemClick(SingerAlbum po) {
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("albumid", (int) po.getAlbumId());
                bundle.putString("time", po.getPublishTime());
                bundle.putString("singer", po.getSingerName());
                bundle.putString("description", po.getIntro());
                bundle.putString("imageurl",
                        DisplayUtils.getSizedImageUrl(
                                getContext(),
                                po.getImageUrl(), 1, true));
                bundle.putString("mTitle", po.getAlbumName());
                bundle.putString("mTitleClass", po.getAlbumName());
                bundle.putInt("singerid", po.getSingerId());
                startFragment(AlbumDetailFragment.class,
                        bundle);
            }
        });
        // The song adapter shares the list delegate and an editable quick menu; download status
        // display is turned off for these rows.
        songAdapter = new SongListAdapter(this, false, null,
                getListDelegate(), null,
                QuickMenuHelper.createEditableSongMenuFromFragment(this));
        songAdapter.disableDownloadStatus();
        // The location button tracks the playing song inside the song adapter's list and is
        // attached to songPage.
        locationDelegate = new LocationViewDelegate.LocalLocationDelegate(
                getListDelegate().getListView(), songAdapter);
        enableLocationViewDeleagate(locationDelegate, this, 3, true,
                songPage);
        getLocationViewDeleagate().init();

        // Each list gets its own listener, all tied to the same scroll layout, so the header moves
        // with whichever list is scrolled.
        HeadScrollListener songScrollListener = new HeadScrollListener(
                scrollLayout);
        HeadScrollListener albumScrollListener = new HeadScrollListener(
                scrollLayout);
        HeadScrollListener specialScrollListener = new HeadScrollListener(
                scrollLayout);

        // headImage shows the default picture until loadCoverImage delivers the cover; taps on it
        // do nothing.
        headImage = (ImageView) scrollLayout
                .findViewById(R.id.class_detail_head_img);
        NResources.getInstance().setImage(headImage, R.drawable.ic_billsdetail_bg_default);

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        };
        headImage.setOnClickListener(clickListener);

        moreFooter = createMoreFooter();
        playlistFooter = getContext().getLayoutInflater().inflate(
                R.layout.playlist_list_foot, null);

        emptyTopView = findViewById(R.id.singer_detail_song_empty_top);

        // Without a tab strip the head spacer is shortened by the tab height so the list starts
        // right below the header.
        if (!hasTabs) {
            View headEmpty = findViewById(R.id.singer_head_empty);
            ViewGroup.LayoutParams params = headEmpty.getLayoutParams();
            params.height = (int) (params.height - getResources()
                    .getDimension(R.dimen.kg_common_swip_tab_height));
            headEmpty.setLayoutParams(params);
        }
        // Re-parented into the song list as a header view, so it needs list layout params.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyTopView.setLayoutParams(lp);
        songList.addHeaderView(emptyTopView);

        songList.setOnScrollListener(songScrollListener);

        // The songs footer is added before the adapter is set; showSongView later swaps it for the
        // playlist footer.
        this.getListDelegate().addFooterView(this.getFooterView(indexTwo));
        this.getListDelegate().setAdapter(songAdapter);

        viewPager = (SwipeViewPage) findViewById(R.id.tag_viewpager);

        // The header spacer layout for the playlist and album lists depends on hasTabs, which
        // setupTabs computed before calling this method.
        View specialHead = hasTabs ? inflater.inflate(
                R.layout.singer_detail_albummv_empty_layout_for_tab, null)
                : inflater.inflate(
                R.layout.singer_detail_albummv_empty_no_tab_layout, null);
        specialList.addHeaderView(specialHead);
        specialList.setOnScrollListener(specialScrollListener);
        specialList.setAdapter(specialAdapter);

        this.getListDelegate().addListFooter(specialList, this.getFooterView(indexOne));

        View albumHead = hasTabs ? inflater.inflate(
                R.layout.singer_detail_albummv_empty_layout_for_tab, null)
                : inflater.inflate(
                R.layout.singer_detail_albummv_empty_no_tab_layout, null);
        albumList.addHeaderView(albumHead);
        albumList.setOnScrollListener(albumScrollListener);
        albumList.setAdapter(albumAdapter);

        this.getListDelegate().addListFooter(albumList, this.getFooterView(indexZero));

        // Scroll position at which the header counts as collapsed: the color-change dimension plus
        // the status bar height.
        colorChangeLimit = getResources().getDimensionPixelSize(
                R.dimen.singer_change_color_limmit)
                + DisplayUtils.getStatusBarHeight(getContext());

        // Stretches the header image by the pull distance; with a 500px head limit and a 40px pull
        // the image becomes 540px tall.
        pullDownListener = new PullDownHeadListView.PullDownListener() {

            @Override
            public void onPullDown(int itemTop, int moveLength) {
                ViewGroup.LayoutParams params = headImage.getLayoutParams();
                params.height = headLimitHeight + moveLength;
                headImage.setLayoutParams(params);
                headImage.invalidate();
            }
        };

        showSearchLoading();
    }

    /**
     * Called when a list is scrolled to its end; shows that tab's "more" footer and queues its
     * load, which DataLoadHandler drops if a load is running or everything has loaded.
     */
    private void loadCurrentPage() {
        if (!DisplayUtils.checkNetworkAvailable(getActivity())) {
            showRefreshBars();
            return;
        }
        if (currentSelectType == songType) {
            getFooterView(indexTwo).setVisibility(View.VISIBLE);
            loadHandler.removeMessages(1);
            loadHandler.sendEmptyMessage(1);
        } else if (currentSelectType == classBillType) {
            getFooterView(indexOne).setVisibility(View.VISIBLE);
            loadHandler.removeMessages(2);
            loadHandler.sendEmptyMessage(2);
        } else if (currentSelectType == albumType) {
            getFooterView(indexZero).setVisibility(View.VISIBLE);
            loadHandler.removeMessages(3);
            loadHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Spinner state used while switching tabs or retrying: the header area stays visible with the
     * loading bar, and every list, refresh bar and the header bar are hidden.
     */
    private void showLoadingState() {
        emptyText.setVisibility(View.GONE);
        searchLoadingBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.VISIBLE);
        for (View v : refreshBars) {
            v.setVisibility(View.GONE);
        }

        headerBar.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        songList.setVisibility(View.INVISIBLE);
        specialList.setVisibility(View.INVISIBLE);
        albumList.setVisibility(View.INVISIBLE);
    }

    /**
     * Full-screen search spinner used before any data arrives; unlike showLoadingState it also
     * hides the scroll layout.
     */
    private void showSearchLoading() {
        searchLoadingBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        scrollLayout.setVisibility(View.GONE);
        for (View v : refreshBars) {
            v.setVisibility(View.GONE);
        }
        headerBar.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        songList.setVisibility(View.INVISIBLE);
        specialList.setVisibility(View.INVISIBLE);
        albumList.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows every refresh bar, then hides the bars of the types that already have data, so only
     * empty tabs offer a retry.
     */
    private void showRefreshBars() {
        emptyText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        searchLoadingBar.setVisibility(View.GONE);
        for (View v : refreshBars) {
            v.setVisibility(View.VISIBLE);
        }
        if (hasSongs) {
            refreshBars[songType].setVisibility(View.GONE);
        }
        if (hasSpecials) {
            refreshBars[classBillType].setVisibility(View.GONE);
        }
        if (hasAlbums) {
            refreshBars[albumType].setVisibility(View.GONE);
        }
        scrollLayout.setVisibility(View.VISIBLE);

        headerBar.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        songList.setVisibility(View.INVISIBLE);
        specialList.setVisibility(View.INVISIBLE);
        albumList.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses the inflater field, so it can only run after onViewCreated.
     */
    private View createMoreFooter() {
        View moreFooter = inflater.inflate(R.layout.loading_layout2, null);
        TextView idOne = (TextView) moreFooter.findViewById(R.id.progress_info);
        idOne.setText(R.string.more);
        return moreFooter;
    }

    /**
     * Fills in the song count only when there are songs; with an empty adapter the footer keeps
     * its old text.
     */
    private View getPlaylistFooter() {
        if (songAdapter.getCount() > 0) {
            TextView sizeFooter = ((TextView) playlistFooter
                    .findViewById(R.id.list_size_text));
            sizeFooter.setText("共有" + songAdapter.getCount() + "首歌曲");
        }
        return playlistFooter;
    }

    /**
     * Does nothing unless the song tab is current, so a late song result cannot replace another
     * tab's view.
     */
    private void showSongView() {
        if (DebugLog.DEBUG) {
            DebugLog.log("SIMON", "showMainView() currentSelectType == "
                    + currentSelectType);
        }
        if (currentSelectType != songType) {
            return;
        }

        loadingBar.setVisibility(View.GONE);
        searchLoadingBar.setVisibility(View.GONE);
        refreshBars[songType].setVisibility(View.GONE);
        scrollLayout.setVisibility(View.VISIBLE);
        checkFromSpecialRegion();

        // Once every song has loaded, the "more" footer is swapped for the count footer, which is
        // not selectable, and the location helper is told there are no more pages.
        if (songTotal <= songAdapter.getCount()
                && songList.getFooterViewsCount() > 0) {
            getListDelegate().removeFooterView(getFooterView(indexTwo));
            // Removing the count footer first keeps a repeat call from adding it twice.
            getListDelegate().removeFooterView(getPlaylistFooter());
            getListDelegate().addFooterView(getPlaylistFooter(), null, false);
            getLocationViewDeleagate().setHasMore(false);

        }
        getFooterView(indexTwo).setVisibility(View.GONE);
        // Nothing below runs while hasSongs is false, so the list stays hidden until a load
        // reports songs.
        if (hasSongs) {
            if (songTotal == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("找不到单曲哦");
                songList.setVisibility(View.GONE);
                if (scrollLayout.getScrollY() < colorChangeLimit) {
                    expandHead();
                } else {
                    collapseHead();
                }
                this.scrollLayout.setListViewPositon(songList);
                if (DebugLog.DEBUG) {
                    DebugLog.log("Scroll", "setListViewPositon");
                }

            } else {
                emptyText.setVisibility(View.GONE);
                songList.setVisibility(View.VISIBLE);
                int scrollY = scrollLayout.getScrollY();
                this.scrollLayout.setListViewPositon(songList);
                if (DebugLog.DEBUG) {
                    DebugLog.log("Scroll", "setListViewPositon");
                }
                // The scroll position is read before setListViewPositon so the expand or collapse
                // choice uses the position from before the switch.
                if (scrollY < colorChangeLimit) {
                    expandHead();
                } else {
                    collapseHead();
                }
                // The play and edit header bar stays hidden while the edit-mode header is up.
                if (!getEditModeDelegate().isEditing()) {
                    headerBar.setVisibility(View.VISIBLE);
                    shadowView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same steps as showSongView for the playlist list, except that the "more" footer is removed
     * without a replacement once all playlists have loaded.
     */
    private void showSpecialView() {
        if (DebugLog.DEBUG) {
            DebugLog.log("SIMON", "showClassBillView() currentSelectType == "
                    + currentSelectType);
        }
        if (currentSelectType != classBillType) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
        refreshBars[classBillType].setVisibility(View.GONE);
        searchLoadingBar.setVisibility(View.GONE);
        scrollLayout.setVisibility(View.VISIBLE);
        checkFromSpecialRegion();

        if (specialAdapter != null) {
            specialAdapter.notifyDataSetChanged();
        }
        // With a total of 25 and 25 loaded playlists the footer is removed, and later scrolls to
        // the end are dropped by the totals check in DataLoadHandler.
        if (specialTotal <= specialAdapter.getCount()) {
            getListDelegate().removeListFooter(specialList, getFooterView(indexOne));
        }
        getFooterView(indexOne).setVisibility(View.GONE);
        if (specialTotal == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("找不到歌单哦");
            specialList.setVisibility(View.GONE);
            int scrollY = scrollLayout.getScrollY();
            this.scrollLayout.setListViewPositon(specialList);
            if (DebugLog.DEBUG) {
                DebugLog.log("Scroll", "setListViewPositon");
            }
            if (scrollY < colorChangeLimit) {
                expandHead();
            } else {
                collapseHead();
            }
        } else {
            emptyText.setVisibility(View.GONE);
            specialList.setVisibility(View.VISIBLE);
            int scrollY = scrollLayout.getScrollY();
            this.scrollLayout.setListViewPositon(specialList);
            if (DebugLog.DEBUG) {
                DebugLog.log("Scroll", "setListViewPositon");
            }
            if (scrollY < colorChangeLimit) {
                expandHead();
            } else {
                collapseHead();
            }
        }
    }

    /**
     * Album counterpart of showSpecialView, with its own footer, empty text and total.
     */
    private void showAlbumView() {
        if (DebugLog.DEBUG) {
            DebugLog.log("SIMON", "showClassAlbumView() currentSelectType == "
                    + currentSelectType);
        }
        if (currentSelectType != albumType) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
        refreshBars[albumType].setVisibility(View.GONE);
        searchLoadingBar.setVisibility(View.GONE);
        scrollLayout.setVisibility(View.VISIBLE);
        checkFromSpecialRegion();

        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }

        if (albumTotal <= albumAdapter.getCount()) {
            getListDelegate().removeListFooter(albumList, getFooterView(indexZero));
        }

        getFooterView(indexZero).setVisibility(View.GONE);
        if (albumTotal == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("找不到专辑哦");
            albumList.setVisibility(View.GONE);
            int scrollY = scrollLayout.getScrollY();
            this.scrollLayout.setListViewPositon(albumList);
            if (DebugLog.DEBUG) {
                DebugLog.log("Scroll", "setListViewPositon");
            }
            if (scrollY < colorChangeLimit) {
                expandHead();
            } else {
                collapseHead();
            }
        } else {
            emptyText.setVisibility(View.GONE);
            albumList.setVisibility(View.VISIBLE);
            int scrollY = scrollLayout.getScrollY();
            this.scrollLayout.setListViewPositon(albumList);
            if (DebugLog.DEBUG) {
                DebugLog.log("Scroll", "setListViewPositon");
            }
            if (scrollY < colorChangeLimit) {
                expandHead();
            } else {
                collapseHead();
            }
        }
    }

    /**
     * Clears the three adapters and page numbers, re-reads the tag ids from the fragment arguments
     * and re-runs the type mapping and selection used by setupTabs.
     */
    private void resetWithBundle(Bundle args) {
        showSearchLoading();
        if (specialAdapter != null) {
            specialAdapter.clearData();
        }
        if (songAdapter != null) {
            songAdapter.clearData();
        }
        if (albumAdapter != null) {
            albumAdapter.clearData();
        }

        songPageNo = 0;
        specialPageNo = 0;
        albumPageNo = 0;
        tabIndicator.setCurrentItem(0);
        currentSongTag = getArguments().getInt("current_song_tag");
        currentSpecialTag = getArguments().getInt("current_special_tag");
        currentAlbumTag = getArguments().getInt("current_album_tag");
        if (currentSpecialTag != 0) {
            classBillType = indexZero;
            if (currentSongTag != 0) {
                songType = indexOne;
                albumType = indexTwo;
            } else {
                songType = -1;
                albumType = indexOne;
            }
            selectType(classBillType);
        } else if (currentSongTag != 0) {
            classBillType = -1;
            songType = indexZero;
            albumType = indexOne;
            selectType(songType);
        } else if (currentAlbumTag != 0) {
            classBillType = -2;
            songType = -1;
            albumType = indexZero;
            selectType(albumType);
        }
    }

    /**
     * New arguments are ignored until onActivityCreated has finished building the views.
     */
    @Override
    public void onNewBundle(Bundle arguments) {
        if (!viewCreated) {
            return;
        }
        resetWithBundle(arguments);
        super.onNewBundle(arguments);
    }

    /**
     * selectType returns early for an unchanged type, so the page change this triggers does not
     * load twice.
     */
    @Override
    public void onTabSelected(int position) {
        selectType(position);
        viewPager.setCurrentItem(position, true);
    }

    /**
     * Enters edit mode only when the song list has songs: the location button and header bar are
     * hidden and the edit delegate is bound to the song adapter.
     */
    @Override
    public void turnToEditMode() {
        // 进入编辑模式
        if (songAdapter != null && songAdapter.getCount() > 0) {
            if (getLocationViewDeleagate() != null) {
                getLocationViewDeleagate().hide();
            }
            headerBar.setVisibility(View.GONE);
            editModeHeader.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.GONE);
            getEditModeDelegate().setSourceType(View.INVISIBLE);
            getEditModeDelegate().setSource(this.getSourcePath());
            getEditModeDelegate().bindAdapter(songAdapter,
                    getListDelegate().getListView());
        } else {
            showToast(R.string.to_editmode_song_is_empty);
        }
    }

    /**
     * Switches to a tab: starts a cover load if none has succeeded, updates the location button
     * and tracking, then either shows the tab's data or, when it has none and the network is up,
     * queues its first load.
     */
    private void selectType(int typeId) {
        if (currentSelectType == typeId) {
            return;
        }
        currentSelectType = typeId;

        // With a known coverUrl the cover loads at once; otherwise message 6 fetches the top-pic
        // info on the work looper.
        if (!coverLoaded) { // 请求TopPic接口
            headImage
                    .setImageResource(R.drawable.ic_billsdetail_bg_default);
            if (!TextUtils.isEmpty(coverUrl)) {
                loadCoverImage();

            } else {
                loadHandler.removeMessages(6);
                loadHandler.sendEmptyMessage(6);
            }
        }


        onSelectTypeChanged(typeId, sourcePath);
        // The song tab also sets the edit bar's cut-off background height when there is no tab
        // strip.
        if (typeId == songType) {
            if (!hasTabs) {
                editBar.setCutupHeightBgDrawable((int) getResources()
                        .getDimension(R.dimen.common_title_bar_height));
            }
            // A tab without data either shows the refresh bars when offline or queues its load;
            // when the search spinner is still up it is kept instead of the smaller loading state.
            if (!hasSongs) {
                if (!DisplayUtils.checkNetworkAvailable(getActivity())) {
                    showRefreshBars();
                    return;
                }
                if (searchLoadingBar.getVisibility() == View.GONE) {
                    showLoadingState();
                }
                loadHandler.removeMessages(1);
                loadHandler.sendEmptyMessage(1);

            } else {
                if (getLocationViewDeleagate() != null
                        && getLocationViewDeleagate().isHidden()) {
                    getLocationViewDeleagate().show();
                }
                showSongView();
            }
        } else if (typeId == classBillType) {
            // Leaving the song tab ends edit mode, since edit mode is bound only to the song list.
            getEditModeDelegate().exitEditMode();
            if (!hasSpecials) {
                if (!DisplayUtils.checkNetworkAvailable(getActivity())) {
                    showRefreshBars();
                    return;
                }
                if (searchLoadingBar.getVisibility() == View.GONE) {
                    showLoadingState();
                }
                loadHandler.removeMessages(2);
                loadHandler.sendEmptyMessage(2);
            } else {
                showSpecialView();
            }
        } else if (typeId == albumType) {
            getEditModeDelegate().exitEditMode();
            if (!hasAlbums) {
                if (!DisplayUtils.checkNetworkAvailable(getActivity())) {
                    showRefreshBars();
                    return;
                }
                if (searchLoadingBar.getVisibility() == View.GONE) {
                    showLoadingState();
                }
                loadHandler.removeMessages(3);
                loadHandler.sendEmptyMessage(3);
            } else {
                showAlbumView();
            }
        }

    }

    /**
     * The location button belongs to the song list: it is shown, and a tracking task is sent, for
     * the song tab and hidden for the others.
     */
    public void onSelectTypeChanged(int typeId, String sourcePath) {
        Context cxt = KGApplication.getContext();
        if (typeId == songType) {
            if (getLocationViewDeleagate() != null
                    && getLocationViewDeleagate().isHidden()) {
                getLocationViewDeleagate().show();
            }
            BackgroundServiceUtil
                    .trackTask(new EasyTraceTask(cxt, EasyTraceIds.TAG_DETAIL_SONG_TAB));
        } else if (typeId == classBillType) {
            if (getLocationViewDeleagate() != null) {
                getLocationViewDeleagate().hide();
            }
        } else if (typeId == albumType) {
            if (getLocationViewDeleagate() != null) {
                getLocationViewDeleagate().hide();
            }
        }
    }

    /**
     * Builds the size-filled cover URL and its cache path, then loads the cached file if it exists
     * or the URL otherwise; an empty URL loads nothing and coverLoaded stays false.
     */
    private void loadCoverImage() {
        String url = coverUrl;
        Object imageSource;
        String sizedUrl;
        if (url == null) {
            sizedUrl = "";
            imageSource = sizedUrl;
        } else {
            sizedUrl = fillImageSize(url);
            imageSource = sizedUrl;
        }
        if (!TextUtils.isEmpty(sizedUrl)) {
            String fileName = StringUtils.toFileName(sizedUrl);
            coverCachePath = CommonConstants.IMAGE_CACHE_PATH + fileName;
            // 本地已缓存时直接加载缓存文件
            com.bumptech.glide.Glide.with(this).load(FileUtils.isFileExist(coverCachePath) ? new File(coverCachePath) : imageSource)
                    .placeholder(R.drawable.ic_billsdetail_bg_default)
                    .error(R.drawable.ic_billsdetail_bg_default).into(new com.bumptech.glide.request.target.SimpleTarget() {
                // On success coverLoaded is set, the image is shown and the scroll layout made
                // visible; placeholder and error both keep the default picture.
                @Override
                public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                    com.bumptech.glide.load.resource.drawable.GlideDrawable drawable = (com.bumptech.glide.load.resource.drawable.GlideDrawable) resource;
                    coverLoaded = true;
                    if (drawable != null) {
                        headImage.setImageDrawable(drawable);
                        scrollLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    // 按屏幕宽度替换图片地址中的{size}
    private String fillImageSize(String url) {
        // Screens wider than 480 pixels use 720, others 480; with a 1080px width
        // "img/{size}/a.jpg" becomes "img/720/a.jpg", and a null or empty URL gives "".
        int size = getContext().getResources().getDisplayMetrics().widthPixels > 480 ? 720 : 480;
        return url != null && url.length() != 0 ? url.replace("{size}", String.valueOf(size)) : "";
    }

    /**
     * Serves a fixed list of page views in insertion order; each view is its own key object, so
     * isViewFromObject is an identity check.
     */
    class ViewListPagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<>();

        public ViewListPagerAdapter(List<View> tabs) {
            // Copies the list, so later changes to the list passed in do not change the pages.
            this.views.clear();
            this.views.addAll(tabs);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position >= 0 && position < views.size())
                container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position >= 0 && position < views.size()) {
                // Adds the page at child index 0; a position outside the list returns null and is
                // only logged.
                container.addView(views.get(position), 0);
            } else {
                if (DebugLog.DEBUG)
                    DebugLog.log("hch-search", "position = " + position
                            + " mListViews.size() " + views.size());
                return null;
            }
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private LocationViewDelegate.LocalLocationDelegate locationDelegate;

    /**
     * The location button scrolls the song list to the song that is playing.
     */
    @Override
    public void onLocationClick(View view) {
        getLocationViewDeleagate().locate(
                songAdapter.getSongList(), true, true, true);
    }

    /**
     * Runs on the main thread and applies results from DataLoadHandler; the weak reference and the
     * isAlive check keep a late message from touching a destroyed fragment.
     */
    private static class ResultHandler extends Handler {
        private WeakReference<TagDetailFragment> fragmentRef;

        public ResultHandler(TagDetailFragment barFragment) {
            fragmentRef = new WeakReference<>(barFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TagDetailFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                // Sent by DataLoadHandler when a request throws.
                case 8:
                    fragment.showRefreshBars();
                    break;
                // Song page result: on success it stores the total, advances the page, appends the
                // songs, retries the cover if needed and shows the song view; a null or failed
                // result shows the refresh bars.
                case 1:
                    DiscoveryTagApi.TagSongResult dataCompat = (DiscoveryTagApi.TagSongResult) msg.obj;
                    fragment.songLoading = false;
                    if (dataCompat != null && dataCompat.success) {
                        fragment.songTotal = dataCompat.total;
                        if (fragment.songTotal == 0) {
                            fragment.hasSongs = false;
                        } else {
                            fragment.hasSongs = true;
                        }

                        fragment.songPageNo++;
                        fragment.songAdapter
                                .addData(dataCompat.songs);
                        fragment.songAdapter.notifyDataSetChanged();
                        // After the first page only, the location helper is pointed at the new
                        // songs once the list has handled the data change, by posting to the list
                        // view.
                        if (fragment.songPageNo == 1 && fragment.getLocationViewDeleagate() != null) {
                            final DiscoveryTagApi.TagSongResult d = dataCompat;
                            fragment.getListDelegate().getListView()
                                    .post(new Runnable() {

                                        @Override
                                        public void run() {
                                            fragment.getLocationViewDeleagate().locate(
                                                    d.songs, true, true);
                                        }
                                    });

                        }
                        if (!fragment.coverLoaded) {
                            fragment.headImage
                                    .setImageResource(R.drawable.ic_billsdetail_bg_default);
                            fragment.loadCoverImage();
                        }
                        fragment.showSongView();
                    } else {
                        fragment.showRefreshBars();
                    }
                    break;
                // Playlist page result; the first page also passes vipTotal to the adapter as its
                // edit-recommended count.
                case 2:
                    DiscoverySpecialItemEntity entity = (DiscoverySpecialItemEntity) msg.obj;
                    fragment.specialLoading = false;
                    if (entity != null && entity.status == 1) {

                        fragment.specialTotal = entity.total;

                        if (fragment.specialTotal == 0) {
                            fragment.hasSpecials = false;
                        } else {
                            fragment.hasSpecials = true;
                        }
                        fragment.specialPageNo++;
                        if (fragment.specialPageNo == 1) {
                            fragment.specialAdapter.setEditRecommendCount(entity.vipTotal);
                        }

                        fragment.specialAdapter
                                .addData(entity.specialItems);
                        fragment.specialAdapter
                                .notifyDataSetChanged();
                        if (!fragment.coverLoaded) {
                            fragment.headImage
                                    .setImageResource(R.drawable.ic_billsdetail_bg_default);
                            fragment.loadCoverImage();
                        }
                        fragment.showSpecialView();
                    } else {
                        fragment.showRefreshBars();
                    }
                    break;
                // Album page result, handled like the song result but without the location step.
                case 3:
                    DiscoveryTagApi.TagAlbumResult albumDataCompat = (DiscoveryTagApi.TagAlbumResult) msg.obj;
                    fragment.albumLoading = false;
                    if (albumDataCompat != null && albumDataCompat.success) {

                        fragment.albumTotal = albumDataCompat.total;
                        if (fragment.albumTotal == 0) {
                            fragment.hasAlbums = false;
                        } else {
                            fragment.hasAlbums = true;
                        }
                        fragment.albumPageNo++;

                        fragment.albumAdapter
                                .addData(albumDataCompat.albums);
                        fragment.albumAdapter.notifyDataSetChanged();

                        if (!fragment.coverLoaded) {
                            fragment.headImage
                                    .setImageResource(R.drawable.ic_billsdetail_bg_default);
                            fragment.loadCoverImage();
                        }
                        fragment.showAlbumView();

                    } else {
                        fragment.showRefreshBars();
                    }
                    break;
                // Top-pic result: a nonzero status and a non-empty HD banner replace coverUrl, but
                // only while no cover has loaded.
                case 4:
                    DiscoveryTagTopPic.TagTopPicResult result = (DiscoveryTagTopPic.TagTopPicResult) msg.obj;
                    if (result != null && result.status != 0 && result.info != null
                            && !TextUtils.isEmpty(result.info.getBannerHd())) {
                        if (!fragment.coverLoaded) {
                            fragment.coverUrl = result.info.getBannerHd();
                            fragment.loadCoverImage();

                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs on the work looper given in onActivityCreated so the tag API calls stay off the main
     * thread; each case posts its result to resultHandler, or message 8 on an exception.
     */
    private static class DataLoadHandler extends Handler {
        private WeakReference<TagDetailFragment> fragmentRef;

        public DataLoadHandler(TagDetailFragment barFragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(barFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TagDetailFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            String path;
            switch (msg.what) {
                // Loads the next song page unless one is already loading or all songs have loaded.
                case 1:
                    if (fragment.songLoading) {
                        return;
                    }
                    // With songTotal 60 and 60 songs in the adapter this returns; while hasSongs
                    // is false the check is skipped so the first page can always load.
                    if (fragment.songAdapter != null && fragment.hasSongs
                            && fragment.songTotal <= fragment.songAdapter.getCount()) {
                        return;
                    }
                    if (!fragment.songLoading) {
                        fragment.songLoading = true;
                        try {
                            path = fragment.getSourcePath() + "/单曲";
                            DiscoveryTagApi api = new DiscoveryTagApi(
                                    fragment.getActivity());
                            // Asks for the page after the last successful one; the path sent is
                            // the source path plus a fixed segment.
                            DiscoveryTagApi.TagSongResult result = api.getTagSongs(fragment.getContext(),
                                    fragment.currentSongTag,
                                    (fragment.songPageNo + 1), path);
                            // Called between the request and the posting of its result, for each
                            // load case here.
                            fragment.waitForFragmentFirstStart();

                            if (fragment.resultHandler != null && fragment.isAlive()) {
                                fragment.resultHandler
                                        .obtainMessage(1, result)
                                        .sendToTarget();
                            }
                        } catch (Exception e) {
                            // The flag is cleared only while the fragment is alive; after it is
                            // destroyed the state no longer matters.
                            if (fragment.resultHandler != null && fragment.isAlive()) {
                                fragment.songLoading = false;
                                e.printStackTrace();
                                fragment.resultHandler
                                        .sendEmptyMessage(8);
                            }

                        }

                    }
                    break;
                // Playlist page load; the tag's own id is sent along with the playlist tag and
                // page, and the flag is cleared on any exception.
                case 2:
                    if (fragment.specialLoading) {
                        return;
                    }
                    if (fragment.specialAdapter != null && fragment.hasSpecials
                            && fragment.specialTotal <= fragment.specialAdapter.getCount()) {
                        return;
                    }

                    fragment.specialLoading = true;
                    try {
                        DiscoveryTagApi api = new DiscoveryTagApi(
                                fragment.getActivity());
                        DiscoverySpecialItemEntity entity = api.getTagSpecials(
                                fragment.currentSpecialTag,
                                (fragment.specialPageNo + 1), fragment.currentTagId);
                        fragment.waitForFragmentFirstStart();
                        if (fragment.resultHandler != null && fragment.isAlive()) {

                            fragment.resultHandler
                                    .obtainMessage(2, entity)
                                    .sendToTarget();
                        }
                    } catch (Exception e) {
                        fragment.specialLoading = false;
                        e.printStackTrace();
                        if (fragment.isAlive()) {
                            if (fragment.resultHandler != null) {
                                fragment.resultHandler
                                        .sendEmptyMessage(8);
                            }
                        }
                    }
                    break;
                // Album page load with the same guards and result path as the song case.
                case 3:
                    if (fragment.albumLoading) {
                        return;
                    }
                    if (fragment.albumAdapter != null && fragment.hasAlbums
                            && fragment.albumTotal <= fragment.albumAdapter.getCount()) {
                        return;
                    }

                    fragment.albumLoading = true;
                    try {
                        DiscoveryTagApi api = new DiscoveryTagApi(
                                fragment.getActivity());
                        DiscoveryTagApi.TagAlbumResult albumDataCompat = api
                                .getTagAlbums(
                                        fragment.currentAlbumTag,
                                        (fragment.albumPageNo + 1));
                        fragment.waitForFragmentFirstStart();
                        if (fragment.resultHandler != null && fragment.isAlive()) {
                            fragment.resultHandler
                                    .obtainMessage(3, albumDataCompat)
                                    .sendToTarget();
                        }
                    } catch (Exception e) {
                        if (fragment.resultHandler != null && fragment.isAlive()) {
                            fragment.albumLoading = false;
                            e.printStackTrace();
                            fragment.resultHandler
                                    .sendEmptyMessage(8);
                        }

                    }

                    break;
                // Plays the array captured by the header click in order from the first song.
                case 5:
                    PlaybackServiceUtil.playAllInOrder(fragment.getApplicationContext(),
                            fragment.randomPlaySongs, 0, -3L, fragment.getPagePath(),
                            fragment.getContext().getMusicFeesDelegate());
                    break;
                // Fetches the top-pic info for the current tag id and forwards it as message 4;
                // infoLoading is cleared only when the request throws while the fragment is alive.
                case 6:
                    if (fragment.infoLoading) {
                        return;
                    }
                    fragment.infoLoading = true;
                    try {
                        DiscoveryTagTopPic tagApi = new DiscoveryTagTopPic(fragment.getActivity(), fragment.currentTagId);
                        DiscoveryTagTopPic.TagTopPicResult result = tagApi.fetchTagTopPic();
                        fragment.waitForFragmentFirstStart();
                        if (fragment.resultHandler != null && fragment.isAlive()) {
                            fragment.resultHandler
                                    .obtainMessage(4, result)
                                    .sendToTarget();
                        }
                    } catch (Exception e) {
                        if (fragment.resultHandler != null && fragment.isAlive()) {
                            fragment.infoLoading = false;
                            e.printStackTrace();
                        }

                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Swipes are allowed only between existing pages; since the type values are pager positions,
     * position 0 cannot go back.
     */
    @Override
    public boolean canScrollPrevious() {
        return currentSelectType > 0;
    }

    /**
     * With three pages, position 2 is the last and cannot go forward.
     */
    @Override
    public boolean canScrollNext() {
        return currentSelectType < pagerAdapter.getCount() - 1;
    }

    /**
     * Moves the tab indicator with the finger during a swipe.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        tabIndicator.scrollIndicator(position, positionOffset,
                positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageSelectedAfterAnimation(int position) {
    }

    /**
     * A swipe selects the tab's type and moves the indicator; selectType's early return keeps this
     * from repeating the work done by onTabSelected.
     */
    @Override
    public void onPageSelected(int position, boolean fromClick) {
        selectType(position);
        tabIndicator.setCurrentItem(position);
    }

    /**
     * Checks the arguments once for the special-region entry and latches fromSpecialRegion when
     * the flag, parent name and title are all present.
     */
    private void checkFromSpecialRegion() {
        if (getArguments() == null || fromSpecialRegion) {
            return;
        }
        boolean isFromSpecialRegion = getArguments().getBoolean("from_special_region");

        String parentRegion = getArguments().getString(" tag_parent_name");
        String tagName = getArguments().getString("title_key");

        if (isFromSpecialRegion && !TextUtils.isEmpty(parentRegion) && !TextUtils.isEmpty(tagName)) {
            fromSpecialRegion = true;
        }
    }

    /**
     * After a skin change the title bar alpha is put back from the fader (0.5 becomes 127), the
     * pinned tab strip is redrawn and the song rows refresh.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        getTitleDelegate().setTitleBarAlphaReset((int) (titleFader.getAlpha() * 255.0F));
        if (headPinned) {
            tabIndicator.onHeaderScrolled(
                    scrollLayout.getScrollY(),
                    scrollLayout.getLimmitHeight(), true);
        }
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public int getTab() {

        return tabIndicator.getCurrentItem();
    }

    /**
     * Selects a tab by clicking its view, so the normal tab-selected path runs.
     */
    @Override
    public void setTab(int tab) {
        tabIndicator.getChildAt(tab).performClick();
    }

    private void collapseHead() {
    }

    private void expandHead() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void onSongsLoaded(KGSong[] tracks) {
    }

    @Override
    public void onRadioSongsLoaded(KGSong[] tracks, int startOrder,
                                   int totalCount, Channel channel) {
    }

    @Override
    public void onPlaylistSongsLoaded(KGSong[] tracks, final long listId, final int size) {
    }

    @Override
    public int getThisPage() {
        return 1;
    }

    /**
     * Shared scroll handling for all three lists: fades the title bar, moves the header through
     * the base class, updates the tab strip's pinned state and asks for the next page at the end
     * of the list.
     */
    private class HeadScrollListener extends KGScrollHeadListener {

        public HeadScrollListener(KGScrollRelateLayout scrollLayout) {
            super(scrollLayout);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Alpha follows the scroll past titleOffset; with titleOffset 180 and scrollY 300 the
            // fader gets 120 of its range, and at or above the offset's start it is fully
            // transparent.
            if (scrollLayout.getScrollY() > titleOffset) {
                titleFader.onScrollChanged(scrollLayout.getScrollY() - titleOffset);
            } else {
                titleFader.setAlpha(0.0F);
            }

            super.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);

            // Near the top the pinned state depends on the first child's position and the limits;
            // once past colorChangeLimit or the first item, the edit bar is reskinned and the
            // strip pinned.
            if (firstVisibleItem <= 0 && scrollLayout.getScrollY() < colorChangeLimit) {
                View v = view.getChildAt(0);
                if (v != null && v.getTop() < -colorChangeLimit && colorChangeLimit != 0
                        && scrollLayout.getScrollY() >= colorChangeLimit) {
                    tabIndicator.onHeaderScrolled(
                            scrollLayout.getScrollY(),
                            scrollLayout.getLimmitHeight(), true);
                    headPinned = true;
                } else {
                    tabIndicator.onHeaderScrolled(
                            scrollLayout.getScrollY(),
                            scrollLayout.getLimmitHeight(), false);
                    headPinned = false;
                }
            } else {
                editBar.applySkin();
                collapseHead();
                tabIndicator.onHeaderScrolled(
                        scrollLayout.getScrollY(),
                        scrollLayout.getLimmitHeight(), true);
                headPinned = true;
            }
            // True when the location helper knows the index of a playing song.
            boolean isLocationDelegate = (getLocationViewDeleagate() != null && getLocationViewDeleagate()
                    .getPlayingIndex() >= 0);
            // Loads the next page when the last visible row reaches the total, e.g. first 10 plus
            // 8 visible of 18; this is held back only while the location helper scrolls the song
            // tab with a playing index.
            if ((locationDelegate == null || !locationDelegate.isScrolling()
                    || currentSelectType != songType
                    || !isLocationDelegate)
                    && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                // 已经是末尾了，需要加载下一页
                loadCurrentPage();
            }

        }

        /**
         * On the song tab outside edit mode, the location helper is marked scrolling until the
         * list goes idle and its button is updated against the song list.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            if (getEditModeDelegate() != null && !getEditModeDelegate().isEditing()
                    && getLocationViewDeleagate() != null
                    && currentSelectType == songType) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    locationDelegate.setScrolling(false);
                } else {
                    locationDelegate
                            .setScrolling(true);
                }
                getLocationViewDeleagate().updateLocation(
                        songAdapter.getSongList());
            }

        }
    }
}
