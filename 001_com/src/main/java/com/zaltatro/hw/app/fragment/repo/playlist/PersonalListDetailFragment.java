/*
 * Shows one personal dynamic playlist: it loads the playlist header and songs for the
 * "personalListId" argument, then lets the user play, shuffle, download, collect, share and edit
 * those songs. Loading runs on a WorkHandler bound to the work looper, which reads a local scene
 * cache or fetches over the network and posts results to a UiHandler on the main thread; that
 * handler switches between the loading, refresh, empty and content states. Local broadcasts drive
 * playback highlighting, cache and download refreshes, the collect icon and follow-ups after
 * login. FavStateCache holds per-song favorite flags that the adapter, the heart-tap callback and
 * a background query all share, and lastFavTime keeps query results from overwriting a tap made
 * less than favUpdateThresholdMs earlier. onViewCreated builds the delegates, adapter and header;
 * onActivityCreated must then create both handlers through registerReceivers before it schedules
 * the delayed loading indicator and the first load.
 */
package com.zaltatro.hw.app.fragment.repo.playlist;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FavImageView;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillEvent;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFeedbackConfig;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillPlaySongCounter;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillSettings;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.share.countersign.event.FavStateEvent;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.utils.MusicInfo;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ScenePlaylist;
import com.zaltatro.hw.app.fragment.repo.playlist.protocol.SceneDetailProtocol;
import com.zaltatro.hw.app.fragment.repo.playlist.protocol.ScenePlayListCacheHelper;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fragment hosting the personal playlist page; it handles its own header button clicks through
 * onClick and gives the locate button its action through LocationViewHost.
 */
@AnimationAccelerate(titleText = "私人动态歌单")
public class PersonalListDetailFragment extends DelegateFragment implements View.OnClickListener, LocationViewDelegate.LocationViewHost {
    private TextView titleText;
    private View footerView;
    private View listFooter;
    private TextView introText;
    private TextView playCountText;
    private View headerView;
    /**
     * Id of the playlist to show, read from the "personalListId" argument in registerReceivers;
     * loadScenePlaylist uses it both as the cache key and as the network request id, so it must be
     * set before the first load message runs.
     */
    private int personalListId;
    private LinearLayout loadingBar;
    private LinearLayout refreshBar;
    private View emptyView;
    private View songListContent;
    private KGTransImageButton storeButton;
    private View status_bar;
    private SongListAdapter songAdapter;

    private LocationViewDelegate.LocalLocationDelegate locationDelegate;
    /**
     * Window in milliseconds after a heart tap during which favorite query results are ignored and
     * refreshes are delayed; with the value 3000, a tap at elapsed time 10000 blocks query results
     * that arrive before 13000.
     */
    private static long favUpdateThresholdMs = 3000;
    /**
     * Per-instance key built from this object's hash code, passed to MyFavUtils and the
     * add-to-playlist dialog so their results can be matched to this page.
     */
    private final String instanceKey = String.valueOf(hashCode());
    /**
     * Elapsed-realtime stamp of the last heart tap, written in onSongSelected and compared against
     * favUpdateThresholdMs; it is volatile so reads on other threads see the latest write.
     */
    private volatile long lastFavTime = 0;
    /**
     * Id of the collected copy of this playlist; addAllToFavorites sets it from the name lookup
     * and the add_net_fav_success broadcast sets it when the broadcast id matches.
     */
    private int favPlaylistId = 0;
    private int statusBarHeight;
    /**
     * Confirmation dialog for cancelling the collection; showDeletePlaylistDialog dismisses any
     * visible one before building a new one, so at most one is shown.
     */
    MessageDialog deletePlaylistDialog;
    /**
     * Subscription for the latest background favorite query; loadFavStates cancels it before
     * starting another and onDestroy cancels it so no result arrives after teardown.
     */
    private Subscription favSubscription;
    private UiHandler uiHandler;
    private WorkHandler workHandler;

