/*
 * Shows the user's collected albums in a recycler list, with a title-bar sync button and a per-row
 * popup menu that can play, queue, add, download, delete, share, rename or move an album to the
 * top. The presenter is created together with the fragment and holds the playlists. The fragment
 * builds its adapter from the presenter's collected list, and view-interface callbacks such as
 * setLoading, onDataLoaded and setProgress switch the page between its loading, empty and list
 * states. onActivityCreated must run setupRecyclerDelegate before setupViews, and setupViews must
 * build the adapter before bindViews registers an observer on it. Download preparation and delete
 * lookups run their database work on an RxJava io thread and finish on the main thread. Each keeps
 * one Subscription field, which is cancelled before a new run and again in onDestroyView.
 */
package com.zaltatro.hw.app.mymusic;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.dialog.DeleteCallback;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.FavoriteUtils;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiczone.MyCloudPlayListEditFragment;
import com.zaltatro.android.mymusic.FavAudioSubFragmentBase;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.mymusic.LoseMusicStatistics;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.playlist.AddToPlaylistFragment;
import com.zaltatro.android.mymusic.playlist.CloudEncryptUtils;
import com.zaltatro.android.mymusic.playlist.MyCloudPlayListAdapter;
import com.zaltatro.android.mymusic.playlist.MyCloudPlaylistPresenter;
import com.zaltatro.android.mymusic.playlist.MyPlaylistSortFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistContracts;
import com.zaltatro.android.mymusic.playlist.PlaylistTraceReporter;
import com.zaltatro.android.mymusic.playlist.PlaylistUtils;
import com.zaltatro.android.mymusic.playlist.event.EmptyPlaylistEvent;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistRef;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.share.countersign.entity.CounterSignPlaylist;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.business.unicom.entity.TrafficMonthlyEvent;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.widget.SkinInverseBtn;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncThread;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SimpleActionTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 我的收藏中的专辑列表页面
 */
public class ViperMyClouldAlbumListFragment extends FavAudioSubFragmentBase implements View.OnClickListener, PlaylistContracts.PlaylistFragmentView {


    /**
     * Sort button in the label row. bindViews routes its taps to openPlaylistSort, which sends
     * guests to the login page instead of the sort page.
     */
    protected ImageView sortButton;
    /**
     * Header label. bindViews first sets it to the page title, and updateCountText then overwrites
     * it with the album count after every adapter change.
     */
    protected TextView labelText;
    protected View labelIconView;
    /**
     * Created in setupViews from the presenter's collected playlists. onPageShow creates it again
     * only when it is null, and otherwise refreshes it from presenter.getAllPlaylists().
     */
    private MyCloudPlayListAdapter adapter;
    /**
     * Set on every popup-menu click and returned by getCurrentPlaylist. It stays set after the
     * chosen action finishes, and it is null until the first menu click.
     */
    private Playlist selectedPlaylist;
    /**
     * Row index of the last popup-menu click, or -1 before any click. The download, delete and
     * set-top actions read the playlist from the adapter again at this index instead of using
     * selectedPlaylist.
     */
    private int selectedPosition = -1;
    /**
     * Label chosen in onMenuItemClick: media type 0 gives one fixed label and any other type gives
     * the other. It goes into trace events and into the path used to load songs for playback.
     */
    private String playlistType;
    /**
     * Footer inflated in setupViews with empty size text and added below the list rows.
     */
    View footerView;
    private SkinInverseBtn createNewButton;
    private ImageView syncButton;
    /**
     * Rotation played on the sync button while a sync runs. Its listener removes the button
     * background when the animation starts and restores the title-bar background when it ends.
     */
    private Animation syncAnimation;
    /**
     * Set true in onCreateView and cleared in onPageDestroy and onPageHide; no other code in this
     * class reads it.
     */
    private boolean pendingRefresh = false;
    private View emptyView;
    private View loadingView;
    /**
     * Becomes true only at the end of setupViews. onPageResume, onPageDestroy and hideSyncIcon
     * check it, so that they do not touch loadingView, emptyView or syncButton before those views
     * are found.
     */
    private boolean viewReady = false;
    /**
     * Created during field initialization with this fragment as its view, so it already exists
     * when onActivityCreated calls hideLoading and when setupViews asks it for the collected
     * playlists.
     */
    public PlaylistContracts.PlaylistListView presenter = new MyCloudPlaylistPresenter(this);
    /**
     * True between onFragmentResume and onFragmentPause.
     */
    protected boolean resumed = false;
    /**
     * Pending delete lookup. deletePlaylist and onDestroyView cancel it, so a stale result never
     * opens the confirm dialog.
     */
    private Subscription deleteSubscription;
    /**
     * Pending download preparation, cancelled in the same two places as deleteSubscription.
     */
    private Subscription downloadSubscription;


    /**
     * Handles the title bar's custom button, which setupViews installs. The trace is recorded
     * after syncCloudPlaylist returns, so it is also logged when the sync is refused for lack of
     * network or service.
     */
    public TitleBarDelegate.CustomListener titleRightListener = new TitleBarDelegate.CustomListener() {

        @Override
        public void onCustomClick(View view) {
            syncCloudPlaylist();
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLOUD_SYNC_CLICK).setSource(getSourcePath()));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Raised on every view creation; onPageDestroy or onPageHide clears it later.
        pendingRefresh = true;
        return inflater.inflate(com.zaltatro.viper.R.layout.viper_my_cloud_album_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the title and recycler delegates. The getTitleDelegate calls below and the
        // adapter setup in setupViews depend on this step running first.
        setupRecyclerDelegate();
        getTitleDelegate().setTitleRes(com.zaltatro.viper.R.string.viper_my_fav_tab_album_list);
        getTitleDelegate().setSearchVisible(false);
        // Balanced by presenter.showLoading in onDestroyView.
        presenter.hideLoading();
        setupViews();

        // Changes the soft-input mode of the host activity's window, so it affects the whole
        // activity and not only this fragment.
        getActivity().getWindow().setSoftInputMode(50);
        // Registers under this class's name using the activity's class loader. onDestroyView
        // unregisters the fragment from EventBus.getDefault().
        EventBusKeys.register(this.getActivity().getClassLoader(), ViperMyClouldAlbumListFragment.class.getName(),
                this);

        // Runs the first load. The initialized flag inside onPageEnter stops it from repeating.
        onPageEnter();
    }

