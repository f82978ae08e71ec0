/*
 * Shows the user's history of picked songs, which is stored in a local playlist named "高潮挑歌历史log",
 * and lets the user play, queue, delete, download and share those songs, or save them all to a
 * cloud favorite playlist named "高潮挑歌历史". Loading runs on a work-looper WorkHandler. It reads and
 * trims the playlist rows, builds UI items in the same order, and posts the result to UiHandler,
 * which fills NewSongSelectAdapter and switches between the loading, refresh, empty and list
 * views. playlistMusics and musicList are parallel lists: favoriting and deleting look a song up
 * in both by the same index. A local broadcast receiver keeps the playing mark, the local-file
 * state and the favorite bar current, and resumes favoriting after login or a VIP change.
 */
package com.zaltatro.android.netmusic.bills.newsongselect;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.common.utils.PreferenceUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.ThirdSongHashDao;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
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
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NewSongSelectHistoryListFragment extends DelegateFragment implements View.OnClickListener, AbsListView.OnScrollListener, LocationViewDelegate.LocationViewHost,
        HistoryListCallback {
    /**
     * Adapter positions queued by the play-later menu item. The playLaterHandler adds each one to
     * the play queue when message 1 arrives and then clears the list. Several taps made before an
     * animation ends are therefore flushed together.
     */
    private List<Integer> pendingPlayIndexes = new ArrayList();
    /**
     * Set when the favorite bar is tapped while logged out. The cloud_music_saved broadcast then
     * runs collectToFavorite once and resets the flag to false.
     */
    private boolean loginPending = false;
    /**
     * Set true after every list-item click. The next metachanged broadcast then only redraws the
     * adapter instead of moving the location view, and resets the flag to false.
     */
    private boolean metaChangedPending = false;

    /**
     * UI items built from playlistMusics in the same order, so index i in both lists is the same
     * song. collectToFavorite, the delete paths and removeDeletedItems all depend on this
     * alignment.
     */
    List<KGMusicForUI> musicList;
    /**
     * Built from this instance's identity hash. It is passed with the add-to-playlist dialog
     * opened on a VIP state change, so the request can be matched to this fragment.
     */
    private final String requestTag = String.valueOf(hashCode());
    /**
     * Rows of the local history playlist, sorted newest first by add time and capped at 200 when
     * loaded. This list stays null if favPlaylist was not found.
     */
    List<KGPlaylistMusic> playlistMusics;
    private View contentLayout;
    private View cancelButton;
    private View checkboxLayout;
    private View emptyView;
    private View favoriteBar;
    private View favoriteBarTop;
    private View favoriteImageButton;
    private View favoriteImageButtonTop;
    private View favoriteText;
    private View favoriteTextTop;

    private LocationViewDelegate.LocalLocationDelegate locationHelper;
    private LinearLayout loadingBar;
    private View playlistFooter;
    private View loadingFooter;
    private TextView loadingText;
    private View randomPlayButton;
    private LinearLayout refreshBar;
    private CheckBox selectAllCheckBox;
    private View topEditModeButton;
    private View topHeaderBar;
    private View topRandomPlayButton;
    private TextView titleCountText;
    /**
     * The local history playlist found by name in initReceiversAndData. Loading, play-all, edit
     * mode and deletion read its id, so they expect it to have been found.
     */
    private Playlist favPlaylist;
    private UiHandler uiHandler;
    private WorkHandler workHandler;
    private View headerView;
    private NewSongSelectAdapter adapter;

    private View headerBar;
    private View editModeBar;
    private View editModeBarTop;
    private View editModeButton;
    private View editBar;
    private boolean fromRecPage;
    /**
     * Adapter positions awaiting deletion, set by the single-song menu or by
     * deleteSelectedIndexes. removeDeletedItems reads them after a delete is confirmed, and it
     * expects them in ascending order.
     */
    private int[] deleteIndexes;
    /**
     * Index of the last song started from this page, or -1 before any song is started. Random
     * play-all passes it to CommonUtils.randomExcept when picking the start index.
     */
    private int lastPlayedPosition = -1;
    private KGMusicForUI[] selectedMusics;
    private String playlistName;
    /**
     * Index of the visible child whose progress indicator was last shown, so the next click can
     * hide that indicator again.
     */
    private int clickedPosition = 0;
    /**
     * Created without a looper, so it runs on the looper of the thread that constructs the
     * fragment. Message 1 adds every queued position to the queue with addSong(..., false, ...).
     * The play-now menu item calls addSong with true instead.
     */
    private Handler playLaterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                for (Integer index : NewSongSelectHistoryListFragment.this.pendingPlayIndexes) {
                    PlaybackServiceUtil.addSong(NewSongSelectHistoryListFragment.this.getApplicationContext(),
                            KGSong.fromMusicForUI((KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(index.intValue())), false,
                            NewSongSelectHistoryListFragment.this.getPagePath(), NewSongSelectHistoryListFragment.this.getContext().getMusicFeesDelegate());
                }
                NewSongSelectHistoryListFragment.this.pendingPlayIndexes.clear();
            }
        }
    };
    /**
     * One listener shared by the header-bar and edit-bar buttons, both in the list header and in
     * the fixed top copy. Edit mode, cancel and select-all are passed to the edit-mode delegate,
     * and random play is passed to the work handler.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.list_common_bar_header_editmode) {
                NewSongSelectHistoryListFragment.this.turnToEditMode();
            } else if (id == R.id.list_common_bar_header_randomplay) {
                NewSongSelectHistoryListFragment.this.selectedMusics = NewSongSelectHistoryListFragment.this.adapter.getItemArray();
                // A null array gives -1, which skips the empty-list toast and still posts message
                // 2. Only a non-null array with zero items shows the toast.
                int length = NewSongSelectHistoryListFragment.this.selectedMusics != null ? NewSongSelectHistoryListFragment.this.selectedMusics.length : -1;
                if (length == 0) {
                    NewSongSelectHistoryListFragment.this.showToast(R.string.emptyplaylist);
                    return;
                }
                // Removing any queued message 2 first collapses quick repeated taps into a single
                // play-all on the work thread.
                NewSongSelectHistoryListFragment.this.workHandler.removeMessages(2);
                NewSongSelectHistoryListFragment.this.workHandler.sendEmptyMessage(2);
            } else if (id == R.id.list_common_bar_header_cancel) {
                NewSongSelectHistoryListFragment.this.getEditModeDelegate().exitEditMode();
            } else if (id == R.id.common_editmode_bar_checkbox_layout) {
                NewSongSelectHistoryListFragment.this.getEditModeDelegate().onSelectAllClick();
            }
        }
    };
    /**
     * Registered in initReceiversAndData for the actions listed there and unregistered in
     * onDestroy. Each branch handles one action; the listchanged action is accepted but ignored.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("NewSongSelect", "action = " + action);
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                return;
            }
            if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String currentHash = intent.getStringExtra("currentplayhashvalue");
                String currentAudioExtName = intent.getStringExtra("currentplayextname");
                // The playing hash is updated only when both extras and the adapter exist. The
                // extension extra is checked but not otherwise used.
                if (!(currentHash == null || currentAudioExtName == null || NewSongSelectHistoryListFragment.this.adapter == null)) {
                    NewSongSelectHistoryListFragment.this.adapter.updatePlayingHash(currentHash);
                }
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action) || "com.zaltatro.viper.action.cache_complete".equals(action) || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                // Local-file, cache-complete and cache-clear events post work message 3. That
                // message rescans which history songs are stored locally and then redraws the
                // list.
                NewSongSelectHistoryListFragment.this.workHandler.sendEmptyMessage(3);
            } else if ("com.zaltatro.viper.cloud_music_saved".equals(action)) {
                if (NewSongSelectHistoryListFragment.this.loginPending) {
                    NewSongSelectHistoryListFragment.this.collectToFavorite();
                }
                NewSongSelectHistoryListFragment.this.loginPending = false;
            } else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                // After a successful favorite, the cloud copy is looked up by playlistName with
                // list type 2. Its playlist id is passed as the count to updateFavBarByCount, so
                // any positive id shows the bar as already favorited.
                Playlist playlist = KGPlayListDao.getPlaylistByName(NewSongSelectHistoryListFragment.this.playlistName, 2);
                if (playlist != null) {
                    NewSongSelectHistoryListFragment.this.updateFavBarByCount(playlist.getPlaylistId());
                }
                boolean isDelete = intent.getBooleanExtra("is_delete", false);
                boolean added = intent.getBooleanExtra("iscollectPlaylist", false);
                // A toast is shown only when a playlist was collected and not deleted. cloudResult
                // 0, 1 and 2 each pick a different toast, and any other value shows none.
                int syncCode = intent.getIntExtra("cloudResult", 0);
                if (!isDelete && added) {
                    if (syncCode == 0) {
                        Toast.makeText(NewSongSelectHistoryListFragment.this.getActivity(), "收藏歌单成功", Toast.LENGTH_SHORT).show();
                    } else if (syncCode == 1) {
                        Toast.makeText(NewSongSelectHistoryListFragment.this.getActivity(), R.string.fees_cloud_success_some_need_buy, Toast.LENGTH_SHORT).show();
                    } else if (syncCode == 2) {
                        Toast.makeText(NewSongSelectHistoryListFragment.this.getActivity(), R.string.fees_cloud_fail_need_buy, Toast.LENGTH_SHORT).show();
                    }
                }
                // Writing -1 to "high_listen_fav" makes updateFavStatus report the list as
                // favorited without comparing songs. A successful delete writes 1, which makes it
                // report not favorited.
                PreferenceUtils.putInt(NewSongSelectHistoryListFragment.this.getActivity(), "high_listen_fav", -1);
            } else if ("com.zaltatro.viper.add_net_has_fav_list".equals(action)) {
                Playlist cloudPlaylist = KGPlayListDao.getPlaylistByName(NewSongSelectHistoryListFragment.this.playlistName, 2);
                if (cloudPlaylist != null) {
                    NewSongSelectHistoryListFragment.this.updateFavBarByCount(cloudPlaylist.getPlaylistId());
                }
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                // Passing 0 forces both favorite bars back to the clickable, not-favorited look.
                NewSongSelectHistoryListFragment.this.updateFavBarByCount(0);
            } else if ("com.zaltatro.viper.action.finish_login".equals(action)) {
                if (NewSongSelectHistoryListFragment.this.loginPending) {
                    boolean result = intent.getBooleanExtra("result_login", false);
                    if (result) {
                        NewSongSelectHistoryListFragment.this.loginPending = true;
                    } else {
                        NewSongSelectHistoryListFragment.this.loginPending = false;
                    }
                } else {
                    return;
                }
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (NewSongSelectHistoryListFragment.this.adapter != null) {
                    // After a click on this page the list only redraws. A track change coming from
                    // elsewhere instead moves the location view to the playing item.
                    if (NewSongSelectHistoryListFragment.this.metaChangedPending) {
                        NewSongSelectHistoryListFragment.this.adapter.notifyDataSetChanged();
                    } else {
                        NewSongSelectHistoryListFragment.this.getLocationViewDeleagate().updateLocation(NewSongSelectHistoryListFragment.this.adapter.getItems());
                    }
                }
                NewSongSelectHistoryListFragment.this.metaChangedPending = false;
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                // Finish an add-to-playlist started from this page before the VIP state changed
                SearchResultCache.SearchSnapshot searchSnapshot = SearchResultCache.getInstance().getCachedResult();
                // The add-to menu item caches the snapshot with this class name as the query, so
                // only snapshots made on this page are resumed here. Clearing the cache afterwards
                // makes the dialog appear once.
                if (searchSnapshot != null && searchSnapshot.getQuery().equals(NewSongSelectHistoryListFragment.this.getClass().getName())) {
                    CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(NewSongSelectHistoryListFragment.this.getContext(), searchSnapshot.getSongs(), -1L, new CloudDialogCallback() {
                        @Override
                        public void onComplete() {
                        }
                    }, NewSongSelectHistoryListFragment.this.requestTag);
                    SearchResultCache.getInstance().clearCachedResult();
                }
            }
        }
    };

    /**
     * Runs on the looper passed in from initReceiversAndData and holds the fragment weakly.
     * Messages are dropped once the fragment is gone or not alive. Message 1 loads the history, 2
     * plays all, 3 rescans the local state, and 4 removes deleted rows.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<NewSongSelectHistoryListFragment> fragmentRef;

        public WorkHandler(Looper looper, NewSongSelectHistoryListFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewSongSelectHistoryListFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                int what = msg.what;
                int i = 0;
                if (what == 1) {
                    if (fragment.favPlaylist != null) {
                        // Reads every row of the local history playlist. The rows are then sorted,
                        // trimmed to 200 and converted to UI items before being posted to the UI
                        // handler.
                        fragment.playlistMusics = PlaylistSongDao.getPlaylistSongs(fragment.favPlaylist.getPlaylistId(), fragment.getSourcePath());
                        // Newest entries first
                        Collections.sort(fragment.playlistMusics, new Comparator<KGPlaylistMusic>() {
                            @Override
                            public int compare(KGPlaylistMusic music, KGPlaylistMusic other) {
                                // Returning 1 when the first add time is smaller puts larger add
                                // times first. For example, add times 100, 300, 200 sort to 300,
                                // 200, 100.
                                if (music.getAddTime() == other.getAddTime()) {
                                    return 0;
                                }
                                if (music.getAddTime() < other.getAddTime()) {
                                    return 1;
                                }
                                return -1;
                            }
                        });
                        // Keep at most 200 history entries, dropping the oldest
                        while (fragment.playlistMusics.size() > 200) {
                            // Each pass deletes the last row, which is the oldest after sorting,
                            // from both the database and the list. With 203 rows, three passes
                            // remove three rows and leave 200.
                            PlaylistSongDao.deleteSong(fragment.favPlaylist.getPlaylistId(), fragment.playlistMusics.get(fragment.playlistMusics.size() - 1).getFileId());
                            fragment.playlistMusics.remove(fragment.playlistMusics.size() - 1);
                        }
                    }
                    // The fees query runs before the size check, so it also runs when
                    // playlistMusics is empty or still null.
                    FeesDataUpdater.newTaskFactory().queryTask(fragment.playlistMusics).execute(false);
                    if (fragment.playlistMusics != null && fragment.playlistMusics.size() > 0) {
                        for (KGPlaylistMusic music : fragment.playlistMusics) {
                            KGMusicForUI musicForUI = new KGMusicForUI(music.toMusic());
                            // Items are appended to musicList in playlistMusics order, which keeps
                            // the two lists aligned index by index.
                            fragment.musicList.add(musicForUI);
                        }
                        // ScanUtil updates the local-file state of the items. Any source type 2 is
                        // then set to 1, and every item gets item type 4 before it reaches the
                        // adapter.
                        ScanUtil.addMusicsForUi(fragment.musicList, false);
                        for (; i < fragment.musicList.size(); i++) {
                            KGMusicForUI musicForUI = fragment.musicList.get(i);
                            if (musicForUI.getSourceType() == 2) {
                                musicForUI.setSourceType(1);
                            }
                            musicForUI.setItemType(4);
                        }
                        Message resultMsg = new Message();
                        resultMsg.obj = fragment.musicList;
                        resultMsg.what = 1;
                        // Called before either UI message is posted, so the result is sent only
                        // after this call returns.
                        fragment.waitForFragmentFirstStart();
                        // Dropping any queued message 1 leaves a single pending list update, which
                        // carries the latest musicList.
                        fragment.getUiHandler().removeMessages(1);
                        fragment.getUiHandler().sendMessage(resultMsg);
                    } else {
                        fragment.waitForFragmentFirstStart();
                        fragment.getUiHandler().removeMessages(5);
                        fragment.getUiHandler().sendEmptyMessage(5);
                    }
                } else if (what == 2) {
                    // Converts every adapter item to a KGSong and starts playback at the source
                    // position of adapter index 0, tagged with the history playlist's id.
                    KGMusicForUI[] items = fragment.adapter.getItemArray();
                    KGSong[] songs = new KGSong[items.length];
                    for (int j = 0; j < songs.length; j++) {
                        songs[j] = items[j].toKGSong();
                    }
                    PlaybackServiceUtil.playAll(fragment.getApplicationContext(), songs, fragment.adapter.toSourcePosition(0), fragment.favPlaylist.getPlaylistId(),
                            fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                } else if (what == 3) {
                    List<KGMusicForUI> list = fragment.adapter.getItems();
                    // Returns quietly when the adapter has no item list, so no redraw is posted.
                    if (list == null) {
                        return;
                    }
                    ScanUtil.addMusicsForUi(list, false);
                    for (; i < list.size(); i++) {
                        if (list.get(i).getSourceType() == 2) {
                            list.get(i).setSourceType(1);
                        }
                    }
                    // UI message 4 redraws the adapter on the UI thread with the updated source
                    // types.
                    fragment.getUiHandler().sendEmptyMessage(4);
                } else if (what == 4) {
                    // Sent only after a delete is confirmed. removeDeletedItems edits the lists on
                    // this thread and posts the list refresh to the UI thread itself.
                    fragment.removeDeletedItems();
                }
            }
        }
    }

    /**
     * Created in initReceiversAndData with no looper passed, so it runs on the thread that creates
     * it. Like WorkHandler, it holds the fragment weakly and skips messages once the fragment is
     * not alive. Codes 1 to 6 map to: set the list, show refresh, update the list state, redraw,
     * show empty and reset the favorite bar, and show loading.
     */
    private static class UiHandler extends Handler {
        private WeakReference<NewSongSelectHistoryListFragment> fragmentRef;

        public UiHandler(NewSongSelectHistoryListFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewSongSelectHistoryListFragment fragment = (NewSongSelectHistoryListFragment) this.fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                int what = msg.what;
                if (what == 1) {
                    // The obj of message 1 is the fragment's own musicList. A null obj leaves the
                    // current view state unchanged.
                    List<KGMusicForUI> dataList = (List) msg.obj;
                    if (dataList != null) {
                        fragment.setHistoryList(dataList);
                    }
                } else if (what == 2) {
                    fragment.showRefreshState();
                } else if (what == 3) {
                    fragment.updateListState();
                } else if (what == 4) {
                    fragment.notifyAdapterChanged();
                } else if (what == 5) {
                    fragment.showEmptyState();
                    fragment.updateFavBar(false);
                } else if (what == 6) {
                    fragment.showLoadingState();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_new_song_select_history_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initReceiversAndData must run before requestLoadHistory, because it creates workHandler,
        // finds favPlaylist and creates musicList, and message 1 depends on all three.
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment for events such as NetworkChangeEvent, which onEventMainThread
        // handles. onDestroy unregisters it through EventBus.getDefault().
        EventBusKeys.register(getActivity().getClassLoader(), getActivity().getClass().getName(), this);
        enableRxLifeDelegate();
        initReceiversAndData();
        showLoadingState();
        requestLoadHistory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSlideCallback(boolean isSliding) {
        super.onSlideCallback(isSliding);
        // When the page starts sliding, a broadcast announces that this page is exiting. A debug
        // log line is written when logging is enabled.
        if (isSliding) {
            BroadcastUtils.send(new Intent("new_song_select_exit_fragment"));
            if (DebugLog.enabled) {
                DebugLog.log("dev log new song select 发送广播:");
            }
        }
    }

    private void initListDelegates() {
        // Called first from initViews. Every later view setup reads the pull-list delegate, title
        // delegate and play-mode delegate that this method enables.
        enableKGPullListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onItemClick(ListView listView, View view, int position, long id) {
                boolean isNetAvailable = DisplayUtils.isNetworkAvailable(NewSongSelectHistoryListFragment.this.getApplicationContext());
                boolean isLogin = LoginManager.isLoggedIn();
                boolean isSafeMode = CommonSettingPrefs.getInstance().isTrafficProtected();
                // The offline, guest and traffic-protection checks apply only when the adjusted
                // index falls inside the adapter. For example, with one header view, position 3
                // maps to index 2. When none of these conditions hold, the click goes straight to
                // normal playback.
                if ((!isNetAvailable || !isLogin || isSafeMode) && position - listView.getHeaderViewsCount() < NewSongSelectHistoryListFragment.this.adapter.getCount()) {
                    KGSong kgMusic = KGSong.fromMusicForUI((KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(position - listView.getHeaderViewsCount()));
                    if (kgMusic == null) {
                        return;
                    }
                    if (PlaybackServiceUtil.isCurrentSong(kgMusic) && PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                        return;
                    }
                    boolean churge = kgMusic.isChargeSong();
                    // A result of -1 means the preferred quality is not available locally. For
                    // such a song that is not a charge song, playback stops at the first failed
                    // condition: no network shows a toast, no login opens the login dialog, and a
                    // needed traffic confirm shows the mobile warning.
                    if (LocalSongDao.checkQualityAvailable(kgMusic, AudioPlaybackUtils.getPreferredQuality(NewSongSelectHistoryListFragment.this.getApplicationContext())) == -1 && !churge) {
                        if (!isNetAvailable) {
                            NewSongSelectHistoryListFragment.this.showToast(R.string.no_network);
                            return;
                        } else if (!isLogin) {
                            DisplayUtils.showLoginDialog(NewSongSelectHistoryListFragment.this.getContext());
                            return;
                        } else if (DisplayUtils.needsTrafficConfirm(NewSongSelectHistoryListFragment.this.getContext())) {
                            DisplayUtils.showMobileWarning(NewSongSelectHistoryListFragment.this.getContext(), "继续播放");
                            return;
                        }
                    }
                }
                int clickIndex = position - listView.getHeaderViewsCount();
                if (clickIndex < NewSongSelectHistoryListFragment.this.adapter.getCount()) {
                    final KGSong clickedSong = KGSong.fromMusicForUI((KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(clickIndex));
                    NewSongSelectHistoryListFragment.this.notifyDataSetChanged(NewSongSelectHistoryListFragment.this.adapter);
                    // Clicking the song that is already current toggles between pause and play,
                    // without any animation.
                    if (PlaybackServiceUtil.isCurrentSong(clickedSong)) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                        } else {
                            PlaybackServiceUtil.play();
                        }
                        NewSongSelectHistoryListFragment.this.lastPlayedPosition = clickIndex;
                    } else if (NewSongSelectHistoryListFragment.this.lastPlayedPosition != clickIndex || PlaybackServiceUtil.isCurrentSong(clickedSong)) {
                        // Hides the progress indicator on the previously clicked child (4 is
                        // INVISIBLE) and shows it on the clicked row (0 is VISIBLE).
                        View clickedView = NewSongSelectHistoryListFragment.this.getListDelegate().getListView().getChildAt(NewSongSelectHistoryListFragment.this.clickedPosition);
                        if (!(clickedView == null || clickedView.findViewById(android.R.id.progress) == null)) {
                            clickedView.findViewById(android.R.id.progress).setVisibility(4);
                        }
                        if (view.findViewById(android.R.id.progress) != null) {
                            view.findViewById(android.R.id.progress).setVisibility(0);
                        }
                        final int tmpIndex = clickIndex;
                        NewSongSelectHistoryListFragment.this.clickedPosition = tmpIndex;
                        if (clickedSong != null) {
                            // Converts the item index to a visible child index. For example, with
                            // clickIndex 5, first visible position 3 and one header, this gives
                            // child 3. If that child is off-screen, the clicked view is animated
                            // instead.
                            View childView = listView.getChildAt(clickIndex - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                            View animView = childView == null ? view : childView;
                            FlyAnimationUtil.flyInToPlaylist(NewSongSelectHistoryListFragment.this.getApplicationContext(), animView, new FlyAnimationUtil.AnimationCallback() {
                                @Override
                                public void onAnimationFinished() {
                                    KGMusicForUI[] list = NewSongSelectHistoryListFragment.this.adapter.getItemArray();
                                    if (list != null && list.length > 0) {
                                        // Playback starts only when the fly animation ends. It
                                        // plays the whole adapter array from tmpIndex with
                                        // playlist id -3, after setting the current path key from
                                        // that song's hash.
                                        BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(new KGMusicForUI[]{list[tmpIndex]}[0].getHash(), "", 1));
                                        PlaybackServiceUtil.playAll(NewSongSelectHistoryListFragment.this.getContext(), list, tmpIndex, -3L, NewSongSelectHistoryListFragment.this.getPagePath(), NewSongSelectHistoryListFragment.this.getContext().getMusicFeesDelegate());
                                    }
                                }
                            });
                            NewSongSelectHistoryListFragment.this.lastPlayedPosition = clickIndex;
                        }
                    } else {
                        // Reached when the same index as the last play is clicked but it is no
                        // longer the current song. The row still animates, and afterwards playback
                        // simply resumes.
                        View childView = listView.getChildAt(clickIndex - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                        View itemView = childView == null ? view : childView;
                        FlyAnimationUtil.flyInToPlaylist(NewSongSelectHistoryListFragment.this.getApplicationContext(), itemView, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                PlaybackServiceUtil.play();
                            }
                        });
                    }
                }
                NewSongSelectHistoryListFragment.this.metaChangedPending = true;
            }

            @Override
            public boolean onItemLongClick(int absoluteIndex) {
                // Returning true consumes the long click, and nothing else happens.
                return true;
            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View view) {
                ClickEventTrace.reportMenuSource(item.getItemId(), NewSongSelectHistoryListFragment.this.getApplicationContext(), NewSongSelectHistoryListFragment.this.getSourcePath());
                int itemId = item.getItemId();
                // In menu callbacks, position is already an adapter index, so unlike in
                // onItemClick no header count is subtracted.
                KGMusicForUI actualMusic = (KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(position);
                if (itemId == R.id.pop_rightmenu_addto) {
                    KGMusicForUI kgMusic = (KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(position);
                    List<KGMusic> list = new ArrayList<>();
                    list.add(kgMusic);
                    // The single song is cached with this class name as the query, so the
                    // vip_state_change branch of the receiver can reopen the add-to-playlist
                    // dialog for it.
                    SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(NewSongSelectHistoryListFragment.this.getClass().getName(), list));
                    KGSystemUtil.addToPlayList(NewSongSelectHistoryListFragment.this.getContext(), KGSong.fromMusicForUI((KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(position)), -1L, "");
                } else if (itemId == R.id.pop_rightmenu_shareto) {
                    if (!DisplayUtils.isNetworkAvailable(NewSongSelectHistoryListFragment.this.getApplicationContext())) {
                        NewSongSelectHistoryListFragment.this.showToast(R.string.no_network);
                    } else if (!LoginManager.isLoggedIn()) {
                        DisplayUtils.showLoginDialog(NewSongSelectHistoryListFragment.this.getContext());
                    } else {
                        ShareSong shareSong = ShareSong.fromSong(KGSong.fromMusicForUI((KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(position)));
                        shareSong.statSource = "14";
                        shareSong.statExtra = "1";
                        ShareHelper.shareSongCounterSign(NewSongSelectHistoryListFragment.this.getContext(), shareSong);
                    }
                } else if (!(itemId == R.id.pop_rightmenu_download || itemId == R.id.pop_rightmenu_single_buy || itemId == R.id.pop_rightmenu_download_fee)) {
                    if (itemId == R.id.pop_rightmenu_playlater) {
                        NewSongSelectHistoryListFragment.this.pendingPlayIndexes.add(Integer.valueOf(position));
                        FlyAnimationUtil.flyFromLeftEdge(NewSongSelectHistoryListFragment.this.getApplicationContext(), view, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                NewSongSelectHistoryListFragment.this.playLaterHandler.sendEmptyMessage(1);
                            }
                        });
                    } else if (itemId == R.id.pop_rightmenu_play) {
                        PlaybackServiceUtil.addSong(NewSongSelectHistoryListFragment.this.getApplicationContext(), KGSong.fromMusicForUI((KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(position)), true, NewSongSelectHistoryListFragment.this.getPagePath(), NewSongSelectHistoryListFragment.this.getContext().getMusicFeesDelegate());
                    } else if (itemId == R.id.pop_rightmenu_info) {
                        ConfirmDialogHelper.showScannedMusicConfirmDialog((KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(position), NewSongSelectHistoryListFragment.this);
                    } else if (itemId == R.id.pop_rightmenu_comment) {
                        KGSong song = KGSong.fromMusicForUI((KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(position));
                        CommentMenuHelper.openComments(NewSongSelectHistoryListFragment.this, song.getHash(), song.getSongName(), 3, null, "播放展开栏", song);
                    } else if (itemId == R.id.pop_rightmenu_match_mv) {
                        ArrayList<KGSong> songs = new ArrayList<>();
                        for (int i = 0; i < NewSongSelectHistoryListFragment.this.adapter.getDataCount(); i++) {
                            songs.add(KGSong.fromMusicForUI((KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(i)));
                        }
                        new MvPlaybackHelper(NewSongSelectHistoryListFragment.this).playSongs(songs, NewSongSelectHistoryListFragment.this.getSourcePath(), position, -1);
                    } else if (itemId == R.id.pop_rightmenu_delete) {
                        KGSong delDelOp = KGSong.fromMusicForUI((KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(position));
                        if (delDelOp == null) {
                            return;
                        }
                        List<KGPlaylistMusic> delPlaylistMusic = new ArrayList<>();
                        KGPlaylistMusic temp = KGPlaylistMusic.fromSong(delDelOp);
                        // The mix id is read from playlistMusics at the same position, which
                        // depends on the list alignment. With a null playlist, showDeleteConfirm
                        // shows the custom message and deletes this one row by favPlaylist's id.
                        temp.setMixId(NewSongSelectHistoryListFragment.this.playlistMusics.get(position).getFileId());
                        delPlaylistMusic.add(temp);
                        NewSongSelectHistoryListFragment.this.showDeleteConfirm(delPlaylistMusic, null, NewSongSelectHistoryListFragment.this.favPlaylist.getPlaylistId(), "你确定删除歌曲\"" + delDelOp.getSongName() + "\"?");
                        // Recorded so that removeDeletedItems can drop this row from both lists
                        // once the delete is confirmed and succeeds.
                        NewSongSelectHistoryListFragment.this.deleteIndexes = new int[]{position};
                    } else if (itemId == R.id.pop_rightmenu_accom && actualMusic != null) {
                        KGMusic real = null;
                        String hash = actualMusic.getHash();
                        // When ThirdSongHashDao maps the hash in either direction, the mapped new
                        // hash is used if one exists, and otherwise the original hash. SongDao
                        // then looks that hash up. If nothing is found, the launch falls back to
                        // actualMusic's own id and singer with the resolved hash.
                        if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(actualMusic.getHash())) || !TextUtils.isEmpty(ThirdSongHashDao.findOldHashByNewHash(actualMusic.getHash()))) {
                            if (!TextUtils.isEmpty(ThirdSongHashDao.findNewHashByOldHash(actualMusic.getHash()))) {
                                hash = ThirdSongHashDao.findNewHashByOldHash(actualMusic.getHash());
                            } else {
                                hash = actualMusic.getHash();
                            }
                            real = SongDao.findByHash(hash);
                        }
                        if (real != null) {
                            InterviewLauncher.launch(real.getSongId(), real.getSingerName(), real.getHash(), NewSongSelectHistoryListFragment.this.getActivity(), "ktv_ting_yueku_gorecord", MediaPathConstants.newPathBuilder().addSegment(NewSongSelectHistoryListFragment.this.getSourcePath()).addSegment("挑歌历史").toString());
                        } else {
                            InterviewLauncher.launch(actualMusic.getSongId(), actualMusic.getSingerName(), hash, NewSongSelectHistoryListFragment.this.getActivity(), "ktv_ting_yueku_gorecord", MediaPathConstants.newPathBuilder().addSegment(NewSongSelectHistoryListFragment.this.getSourcePath()).addSegment("挑歌历史").toString());
                        }
                    }
                } else {
                    KGSong song = KGSong.fromMusicForUI((KGMusicForUI) NewSongSelectHistoryListFragment.this.adapter.getItem(position));
                    boolean isBuySingle = itemId == R.id.pop_rightmenu_single_buy;
                    if (song != null) {
                        // Single downloads are tagged with from code 10013 and saved to the
                        // default download folder. isBuySingle is true only for the single-buy
                        // item.
                        song.setFromCode(10013);
                        String savePath = SDcardManager.resolvePath("/viper/down_c/default/");
                        NewSongSelectHistoryListFragment.this.downloadMusicWithSelector(song, savePath, isBuySingle);
                    }
                }
            }

            @Override
            public void onScrollIdle(int startPosition) {
            }
        });
        // These callbacks keep the selection-count title and the select-all checkbox in sync, and
        // on exit they restore both header bars and clear the checkbox. Entering edit mode is done
        // in turnToEditMode.
        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            @Override
            public void onTitleChanged(String title) {
                if (NewSongSelectHistoryListFragment.this.titleCountText != null) {
                    NewSongSelectHistoryListFragment.this.titleCountText.setText(title);
                }
            }

            @Override
            public void onCheckToggled() {
                if (NewSongSelectHistoryListFragment.this.selectAllCheckBox != null) {
                    NewSongSelectHistoryListFragment.this.selectAllCheckBox.toggle();
                }
            }

            @Override
            public void onAllCheckedChanged(boolean checked) {
                if (NewSongSelectHistoryListFragment.this.selectAllCheckBox != null) {
                    NewSongSelectHistoryListFragment.this.selectAllCheckBox.setChecked(NewSongSelectHistoryListFragment.this.getEditModeDelegate().isAllChecked());
                }
            }

            @Override
            public void onEditModeExit() {
                if (NewSongSelectHistoryListFragment.this.editModeBarTop != null) {
                    NewSongSelectHistoryListFragment.this.editModeBarTop.setVisibility(8);
                }
                if (NewSongSelectHistoryListFragment.this.topHeaderBar != null) {
                    NewSongSelectHistoryListFragment.this.topHeaderBar.setVisibility(0);
                }
                if (NewSongSelectHistoryListFragment.this.editModeBar != null) {
                    NewSongSelectHistoryListFragment.this.editModeBar.setVisibility(8);
                }
                if (NewSongSelectHistoryListFragment.this.headerBar != null) {
                    NewSongSelectHistoryListFragment.this.headerBar.setVisibility(0);
                }
                if (NewSongSelectHistoryListFragment.this.selectAllCheckBox != null) {
                    NewSongSelectHistoryListFragment.this.selectAllCheckBox.setChecked(false);
                }
            }

            @Override
            public void downloadMusicWithSelector(KGSong[] kgMusics, String start) {
            }
        });
        enableSongSourceDelegate();
        enableTitleDelegate(null);
        enablePlayModeDelegate();
        initDelegates();
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View view) {
                if (NewSongSelectHistoryListFragment.this.getKGPullListDelegate() != null && NewSongSelectHistoryListFragment.this.getKGPullListDelegate().getListView() != null) {
                    NewSongSelectHistoryListFragment.this.getKGPullListDelegate().getListView().setSelection(0);
                }
            }
        });
        // This fragment's scroll listener tells the location helper whether the list is scrolling
        // and updates the location button.
        getKGPullListDelegate().getListView().setOnScrollListener(this);
    }

    private void initViews(View view) {
        // Delegates are enabled first, because the adapter, footers and title below all read
        // getKGPullListDelegate and getTitleDelegate.
        initListDelegates();
        this.loadingBar = (LinearLayout) view.findViewById(R.id.loading_bar);
        this.refreshBar = (LinearLayout) view.findViewById(R.id.refresh_bar);
        this.editBar = view.findViewById(R.id.common_bar_header_list_edit);
        this.emptyView = view.findViewById(R.id.common_empty);
        TextView emptyTip = (TextView) this.emptyView.findViewById(R.id.show_tips);
        emptyTip.setText("您还没有挑歌历史~");
        emptyTip.setVisibility(0);
        this.contentLayout = view.findViewById(R.id.song_list_content_layout);
        initTopHeader();
        this.refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.ensureNetworkAvailable(NewSongSelectHistoryListFragment.this.getContext())) {
                    NewSongSelectHistoryListFragment.this.showLoadingState();
                    if (NewSongSelectHistoryListFragment.this.adapter != null) {
                        NewSongSelectHistoryListFragment.this.adapter.clearItems();
                        NewSongSelectHistoryListFragment.this.adapter.notifyDataSetChanged();
                    }
                    NewSongSelectHistoryListFragment.this.requestLoadHistory();
                    return;
                }
                NewSongSelectHistoryListFragment.this.showRefreshState();
            }
        });
        // The adapter gets the pull-list item callback twice and two delete quick menus built by
        // QuickMenuHelper.
        this.adapter = new NewSongSelectAdapter(this, null, getKGPullListDelegate().getItemCallback(), getKGPullListDelegate().getItemCallback(), getKGPullListDelegate(), null, QuickMenuHelper.createDeleteMenu(this), QuickMenuHelper.createDeleteMenu(this));
        this.locationHelper = new LocationViewDelegate.LocalLocationDelegate(getKGPullListDelegate().getListView(), this.adapter);
        enableLocationViewDeleagate(this.locationHelper, this, 1, false);
        getLocationViewDeleagate().init();
        // The loading footer is added to the list here. initReceiversAndData later swaps it for
        // playlistFooter, which shows the song count.
        this.playlistFooter = getContext().getLayoutInflater().inflate(R.layout.playlist_list_foot, null);
        this.loadingFooter = createLoadingFooter();
        getKGPullListDelegate().addFooterView(this.loadingFooter, null, false);
        initHeaderView();
        getKGPullListDelegate().setAdapter(this.adapter);
        getTitleDelegate().setTitle("挑歌历史");
        getTitleDelegate().setMenuVisible(false);
        getKGPullListDelegate().getListView().setSlideHeaderBackground(R.drawable.kg_cloud_music_list_header_def);
        getKGPullListDelegate().getListView().setSlideEnable(false);
        // Names the cloud favorite copy, which is different from the local "高潮挑歌历史log" playlist
        // that holds the history.
        this.playlistName = "高潮挑歌历史";
    }

    /**
     * Decides whether the favorite bar shows as already favorited. Without a cloud copy the answer
     * is no. Otherwise the "high_listen_fav" preference decides: 1 means no, any other nonzero
     * value means yes, and 0 means the songs are compared.
     */
    private void updateFavStatus(String name) {
        boolean isFav = KGPlayListDao.hasPlaylistName(name, 2);
        Log.e("NewSongSelect", "isFav = " + isFav + " " + name);
        int deleteCode = PreferenceUtils.getInt(getActivity(), "high_listen_fav", 0);
        if (!isFav) {
            updateFavBar(false);
        } else if (deleteCode != 0) {
            if (deleteCode != 1) {
                updateFavBar(true);
            } else {
                updateFavBar(false);
            }
        } else {
            // Already favorited only if every history song is in the favorite copy
            List<KGPlaylistMusic> dbSongs = PlaylistSongDao.getPlaylistSongs(KGPlayListDao.getPlaylistByName("高潮挑歌历史", 2).getPlaylistId(), getSourcePath());
            // Uses KGPlaylistMusic equality to form the union. For example, if the favorite copy
            // has 5 songs and the history adds one song not in it, the union has 6, which is more
            // than 5, so the bar shows not favorited.
            Set<KGPlaylistMusic> dbSongSet = new HashSet<>();
            dbSongSet.addAll(dbSongs);
            dbSongSet.addAll(this.playlistMusics);
            if (dbSongSet.size() > dbSongs.size()) {
                updateFavBar(false);
            } else {
                updateFavBar(true);
            }
        }
    }

    private View createLoadingFooter() {
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);
        this.loadingText = (TextView) footer.findViewById(R.id.progress_info);
        this.loadingText.setText(R.string.more);
        return footer;
    }

    /**
     * When the adapter has rows and both footers exist, the footer shows the song count and the
     * list view is shown. An empty adapter shows the empty view. A null adapter changes nothing.
     */
    private void updateListState() {
        if (this.adapter != null && this.playlistFooter != null && this.loadingFooter != null && this.adapter.getCount() > 0) {
            ((TextView) this.playlistFooter.findViewById(R.id.list_size_text)).setText("共有" + this.adapter.getCount() + "首歌曲");
            showListState();
        } else if (this.adapter != null && this.adapter.getCount() == 0) {
            showEmptyState();
        }
    }

    /**
     * Inflates the header view and wires the header-bar buttons the same way as the top copy. The
     * random-play button is bound to the play-mode delegate when one exists, and otherwise falls
     * back to toolbarClickListener.
     */
    public void initHeaderView() {
        this.headerView = getContext().getLayoutInflater().inflate(R.layout.kg_songlist_header_layout, null);
        this.headerBar = this.headerView.findViewById(R.id.common_list_header_bar);
        this.favoriteBar = this.headerView.findViewById(R.id.common_floater_view_bar_all_favorite);
        this.favoriteImageButton = this.headerView.findViewById(R.id.common_floater_view_bar_all_favorite_imagebutton);
        this.favoriteText = this.headerView.findViewById(R.id.common_floater_view_bar_all_favorite_text);
        this.favoriteBar.setVisibility(0);
        this.favoriteBar.setOnClickListener(this);
        this.randomPlayButton = this.headerBar.findViewById(R.id.list_common_bar_header_randomplay);
        this.editModeButton = this.headerBar.findViewById(R.id.list_common_bar_header_editmode);
        this.editModeButton.setOnClickListener(this.toolbarClickListener);
        this.editModeBar = this.headerView.findViewById(R.id.common_list_editmodebar_id);
        this.editModeBar.setOnClickListener(this.toolbarClickListener);
        this.editModeBar.setVisibility(8);
        this.checkboxLayout = this.editModeBar.findViewById(R.id.common_editmode_bar_checkbox_layout);
        this.cancelButton = this.editModeBar.findViewById(R.id.list_common_bar_header_cancel);
        this.titleCountText = (TextView) this.editModeBar.findViewById(R.id.common_title_count_text);
        this.selectAllCheckBox = (CheckBox) this.editModeBar.findViewById(R.id.bar_checkbox);
        this.checkboxLayout.setOnClickListener(this.toolbarClickListener);
        this.cancelButton.setOnClickListener(this.toolbarClickListener);
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindModeGroupWithArrow(this.randomPlayButton, getSourcePath());
        } else {
            this.randomPlayButton.setOnClickListener(this.toolbarClickListener);
        }
    }

    /**
     * Keeps the header bar and the top favorite bar in the same state. A logged-out user always
     * sees the clickable favorite button, whatever hasFav is.
     */
    private void updateFavBar(boolean hasFav) {
        if (!hasFav || UserVipHelper.getLoginUserId() <= 0) {
            this.favoriteImageButton.setVisibility(0);
            this.favoriteText.setVisibility(8);
            this.favoriteBar.setClickable(true);
            this.favoriteImageButtonTop.setVisibility(0);
            this.favoriteTextTop.setVisibility(8);
            this.favoriteBarTop.setClickable(true);
            return;
        }
        this.favoriteImageButton.setVisibility(8);
        this.favoriteText.setVisibility(0);
        this.favoriteBar.setClickable(false);
        this.favoriteImageButtonTop.setVisibility(8);
        this.favoriteTextTop.setVisibility(0);
        this.favoriteBarTop.setClickable(false);
    }

    /**
     * The top header and the top edit-mode bar come from editBar. The top favorite views are
     * looked up from the fragment's root view rather than from editBar.
     */
    private void initTopHeader() {
        this.topHeaderBar = this.editBar.findViewById(R.id.common_list_header_bar);
        this.favoriteBarTop = findViewById(R.id.common_floater_view_bar_all_favorite);
        this.favoriteImageButtonTop = findViewById(R.id.common_floater_view_bar_all_favorite_imagebutton);
        this.favoriteTextTop = findViewById(R.id.common_floater_view_bar_all_favorite_text);
        this.favoriteBarTop.setVisibility(0);
        this.favoriteBarTop.setOnClickListener(this);
        this.topRandomPlayButton = this.topHeaderBar.findViewById(R.id.list_common_bar_header_randomplay);
        this.topEditModeButton = this.topHeaderBar.findViewById(R.id.list_common_bar_header_editmode);
        this.topEditModeButton.setOnClickListener(this.toolbarClickListener);
        this.editModeBarTop = this.editBar.findViewById(R.id.common_list_editmodebar_id);
        this.editModeBarTop.setOnClickListener(this.toolbarClickListener);
        this.editModeBarTop.setVisibility(8);
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindModeGroupWithArrow(this.topRandomPlayButton, getSourcePath());
        } else {
            this.topRandomPlayButton.setOnClickListener(this.toolbarClickListener);
        }
    }

    /**
     * Refuses to enter edit mode on an empty list. Otherwise it swaps both header bars for their
     * edit-mode bars and gives the delegate source type 11, favPlaylist's id and the adapter.
     */
    @Override
    public void turnToEditMode() {
        if (this.adapter == null || this.adapter.getCount() <= 0) {
            showToast(R.string.to_editmode_song_is_empty);
            return;
        }
        this.topHeaderBar.setVisibility(8);
        this.editModeBarTop.setVisibility(0);
        this.headerBar.setVisibility(8);
        this.editModeBar.setVisibility(0);
        getEditModeDelegate().setSourceType(11);
        getEditModeDelegate().setPlaylistId((long) this.favPlaylist.getPlaylistId());
        this.adapter.setEditMode(true);
        getEditModeDelegate().setSource(getSourcePath());
        getEditModeDelegate().bindAdapter(this.adapter, getListDelegate().getListView());
        LoginManager.setEditing(true);
    }

    private void initReceiversAndData() {
        // The handlers are created first, because the receiver and requestLoadHistory post to
        // them.
        this.uiHandler = new UiHandler(this);
        this.workHandler = new WorkHandler(getWorkLooper(), this);
        IntentFilter listChangedFilter = new IntentFilter();
        listChangedFilter.addAction("com.zaltatro.android.music.listchanged");
        listChangedFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        listChangedFilter.addAction("com.zaltatro.viper.action.local_audio_change");
        listChangedFilter.addAction("com.zaltatro.viper.action.cache_complete");
        listChangedFilter.addAction("com.zaltatro.viper.add_net_fav_success");
        listChangedFilter.addAction("com.zaltatro.viper.cloud_music_saved");
        listChangedFilter.addAction("com.zaltatro.viper.add_net_has_fav_list");
        listChangedFilter.addAction("com.zaltatro.viper.user_logout");
        listChangedFilter.addAction("com.zaltatro.viper.action.finish_login");
        listChangedFilter.addAction("com.zaltatro.viper.clear_song_cache");
        listChangedFilter.addAction("com.zaltatro.android.music.metachanged");
        listChangedFilter.addAction("com.zaltatro.viper.action.vip_state_change");
        BroadcastUtils.registerLocal(this.actionReceiver, listChangedFilter);
        if (getArguments() != null) {
            this.fromRecPage = getArguments().getBoolean("isfromrecpage");
        }
        // The local history playlist backing this page
        List<Playlist> allList = KGPlayListDao.getPlaylistsByType(-1);
        if (allList != null && allList.size() > 0) {
            Iterator<Playlist> it = allList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Playlist temp = it.next();
                if (temp.getName().equals("高潮挑歌历史log")) {
                    this.favPlaylist = temp;
                    break;
                }
            }
        }
        this.musicList = new ArrayList<>();
        // Replaces the loading footer with the playlist footer, whose count text updateListState
        // fills in.
        getKGPullListDelegate().removeFooterView(this.loadingFooter);
        getKGPullListDelegate().addFooterView(this.playlistFooter, null, false);
        getDelegate().setNeedRefresh(true);
    }

    private void requestLoadHistory() {
        // Any queued load is removed first, so a second request before the work thread runs
        // produces a single load.
        this.workHandler.removeMessages(1);
        this.workHandler.sendEmptyMessage(1);
    }

    public UiHandler getUiHandler() {
        return this.uiHandler;
    }

    /**
     * Each of the four state methods shows exactly one of the loading bar, refresh bar, empty view
     * and content layout, and hides the other three.
     */
    private void showLoadingState() {
        this.loadingBar.setVisibility(0);
        this.refreshBar.setVisibility(8);
        this.emptyView.setVisibility(8);
        this.contentLayout.setVisibility(8);
    }

    private void showRefreshState() {
        this.loadingBar.setVisibility(8);
        this.refreshBar.setVisibility(0);
        this.emptyView.setVisibility(8);
        this.contentLayout.setVisibility(8);
    }

    private void showListState() {
        this.loadingBar.setVisibility(8);
        this.refreshBar.setVisibility(8);
        this.emptyView.setVisibility(8);
        this.contentLayout.setVisibility(0);
        // When the list appears, it scrolls to and marks the currently playing song.
        getLocationViewDeleagate().locate(this.adapter.getItems(), true, true);
    }

    private void showEmptyState() {
        this.loadingBar.setVisibility(8);
        this.refreshBar.setVisibility(8);
        this.emptyView.setVisibility(0);
        this.contentLayout.setVisibility(8);
        // The location button is hidden whenever the list is empty.
        getLocationViewDeleagate().hide();
    }

    private void notifyAdapterChanged() {
        NewSongSelectAdapter newSongSelectAdapter = this.adapter;
        if (newSongSelectAdapter != null) {
            newSongSelectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles three buttons: the favorite bars, play-all and download-all. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_floater_view_bar_all_favorite) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.FAVORITE_ALL_CLICK));
            // A logged-out user is sent to login. The flag and the registered playlist name let
            // the cloud_music_saved broadcast finish the favorite afterwards.
            if (UserVipHelper.getLoginUserId() == 0L) {
                KGSystemUtil.startLoginFragment(getContext(), true, false);
                this.loginPending = true;
                CloudPlaylistManager.registerPlaylistToFav(this.playlistName);
                return;
            }
            collectToFavorite();
        } else if (id == R.id.bill_detail_btn_play) {
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(1001);
                return;
            }
            // In random play mode the start index comes from CommonUtils.randomExcept, given the
            // data count and lastPlayedPosition. In every other mode playback starts at index 0.
            playWithAnimation(PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM ? CommonUtils.randomExcept(this.adapter.getDataCount(), this.lastPlayedPosition) : 0, v);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAY_ALL_CLICK).setSource(getSourcePath()));
        } else if (id == R.id.bill_detail_btn_down) {
            // Quick repeated taps are ignored before the network check.
            if (FeeChecker.isFastDoubleClick()) {
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.no_network);
                return;
            }
            NewSongSelectAdapter newSongSelectAdapter = this.adapter;
            // The whole list is downloaded (download-all button); the click is tracked either way.
            if (!(newSongSelectAdapter == null || newSongSelectAdapter.getItems() == null || this.adapter.getItems().size() <= 0)) {
                String savePath = SDcardManager.resolvePath("/viper/down_c/default/");
                int selCount = this.adapter.getItems().size();
                KGMusicForUI[] items = new KGMusicForUI[selCount];
                for (int i = 0; i < selCount; i++) {
                    items[i] = (KGMusicForUI) this.adapter.getItems().get(i);
                    // Every item is tagged with from code 10013 before the batch download,
                    // matching the single-download menu items.
                    items[i].setFromCode(10013);
                }
                downloadMusicWithSelector(items, savePath);
            }
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.DOWNLOAD_ALL_CLICK).setSource(getSourcePath()));
        }
    }

    /**
     * Playback, the lastPlayedPosition update and the list redraw all wait for the fly animation
     * to finish.
     */
    private void playWithAnimation(int playPosition, View animationBaseView) {
        FlyAnimationUtil.flyFromViewPosition(getContext(), animationBaseView, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                NewSongSelectHistoryListFragment.this.playFromIndex(playPosition);
                NewSongSelectHistoryListFragment.this.lastPlayedPosition = playPosition;
                NewSongSelectHistoryListFragment.this.notifyListChanged();
            }
        });
    }

    /**
     * playAll runs on a TaskExecutor thread, using the adapter's item list, the source position of
     * the given index and favPlaylist's id.
     */
    private void playFromIndex(final int playPosition) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceUtil.playAll(NewSongSelectHistoryListFragment.this.getApplicationContext(), NewSongSelectHistoryListFragment.this.adapter.getItems(), NewSongSelectHistoryListFragment.this.adapter.toSourcePosition(playPosition), NewSongSelectHistoryListFragment.this.favPlaylist.getPlaylistId(), NewSongSelectHistoryListFragment.this.getPagePath(), NewSongSelectHistoryListFragment.this.getContext().getMusicFeesDelegate());
            }
        });
    }

    private void notifyListChanged() {
        notifyDataSetChanged(this.adapter);
    }

    @Override
    public void onLocationClick(View v) {
        getLocationViewDeleagate().locate(this.adapter.getItems(), true, true, true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll state 0 is the idle state; any other state marks the list as scrolling. The
        // location button is updated on every state change.
        if (scrollState == 0) {
            this.locationHelper.setScrolling(false);
        } else {
            this.locationHelper.setScrolling(true);
        }
        getLocationViewDeleagate().updateLocation(this.adapter.getItems());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Replaces the adapter's contents, then refreshes the favorite status and the list state. A
     * null or empty list shows the empty view instead, and a null adapter does nothing.
     * removeDeletedItems passes musicList itself.
     */
    public void setHistoryList(List<KGMusicForUI> inputList) {
        NewSongSelectAdapter newSongSelectAdapter = this.adapter;
        if (newSongSelectAdapter != null) {
            if (inputList == null || inputList.size() == 0) {
                showEmptyState();
                return;
            }
            newSongSelectAdapter.clearItems();
            this.adapter.addItems(inputList);
            this.adapter.notifyDataSetChanged();
            updateFavStatus(this.playlistName);
            updateListState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregisterReceiver(this.actionReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any network change redraws the list, so rows that depend on the network state are shown
     * again.
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        NewSongSelectAdapter newSongSelectAdapter = this.adapter;
        if (newSongSelectAdapter != null) {
            newSongSelectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If the cloud copy exists, only songs not already in it are uploaded. If every song is
     * already there, success is reported after 250 ms. If there is no copy yet, a new playlist is
     * created with every item in musicList. An empty adapter only shows a toast.
     */
    protected void collectToFavorite() {
        if (this.adapter != null && this.adapter.getCount() > 0) {
            Playlist favList = KGPlayListDao.getPlaylistByName("高潮挑歌历史", 2);
            if (favList != null) {
                // Only songs not yet in the favorite copy are uploaded
                List listSong = new ArrayList<>();
                for (int i = 0; i < this.playlistMusics.size(); i++) {
                    // Index i of playlistMusics is used to pick musicList item i, so both lists
                    // must be aligned and the same length.
                    if (!PlaylistSongDao.hasSong(this.playlistMusics.get(i).getFileId(), favList.getPlaylistId())) {
                        listSong.add(this.musicList.get(i));
                    }
                }
                if (listSong.size() == 0) {
                    // Posted to uiHandler 250 ms later. It marks the bar favorited, shows the
                    // success toast and writes -1 to the preference, just as the favorite-success
                    // broadcast does.
                    this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NewSongSelectHistoryListFragment.this.updateFavBarByCount(NewSongSelectHistoryListFragment.this.favPlaylist.getPlaylistId());
                            CustomToast.showIconToastById(KGCommonApplication.getContext(), R.drawable.common_toast_favorite, R.string.kg_collect_playlist_success, 0).show();
                            PreferenceUtils.putInt(NewSongSelectHistoryListFragment.this.getActivity(), "high_listen_fav", -1);
                        }
                    }, 250L);
                    return;
                }
                // The model carries the success tip text, and setHideTip(false) keeps the tip
                // shown.
                CloudMusicModel model = new CloudMusicModel(true, true, getContext().getString(R.string.kg_collect_playlist_success), "", false);
                model.setHideTip(false);
                CloudFavoriteTool.getInstance().addToPlaylist(true, listSong, favList, model, getContext().getMusicFeesDelegate());
                return;
            }
            Playlist newPlaylist = new Playlist();
            newPlaylist.setName(this.playlistName);
            newPlaylist.setPlayMode(1);
            newPlaylist.setListType(2);
            newPlaylist.setMediaType(0);
            CloudMusicModel collectModel = new CloudMusicModel();
            collectModel.setTipText(getContext().getString(R.string.kg_collect_playlist_success));
            collectModel.setAppendMode(true);
            collectModel.setCollectFlag(true);
            collectModel.setHideTip(false);
            collectModel.setExtra("");
            collectModel.setSelectionMode(MusicActionTask.SelectionMode.ALl);
            CloudFavoriteTool.getInstance().favoriteSongs(this.musicList, newPlaylist, collectModel, getActivity(), getContext().getMusicFeesDelegate());
            return;
        }
        showToast(R.string.all_favorite_song_is_empty);
    }

    /**
     * Callers pass a playlist id or 0 here. A value of 0 or less, or a logged-out user, shows the
     * clickable favorite button on both bars.
     */
    public void updateFavBarByCount(int favCount) {
        if (favCount <= 0 || UserVipHelper.getLoginUserId() <= 0) {
            this.favoriteImageButton.setVisibility(0);
            this.favoriteText.setVisibility(8);
            this.favoriteBar.setClickable(true);
            this.favoriteImageButtonTop.setVisibility(0);
            this.favoriteTextTop.setVisibility(8);
            this.favoriteBarTop.setClickable(true);
            return;
        }
        this.favoriteImageButton.setVisibility(8);
        this.favoriteText.setVisibility(0);
        this.favoriteBar.setClickable(false);
        this.favoriteImageButtonTop.setVisibility(8);
        this.favoriteTextTop.setVisibility(0);
        this.favoriteBarTop.setClickable(false);
    }

    @Override
    public void deleteSelectedIndexes(int[] indexes) {
        // Builds one row per selected index, taking each mix id from playlistMusics at the same
        // index. Passing favPlaylist makes the dialog use the formatted count message.
        List<KGPlaylistMusic> delPlaylistMusic = new ArrayList<>(indexes.length);
        this.deleteIndexes = indexes;
        int length = indexes.length;
        int i = 0;
        while (i < length) {
            KGPlaylistMusic temp = KGPlaylistMusic.fromSong(KGSong.fromMusicForUI((KGMusicForUI) this.adapter.getItem(indexes[i])));
            temp.setMixId(this.playlistMusics.get(indexes[i]).getFileId());
            delPlaylistMusic.add(temp);
            i++;
        }
        Playlist deleteFrom = this.favPlaylist;
        showDeleteConfirm(delPlaylistMusic, deleteFrom, deleteFrom.getPlaylistId(), null);
    }

    /**
     * Shows a delete dialog attached to the parent activity when there is one. With a playlist,
     * the message is formatted with the row count and the page name; with a null playlist,
     * confirmSrc is shown instead.
     */
    private void showDeleteConfirm(final List<KGPlaylistMusic> mDelPlaylistMusic, final Playlist mDeleteFromPlaylist, final long mPlayListSrcId, String confirmSrc) {
        MessageDialog mDeleteConfirmDialog = new MessageDialog(getActivity().getParent() == null ? getActivity() : getActivity().getParent());
        mDeleteConfirmDialog.setTitle(getActivity().getString(R.string.kg_pop_delete_audio));
        String string = getActivity().getString(R.string.kg_dialog_delete_edit_title, new Object[]{Integer.valueOf(mDelPlaylistMusic.size()), "挑歌历史"});
        if (mDeleteFromPlaylist == null) {
            string = confirmSrc;
        }
        mDeleteConfirmDialog.setMessage(string);
        mDeleteConfirmDialog.setNegativeText("取消");
        mDeleteConfirmDialog.setPositiveText("确定");
        mDeleteConfirmDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onPositiveClick() {
                int result = 0;
                // With a playlist, every row id is deleted from it. With a null playlist, only the
                // first row is deleted, using mPlayListSrcId.
                if (mDeleteFromPlaylist != null) {
                    long[] songids = new long[mDelPlaylistMusic.size()];
                    // Fills the ids from the last index down to 0, so the array keeps the same
                    // order as the list.
                    for (int i1 = mDelPlaylistMusic.size() - 1; i1 > -1; i1--) {
                        songids[i1] = ((KGPlaylistMusic) mDelPlaylistMusic.get(i1)).getFileId();
                    }
                    result = PlaylistSongDao.deleteSongsByIds((long) mDeleteFromPlaylist.getPlaylistId(), songids);
                } else {
                    result = PlaylistSongDao.deleteSongsByIds(mPlayListSrcId, new long[]{((KGPlaylistMusic) mDelPlaylistMusic.get(0)).getFileId()});
                }
                // On success, work message 4 drops the rows from the lists, and the preference is
                // set to 1 so the list reads as not favorited. Edit mode is exited whether or not
                // the delete succeeded.
                if (result > 0) {
                    Message msg = NewSongSelectHistoryListFragment.this.workHandler.obtainMessage(4);
                    NewSongSelectHistoryListFragment.this.workHandler.sendMessage(msg);
                    ToastUtils.show(NewSongSelectHistoryListFragment.this.getActivity(), NewSongSelectHistoryListFragment.this.getActivity().getString(R.string.kg_tip_cancelfromplaylist_success));
                    PreferenceUtils.putInt(NewSongSelectHistoryListFragment.this.getActivity(), "high_listen_fav", 1);
                    NewSongSelectHistoryListFragment.this.updateFavBarByCount(0);
                } else {
                    ToastUtils.show(NewSongSelectHistoryListFragment.this.getActivity(), "删除歌曲失败");
                }
                NewSongSelectHistoryListFragment.this.getListDelegate().getEditModeDelegate().exitEditMode();
            }

            @Override
            public void onNegativeClick() {
            }
        });
        mDeleteConfirmDialog.show();
    }

    public void removeDeletedItems() {
        int delCount = 0;
        // Each earlier removal shifts later positions down by one. For example, deleteIndexes 1,
        // 3, 4 remove positions 1, 2 and 2, which is correct only when the indexes are in
        // ascending order.
        for (int i : this.deleteIndexes) {
            // Earlier removals shift the later positions down
            int pos = i - delCount;
            if (DebugLog.enabled) {
                DebugLog.log("dev log 删除歌曲pos：" + pos);
            }
            this.musicList.remove(pos);
            this.playlistMusics.remove(pos);
            delCount++;
        }
        // Runs on the work thread when called from message 4, so the adapter refresh is posted to
        // the UI thread.
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                NewSongSelectHistoryListFragment.this.setHistoryList(NewSongSelectHistoryListFragment.this.musicList);
            }
        });
    }

    @Override
    public int getThisPage() {
        // Returns the fixed page id 42 for this page.
        return 42;
    }
}
