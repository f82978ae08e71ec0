package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.mymusic.playlist.mvp.presenter.PlaylistCommentPresenter;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectAvatarHolder;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.MusicFeesDelegate;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Screen for one cloud playlist. It routes the toolbar and header clicks, starts playback,
 * downloads and uploads, and records the list as recently played.
 */
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener, LocationViewDelegate.LocationViewHost, TitleBarDelegate.ShareListener, PlaylistContract.View2, Selectable, FragmentHost {
    private int playlistId;
    private String extraInfo;
    private String playlistName;
    private Context appContext;
    private int createListId;
    private long cloudUserId;
    private String userName;
    private Playlist playlist;
    public TextView countView;
    private int mLastPosition;
    private View commentView;
    private View contentView;
    public View headerView2;
    private boolean mIsRefreshing;
    private TextView countLabel;
    public TextView titleView;
    protected MarqueeTextView titleMarquee;
    ApmDataTracker statistics;
    private PlaylistSongAdapter adapter;
    private SpecialCollectAvatarHolder collectDelegate;
    private PlaylistCommentPresenter favDelegate;
    private View bottomBar;
    private Button retryButton;
    private ListHandler uiHandler;
    private int listType2;
    private int currentPlayPosition;
    private final List<KGMusicForUI> musicList;
    private List<KGMusicForUI> displayList;
    // 0 plays the list as a regular playlist, any other value plays it as a discovery list
    private int listCategory;
    private long listUserId;
    private int listType;
    private int listSource;
    private int versionCode;
    private boolean isAddingSongs;
    private boolean hasLoaded;
    private int mDeleteCount;
    private boolean isSearchMode;

    /**
     * Drag callbacks hold the fragment only weakly, so the list view cannot keep a closed screen
     * in memory. Events are dropped once the fragment is collected or no longer alive.
     */
    private static class DragStateListener implements DragSortListView.b_2 {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStateListener(MyCloudMusicListFragment osListDetailFragment) {
            this.fragmentRef = new WeakReference<>(osListDetailFragment);
        }

        @Override // com.zaltatro.android.app.draglistview.DragSortListView.b_2
        public void e_(int mSelectPosition) {
            WeakReference<MyCloudMusicListFragment> weakReference = this.fragmentRef;
            if (weakReference != null && weakReference.get() != null && this.fragmentRef.get().isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).longClickItem(mSelectPosition);
            }
        }

        @Override // com.zaltatro.android.app.draglistview.DragSortListView.b_2
        public void a() {
            WeakReference<MyCloudMusicListFragment> weakReference = this.fragmentRef;
            if (weakReference != null && weakReference.get() != null && this.fragmentRef.get().isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).disableSlide();
            }
        }
    }

    /**
     * Forwards a finished drag (from, to) to moveSong under the same weak, alive-only rule.
     */
    private static class DragMoveListener implements DragSortListView.j {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragMoveListener(MyCloudMusicListFragment osListDetailFragment) {
            this.fragmentRef = new WeakReference<>(osListDetailFragment);
        }

        @Override // com.zaltatro.android.app.draglistview.DragSortListView.j
        public void a_(int i, int i2) {
            WeakReference<MyCloudMusicListFragment> weakReference = this.fragmentRef;
            if (weakReference != null && weakReference.get() != null && this.fragmentRef.get().isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).moveSong(i, i2);
            }
        }
    }

    /**
     * Slide is turned off as soon as a drag starts, so a horizontal swipe cannot take over the
     * dragged row.
     */
    private static class DragStartListener implements DragSortListView.c_2 {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment osListDetailFragment) {
            this.fragmentRef = new WeakReference<>(osListDetailFragment);
        }

        @Override // com.zaltatro.android.app.draglistview.DragSortListView.c_2
        public void a(int i, int i2) {
            WeakReference<MyCloudMusicListFragment> weakReference = this.fragmentRef;
            if (weakReference != null && weakReference.get() != null && this.fragmentRef.get().isAlive()) {
                this.fragmentRef.get().getKGPullListDelegate().getSlideListView().setSlideEnable(false);
            }
        }
    }

    /**
     * UI messages reach the fragment only while it is alive. Messages posted after that are
     * silently discarded.
     */
    private static class WeakMessageHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public WeakMessageHandler(MyCloudMusicListFragment osListDetailFragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(osListDetailFragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> weakReference = this.fragmentRef;
            if (weakReference != null && weakReference.get() != null && this.fragmentRef.get().isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).handleUiMessage(message);
            }
        }
    }

    /**
     * Unlike WeakMessageHandler, this handler forwards load messages even when the fragment is no
     * longer alive, as long as it has not been collected yet.
     */
    private static class ListHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public ListHandler(MyCloudMusicListFragment osListDetailFragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(osListDetailFragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> weakReference = this.fragmentRef;
            if (weakReference != null && weakReference.get() != null) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).handleLoadMessage(message);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Log.e("mydebug", String.format("v.id:....%xd", Integer.valueOf(view.getId())));
        ClickEventTrace.reportCommonBar(view.getId(), getSourcePath(), this.listType, this.playlistName);
        Bundle extras = new Bundle();
        int id = view.getId();
        // The header cancel button skips every branch and reaches exitEditMode at the end. The
        // import button opens add-to-playlist instead.
        if (id != R.id.list_common_bar_header_cancel) {
            if (id != R.id.import_local_audio) {
                switch (id) {
                    case R.id.bill_detail_layout_comment:
                        resetSearchInput();
                        Bundle extras2 = new Bundle();
                        if (this.playlist != null) {
                            extras2.putString("special_cover", this.playlist.getCoverUrl(0));
                            extras2.putString("special_name", this.playlist.getIntroduction() + " - " + this.playlistName);
                            // The comment target id and the special_id extra both come from
                            // mLastPosition.
                            extras2.putLong("special_id", this.mLastPosition);
                            extras2.putBoolean("is_from_special", true);
                        }
                        this.favDelegate.openComments(this.listSource, String.valueOf(this.mLastPosition), this.playlistName, extras2);
                        PlaylistTraceReporter.getInstance().reportFolderTrace(this.listType, 35);
                        return;
                    case R.id.bill_detail_layout_down:
                        // When restricted, the click ends without any toast.
                        if (FeeChecker.isRestricted()) {
                            return;
                        }
                        if (this.musicList == null || this.musicList.size() == 0) {
                            showToastRes(R.string.no_song);
                            return;
                        } else if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                            showToastRes(R.string.no_network);
                            return;
                        } else {
                            if (this.listType == 0) {
                                UserVipHelper.setString100("自建歌单");
                            } else {
                                UserVipHelper.setString100("收藏歌单");
                            }
                            resetSearchInput();
                            if (!(this.musicList == null || this.musicList.size() <= 0)) {
                                String resolvePath = SDcardManager.resolvePath("/viper/down_c/default/");
                                // The array holds the same objects as musicList, so setting the
                                // source type also changes the list's own entries.
                                KGMusic[] kGMusicArr = new KGMusic[this.musicList.size()];
                                for (int i = 0; i < kGMusicArr.length; i++) {
                                    kGMusicArr[i] = this.musicList.get(i);
                                    kGMusicArr[i].setSourceType(10005);
                                }
                                downloadMusicWithSelector(kGMusicArr, resolvePath);
                                PlaylistTraceReporter.getInstance().reportPlaylistTrace(this.listType, this.playlistName, 6);
                                return;
                            }
                            return;
                        }
                    case R.id.bill_detail_layout_play:
                        if (!IpCheckHelper.isIpForbidden()) {
                            IpCheckHelper.showForbiddenTip(1001);
                            return;
                        }
                        if (this.listType == 0) {
                            UserVipHelper.setString100("自建歌单");
                        } else {
                            UserVipHelper.setString100("收藏歌单");
                        }
                        resetSearchInput();
                        // Play-all passes -1 as the position and asks for the full song list, even
                        // while a search filter is shown.
                        showPlayMenu(-1, view);
                        PlaylistTraceReporter.getInstance().reportPlaylistTrace(this.listType, this.playlistName, 7);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAYLIST_PLAY_ALL).setSource(getSourcePath()));
                        return;
                    case R.id.bill_detail_layout_store:
                        onCollectClick(view);
                        return;
                    default:
                        switch (id) {
                            case R.id.btn_refresh:
                                refreshList();
                                return;
                            case R.id.common_editmode_bar_checkbox_layout:
                                getEditModeDelegate().toggleSelectAll();
                                return;
                            default:
                                switch (id) {
                                    case R.id.kg_special_fragment_collect_view_group:
                                        resetSearchInput();
                                        this.collectDelegate.onClick(view);
                                        PlaylistTraceReporter.getInstance().reportFolderTrace(this.listType, 34);
                                        return;
                                    case R.id.list_common_bar_header_editmode:
                                        startEditMode();
                                        PlaylistTraceReporter.getInstance().reportPlaylistTrace(this.listType, this.playlistName, 0);
                                        return;
                                    case R.id.list_common_bar_header_randomplay:
                                        Log.e("mydebug", "选择播放....");
                                        if (this.listType == 0) {
                                            UserVipHelper.setString100("自建歌单");
                                        } else {
                                            UserVipHelper.setString100("收藏歌单");
                                        }
                                        // Category 0 starts at a random song. An empty array
                                        // yields index 0 because Random.nextInt(0) would throw.
                                        // For example, length 5 gives a start index from 0 to 4.
                                        if (this.listCategory == 0) {
                                            KGMusicForUI[] songArray = this.adapter.getSongArray();
                                            if (songArray != null) {
                                                Random random = new Random();
                                                int nextInt = songArray.length == 0 ? 0 : random.nextInt(songArray.length);
                                                getKGPullListDelegate().getListView().setSelection(nextInt);
                                                CloudEncryptUtils.forceDownloadMusicArray(songArray);
                                                KGSong[] kGSongArr = new KGSong[songArray.length];
                                                for (int i2 = 0; i2 < kGSongArr.length; i2++) {
                                                    kGSongArr[i2] = songArray[i2].toKGSong();
                                                }
                                                PlaybackServiceUtil.playSongs(getContext(), kGSongArr, nextInt, this.playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                                            }
                                            return;
                                        } else {
                                            // The other categories always start shuffled playback
                                            // from the song the adapter maps position 0 to.
                                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAYLIST_RANDOM_PLAY).setSource(getSourcePath()));
                                            KGMusicForUI[] songArray2 = this.adapter.getSongArray();
                                            CloudEncryptUtils.forceDownloadMusicArray(songArray2);
                                            KGSong[] kGSongArr2 = new KGSong[songArray2.length];
                                            for (int i3 = 0; i3 < kGSongArr2.length; i3++) {
                                                kGSongArr2[i3] = songArray2[i3].toKGSong();
                                            }
                                            // appContext is used here, while the category 0 branch
                                            // passes getContext().
                                            PlaybackServiceUtil.playSongsShuffled(this.appContext, kGSongArr2, this.adapter.getRealPosition(0), this.playlistId, getPagePath(), getContext().getMusicFeesDelegate());
                                            return;
                                        }
                                    case R.id.list_common_bar_header_update_list:
                                        prepareReload();
                                        postUiMessage(5);
                                        return;
                                    default:
                                        switch (id) {
                                            case R.id.local_music_edit_sort_btn:
                                                // The sort dialog receives the current mDeleteCount.
                                                showSortDialog(this.mDeleteCount);
                                                return;
                                            case R.id.playlist_detail_user_layout:
                                                resetSearchInput();
                                                if (this.listType == 1) {
                                                    PlaylistTraceReporter.getInstance().reportFolderTrace(this.listType, 27);
                                                }
                                                // Source 2 opens the singer page by userName. The
                                                // identifier is written into this fragment's own
                                                // arguments, while only the singer name goes into
                                                // the new fragment's bundle.
                                                if (this.listSource == 2) {
                                                    Bundle extras3 = new Bundle();
                                                    getArguments().putString("key_custom_identifier", "歌手");
                                                    extras3.putString("singer_search", this.userName);
                                                    startFragment(SingerDetailFragment.class, extras3);
                                                    return;
                                                } else if (this.listUserId <= 0) {
                                                    return;
                                                } else {
                                                    if (this.listType != 0) {
                                                        // The creator's own lists open the logged-in user's
                                                        // center tab. Other creators open the guest page on
                                                        // the same tab index.
                                                        if (this.listUserId == UserVipHelper.getLoginUserId()) {
                                                            UserCenterNavigator.openUserCenterTab(this, "歌单创建者", 1);
                                                            return;
                                                        }
                                                        Bundle extras4 = new Bundle();
                                                        extras4.putLong("guest_user_id", this.listUserId);
                                                        extras4.putString("guest_nick_name", this.userName);
                                                        extras4.putInt("extra_ucenter_jump_tab", 1);
                                                        extras4.putString("user_info_source_page", "歌单创建者");
                                                        NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) this, extras4);
                                                        return;
                                                    }
                                                    return;
                                                }
                                            // This opens another instance of this screen in update
                                            // mode. playlist must already be set, since its fields
                                            // are read without a null check.
                                            case R.id.playlist_update_layout:
                                                extras.putInt("playlist_id", this.playlistId);
                                                extras.putInt("list_id", this.playlist.getListId());
                                                extras.putLong("list_user_id", this.playlist.getListUserId());
                                                extras.putInt("cloudListId", this.playlist.getCloudListId());
                                                extras.putLong("cloudUserId", this.cloudUserId);
                                                extras.putString("playlist_name", this.playlist.getName());
                                                extras.putInt("source_type", 2);
                                                extras.putString("list_user_name", this.playlist.getIntroduction());
                                                extras.putInt("list_type", 2);
                                                extras.putBoolean("update", true);
                                                extras.putInt("versionCode", this.versionCode);
                                                extras.putInt("specialid", this.playlist.getSpecialId());
                                                extras.putString("intro", this.playlist.getDescription());
                                                extras.putString("global_collection_id", this.playlist.getGlobalCollectionId());
                                                startFragment(MyCloudMusicListFragment.class, extras);
                                                return;
                                            default:
                                                return;
                                        }
                                }
                        }
                }
            } else {
                openAddToPlaylist(false);
                return;
            }
        }
        getEditModeDelegate().exitEditMode();
    }

    /**
     * This runs only when songs were being added and the list had loaded. It triggers
     * prepareReload, clears the adding flag and leaves hasLoaded set.
     */
    private void resumeDeferredUpdate() {
        if (isAddingSongs && hasLoaded) {
            prepareReload();
            isAddingSongs = false;
            hasLoaded = true;
        }
    }

    /**
     * Offline and no-network exits still resume a deferred update before telling the user. Only
     * the online path sets mIsRefreshing and reloads.
     */
    private void refreshList() {
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            resumeDeferredUpdate();
            showToastRes(R.string.no_network);
        } else if (!LoginManager.isOnlineMode()) {
            resumeDeferredUpdate();
            DisplayUtils.showOfflineDialog(getActivity());
        } else {
            mIsRefreshing = true;
            // The tracker is marked reported before reloading.
            if (statistics != null) {
                statistics.setReported(true);
            }
            prepareReload();
            loadInitialData();
        }
    }

    /**
     * Starts playback on TaskExecutor. The adapter list is copied on the calling thread first, so
     * the task plays the rows that were visible when the user tapped.
     */
    private void playFromPosition(final int i, final boolean useFullList) {
        // Copy of the shown songs, played instead of the full list while searching
        final List<KGMusicForUI> snapshot = new ArrayList<>(this.adapter.getSongList());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // listCategory is read when the task runs, not when it was scheduled.
                if (MyCloudMusicListFragment.this.listCategory == 0) {
                    List<KGMusicForUI> arrayList = new ArrayList<>();
                    // The full list is used unless a search is active and the caller did not ask
                    // for it. In that case only the copied visible rows are played.
                    if (!MyCloudMusicListFragment.this.isSearchMode || useFullList) {
                        arrayList.addAll(MyCloudMusicListFragment.this.adapter.getSongList());
                    } else {
                        arrayList.addAll(snapshot);
                    }
                    for (KGMusicForUI applyMusicInfo : arrayList) {
                        MyCloudMusicListFragment.this.applyMusicInfo(applyMusicInfo);
                    }
                    // Songs get their info applied and are passed to forceDownloadMusics before
                    // playback starts.
                    CloudEncryptUtils.forceDownloadMusics(arrayList);
                    PlaybackServiceUtil.playMusicListWithPos(MyCloudMusicListFragment.this.appContext, arrayList, MyCloudMusicListFragment.this.adapter.getRealPosition(i), MyCloudMusicListFragment.this.playlistId, MyCloudMusicListFragment.this.getPagePath(), MyCloudMusicListFragment.this.getContext().getMusicFeesDelegate(), MyCloudMusicListFragment.this.listUserId, MyCloudMusicListFragment.this.mLastPosition);
                    // The recorded song count is the size of the list actually played, so a play
                    // during a search records only the shown songs.
                    MyCloudMusicListFragment.this.saveRecentPlaylist(arrayList.size());
                    return;
                }
                // A failure to build the key for song i is only printed, and playback still goes
                // ahead.
                try {
                    BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(MyCloudMusicListFragment.this.adapter.getSong(i).getHashValue(), "", 1));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Non-zero categories always play the adapter's whole list, store the discovery
                // list ids, use -3 as the playlist id and never save a recent record.
                List<KGMusicForUI> songList = MyCloudMusicListFragment.this.adapter.getSongList();
                CloudEncryptUtils.forceDownloadMusics(songList);
                SettingPreferences.getInstance().setCurrentDiscoveryPlayList(MyCloudMusicListFragment.this.createListId, MyCloudMusicListFragment.this.listUserId);
                PlaybackServiceUtil.playMusicListWithPos(MyCloudMusicListFragment.this.appContext, songList, MyCloudMusicListFragment.this.adapter.getRealPosition(i), -3L, MyCloudMusicListFragment.this.getPagePath(), MyCloudMusicListFragment.this.getContext().getMusicFeesDelegate(), MyCloudMusicListFragment.this.listUserId, MyCloudMusicListFragment.this.mLastPosition);
            }
        });
    }

    /**
     * Writes or overwrites the recently played entry for this list, stamped with the current time.
     * The cover is set only once playlist is loaded.
     */
    private void saveRecentPlaylist(int i) {
        AlbumItem albumItem = new AlbumItem();
        albumItem.setPlaylistId(this.playlistId);
        albumItem.setName(this.playlistName);
        albumItem.setListType(this.listType);
        albumItem.setListCategory(this.listCategory);
        albumItem.setListSource(this.listSource);
        Playlist playlist2 = this.playlist;
        if (playlist2 != null) {
            albumItem.setCoverUrl(playlist2.getCoverUrl(-1));
        }
        albumItem.setListId(this.createListId);
        albumItem.setListUserId(this.listUserId);
        albumItem.setUserName(this.userName);
        albumItem.setLoginUserId(UserVipHelper.getLoginUserId());
        albumItem.setSongCount(i);
        albumItem.setPlayTime(System.currentTimeMillis());
        albumItem.setRecordType(AlbumItem.DEFAULT_TYPE);
        albumItem.setSpecialId(this.mLastPosition);
        albumItem.setExtraInfo(this.extraInfo);
        PlaylistDao.insertOrUpdatePlaylist(albumItem, true);
    }

    /**
     * Playback starts only after the fly animation from the tapped view finishes. The position is
     * stored and the list rebound afterwards.
     */
    private void showPlayMenu(final int i, View view) {
        FlyAnimationUtil.flyFromViewPosition(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                MyCloudMusicListFragment.this.playFromPosition(i, true);
                // playFromPosition has only scheduled the background task at this point.
                // currentPlayPosition may be set before playback actually begins.
                MyCloudMusicListFragment.this.currentPlayPosition = i;
                MyCloudMusicListFragment.this.reloadCurrentList();
            }
        });
    }

    /**
     * Re-setting the same adapter redraws the list before both song count views are refreshed.
     */
    private void reloadCurrentList() {
        getKGPullListDelegate().setAdapter(this.adapter);
        refreshSongCountHeader();
        refreshSongCountLabel();
    }

    /**
     * Favorites this list to the cloud. An empty or missing song list only shows a toast.
     */
    protected void addListToCloud() {
        List<KGMusicForUI> list = this.musicList;
        if (list == null || list.size() <= 0) {
            showToastRes(R.string.all_favorite_song_is_empty);
            return;
        }
        Playlist playlist2 = new Playlist();
        playlist2.setName(this.playlistName);
        // The setters receive this screen's fields as they stand: create time gets listUserId,
        // song count gets createListId, and sort type gets versionCode.
        playlist2.setCreateTime(this.listUserId);
        playlist2.setSongCount(this.createListId);
        playlist2.setIntroduction(this.userName);
        playlist2.setSortType(this.versionCode);
        try {
            // Nothing happens without an attached activity. The host is cast to AbsBaseActivity,
            // and any exception from this block, including a failed cast, is only printed.
            if (getActivity() != null) {
                MusicFeesDelegate musicFeesDelegate = ((AbsBaseActivity) getActivity()).getMusicFeesDelegate();
                CloudPlaylistManager.getInstance().favoritePlaylist(playlist2, getContext(), this.musicList, musicFeesDelegate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
