package com.zaltatro.android.mymusic.playlist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.mymusic.playlist.mvp.presenter.PlaylistCommentPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectAvatarHolder;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.android.netmusic.accompaniment.DatabaseUrlStore;
import com.zaltatro.android.netmusic.accompaniment.MusicUrlCache;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.functions.Action1;

/**
 * Detail page for one playlist. Arguments are read once in onActivityCreated; sourceType and
 * listType then decide dragging, the header, the remove action and the extra broadcasts.
 */
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        LocationViewDelegate.LocationViewHost, TitleBarDelegate.ShareListener,
        PlaylistContract.View2, Selectable, FragmentHost {

    private int playlistId;
    /** Global collection id of the playlist */
    private String extraInfo;
    private String playlistName;
    private String intro;
    private Context appContext;
    private ImageLoader loadingDialog;
    private int createListId;
    private int cloudListId;
    private long cloudUserId;
    private String userName;
    private Playlist playlist;
    public TextView titleView;
    private int mLastPosition;
    /** Local music count shown in the footer */
    private int localMusicCount;
    private SkinBasicTransIconBtn backButton;
    private SkinBasicTransIconBtn actionButton;
    private View collectContentView;
    private int mSortMode;
    private String mSearchKeyword;
    private int mFilterType;
    private String listUserPicPath;
    private Bundle arguments;
    public View headerView2;
    private View commonSearchListFootLayout;
    private View mTipBar;
    private TextView searchResultText;
    private Button gotoDiscoveryBtn;
    private View footTipContainer;
    public TextView countView;
    private WeakMessageHandler dataHandler;
    private TextView mUserNameView;
    protected MarqueeTextView titleMarquee;
    ApmDataTracker statistics;
    private LocationViewDelegate.LocalLocationDelegate dragDelegate;
    private PlaylistSongAdapter adapter;
    private SpecialCollectAvatarHolder collectDelegate;
    private PlaylistCommentPresenter favDelegate;
    private View contentView;
    private ListHandler uiHandler;
    private int mMode;
    private final List<KGMusicForUI> musicList;
    private int sourceType;
    private long listUserId;
    private int listType;
    private String listSourcePath;
    private int listSource;
    private int versionCode;
    private boolean hasSortChange;
    private boolean isAutoPlay;
    private boolean canShare;
    private boolean fromDiscovery;
    private boolean isNeedRefresh;
    private boolean fromPersonalCenter;
    private GuestSpecialListEntity guestSpecialList;
    private DragSortListView.DragTouchListener dragTouchListener;
    String tag;
    private final BroadcastReceiver playlistReceiver;
    public AbsListView.OnScrollListener scrollListener;

    /** Forwards drag start and stop to the fragment while it is alive */
    private static class DragStateListener implements DragSortListView.DragActionListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStateListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragStart(int position) {
            // Each drag listener holds only a weak reference, so the list view does not keep the
            // fragment in memory. Callbacks are ignored once the fragment is gone or not alive.
            if (fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().isAlive()) {
                fragmentRef.get().longClickItem(position);
            }
        }

        @Override
        public void onDragStop() {
            if (fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    /** Listener: drop finished — move the song */
    private static class DragMoveListener implements DragSortListView.DropListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragMoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void drop(int from, int to) {
            if (fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().isAlive()) {
                fragmentRef.get().moveSong(from, to);
            }
        }
    }

    /** Listener: drag in progress — disable slide */
    private static class DragStartListener implements DragSortListView.DragListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void drag(int from, int to) {
            if (fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().isAlive()) {
                // Sliding stays off for the whole drag. It is turned off again in onDragStop
                // through disableSlide.
                fragmentRef.get().getKGPullListDelegate().getDragSortListView()
                        .setSlideEnable(false);
            }
        }
    }

    /** Supplies the drag scroll speed from the fragment */
    private static class DragScrollHandler implements DragSortListView.DragScrollProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragScrollHandler(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float getSpeed(float dt, long time) {
            if (fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().isAlive()) {
                return fragmentRef.get().scaleAlpha(dt, time);
            }
            // With no live fragment the drag scroll speed is 0.
            return 0;
        }
    }

    private static class WeakMessageHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public WeakMessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is collected or no longer alive are dropped.
            if (fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().isAlive()) {
                fragmentRef.get().handleUiMessage(msg);
            }
        }
    }

    private static class ListHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public ListHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unlike WeakMessageHandler, this does not check isAlive. Messages are handled
            // whenever the fragment is still reachable, on whatever looper was passed in.
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().handleLoadMessage(msg);
            }
        }
    }

    public int getPlaylistId() {
        return this.playlistId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key "isLogined" must match the one read back in onActivityCreated.
        outState.putBoolean("isLogined", canShare);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statistics = new ApmDataTracker(ApmDataEnum.APM_TING_PLAYLIST);
        statistics.startReport();

        UserVipHelper.setInt10082(2004);

        // Registered under the class name. onDestroy unregisters with the same key, so the two
        // must stay in step.
        MusicUrlCache.register(getClass().getName(), new DatabaseUrlStore());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicUrlCache.unregister(this.getClass().getName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.kg_love_playlist_activity, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        canShare = UserVipHelper.getLoginUserId() != 0L;
        if (savedInstanceState != null) {
            // Saved state wins over the current login check, so after a restore canShare keeps the
            // value saved in onSaveInstanceState, even if the login state has changed since.
            canShare = savedInstanceState.getBoolean("isLogined");
        }

        readArguments();
        // UI messages run on the main looper, load messages on the work looper. Both handlers need
        // readArguments to have run first, because they act on the fields it sets.
        dataHandler = new WeakMessageHandler(this, Looper.getMainLooper());
        uiHandler = new ListHandler(this, getWorkLooper());

        loadingDialog = new ImageLoader(getContext());
        appContext = getContext().getApplicationContext();
        initDelegates4();
        initViews();
        getTitleDelegate().setTitle(playlistName);
        titleMarquee.setText(playlistName);
        getTitleDelegate().setSearchVisible(false);
        registerForContextMenu(getKGPullListDelegate().getListView());

        // Playback, download, login and playlist broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        intentFilter.addAction("com.zaltatro.android.music.listchanged");
        intentFilter.addAction("com.zaltatro.viper.song.change.name.success");
        intentFilter.addAction("com.zaltatro.viper.action.download_complete");
        intentFilter.addAction("com.zaltatro.viper.action.cache_complete");
        intentFilter.addAction("com.zaltatro.viper.action.offline_list_refresh");
        intentFilter.addAction("com.zaltatro.viper.add_net_fav_success");
        intentFilter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        intentFilter.addAction("com.zaltatro.viper.playlist_update_success");
        intentFilter.addAction("com.zaltatro.viper.action.update_list_success_refresh");
        intentFilter.addAction("com.zaltatro.viper.action.finish_login");
        intentFilter.addAction("com.zaltatro.android.OfflineManager.offline_update");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.cloud_music_saved");
        intentFilter.addAction("com.zaltatro.viper.add_net_has_fav_list");
        intentFilter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        intentFilter.addAction("com.zaltatro.viper.mymusic.fav.earlyfav");
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("com.zaltatro.viper.update_playlist");
        intentFilter.addAction("com.zaltatro.viper.action.cache_complete");
        intentFilter.addAction("com.zaltatro.viper.clear_song_cache");
        intentFilter.addAction("com.zaltatro.viper.cloud_update_coverpic_success");
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("com.zaltatro.viper.action.local_audio_change");
        // Same condition as setShowHeader below. Only list types 0 and 1 listen for playlist audio
        // and music updates.
        if (listType == 0 || listType == 1) {
            intentFilter.addAction("com.zaltatro.viper.update_playlist_audio");
            intentFilter.addAction("com.zaltatro.viper.update_playlist_musics");
        }
        BroadcastUtils.registerLocal(playlistReceiver, intentFilter);

        EventBus.getDefault().register(getActivity().getClassLoader(), MyCloudMusicListFragment.class.getName(), this);

        LoginManager.onPageEnter(19);

        // For listType 2 no remove callback is passed, so the adapter gets null instead of an
        // action that removes a song by index.
        adapter = new PlaylistSongAdapter(this, musicList,
                listType != 2 ? new Action1() {
                @Override
                public void call(Object obj) {
                    onIndex((Integer) obj);
                }

                public void onIndex(Integer index) {
                    removeMusicFromPlaylist(index.intValue());
                }
            } : null, 5);

        adapter.setDataChangeListener(
                new PlaylistSongAdapter.OnDataChangedListener() {
                    @Override
                    public void onDataChanged() {
                        // Every data change reports the new total to sendScrollMessage.
                        sendScrollMessage(adapter.getAllCount());
                    }
                });

        adapter.setDisplayMode(sourceType);

        adapter.setShowHeader(listType == 0
                || listType == 1);

        adapter.loadPlaylist(this.playlistId);
        adapter.setSourceTag(getSourcePath());

        dragDelegate = new LocationViewDelegate.LocalLocationDelegate(
                getListDelegate().getListView(), adapter, false);
        enableLocationViewDeleagate(dragDelegate, this, 2);
        getLocationViewDeleagate().init();

        // Footer view
        getKGPullListDelegate().getListView().setHeaderDividersEnabled(false);
        getKGPullListDelegate().getListView().setDivider(null);
        // Sliding starts disabled; the drag callbacks also switch it off.
        getKGPullListDelegate().getListView().setSlideEnable(false);
        View footerView = getContext().getLayoutInflater().inflate(
                R.layout.playlist_list_foot, null);
        commonSearchListFootLayout = footerView
                .findViewById(R.id.common_search_list_foot_layout);
        mTipBar = footerView.findViewById(R.id.common_list_foot_layout);
        searchResultText = (TextView) footerView
                .findViewById(R.id.search_list_foot_count);
        gotoDiscoveryBtn = (Button) footerView
                .findViewById(R.id.search_list_foot_goto_discovery_btn);

        gotoDiscoveryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        // Song count views in the footer
        titleView = (TextView) footerView.findViewById(R.id.list_size_text);
        headerView2 = footerView.findViewById(R.id.list_local_img);
        countView = (TextView) footerView.findViewById(R.id.list_size_text2);

        getKGPullListDelegate().setAdapter(adapter);
        getKGPullListDelegate().initPullView();

        getKGPullListDelegate().addFooterView(footTipContainer);
        getKGPullListDelegate().setListAdapter(adapter);
        getKGPullListDelegate().getDragSortListView().setOnScrollListener(scrollListener);
        getKGPullListDelegate().getDragSortListView().setDropListener(new DragMoveListener(this));
        getKGPullListDelegate().getDragSortListView()
                .setDragScrollProfile(new DragScrollHandler(this));
        getKGPullListDelegate().getDragSortListView().setDragActionListener(new DragStateListener(
                this));

        getKGPullListDelegate().getDragSortListView()
                .setDragListener(new DragStartListener(this));
        getKGPullListDelegate().getDragSortListView().setDragTouchListener(dragTouchListener);

        // Songs can be reordered by drag only when sourceType is 0.
        if (sourceType == 0) {
            getKGPullListDelegate().getDragSortListView().setDragEnabled(true);
        } else {
            getKGPullListDelegate().getDragSortListView().setDragEnabled(false);
        }

        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {

            @Override
            public void onTitleMultiTap(View view) {
                if (getListDelegate() != null) {
                    getListDelegate().scrollToTop();
                }
            }
        });

        initHeaderView();

        refreshSongCountHeader();
        refreshSongCountLabel();

        // Both finishing an edit action and adding songs save the recent playlist with the
        // adapter's current total.
        getEditModeDelegate().setItemActionListener(new EditModeDelegate.ItemActionListener() {

            @Override
            public void onItemActionDone() {
                saveRecentPlaylist(adapter.getAllCount());
            }
        });

        adapter.setAddedListener(new PlaylistSongAdapter.OnAddedListener() {
            @Override
            public void onAdded() {
                saveRecentPlaylist(adapter.getAllCount());
            }
        });

        collectDelegate = new SpecialCollectAvatarHolder(this);
        collectDelegate.bindViews(collectContentView);
        favDelegate = new PlaylistCommentPresenter(this);

        enableRxLifeDelegate();

        loadInitialData();

    }

    /**
     * A null or empty "from" argument counts as not a link source.
     */
    private boolean isFromLinkSource() {
        String from = getArguments().getString("from");
        return !TextUtils.isEmpty(from) && from.equals("linksource");
    }

    private void loadInitialData() {
        boolean loadUserInfo = shouldLoadUserInfo();
        if (DebugLog.isDebug) {
            DebugLog.debug("BLUE-MyCloudMusicListFragment", "loadUserInfo:" + loadUserInfo);
        }
        if (loadUserInfo) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    loadUserInfo();
                }
            });
        }
        // Playlist info is fetched separately unless this is an own list with a known user
        if (sourceType != 0 || listUserId == 0L) {
            if (DebugLog.isDebug) {
                DebugLog.debug("BLUE-MyCloudMusicListFragment", "need get playlist info in a new msg");
            }
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    syncPlaylistInfo();
                }
            });
        }
        // Posted every time, after the background tasks are only scheduled, so it can run before
        // they finish.
        postUiMessage(3);
    }

    /**
     * User info is loaded only when no user name was passed in and listSource is not 2. At least
     * one of these must also hold: not source type 0, canShare, or listType not 0.
     */
    private boolean shouldLoadUserInfo() {
        return (sourceType != 0
                || canShare
                || listType != 0)
                && listSource != 2
                && TextUtils.isEmpty(userName);
    }

    private void loadCollectPage() {
        Playlist playlist = this.playlist;
        if (playlist != null) {
            int playmode = playlist.getPlayMode();
            // Users are loaded only with a pending flag and play mode 1 or 3. This asks for page 1
            // with 30 entries.
            if (hasPendingFlag() && (1 == playmode || 3 == playmode)) {
                collectDelegate.loadUsers(String.valueOf(playmode),
                        String.valueOf(listUserId), String.valueOf(createListId), 1, 30);
            }
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();

        // A report that has already started at first start is ended as failed.
        if (statistics != null && statistics.isReported()) {
            statistics.failReport();
        }
    }

    /**
     * With source type 0 and some local songs, the text shows the total and the local count, for
     * example 20 and 5, and the local icon and count view become visible. Otherwise only the total
     * shows and both views are hidden.
     */
    public void refreshSongCountHeader() {
        if (titleView != null) {
            // Does nothing until titleView has been found in the footer.
            if (sourceType == 0 && localMusicCount > 0) {
                String content = "共有" + adapter.getTotalSize() + "首歌，其中"
                        + localMusicCount + "首";
                titleView.setText(content);
                headerView2.setVisibility(View.VISIBLE);
                countView.setVisibility(View.VISIBLE);
            } else {
                String content = "共有" + adapter.getTotalSize() + "首歌";
                titleView.setText(content);
                headerView2.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the adapter total. showSongCount shows a count given by the caller.
     */
    private void refreshSongCountLabel() {
        String leftContent = "共有" + adapter.getTotalSize() + "首歌";
        mUserNameView.setVisibility(View.VISIBLE);
        mUserNameView.setText(leftContent);
    }

    private void showSongCount(int count) {
        String userCount = "共有" + count + "首歌";
        mUserNameView.setVisibility(View.VISIBLE);
        mUserNameView.setText(userCount);
    }

    /** Reads the fragment arguments into fields */
    private void readArguments() {
        arguments = getArguments();

        guestSpecialList = (GuestSpecialListEntity) getArguments().getParcelable("personal_center_list_data_");
        // Defaults to true when the argument is absent.
        isNeedRefresh = getArguments().getBoolean("is_self_playlist", true);
        createListId = getArguments().getInt("list_id", 0);
        cloudListId = getArguments().getInt("cloudListId", 0);
        cloudUserId = getArguments().getLong("cloudUserId", 0L);
        playlistName = getArguments().getString("playlist_name");
        intro = getArguments().getString("intro");
        // Missing int arguments read as 0, so a caller that leaves out source_type or list_type
        // gets the type-0 behaviour.
        sourceType = getArguments().getInt("source_type");
        listUserId = getArguments().getLong("list_user_id");
        listType = getArguments().getInt("list_type");
        // Only listType 0 sets the first value; every other type, 2 included, sets the second.
        if (listType == 0) {
            UserVipHelper.setString100("自建歌单");
        } else {
            UserVipHelper.setString100("收藏歌单");
        }
        listSource = getArguments().getInt("list_source");
        listSourcePath = getArguments().getString("list_source_path");
        userName = getArguments().getString("list_user_name");
        playlistId = getArguments().getInt("playlist_id", 0);
        // Defaults to an empty string, never null, when the key is missing. The debug toast below
        // relies on this.
        extraInfo = getArguments().getString("global_collection_id", "");
        mMode = getArguments().getInt("status", 0);
        hasSortChange = getArguments().getBoolean("update");
        versionCode = getArguments().getInt("versionCode");
        listUserPicPath = getArguments().getString("list_user_pix_path");
        // mSortMode, mSearchKeyword, mFilterType and mLastPosition are read from the keys
        // specialid, uid, type and musiclib_id as written here.
        mSortMode = getArguments().getInt("specialid");
        isAutoPlay = getArguments().getBoolean("isauto_play", false);

        mSearchKeyword = getArguments().getString("uid");
        mFilterType = getArguments().getInt("type");
        // Without this key fromDiscovery keeps its current value instead of being reset to false.
        if (getArguments().containsKey("from_discovery")) {
            fromDiscovery = getArguments().getBoolean("from_discovery");
        }
        fromPersonalCenter = getArguments().getBoolean("from_personal_center", false);
        mLastPosition = getArguments().getInt("musiclib_id");

        if (DebugLog.isDebug) {
            DebugLog.info("test", "传入数据---createListId=" +
                    createListId + ",listUserId=" + listUserId + ",listType=" + listType
                    + ",mPlaylistId=" + playlistId);
        }

        // In debug builds, a missing global collection id shows a toast. Release builds ignore it.
        if (DebugLog.isDebug && TextUtils.isEmpty(extraInfo)) {
            ToastUtils.show(getContext(), false, "这个入口跳转歌单详情页没有带入歌单全局id，请补全");
        }
    }
}
