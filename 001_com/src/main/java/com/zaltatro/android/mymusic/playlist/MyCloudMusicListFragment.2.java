package com.zaltatro.android.mymusic.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.alpha.TitleAlphaHelper;
import com.zaltatro.android.download.DownloadNotifier;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.netmusic.bills.classfication.BillInfoDetailDialog;
import com.zaltatro.android.netmusic.bills.classfication.BillInfoDialog;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        LocationViewDelegate.LocationViewHost, TitleBarDelegate.ShareListener, PlaylistContract.View2,
        Selectable, FragmentHost {
    private int playlistId;
    private String titleText;
    private String playlistName;
    private String subtitleText;
    private Context appContext;
    private View headerView;
    private ImageLoader loadingDialog;
    private int createListId;
    private int cloudListId;
    private long cloudUserId;
    private String userName;
    private Playlist playlist;
    public TextView titleView;
    private int headerHeight;
    private int headHeight;
    private View mHeaderContainer;
    private View commentLayout;
    private View commentView;
    private View collectContentView;
    private int mFilterType;
    private View contentView;
    public View headerView2;
    private float moveY;
    private float upX;
    private float upY;
    private TextView tipText;
    private View tipView;
    private float downX;
    private float downY;
    private float moveX;
    public TextView countView;
    private SkinMainFramLyout headerLayout;
    private int mVisibleStart;
    private int bottomBarHeight;
    protected MarqueeTextView titleMarquee;
    ApmDataTracker statistics;
    private LocationViewDelegate.LocalLocationDelegate dragDelegate;
    private PlaylistSongAdapter adapter;
    private View emptyView;
    private View loadingView;
    private Button retryButton;
    private int lastHeaderTop;
    private final String unknownUserName;
    private final String unknownSingerName;
    private int mMode;
    private int currentPlayPosition;
    private final List<KGMusicForUI> musicList;
    private final List<KGMusicForUI> cachedList;
    private List<KGMusicForUI> displayList;
    private boolean headerHidden;
    private int sourceMode;
    private long listUserId;
    private int listVersion;
    private int cloudPlaylistId;
    private int listType;
    private String listSourcePath;
    private int listSource;
    private int selectedCount;
    private boolean isDialogShowing;
    private boolean isRefreshing;
    private boolean isInfoDialogShowing;
    private boolean canShare;
    private boolean loginResultPending;
    private NetworkResponse mNetTask;
    private boolean hasLoaded;
    private boolean isAutoPlay;
    private boolean cloudMusicSaved;
    private boolean fromDiscovery;
    private boolean isAddingSongs;
    private int pendingPosition;
    private boolean isAutoLoad;
    private TitleAlphaHelper coverHelper;
    private TitleAlphaHelper headerAlphaController;
    private boolean allLoaded;
    private boolean isPlayChanged;
    private boolean isSearchMode;
    protected HashMap<Long, List<SpannableString>> highlightCache;
    private String searchKeyword;
    private Space footerSpace;
    private int headerOffset;
    private int firstVisibleItem;
    private boolean isSearchScrolling;
    private boolean fromPersonalCenter;
    private GuestSpecialListEntity guestSpecialList;
    private boolean isSearchEnabled;
    private boolean isNeedRefresh;
    private int listType2;
    private DragSortListView.OnDragTouchListener dragTouchListener;
    String identifier;
    String mLabel;
    private final int handlerCode1;
    private final int handlerCode2;
    private final int handlerCode3;
    private final int handlerCode5;
    private final int handlerCode7;
    private final int handlerCode8;
    private final int handlerCode9;
    private final int handlerCode10;
    private final int handlerCode11;
    private final int handlerCode12;
    private final int handlerCode13;
    private final int handlerCode14;
    private final int handlerCode15;
    private final int handlerCode16;
    private final int handlerCode17;
    private final BroadcastReceiver playlistReceiver;
    private final int dataCode1;
    private final int dataCode2;
    private final int dataCode3;
    private final int dataCode4;
    private final int dataCode5;
    private final int dataCode6;
    private final int dataCode7;
    private final int dataCode8;
    private final int dataCode9;
    private final int dataCode12;
    private final int dataCode14;
    private final int dataCode15;
    private final int dataCode16;
    private final int dataCode17;
    private final int dataCode18;
    private final int dataCode19;
    private final int dataCode20;
    private final int dataCode21;
    private final int dataCode22;
    private final int dataCode23;
    private List<Integer> checkedPositions;
    private ListDelegate.ListDelegateCallback itemClickListener;
    private SearchDelegate.SearchInputListener searchCallback;
    private SearchDelegate.SearchClearListener mDeleteCallback;
    private SearchDelegate.SearchCallback mShareCallback;
    int blurRadius;
    private int scrollOffset;
    private final View.OnClickListener footerClickListener;
    private int mPendingPos;
    public AbsListView.OnScrollListener scrollListener;
    private int dragFromPosition;
    private int dragToPosition;
    private final DownloadNotifier.Listener downloadListener;

    /**
     * The drag-list listeners hold the fragment weakly, so the list view does not keep it alive.
     * Each callback acts only while the fragment is still referenced and alive.
     */
    private static class DragStateListener implements DragSortListView.RemoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStateListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * A removal gesture opens the item's long-click handling; nothing is deleted here.
         */
        @Override
        public void remove(int which) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().longClickItem(which);
            }
        }

        @Override
        public void onRemoveCanceled() {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    private static class DragMoveListener implements DragSortListView.DropListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragMoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void drop(int from, int to) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().moveSong(from, to);
            }
        }
    }

    private static class DragStartListener implements DragSortListView.DragListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void drag(int from, int to) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                // no slide line while an item is being dragged
                fragmentRef.get().getKGPullListDelegate().getPullRefreshView().setSlideEnable(false);
            }
        }
    }

    public MyCloudMusicListFragment() {
        unknownUserName = "未知用户";
        unknownSingerName = "未知歌手";
        mMode = 0;
        // -1 means no row has been played from this list. It can never equal a real position, so
        // the first tap never takes the resume branch.
        currentPlayPosition = -1;
        // The song lists are final and are filled and cleared in place. The download listener
        // reads musicList directly.
        musicList = new ArrayList<>(0);
        cachedList = new ArrayList<>(0);
        displayList = new ArrayList<>();
        headerHidden = false;
        sourceMode = 0;
        listUserId = 0L;
        listVersion = 0;
        cloudPlaylistId = 0;
        listType = 0;
        listSourcePath = "未知来源";
        listSource = 1;
        selectedCount = 0;
        isDialogShowing = false;
        isRefreshing = false;
        isInfoDialogShowing = false;
        canShare = false;
        loginResultPending = false;
        mNetTask = null;
        // The fragment starts with hasLoaded, auto-load, fromDiscovery and cloudMusicSaved all
        // true. This state is used until the arguments are applied.
        hasLoaded = true;
        isAutoPlay = false;
        cloudMusicSaved = true;
        fromDiscovery = true;
        isAddingSongs = false;
        pendingPosition = -1;
        isAutoLoad = true;
        coverHelper = new TitleAlphaHelper();
        headerAlphaController = new TitleAlphaHelper();
        allLoaded = false;
        isPlayChanged = false;
        isSearchMode = false;
        highlightCache = new HashMap<>();
        searchKeyword = null;
        footerSpace = null;
        headerOffset = 0;
        firstVisibleItem = 0;
        isSearchScrolling = false;
        fromPersonalCenter = false;
        guestSpecialList = null;
        isSearchEnabled = true;
        isNeedRefresh = false;
        listType2 = 0;
        dragTouchListener = new DragSortListView.OnDragTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While nothing is playing (index -1), the locate view is hidden and touches pass
                // straight through without tracking coordinates.
                if (getLocationViewDeleagate() != null && getLocationViewDeleagate().getPlayingIndex() == -1) {
                    dragDelegate.setShowing(false);
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        // A lift counts as a vertical swipe only when it ends more than 25 px
                        // above or below the down point. For example, down at y=100 and up at
                        // y=130 qualifies, and up at y=120 does not. The move check below then
                        // decides whether the locate view is shown.
                        if (Math.abs(upY - downY) > 25.0F) {
                            if (moveY - downY > 0.0F && Math.abs(moveY - downY) > 25.0F) {
                                dragDelegate.setShowing(true);
                                break;
                            }
                            if (moveY - downY < 0.0F && Math.abs(moveY - downY) > 25.0F) {
                                dragDelegate.setShowing(true);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX = event.getX();
                        moveY = event.getY();
                        // Every move more than 25 px up or down from the down point shows the
                        // locate view. For example, down at y=200 and move to y=170 shows it. The
                        // listener always returns false, so the list still gets the touch for
                        // scrolling and dragging.
                        if (moveY - downY > 0.0F && Math.abs(moveY - downY) > 25.0F) {
                            dragDelegate.setShowing(true);
                            break;
                        }
                        if (moveY - downY < 0.0F && Math.abs(moveY - downY) > 25.0F) {
                            dragDelegate.setShowing(true);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        identifier = "";
        mLabel = "";
        handlerCode1 = 1;
        handlerCode2 = 2;
        handlerCode3 = 3;
        handlerCode5 = 5;
        handlerCode7 = 7;
        handlerCode8 = 8;
        handlerCode9 = 9;
        handlerCode10 = 10;
        handlerCode11 = 11;
        handlerCode12 = 12;
        handlerCode13 = 13;
        handlerCode14 = 14;
        handlerCode15 = 15;
        handlerCode16 = 16;
        handlerCode17 = 17;
        playlistReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.zaltatro.android.music.listchanged".equals(action)) {
                    refreshSongCountHeader();
                } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                    String hash = intent.getStringExtra("currentplayhashvalue");
                    String extName = intent.getStringExtra("currentplayextname");
                    if (hash != null && extName != null) {
                        // The playing hash is updated only when both the hash and extension extras
                        // are present. The count header and label refresh in every case.
                        adapter.updatePlayingHash(hash);
                    }
                    refreshSongCountHeader();
                    refreshSongCountLabel();
                } else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                    handleRemoveBroadcast(intent);
                } else if ("com.zaltatro.viper.update_playlist_audio".equals(action)) {
                    postUiMessage(9);
                } else if ("com.zaltatro.viper.update_playlist_musics".equals(action)) {
                    int changedId = intent.getIntExtra("playlist_id", -1);
                    // Only a change to this open playlist triggers a reload. The -1 default for a
                    // missing extra never matches, because ids must be positive.
                    if (playlistId == changedId && playlistId > 0) {
                        postUiMessage(12);
                    }
                } else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                    int favPlaylistId = intent.getIntExtra("playlistId", 0);
                    long createUserId = intent.getLongExtra("createUserId", 0L);
                    int createdListId = intent.getIntExtra("createListId", 0);
                    refreshPlaylist();
                    // The new cloud id is adopted only when the collected list has the same
                    // creator user and create id as this list. Missing extras arrive as 0 and are
                    // rejected by the > 0 checks.
                    if (playlist != null && createUserId > 0L && createListId > 0
                            && createUserId == listUserId && createdListId == createListId) {
                        cloudPlaylistId = favPlaylistId;
                        updateShareState(favPlaylistId);
                    }
                    boolean isDelete = intent.getBooleanExtra("is_delete", false);
                    boolean isCollectPlaylist = intent.getBooleanExtra("iscollectPlaylist", false);
                    int cloudResult = intent.getIntExtra("cloudResult", 0);
                    // Toasts appear only for collecting, not for deleting. cloudResult 0, 1 and 2
                    // pick the message, and any other value shows nothing.
                    if (!isDelete && isCollectPlaylist) {
                        if (cloudResult == 0) {
                            Toast.makeText(getActivity(), "收藏歌单成功", Toast.LENGTH_SHORT).show();
                        } else if (cloudResult == 1) {
                            Toast.makeText(getActivity(),
                                    com.zaltatro.viper.R.string.fees_cloud_success_some_need_buy,
                                    Toast.LENGTH_SHORT).show();
                        } else if (cloudResult == 2) {
                            Toast.makeText(getActivity(), com.zaltatro.viper.R.string.fees_cloud_fail_need_buy,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (adapter != null) {
                        int currentPlaylistId = playlistId;
                    }
                } else if ("com.zaltatro.viper.song.change.name.success".equals(action)) {
                    // nothing to refresh for a renamed song
                } else if ("com.zaltatro.viper.playlist_update_success".equals(action)) {
                    postDataMessage(6);
                    if (adapter != null && playlistId > 0) {
                        postUiMessage(9);
                    }
                } else if ("com.zaltatro.viper.cloud_music_saved".equals(action)
                        || "com.zaltatro.viper.mymusic.fav.earlyfav".equals(action)) {
                    // Only list types 0 and 1 reload their songs on a save.
                    if ((listType == 0 || listType == 1) && adapter != null && playlistId > 0) {
                        postUiMessage(9);
                    }
                    // If a login was waiting and the list has no cloud id yet, the list is added
                    // to the cloud before refreshing. The pending flag is cleared either way.
                    if (loginResultPending && cloudPlaylistId <= 0) {
                        addListToCloud();
                        refreshPlaylist();
                    } else {
                        refreshPlaylist();
                    }
                    loginResultPending = false;
                } else if ("com.zaltatro.viper.action.download_complete".equals(action)
                        || "com.zaltatro.viper.action.cache_complete".equals(action)
                        || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                    if (adapter != null) {
                        // A local playlist that is not from discovery reloads through message 9.
                        // Every other list only redraws through message 13.
                        if (!fromDiscovery && playlistId > 0) {
                            postUiMessage(9);
                        } else {
                            postUiMessage(13);
                        }
                    }
                } else if ("com.zaltatro.viper.action.cache_complete".equals(action)
                        || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                    postUiMessage(13);
                } else if ("com.zaltatro.viper.action.offline_list_refresh".equals(action)) {
                    // Offline state changes matter only in mode 1. Broadcasts without a hash are
                    // dropped. The hash and state are passed to the UI handler in the message
                    // bundle.
                    if (mMode == 1) {
                        String hash = intent.getStringExtra("hashvalue");
                        int state = intent.getIntExtra("state", -1);
                        if (DebugLog.isDebug) {
                            DebugLog.d("当前离线状态:" + state + "-hash:" + hash);
                        }
                        if (hash != null) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("hash", hash);
                            bundle.putInt("state", state);
                            message.what = 2;
                            message.setData(bundle);
                            sendUiMessage(message, false);
                        }
                    }
                } else if ("com.zaltatro.viper.action.update_list_success_refresh".equals(action)) {
                    postUiMessage(8);
                } else if ("com.zaltatro.android.OfflineManager.offline_update".equals(action)) {
                    postUiMessage(14);
                } else if ("com.zaltatro.viper.action.finish_login".equals(action)) {
                    if (loginResultPending && intent.getBooleanExtra("result_login", false)) {
                        loginResultPending = true;
                    } else {
                        loginResultPending = false;
                    }
                } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                    canShare = false;
                    updateFavEntryVisibility();
                    updateShareState(0);
                    // After logout in source mode 0, the share button is hidden and the page
                    // closes.
                    if (sourceMode == 0) {
                        getTitleDelegate().setShareVisible(false);
                        MyCloudMusicListFragment.this.finish();
                    }
                } else if ("com.zaltatro.viper.add_net_has_fav_list".equals(action)) {
                    Playlist saved = KGPlayListDao.getPlaylistById((long) playlistId);
                    if (saved != null) {
                        int listId = saved.getListId();
                        // The stored list is looked up by its local id. Share state changes only
                        // if its list id equals the current cloud id.
                        if (cloudPlaylistId == listId) {
                            updateShareState(listId);
                        }
                    }
                } else if ("android.intent.action.ACION_PLAYER_REQUEST_MV".equals(action)) {
                    if (adapter != null) {
                        List<KGMusicForUI> songList = adapter.getSongList();
                        long sid = intent.getLongExtra("sid", -1L);
                        String mvHash = intent.getStringExtra("hash");
                        long timeLength = intent.getLongExtra("time", -1L);
                        if (songList != null) {
                            boolean found = false;
                            // Every song with the matching sid gets the MV data, not just the
                            // first one. In search mode musicList is updated as well. Only a match
                            // in the adapter list triggers a redraw.
                            for (KGMusicForUI song : songList) {
                                if (song.getSid() == sid) {
                                    song.setMvHash(mvHash);
                                    song.setMvTime(timeLength);
                                    found = true;
                                }
                            }
                            if (isSearchMode && musicList != null && musicList.size() > 0) {
                                for (KGMusicForUI song : musicList) {
                                    if (song.getSid() == sid) {
                                        song.setMvHash(mvHash);
                                        song.setMvTime(timeLength);
                                    }
                                }
                            }
                            if (found) {
                                updateListView();
                            }
                        }
                    }
                } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                    // Only results tagged by AddToPlaylistFragment change cloudMusicSaved. A
                    // missing flag counts as saved.
                    if (intent.getStringExtra("android.intent.action.cloudmusic.success.tag")
                            .equals(AddToPlaylistFragment.TAG)) {
                        cloudMusicSaved = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag",
                                true);
                    }
                } else if ("com.zaltatro.viper.update_playlist".equals(action)) {
                    postDataMessage(23);
                } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                    updateFavEntryVisibility();
                    canShare = true;
                    refreshCloudState(false);
                    // Share stays hidden for a logged-in user on a non-empty list in source mode
                    // 0.
                    if (musicList != null && musicList.size() > 0 && sourceMode == 0
                            && UserVipHelper.hasLoginUser()) {
                        getTitleDelegate().setShareVisible(false);
                    }
                } else if ("com.zaltatro.viper.cloud_update_coverpic_success".equals(action)) {
                    postUiMessage(17);
                } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                    if (adapter != null) {
                        // The list jumps to the playing row unless the track change came from a
                        // tap here or search is active. In those cases it only redraws.
                        if (!isPlayChanged && !isSearchMode) {
                            getLocationViewDeleagate().locate(adapter.getPlayingPosition());
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    isPlayChanged = false;
                } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                    updateFavEntryVisibility();
                }
            }
        };
        dataCode1 = 1;
        dataCode2 = 2;
        dataCode3 = 3;
        dataCode4 = 4;
        dataCode5 = 5;
        dataCode6 = 6;
        dataCode7 = 7;
        dataCode8 = 8;
        dataCode9 = 9;
        dataCode12 = 12;
        dataCode14 = 14;
        dataCode15 = 15;
        dataCode16 = 16;
        dataCode17 = 17;
        dataCode18 = 18;
        dataCode19 = 19;
        dataCode20 = 20;
        dataCode21 = 21;
        dataCode22 = 22;
        dataCode23 = 23;
        checkedPositions = new ArrayList<>();
        itemClickListener = new ListDelegate.ListDelegateCallback() {
            @Override
            public void onItemLongClick(int position) {
                if (!getEditModeDelegate().isEditMode() && !isSearchMode) {
                    adapter.showItemMenu(position);
                }
            }

            @Override
            public void onItemClick(ListView listView, View view, int index, long id) {
                // List indexes include the header rows. With two headers, index 2 is song position
                // 0. Header rows (negative positions) and the adapter's extra item are ignored.
                final int position = index - getKGPullListDelegate().getListView().getHeaderViewsCount();
                if (position < 0 || position == adapter.getExtraItemPosition()) {
                    return;
                }
                if (listType == 0) {
                    UserVipHelper.setPlaySource("自建歌单");
                } else {
                    UserVipHelper.setPlaySource("收藏歌单");
                }
                KGMusicForUI music = adapter.getSong(position);
                if (DebugLog.isDebug) {
                    DebugLog.d("listItemClick");
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("yabin_listItemClick", "onListItemClick");
                }
                getKGPullListDelegate().refreshAdapter(adapter);
                refreshSongCountHeader();
                refreshSongCountLabel();
                // the clicked song is the one already playing from this list: toggle pause/play
                if ((!fromDiscovery
                        && SettingPreferences.getInstance().getCurrentPlayList() == playlistId
                        && PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) music))
                        || (fromDiscovery && isPlaylistSourceMatch(createListId, listUserId)
                        && PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) music))) {
                    // These locals only feed the debug log below. The pause/play decision has
                    // already been made by the condition above.
                    boolean isFromDiscovery = fromDiscovery;
                    long spfPlayList = SettingPreferences.getInstance().getCurrentPlayList();
                    int currentPlaylistId = playlistId;
                    boolean isSameSong = PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) music);
                    DebugLog.log("yabin_listItemClick",
                            "isFromDiscovery=" + isFromDiscovery + "\nSpfPlayList=" + spfPlayList
                            + "\nmPlaylistId=" + currentPlaylistId
                            + "\ncomparePlaySongAndInputSong=" + isSameSong + "\nisSameDiscoveryList="
                            + isPlaylistSourceMatch(createListId, listUserId));
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    } else {
                        PlaybackServiceUtil.play();
                    }
                    currentPlayPosition = position;
                } else if (currentPlayPosition == position
                        && PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) music)) {
                    // getChildAt counts from the first visible row. For example, index 12 with
                    // first visible 10 gives child 2. When that child is not laid out, the clicked
                    // view is used for the animation instead.
                    View childView = listView.getChildAt(index - listView.getFirstVisiblePosition());
                    if (childView == null) {
                        childView = view;
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.log("yabin_listItemClick", "mCurrentPlayPosition=" + currentPlayPosition
                                + "ncomparePlaySongAndInputSong="
                                + PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) music)
                                + "nview is null?" + (childView == null));
                    }
                    // Playback resumes only after the fly animation finishes, not at the moment of
                    // the tap.
                    FlyAnimationUtil.flyFromLeftEdge(getContext(), childView,
                            new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            PlaybackServiceUtil.play();
                        }
                    });
                } else {
                    View childView = listView.getChildAt(index - listView.getFirstVisiblePosition());
                    if (childView == null) {
                        childView = view;
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.log("yabin_listItemClick", "view is null?" + (childView == null));
                    }
                    FlyAnimationUtil.flyFromLeftEdge(getContext(), childView,
                            new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            playFromPosition(position, false);
                        }
                    });
                    // The position is recorded at the tap, before the delayed playFromPosition
                    // runs. A second tap on the same row while that song plays then takes the
                    // resume branch above.
                    currentPlayPosition = position;
                }
                // This makes the next metachanged broadcast redraw the list instead of scrolling
                // to the playing row, because the user picked this song here. That handler clears
                // the flag again.
                isPlayChanged = true;
            }

            @Override
            public boolean isItemDisabled(int index) {
                // This uses the same header offset as onItemClick. The extra item is always
                // disabled, and so is any song that is missing or not playable.
                int position = index - getKGPullListDelegate().getListView().getHeaderViewsCount();
                if (position == adapter.getExtraItemPosition()) {
                    return true;
                }
                KGMusicForUI music = adapter.getSong(position);
                return music == null || !music.isPlayable();
            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View view) {}
        };
        searchCallback = new SearchDelegate.SearchInputListener() {
            @Override
            public void onSearchStop(int type) {
                // Type 1 goes to the wrapped search delegate and any other type goes to the plain
                // one. The clear callback below follows the same rule.
                if (type == 1) {
                    getSearchDelegateWrap().setSearching(false);
                } else {
                    getSearchDelegate().setSearching(false);
                }
            }

            @Override
            public void onTextChanged(String keyword, int type) {
                if (type == 1) {
                    getSearchDelegateWrap().search(keyword);
                } else {
                    getSearchDelegate().search(keyword);
                }
            }

            @Override
            public void onSearchStart(int type) {
                if (type == 1) {
                    getSearchDelegateWrap().showSearchBar();
                } else {
                    getSearchDelegate().showSearchBar();
                }
            }

            @Override
            public void onKeyInput(char key, int type) {
                // The character 'e' deletes a key instead of being typed, so it is never entered
                // through this callback.
                if (key != 'e') {
                    if (type == 1) {
                        getSearchDelegateWrap().inputKey(key, true);
                    } else {
                        getSearchDelegate().inputKey(key, true);
                    }
                } else if (type == 1) {
                    getSearchDelegateWrap().deleteKey();
                } else {
                    getSearchDelegate().deleteKey();
                }
            }
        };
        mDeleteCallback = new SearchDelegate.SearchClearListener() {
            @Override
            public void onClear(int from, int type) {
                if (type == 1) {
                    getSearchDelegateWrap().clearInput();
                } else {
                    getSearchDelegate().clearInput();
                }
            }
        };
        mShareCallback = new SearchDelegate.SearchCallback() {
            @Override
            public void onSearchSinger(String keyword) {
                requestSingerFilter(keyword);
            }

            @Override
            public void onSearchName(String keyword) {
                requestNameFilter(keyword);
            }

            @Override
            public void onExit() {
                exitSearchMode();
            }

            @Override
            public void onReload() {
                reloadSearchResults(false);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, LocalMusic music) {}

            @Override
            public void onCancel() {}
        };
        blurRadius = 40;
        scrollOffset = 0;
        footerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag blocks a second dialog while one is open, and the dismiss listener
                // clears it. Nothing opens before the playlist has loaded.
                if (!isInfoDialogShowing && playlist != null) {
                    resetSearchInput();
                    isInfoDialogShowing = true;
                    if (listType == 0 || listType == 1) {
                        PlaylistTraceReporter.getInstance().reportPlaylistTrace(listType, playlistName, 30);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("path", StringUtils.toLocalPath(playlist.getImageUrl(0), 0));
                    bundle.putString("imageurl", playlist.getImageUrl(0));
                    bundle.putString("description", playlist.getDescription());
                    bundle.putString("mTitle", playlist.getName());
                    bundle.putString("USER_NAME", userName);
                    // The playlist named "我喜欢" opens as the favorite type. Every other list opens
                    // as the user's own.
                    if (!"我喜欢".equals(playlistName)) {
                        bundle.putInt("type", BillInfoDetailDialog.TYPE_MINE);
                    } else {
                        bundle.putInt("type", BillInfoDetailDialog.TYPE_FAVORITE);
                    }
                    bundle.putInt("createListId", createListId);
                    bundle.putInt("cloudListId", cloudListId);
                    bundle.putLong("cloudUserId", cloudUserId);
                    bundle.putInt("playlistId", playlistId);
                    bundle.putLong("listUserId", listUserId);
                    bundle.putInt("playtype", mFilterType);
                    bundle.putInt("listSource", listSource);
                    bundle.putInt("listType", listType);
                    bundle.putString("tags", playlist.getTags());
                    // For the user's own lists in source mode 0 or 1, the "playlistId" key is
                    // overwritten with the list's listId.
                    if ((sourceMode == 0 || sourceMode == 1) && listType == 0) {
                        bundle.putInt("playlistId", playlist.getListId());
                    }
                    BillInfoDialog dialog = new BillInfoDialog(MyCloudMusicListFragment.this, bundle,
                            getSourcePath(), playlist.getTags());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            isInfoDialogShowing = false;
                        }
                    });
                    dialog.show();
                }
            }
        };
        mPendingPos = 0;
        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // In edit mode scroll-state changes are ignored entirely, so neither the search
                // state nor the locate view is touched.
                if (getEditModeDelegate().isEditMode()) {
                    return;
                }
                if (isSearchMode) {
                    // A scroll started while searching hides the soft keyboard, and the flag
                    // clears once the list is idle. Any other scroll in search mode resets the
                    // search delegates.
                    if (isSearchScrolling) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            isSearchScrolling = false;
                        }
                        if (getSearchDelegateWrap() != null) {
                            getSearchDelegateWrap().hideSoftInput();
                        }
                    } else {
                        resetSearchDelegates();
                    }
                } else if (getLocationViewDeleagate() != null) {
                    // The locate view is told whether the list is scrolling and gets the adapter's
                    // current songs on every state change.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        dragDelegate.setScrolling(false);
                    } else {
                        dragDelegate.setScrolling(true);
                    }
                    getLocationViewDeleagate().updateSongs(adapter.getSongList());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleItemCount, int totalItemCount) {
                MyCloudMusicListFragment.this.firstVisibleItem = firstVisible;
                // Child indexes are relative to the first visible row. This is the last header
                // view only while firstVisible is 0. A null child means that row is not laid out,
                // and the scroll is skipped.
                View header = view.getChildAt(getKGPullListDelegate().getListView().getHeaderViewsCount() - 1);
                if (header == null) {
                    return;
                }
                int top = header.getTop();
                int offset;
                if (mHeaderContainer != null && mHeaderContainer.getVisibility() == View.VISIBLE) {
                    offset = mPendingPos;
                } else {
                    offset = 0;
                }
                // The pending offset applies only while mHeaderContainer is visible. For example,
                // with mVisibleStart 300, mPendingPos 50 and a bar of 40, the threshold is 250 and
                // bottom is 290. A header top of 240 shows the pinned header, and 260 at the first
                // row hides it.
                int bottom = mVisibleStart - offset + bottomBarHeight;
                if (top < mVisibleStart - offset) {
                    headerLayout.setVisibility(View.VISIBLE);
                    switchSearchCallback(true);
                } else if (top > mVisibleStart - offset && firstVisible == 0) {
                    headerLayout.setVisibility(View.GONE);
                    switchSearchCallback(false);
                } else {
                    headerLayout.setVisibility(View.VISIBLE);
                    switchSearchCallback(true);
                }
                // lastHeaderTop stops repeated cover and alpha updates while the header top is
                // unchanged. Below bottom the title stays fully transparent. Between the threshold
                // and bottom, alpha follows headHeight - top - headerHeight. Once the first row
                // has scrolled away, the title is opaque.
                if (top > bottom && firstVisible == 0) {
                    if (lastHeaderTop != top) {
                        lastHeaderTop = top;
                        coverHelper.setOffset(headHeight - top);
                        headerAlphaController.setAlpha(0.0F);
                    }
                } else if (firstVisible == 0) {
                    if (lastHeaderTop != top) {
                        lastHeaderTop = top;
                        coverHelper.setOffset(headHeight - top);
                        headerAlphaController.setAlphaByOffset(headHeight - top - headerHeight);
                    }
                } else {
                    headerAlphaController.setAlpha(1.0F);
                }
            }
        };
        dragFromPosition = -1;
        dragToPosition = -1;
        downloadListener = new DownloadNotifier.Listener() {
            @Override
            public void onDownloading(String hash) {
                boolean changed = false;
                for (int i = 0; i < musicList.size(); i++) {
                    KGMusicForUI music = musicList.get(i);
                    // The hash is compared ignoring case. A song already in state 2 is skipped, so
                    // repeated progress callbacks do not post refreshes or broadcasts.
                    if (hash != null && hash.equalsIgnoreCase(music.getHashValue()) && music.getDownloadState() != 2) {
                        music.setDownloadState(2);
                        changed = true;
                    }
                }
                if (changed) {
                    // One delayed data message and one broadcast are sent per callback, however
                    // many songs match.
                    postDataMessageDelayed(2, 50L);
                    BroadcastUtils.sendBroadcast(new Intent("com.zaltatro.viper.cloud_music_download"));
                }
            }

            @Override
            public void onDownloaded(String hash, boolean success) {
                boolean changed = false;
                for (int i = 0; i < musicList.size(); i++) {
                    KGMusicForUI music = musicList.get(i);
                    if (hash != null && music != null && hash.equalsIgnoreCase(music.getHashValue())) {
                        // Success sets state 1 and failure sets state 0. Every song with that hash
                        // is updated, and nothing is posted when no state actually changed.
                        if (success) {
                            if (music.getDownloadState() != 1) {
                                music.setDownloadState(1);
                                changed = true;
                            }
                        } else if (music.getDownloadState() != 0) {
                            music.setDownloadState(0);
                            changed = true;
                        }
                    }
                }
                if (changed) {
                    postDataMessageDelayed(2, 50L);
                    BroadcastUtils.sendBroadcast(new Intent("com.zaltatro.viper.cloud_music_download"));
                }
            }
        };
    }
}
