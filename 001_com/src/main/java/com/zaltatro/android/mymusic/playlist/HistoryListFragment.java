/*
 * Shows the recent-play song list: a worker-looper handler reads recent-play rows, joins them with
 * file and song records, drops duplicates by song id, sorts by last play time, caps the list at
 * 100 rows and keeps the result in historyFiles. A second handler, bound to the fragment's
 * constructing thread, copies historyFiles into the adapter, starts a fee query and updates the
 * song count, VIP banner and location view. File scans run afterwards on an Rx thread in batches
 * of 20 and ask that handler to rebind. A local broadcast receiver and EventBus handlers react to
 * playback, download, delete and VIP changes, mostly by queueing another load. Loading starts in
 * onFragmentInit, before onActivityCreated builds the adapter, so a refresh that arrives first is
 * held in pendingLoad and replayed once the adapter exists.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.a.ParamStatReport;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate2.EditModeCallback;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate.LocationViewHost;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate.RecyclerViewCallback;
import com.zaltatro.android.common.entity.ExtraInfo;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.PlaylistEntry;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mymusic.model2.PlaylistChangedEvent;
import com.zaltatro.android.netmusic.accompaniment.DatabaseUrlStore;
import com.zaltatro.android.netmusic.accompaniment.MusicUrlCache;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.event.VipInfoUpdateEvent;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicimg.AlbumCoverLoader;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.feesmgr.proxy.FeeProxy;
import com.zaltatro.framework.musicfees.feesmgr.FeesQueryManager.QueryCallback;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.musicfees.task.ringtone.RingtoneSetter;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.scan.ScanResultApplier;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.metadata.SongInfoLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.hw.app.fragment.repo.adapter.FavSongDecoration;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements View.OnClickListener for the header buttons and LocationViewHost so the location
 * delegate can ask for the list container and row count.
 */