    /**
     * Called last in setupViews because it registers an observer on the adapter, which must
     * already exist, and it looks up the header views.
     */
    private void bindViews() {
        labelIconView = findViewById(com.zaltatro.viper.R.id.fl_label_icon);
        labelText = (TextView) findViewById(com.zaltatro.viper.R.id.tv_label);
        sortButton = (ImageView) findViewById(com.zaltatro.viper.R.id.iv_sort);
        sortButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPlaylistSort(ViperMyClouldAlbumListFragment.this);
            }
        });
        labelText.setText(com.zaltatro.viper.R.string.viper_my_fav_tab_album_list);
        // Every kind of adapter change, moves included, recounts the label. Removing a row in
        // deletePlaylist's confirm step therefore updates the count without any extra call.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateCountText();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                updateCountText();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                updateCountText();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateCountText();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateCountText();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                updateCountText();
            }
        });
    }

    private void updateCountText() {
        if (adapter == null) {
            return;
        }
        // With three playlists in the adapter, the label becomes "3" followed by the fixed suffix.
        // Before the adapter exists the label keeps its old text.
        labelText.setText(adapter.getPlaylistCount() + "张专辑");
    }

    /**
     * Builds the title-bar sync button, empty view, loading bar, adapter, footer and title tap
     * handler, then binds the header views and marks the views ready.
     */
    private void setupViews() {
        getTitleDelegate().setCustomImageRes(com.zaltatro.viper.R.drawable.playlist_image_btn_right_default);
        // The title bar's custom button may be null, which is why every later use of syncButton is
        // guarded.
        syncButton = (ImageView) getTitleDelegate().getCustomButton();
        getTitleDelegate().setCustomListener(this.titleRightListener);
        syncAnimation = AnimationUtils.loadAnimation(getContext(), com.zaltatro.viper.R.anim.cloud_sync_rotate);
        syncAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (syncButton != null) {
                    syncButton.setBackgroundDrawable(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (syncButton != null) {
                    syncButton.setBackgroundResource(com.zaltatro.viper.R.drawable.bg_common_title_bar_btn);
                }
            }
        });
        LinearInterpolator interpolator = new LinearInterpolator();
        syncAnimation.setInterpolator(interpolator);
        // Only a logged-in user sees the sync button; for guests it is GONE.
        if (UserVipHelper.hasLoginUser()) {// 不是游客
            if (syncButton != null) {
                syncButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (syncButton != null) {
                syncButton.setVisibility(View.GONE);
            }
        }
        emptyView = findViewById(com.zaltatro.viper.R.id.common_empty);
        // The empty view's tip text is made visible and given album-specific wording, and its
        // create button reports clicks through onClick.
        emptyView.findViewById(com.zaltatro.viper.R.id.show_tips).setVisibility(View.VISIBLE);
        createNewButton = (SkinInverseBtn) emptyView.findViewById(com.zaltatro.viper.R.id.common_create_new);
        createNewButton.setOnClickListener(this);
        ((TextView) emptyView.findViewById(com.zaltatro.viper.R.id.show_tips)).setText(getString(com.zaltatro.viper.R.string.viper_my_album_list_empty_tips));
        loadingView = findViewById(com.zaltatro.viper.R.id.loading_bar);
        // Arguments are the presenter's collected playlists, the literal 1 (the same value
        // onPageShow passes to updateData), the recycler delegate's menu listener and the page
        // source path.
        adapter = new MyCloudPlayListAdapter(this, presenter.getCollectedPlaylists(), 1, getRecyclerViewDelegate().getMenuItemActionListener(), null,
                getSourcePath());
        adapter.setListener(new MyCloudPlayListAdapter.PlaylistListener() {
        });
        // The footer's size text is cleared, so the footer shows no count; the header label
        // carries the count instead.
        footerView = getContext().getLayoutInflater().inflate(com.zaltatro.viper.R.layout.playlist_list_foot, null);
        ((TextView) footerView.findViewById(com.zaltatro.viper.R.id.list_size_text)).setText("");
        getRecyclerViewDelegate().addFooterView(footerView);
        getRecyclerViewDelegate().setAdapter(adapter);
        // A multi-tap on the title scrolls the list back to the top. The delegate is checked for
        // null before use.
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                if (getRecyclerViewDelegate() != null) {
                    getRecyclerViewDelegate().scrollToTop();
                }
            }
        });
        // Must come after the adapter is created, because bindViews registers its observer on it.
        // viewReady is set last so that the page-state methods act only once every view is found.
        bindViews();
        viewReady = true;
    }

    /**
     * Installs the recycler callbacks for row tap, long press and popup menu, enables the menus,
     * and then calls initDelegates.
     */
    private void setupRecyclerDelegate() {
        this.enableTitleDelegate();
        this.enableRecyclerViewDelegate(new RecyclerViewDelegate.RecyclerViewCallback() {
            @Override
            public void onItemMenu(int startIndex) {
                if (adapter != null) {
                    adapter.selectItem(startIndex);
                }
            }

            @Override
            public void onItemClick(KGRecyclerView recyclerView, View itemView, int position, long id) {
                Playlist playlist = adapter.getPlaylist(position);
                if (playlist != null && playlist instanceof Playlist) {
                    Playlist pl = (Playlist) playlist;
                    if (pl.getPlaylistId() <= 0) {
                        return;
                    }
                    presenter.addPlaylist(pl);
                    Bundle b = PlaylistUtils.buildPlaylistBundle(pl);
                    startFragment(AlbumDetailFragment.class, b);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onMenuItemClick(MenuItem item, final int position, View anchor) {
                selectedPlaylist = adapter.getPlaylist(position);
                if (selectedPlaylist == null) {
                    return;
                }
                // The play source is set before the switch, so it applies whichever menu item was
                // chosen.
                UserVipHelper.setPlaySource("收藏");
                playlistType = selectedPlaylist.getMediaType() == 0 ? "自建歌单" : "收藏专辑";
                // Album path used as the trace path and as the source path when downloading.
                final String playlistPath = "/我的收藏/专辑/" + selectedPlaylist.getName();
                selectedPosition = position;
                switch (item.getItemId()) {
                    // Play later: an album with zero tracks only shows a toast. Otherwise a trace
                    // is sent and the fly-to-playlist animation runs, and the presenter's
                    // selection is cleared when the animation finishes.
                    case com.zaltatro.viper.R.id.pop_rightmenu_playlater:
                        if (selectedPlaylist.getTrackCount() <= 0) {
                            showToast(getContext().getString(com.zaltatro.viper.R.string.kg_my_cloud_playlist_activity_playlist_empty_message));
                            break;
                        }
                        SimpleActionTask.send(EasyTraceIds.PLAY_LATER_CLICK, playlistType, playlistPath);
                        FlyAnimationUtil.flyInToPlaylist(getContext(), anchor, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                presenter.clearSelection();
                            }
                        });
                        break;
                    // Play: an empty album shows a toast. Otherwise its songs are loaded with a
                    // source path built from the cloud path, playlistType and album name. Each
                    // row's KGMusic goes into an array of the same length (five rows give five
                    // entries) that is passed to the playback service. An empty or null result
                    // adds nothing.
                    case com.zaltatro.viper.R.id.pop_rightmenu_play:
                        if (selectedPlaylist.getTrackCount() <= 0) {
                            showToast(getContext().getString(com.zaltatro.viper.R.string.kg_my_cloud_playlist_activity_playlist_empty_message));
                            break;
                        }
                        List<KGPlaylistMusic> list = PlaylistSongDao.getPlaylistSongs(selectedPlaylist.getPlaylistId(),
                                MediaPathConstants.cloudPlaylistPath + "/" + playlistType + "/" + selectedPlaylist.getName());
                        if (list != null && list.size() > 0) {
                            KGMusic[] musics = new KGMusic[list.size()];
                            for (int j = 0; j < list.size(); j++) {
                                musics[j] = list.get(j).getMusic();
                            }
                            PlaybackServiceUtil.addSongs(getContext(), musics, true, getPagePath(), getContext().getMusicFeesDelegate());
                        }
                        break;
                    case com.zaltatro.viper.R.id.pop_rightmenu_addsong:
                        // Opens the add-to-playlist page with the same bundle createDetailBundle
                        // builds for detail pages.
                        startFragment(AddToPlaylistFragment.class, createDetailBundle(selectedPlaylist));
                        break;
                    case com.zaltatro.viper.R.id.pop_rightmenu_download:
                        // A second tap within 1.5 s is ignored, and no network shows a toast.
                        if (FeeChecker.isFastDoubleClick()) {
                            break;
                        }
                        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                            showToast(com.zaltatro.viper.R.string.no_network);
                            break;
                        }
                        // Reads the playlist again from the adapter at the stored position, then
                        // starts the download. The download trace is sent right after the download
                        // starts.
                        Playlist playlist1 = adapter.getPlaylist(selectedPosition);
                        downloadPlaylistSongs(playlistPath, playlist1);
                        TraceDispatcher.runTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.ALBUM_DOWNLOAD_CLICK).
                                setFo(playlistPath));
                        break;
                    case com.zaltatro.viper.R.id.pop_rightmenu_delete:
                        // The delete trace is sent before the login checks, so it is logged even
                        // when the delete is blocked.
                        PlaylistTraceReporter.getInstance().reportFolderTrace(selectedPlaylist.getMediaType(), 24);
                        // A logged-in user (id not 0) needs the service flag, or the offline
                        // dialog shows and the call returns, and also needs a network, or a toast
                        // shows instead. A guest (id 0) deletes with no network check.
                        if (UserVipHelper.getLoginUserId() != 0) {
                            if (UserVipHelper.isServiceFlag() == false) {
                                DisplayUtils.showOfflineDialog(getContext());
                                return;
                            }
                            if (DisplayUtils.isNetworkAvailable(ViperMyClouldAlbumListFragment.this.getContext())) {
                                deletePlaylist();
                            } else {
                                showToast(com.zaltatro.viper.R.string.kg_mycloud_playlist_cant_delete);
                            }
                        } else {
                            deletePlaylist();
                        }
                        break;
                    case com.zaltatro.viper.R.id.pop_rightmenu_shareto:
                        // Shares the album as a CounterSignPlaylist built from position, media
                        // type, introduction and create time. The share list carries the album
                        // name, icon URL, user id, source path, and the nickname or a guest label
                        // when nobody is logged in, with fixed share source and type strings.
                        CounterSignSharer.shareSongs(
                                getContext(),
                                new CounterSignPlaylist(selectedPlaylist.getPosition(), selectedPlaylist.getMediaType(), selectedPlaylist
                                        .getIntroduction(), selectedPlaylist.getCreateTime()), ShareHelper.buildMyPlaylistShareList(
                                        getActivity(), selectedPlaylist.getName(), selectedPlaylist.buildIconUrl(0, false), null,
                                        UserVipHelper.getLoginUserId(), selectedPlaylist.getPosition(), getSourcePath(),
                                        selectedPlaylist.getMediaType(), !UserVipHelper.hasLoginUser() ? getString(com.zaltatro.viper.R.string.ku_user_name_guest)
                                                : UserVipHelper.getNickname()).setShareSource("15").setShareType("2"), null, selectedPlaylist.getFlag(),
                                selectedPlaylist.getListType(), true);

                        // The share trace is sent after the share call, without waiting for its
                        // result.
                        PlaylistTraceReporter.getInstance().reportPlaylistTrace(selectedPlaylist.getMediaType(),
                                selectedPlaylist.getName(), 21);


                        break;
                    case com.zaltatro.viper.R.id.pop_rightmenu_rename:
                        // A guest renames the album locally through CloudPlaylistHelper. A
                        // logged-in user sends a rename trace and opens the edit page with the
                        // playlist id and an album flag.
                        if (UserVipHelper.getLoginUserId() == 0) {// 离线模式重命名
                            CloudPlaylistHelper.getInstance().renamePlaylist(getContext(), selectedPlaylist);
                        } else {
                            PlaylistTraceReporter.getInstance().reportFolderTrace(selectedPlaylist.getMediaType(), 23);
                            Bundle bundle = new Bundle();
                            bundle.putInt("playlistId", selectedPlaylist.getPlaylistId());
                            bundle.putBoolean("isAlbum", true);
                            startFragment(MyCloudPlayListEditFragment.class, bundle);
                        }
                        break;
                    case com.zaltatro.viper.R.id.pop_rightmenu_settop:
                        // Set top: reads the playlist again from the adapter at the stored
                        // position and skips the move when none is there.
                        final Playlist playlist = adapter.getPlaylist(selectedPosition);
                        if (playlist != null) {
                            moveToTop(playlist);
                        }
                        break;
                }
            }
        });

        // Popup menus are enabled only after the callback that handles them is installed.
        getRecyclerViewDelegate().setMenuEnabled(true);
        initDelegates();
    }

    /**
     * 下载专辑中的歌曲
     */
    private void downloadPlaylistSongs(final String playlistPath, final Playlist playlist) {
        // Only one download preparation is kept. A pending one is cancelled, so its result never
        // reaches the main-thread subscriber below.
        if (this.downloadSubscription != null && !this.downloadSubscription.isUnsubscribed()) {
            this.downloadSubscription.unsubscribe();
        }
        // Observable.just("") only triggers the chain. observeOn(Schedulers.io()) runs the map on
        // the io scheduler, where the song array is built, and its result is observed on the main
        // thread. A null result means nothing is downloaded from the subscriber.
        downloadSubscription = Observable.just("").observeOn(Schedulers.io())
                .map(new Func1<String, KGMusic[]>() {
                    @Override
                    public KGMusic[] call(String s) {
                        // Play mode 2 takes a network path: NetRequestor fetches the songs by the
                        // playlist's collect count. Its callback sets the album path on each song
                        // and starts the download itself. The map then returns null, and the
                        // subscriber stays silent for mode 2.
                        if (playlist.getPlayMode() == 2) {
                            final String dlFilePath = SDcardManager.resolvePath("/viper/down_c/default/");
                            NetRequestor requestor = new NetRequestor(ViperMyClouldAlbumListFragment.this,
                                    new NetRequestor.RequestCallback() {
                                        @Override
                                        public void onSongsLoaded(KGSong[] songs) {
                                            // A null or empty song array from the request shows a
                                            // message and starts no download.
                                            if (songs == null || songs.length == 0) {
                                                KGApplication.showMsg("当前专辑没有歌曲可下载");
                                                return;
                                            }
                                            for (int i = 0; i < songs.length; i++) {
                                                KGSong info = songs[i];
                                                info.setSourcePath(playlistPath);
                                            }
                                            downloadMusicWithSelector(songs, dlFilePath);
                                        }

                                        @Override
                                        public void onRadioSongsLoaded(KGSong[] songs, int length, int offset, Channel channel) {
                                        }

                                        @Override
                                        public void onPlaylistSongsLoaded(KGSong[] songs, long id, int count) {
                                        }
                                    }, playlistPath);
                            // The request is issued with the collect count as id; the error text
                            // is set on the requestor right after the call.
                            requestor.clickDiscoveryById(null, playlist.getCollectCount());
                            requestor.setErrorMessage("当前专辑没有歌曲可下载");
                            return null;
                        }
                        // Every other play mode reads the album's songs from the local database.
                        // Pinyin names are then updated and fee data is queried for that list.
                        List<KGPlaylistMusic> list = PlaylistSongDao.queryPlaylistSongsTimed(playlist.getPlaylistId(), true,
                                playlistPath, true);

                        PlaylistSongDao.updatePinyinNamesForList(list);
                        FeesDataUpdater.newTaskFactory().queryTask(list).execute(true);
                        // No local rows gives null, which the subscriber turns into the no-song
                        // toast.
                        if (list == null || list.size() == 0) {
                            return null;
                        } else {
                            List<KGMusicForUI> kgsonglist = new ArrayList<KGMusicForUI>();

                            // fo becomes "6" when the fragment arguments set
                            // statis_from_search_key. Otherwise it is "1" for any media type other
                            // than 0, and stays empty for media type 0. For example, no arguments
                            // and media type 1 give "1".
                            String fo = "";
                            if (getArguments() != null && getArguments().getBoolean("statis_from_search_key")) {
                                fo = "6";
                            } else {
                                if (playlist.getMediaType() != 0) {
                                    fo = "1";
                                }
                            }
                            // The two fixed album names get their own values. Any other name gets
                            // 1011 for media type 0 and 1010 otherwise, so a custom-named album of
                            // media type 2 gets 1010.
                            int source_path = 0;

                            if ("我喜欢".equals(playlist.getName())) {
                                source_path = 1008;
                            } else if ("默认收藏".equals(playlist.getName())) {
                                source_path = 1009;
                            } else {
                                if (playlist.getMediaType() == 0) {
                                    source_path = 1011;
                                } else {
                                    source_path = 1010;
                                }
                            }

                            // Each row becomes a KGMusicForUI carrying its display text, the
                            // bitrate and size for each quality, and the album's identity.
                            // Playlist fields map the same way as in createDetailBundle: create
                            // time as list user id, song count as list id, position as cloud list
                            // id, play mode as list source and collect count as musiclib id.
                            for (int i = 0; i < list.size(); i++) {
                                KGMusicForUI info = new KGMusicForUI(list.get(i).getMusic());
                                info.setDisplayName(list.get(i).getDisplayName());
                                info.setSingerName(list.get(i).getSingerName());
                                info.setAlbumName(list.get(i).getAlbumName());
                                info.setDuration(list.get(i).getDuration());
                                info.setFo(fo);
                                info.setBitrate(list.get(i).getBitrate());
                                info.setFileSize(list.get(i).getFileSize());
                                info.setHighBitrate(list.get(i).getHighBitrate());
                                info.setHighFileSize(list.get(i).getHighFileSize());
                                info.setSqBitrate(list.get(i).getSqBitrate());
                                info.setSqFileSize(list.get(i).getSqFileSize());
                                info.setHiResBitrate(list.get(i).getHiResBitrate());
                                info.setFeeType(list.get(i).getFeeType());
                                info.setHiResFileSize(list.get(i).getHiResFileSize());
                                info.setSourceListType(source_path);
                                info.setDownloadSource(10005);
                                info.setModule("collection");
                                info.setMixId(list.get(i).getMixId());
                                info.setPlaylistId(playlist.getPlaylistId());
                                info.setListUserId(playlist.getCreateTime());
                                info.setListId(playlist.getSongCount());
                                info.setCloudListId(playlist.getPosition());
                                info.setListType(playlist.getMediaType());
                                info.setListSource(playlist.getPlayMode());
                                info.setPlaylistName(playlist.getName());
                                info.setMusiclibId(playlist.getCollectCount());
                                info.setUserName(UserVipHelper.getNickname());
                                info.favoriteType = FavoriteUtils.getFavoriteType(playlist.getCollectCount(), playlist.getName());
                                kgsonglist.add(info);
                            }

                            // Encrypted local files are checked over the prepared list, keyed by
                            // the playlist id, before it becomes an array.
                            CloudEncryptUtils.checkEncryptLocalFiles(kgsonglist, playlist.getPlaylistId());


                            if (kgsonglist.size() > 0) {
                                SDcardManager.resolvePath("/viper/down_c/default/");
                                // The array holds the same KGMusicForUI objects, with the download
                                // source set again on each. An empty list returns null instead.
                                KGMusic[] songs = new KGMusic[kgsonglist.size()];
                                for (int i = 0; i < songs.length; i++) {
                                    songs[i] = kgsonglist.get(i);
                                    songs[i].setDownloadSource(10005);
                                }
                                return songs;
                            } else {
                                return null;
                            }
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<KGMusic[]>() {
                    @Override
                    public void call(KGMusic[] kgSongs) {
                        // On the main thread, a non-empty array is sent to the download selector
                        // with the default download folder, and the play source is set. A null or
                        // empty result shows the no-song toast, except in play mode 2, where the
                        // network callback reports on its own.
                        if (kgSongs != null && kgSongs.length > 0) {
                            final String dlFilePath = SDcardManager.resolvePath("/viper/down_c/default/");
                            downloadMusicWithSelector(kgSongs, dlFilePath);
                            UserVipHelper.setPlaySource("收藏");
                        } else {
                            if (playlist.getPlayMode() == 2) {
                                //do nothing
                            } else {
                                showToast(com.zaltatro.viper.R.string.no_song);
                            }

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed; the user sees no message.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Copies the adapter's list into a new ArrayList, so the presenter gets its own list together
     * with the target's id and media type. Does nothing when the adapter has no data list.
     */
    private void moveToTop(Playlist playlist) {
        if (adapter.getDataList() != null) {
            ArrayList<Playlist> playlistList = new ArrayList<Playlist>();
            playlistList.addAll(adapter.getDataList());
            presenter.showPlaylists(playlistList, playlist.getPlaylistId(), playlist.getMediaType());
        }
    }

    /**
     * Builds the arguments for the detail and add-to-playlist pages. is_cloud_playlist is true
     * only when a user id is above 0. For media type 0 the creator fields come from the current
     * user, with -1 as the id for a guest. For other types they come from the playlist: create
     * time as the id, introduction as the name, and an empty avatar path.
     */
    public Bundle createDetailBundle(Playlist playlist) {
        Bundle b = new Bundle();
        b.putInt("activity_index_key", 19);
        b.putBoolean("is_cloud_playlist", UserVipHelper.getLoginUserId() > 0);
        b.putString("title_key", playlist.getName());
        b.putInt("playlist_id", playlist.getPlaylistId());
        b.putInt("list_id", playlist.getSongCount());
        b.putInt("cloudListId", playlist.getPosition());
        b.putLong("cloudUserId", UserVipHelper.getLoginUserId());
        b.putString("playlist_name", playlist.getName());
        b.putInt("source_type", 0);
        // Media type 0 picks one fixed label and every other type picks the other.
        String labelName = playlist.getMediaType() == 0 ? "自建歌单" : "收藏歌单";
        b.putBoolean("from_discovery", false);
        b.putString("key_custom_identifier", labelName);
        if (playlist.getMediaType() == 0) {
            b.putString("list_user_pix_path", CommonSettingPrefs.getInstance().getUserImageSavePath());// 创建者头像链接
            b.putLong("list_user_id", UserVipHelper.getLoginUserId() == 0 ? -1 : UserVipHelper.getLoginUserId());// 歌单的创建者id
            b.putString("list_user_name", UserVipHelper.getNickname());// 用户昵称
        } else {
            b.putString("list_user_pix_path", "");// 创建者头像链接
            b.putLong("list_user_id", playlist.getCreateTime());// 歌单的创建者id
            b.putString("list_user_name", playlist.getIntroduction());// 用户名
        }

        b.putInt("list_type", playlist.getMediaType());// 列表的类型：收藏还是歌单
        b.putInt("status", playlist.getEditMode());
        b.putInt("list_source", playlist.getPlayMode());
        b.putString("intro", playlist.getBackgroundImage());
        // versionCode comes from the sort type for media type 1 and from the flag for every other
        // type.
        if (playlist.getMediaType() == 1) {
            b.putInt("versionCode", playlist.getSortType());
        } else {
            b.putInt("versionCode", playlist.getFlag());
        }

        b.putInt("musiclib_id", playlist.getCollectCount());
        b.putString("list_source_path", "/我的收藏/专辑/");
        return b;
    }

    /**
     * 删除选中的专辑
     */
    private void deletePlaylist() {
        // Reads the playlist again from the adapter at the stored position. A null playlist
        // returns before any dialog is shown.
        final Playlist playlist = adapter.getPlaylist(selectedPosition);
        if (playlist == null) {
            return;
        }

        // Cancels a pending delete lookup, so only the newest one can open a confirm dialog.
        if (this.deleteSubscription != null && !this.deleteSubscription.isUnsubscribed()) {
            this.deleteSubscription.unsubscribe();
        }
        // The progress dialog is shown before the io work, and both the success and error paths
        // dismiss it.
        showProgressDialog();
        // On the io thread, each song row supplies its own hash, or its music's hash value when
        // the row hash is empty. Null rows and songs with no hash are skipped. Local files matched
        // by those hashes keep only file ids above 0. Three songs where one has no hash and two
        // match downloaded files 7 and 9 give ids [7, 9].
        this.deleteSubscription = Observable.just("").observeOn(Schedulers.io())
                .map(new Func1<String, long[]>() {
                    @Override
                    public long[] call(String s) {
                        List<KGPlaylistMusic> list = PlaylistSongDao.getPlaylistSongs(playlist.getPlaylistId(), getSourcePath());
                        ArrayList<String> hashList = new ArrayList<String>();
                        for (KGPlaylistMusic kgSong : list) {
                            if (kgSong == null) {
                                continue;
                            }
                            if (TextUtils.isEmpty(kgSong.getHash())) {
                                if (kgSong.getMusic() != null && !TextUtils.isEmpty(kgSong.getMusic().getHashValue())) {
                                    hashList.add(kgSong.getMusic().getHashValue());
                                }
                            } else {
                                hashList.add(kgSong.getHash());
                            }
                        }
                        ArrayList<LocalMusic> musics = LocalMusicDao.getLocalMusicsByHashStrings(hashList);
                        ArrayList<Long> fileIds = new ArrayList<Long>();
                        for (LocalMusic localMusic : musics) {
                            if (localMusic != null && localMusic.getFileId() > 0) {
                                fileIds.add(localMusic.getFileId());
                            }
                        }
                        // The full LocalMusic array, including entries whose file id is 0, is
                        // stored in VariableStore under a fixed key.
                        VariableStore.getInstance().putParcelableArray(
                                10057, musics
                                        .toArray(new LocalMusic[musics.size()]));
                        long[] ids = new long[fileIds.size()];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = fileIds.get(i);
                        }
                        return ids;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<long[]>() {
                    @Override
                    public void call(long[] ids) {
                        // After the dialog closes, the confirm dialog lists the matched file ids
                        // and offers to delete the downloaded files as well. Its message includes
                        // the album name.
                        dismissProgressDialog();
                        KGSystemUtil.deleteLocalAudioByFileId(getContext(), ids,
                                14,
                                "删除专辑",
                                "确定删除专辑“" + playlist.getName() + "”？",
                                "同时删除已下载的本地文件", null, new DeleteCallback() {
                                    @Override
                                    public void onConfirm(Intent resultIntent) {
                                        // On confirm, the album leaves the adapter (the observer
                                        // recounts the label), its favourite is cancelled through
                                        // CloudPlaylistManager, and it is deleted from
                                        // PlaylistDao. Cancel changes nothing.
                                        if (playlist != null) {
                                            adapter.removePlaylist(playlist);
                                            adapter.notifyDataSetChanged();
                                            CloudPlaylistManager.getInstance().cancelFavorite(getContext(), playlist.getPlaylistId(), 1);
                                            PlaylistDao.deletePlaylist(playlist);
                                        }
                                    }

                                    @Override
                                    public void onCancel(Intent resultIntent) {

                                    }
                                });

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the dialog is dismissed and the error is printed; no confirm
                        // dialog appears.
                        dismissProgressDialog();
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 同步云端列表
     */
    private void syncCloudPlaylist() {
        // A sync needs both a network and the service flag. Without either, only a toast or the
        // offline dialog appears and nothing starts.
        if (!DisplayUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            showToast(com.zaltatro.viper.R.string.kg_no_available_network);
            return;
        }
        if (UserVipHelper.isServiceFlag() == false) {
            DisplayUtils.showOfflineDialog(getContext());
            return;
        }
        // Resets the button image and starts the rotation. The button is made unclickable until
        // stopSyncAnimation re-enables it, so taps during a sync start nothing.
        getTitleDelegate().setCustomImageRes(com.zaltatro.viper.R.drawable.playlist_image_btn_right_default);
        if (syncButton != null) {
            syncButton.startAnimation(syncAnimation);
            syncButton.setClickable(false);
        }
        // The presenter's refresh does the actual sync work.
        presenter.setRefreshing(true);
    }

    /**
     * Loads only on the first entry: it shows the loading state, refreshes the list and notifies
     * data change. A call while the fragment is not alive returns before setting initialized, so a
     * later entry can still load.
     */
    @Override
    public void onPageEnter() {
        if (!isAlive()) {
            return;
        }
        if (!initialized) {
            onPageResume();
            presenter.refreshList();
            presenter.notifyDataChanged();
        }
        initialized = true;
    }

    /**
     * Shows the loading bar and hides the empty view and the list. It does nothing before
     * viewReady.
     */
    @Override
    public void onPageResume() {
        DebugLog.d("ViperMyClouldAlbumListFragment", "showLoadingView");
        if (viewReady) {
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            getRecyclerViewDelegate().getRecyclerView().setVisibility(View.GONE);
        }
    }

    /**
     * Switches the page to the list. When the presenter's list exists but is empty, it shows the
     * empty state through onPageHide and returns; a null list skips that branch. Without a network
     * it selects all. Before viewReady it stops there. Otherwise it leaves edit mode when no cloud
     * sync thread runs, refreshes only if not yet initialized, and shows the list in place of the
     * loading and empty views.
     */
    @Override
    public void onPageDestroy() {
        DebugLog.d("ViperMyClouldAlbumListFragment", "showContentView");
        if (presenter != null && presenter.getAllPlaylists() != null && presenter.getAllPlaylists().size() == 0) {
            onPageHide();
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            presenter.selectAll();
        }
        if (!viewReady) {
            return;
        }
        if (!CloudSyncThread.isRunning && presenter.isEditMode()) {
            presenter.selectAll();
            presenter.setEditMode(false);
        }
        if (pendingRefresh) {
            pendingRefresh = false;
        }

        if (!initialized) {
            if (presenter != null) {
                presenter.refreshList();
            }
        }
        initialized = true;
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.VISIBLE);
    }

    /**
     * Shows the empty view in place of the loading bar and list. It first leaves edit mode when no
     * cloud sync thread runs. The create-new button is hidden for logged-in users and shown for
     * guests.
     */
    @Override
    public void onPageHide() {
        DebugLog.d("ViperMyClouldAlbumListFragment", "showEmptyView");
        if (pendingRefresh) {
            pendingRefresh = false;
        }
        if (!CloudSyncThread.isRunning && presenter.isEditMode()) {
            presenter.selectAll();
            presenter.setEditMode(false);
        }
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.GONE);
        if (UserVipHelper.getLoginUserId() > 0L) {
            createNewButton.setVisibility(View.GONE);
        } else {
            createNewButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public MyCloudPlayListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Creates the adapter from getCollectedPlaylists when none exists. Otherwise it updates the
     * existing one from getAllPlaylists and refreshes the recycler.
     */
    @Override
    public void onPageShow() {
        if (adapter == null) {
            adapter = new MyCloudPlayListAdapter(this, presenter.getCollectedPlaylists(), 1, getRecyclerViewDelegate().getMenuItemActionListener(), null,
                    getSourcePath());
            getRecyclerViewDelegate().setAdapter(adapter);
        } else {
            adapter.updateData(presenter.getAllPlaylists(), 1);
            getRecyclerViewDelegate().refreshAdapter(adapter);
        }
    }

    /**
     * Returns at once when the delegate's current tab is not 0. For a guest, it posts
     * EmptyPlaylistEvent only when the database holds no playlist, the current fragment is not
     * FavMainFragment, and fewer than two playlists have a positive id; otherwise it calls
     * showEmptyView. For a logged-in user it clears the cloud-list login-tip preference.
     */
    @Override
    public void setProgress(int progress) {
        if (getDelegate() != null && getDelegate().getCurrentTab() != 0) {
            return;
        }
        int playlistCount = PlaylistSongDao.getPlaylistCount();
        if (UserVipHelper.getLoginUserId() == 0L) {
            Object currentFragment = getDelegate() != null ? getDelegate().getCurrentFragment() : null;
            DebugLog.i("ViperMyClouldAlbumListFragment", "current Fragment :" + currentFragment);
            if (playlistCount <= 0 && !(currentFragment instanceof FavMainFragment)
                    && !hasMultiplePlaylists((ArrayList<Playlist>) presenter.getAllPlaylists().clone())) {
                EventBus.getDefault().post(new EmptyPlaylistEvent());
            } else {
                showEmptyView();
            }
            return;
        }
        SettingPreferences.getInstance().setCloudlistIsLoginTips(false);
    }

    @Override
    public void showProgressValue(int all, int left) {

    }

    @Override
    public void setEditable(boolean editable) {
    }

    /**
     * Fixed answers to the view interface: no stats presenter, data never reported ready, and
     * download support reported as false.
     */
    @Override
    public LoseMusicStatistics.UserMusicStats getPresenter() {
        return null;
    }

    @Override
    public boolean isDataReady() {
        return false;
    }

    @Override
    public boolean supportsDownload() {
        return false;
    }

    @Override
    public void setBatchMode(boolean open) {
    }

    @Override
    public void onDataChanged() {
    }

    /**
     * On the UI thread, in this order: onPageDestroy shows the list (or the empty state when the
     * list is empty), the sync animation stops, data change is notified, the dialog is dismissed,
     * and everything is selected.
     */
    @Override
    public void onDataLoaded() {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                onPageDestroy();
                hideEmptyView();
                presenter.notifyDataChanged();
                dismissProgressDialog();

                presenter.selectAll();
            }
        });
    }

    /**
     * Despite its name, this only hides the sync button and clears the login tip. It runs directly
     * on the main thread and is posted there from any other thread.
     */
    @Override
    public void showEmptyView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hideSyncIcon();
        } else {
            runOnUITread(new Runnable() {
                @Override
                public void run() {
                    hideSyncIcon();
                }
            });
        }
    }

    /**
     * Does nothing before viewReady. The login-tip preference is written only when it is currently
     * set.
     */
    public void hideSyncIcon() {
        if (!viewReady) {
            return;
        }
        if (syncButton != null) {
            syncButton.setVisibility(View.GONE);
        }
        if (SettingPreferences.getInstance().isCloudlistIsLoginTips()) {
            SettingPreferences.getInstance().setCloudlistIsLoginTips(false);
        }
    }

    /**
     * Counts entries with a positive id and stops at the second. Ids [0, 5, 8] give true, [0, 5]
     * give false, and a null list gives false.
     */
    private boolean hasMultiplePlaylists(ArrayList<Playlist> playlists) {
        if (playlists == null) {
            return false;
        }
        int count = 0;
        Iterator<Playlist> ite = playlists.iterator();
        while (ite.hasNext()) {
            Playlist pl = ite.next();
            if (pl.getPlaylistId() > 0) {
                count++;
                if (count > 1) {
                    break;
                }
            }
        }
        return count > 1 ? true : false;
    }

    /**
     * Despite its name, this only stops the sync animation, using the same main-thread handling as
     * showEmptyView.
     */
    @Override
    public void hideEmptyView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            stopSyncAnimation();
        } else {
            runOnUITread(new Runnable() {
                @Override
                public void run() {
                    stopSyncAnimation();
                }
            });
        }
    }

    /**
     * Resets the button image, makes the button clickable again and clears its rotation, then
     * calls onUserLogin_Cloud, whose body is empty here.
     */
    public void stopSyncAnimation() {
        getTitleDelegate().setCustomImageRes(com.zaltatro.viper.R.drawable.playlist_image_btn_right_default);
        if (syncButton != null) {
            syncButton.setClickable(true);
            syncButton.clearAnimation();
        }
        onUserLogin_Cloud();
    }

    /** Called when a sync of this page has ended. */
    public void onUserLogin_Cloud() {
    }

    /**
     * Returns the playlist chosen in the last popup-menu click, or null before any click.
     */
    @Override
    public Playlist getCurrentPlaylist() {
        return selectedPlaylist;
    }

    /**
     * On success, shows successMessage as a toast, with failMessage passed as the icon. A failure
     * shows nothing.
     */
    @Override
    public void showResult(boolean success, int successMessage, int failMessage) {
        if (success) {
            updateCount(successMessage, failMessage);
        }
    }

    /**
     * A text toast with icon -1.
     */
    private void showToast(String text) {
        showToast(text, -1);
    }

    /**
     * Resolves the string resource through updateCount, with icon -1.
     */
    public void showToast(final int resId) {
        updateCount(resId, -1);
    }

    /**
     * The second argument is used as the toast icon, not as a text. Nothing is shown when there is
     * no context.
     */
    @Override
    public void updateCount(final int successMessage, final int failMessage) {
        if (getContext() != null) {
            showToast(getContext().getResources().getString(successMessage), failMessage);
        }
    }

    /**
     * Posts the toast to the UI thread, so the io-thread map and background callbacks can call it.
     */
    private void showToast(final String msg, final int icon) {

        runOnUITread(new Runnable() {

            @Override
            public void run() {
                CustomToast.showIconToast(getContext(), icon, msg, 0).show();
            }
        });

    }

    /**
     * On the UI thread it shows the list, dismisses the dialog and stops the sync animation, then
     * shows the empty state when the presenter's list is null or empty. A failure toast appears
     * only for a logged-in user, so failed=true for a guest shows none. It ends by selecting all.
     */
    @Override
    public void setLoading(final boolean failed) {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                onPageDestroy();
                dismissProgressDialog();
                hideEmptyView();
                if (presenter.getAllPlaylists() == null || presenter.getAllPlaylists().size() == 0) {
                    onPageHide();
                }
                if (failed && UserVipHelper.getLoginUserId() > 0) {
                    updateCount(com.zaltatro.viper.R.string.kg_get_cloud_list_fail, com.zaltatro.viper.R.drawable.common_toast_fail);
                }
                presenter.selectAll();
            }
        });

    }

    @Override
    public void onStartLoad() {
    }

    @Override
    public void onLoadFinished() {
    }


    /**
     * Applies a PlaylistRef rename to the adapter entry with the matching id. Under greenrobot
     * EventBus naming, onEventBackgroundThread is delivered off the main thread.
     */
    public void onEventBackgroundThread(PlaylistRef ref) {
        if (adapter != null) {
            adapter.updatePlaylistName(ref.getId(), ref.getName());
        }
    }

    /**
     * When the event's action matches the refresh key, it calls onLoadFinished, whose body is
     * empty here.
     */
    public void onEventMainThread(TrafficMonthlyEvent event) {
        if (DebugLog.DEBUG) {
            DebugLog.d("ViperMyClouldAlbumListFragment", "albumlist--onevent");
        }
        if ("notify_refresh_listen_slide_fragment".equals(event.getAction())) {
            onLoadFinished();
        }
    }

    @Override
    public int getPageIndex() {
        return 1;
    }

    @Override
    public void onUserLogin() {
    }

    /**
     * Cancels both pending Rx chains, so their main-thread subscribers do not run against a
     * destroyed view. It then unregisters from the default EventBus and calls
     * presenter.showLoading, the counterpart of hideLoading in onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.deleteSubscription != null && !this.deleteSubscription.isUnsubscribed()) {
            this.deleteSubscription.unsubscribe();
        }
        if (this.downloadSubscription != null && !this.downloadSubscription.isUnsubscribed()) {
            this.downloadSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
        presenter.showLoading();
    }

    @Override
    public void onCloudSync(CloudLoadCallback.CloudLoadListener listener) {
    }

    @Override
    public void showDeviceList(ArrayList<DeviceInforsResult.DeviceSubEntity> list) {
    }

    /**
     * Keeps resumed true while the fragment is resumed.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resumed = true;
    }

    /**
     * Clears resumed when the fragment pauses.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        resumed = false;
    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onUserLogout() {

    }

    /**
     * Static, so other fragments can open the same sort page. A logged-in user gets a trace and
     * the sort page with playlist type 3; a guest is sent to login instead.
     */
    public static void openPlaylistSort(AbsFrameworkFragment fragment) {
        if (UserVipHelper.hasLoginUser()) {
            Bundle bundle = new Bundle();
            TraceDispatcher.runTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.ALBUM_SORT_CLICK).setFo("/收藏/专辑/收藏专辑"));
            bundle.putInt("playlist_type", 3);
            fragment.startFragment(MyPlaylistSortFragment.class, bundle);
        } else {
            NavigationUtils.startLogin(fragment.getContext());
        }
    }

    /**
     * Receives clicks from the empty view's create-new button and only reports a trace for the
     * clicked view id.
     */
    @Override
    public void onClick(View v) {
        ClickEventTrace.reportCouldPlaylist(v.getId(), getSourcePath());
    }

    @Override
    public int getThisPage() {
        return 112;
    }
}