    /**
     * Stays true until showRefreshState, showContentState or showEmptyState runs; the delayed
     * runnable in onActivityCreated checks it so the loading bar appears only if no result came
     * within 500 ms.
     */
    private boolean autoLoadEnabled = true;
    protected KtvScrollableLayout scrollableLayout;
    private View editTitleRight;
    private View normalTitleRight;
    private View headerCtrlBar;
    private ImageView backgroundImage;
    private SkinMainFramLyout listEditLayout;
    private CheckBox selectAllCheckBox;
    private TextView selectedCountText;
    /**
     * Name used to look up, create and register the collected copy of this playlist (list type 2).
     */
    private String globalId;
    /**
     * Charge source id captured in onActivityCreated and stamped onto every loaded song by
     * setSourceIdOnSongs.
     */
    private String sourceId;
    /**
     * Adapter index of the song last started from this page, -1 before any play; play-all in
     * random mode passes it to randomExcept.
     */
    private int playingIndex = -1;
    /**
     * Set when the collect button is tapped with no user signed in; the cloud_music_saved
     * broadcast then collects the whole list once and clears it.
     */
    private boolean waitingLogin = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up in onViewCreated through initViews.
        return inflater.inflate(R.layout.viper_personal_list_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captured before the first load so setSourceIdOnSongs on the worker thread sees it.
        sourceId = ViperChargeSource.getSourceId();
        // Registers this fragment for events under the activity's class name; the
        // onEventMainThread methods below receive them and onDestroy unregisters from the default
        // EventBus.
        EventBusKeys.register(getActivity().getClassLoader(), getActivity().getClass().getName(), this);
        // Must run before the postDelayed call and requestPlaylistData, because it creates
        // uiHandler and workHandler and reads personalListId.
        registerReceivers();
        // 数据未及时返回时才显示加载中
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoLoadEnabled) {
                    showLoadingState();
                }
            }
        }, 500L);
        // With network and a signed-in user the load starts; with network but no user a login
        // dialog and the refresh bar appear and nothing loads; with no network only the refresh
        // bar appears.
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            if (!LoginManager.isLoggedIn()) {
                DisplayUtils.showLoginDialog(getContext());
                showRefreshState();
                return;
            }
            requestPlaylistData();
        } else {
            showRefreshState();
        }
    }

    /**
     * Enables the list, edit-mode, song-source, title and play-mode delegates and then calls
     * initDelegates, so every enable call has to come before it; it also wires title-bar back and
     * multi-tap behaviour.
     */
    private void initListDelegates() {
        this.enableKGPullListDelegate(new ListDelegate.ListDelegateCallback() {

            // Row tap handler; the first block only gates playback, the second block toggles,
            // starts or animates playback, and both convert the list position to an adapter index
            // by removing header rows.
            @Override
            public void onItemClick(ListView listView, View view, int i, long l) {
                boolean network = DisplayUtils.isNetworkAvailable(getApplicationContext());
                boolean login = LoginManager.isLoggedIn();
                boolean no_tuliu = CommonSettingPrefs.getInstance().isTrafficProtected();
                //无网、未登录或者省流水模式的话，只允许播放本地歌曲
                if (network && login && !no_tuliu)
                    ;
                else {
                    // The checks below run only when network, login or traffic protection fails;
                    // for example with one header row, list position 3 maps to adapter index 2,
                    // and positions at or past the song count, such as the footer, skip the
                    // checks.
                    int index = i - listView.getHeaderViewsCount();
                    if (index < songAdapter.getCount()) {
                        KGSong song = songAdapter.getSong(index);
                        if (song == null) {
                            return;
                        }
                        // Tapping the song that is already playing pauses it and ends the handler
                        // here, before any quality check.
                        if (PlaybackServiceUtil.isCurrentSong(song)
                                && PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                            return;
                        }
                        boolean isLocal = song.isLocalSong();
                        // A song that is not local and whose preferred quality is not available on
                        // the device (result -1) is blocked with a no-network toast, a login
                        // dialog or a mobile-data warning, checked in that order.
                        if (LocalSongDao.checkQualityAvailable(song, AudioPlaybackUtils.getPreferredQuality(getApplicationContext())) == -1
                                && !isLocal) {
                            if (!network) {
                                showToast(R.string.no_network);
                                return;
                            }
                            if (!login) {
                                DisplayUtils.showLoginDialog(getContext());
                                return;
                            }
                            if (DisplayUtils.needsTrafficConfirm(getContext())) {
                                DisplayUtils.showMobileWarning(getContext(), "继续播放");
                                return;
                            }

                        }
                    }
                }
                // Same header adjustment as above, now applied to i itself so later branches and
                // the animation callback use the adapter index.
                i -= listView.getHeaderViewsCount();
                if (i < songAdapter.getCount()) {
                    KGSong song = songAdapter.getSong(i);
                    notifyDataSetChanged(songAdapter);
                    // For the current song, play and pause toggle and playingIndex is updated
                    // without starting a new queue.
                    if (PlaybackServiceUtil.isCurrentSong(song)) {//当前歌曲
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                        } else {
                            PlaybackServiceUtil.play();
                        }
                        playingIndex = i;
                    } else if (playingIndex == i && PlaybackServiceUtil.isCurrentSong(song)) {
                        int index = i - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount();
                        View startAnimatView = listView.getChildAt(index);
                        if (startAnimatView == null) {
                            startAnimatView = view;
                        }
                        FlyAnimationUtil.flyFromViewPosition(getApplicationContext(), startAnimatView, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                PlaybackServiceUtil.play();
                            }
                        });
                    } else {
                        // Hides the progress spinner on the row that was loading before; the child
                        // index is adapter index minus first visible position plus header count,
                        // so loadingIndex 5 with first visible 2 and one header gives child 4, and
                        // a row scrolled off screen returns null and is skipped.
                        View preloadView = getListDelegate().getListView().getChildAt(loadingIndex - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                        if (preloadView != null
                                && preloadView.findViewById(android.R.id.progress) != null) {
                            preloadView.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
                        }

                        // Shows the spinner on the tapped row and remembers it in loadingIndex so
                        // the next tap can hide it.
                        if (view.findViewById(android.R.id.progress) != null) {
                            view.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                        }

                        loadingIndex = i;

                        if (song != null) {

                            int index = i - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount();
                            // Falls back to the tapped view when the computed child is not laid
                            // out, so the fly animation always has a start view.
                            View startAnimatView = listView.getChildAt(index);

                            if (startAnimatView == null) {
                                startAnimatView = view;
                            }
                            // Final copy of the adapter index for use inside the animation
                            // callback, since i is reassigned above.
                            final int position = i;

                            // Playback starts only when the fly animation ends: the current path
                            // key is built from the tapped song's hash and audio id, the song is
                            // marked clicked, every song gets playSourceType 1014, and the whole
                            // array is queued from that position.
                            FlyAnimationUtil.flyFromViewPosition(getApplicationContext(), startAnimatView, new FlyAnimationUtil.AnimationCallback() {
                                @Override
                                public void onAnimationFinished() {
                                    KGSong[] musics = songAdapter.getSongArray();
                                    if (musics != null && musics.length > 0) {
                                        KGSong[] songs = new KGSong[]{musics[position]};
                                        BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(songs[0].getHashValue(), "", songs[0].getAudioId()));
                                        if (musics.length > position && musics[position] != null) {
                                            musics[position].setClicked(true);
                                        }
                                        for (KGSong tmpSong : musics) {
                                            tmpSong.playSourceType = 1014;
                                        }
                                        PlaybackServiceUtil.playAll(getContext(), musics, position, -3, getPagePath(), getContext().getMusicFeesDelegate());
                                    }
                                }
                            });

                            // Recorded right away rather than in the callback, so a quick second
                            // tap on the same row already sees this index.
                            playingIndex = position;
                        }
                    }
                    // Any tap on a song row clears the show_feedback_dialog flag in the daily bill
                    // settings.
                    DailyBillSettings.getInstance().putBoolean("show_feedback_dialog", false);
                }
                // Makes the next metachanged broadcast redraw the whole adapter instead of only
                // updating the locate button.
                needsFullRefresh = true;

            }

            @Override
            public void onMenuItemClick(final MenuItem v, final int i, View songView) {
                // Every menu action is reported with the page source path before the item id is
                // dispatched.
                ClickEventTrace.reportMenuSource(v.getItemId(), getApplicationContext(), getSourcePath());
                if (v.getItemId() == R.id.pop_rightmenu_addto) {
                    KGSong song = songAdapter.getSong(i);
                    List<KGSong> list = new ArrayList<KGSong>();
                    list.add(song);
                    // Stores a one-song snapshot keyed by changeReceiver's class name before
                    // opening the add-to-playlist dialog with no preset playlist (-1).
                    SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(changeReceiver.getClass().getName(), KGMusic.fromSongs(list)));
                    KGSystemUtil.addToPlayList(getContext(), song, -1L, "");
                } else if (v.getItemId() == R.id.pop_rightmenu_shareto) {
                    // Sharing requires both network and a signed-in user; the song is wrapped with
                    // fixed statistic source and extra values before the share sheet opens.
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.no_network);
                        return;
                    }
                    if (!LoginManager.isLoggedIn()) {
                        DisplayUtils.showLoginDialog(getContext());
                        return;
                    }
                    ShareSong nsong = ShareSong.fromSong(songAdapter.getSong(i));
                    nsong.statSource = "14";
                    nsong.statExtra = "1";
                    ShareHelper.shareSongTo(getContext(), nsong, null);
                } else if (v.getItemId() == R.id.pop_rightmenu_download || v.getItemId() == R.id.pop_rightmenu_single_buy || v.getItemId() == R.id.pop_rightmenu_download_fee) {
                    final KGSong song = songAdapter.getSong(i);
                    boolean singlePay = (v.getItemId() == R.id.pop_rightmenu_single_buy);
                    if (song != null) {
                        String select = SDcardManager.resolveFile("/viper/down_c/default/");
                        downloadMusicWithSelector(song, select, singlePay);
                    }
                } else if (v.getItemId() == R.id.pop_rightmenu_playlater) {
                    // Indices queue up while the fly animation runs; message 1 to playLaterHandler
                    // then adds every queued song to the queue without playing it and empties the
                    // queue, so several quick taps are flushed together.
                    playLaterQueue.add(i);
                    FlyAnimationUtil.flyInToPlaylist(getApplicationContext(), songView, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            playLaterHandler.sendEmptyMessage(1);
                        }
                    });
                } else if (v.getItemId() == R.id.pop_rightmenu_play) {
                    // Adds the song with the flag set to true, unlike play-later which passes
                    // false.
                    PlaybackServiceUtil.addSong(getApplicationContext(), songAdapter.getSong(i), true, getPagePath(), getContext().getMusicFeesDelegate());
                } else if (v.getItemId() == R.id.pop_rightmenu_info) {
                    // Opens the song info dialog built from the song's KGMusic form.
                    ConfirmDialogHelper.showScannedMusicConfirmDialog(songAdapter.getSong(i).toKGMusic(), PersonalListDetailFragment.this);
                } else if (v.getItemId() == R.id.pop_rightmenu_comment) {
                    KGSong song = songAdapter.getSong(i);
                    // Opens comments for the song's hash with type 3 and the "播放展开栏" source label.
                    CommentMenuHelper.openComments(PersonalListDetailFragment.this, song.getHashValue(), song.getDisplayName(), 3, null, "播放展开栏", song);
                } else if (v.getItemId() == R.id.pop_rightmenu_match_mv) {
                    MvPlaybackHelper mvPlaybackHelper = new MvPlaybackHelper(PersonalListDetailFragment.this);
                    // Plays the MV list for the whole song list starting at the tapped index.
                    mvPlaybackHelper.playSongs(songAdapter.getSongList(), getSourcePath(), i, -1);
                } else if (v.getItemId() == R.id.pop_rightmenu_fav) {
                    // Toggles the favorite through MyFavUtils using the page key and this
                    // instance's key.
                    MyFavUtils.getInstance().toggleFavorite(getPageKey(), songAdapter.getSong(i).toKGMusic(), instanceKey, getContext().getMusicFeesDelegate());
                }
            }

            @Override
            public void onTypeChanged(int type) {
            }

            // Decides whether a row shows its slide menu: the row just past the last song is the
            // footer and is enabled; songs are enabled unless local, and a null song is enabled.
            // For example with one header and 10 songs, list position 11 gives index 10, the
            // footer.
            @Override
            public boolean isMenuEnabled(int index) {
                index -= getListDelegate().getListView().getHeaderViewsCount();
                if (index == songAdapter.getDataCount()) {
                    return true;//footerview
                } else {
                    KGSong song = songAdapter.getSong(index);
                    return song == null || !song.isLocalSong();
                }
            }
        });
        this.enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            // Shows the selection count text supplied by the edit-mode delegate.
            @Override
            public void onTitleChanged(String s) {
                if (selectedCountText != null) {
                    selectedCountText.setText(s);
                }

            }

            @Override
            public void downloadMusicWithSelector(KGSong[] songArray, String path) {

            }

            @Override
            public void onCheckToggled() {
                CheckBox checkBox = selectAllCheckBox;
            }

            // Reads the delegate's own isAllChecked state rather than the passed flag to set the
            // select-all box.
            @Override
            public void onAllCheckedChanged(boolean allChecked) {
                if (selectAllCheckBox != null) {
                    selectAllCheckBox.setChecked(getEditModeDelegate().isAllChecked());
                }
            }

            @Override
            public void onEditModeExit() {
                if (editTitleRight != null) {
                    editTitleRight.setVisibility(View.GONE);
                }
                if (normalTitleRight != null) {
                    normalTitleRight.setVisibility(View.VISIBLE);
                }
                if (editModeBar != null) {
                    editModeBar.setVisibility(View.GONE);
                }
                if (normalBar != null) {
                    normalBar.setVisibility(View.VISIBLE);
                }
                if (selectAllCheckBox != null) {
                    selectAllCheckBox.setChecked(false);
                }
                if (getLocationViewDeleagate() != null && !getLocationViewDeleagate().isHidden()) {
                    getLocationViewDeleagate().hide();
                }

            }
        });
        this.enableSongSourceDelegate();
        this.enableTitleDelegate(null);
        this.enablePlayModeDelegate();
        this.initDelegates();
        getTitleDelegate().setSearchImage(R.drawable.comm_ic_yueku_playlist_search);
        // Back from the title bar finishes the page unless handleDailyBillExit showed the feedback
        // dialog, in which case the dialog's negative button finishes it.
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                if (handleDailyBillExit()) {
                    return;
                }
                finish();
            }
        });
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null) {
                    getKGPullListDelegate().getListView().setSelection(0);
                }
            }
        });

    }

    /**
     * Builds all views; initListDelegates runs first because the title and list delegates used
     * right below are only available after it, and the footer and header are added before
     * setAdapter.
     */
    private void initViews(View view) {
        initListDelegates();
        // The title bar starts fully transparent over the header image.
        getTitleDelegate().setTitleBarAlpha(0);
        getTitleDelegate().setSearchListener(new TitleBarDelegate.SearchListener() {
            @Override
            public void onSearchClick(View v) {
                NavigationUtils.startSearchFragment(PersonalListDetailFragment.this, "/动态歌单/搜索");
            }
        });
        view.findViewById(R.id.fl_title_bar).setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = view
                .findViewById(R.id.location_container).getLayoutParams();
        // Gives the locate button an 80 dp right margin while keeping its other margins; layouts
        // whose params are not RelativeLayout params keep their margins unchanged.
        if (params instanceof RelativeLayout.LayoutParams) {
            int left = ((RelativeLayout.LayoutParams) params).leftMargin;
            int top = ((RelativeLayout.LayoutParams) params).topMargin;
            int bottom = ((RelativeLayout.LayoutParams) params).bottomMargin;
            ((RelativeLayout.LayoutParams) params).setMargins(left, top,
                    DisplayUtils.dip2px(getContext(), 80), bottom);
        }
        view.findViewById(R.id.location_container).setLayoutParams(params);

        titleText = (TextView) findViewById(R.id.personal_list_title);
        introText = (TextView) findViewById(R.id.personal_intro);
        playCountText = (TextView) findViewById(R.id.personal_play_count);

        barsLayout = view.findViewById(R.id.layoutBars);
        // Top padding equal to the status bar height keeps the state bars below the system status
        // bar.
        barsLayout.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
        loadingBar = (LinearLayout) view.findViewById(R.id.loading_bar);
        refreshBar = (LinearLayout) view.findViewById(R.id.refresh_bar);

        listEditLayout = (SkinMainFramLyout) view.findViewById(R.id.common_bar_header_list_edit);
        emptyView = view.findViewById(R.id.common_empty);
        ((TextView) emptyView.findViewById(R.id.show_tips)).setText("要多听歌，才能给你推荐哦");
        TextView textView = (TextView) emptyView.findViewById(R.id.show_tips);
        textView.setVisibility(View.VISIBLE);
        songListContent = view.findViewById(R.id.song_list_content_layout);

        this.doNothing();
        // Refresh retries the load only when network is available: it shows the loading bar,
        // clears the adapter data and the favorite map so no old flags remain, and sends a new
        // load request; without network it shows the refresh bar again.
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetworkUtils.ensureNetworkAvailable(getContext())) {
                    showLoadingState();
                    if (songAdapter != null) {
                        songAdapter.clearData();
                        favCache.favMap.clear();
                        songAdapter.notifyDataSetChanged();
                    }
                    requestPlaylistData();
                } else {
                    showRefreshState();
                }
            }
        });

        // The adapter uses search mode with the editable song menu and favCache as its favorite
        // checker; download status is hidden, rows get 6 dp corners and the heart shows with a 400
        // ms delay.
        songAdapter = new SongListAdapter(this, false, null, getListDelegate(), null, QuickMenuHelper.createEditableSongMenuFromFragment(this), SongListAdapter.MODE_SEARCH);
        songAdapter.disableDownloadStatus();
        songAdapter.setCornerRadius(DisplayUtils.dip2px(getContext(), 6));
        songAdapter.setFavDelay(400);
        songAdapter.setShowFavButton(true);

        songAdapter.setCallbacks(new SongListAdapter.SongCallback() {
            @Override
            public void onSongSelected(KGSong song) {
                // Resets the static FavImageView.favored flag 300 ms after the tap, also when the
                // song turns out to be null.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FavImageView.favored = false;
                    }
                }, 300L);
                if (song == null) return;
                KGMusic kgmusic = song.toKGMusic();
                String hash = song.getHashValue();

                // If the hash is not in SongDao the song is inserted and read back; if it is still
                // missing, or the song has no KGMusic form, nothing changes.
                KGMusic music = SongDao.findByHash(hash);

                if (music == null) {
                    if (kgmusic == null) {
                        return;
                    }
                    SongDao.insertMusic(song.toKGMusic());
                    music = SongDao.findByHash(hash);
                }

                if (music == null) {
                    return;
                }

                // Stamped before any database change so a favorite query finishing in the next
                // 3000 ms does not overwrite this tap.
                lastFavTime = SystemClock.elapsedRealtime();
                music.setSource(song.getSource());
                music.setAddType(4);
                // The favorites playlist is looked up by name with list type 2; the local playlist
                // with id 1 is used when no user id is set or that lookup finds nothing.
                Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
                if (UserVipHelper.getUserId() == 0 || playlist == null) {
                    //未登录用本地收藏夹
                    playlist = KGPlayListDao.getPlaylistById(1L);
                }
                // The hash count in the favorites playlist decides the direction: 0 means add,
                // above 0 means remove; FavStateEvent carries the state before the toggle.
                int songInFavByHash = PlaylistSongDao.countByHash(playlist.getPlaylistId(), hash);
                boolean inFav = songInFavByHash > 0;
                EventBus.getDefault().post(new FavStateEvent(inFav));
                if (!inFav) {
                    List out = new ArrayList();
                    out.add(music);

                    // The song is added only when canAddToPlaylist allows it; favMap and
                    // favTimeMap are updated only for a signed-in user.
                    boolean needMsg = CloudFavoriteTool.canAddToPlaylist(playlist, out, true);
                    if (needMsg) {
                        CloudFavoriteTool.getInstance().addToPlaylist(true, out, playlist, false, true, null, "personal_fm", false, ((AbsBaseActivity) getActivity()).getMusicFeesDelegate());
                        if (UserVipHelper.hasLoginUser()) {
                            favCache.favMap.put(song.getMusicInfo(), true);
                            favCache.favTimeMap.put(hash, new Pair<>(SystemClock.elapsedRealtime(), true));
                        }
                    }
                } else {
                    // Removal copies missing fields from the row song into the stored entry, then
                    // removes it; on success the playlist download is dropped when the playlist
                    // edit mode is 1 and the audio list update is broadcast, and on failure the
                    // cache keeps the song marked as favorite.
                    KGPlaylistMusic deleteSong = PlaylistSongDao.findByHash(playlist.getPlaylistId(), hash);
                    if (deleteSong != null) {
                        PlayerUtils.copyMissingMusicInfo(deleteSong.getMusic(), song.toKGMusic());
                        List out = new ArrayList<KGPlaylistMusic>();
                        out.add(deleteSong);
                        boolean ok = CloudFavoriteTool.getInstance().removeFromPlaylist(getContext(), out, playlist.getPlaylistId(), false);
                        if (ok) {
                            if (playlist.getEditMode() == 1) {
                                DownloadManager.getInstance().removePlaylistDownload(deleteSong.getMusicId(), playlist.getPlaylistId());
                            }
                            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
                            if (UserVipHelper.hasLoginUser()) {
                                favCache.favMap.put(song.getMusicInfo(), false);
                                favCache.favTimeMap.put(hash, new Pair<>(SystemClock.elapsedRealtime(), false));
                            }
                        } else {
                            if (UserVipHelper.hasLoginUser()) {
                                favCache.favMap.put(song.getMusicInfo(), true);
                                favCache.favTimeMap.put(hash, new Pair<>(SystemClock.elapsedRealtime(), true));
                            }
                        }
                    }
                }
                // Redraws so the heart reflects favMap even when the song was not found in the
                // favorites playlist.
                songAdapter.notifyDataSetChanged();
            }
        }, favCache);

        // The locate delegate works on the list view and the adapter and is enabled with this
        // fragment as host.
        locationDelegate = new LocationViewDelegate.LocalLocationDelegate(getKGPullListDelegate().getListView(), songAdapter);
        this.enableLocationViewDeleagate(locationDelegate, this, 6);
        getLocationViewDeleagate().init();

        // Song-count footer, inflated here but only swapped in by updateSongCount once songs
        // arrive.
        listFooter = getContext().getLayoutInflater().inflate(R.layout.playlist_list_foot, null);

        // The "more" footer stays hidden until showContentState makes it visible.
        footerView = createListFooter();
        footerView.setVisibility(View.GONE);
        this.getKGPullListDelegate().addFooterView(footerView, null, false);//footview必须在setadapter之前添加

        // The header must be set as the slide header before the adapter is attached.
        initHeaderViews();
        this.getKGPullListDelegate().setAdapter(songAdapter);

        getTitleDelegate().setTitle("动态歌单");
        getTitleDelegate().setTitleClickable(false);
        getKGPullListDelegate().getListView().setSlideEnable(true);
        getKGPullListDelegate().getListView().setOnScrollListener(scrollListener);
        scrollableLayout = (KtvScrollableLayout) findViewById(R.id.song_list_content_layout);
        scrollableLayout.setHandleCancelAsUp(true);
        // The scrollable layout asks this container for the list view so it can decide when
        // scrolling passes from the header to the list.
        scrollableLayout.getHelper().setCurrentScrollableContainer(new ScrollableHelper.ScrollableContainer() {
            @Override
            public View getScrollableView() {
                return getKGPullListDelegate().getListView();
            }
        });
        // Maximum header scroll is the header height minus title bar, status bar and 15 dp; for
        // example 560 − 150 − 60 − 45 px gives 305 px.
        scrollableLayout.setMaxY((int) (getContext().getResources().getDimension(R.dimen.hw_560px_height)) -
                (int) (getContext().getResources().getDimension(R.dimen.common_title_bar_height)) -
                DisplayUtils.getStatusBarHeight(getContext()) - DisplayUtils.dip2px(getContext(), 15), true);
        scrollableLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY, int delta) {
                // Scroll progress runs from 0 to 1; at currentY 152 of maxY 305 it is about 0.5,
                // so the header controls and blur overlay are both half visible.
                updateHeaderAlpha((float) currentY / (float) maxY);
            }

            @Override
            public void onAction(MotionEvent ev, int action, int currentY, int maxY) {

            }
        });
    }

    /**
     * Text of the "more" footer created in createListFooter.
     */
    private TextView progressInfoText;
    /**
     * Adapter index of the row whose progress spinner is visible, so the next row tap can hide it.
     */
    private int loadingIndex = 0;
    /**
     * Set by a row tap and cleared by the next metachanged broadcast, which redraws all rows while
     * it is set.
     */
    private boolean needsFullRefresh = false;

    /**
     * Inflates the loading footer with the "more" label; it is added with no data and not
     * selectable.
     */
    private View createListFooter() {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.loading_layout2,
                null);
        this.progressInfoText = (TextView) view
                .findViewById(R.id.progress_info);
        this.progressInfoText.setText(R.string.more);

        return view;
    }

    /**
     * Writes the song total into the count footer and swaps the "more" footer for it; for 25 songs
     * the text reads 共有25首歌曲. It does nothing until both the adapter and listFooter exist.
     */
    private void updateSongCount() {
        if (songAdapter == null || listFooter == null)
            return;
        if (this.footerView != null) {
            TextView textcount = (TextView) listFooter.findViewById(R.id.list_size_text);
            textcount.setText("共有" + songAdapter.getCount() + "首歌曲");

            this.getKGPullListDelegate().removeFooterView(this.footerView);
            this.getKGPullListDelegate().addFooterView(this.listFooter, null, false);

        }
    }

    //定位显示
    @Override
    public void onLocationClick(View view) {
        // Scrolls the list to the playing song among the adapter's songs.
        getLocationViewDeleagate().locate(songAdapter.getSongList(), true, true, true);
    }

    /**
     * 顶部控件栏布局文件
     */
    private View normalBar;
    /**
     * 顶部编辑模式控件栏布局文件
     */
    private View editModeBar;
    private View randomPlayButton;
    private View barsLayout;
    private View editModeButton;
    private View cancelButton;
    private View blurTarget;
    private View blurView;

    /**
     * 初使化顶部控件布局
     */
    public void initHeaderViews() {
        headerView = getHeaderRoot();
        getKGPullListDelegate().getListView().setSlideHeaderView(headerView);

        blurTarget = headerView.findViewById(R.id.blur_target);
        blurView = headerView.findViewById(R.id.iv_blur);
        headerCtrlBar = this.findViewById(R.id.header_ctrl_bar);

        statusBarHeight = DisplayUtils.getStatusBarHeight();

        getKGPullListDelegate().getListView().setDefaultSlideHeaderViewHeight((getContext().getResources().getDimensionPixelSize(R.dimen.hw_560px_height)));
        storeButton = (KGTransImageButton) headerView.findViewById(R.id.bill_detail_btn_store);

        storeButton.setOnClickListener(this);

        status_bar = findViewById(R.id.status_bar);
        normalBar = status_bar.findViewById(R.id.common_list_header_bar);
        findViewById(R.id.tv_list_common_bar_header_play_all).setVisibility(View.VISIBLE);
        randomPlayButton = normalBar.findViewById(R.id.list_common_bar_header_randomplay);
        if (getPlayModeDelegate() != null) {
            // With a play-mode delegate the random button opens the mode selector; without one it
            // falls back to the shuffle handler in toolbarClickListener.
            getPlayModeDelegate().bindModeGroupWithArrow(randomPlayButton, getSourcePath());
        } else {
            randomPlayButton.setOnClickListener(toolbarClickListener);
        }
        editModeButton = normalBar
                .findViewById(R.id.list_common_bar_header_editmode);
        editModeButton.setOnClickListener(toolbarClickListener);
        normalBar.findViewById(R.id.ic_list_common_bar_header_editmode).setVisibility(View.GONE);
        normalBar.findViewById(R.id.ic_list_common_bar_header_editmode_img_view).setVisibility(View.VISIBLE);

        editModeBar = status_bar.findViewById(
                R.id.common_list_editmodebar_id);
        editModeBar.setOnClickListener(toolbarClickListener);

        // The edit-mode bar stays hidden until turnToEditMode swaps it in.
        editModeBar.setVisibility(View.GONE);
        checkboxLayout = editModeBar
                .findViewById(R.id.common_editmode_bar_checkbox_layout);

        cancelButton = editModeBar
                .findViewById(R.id.list_common_bar_header_cancel);

        selectedCountText = (TextView) editModeBar
                .findViewById(R.id.common_title_count_text);
        selectAllCheckBox = ((CheckBox) editModeBar
                .findViewById(R.id.bar_checkbox));

        checkboxLayout.setOnClickListener(toolbarClickListener);
        cancelButton.setOnClickListener(toolbarClickListener);
        headerView.findViewById(R.id.bill_detail_btn_down).setOnClickListener(this);
        backgroundImage = (ImageView) headerView.findViewById(R.id.iv_bg);
        initLocalPlayButton();
    }

    /**
     * Hides the random-play label and shows the local play button, which onClick treats the same
     * as play all.
     */
    private void initLocalPlayButton() {
        findViewById(R.id.tv_list_common_bar_header_randomplay).setVisibility(View.GONE);
        View localPlayButton = findViewById(R.id.local_music_play_btn);
        findViewById(R.id.local_list_play_img).setPadding(DisplayUtils.dip2px(getContext(), 10), 0, DisplayUtils.dip2px(getContext(), 5), 0);
        localPlayButton.setVisibility(View.VISIBLE);
        localPlayButton.setOnClickListener(this);
    }

    /**
     * Switches the store button between liked and not-liked images; nothing happens before the
     * header is built.
     */
    private void setStoreIcon(boolean favour) {
        if (storeButton != null) {
            if (favour) {
                storeButton.setImageResource(R.drawable.viper_playerpage_like_icon);
            } else {
                storeButton.setImageResource(R.drawable.viper_playerpage_dislike_icon);
            }
        }
    }

    private View getHeaderRoot() {
        // 获取head的根位置
        return findViewById(R.id.header_root);
    }

    /**
     * 进入编辑模式
     */
    @Override
    public void turnToEditMode() {
        if (songAdapter != null && songAdapter.getCount() > 0) {
            getLocationViewDeleagate().hide();
            normalBar.setVisibility(View.GONE);
            editModeBar.setVisibility(View.VISIBLE);
            getEditModeDelegate().setSourceType(4);
            getEditModeDelegate()
                    .setSource(getSourcePath());
            getEditModeDelegate().bindAdapter(songAdapter, getListDelegate().getListView());
        } else {
            showToast(R.string.to_editmode_song_is_empty);
        }
    }

    /**
     * Handles the header bar buttons; shuffle snapshots the adapter songs into allSongs and posts
     * MSG_SHUFFLE to the worker after removing any pending one, so repeated taps start one
     * shuffle.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.list_common_bar_header_editmode) {
                turnToEditMode();
            } else if (v.getId() == R.id.list_common_bar_header_randomplay) {
                allSongs = songAdapter.getSongArray();
                if (allSongs != null && allSongs.length == 0) {
                    showToast(R.string.emptyplaylist);
                    return;
                }
                workHandler.removeMessages(WorkHandler.MSG_SHUFFLE);
                workHandler.sendEmptyMessage(WorkHandler.MSG_SHUFFLE);

            } else if (v.getId() == R.id.list_common_bar_header_cancel) {
                getEditModeDelegate().exitEditMode();
            } else if (v.getId() == R.id.common_editmode_bar_checkbox_layout) {
                getEditModeDelegate().onSelectAllClick();
            }
        }
    };
    private View checkboxLayout;


    /**
     * Receives the local broadcasts registered in registerReceivers and runs on the main thread;
     * heavy work such as file scans is handed to workHandler.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("devlog", "action = " + action);
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                // 播放列表发生变化的时候刷新列表
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String currentplayhashvalue = intent.getStringExtra("currentplayhashvalue"); //哈希值
                String currentplayextName = intent.getStringExtra("currentplayextname"); //扩展名
                // The adapter highlight is updated only when both the hash and extension extras
                // are present.
                if (currentplayhashvalue != null && currentplayextName != null) {
                    if (songAdapter != null) {
                        songAdapter.setHashes(currentplayhashvalue, currentplayextName);
                    }
                }
            } else if ("com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)
                    || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                //更新缓存列表信息
                workHandler.sendEmptyMessage(WorkHandler.MSG_UPDATE_SIZE);
            } else if ("com.zaltatro.viper.cloud_music_saved".equals(action)) {
                // Updates the collect icon from the collected playlist found by name; if a login
                // was pending from the collect button, the whole list is collected with a null
                // view, so an existing collection gives a toast instead of the cancel dialog.
                Playlist playlist = KGPlayListDao.getPlaylistByName(globalId, 2);
                if (playlist != null) {
                    int localFavList = playlist.getPlaylistId();
                    updateFavStateByCount(localFavList);
                }

                if (waitingLogin) {
                    addAllToFavorites(null);
                }
                waitingLogin = false;
            } else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                // Updates the icon only when the broadcast id matches this playlist's collected
                // copy; toasts show only for a collect, not a delete, with cloudResult 0, 1 and 2
                // mapped to full success, partial success and failure.
                dismissProgressDialog();
                int playlistId = intent.getIntExtra("playlistId", 0);
                Playlist playlist = KGPlayListDao.getPlaylistByName(globalId, 2);
                if (playlist != null && playlist.getPlaylistId() == playlistId) {
                    favPlaylistId = playlistId;
                    updateFavStateByCount(playlistId);
                }
                boolean isDelete = intent.getBooleanExtra("is_delete", false);
                boolean iscollectPlaylist = intent.getBooleanExtra("iscollectPlaylist", false);
                int cloudResult = intent.getIntExtra("cloudResult", 0);
                if (!isDelete && iscollectPlaylist) {
                    //收藏歌单
                    if (cloudResult == 0) {
                        Toast.makeText(getActivity(), "收藏歌单成功", Toast.LENGTH_SHORT).show();
                    } else if (cloudResult == 1) {
                        Toast.makeText(getActivity(), R.string.fees_cloud_success_some_need_buy, Toast.LENGTH_SHORT).show();
                    } else if (cloudResult == 2) {
                        Toast.makeText(getActivity(), R.string.fees_cloud_fail_need_buy, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("com.zaltatro.viper.add_net_has_fav_list".equals(action)) {
                Playlist playlist = KGPlayListDao.getPlaylistByName(globalId, 2);
                if (playlist != null) {
                    int localFavList = playlist.getPlaylistId();
                    updateFavStateByCount(localFavList);
                }
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                // After logout the store icon turns off.
                updateFavStateByCount(0);
            } else if ("com.zaltatro.viper.action.finish_login".equals(action)) {
                // Keeps waitingLogin set only when it was already set and the login reports
                // success; any other login result clears it.
                if (waitingLogin && intent.getBooleanExtra("result_login", false)) {
                    waitingLogin = true;
                } else {
                    waitingLogin = false;
                }
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                SearchResultCache.SearchSnapshot service = SearchResultCache.getInstance().getCachedResult();
                // Replays the pending add-to-playlist of the cached songs only when the snapshot's
                // query key equals this class name. The snapshot is then cleared so it runs once.
                if (service != null && service.getQuery().equals(getClass().getName())) {
                    CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), service.getSongs(), -1L, new CloudDialogCallback() {
                        @Override
                        public void onComplete() {
                        }
                    }, instanceKey);
                    SearchResultCache.getInstance().clearCachedResult();
                }
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // Redraws every row only after a row tap set needsFullRefresh; otherwise only the
                // locate button position is updated, and the flag is cleared either way.
                if (songAdapter != null) {
                    if (needsFullRefresh) {
                        songAdapter.notifyDataSetChanged();
                    } else {
                        getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
                    }
                }
                needsFullRefresh = false;
            } else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                // Cloud save, delete and out-of-space events all reschedule the favorite refresh.
                scheduleCloudRefresh();
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                scheduleCloudRefresh();
            } else if ("android.intent.action.cloudmusic.fail.song.outofspace".equals(action) || "android.intent.action.cloudmusic.fail.fav.outofspace".equals(action)) {
                scheduleCloudRefresh();
            }
        }
    };

    /**
     * Adapter indices picked for play later, flushed by playLaterHandler.
     */
    private List<Integer> playLaterQueue = new ArrayList<Integer>();
    /**
     * Created with the Looper of the thread that constructs the fragment; message 1 adds each
     * queued song without playing it, then clears the queue.
     */
    private Handler playLaterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                for (int index : playLaterQueue) {
                    PlaybackServiceUtil.addSong(getApplicationContext(), songAdapter.getSong(index), false, getPagePath(), getContext().getMusicFeesDelegate());
                }
                playLaterQueue.clear();
            }
        }
    };
    /**
     * Snapshot of the adapter songs taken when shuffle is tapped, read later by the worker's
     * MSG_SHUFFLE.
     */
    private KGSong[] allSongs;

    /**
     * Creates uiHandler on the calling thread's looper and workHandler on the work looper,
     * registers the local receiver, and reads personalListId from the arguments.
     */
    private void registerReceivers() {
        uiHandler = new UiHandler(this);
        workHandler = new WorkHandler(getWorkLooper(), this);
        IntentFilter fil = new IntentFilter();
        fil.addAction("com.zaltatro.android.music.listchanged");
        fil.addAction("com.zaltatro.android.music.changeto_stopstate");
        fil.addAction("com.zaltatro.viper.action.cache_complete");
        fil.addAction("com.zaltatro.viper.add_net_fav_success");
        fil.addAction("com.zaltatro.viper.cloud_music_saved");
        fil.addAction("com.zaltatro.viper.add_net_has_fav_list");
        fil.addAction("com.zaltatro.viper.user_logout");
        fil.addAction("com.zaltatro.viper.action.finish_login");
        fil.addAction("com.zaltatro.viper.clear_song_cache");
        fil.addAction("com.zaltatro.viper.action.vip_state_change");
        fil.addAction("com.zaltatro.android.music.metachanged");
        fil.addAction("com.zaltatro.viper.cloud_music_delete_success");
        fil.addAction("android.intent.action.cloudmusic.success");
        fil.addAction("com.zaltatro.viper.action.download_complete");
        fil.addAction("android.intent.action.cloudmusic.fail.song.outofspace");
        fil.addAction("android.intent.action.cloudmusic.fail.fav.outofspace");
        BroadcastUtils.registerLocal(changeReceiver, fil);
        if (getArguments() != null) {
            personalListId = getArguments().getInt("personalListId");
        }
    }


    /**
     * Removes any pending load before sending, so several quick requests lead to one load.
     */
    private void requestPlaylistData() {
        Message msg = this.workHandler.obtainMessage(WorkHandler.MSG_LOAD_SLIDE_SONGS);
        this.workHandler.removeMessages(WorkHandler.MSG_LOAD_SLIDE_SONGS);
        this.workHandler.sendMessage(msg);
    }

    /**
     * Lets WorkHandler post results back to the main thread.
     */
    public UiHandler getUiHandler() {
        return uiHandler;
    }

    /**
     * Leaves autoLoadEnabled unchanged, unlike the other state methods.
     */
    private void showLoadingState() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        barsLayout.setClickable(true);
    }

    // UI 状态
    private void showRefreshState() {
        autoLoadEnabled = false;
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        status_bar.setVisibility(View.INVISIBLE);
        barsLayout.setClickable(true);
    }

    /**
     * Reveals the list, footer and header bar, makes the bars layout non-clickable and records a
     * page-shown trace event.
     */
    private void showContentState() {
        autoLoadEnabled = false;
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        songListContent.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        status_bar.setVisibility(View.VISIBLE);
        barsLayout.setClickable(false);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.PERSONAL_LIST_SHOW));
    }

    /**
     * Shows the empty tip without changing the list or header bar visibility.
     */
    private void showEmptyState() {
        autoLoadEnabled = false;
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新 adapter
     */
    private void notifyAdapterChanged() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_floater_view_bar_all_favorite
                || id == R.id.bill_detail_btn_store) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.FAV_PLAYLIST));
            if (UserVipHelper.getUserId() == 0) {
                KGSystemUtil.startLoginFragment(getContext(), true, false);
                waitingLogin = true;
                CloudPlaylistManager.registerPlaylistToFav(globalId);
                return;
            }
            SearchResultCache.getInstance().clearCachedResult();
            addAllToFavorites(v);
        } else if (id == R.id.bill_detail_btn_play
                || id == R.id.local_music_play_btn) {
            if (!IpCheckHelper.isIpForbidden()) {//没有权限播放
                IpCheckHelper.showForbiddenTip(1001);
                return;
            }
            // Play all starts at index 0, except in random mode where the start comes from
            // randomExcept with the song count and playingIndex.
            PlayMode order = PlaybackServiceUtil.getPlayMode();
            int pos = 0;
            if (order == PlayMode.RANDOM) {
                pos = CommonUtils.randomExcept(songAdapter.getDataCount(), playingIndex);
            }
            DailyBillSettings.getInstance().putBoolean("show_feedback_dialog", false);
            playSongsAfterAnimation(pos, v);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAY_ALL).setSource(getSourcePath()));
        } else if (id == R.id.bill_detail_btn_down) {
            // Download all ignores fast double taps and needs network; it copies the adapter list
            // into an array and sends it to the default download folder.
            if (FeeChecker.isFastDoubleClick()) {
                return;
            }
            if (!(DisplayUtils.isNetworkAvailable(getApplicationContext()))) {
                showToast(R.string.no_network);
                return;
            }
            if (songAdapter != null && songAdapter.getSongList() != null && songAdapter.getSongList().size() > 0) {
                String select = SDcardManager.resolveFile("/viper/down_c/default/");
                int len = songAdapter.getSongList().size();
                KGSong songarray[] = new KGSong[len];
                for (int i1 = 0; i1 < len; i1++) {
                    songarray[i1] = songAdapter.getSongList().get(i1);
                }
                downloadMusicWithSelector(songarray, select);
            }
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.DOWNLOAD_ALL).setSource(getSourcePath()));
        }
    }

    /**
     * Starts playback only after the fly animation from the tapped view ends, then records the
     * start index and redraws.
     */
    private void playSongsAfterAnimation(final int pos, View v) {
        FlyAnimationUtil.flyFromCenterX(getContext(), v, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                playSongsFrom(pos);
                playingIndex = pos;
                refreshSongList();
            }
        });
    }

    /**
     * Queues every adapter song from pos with playSourceType 1014 and sets the current path from
     * that song's hash and audio id; an empty list does nothing.
     */
    private void playSongsFrom(int pos) {
        KGSong[] musics = songAdapter.getSongArray();
        if (musics != null && musics.length > 0) {
            KGSong[] songs = new KGSong[]{musics[pos]};
            BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(songs[0].getHashValue(), "", songs[0].getAudioId()));
            for (KGSong tmpSong : musics) {
                tmpSong.playSourceType = 1014;
            }
            PlaybackServiceUtil.playAll(getContext(), musics, pos, -3, getPagePath(), getContext().getMusicFeesDelegate(), true);
        }
    }

    private void refreshSongList() {
        notifyDataSetChanged(songAdapter);
    }

    /**
     * Stamps sourceId on every non-null song; a null list is replaced by an empty one, so nothing
     * happens.
     */
    public void setSourceIdOnSongs(List<KGSong> OldData) {
        if (OldData == null) OldData = new ArrayList<>();
        for (KGSong song : OldData) {
            if (song != null) {
                song.setSourceId(sourceId);

            }
        }
    }

    /**
     * Appends loaded songs, then loads favorite states from a cloned list so the io thread does
     * not iterate the adapter's own list; a favorite refresh is scheduled 200 ms later on the main
     * thread, the locate button is placed after the list lays out, and the song-count footer is
     * swapped in.
     */
    public void addSongsToList(final List<KGSong> addData) {
        if (songAdapter == null) return;

        songAdapter.addData(addData);
        songAdapter.notifyDataSetChanged();
        favCache.loadFavStates((Collection<KGSong>) songAdapter.getSongList().clone());
        DailyBillPlaySongCounter.getInstance().addData(addData, 0, UserVipHelper.getUserId());
        Observable.just("").subscribeOn(Schedulers.io()).delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                scheduleCloudRefresh();
            }
        });
        getListDelegate().getListView().post(new Runnable() {
            @Override
            public void run() {
                getLocationViewDeleagate().locate(addData, true, true);
            }
        });
        updateSongCount();
    }

    @Override
    public void onDestroyView() {
        // Pending UI messages are removed and the work handler is cancelled before the views go
        // away, so no handler touches destroyed views.
        clearHandlerMessages();
        cancleHandler(workHandler);
        super.onDestroyView();
    }

    public void clearHandlerMessages() {
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and the local receiver and cancels the favorite query so no
        // callback reaches the fragment afterwards.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BroadcastUtils.unregisterReceiver(changeReceiver);
        if (listEditLayout != null) {
            listEditLayout.resetBackground();
        }
        if (favSubscription != null && !favSubscription.isUnsubscribed()) {
            favSubscription.unsubscribe();
        }
    }

    public void onEventMainThread(DailyBillEvent event) {
        // For type 1 daily bill events only the play counter singleton is obtained.
        if (event.type == 1) {
            DailyBillPlaySongCounter.getInstance();
        }
    }

    public void onEventMainThread(NetworkChangeEvent event) {
        // Redraws rows when the network changes, since row state can depend on connectivity.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    // 收藏整个歌单，已收藏时提示取消收藏
    protected void addAllToFavorites(View v) {
        // Collecting requires network and a signed-in user; an existing collection found by name
        // leads to the cancel dialog when a view was tapped, or a repeat toast when called from a
        // broadcast with a null view.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            return;
        }
        favPlaylistId = KGPlayListDao.countPlaylistByName(globalId, 2);
        if (favPlaylistId > 0) {
            if (DebugLog.isDebug) {
                DebugLog.debug("SpecialDetailFragment", "删除每日推荐");
            }
            if (v != null) {
                showDeletePlaylistDialog(favPlaylistId);
            } else {
                showToast(R.string.kg_tip_fav_playlist_failure_Repeat);

            }

        } else {
            // A new collection needs at least one song; the tapped view is disabled for 1000 ms
            // and every song is sent to a new playlist named by globalId with list type 2, play
            // mode 1 and media type 0, selecting all songs.
            if (songAdapter == null || songAdapter.getCount() <= 0) {
                showToast(R.string.all_favorite_song_is_empty);
                return;
            }
            DisplayUtils.disableClickFor(v, 1000);
            List<KGMusic> musicList = new ArrayList<KGMusic>();
            for (KGSong kgSong : songAdapter.getSongList()) {
                musicList.add(kgSong.toKGMusic());
            }
            Playlist favPlaylist = new Playlist();
            favPlaylist.setName(globalId);
            favPlaylist.setPlayMode(1);
            favPlaylist.setListType(2);
            favPlaylist.setMediaType(0);

            CloudMusicModel cloudMusicModel = new CloudMusicModel();
            cloudMusicModel.setTipText(getContext().getString(R.string.kg_collect_playlist_success));
            cloudMusicModel.setCollectFlag(true);
            cloudMusicModel.setExtra("");
            cloudMusicModel.setSelectionMode(MusicActionTask.SelectionMode.ALl);

            CloudFavoriteTool.getInstance().favoriteSongs(musicList, favPlaylist, cloudMusicModel,
                    getActivity(),
                    getContext().getMusicFeesDelegate());
        }
    }

    /**
     * Favorite flags shared by the adapter, the heart-tap callback and the background query.
     */
    private FavStateCache favCache = new FavStateCache();

    /**
     * Favorite checker passed to the adapter; favMap maps each song's MusicInfo to its flag and
     * favTimeMap records the time and flag of each heart tap by hash. Both are ConcurrentHashMaps,
     * so a null MusicInfo or hash would throw NullPointerException.
     */
    class FavStateCache implements SongListAdapter.FavChecker {
        public Map<MusicInfo, Boolean> favMap = new ConcurrentHashMap<MusicInfo, Boolean>();
        public Map<String, Pair<Long, Boolean>> favTimeMap = new ConcurrentHashMap<String, Pair<Long, Boolean>>();

        @Override
        public boolean test(KGSong song) {
            if (favMap.containsKey(song.getMusicInfo())) {
                return favMap.get(song.getMusicInfo());
            } else {
                return false;
            }
        }

        /**
         * Cancels the previous query, then on the io thread reads the favorites playlist (by name
         * for a signed-in user, otherwise id 1) and maps each song to whether its MusicInfo is in
         * it; the result is applied on the main thread.
         */
        public void loadFavStates(Collection<KGSong> songList) {
            if (songList == null) return;
            if (favSubscription != null && !favSubscription.isUnsubscribed()) {
                favSubscription.unsubscribe();
            }
            favSubscription = Observable.just((Object) songList).subscribeOn(Schedulers.io()).map(new Func1<Object, Map<MusicInfo, Boolean>>() {
                @Override
                public Map<MusicInfo, Boolean> call(Object data) {
                    Collection<KGSong> songList = (Collection<KGSong>) data;
                    Playlist plist;
                    if (UserVipHelper.hasLoginUser()) {
                        plist = KGPlayListDao.getPlaylistByName(getContext().getString(R.string.kg_navigation_my_fav), 2);
                    } else {
                        plist = KGPlayListDao.getPlaylistById(1L);
                    }
                    // Without a favorites playlist the result is null and favMap keeps its current
                    // flags.
                    if (plist == null) {
                        return null;
                    }
                    List<MusicInfo> favList = PlaylistSongDao.getMusicInfos(plist.getPlaylistId());
                    Map<MusicInfo, Boolean> mapFavs = new HashMap<MusicInfo, Boolean>();
                    Map<MusicInfo, Boolean> favedSongs = new HashMap<MusicInfo, Boolean>();
                    // For example favorites {A, B} and songs {B, C} give {B: true, C: false}; null
                    // songs are skipped.
                    for (MusicInfo musicInfo : favList) {
                        mapFavs.put(musicInfo, false);
                    }
                    for (KGSong current : songList) {
                        if (current != null) {
                            boolean isFav = mapFavs.containsKey(current.getMusicInfo());
                            favedSongs.put(current.getMusicInfo(), isFav);
                        }
                    }
                    return favedSongs;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Map<MusicInfo, Boolean>>() {
                @Override
                public void call(Map<MusicInfo, Boolean> favSongs) {
                    // 刚操作过收藏时不用查询结果覆盖
                    if (SystemClock.elapsedRealtime() - lastFavTime < favUpdateThresholdMs) {
                        return;
                    }
                    if (favSongs != null) {
                        favMap.putAll(favSongs);
                    }
                    songAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Turns the store icon on only when the passed value is above 0 and a user id above 0 is set;
     * callers pass a playlist id, and logout passes 0.
     */
    public void updateFavStateByCount(int songCount) {
        if (songCount <= 0 || UserVipHelper.getUserId() <= 0) {
            setStoreIcon(false);
        } else {
            setStoreIcon(true);
        }
    }


    /**
     * Main-thread handler holding the fragment weakly so queued messages do not keep it alive;
     * messages are ignored once the fragment is gone or no longer alive.
     */
    private static class UiHandler extends Handler {

        public static final int MSG_UPDATE_SONG_LIST = 1;
        public static final int MSG_LOAD_FAILURE = 2;
        public static final int MSG_UPDATE_TABCOUNT = 3;
        public static final int MSG_FILE_STAT_CHANGED = 4;
        public static final int MSG_LOAD_EMPTY = 5;
        public static final int SHOW_CANCEL_FAV_POPWINDOW = 6;
        public static final int MSG_UPDATE_ALBUM_HEAD = 8;
        private WeakReference<PersonalListDetailFragment> fragmentRef;

        public UiHandler(PersonalListDetailFragment fragment) {
            this.fragmentRef = new WeakReference<PersonalListDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PersonalListDetailFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_SONG_LIST:
                    // Content state is shown even when the list is null, in which case no songs
                    // are added.
                    List<KGSong> songList = (List<KGSong>) msg.obj;
                    if (songList != null) {
                        fragment.addSongsToList(songList);
                    }
                    fragment.showContentState();
                    break;
                case MSG_LOAD_FAILURE:
                    fragment.showRefreshState();
                    break;
                case MSG_LOAD_EMPTY:
                    fragment.showEmptyState();
                    break;
                case MSG_UPDATE_TABCOUNT:
                    fragment.updateSongCount();
                    break;
                case MSG_FILE_STAT_CHANGED:
                    fragment.notifyAdapterChanged();
                    break;
                case SHOW_CANCEL_FAV_POPWINDOW:
                    // The playlist id must arrive as an Integer in msg.obj.
                    fragment.showDeletePlaylistDialog(((Integer) msg.obj).intValue());
                    break;
                case MSG_UPDATE_ALBUM_HEAD:
                    fragment.bindScenePlaylist((ScenePlaylist) msg.obj);
                    break;
            }
        }
    }

    /**
     * Runs loads, shuffles and rescans on the work looper and posts every UI change to the
     * fragment's UiHandler.
     */
    private static class WorkHandler extends Handler {

        private static final int MSG_LOAD_SLIDE_SONGS = 1;
        private static final int MSG_SHUFFLE = 2;
        private static final int MSG_UPDATE_SIZE = 3;
        private static final int MSG_REFRESH_FAV = 4;
        private WeakReference<PersonalListDetailFragment> fragmentRef;

        public WorkHandler(Looper looper, PersonalListDetailFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<PersonalListDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            PersonalListDetailFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {

                case MSG_LOAD_SLIDE_SONGS:
                    boolean success;
                    // The header update is sent first, replacing any pending one, so the title and
                    // cover can appear before the songs.
                    SceneDetailProtocol.SceneDetailResponse sceneDetailResponse = fragment.loadScenePlaylist();
                    success = (sceneDetailResponse != null);
                    if (success && sceneDetailResponse != null && sceneDetailResponse.playlist != null) {
                        fragment.getUiHandler().removeMessages(UiHandler.MSG_UPDATE_ALBUM_HEAD);
                        //发送message，更新页面标题
                        Message m = new Message();
                        m.obj = sceneDetailResponse.playlist;
                        m.what = UiHandler.MSG_UPDATE_ALBUM_HEAD;
                        fragment.getUiHandler().sendMessage(m);
                    }

                    List<KGSong> songs;//返回的歌单
                    songs = new ArrayList<>();
                    // A null response is posted as a failure, and a null or empty song list is
                    // posted as empty.
                    if (sceneDetailResponse != null && sceneDetailResponse.songs != null) {
                        songs.addAll(sceneDetailResponse.songs);
                    }
                    if (sceneDetailResponse == null) {
                        fragment.getUiHandler().sendEmptyMessage(UiHandler.MSG_LOAD_FAILURE);
                        break;
                    }
                    if (songs.isEmpty()) {
                        fragment.getUiHandler().sendEmptyMessage(UiHandler.MSG_LOAD_EMPTY);
                        break;
                    }

                    // Songs are stamped and scanned on this thread before posting; after
                    // waitForFragmentFirstStart the fragment is checked again, and the song
                    // message replaces any pending one.
                    fragment.setSourceIdOnSongs(songs);

                    Message songMsg = new Message();
                    ScanUtil.addSongsToList(songs, false);
                    songMsg.obj = songs;
                    songMsg.what = UiHandler.MSG_UPDATE_SONG_LIST;
                    fragment.waitForFragmentFirstStart();
                    if (fragment == null || !fragment.isAlive())
                        return;

                    fragment.getUiHandler().removeMessages(UiHandler.MSG_UPDATE_SONG_LIST);
                    fragment.getUiHandler().sendMessage(songMsg);
                    break;

                case MSG_SHUFFLE:
                    // Shuffles the allSongs snapshot taken at tap time, starting at 0.
                    PlaybackServiceUtil.playAllRandom(fragment.getApplicationContext(), fragment.allSongs, 0, -3, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                    break;
                case MSG_UPDATE_SIZE:
                    if (fragment != null && fragment.isAlive()) {
                        // Rescans the current adapter list on the worker, then asks the UI thread
                        // to redraw.
                        ScanUtil.addSongsToList(fragment.songAdapter.getSongList(), false);
                        fragment.getUiHandler().sendEmptyMessage(UiHandler.MSG_FILE_STAT_CHANGED);
                    }
                    break;
                case MSG_REFRESH_FAV:
                    // Runs the favorite query on a cloned copy of the adapter list.
                    fragment.favCache.loadFavStates((Collection<KGSong>) fragment.songAdapter.getSongList().clone());
                    break;
            }
        }
    }

    /**
     * Fills the header with title, subtitle and formatted play count; the cover loads only when
     * its URL is non-empty, and a null playlist changes nothing.
     */
    private void bindScenePlaylist(ScenePlaylist scenePlaylist) {
        if (scenePlaylist == null) return;
        titleText.setText(scenePlaylist.mainTitleCn);
        introText.setText(scenePlaylist.subTitle);
        playCountText.setText(NumberFormatUtils.formatCount(scenePlaylist.getPlayCount()));

        //封面
        if (!TextUtils.isEmpty(scenePlaylist.detailCoverUrl)) {
            loadCoverImage(scenePlaylist.detailCoverUrl);
        }
    }

    /**
     * Reads the cache for personalListId first; on a miss it fetches over the network and saves a
     * non-null response to the cache. A failed fetch returns null, which the worker reports as a
     * failure, and a cache hit with no songs is reported as empty.
     */
    private SceneDetailProtocol.SceneDetailResponse loadScenePlaylist() {
        SceneDetailProtocol.SceneDetailResponse sceneDetailResponse = new SceneDetailProtocol.SceneDetailResponse();
        ScenePlayListCacheHelper.SceneCacheModel model = ScenePlayListCacheHelper.loadSceneCache(personalListId);
        if (model == null) {
            sceneDetailResponse = new SceneDetailProtocol().fetchSceneDetail(getContext(), personalListId, "歌单广场/私人动态");
            if (sceneDetailResponse != null) {
                model = new ScenePlayListCacheHelper.SceneCacheModel(sceneDetailResponse.songs,
                        sceneDetailResponse.signature,
                        sceneDetailResponse.playlist);
                ScenePlayListCacheHelper.saveSceneCache(personalListId, model);
            }
        } else {
            sceneDetailResponse.playlist = model.scenePlaylist;
            sceneDetailResponse.songs = model.kgSongs;
        }
        return sceneDetailResponse;
    }


    /**
     * Loads the cover as a bitmap with the default header image as placeholder; an empty URL loads
     * the default image itself, both center-cropped.
     */
    private void loadCoverImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            com.bumptech.glide.Glide.with(getContext()).load(url).asBitmap()
                    .placeholder(R.drawable.dailybill_head_bg).into(backgroundImage);
        } else {
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            com.bumptech.glide.Glide.with(getContext()).load(R.drawable.dailybill_head_bg).into(backgroundImage);
        }
    }

    /**
     * Coalesces favorite refreshes: the delay is 0 when at least 3000 ms passed since the last
     * heart tap, otherwise a full 3000 ms. For example a tap at 10000 and a call at 11000 schedule
     * the query for 14000.
     */
    private void scheduleCloudRefresh() {
        workHandler.removeMessages(WorkHandler.MSG_REFRESH_FAV);

        workHandler.sendEmptyMessageDelayed(WorkHandler.MSG_REFRESH_FAV, (SystemClock.elapsedRealtime() - lastFavTime >= favUpdateThresholdMs) ? 0 : favUpdateThresholdMs);
    }

    /**
     * Asks before cancelling the collection; the icon turns off only when cancelFavoritePlaylist
     * reports success, and the dialog cannot be closed by touching outside.
     */
    private void showDeletePlaylistDialog(final int playlistId) {
        if (deletePlaylistDialog != null && deletePlaylistDialog.isShowing()) {
            deletePlaylistDialog.dismiss();
        }
        deletePlaylistDialog = new MessageDialog(getContext());
        deletePlaylistDialog.setCanceledOnTouchOutside(false);
        deletePlaylistDialog.setTitleVisible(false);
        deletePlaylistDialog.setMessage(getContext().getString(R.string.kg_tip_delete_playlist));
        deletePlaylistDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                boolean cancel = CloudPlaylistManager.getInstance().cancelFavoritePlaylist(getContext(), playlistId,
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_success),
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_fail)
                );
                if (cancel) {
                    setStoreIcon(false);
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        deletePlaylistDialog.show();
    }

    // 退出时弹窗提示
    private boolean handleDailyBillExit() {
        // Returns false when feedback is disabled, letting the caller finish; otherwise returns
        // whether the feedback dialog was shown, and its negative button finishes the page.
        if (!DailyBillFeedbackConfig.isFeedbackEnabled()) {
            return false;
        }
        return DailyBillFeedbackConfig.canShowFeedbackDialog(getContext(), new DialogClickListener() {

            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }

            @Override
            public void onNegativeClick() {
                finish();
            }
        });
    }

    @Override
    public int getThisPage() {
        // Fixed page id 41 reported to the base fragment.
        return 41;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed when the feedback dialog was shown; otherwise the base class
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 处理返回键
            if (handleDailyBillExit()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Outside edit mode, each scroll state change tells the locate delegate whether the list is
     * moving and refreshes its position.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            if (!getEditModeDelegate().isEditing()) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    locationDelegate.setScrolling(false);
                } else {
                    locationDelegate.setScrolling(true);
                }
                getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem == 0) {
                View firstView = view.getChildAt(0);
                if (firstView != null) {
                    firstView.getTop();
                }
            }
        }
    };

    /**
     * The header and control bar fade out as the blur overlay fades in; progress 0.25 gives alpha
     * 0.75 for the first two and 0.25 for the blur.
     */
    private void updateHeaderAlpha(float progress) {
        blurTarget.setAlpha(1 - progress);
        headerCtrlBar.setAlpha(1 - progress);
        blurView.setAlpha(progress);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Redraws rows so they pick up the new skin.
        songAdapter.notifyDataSetChanged();
    }

    private void doNothing() {
        //no-op
    }


    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        // Returning true turns off waiting for the first start in this mode.
        return true;
    }
}