public class HistoryListFragment extends HistoryBaseFragment implements View.OnClickListener, LocationViewHost {
    /**
     * Static, so it is shared by every instance; the refresh handler and refreshContent set it
     * true when the adapter holds no rows and false otherwise.
     */
    public static boolean listEmpty = true;
    private RelativeLayout vipBuyLayout;
    private View vipEmptyView;
    private LinearLayout vipBuyRightLayout;
    private TextView vipBuyDecText;
    private ImageView vipBuyArrow;
    private TextView vipBuyText;
    private View editModeButton;
    private View footerView;
    public TextView songCountText;
    /**
     * Built in onActivityCreated around the recycler view and adapter; the scroll listener flips
     * its scrolling flag as the scroll state changes.
     */
    private LocationViewDelegate.ListHelper locationHelper;
    private KGRecentListAdapter adapter;
    private View loadingBar;
    private View contentView;
    /**
     * Bound to getWorkLooper() in onFragmentInit and used for every database query here, so it
     * must exist before requestLoad is first called.
     */
    private WorkHandler workHandler;
    /**
     * Holds only the most recent scan subscription; each scanAndAddFiles call overwrites it, and
     * onDestroyView unsubscribes whatever it holds at that point.
     */
    private Subscription subscription;
    /**
     * Used as the fallback source name for rows that have none and as the last segment of the KTV
     * record path.
     */
    private final String recentPlayTitle = "\u6700\u8fd1\u64ad\u653e";
    /**
     * Result of the last query. The worker thread replaces it as a whole, the UI refresh copies it
     * into the adapter, and the merge path of queryHistoryList starts from a copy of it.
     */
    private List<KGFileForUI> historyFiles = new ArrayList<KGFileForUI>();
    private String sourceTitle = null;
    /**
     * Records the adapter position of the last item click.
     */
    private int selectedPosition = -1;
    // -Integer.MAX_VALUE marks "no pending file id"
    private long pendingFileId = -Integer.MAX_VALUE;
    /**
     * Set by the delete_audio_over broadcast; the next merge-mode query removes the songs stored
     * in VariableStore slot 10056 from the list and then clears this flag.
     */
    private boolean audioDeleted = false;
    /**
     * Filled from the music_hash_updated broadcast; together with existSameMusic it chooses which
     * query mode the broadcast requests, and resetPendingState clears it after a query.
     */
    private boolean existInHistory = false;
    /**
     * When true, every row built in that query takes lastPlayTime instead of its table time, and
     * the result is re-sorted even if no row was added.
     */
    private boolean existSameMusic = false;
    /**
     * Set when the refresh message arrives while adapter is still null; onActivityCreated sees it
     * and sends the refresh again.
     */
    private boolean pendingLoad = false;
    /**
     * Last play time from the music_hash_updated broadcast, used only while existSameMusic is set;
     * resetPendingState sets it back to 0.
     */
    private long lastPlayTime = 0;
    /**
     * Set by an item click so that the next metachanged broadcast only rebinds rows instead of
     * relocating the list; that broadcast then clears it.
     */
    private boolean pendingMetaRefresh = false;
    /**
     * Makes sure the stat report in the refresh handler is sent once per fragment instance.
     */
    private boolean reportedStat = false;
    /**
     * Starts at -1 so that the first press of play-all always gets past the two-second throttle.
     */
    private long lastPlayClickTime = -1;
    /**
     * Positions queued by the play-later menu. The first message 1 after an animation drains them
     * all, so overlapping animations can find the list already empty.
     */
    private List<Integer> playLaterPositions = new ArrayList<Integer>();
    /**
     * Count of loaded rows whose fee info has the transfer parameter enabled; it is reset to 0 at
     * the start of each load and again in the fee-query callback.
     */
    private int vipSongCount = 0;
    /**
     * Default Handler, so it runs on the looper of the thread that constructs the fragment;
     * message 1 adds every queued position to the play queue once the fly-in animation has ended.
     */
    private Handler playLaterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                for (Integer pos : HistoryListFragment.this.playLaterPositions) {
                    // Each file is tagged with source type and play-from 1005 before
                    // CloudEncryptUtils and addSong receive it.
                    KGFileForUI file = adapter.getFile(pos);
                    if (file != null) {
                        file.setSourceType(1005);
                        file.setPlayFrom(1005);
                    }
                    CloudEncryptUtils.forceDownloadFile(file);
                    PlaybackServiceUtil.addSong(getContext().getApplicationContext(), file, false, getThisPage() + "", getContext().getMusicFeesDelegate());
                }
                playLaterPositions.clear();
            }
        }
    };
    /**
     * Passed to enableRecyclerViewDelegate; handles row clicks, row menus and menu item choices
     * for this list.
     */
    private RecyclerViewCallback itemListener = new RecyclerViewCallback() {

        @Override
        public void onItemMenu(int id) {
            // The row menu opens only outside edit mode; in edit mode the request is dropped.
            int realPos = id;
            if (!getRecyclerEditModeDelegate().isEditMode()) {
                adapter.showItemMenu(realPos);
            }
        }

        @Override
        public void onItemClick(KGRecyclerView recyclerView, final View v, final int pos, long id) {
            // A position one past the last data row is ignored, and the range check below also
            // drops negative or stale positions.
            if (pos == adapter.getDataCount()) {
                return;
            }
            if (pos >= 0 && pos < adapter.getDatas().size()) {
                UserVipHelper.setPlaySource("\u6700\u8fd1\u64ad\u653e");
                updateSongCount();
                updateCloudStatus();
                KGFile file = adapter.getDatas().get(pos);
                // When the tapped song is already current and the current playlist id is -5L, the
                // same id this fragment passes to playAll, the tap toggles pause and play instead
                // of restarting the list.
                if (PlaybackServiceUtil.isCurrentSong(file)
                        && SettingPreferences.getInstance().getCurrentPlayList() == -5L) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    } else {
                        PlaybackServiceUtil.play();
                    }
                    selectedPosition = pos;
                    pendingMetaRefresh = true;
                    return;
                }

                // 可视区域才有v
                View startView = getRecyclerViewDelegate().getLayoutManager().findViewByPosition(recyclerView.getHeaderViewsCount() + pos);
                if (startView == null) {
                    startView = v;
                }
                // Playback starts only when the fly animation finishes; the list is read again at
                // that moment, so pos indexes whatever the adapter holds by then.
                FlyAnimationUtil.flyFromViewPosition(getContext(), startView, new FlyAnimationUtil.AnimationCallback() {

                    @Override
                    public void onAnimationFinished() {
                        // Every row of the adapter is passed to playAll so that playback continues
                        // through the whole history, starting at the tapped row.
                        List<KGFileForUI> list = adapter.getDatas();
                        KGFile[] fileList = new KGFile[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            fileList[i] = list.get(i);
                            // The adapter's own objects are changed in place, so the rows keep
                            // source type and play-from 1005 after playback starts.
                            fileList[i].setSourceType(1005);
                            fileList[i].setPlayFrom(1005);
                        }
                        CloudEncryptUtils.forceDownloadFiles(fileList);
                        PlaybackServiceUtil.playAll(getContext(), fileList,
                                pos, -5L, getThisPage() + "", getContext().getMusicFeesDelegate());
                    }
                });
                // Set right after the animation is scheduled, so the metachanged broadcast caused
                // by this play only rebinds the rows.
                selectedPosition = pos;
                pendingMetaRefresh = true;
            }
        }

        // Checks network, then login, then the file, stopping at the first failure. It uses the
        // stored local music for the file id or builds a minimal one. Without an accompaniment
        // hash it shows a progress dialog and sends message 32 to the worker, whose result comes
        // back as uiHandler message 30; otherwise it opens the KTV recorder at once.
        private void launchKtv(KGFileForUI kgFileForUI) {
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                showToast(R.string.no_network);
                return;
            }
            if (LoginManager.isLoggedIn() == false) {
                KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), false);
                return;
            }
            if (kgFileForUI == null) {
                showToast("\u6682\u4e0d\u80fdk\u6b4c");
                return;
            }
            final LocalMusic localMusic = LocalMusicDao.getSortedLocalMusicByFileId(kgFileForUI.getFileId());
            // LocalMusicDao may return null for a file that has no local record, in which case
            // song id, duration and name are copied from the row.
            LocalMusic res = localMusic;
            if (res == null) {
                res = new LocalMusic();
                res.setSongId(kgFileForUI.getMusic().getSongId());
                res.setDuration(kgFileForUI.getDuration());
                res.setSongName(kgFileForUI.getSongName());
            }
            if (TextUtils.isEmpty(res.getAccompanimentHash())) {
                showProgressDialog();
                // The LocalMusic travels as the message object, and updateLocalMusicInfo fills in
                // its accompaniment hash on the worker thread.
                workHandler.obtainMessage(32, 0, 0, res).sendToTarget();
            } else {
                // The record path is the source path followed by the recent-play title, the same
                // path that uiHandler message 30 builds.
                InterviewLauncher.startKtvRecord(kgFileForUI.getSingerName(), kgFileForUI.getAlbumName(), kgFileForUI.getHash(), getActivity(), "ktv_ting_lastplay_gorecord",
                        MediaPathConstants.newPathBuilder().addSegment(getSourcePath()).addSegment(HistoryListFragment.this.recentPlayTitle).toString());
            }
        }

        @Override
        public boolean isItemDisabled(int position) {
            // No row is ever reported as disabled.
            return false;
        }

        // Reports the menu index, sets the play source and then acts on the menu id. Most branches
        // use kgFileForUI as fetched for the position without a null check.
        @Override
        public void onMenuItemClick(MenuItem item, int itemPostion, View v) {
            final int realPos = itemPostion;
            final KGFileForUI kgFileForUI = adapter.getFile(realPos);
            ClickEventTrace
                    .reportMenuIndex(item.getItemId(), getContext(), 9);
            UserVipHelper.setPlaySource("\u6700\u8fd1\u64ad\u653e");
            switch (item.getItemId()) {
                // All three ids share the download path; only the single-buy id passes true as the
                // last argument, and the song is tagged with fee type 10014 first.
                case R.id.pop_rightmenu_download_fee:
                case R.id.pop_rightmenu_download:// 下载
                case R.id.pop_rightmenu_single_buy:
                    if (kgFileForUI != null && kgFileForUI.getMusic() != null)
                        kgFileForUI.getMusic().setSourceType(1005);
                    UserVipHelper.setPlaySource("\u6700\u8fd1\u64ad\u653e");
                    KGFileForUI kgFileForUIParam = kgFileForUI;
                    kgFileForUIParam.getMusic().setFeeType(10014);
                    // The download folder is resolved through SDcardManager from a fixed relative
                    // path.
                    String path = SDcardManager.resolvePath("/viper/down_c/default/");
                    downloadMusicWithSelector(kgFileForUIParam.getMusic(), path, item.getItemId() == R.id.pop_rightmenu_single_buy);
                    break;
                case R.id.pop_rightmenu_fav://收藏
                    // A cloud-drive song that has not been downloaded is rejected with a toast,
                    // and no favourite is added.
                    if (MusicCloudManager.getInstance().isCloudMusicEntity(kgFileForUI.getMusic())) {
                        if (!kgFileForUI.isDownloaded()) {
                            ToastUtils.showToast(KGApplication.getContext(), "收藏失败，云盘歌曲需下载完成后才可收藏");
                            break;
                        }
                    }

                    MyFavUtils.getInstance().addFavorite(getPageKey(), kgFileForUI.getMusic(), "HistoryListFragment", getContext().getMusicFeesDelegate());
                    break;
                case R.id.pop_rightmenu_playlater:// 飞入动画
                    // The position is queued before the animation starts; playLaterHandler reads
                    // it only after the animation finishes.
                    playLaterPositions.add(realPos);
                    FlyAnimationUtil.flyInToPlaylist(getContext(), v, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            playLaterHandler.sendEmptyMessage(1);
                        }
                    });
                    break;
                case R.id.pop_rightmenu_addto:
                    // Cloud-drive songs must be downloaded first, the same rule as for favourites.
                    if (MusicCloudManager.getInstance().isCloudMusicEntity(kgFileForUI.getMusic())) {
                        if (!kgFileForUI.isDownloaded()) {
                            ToastUtils.showToast(KGApplication.getContext(), "收藏失败，云盘歌曲需下载完成后才可收藏");
                            break;
                        }
                    }

                    List<KGMusic> songs = new ArrayList<KGMusic>();
                    songs.add(kgFileForUI.getMusic());
                    // The snapshot is keyed by this class's name; the vip_state_change branch of
                    // actionReceiver looks for that key to reopen the add-to-playlist dialog, then
                    // clears it.
                    SearchResultCache.getInstance().setCachedResult(
                            new SearchResultCache.SearchSnapshot(HistoryListFragment.this.getClass().getName(),
                                    songs));
                    KGSystemUtil.addToPlayList(getContext(), kgFileForUI.getMusic(),
                            -1L, "HistoryListFragment");
                    break;
                case R.id.pop_rightmenu_delete:
                    deleteFile(kgFileForUI);
                    break;
                case R.id.pop_rightmenu_comment:
                    CommentMenuHelper.openComments(HistoryListFragment.this,
                            kgFileForUI.getHashValue(), kgFileForUI.getSongName(), 3, null,
                            "播放展开栏", kgFileForUI);
                    break;
                case R.id.pop_rightmenu_shareto:
                    // Sharing needs a network and a logged-in user; each missing condition shows a
                    // toast or opens login instead.
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.no_network);
                    } else if (!LoginManager.isLoggedIn()) {
                        KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), false);
                    } else {
                        ShareSong ss = ShareSong.fromFile(kgFileForUI);
                        ss.statTab = 25;
                        ss.statSource = "14";
                        ss.statExtra = "1";
                        ShareHelper.shareSongTo(getContext(), ss, null);
                    }
                    break;
                case R.id.pop_rightmenu_mv:
                    try {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                                EasyTraceIds.MV_PLAY).withType(9));
                        // An identifier equal to the fixed string below is replaced with an empty
                        // string before it is passed on to playback.
                        String identifier = getIdentifier();
                        if (!TextUtils.isEmpty(identifier) && identifier.equals("\u672a\u77e5\u6765\u6e90")) {
                            identifier = "";
                        }
                        MvPlaybackHelper mvPlaybackHelper = new MvPlaybackHelper(HistoryListFragment.this);
                        if (kgFileForUI != null) {
                            // A single-item MV list is built from the row's names, MV hash and mix
                            // id; any exception in this branch is printed and the branch ends.
                            ArrayList<MV> mvList = new ArrayList<MV>();
                            MV mv = new MV(getSourcePath());
                            mv.setName(kgFileForUI.getAlbumName());
                            mv.setSinger(kgFileForUI.getSingerName());
                            mv.setMvHash(kgFileForUI.getMusic().getMvHash());
                            mv.setMixId(kgFileForUI.getMusic().getMixId());
                            mv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(mv.getHash()));
                            mvList.add(mv);
                            mvPlaybackHelper.playMvListWithQueue(mvList, getSourcePath(), 0, identifier, 2);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
                case R.id.pop_rightmenu_transfer://传歌
                    if (DebugLog.enabled) {
                        DebugLog.debug("Enter", "transfer");
                    }
                    // Transfer needs a mounted SD card. The plugin module is loaded and the
                    // transfer screen class is resolved by name; any failure resets the module
                    // loader. The activity starts only for a non-null row.
                    if (!DisplayUtils.hasSDCard()) {
                        HistoryListFragment.this.showToast("SD卡未挂载,暂不能用传歌功能");
                        break;
                    }
                    try {
                        FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.TRANSFER);
                        Class transFerClass = Class.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
                        Intent intent = new Intent(getApplicationContext(), transFerClass);
                        if (kgFileForUI != null) {
                            intent.putExtra("songFileId", kgFileForUI.getFileId());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
                    }
                    break;
                case R.id.pop_rightmenu_info:// 歌曲信息
                    ConfirmDialogHelper.showScannedMusicConfirmDialog(
                            kgFileForUI.getMusic(), HistoryListFragment.this);
                    break;
                case R.id.pop_rightmenu_accom:
                    launchKtv(kgFileForUI);
                    break;
                case R.id.pop_rightmenu_setring:// 设为铃声
                    new RingtoneSetter<>(HistoryListFragment.this, getContext().getMusicFeesDelegate(), kgFileForUI).setRingtoneForLocal();
                    break;
            }
        }

    };

    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
        workHandler = new WorkHandler(getWorkLooper());
        // onActivityCreated builds the same title again from the activity context.
        sourceTitle = KGCommonApplication.getContext().getString(R.string.recent_play) + "/" + "\u5355\u66f2";
        enableRxLifeDelegate();
        requestLoad(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicUrlCache.register(HistoryListFragment.this.getClass().getName(), new DatabaseUrlStore());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicUrlCache.unregister(HistoryListFragment.this.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_history_list_activity, container, false);
    }

    /**
     * Null rows are ignored. A song with hash, audio id and file key is built and handed to
     * deleteAudio together with the title from the "title_key" argument. No row is removed here;
     * the list changes only when a later load runs.
     */
    private void deleteFile(KGFileForUI file) {
        if (file == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("mTitle", getArguments().getString("title_key"));
        KGSong song = new KGSong("\u672a\u77e5\u6765\u6e90");
        song.setHash(file.getHash());
        song.setAudioId(file.getSongId());
        song.setFileKey(file.getFileKey());
        KGSystemUtil.deleteAudio(getActivity(), song, 7, intent);
    }

    /**
     * The recycler view delegate must be enabled before the scroll listener is attached, because
     * getRecyclerViewDelegate() returns it. The listener uses locationHelper and adapter, which
     * are created later in onActivityCreated and are only read once a scroll happens.
     */
    private void enableDelegates() {
        enablePlayModeDelegate();
        enableRecyclerViewDelegate(itemListener);
        enableRecyclerEditModeDelegate(new EditModeCallback() {

            @Override
            public void onTitleChanged(String title) {
            }

            @Override
            public void onSelectAllChanged(boolean selectedAll) {
            }

            @Override
            public void onToggle() {
            }

            @Override
            public void onExit() {
                // On leaving edit mode the location view is hidden if it is showing.
                if (getLocationViewDeleagate() != null && !getLocationViewDeleagate().isHidden()) {
                    getLocationViewDeleagate().hide();
                }
            }

            @Override
            public void onDownload(KGSong[] songs, String title) {
                UserVipHelper.setPlaySource("\u6700\u8fd1\u64ad\u653e");
            }
        });
        enableSongSourceDelegate();
        getRecyclerViewDelegate().getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only outside edit mode does the scroll state move the location helper between
                // scrolling and idle and refresh the location marker against the current rows.
                if (!getRecyclerEditModeDelegate().isEditMode()) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //设置不滚动
                        locationHelper.setScrolling(false);
                    } else {
                        locationHelper.setScrolling(true);
                    }
                    getLocationViewDeleagate().updateLocation(adapter.getDatas());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment for the onEventMainThread handlers below; onDestroyView
        // unregisters it from EventBus.getDefault().
        EventBusKeys.register(getActivity().getClassLoader(), getActivity().getClass().getName(), this);
        enableDelegates();
        initDelegates();
        sourceTitle = getContext().getString(R.string.recent_play) + "/" + "\u5355\u66f2";
        registerForContextMenu(getRecyclerViewDelegate().getRecyclerView());
        getRecyclerViewDelegate().getRecyclerView().addItemDecoration(new FavSongDecoration(DisplayUtils.dpToPx(5.0F)));

        // Local broadcasts handled by actionReceiver; onDestroyView unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.listchanged");
        intentFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        intentFilter.addAction("com.zaltatro.viper.download.clear_history_list");
        intentFilter.addAction("com.zaltatro.viper.delete_audio_over");
        intentFilter.addAction("com.zaltatro.viper.action.download_complete");
        intentFilter.addAction("com.zaltatro.viper.action.cache_complete");
        intentFilter.addAction("com.zaltatro.viper.refresh_history_num");
        intentFilter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        intentFilter.addAction("com.zaltatro.viper.song.change.name.success");
        intentFilter.addAction("com.zaltatro.android.music.music_hash_updated");
        intentFilter.addAction("com.zaltatro.viper.action.local_audio_change");
        intentFilter.addAction("com.zaltatro.viper.action.cache_complete");
        intentFilter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("com.zaltatro.viper.clear_song_cache");
        intentFilter.addAction("com.zaltatro.viper.action.vip_state_change");
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        BroadcastUtils.registerLocal(actionReceiver, intentFilter);

        vipBuyLayout = (RelativeLayout) findViewById(R.id.viper_vip_buy_layout);
        vipEmptyView = findViewById(R.id.viper_vip_empty_view);
        vipBuyRightLayout = (LinearLayout) findViewById(R.id.viper_vip_buy_right_layout);
        // The right side of the VIP banner opens the play coupon page with empty extra values.
        vipBuyRightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ViperUtils.openPlayCoupon(HistoryListFragment.this.getContext(), "", "");
            }
        });
        vipBuyDecText = (TextView) findViewById(R.id.viper_vip_buy_dec);
        vipBuyArrow = (ImageView) findViewById(R.id.viper_vip_buy_arrow);
        vipBuyText = (TextView) findViewById(R.id.viper_vip_buy_text);

        editModeButton = getView().findViewById(R.id.list_common_bar_header_editmode);
        editModeButton.setOnClickListener(HistoryListFragment.this);

        // Inflated with no parent and added as the list footer; it stays hidden until
        // updateSongCount shows it with the count.
        footerView = getContext().getLayoutInflater().inflate(R.layout.playlist_list_foot, null);
        songCountText = (TextView) footerView.findViewById(R.id.list_size_text);
        addListFooter();
        footerView.setVisibility(View.GONE);
        loadingBar = findViewById(R.id.loading_bar);
        contentView = findViewById(R.id.content);
        // Starts with no data; the row's delete action goes through deleteFile just like the menu
        // item.
        adapter = new KGRecentListAdapter(this, null, new Action1<KGFileForUI>() {
            @Override
            public void call(KGFileForUI item) {
                deleteFile(item);
            }
        });
        // Keeps the header bar and edit mode in step with emptiness; onDestroyView unregisters it.
        adapter.registerAdapterDataObserver(emptyObserver);
        locationHelper = new LocationViewDelegate.ListHelper(getRecyclerViewDelegate().getRecyclerView(), adapter);
        enableLocationViewDeleagate(locationHelper, this, 6);
        getLocationViewDeleagate().init();
        getRecyclerViewDelegate().setAdapter(adapter);

        View playAll = findViewById(R.id.local_music_play_btn);
        playAll.setVisibility(View.VISIBLE);
        playAll.setOnClickListener(this);

        // Replays a refresh that the UI handler dropped because the adapter did not yet exist.
        if (pendingLoad) {
            pendingLoad = false;
            uiHandler.sendEmptyMessage(refreshMessage);
        }
        showLoadingView();
    }

    /**
     * The banner and its spacer show only when the user's VIP status is not valid and at least one
     * loaded song counts toward vipSongCount. With 3 such songs and no valid VIP, both become
     * visible and the text is filled in; with a valid VIP both are hidden whatever the count.
     */
    private void updateVipBuyVisibility() {
        final int visibility = (!UserVipHelper.isVipValid() && vipSongCount > 0) ? View.VISIBLE
                : View.GONE;
        vipBuyLayout.setVisibility(visibility);
        vipEmptyView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            updateVipBuyText();
        }
    }

    private void updateVipBuyText() {
        // The description always shows vipSongCount. A logged-in user with getInt104() not equal
        // to 1 gets the price text from getInt105() in the buy colour; everyone else gets the
        // fixed text in the description colour.
        vipBuyDecText.setText(getString(R.string.viper_vip_song_count, vipSongCount));
        if (UserVipHelper.getInt104() != 1 && UserVipHelper.hasLoginUser()) {
            vipBuyText.setText(getString(R.string.viper_vip_buy_with_welfare_price, UserVipHelper.getInt105()));
            vipBuyText.setTextColor(getResources().getColor(R.color.viper_vip_buy_text_color));
            vipBuyArrow.setColorFilter(getResources().getColor(R.color.viper_vip_buy_text_color));
        } else {
            vipBuyText.setText("开通会员");
            vipBuyText.setTextColor(getResources().getColor(R.color.viper_vip_buy_dec_color));
            vipBuyArrow.setColorFilter(getResources().getColor(R.color.viper_vip_buy_dec_color));
        }
    }

    public void onEventMainThread(VipInfoUpdateEvent event) { //会员状态改变
        // Only events whose message equals UPDATE_EVENT_NAME refresh the banner.
        if (VipInfoUpdateEvent.UPDATE_EVENT_NAME.equals(event.message)) {
            updateVipBuyVisibility();
        }
    }

    /**
     * Hides the content while a load is pending; showListState reverses this.
     */
    public void showLoadingView() {
        loadingBar.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        scrollToPosition(8);
    }

    public void showListState() {
        loadingBar.setVisibility(View.GONE);
        // An empty adapter keeps the content hidden after loading, so only the empty state shows.
        if (adapter != null && adapter.getDataCount() == 0) {
            scrollToPosition(0);
            contentView.setVisibility(View.GONE);
        } else {
            scrollToPosition(8);
            contentView.setVisibility(View.VISIBLE);
        }
        KGRecentListAdapter kgRecentListAdapter = adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateSongCount() {
        // Every count update also calls showListState, which ends the loading view. With 12 rows
        // the footer shows a count of 12.
        showListState();
        if (null != footerView) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (null != songCountText) {
            int count = adapter.getDataCount();
            songCountText.setText("共有" + count + "首歌曲");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) {
            adapter.clearEditState();
            adapter.unregisterAdapterDataObserver(emptyObserver);
        }

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
        BroadcastUtils.unregisterReceiver(actionReceiver);
        uiHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
    }

    public void onEventMainThread(NetworkChangeEvent event) {
        // Rows can be selected only while the IP is not forbidden, and the list is rebound to show
        // the change.
        if (adapter != null) {
            adapter.setSelectable(!IpCheckHelper.isIpForbidden());
            getRecyclerViewDelegate().notifyDataChanged(adapter);
        }
    }

    /**
     * Used from the worker thread and from receiver branches; adapter changes are posted to the
     * activity's UI thread, so getActivity() must still return the activity.
     */
    private void refreshListOnUi() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adapter.setSelectable(!IpCheckHelper.isIpForbidden());
                getRecyclerViewDelegate().notifyDataChanged(adapter);
            }
        });
    }

    @Override
    public View getListContainer() {
        // Returns null until the recycler view delegate has been enabled.
        if (getRecyclerViewDelegate() == null)
            return null;
        else
            return getRecyclerViewDelegate().getRecyclerView();
    }

    @Override
    public int getContentViewId() {
        // Returns the adapter's row count, 0 before the adapter exists; refreshContent and the
        // refresh handler send this number in PlaylistChangedEvent.
        if (adapter == null)
            return 0;
        return adapter.getDataCount();
    }

    @Override
    public void refreshContent() {
        // Clears the recent-play table first, then both in-memory lists. The refresh_history_num
        // broadcast then reaches this fragment's own receiver, which calls requestLoad(true) on
        // the now-empty table.
        RecentPlayDao.clearRecentPlays();
        adapter.getDatas().clear();
        historyFiles.clear();
        getRecyclerViewDelegate().notifyDataChanged(adapter);
        updateSongCount();
        listEmpty = true;
        BroadcastUtils.send(new Intent("com.zaltatro.viper.refresh_history_num"));
        // The count is 0 at this point, because the adapter data was just cleared.
        EventBus.getDefault().post(new PlaylistChangedEvent(0, getContentViewId()));
    }

    @Override
    public void onListLoaded() {
        // A freshly loaded list ends any edit session, because the old selection may point at rows
        // that are gone.
        if (getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().isEditMode()) {
            //退出编辑模式
            getRecyclerEditModeDelegate().exitEditMode();
        }
    }

    private void requestLoad(boolean autoSelect) {
        // Removing the queued load first merges quick requests into one. true leads to the merge
        // query and false to the full query, because the handler inverts the flag.
        workHandler.removeMessages(1);
        Message message = workHandler.obtainMessage(1, autoSelect);
        message.sendToTarget();
    }

    /**
     * Runs on the work looper. Message 1 loads the list, 3 copies audio info onto downloaded rows,
     * 2 applies an accompaniment update and 32 fetches accompaniment info for KTV.
     */
    private class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace: requestLoad(true) makes msg.obj true, so the argument is false and
                    // the merge path runs; a null or false object leads to the full query.
                    vipSongCount = 0;
                    historyFiles = queryHistoryList(msg.obj == null || !(Boolean) msg.obj);
                    if (historyFiles != null && !historyFiles.isEmpty()) {
                        updateCloudStatus();
                        // extract the top item and update those properties of it which are not fetched from database from metadata
                        List<KGFileForUI> tmpList = new ArrayList<KGFileForUI>();
                        // Only the top row is scanned here, at once, so it shows scanned details
                        // on first display; the other rows are handled by the background scan that
                        // queryHistoryList starts.
                        tmpList.add(historyFiles.get(0));
                        ScanResultApplier.applyFileScan(tmpList, false);
                        if (adapter != null) {
                            adapter.updateCheckedStates(tmpList);
                        }

                        for (KGFileForUI kgFile : historyFiles) {
                            // Counts rows whose converted fee info has the transfer parameter
                            // enabled; the banner reads this count.
                            if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(kgFile))) {
                                vipSongCount++;
                            }
                        }
                    }
                    waitForFragmentFirstStart();
                    if (DebugLog.enabled) {
                        DebugLog
                                .info("perf_dev_test1", System.currentTimeMillis() + "");
                    }
                    // The UI refresh is posted only after waitForFragmentFirstStart has returned.
                    uiHandler.sendEmptyMessage(refreshMessage);
                    break;
                case 3:
                    // Only downloaded rows take format, bitrate, sample rate and bit depth, and
                    // only when the service returns info with check type 0.
                    for (KGFileForUI file : historyFiles) {
                        if (file != null && file.isDownloaded()) {
                            AudioInfo info = PlaybackServiceUtil.getAudioInfo(file.getMusic().getHash());
                            if (info != null && info.getCheckType() == 0) {
                                file.getMusic().setMimeType(info.getFormat());
                                file.getMusic().setBitrate(info.getBitrate());
                                file.getMusic().setSampleRate(info.getSampleRate());
                                file.getMusic().setBitDepth(info.getBitDepth());
                            }
                        }
                    }
                    break;
                case 2: {
                    Intent intent = (Intent) msg.obj;
                    if (intent == null) {
                        return;
                    }

                    // A missing sid gives -1 and a missing time gives 0; updateLocalMusicInfo
                    // sends this action without a time, so those updates store 0.
                    long id = intent.getLongExtra("sid", -1);
                    String ahash = intent.getStringExtra("AccompanimentHash");
                    long time = intent.getLongExtra("AccompanimentTime", 0);
                    if (DebugLog.enabled) {
                        DebugLog.debug("accomp_dev", "id: " + id);
                    }

                    boolean isFind = false;
                    // The loop does not stop at the first match, so every row with that song id
                    // gets the hash and time; an exception on one row is printed and the loop goes
                    // on.
                    for (int i = adapter.getDataCount() - 1; i >= 0; i--) {
                        try {
                            if (adapter.getFile(i) == null || adapter.getFile(i).getMusic() == null) {
                                continue;
                            }
                            if (adapter.getFile(i).getMusic().getSongId() == id) {
                                if (DebugLog.enabled) {
                                    DebugLog.debug("accomp_dev", "notify history");
                                }
                                adapter.getFile(i).getMusic().setAccompanimentHash(ahash);
                                adapter.getFile(i).getMusic().setAccompanimentTime(time);
                                isFind = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // The list is rebound on the UI thread only when some row changed.
                    if (isFind) {
                        refreshListOnUi();
                    }
                    break;
                }

                case 32: {
                    LocalMusic music = (LocalMusic) msg.obj;

                    // Blocks this worker while song info is fetched over the network; the same
                    // object comes back with its accompaniment fields filled.
                    music = updateLocalMusicInfo(music);

                    // Any older pending result is dropped, so the UI gets only the latest one.
                    uiHandler.removeMessages(30);
                    uiHandler.obtainMessage(30, music)
                            .sendToTarget();

                }
                break;
            }
        }
    }

    /**
     * For a song id above 0 it fetches extra info and sets the accompaniment hash from
     * info.getLyricsUrl(), or to an empty string when there is no info. It stamps the current time
     * and, if the database update succeeds, broadcasts the hash. A missing or non-positive id
     * sends a different broadcast instead. The argument is changed in place and returned.
     */
    private LocalMusic updateLocalMusicInfo(LocalMusic localMusic) {
        LocalMusic item = localMusic;
        if (item != null && item.getSongId() > 0) {
            SongInfoLoader loader = new SongInfoLoader();
            String sourcePath = getSourcePath();
            // A root or empty source path falls back to a fixed recent-play path.
            if (sourcePath.equals("/") || TextUtils.isEmpty(sourcePath)) {
                sourcePath = "/" + "最近播放";
            } else {
                sourcePath = getSourcePath();
            }
            ExtraInfo info = loader.fetchSongInfo(item.getDisplayName(), item.getHash(),
                    DisplayUtils.getVersionCode(), sourcePath);
            if (info != null) {
                item.setAccompanimentHash(info.getLyricsUrl());
            } else {
                item.setAccompanimentHash("");
            }
            item.setAccompanimentTime(System.currentTimeMillis());
            try {
                if (SongDao.updateAccompanimentOf(item)) {
                    // This fragment's own receiver also gets this action and updates matching rows
                    // through worker message 2.
                    Intent n = new Intent("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
                    n.putExtra("sid", item.getSongId());
                    n.putExtra("AccompanimentHash", item.getAccompanimentHash());
                    BroadcastUtils.send(n);
                }
            } catch (Exception e) { // 数据更新不成功
                if (DebugLog.enabled) {
                    DebugLog.debug("accomp_dev", "updataException");
                }

                e.printStackTrace();
            }
        } else {
            Intent n = new Intent("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM");
            BroadcastUtils.send(n);
        }
        return localMusic;
    }

    @Override
    public void onClick(View view) {
        // Header taps are reported before they are handled; ids not listed below do nothing.
        ClickEventTrace.reportHeaderIndex(view.getId(), getContext(), 9);
        switch (view.getId()) {
            case R.id.local_music_play_btn:
                playAll();
                break;
            case R.id.list_common_bar_header_editmode:
                turnToEditMode();
                break;
            case R.id.list_common_bar_header_randomplay:
                UserVipHelper.setPlaySource("\u6700\u8fd1\u64ad\u653e");
                // Random play starts at a random index of the current rows. With 5 rows nextInt(5)
                // gives 0 to 4; an empty array starts at 0. The list then scrolls to that row.
                KGFileForUI[] files = adapter.getFiles();
                if (files != null) {
                    CloudEncryptUtils.forceDownloadFiles(files);
                    Random rnd = new Random();
                    int start = files.length == 0 ? 0 : rnd.nextInt(files.length);
                    PlaybackServiceUtil.playAll(getContext(), files,
                            start, -5L, getThisPage() + "", getContext().getMusicFeesDelegate());
                    getRecyclerViewDelegate().scrollToPosition(start);
                }
                break;
            default:
        }
    }

    @Override
    public void turnToEditMode() {
        UserVipHelper.setPlaySource("\u6700\u8fd1\u64ad\u653e");
        getLocationViewDeleagate().hide();
        getView().findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
        getRecyclerEditModeDelegate().setListType(5);
        getRecyclerEditModeDelegate().setSourceName(getSourcePath());
        getRecyclerEditModeDelegate().setTitle(getArguments().getString("title_key"));
        getRecyclerEditModeDelegate().enterEditMode(adapter, getRecyclerViewDelegate().getRecyclerView());
    }

    private void playAll() {
        long currentClickTime = System.currentTimeMillis();
        // Throttles to one play per two seconds, and also lets a click through if the clock went
        // backwards. With the last click at 10000 ms, a click at 11500 is ignored and one at 12001
        // plays.
        if (currentClickTime - lastPlayClickTime > 2000 || currentClickTime < lastPlayClickTime) {//添加2s控制
            lastPlayClickTime = currentClickTime;
            int pos = 0;
            if (adapter == null)
                return;
            updateCloudStatus();
            // Plays from a clone of the adapter data, so changes made to the list after this do
            // not reach the array given to playback.
            List list = (List) adapter.getDatas().clone();
            if (list != null && list.size() > 0) {
                KGFile[] kgFiles = new KGFile[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    kgFiles[i] = (KGFile) list.get(i);
                }
                int playMode = PlayModeSetting.getInstance().getPlayMode();
                // In play mode 3 the start index is random among the rows; any other mode starts
                // at the first row.
                if (playMode == 3) {
                    pos = new Random().nextInt(kgFiles.length);
                }
                PlaybackServiceUtil.playAll(getContext(), kgFiles, pos, -5L, getPagePath(), getContext().getMusicFeesDelegate(), true);
            } else {
                showToast(R.string.fav_music_play_random_no_song_tips);
            }
        }
    }

    /**
     * Two modes. The full mode reads the limited recent-play rows and keeps the newest row per
     * song id, deleting older ones from the table. The merge mode starts from a copy of
     * historyFiles, drops songs listed as deleted, and merges in rows for pendingFileId. Without a
     * pending id it returns the copy without querying.
     */
    private List<KGFileForUI> queryHistoryList(boolean justSelectRecentPlay) {
        List<KGFileForUI> files = new ArrayList<KGFileForUI>();
        List<PlaylistEntry> entryList = null;

        long ts = 0;
        if (DebugLog.isEnabled()) {
            ts = System.currentTimeMillis();
        }

        if (justSelectRecentPlay) {
            entryList = RecentPlayDao.getRecentPlaysLimited();
        } else {
            files.addAll(historyFiles);

            if (audioDeleted) {
                // The deleted songs come from VariableStore slot 10056; rows are matched by file
                // key, and every match is removed through the iterator.
                Parcelable[] parcelables = VariableStore.getInstance().getParcelableArray(10056);
                int length = parcelables == null ? 0 : parcelables.length;
                KGSong[] songs = null;
                if (parcelables != null && length > 0) {
                    songs = new KGSong[length];
                    for (int i = 0; i < parcelables.length; i++) {
                        if (parcelables[i] instanceof KGSong) {
                            songs[i] = (KGSong) parcelables[i];
                            for (Iterator<KGFileForUI> iter = files.iterator(); iter.hasNext(); ) {
                                KGFileForUI kgfile = iter.next();
                                if (songs[i] != null && kgfile != null
                                        && songs[i].getFileKey() == kgfile.getFileKey()) {
                                    iter.remove();
                                }
                            }
                        }
                    }
                }
                audioDeleted = false;
            }
            // The pending id is cleared before the query, so each broadcast id is merged at most
            // once.
            if (pendingFileId != -Integer.MAX_VALUE) {
                entryList = RecentPlayDao.getRecentPlaysByFileId(pendingFileId);
                this.pendingFileId = -Integer.MAX_VALUE;
            } else {
                // With no pending file id the copy is returned without touching the database, and
                // resetPendingState is not called on this path.
                waitForFragmentFirstStart();

                return files;
            }
        }

        // With no rows the pending broadcast state is reset; full mode returns an empty list and
        // merge mode returns the copy unchanged.
        if (entryList == null || entryList.size() == 0) {
            resetPendingState();
            return files;
        }

        // Parallel arrays in entry order: index i of songIds, fileIds and entryList all describe
        // the same row.
        long[] songIds = new long[entryList.size()];
        long[] fileIds = new long[entryList.size()];

        for (int i = 0; i < entryList.size(); i++) {
            songIds[i] = entryList.get(i).getSongId();
            fileIds[i] = entryList.get(i).getFileId();
        }

        // File records come from one query and are indexed by file id; ids not found give null in
        // the loop below.
        List<KGFile> kgFiles = KGFileDao.queryByIds(fileIds);
        Map<Long, KGFile> kgFileMap = new HashMap<Long, KGFile>();

        if (kgFiles != null) {
            for (KGFile file : kgFiles) {
                kgFileMap.put(file.getFileId(), file);
            }
        }

        Map<Long, KGMusic> musicMap = SongDao.findByIds(songIds);
        Map<Long, KGFileForUI> tempMap = new HashMap<Long, KGFileForUI>();
        Map<Long, Integer> tempIndexMap = new HashMap<Long, Integer>();
        List<Long> delete_ids = new ArrayList<Long>();
        boolean listChanged = false;
        KGFileForUI item = null;
        for (int i = 0; i < entryList.size(); i++) {
            KGFile file = kgFileMap.get(new Long(fileIds[i]));
            KGMusic music = musicMap.get(new Long(songIds[i]));
            // A row whose song record is missing is deleted from the recent-play table and
            // skipped; a missing file record is rebuilt from the song at QUALITY_HIGH.
            if (music == null) {
                DebugLog
                        .warn("BLUE",
                                "in Recent list fragment, got null file or music, file is null ?"
                                        + (file == null) + " music is null ? "
                                        + (music == null));
                RecentPlayDao.deleteBySongId(entryList.get(i).getSongId());
                continue;
            }
            // The row's song id is its song record's id, as the recent plays keep it.
            music.setSongId(songIds[i]);
            if (file == null) {
                file = music.toKGFile(AudioQuality.QUALITY_HIGH);
            }
            // Every loaded row gets the same fixed source path and source type 1005, whatever it
            // stored before.
            file.setSourcePath("/最近播放/单曲");
            music.setAddTime(entryList.get(i).getLastPlayTime());
            music.setSourceType(1005);
            music.sourceType = 1005;
            music.setAlbumName(file.getAlbumName());
            music.setSingerName(file.getSingerName());
            // Cloud-drive songs take album name, artist and alias from the cloud file when it and
            // its music exist.
            if (MusicCloudManager.getInstance().isCloudMusicEntity(music)) {
                MusicCloudFile cloudFile = MusicCloudManager.getInstance().getCloudFileById(music.getSongId());
                if (cloudFile != null && cloudFile.getMusic() != null) {
                    music.setAlbumName(cloudFile.getFileName());
                    music.setArtistName(cloudFile.getArtistName());
                    music.setAlias(cloudFile.getMusic().getAlias());
                }
            }

            item = new KGFileForUI(file);

            // The row's stored source type is set and then overwritten with 1005. The final
            // setMusic leaves the row holding the music object built above, so the setters below
            // change that object.
            item.setSourceType(entryList.get(i).getSourceType());
            item.setAddTime(entryList.get(i).getLastPlayTime());
            item.setSourceType(1005);
            item.setMusic(KGMusic.fromMusic(music));
            item.setPlayCount(music.getPlayCount());
            item.setMusic(music);
            item.getMusic().setSongName(KuqunUtils.getSongDisplayName(music));
            item.getMusic().setAlbumId(file.getAlbumId());
            item.getMusic().setSourceName(file.getSourceName());

            if (TextUtils.isEmpty(item.getMusic().getSourceName())) {
                item.getMusic().setSourceName(HistoryListFragment.this.recentPlayTitle);
            }

            // Extra and alias fill each other: an empty extra takes the song alias, and an empty
            // alias takes a non-empty extra.
            if (TextUtils.isEmpty(item.getExtra())
                    && !TextUtils.isEmpty(music.getAlias())) {
                item.setExtra(music.getAlias());
            } else if (!TextUtils.isEmpty(item.getExtra())
                    && TextUtils.isEmpty(item.getMusic().getAlias())) {
                item.getMusic().setAlias(item.getExtra());
            }
            // With existSameMusic set, the broadcast's time replaces each row's table time, so the
            // merged song moves by that time when sorted.
            if (!existSameMusic) {
                item.setLastPlayTime(entryList.get(i).getLastPlayTime());
            } else {
                item.setLastPlayTime(lastPlayTime);
            }
            item.setPlayFrom(1005);

            if (!justSelectRecentPlay) { // 在全部搜索的时候去重
                // A song already in the list is replaced at the same index but keeps its old
                // positive play time. For example, song 7 stored at time 500 meets a new row at
                // 900: the new row takes 500 and stays in place. A new song is appended and forces
                // a sort.
                boolean found = false;
                for (int j = 0; j < files.size(); j++) {
                    if (item.getMusic().getSongId() == files.get(j).getMusic()
                            .getSongId()) {
                        long historyTime = files.get(j).getLastPlayTime();
                        if (historyTime > 0) {
                            item.setLastPlayTime(historyTime);
                        }
                        files.set(j, item);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    files.add(item);
                    listChanged = true;
                }
                continue;
            }

            // tempMap keeps the chosen row per song id and tempIndexMap its index in files.
            // Example: song 3 kept at index 0 with time 100, then a row with time 200 arrives: the
            // first row's file id is queued for deletion and index 0 gets the newer row. On a tie
            // the later row is deleted.
            if (tempMap.containsKey(music.getSongId())) {
                if (((KGFileForUI) tempMap.get(music.getSongId())).getLastPlayTime() >= item.getLastPlayTime()) {
                    delete_ids.add(file.getFileId());
                } else {
                    delete_ids.add(((KGFileForUI) tempMap.get(music.getSongId())).getFileId());
                    tempMap.remove(music.getSongId());
                    tempMap.put(music.getSongId(), item);
                    Integer index = tempIndexMap.get(music.getSongId());
                    files.set(index, item);
                    listChanged = true;
                }
            } else {
                tempMap.put(music.getSongId(), item);
                tempIndexMap.put(music.getSongId(), files.size());
                files.add(item);
            }
        }

        if (delete_ids.size() > 0) {
            long[] delete_fileIds = new long[delete_ids.size()];
            for (int i = 0; i < delete_ids.size(); i++) {
                delete_fileIds[i] = delete_ids.get(i);
            }
            // Duplicate rows found while loading are removed from the table in one batch call.
            RecentPlayDao.deleteByFileIds(delete_fileIds);
        }

        if (listChanged || existSameMusic) {
            // Sorts newest first, and only when rows changed or existSameMusic is set; otherwise
            // the DAO's order stays.
            Collections.sort(files, new Comparator<KGFileForUI>() {

                @Override
                public int compare(KGFileForUI lhs, KGFileForUI rhs) {
                    // signum turns the long difference into -1, 0 or 1, so the int result keeps
                    // the right sign: rhs 2000 and lhs 1000 give 1, which puts rhs first.
                    return Long.signum(rhs.getLastPlayTime() - lhs.getLastPlayTime());
                }
            });
        }
        int size = files.size();
        // Keeps the first 100 rows by removing from the end; with 130 rows, indexes 129 down to
        // 100 are removed.
        if (size > 100) {
            for (int i = size - 1; i >= 100; i--) {
                files.remove(i);
            }
        }
        resetPendingState();
        if (DebugLog.isEnabled()) {
            ts = System.currentTimeMillis() - ts;
            DebugLog.info("BLUE", "time used in quering recent play list: " + ts);
        }

        // Cover URLs are fetched on this worker thread before the list is returned.
        loadAlbumCovers(files);

        if (DebugLog.enabled) {
            DebugLog.info("perf_dev_test-1", System.currentTimeMillis() + "");
        }
        // The background scan gets its own copy of the list, so later changes to the returned
        // list's structure do not affect it; the row objects are shared.
        scanAndAddFiles(new ArrayList<KGFileForUI>(files));
        waitForFragmentFirstStart();

        if (DebugLog.enabled) {
            DebugLog.info("perf_dev_test0", System.currentTimeMillis() + "");
        }
        return files;
    }

    /**
     * 批量加载专辑封面，最多200首
     */
    private void loadAlbumCovers(List<KGFileForUI> files) {

        // Only rows with an empty image URL are collected, album ids are parsed with 0 as the
        // default, and collecting stops at 200; with 250 such rows the first 200 are filled. A
        // missing map entry sets a null URL.
        int batchSize = 200 > files.size() ? files.size() : 200;
        List<Long> albumIds = new ArrayList<Long>();
        List<KGFileForUI> needImageUrlFiles = new ArrayList<KGFileForUI>();// 需要请求封面的列表
        for (int i = 0; i < files.size(); i++) {
            KGFileForUI item = files.get(i);
            KGMusic music = item.getMusic();
            if (music != null && TextUtils.isEmpty(music.getImgUrl())) {
                albumIds.add(StringUtils.parseLong(music.getAlbumId(), 0));
                needImageUrlFiles.add(item);

                if (albumIds.size() >= batchSize) {
                    break;
                }
            }
        }
        Map<Long, String> urls = AlbumCoverLoader.getCoverUrls(albumIds);
        for (KGFileForUI item : needImageUrlFiles) {
            KGMusic music = item.getMusic();
            music.setImgUrl(urls.get(StringUtils.parseLong(music.getAlbumId(), 0)));
        }
    }

    private void resetPendingState() {
        // Clears everything the music_hash_updated broadcast stored, so a later query does not
        // apply it again.
        existInHistory = false;
        existSameMusic = false;
        lastPlayTime = 0; // 在查询数据库后，就初始化时间。
        pendingFileId = -Integer.MAX_VALUE;
    }

    /**
     * Message code for the list refresh; it has the same value as the worker's load code, but the
     * two are read by different handlers.
     */
    private final int refreshMessage = 1;
    /**
     * Default Handler, bound to the fragment's constructing thread. Message 30 delivers the KTV
     * lookup result, refreshMessage loads historyFiles into the adapter, and 33 rebinds rows after
     * scanning.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 30:
                    // The progress dialog opened by launchKtv is closed first, whatever the
                    // result.
                    dismissProgressDialog();
                    LocalMusic music = (LocalMusic) msg.obj;

                    // A null result or an empty accompaniment hash means KTV is not available for
                    // this song, and a toast is shown instead.
                    if (music == null || TextUtils.isEmpty(music.getAccompanimentHash())) {
                        showToast("该歌曲暂不支持K歌");
                    } else {
                        InterviewLauncher.startKtvRecord(music.getSingerName(), music.getAlbumName(), music.getHash(),
                                getActivity(), "ktv_ting_lastplay_gorecord", MediaPathConstants
                                        .newPathBuilder().addSegment(getSourcePath())
                                        .addSegment(HistoryListFragment.this.recentPlayTitle)
                                        .toString());
                    }
                    break;
                case refreshMessage:
                    // Before onActivityCreated the refresh is only recorded; the data stays in
                    // historyFiles until the message is sent again.
                    if (adapter == null) {
                        pendingLoad = true;
                        return;
                    }
                    adapter.getDatas().clear();
                    adapter.setData(historyFiles);//此时未查询Fees
                    // The fee query runs asynchronously on the rows just set; its callback zeroes
                    // vipSongCount, updates the banner and rebinds.
                    FeesDataUpdater.newTaskFactory().queryTask(adapter.getDatas())
                            .forResource(new QueryCallback() {
                                @Override
                                public void onResult(List<FeeProxy> feeProxies) {
                                    vipSongCount = 0;
                                    updateVipBuyVisibility();
                                    adapter.notifyDataSetChanged();
                                }
                            })
                            .execute();
                    if (adapter.getDataCount() == 0) {
                        listEmpty = true;
                    } else {
                        listEmpty = false;
                    }
                    // Sends the new row count so that listeners can update their counts.
                    EventBus.getDefault().post(new PlaylistChangedEvent(0, getContentViewId()));
                    onRefreshDone();

                    adapter.setSelectable(!IpCheckHelper.isIpForbidden());
                    getRecyclerViewDelegate().notifyDataChanged(adapter);
                    // 刷新位置
                    getLocationViewDeleagate().locate(adapter.getDatas(), true, false);
                    // 这里有变更歌曲数
                    updateSongCount();
                    if (!reportedStat) {
                        // Sends stat report 41005 with the row count of the first refresh only.
                        reportedStat = true;
                        ParamStatReport paramStatReport = new ParamStatReport("41005");
                        paramStatReport.setSfCode(adapter.getDataCount());
                        paramStatReport.report();
                    }
                    break;
                case 33: {
                    // Sent by the background scan after it changes rows, so scanned details appear
                    // without a full reload.
                    adapter.setSelectable(!IpCheckHelper.isIpForbidden());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    /**
     * Applies file scan results on a new Rx thread in batches of 20. Trace with 45 files: batches
     * flush when the 21st and 41st items are reached, and the last 5 are flushed after the loop.
     * Middle batches notify the UI only after the fragment's first start; the final notice is
     * always sent.
     */
    private void scanAndAddFiles(final List<KGFileForUI> srcFiles) {
        if (srcFiles == null || srcFiles.size() == 0) {
            return;
        }
        // Each call starts a new scan and keeps only the new subscription in the field.
        subscription = Observable.just(srcFiles).observeOn(Schedulers.newThread()).subscribe(new Action1<List<KGFileForUI>>() {

            public void scanBatches(List<KGFileForUI> srcFiles) {
                long ts;
                int size = srcFiles.size();
                int batchSize = 20;
                List<KGFileForUI> tmpInput = new ArrayList<KGFileForUI>();
                for (int i = 0; i < size; i++) {
                    // A batch is flushed when the next item would be the 21st, before that item is
                    // added.
                    if (tmpInput.size() == batchSize) {
                        ts = System.currentTimeMillis();
                        ScanResultApplier.applyFileScan(tmpInput, false);
                        if (DebugLog.enabled) {
                            DebugLog.info("perf_dev_test1", (System.currentTimeMillis() - ts) + "");
                        }
                        if (adapter != null) {
                            adapter.updateCheckedStates(tmpInput);
                        }
                        tmpInput.clear();
                        if (isFragmentFirstStartInvoked()) {
                            // Removing the queued message first merges several batch notices into
                            // one rebind.
                            uiHandler.removeMessages(33);
                            uiHandler.sendEmptyMessage(33);
                        }
                    }
                    tmpInput.add(srcFiles.get(i));
                }

                // 处理剩下的输入
                ts = System.currentTimeMillis();
                if (tmpInput.size() > 0) {
                    ScanResultApplier.applyFileScan(tmpInput, false);
                    if (adapter != null) {
                        adapter.updateCheckedStates(tmpInput);
                    }
                    tmpInput.clear();
                }

                if (DebugLog.enabled) {
                    DebugLog.info("perf_dev_test2", (System.currentTimeMillis() - ts) + "");
                }

                // Sent whether or not the first start has happened, so the last batch always
                // shows.
                uiHandler.removeMessages(33);
                uiHandler.sendEmptyMessage(33);
            }

            @Override
            public void call(List<KGFileForUI> srcFiles) {
                scanBatches(srcFiles);
            }
        });
    }

    @Override
    public void onSkinAllChanged() {
        // Rebinds rows so that they take up the new skin.
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getSourcePath() {
        // Nested under a DelegateFragment the path extends the parent's path with one more
        // segment; otherwise a fixed recent-play path is returned.
        Fragment fragment = getParentFragment();
        if (fragment instanceof DelegateFragment) {
            return ((DelegateFragment) fragment).getSourcePath() + "/\u5355\u66f2";
        } else {
            return "/最近播放/单曲";
        }
    }

    private void onRefreshDone() {
    }

    @Override
    public void onLocationClick(View v) {
        // Same as the automatic locate calls, with one more flag set to true because the user
        // tapped the location button.
        getLocationViewDeleagate().locate(adapter.getDatas(), true, true, true);
    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }

    /** 更新云盘音乐状态 **/
    private void updateCloudStatus() {
        if (historyFiles == null || historyFiles.isEmpty()) return;
        HashMap<Long, Integer> fileClassIdMap = new HashMap<>();
        for (KGFileForUI kgFile : new ArrayList<KGFileForUI>(historyFiles)) {
            if (kgFile.getFileId() <= 0) continue;
            KGMusic song = kgFile.getMusic();
            if (kgFile.getClassId() == 20) {
                if (!MusicCloudManager.getInstance().isCloudMusicEntity(song)) {
                    fileClassIdMap.put(kgFile.getFileId(), 1);
                    kgFile.setClassId(1);
                }
            } else {
                if (MusicCloudManager.getInstance().isCloudMusicEntity(song)) {
                    fileClassIdMap.put(kgFile.getFileId(), 20);
                    kgFile.setClassId(20);
                }
            }
        }
        if (!fileClassIdMap.isEmpty()) {
            KGFileDao.updateClassIds(fileClassIdMap);
        }
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.enabled) {
                DebugLog.debug("HistoryListFragment", "action: " + action);
            }
            // Waits 500 ms and replaces any queued load, so a burst of list changes causes one
            // merge-mode load.
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = true;
                workHandler.removeMessages(1);
                workHandler.sendMessageDelayed(msg, 500);
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String hash = intent.getStringExtra("currentplayhashvalue");
                String extname = intent.getStringExtra("currentplayextname");
                // The adapter key is updated only when both extras are present; the count and view
                // state are refreshed either way.
                if (hash != null && extname != null) {
                    adapter.onKeyChanged(hash, extname);
                }
                updateSongCount();
            } else if ("com.zaltatro.viper.download.clear_history_list".equals(action)) {
                refreshContent();
            } else if ("com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.refresh_history_num".equals(action)
                    || "com.zaltatro.viper.action.cache_complete".equals(action)) {
                // A finished cache rescans the current rows and also queues a merge load; a
                // finished download or a count refresh only queues the load.
                if ("com.zaltatro.viper.action.cache_complete".equals(action)) {
                    List<KGFileForUI> list = new ArrayList<KGFileForUI>(historyFiles);
                    scanAndAddFiles(list);
                }
                requestLoad(true);
            } else if ("com.zaltatro.viper.delete_audio_over".equals(action)) {
                // The next merge load removes the deleted songs listed in VariableStore.
                audioDeleted = true;
                requestLoad(true);
            } else if ("com.zaltatro.viper.song.change.name.success".equals(action)) {
                if (adapter != null) {
                    for (KGFileForUI kgFile : adapter.getDatas()) {
                        // A missing _id extra gives Long.MIN_VALUE; only the first row with that
                        // file id is renamed.
                        if (kgFile.getFileId() == intent.getLongExtra("_id",
                                Long.MIN_VALUE)) {
                            kgFile.setDisplayName(intent.getStringExtra("display_name"));
                            break;
                        }
                    }
                    getRecyclerViewDelegate().notifyDataChanged(adapter);
                }
            } else if ("com.zaltatro.android.music.music_hash_updated".equals(action)) {
                // Stores the broadcast state that the next query uses. Trace: if either flag is
                // true the message carries true, the handler inverts it and the merge path runs
                // with pendingFileId; otherwise the full query runs.
                existInHistory = intent.getBooleanExtra("isExist", false);
                existSameMusic = intent.getBooleanExtra("isExistSameMusic", false);
                lastPlayTime = intent.getLongExtra("lastPlaytime", 0);
                pendingFileId = intent.getLongExtra("fileId", -Integer.MAX_VALUE);
                if (existInHistory || existSameMusic) {
                    workHandler.removeMessages(1);
                    workHandler.obtainMessage(1, true).sendToTarget();
                } else {
                    workHandler.removeMessages(1);
                    workHandler.obtainMessage(1, false).sendToTarget();
                }
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action) || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                List<KGFileForUI> list = new ArrayList<KGFileForUI>(historyFiles);
                scanAndAddFiles(list);
            } else if ("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT".equals(action)) {
                // Only the latest accompaniment update waits in the queue; the worker applies it
                // to matching rows.
                workHandler.removeMessages(2);
                Message msg = new Message();
                msg.obj = intent;
                msg.what = 2;
                workHandler.sendMessage(msg);
            } else if ("android.intent.action.ACION_PLAYER_REQUEST_MV".equals(action)) {
                if (adapter != null) {
                    long sid = intent.getLongExtra("sid", -1);
                    String mvHash = intent.getStringExtra("hash");
                    long time = intent.getLongExtra("time", -1);
                    boolean mvFind = false;
                    // Every row with the song id gets the MV hash and last play time; a missing
                    // time extra stores -1.
                    for (int i = adapter.getDataCount() - 1; i >= 0; i--) {
                        try {
                            if (adapter.getFile(i) == null || adapter.getFile(i).getMusic() == null) {
                                continue;
                            }
                            if (adapter.getFile(i).getMusic().getSongId() == sid) {
                                if (DebugLog.enabled)
                                    DebugLog.debug("accomp_dev", "notify history");
                                adapter.getFile(i).getMusic().setMvHash(mvHash);
                                adapter.getFile(i).setLastPlayTime(time);
                                mvFind = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mvFind) {
                        refreshListOnUi();
                    }
                }
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (adapter != null) {
                    // After a tap-triggered play the rows are only rebound; any other track change
                    // moves the location view to the current song.
                    if (!pendingMetaRefresh) {
                        getLocationViewDeleagate().locate(adapter.getDatas(), true, false);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                pendingMetaRefresh = false;
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                SearchResultCache.SearchSnapshot result = SearchResultCache.getInstance()
                        .getCachedResult();
                // Reopens the add-to-playlist dialog only for a snapshot that this class cached,
                // and clears the snapshot afterwards.
                if (result != null && result.getQuery().equals(HistoryListFragment.this.getClass().getName())) {
                    CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), result.getSongs(), -1L,
                            new CloudDialogCallback() {
                                @Override
                                public void onComplete() {

                                }
                            }, "HistoryListFragment");
                    SearchResultCache.getInstance().clearCachedResult();
                }
            }
        }
    };


    /**
     * Reacts only to whole-data change notices. An empty list leaves edit mode and hides the
     * header bar; a non-empty list shows the header bar unless edit mode is active.
     */
    private RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            int count = adapter != null ? adapter.getDataCount() : 0;
            if (count == 0) {
                if (getRecyclerEditModeDelegate().isEditMode()) {
                    //如果是编辑模式就退出
                    getRecyclerEditModeDelegate().exitEditMode();
                }
                getView().findViewById(R.id.common_list_header_bar).setVisibility(View.GONE);
            } else {
                //如果不是编辑模式，头部才显示
                if (!getRecyclerEditModeDelegate().isEditMode()) {
                    getView().findViewById(R.id.common_list_header_bar).setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public int getThisPage() {
        // The page number passed as a string by the play-later and item-click playback calls.
        return 34;
    }
}
