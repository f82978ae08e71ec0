/*
 * Shows the song list synced from one of the user's PC devices and lets the user pick a device,
 * play, queue, download, delete, share, and add songs to cloud playlists. PCListPresenter does the
 * loading and deleting, and the overridden callback methods here (onDevicesLoaded, onSongsLoaded,
 * onRefresh, onEmpty, onLoadingChanged, onEditStart, onPlaylistsLoaded and others) switch the
 * screen among the loading, refresh, empty and list states. onFragmentInit reads the arguments and
 * chooses between fetching devices, loading the remembered device's list, or leaving
 * onActivityCreated to open a device picker. PCScrollListener fades the header and title and keeps
 * a window of song states preloaded around the visible rows. PCChangeReceiver reacts to list,
 * cache, login and cloud broadcasts, and most paths share selectedMid, selectedDeviceIndex,
 * songList and the preload window indices.
 */
package com.zaltatro.android.mymusic.playlist.pclist;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate2;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.common.widget.scroll.effect.ScrollHeaderEffect;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.view.SingerSelectDialog;
import com.zaltatro.android.netmusic.accompaniment.DatabaseUrlStore;
import com.zaltatro.android.netmusic.accompaniment.MusicUrlCache;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.android.recentweek.util.BroadcastReceiverUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicIconText;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.task.ringtone.RingtoneSetter;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own click handler for the header buttons, refresh button, title area and
 * edit icon, and it is the PCListCallback handed to the presenter in initPresenter.
 */
public class PCDefaultListSongFragment extends DelegateFragment implements View.OnClickListener,
        TitleBarDelegate.BackListener, TitleBarDelegate.TitleTapListener, PCListContract.PCListCallback {

    private static final String TAG = "PCDefaultListFragment";

    /**
     * Created and registered in onActivityCreated and unregistered in onDestroyView, so broadcasts
     * only reach the fragment while its view exists.
     */
    private PCChangeReceiver changeReceiver;
    /**
     * Read from the logged-in user in readArguments; it keys the first-entry flag and the
     * remembered device mid and name in AudioSettingsPreferences, and it is passed to
     * sharePcdList.
     */
    private long userId;
    /**
     * Besides handling real scrolls, refreshListView posts a zero-delta onScrolled to it so that
     * header alpha and the preload window are recomputed after the data changes.
     */
    private PCScrollListener scrollListener;
    /**
     * Holds only the most recent addToPlayLater job; each call overwrites it and onDestroyView
     * cancels it if it is still running.
     */
    private Subscription preloadSubscription;
    /**
     * The header background job from loadHeaderBackground; any running one is cancelled before a
     * new one starts, and again in onDestroyView.
     */
    Subscription loadSubscription;

    /**
     * defaultTitle is shown alone when no device name is known; selectedTitle is shown followed by
     * the ellipsized device name.
     */
    private String selectedTitle, defaultTitle;

    private TextView deviceNameView, defaultNameView;
    private ImageView flagView;
    private View titleBarLayout;

    private KGScrollRelateLayout scrollRelateLayout;
    private View scrollHeaderView;
    /**
     * Header limit height in pixels, reduced by the status bar height on API 19 and above, and
     * passed to the scroll layout's setLimitHeight.
     */
    private int headerTopLimit;

    private LinearLayout storeLayout, commentLayout, playLayout, downLayout;
    private SkinBasicTransIconBtn storeButton, commentButton, playButton, downButton;
    private LayBtnTextView storeText, playText, downText;
    private TextView commentText;

    private ImageView playlistBgImage;
    private ImageView headImage;
    private View shadowView1, shadowView2;
    private TextView usernameLabel;
    private TextView introView;
    /**
     * Written by the scroll listener and by onLoadingChanged; onSkinAllChanged reads it to decide
     * whether to restore the title background after a skin change.
     */
    private boolean isTitleTranslucent;
    /**
     * Subtracted from scrollY before it is fed to titleAlphaHelper, so the title only starts
     * fading in this many pixels past the threshold.
     */
    private int titleColorLimit;
    private int headHeight;

    private PCListPresenter presenter;
    private ArrayList<DeviceInforsResult.DeviceSubEntity> deviceList;
    /**
     * Set only on first entry when the arguments carry more than one device; onActivityCreated
     * then opens the device picker instead of loading a list.
     */
    private boolean hasMultipleDevices;

    /**
     * Position of the device chosen in the picker, or -1 before any choice; -1 makes the next pick
     * show the full loading view rather than a progress dialog, and a repeat of the same position
     * is ignored.
     */
    private int selectedDeviceIndex = -1;
    /**
     * selectedMid is the device id used to load and delete the list; an empty selectedName makes
     * onEmpty and initTitle show only the default title.
     */
    private String selectedMid, selectedName, lastSyncTime;
    /**
     * Device vmid taken from the picked entry or from onSongInfoUpdated, and passed to
     * sharePcdList by the store button.
     */
    private int selectedDeviceId;
    private View loadingView, refreshView, emptyView, footerView;
    private KGRecyclerView recyclerView;

    private TextView emptyTipView, countView, emptyHintView;
    private TextView singleDeviceTipView;
    private Button refreshButton;
    private PCDefaultListSongAdapter songAdapter;
    /**
     * The fragment's own backing list: onSongsLoaded clears and refills it before handing it to
     * the adapter, onPlaylistsLoaded prunes deleted songs from it, and the receiver passes it to
     * preloadSongs.
     */
    private ArrayList<KGSong> songList = new ArrayList<>();

    private SkinBasicIconText editModeIcon;
    private SkinMainFramLyout headerLayout;
    private View barHeaderView, barEditModeView;

    /**
     * Per-user preference read in readArguments; onDevicesLoaded clears the stored flag once the
     * picker is shown, and the refresh button reads the stored flag again.
     */
    private boolean isFirstEntry = false;

    /**
     * firstLoadIndex and lastLoadIndex bound the half-open range of adapter positions whose states
     * have already been requested; both at -1 means nothing has been requested for the current
     * list yet.
     */
    private int lastLoadIndex = -1;
    private int firstLoadIndex = -1;
    /**
     * Set by preloadSongs when new states are requested; the scroll listener clears it and
     * refreshes the list once the list comes to rest.
     */
    private boolean needReloadList = false;
    /**
     * False while the list is being dragged or flung; onSongsAdded only refreshes the rows when
     * this is true so scrolling is not interrupted.
     */
    private boolean isListIdle = true;
    /**
     * Position of the song last started from this list; in random play mode the play-all button
     * starts from it when it is still a valid index.
     */
    private int playingIndex = -1;

    /**
     * headerAlphaHelper fades the header image over the header height minus the title bar height;
     * titleAlphaHelper fades the title bar in after the header has mostly scrolled away.
     */
    private TitleAlphaHelper headerAlphaHelper = new TitleAlphaHelper();
    private TitleAlphaHelper titleAlphaHelper = new TitleAlphaHelper();

    // Scroll offset beyond which the title bar starts fading in
    int scrollThreshold = 0;

    /**
     * Runs before the views exist, so it only decides what to load. The presenter must exist first
     * because every branch may call it. First entry with one passed device loads that list at
     * once; with several it only sets hasMultipleDevices; with none it asks the presenter for
     * devices. Later entries reload the remembered device's list with the flag true.
     */
    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        initPresenter();
        readArguments();
        if (isFirstEntry) {
            if (DebugLog.isDebug) {
                DebugLog.logD(TAG, "首次进入");
            }
            if (deviceList != null && deviceList.size() > 0) {
                if (deviceList.size() == 1) {
                    if (DebugLog.isDebug) {
                        DebugLog.logD(TAG, "传入设备，但数量只有一个，不需要弹窗");
                    }
                    // Replaces the placeholder set by readArguments with the only device's update
                    // time, formatted as year-month-day hour:minute.
                    lastSyncTime = DateFormatUtils.format("yyyy-MM-dd HH:mm", deviceList.get(0).updateTime);
                    // Loads by selectedMid from the arguments, not by the id of the passed device.
                    presenter.loadPlaylist(selectedMid, false);
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.logD(TAG, "传入设备，数量多个，需要弹窗");
                    }
                    // Nothing is loaded here; the picker needs a context and views, so
                    // onActivityCreated shows it.
                    hasMultipleDevices=true;
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.logD(TAG, "没有传入设备");
                }
                presenter.loadDevices();
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.logD(TAG, "非首次进入");
            }
            presenter.loadPlaylist(selectedMid, true);
        }
    }

    /**
     * Lazy so that a repeated init keeps the same presenter instead of creating a second one that
     * would also call back into this fragment.
     */
    private void initPresenter() {
        if (presenter == null) {
            presenter = new PCListPresenter(this);
        }
    }

    /**
     * With no arguments, deviceList, selectedMid, selectedName and lastSyncTime keep their
     * previous values; getString falls back to an empty string only for a missing key. The user id
     * and first-entry flag are read in either case.
     */
    private void readArguments() {
        if (getArguments() != null) {
            deviceList = getArguments().getParcelableArrayList("key_device_list");
            selectedMid = getArguments().getString("key_last_pc_selected_mid", "");
            selectedName = getArguments().getString("key_last_pc_selected_name", "");
            lastSyncTime = "暂无";
        }
        userId = UserVipHelper.getLoginUserId();
        isFirstEntry = AudioSettingsPreferences.getInstance().isFirstTimeEnterPcDefaultList(userId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A URL store is registered under this class name for the fragment's lifetime; onDestroy
        // removes it under the same key.
        MusicUrlCache.register(this.getClass().getName(), new DatabaseUrlStore());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicUrlCache.unregister(this.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; views are looked up afterwards in initViews, called from onViewCreated.
        return inflater.inflate(R.layout.fragment_pc_defalut_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onBackClick(View backBtn) {
        finish();
    }

    @Override
    public void onTitleMultiTap(View view) {
        // Only scrolls when there is data, because the list always holds the spacer header and
        // footer views.
        if (songAdapter != null && songAdapter.getDataCount() > 0) {
            getRecyclerViewDelegate().getRecyclerView().smoothScrollToPosition(0);
        }
    }

    /**
     * Builds the confirmation text from how many songs are removed compared with the adapter's
     * size, checked in order: all, one, or a count. With 10 rows, 10 items gets the all-songs
     * text, 1 the single-song text, 3 the count text; with a single row, one item gets the
     * all-songs text because that test comes first. Nothing happens when the adapter is empty or
     * the list is null.
     */
    public void confirmDelete(final ArrayList<PCListPresenter.SongItem> list) {
        if (songAdapter != null && songAdapter.getDataCount() > 0 && list != null) {
            String msg;
            int deleteCount = list.size();
            if (deleteCount == songAdapter.getDataCount()) {
                msg = "确认将全部歌曲从该列表移除吗？";
            } else if (deleteCount == 1) {
                msg = "确定将该歌曲从该列表移除吗？";
            } else {
                msg = "确认将" + deleteCount + "首歌曲从该列表移除吗？";
            }
            final MessageDialog dialog = new MessageDialog(PCDefaultListSongFragment.this.getContext());
            dialog.setButtonMode(2);
            dialog.setPositiveText("确定");
            dialog.setNegativeText("取消");
            dialog.setMessage(msg);
            dialog.setTitle("删除歌曲");
            dialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // Confirming checks network reachability, then whether the app may use the
                    // network, before starting the deletion; each failure closes the dialog and
                    // reports the reason.
                    if (!DisplayUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.showResToast(getContext(), R.string.no_network);
                        dialog.dismiss();
                        return;
                    }
                    if (!LoginManager.isNetworkAllowed()) {
                        dialog.dismiss();
                        DisplayUtils.showOfflineDialog(getContext());
                        return;
                    }
                    // The progress dialog shown here stays up until a later callback, such as
                    // onPlaylistsLoaded, dismisses it.
                    showProgressDialog(false, getResources().getString(R.string.waiting));
                    presenter.deleteSongs(list, selectedMid);
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });

            dialog.show();
        }
    }

    /**
     * Turns the selected row positions from LoginManager.getSelectedPositions into SongItem
     * entries with musicKey and songId, skipping positions whose adapter item is null. Returns
     * null when the adapter is empty or nothing is selected, so callers must check for both null
     * and empty.
     */
    private ArrayList<PCListPresenter.SongItem> getSelectedSongs() {
        int[] selectedSongs = LoginManager.getSelectedPositions();
        if (songAdapter != null && songAdapter.getDataCount() > 0) {
            if (selectedSongs != null && selectedSongs.length > 0) {
                ArrayList<PCListPresenter.SongItem> list = new ArrayList<>();
                for (int i = 0; i < selectedSongs.length; i++) {
                    if (songAdapter.getDatas() != null && songAdapter.getDatas().get(selectedSongs[i]) != null) {
                        PCListPresenter.SongItem song = new PCListPresenter.SongItem();
                        song.musicKey = songAdapter.getDatas().get(selectedSongs[i]).getMusicKey();
                        song.songId = songAdapter.getDatas().get(selectedSongs[i]).getSongId();
                        list.add(song);
                    }
                }
                return list;
            }
            return null;
        }
        return null;
    }

    /**
     * Picks the first visible state once the activity exists, relying on hasMultipleDevices from
     * onFragmentInit. Multiple devices: hide the header bar, grey out the action buttons, show the
     * scroll header and open the picker at position 0. No network or network not allowed: show the
     * refresh view, adding the offline dialog in the second case. Otherwise show the loading view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerReceiver();
        if (hasMultipleDevices) {
            onSelectModeChanged(false);
            onNetworkChanged(false);
            onRefreshingChanged(true);
            onDevicesLoaded(0, deviceList);
        } else if (!DisplayUtils.isNetworkAvailable(getContext())) {
            onEditStart();
        } else if (!LoginManager.isNetworkAllowed()) {
            onEditStart();
            DisplayUtils.showOfflineDialog(getContext());
        } else {
            showLoadingState();
        }
    }

    /**
     * The six actions below are the ones PCChangeReceiver.handleReceive dispatches on; the
     * receiver is registered through BroadcastUtils.registerLocal.
     */
    private void registerReceiver() {
        changeReceiver = new PCChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.listchanged");
        intentFilter.addAction("com.zaltatro.viper.action.local_audio_change");
        intentFilter.addAction("com.zaltatro.viper.action.cache_complete");
        intentFilter.addAction("com.zaltatro.viper.clear_song_cache");
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(changeReceiver, intentFilter);
    }

    /**
     * Opens the device picker with selectPosition preselected; does nothing for a null or empty
     * list. Showing it also clears the first-entry flag, so the refresh button afterwards reloads
     * the list instead of fetching devices again.
     */
    @Override
    public void onDevicesLoaded(int selectPosition, final ArrayList<DeviceInforsResult.DeviceSubEntity> devices) {
        if (devices != null && devices.size() > 0) {
            SingerSelectDialog singerSelectDialog = new SingerSelectDialog(getContext(), new PCDeviceListAdapter(devices, getContext()));
            singerSelectDialog.setTitleText("我的PC");
            singerSelectDialog.setSelection(selectPosition);
            singerSelectDialog.setOnItemSelectedListener(new SingerSelectDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int i) {
                    // A tap on the already chosen device, an out-of-range index or missing network
                    // leaves the current list untouched.
                    if (selectedDeviceIndex == i) {
                        return;
                    }
                    if (i < 0 || i >= devices.size()) {
                        return;
                    }
                    if (!DisplayUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.showResToast(getContext(), R.string.no_network);
                        return;
                    }

                    if (!LoginManager.isNetworkAllowed()) {
                        DisplayUtils.showOfflineDialog(getContext());
                        return;
                    }

                    // The first pick replaces the whole screen with the loading view; later picks
                    // keep the current list visible under a progress dialog.
                    if (selectedDeviceIndex < 0) {
                        showLoadingState();
                    } else {
                        showProgressDialog(false, getResources().getString(R.string.waiting));
                    }
                    // Resets the preload window and download states so that preloading starts
                    // again from scratch for the new device's list instead of treating its rows as
                    // already loaded.
                    needReloadList = false;
                    isListIdle = true;
                    firstLoadIndex = -1;
                    lastLoadIndex = -1;
                    songAdapter.clearDownloadStates();
                    selectedDeviceIndex = i;
                    selectedMid = devices.get(i).deviceId;
                    selectedName = devices.get(i).name;
                    selectedDeviceId = devices.get(i).vmid;
                    lastSyncTime = DateFormatUtils.format("yyyy-MM-dd HH:mm", devices.get(i).updateTime);
                    // onEmpty updates the title, flag and nickname label for the newly selected
                    // device before its songs arrive.
                    onEmpty();
                    // The chosen mid and name are stored per user so that the next visit can
                    // reload this device directly.
                    AudioSettingsPreferences.getInstance().setLastPcSelectDeviceMid(userId, selectedMid);
                    AudioSettingsPreferences.getInstance().setLastPcSelectDeviceName(userId, selectedName);
                    presenter.loadPlaylist(selectedMid, false);
                }
            });
            singerSelectDialog.show();
            AudioSettingsPreferences.getInstance().setFirstTimeEnterPcDefaultList(false, userId);
        }
    }

    /**
     * Records each song's downloaded flag in the adapter's download-state map keyed by hash, but
     * only once the adapter holds data. The rows are redrawn at once only when updates are not
     * paused and the list is idle; while scrolling, the idle handler in PCScrollListener redraws
     * them because preloadSongs has set needReloadList.
     */
    @Override
    public void onSongsAdded(ArrayList<KGSong> list) {
        if (list != null && list.size() > 0) {
            if (songAdapter == null || songAdapter.getDataCount() <= 0) {
                return;
            }
            ConcurrentHashMap map = songAdapter.getDownloadStates();
            if (map != null) {
                for (int i = 0; i < list.size(); i++) {
                    map.put(list.get(i).getHash(), list.get(i).isDownloaded());
                }
            }
            if (songAdapter.isUpdatePaused()) {
                return;
            }
            if (isListIdle) {
                refreshListView(false);
            }
        }
    }

    @Override
    public void onSelectModeChanged(boolean hasDevices) {
        // True shows the play-mode and edit bar above the list; false hides it whenever the list
        // itself is hidden.
        if (headerLayout != null) {
            headerLayout.setVisibility(hasDevices ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDevicesUpdated(ArrayList<DeviceInforsResult.DeviceSubEntity> devices) {
        // Replaces the contents in place, creating the list on first use; a null or empty argument
        // leaves an empty list, which makes onDeviceHeaderClick do nothing.
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        deviceList.clear();
        if (devices != null && devices.size() > 0) {
            deviceList.addAll(devices);
        }
    }

    @Override
    public void onSongInfoUpdated(String mid, String name, String lastSync, int deviceId) {
        this.selectedMid = mid;
        this.selectedName = name;
        this.selectedDeviceId = deviceId;
        setLastSyncTime(lastSync);
    }

    /**
     * Only stores the value; nothing on screen is updated here.
     */
    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * Handles the outcome of a deletion. On success it leaves edit mode and removes each deleted
     * musicKey from songList, taking the first match only. When the number of deleted items equals
     * the row count it switches to the no-list state and clears songList. Example: 5 rows, 2
     * deleted keys, then 3 remain and both count labels read 3. Either way a toast reports the
     * result.
     */
    @Override
    public void onPlaylistsLoaded(boolean isSuccess, ArrayList<PCListPresenter.SongItem> songItems) {
        if (isSuccess) {
            if (songItems != null && songList != null) {
                int total = songItems.size();
                getRecyclerEditModeDelegate().exitEditMode();

                if (total == songAdapter.getDataCount()) {
                    onLoadingChanged(false);
                    songList.clear();
                } else {
                    for (PCListPresenter.SongItem songItem : songItems) {
                        String id = songItem.musicKey;
                        // Items without a musicKey cannot be matched against songList, so they are
                        // skipped rather than removing a song that has a null key.
                        if (TextUtils.isEmpty(id)) {
                            continue;
                        }
                        Iterator<KGSong> iterator = songList.iterator();
                        while (iterator.hasNext()) {
                            KGSong song = iterator.next();
                            if (song == null) {
                                continue;
                            }
                            if (id.equals(song.getMusicKey())) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    songAdapter.setData(songList);
                    refreshListView(true);
                }
            }
            // Runs even when songItems is null, in which case the success toast shows with the
            // count unchanged.
            String str = "共" + songList.size() + "首歌曲";
            countView.setText(str);
            introView.setText(str);
            dismissProgressDialog();
            ToastUtils.showText(getContext(), "删除歌曲成功");
        } else {
            dismissProgressDialog();
            ToastUtils.showText(getContext(), "删除歌曲失败");
        }
    }

    /**
     * Updates the intro count and redraws the rows. When flag is true and the list is shown, a
     * zero-delta onScrolled is posted so it runs after the new layout, recomputing header alpha
     * and requesting states for the rows that are now visible.
     */
    private void refreshListView(boolean flag) {
        if (songAdapter != null) {
            updateCountText();
            songAdapter.notifyDataSetChanged();
        }
        if (flag && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    scrollListener.onScrolled(recyclerView, 0, 0);
                }
            });
        }
    }

    /**
     * The order matters: the title and delegates must be enabled before they are used,
     * initScrollHeader must run before initHeaderAlpha because it sets headImage, and recyclerView
     * must be assigned before the spacer, footer and adapter are added to it.
     */
    private void initViews() {
        titleAlphaHelper.setAlpha(0.0f);
        enableTitleDelegate();
        initDelegates();
        initTitle();

        loadingView = findViewById(R.id.loading_view);
        emptyView = findViewById(R.id.empty_view);
        emptyTipView = (TextView) emptyView.findViewById(R.id.show_tips);
        emptyTipView.setText("暂无歌曲");
        emptyTipView.setVisibility(View.VISIBLE);
        emptyTipView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));

        refreshView = findViewById(R.id.refresh_view);
        refreshButton = (Button) refreshView.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);

        singleDeviceTipView = (TextView) findViewById(R.id.single_device_empty_tips);

        editModeIcon = (SkinBasicIconText) findViewById(R.id.ic_list_common_bar_header_editmode);
        // Clears all four compound drawables of the edit icon.
        editModeIcon.setCompoundDrawables(null, null, null, null);
        headerLayout = (SkinMainFramLyout) findViewById(R.id.comm_bar_header_lly);
        barHeaderView = findViewById(R.id.bar_header_view);
        barEditModeView = findViewById(R.id.bar_editmode_view);
        findViewById(R.id.list_common_bar_header_editmode).setOnClickListener(this);

        enablePlayModeDelegate();
        // Binds the random/ordered play-mode control in the header bar, tagged with this list's
        // source path.
        getPlayModeDelegate().bindModeGroupWithArrow(findViewById(R.id.list_common_bar_header_randomplay), getSourcePath());

        enableRecyclerViewDelegate(new RecyclerViewDelegate.RecyclerViewCallback() {
            @Override
            public void onMenuItemClick(MenuItem menuItem, int position, View view) {
                // After a row menu action the list is refreshed with flag true so the header state
                // and preload window follow any change in rows.
                onItemMenuClick(menuItem, position);
                refreshListView(true);
            }

            @Override
            public void onItemClick(KGRecyclerView rv, View view, int position, long id) {
                // Tapping a row plays it or toggles it through playSongAt; the trace call follows
                // in every case.
                playSongAt(position);
                PCListTracer.sendPlaylistTrace(8);
            }

            @Override
            public void onItemSelected(int position) {

            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

        });

        enableRecyclerEditModeDelegate(new EditModeDelegate2.EditModeCallback() {
            @Override
            public void onExit() {
                // Leaving edit mode restores the normal header bar, flag icon and title clicks.
                setEditMode(false);
            }

            @Override
            public void onTitleChanged(String str) {

            }

            @Override
            public void onToggle() {

            }

            @Override
            public void onSelectAllChanged(boolean flag) {

            }

            @Override
            public void onDownload(KGSong[] songs, String str) {

            }
        });
        getRecyclerEditModeDelegate().initViews();
        // The same list type is set again in turnToEditMode before edit mode is entered.
        getRecyclerEditModeDelegate().setListType(17);

        getRecyclerEditModeDelegate().setPlayPrepareListener(new EditModeDelegate2.OnBeforePlayListener() {
            @Override
            public void onBeforePlay() {
                PCListTracer.sendPlaylistTrace(4);
            }
        });

        getRecyclerEditModeDelegate().setSongsReadyListener(new EditModeDelegate2.OnSongsReadyListener() {
            @Override
            public void onSongsReady(ArrayList<KGSong> list) {
                PCListTracer.sendPlaylistTrace(2);
                // Songs chosen in edit mode go to the same add-to-cloud dialog as the whole-list
                // action.
                addToCloud(list);
            }
        });

        getRecyclerEditModeDelegate().setDownloadListener(new EditModeDelegate2.OnDownloadListener() {
            @Override
            public void onDownloaded() {
                PCListTracer.sendPlaylistTrace(3);
            }
        });

        getRecyclerEditModeDelegate().setDeleteListener(new EditModeDelegate2.OnDeleteListener() {
            @Override
            public void onDelete() {
                // Deletion from edit mode acts on the selected positions; with nothing selected no
                // dialog is shown.
                ArrayList<PCListPresenter.SongItem> list = getSelectedSongs();
                if (list != null && !list.isEmpty()) {
                    PCListTracer.sendPlaylistTrace(13);
                    confirmDelete(list);
                }
            }
        });

        getRecyclerViewDelegate().init();
        recyclerView = getRecyclerViewDelegate().getRecyclerView();

        // Creating the listener also writes scrollThreshold into this fragment from its
        // constructor.
        scrollListener = new PCScrollListener(this, initScrollHeader());
        recyclerView.setOnScrollListener(scrollListener);
        initHeaderAlpha();
        // A spacer header as tall as the header offset lets the first row start below the overlaid
        // scroll header; it also shifts row positions by the header count, which playSong and the
        // play-later action add back when finding row views.
        setListTopSpace(getHeaderOffset());
        addFooter();
        // The adapter is created last, after the scroll listener exists, because refreshListView
        // and the listener use both.
        initAdapter();
        loadHeaderBackground();
    }


    /**
     * Sets up title-bar listeners and looks up the title views. Setting the texts is posted
     * because setTitleTexts measures titleBarLayout, whose width is still 0 before the first
     * layout pass.
     */
    private void initTitle() {
        titleAlphaHelper.setAlpha(0.0f);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setLegacyFlag(true);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setBackListener(this);
        getTitleDelegate().setTitleTapListener(this);
        titleBarLayout = findViewById(R.id.common_title_lly);
        deviceNameView = (TextView) findViewById(R.id.pc_device_name_tv);
        defaultNameView = (TextView) findViewById(R.id.default_name_tv);
        flagView = (ImageView) findViewById(R.id.flag_iv);
        titleBarLayout.setOnClickListener(this);
        defaultTitle = getResources().getString(R.string.pc_default_list_primary_title_label1);
        selectedTitle = getResources().getString(R.string.pc_default_list_primary_title_label2);
        flagView.setVisibility(View.VISIBLE);
        deviceNameView.post(new Runnable() {
            @Override
            public void run() {
                boolean isDefault = TextUtils.isEmpty(selectedName);
                setTitleTexts(isDefault ? defaultTitle : selectedTitle, isDefault ? "" : selectedName);
            }
        });
    }


    /**
     * Computes both fade ranges in pixels. Example: header 300, title bar 48, color limit 40 gives
     * the header image a 252-pixel fade and the title bar a 212-pixel fade.
     */
    private void initHeaderAlpha() {
        int barHeight = DisplayUtils.getTitleBarHeight();
        int limit = getResources().getDimensionPixelSize(R.dimen.new_special_title_change_color_limit);
        int headerHeight = (int) getResources().getDimension(R.dimen.album_detail_head_height);
        titleColorLimit = limit;
        headHeight = headerHeight;
        View layout = findViewById(R.id.space_content_layout);
        headerAlphaHelper.setScrollRange(headerHeight - barHeight);
        headerAlphaHelper.setBackgroundView(layout);
        headerAlphaHelper.setTargetView(headImage);
        headerAlphaHelper.setEffect(new ScrollHeaderEffect());

        titleAlphaHelper.setScrollRange(headerHeight - limit - barHeight);
        titleAlphaHelper.setTargetView(getTitleDelegate().getTitleBar());
    }

    /**
     * Ellipsizes the device name at the end so it fits the width left after the flag (counted only
     * when visible) and the measured primary title. Example: bar 600, flag 40, title 200 leaves
     * 360, so a 500-pixel name is cut to fit 360. An empty deviceName leaves deviceNameView
     * unchanged, and an empty ellipsize result clears it.
     */
    private void setTitleTexts(String defaultName, String deviceName) {
        int titleWidth = titleBarLayout.getWidth();
        int flagWidth = flagView.getVisibility() == View.VISIBLE ? flagView.getWidth() : 0;
        int nameWidth = (int) defaultNameView.getPaint().measureText(defaultName);
        if (!TextUtils.isEmpty(deviceName)) {
            TextPaint textPaint = deviceNameView.getPaint();
            int textWidth = (int) textPaint.measureText(deviceName);
            int leftWidth = titleWidth - flagWidth - nameWidth;
            if (leftWidth < textWidth) {
                CharSequence filterName = TextUtils.ellipsize(deviceName, textPaint, leftWidth, TextUtils.TruncateAt.END);
                if (!TextUtils.isEmpty(filterName)) {
                    deviceName = filterName.toString();
                } else {
                    deviceName = "";
                }
            }
            deviceNameView.setText(deviceName);
        }

        defaultNameView.setText(defaultName);
    }

    /**
     * Looks up the four header action buttons and their labels. The comment button stays disabled
     * at 0.3 alpha and has no click listener; play, download and store start enabled. The nickname
     * label is filled only when a device name is known. The layout is returned so PCScrollListener
     * can track its scroll.
     */
    private KGScrollRelateLayout initScrollHeader() {
        scrollRelateLayout = (KGScrollRelateLayout) findViewById(R.id.rl_scroll_header);
        scrollHeaderView = scrollRelateLayout.findViewById(R.id.list_header_scroll_view);

        storeLayout = (LinearLayout) scrollHeaderView.findViewById(R.id.bill_detail_layout_store);
        commentLayout = (LinearLayout) scrollHeaderView.findViewById(R.id.bill_detail_layout_comment);
        playLayout = (LinearLayout) scrollHeaderView.findViewById(R.id.bill_detail_layout_play);
        downLayout = (LinearLayout) scrollHeaderView.findViewById(R.id.bill_detail_layout_down);

        storeButton = (SkinBasicTransIconBtn) storeLayout.findViewById(R.id.bill_detail_btn_store);
        commentButton = (SkinBasicTransIconBtn) commentLayout.findViewById(R.id.bill_detail_btn_comment);
        playButton = (SkinBasicTransIconBtn) playLayout.findViewById(R.id.bill_detail_btn_play);
        downButton = (SkinBasicTransIconBtn) downLayout.findViewById(R.id.bill_detail_btn_down);

        storeText = (LayBtnTextView) storeLayout.findViewById(R.id.bill_detail_text_store);
        commentText = (TextView) commentLayout.findViewById(R.id.bill_detail_text_comment);
        playText = (LayBtnTextView) playLayout.findViewById(R.id.bill_detail_text_play);
        downText = (LayBtnTextView) downLayout.findViewById(R.id.bill_detail_text_down);

        playLayout.setOnClickListener(this);
        downLayout.setOnClickListener(this);
        storeLayout.setOnClickListener(this);

        setButtonState(true, storeButton, 1.0f);
        setButtonState(false, commentButton, 0.3f);
        setButtonState(true, playButton, 1.0f);
        setButtonState(true, downButton, 1.0f);

        setTextState(true, storeText, 0.6f);
        commentText.setAlpha(0.3f);
        setTextState(true, playText, 0.6f);
        setTextState(true, downText, 0.6f);

        playlistBgImage = (ImageView) scrollRelateLayout.findViewById(R.id.playlist_bg_img);
        shadowView1 = scrollRelateLayout.findViewById(R.id.shadow_view1);
        shadowView2 = scrollRelateLayout.findViewById(R.id.shadow_view2);
        headImage = (ImageView) scrollRelateLayout.findViewById(R.id.cloud_special_head_img);
        headImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pc_defaulit_list_header_cover_icon));

        usernameLabel = (TextView) scrollRelateLayout.findViewById(R.id.playlist_username_lab);
        usernameLabel.setClickable(true);
        usernameLabel.setOnClickListener(this);
        usernameLabel.setText("来自 ");

        updateHeaderVisibility(true);

        if (!TextUtils.isEmpty(selectedName)) {
            usernameLabel.setText(String.format("来自 %s", UserVipHelper.getNickname()));
            usernameLabel.setClickable(true);
        } else {
            usernameLabel.setText("");
            usernameLabel.setClickable(false);
        }

        headerTopLimit = getResources().getDimensionPixelSize(R.dimen.pc_default_list_header_top_limit);
        // On API 19 and above the status bar height is taken off the limit.
        if (DisplayUtils.getSdkVersion() >= 19) {
            headerTopLimit -= DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        }
        scrollRelateLayout.setLimitHeight(headerTopLimit);
        introView = (TextView) scrollRelateLayout.findViewById(R.id.intro_textview);
        return scrollRelateLayout;
    }

    /**
     * Cancels any previous job, then paints the header. With the default skin it shows a solid
     * color plus both shadow views; with a custom skin it builds a blurred crop of the skin
     * background on an io thread and applies it on the main thread.
     */
    private void loadHeaderBackground() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }

        if (!SkinPrefs.isCustomSkin()) {
            shadowView1.setVisibility(View.VISIBLE);
            shadowView2.setVisibility(View.VISIBLE);
            playlistBgImage.setImageBitmap(null);
            playlistBgImage.setBackgroundColor(getResources().getColor(R.color.pc_default_list_header_bg));
        } else {
            loadSubscription = rx.Observable
                    .just((Object)null)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Object, Bitmap>() {
                        @Override
                        public Bitmap call(Object o) {
                            // When blur is off, null is emitted, and the subscriber clears the
                            // image and the background color.
                            if (CommonSettingPrefs.getInstance().isCustomSkinBlur()) {
                                int blurLevel = 0;
                                try {
                                    // The skin alpha string is parsed as a darkening level; a
                                    // value that is not a number leaves it at 0, which skips the
                                    // dark overlay.
                                    blurLevel = Integer.parseInt(SkinPrefs.getCustomSkinAlpha());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                Context context = KGCommonApplication.getContext();
                                String skinPath = context.getFilesDir() + "/skin" + "/main_bg.jpg";
                                Bitmap bitmap = BitmapUtils3.decodeFile(skinPath, 2);
                                // Keeps only the top part of the skin image, in the same
                                // proportion as the header height to the screen height. Example:
                                // header 600 on a 2400 screen is 0.25, so a 1080x2160 image is
                                // cropped to 1080x540.
                                float widthPercent = getResources().getDimensionPixelSize(R.dimen.album_detail_head_height) * 1.0f
                                        / DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
                                int cropHeight = (int) (bitmap.getHeight() * widthPercent);
                                Bitmap cropBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), cropHeight);
                                if (blurLevel > 0) {
                                    cropBitmap = BitmapUtils3.overlayColor(cropBitmap, Color.argb(blurLevel, 0, 0, 0));
                                }
                                // Shrinking to a quarter before blurring makes the blur cheaper;
                                // the minimum of 1 keeps a tiny crop from giving a zero dimension,
                                // and the result is enlarged 4 times at the end.
                                bitmap = Bitmap.createScaledBitmap(
                                        cropBitmap,
                                        Math.max(cropBitmap.getWidth() / 4, 1),
                                        Math.max(cropBitmap.getHeight() / 4, 1),
                                        true);

                                bitmap = BitmapBlur.blurOrNull(
                                        KGCommonApplication.getContext(), bitmap, 20);
                                // When blurOrNull returns null the crop is recycled and null is
                                // emitted.
                                if (bitmap == null) {
                                    BitmapUtils3.recycle(cropBitmap);
                                    return null;
                                }
                                bitmap = BitmapUtils3.overlayColor(bitmap, Color.parseColor("#26000000"));
                                BitmapUtils3.recycle(cropBitmap);

                                bitmap = BitmapUtils3.overlayColor(bitmap, Color.parseColor("#0Dffffff"));

                                bitmap = Bitmap.createScaledBitmap(bitmap,
                                        Math.max(bitmap.getWidth() * 4, 1),
                                        Math.max(bitmap.getHeight() * 4, 1),
                                        true);
                                return bitmap;
                            } else {
                                return null;
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            // The skin setting is checked again because it can change while the
                            // bitmap is being built.
                            if (!SkinPrefs.isCustomSkin()) {
                                shadowView1.setVisibility(View.VISIBLE);
                                shadowView2.setVisibility(View.VISIBLE);
                                playlistBgImage.setImageBitmap(null);
                                playlistBgImage.setBackgroundColor(getResources().getColor(R.color.pc_default_list_header_bg));
                            } else {
                                shadowView1.setVisibility(View.GONE);
                                shadowView2.setVisibility(View.GONE);
                                playlistBgImage.setBackgroundColor(0);
                                playlistBgImage.setImageBitmap(bitmap);
                            }
                        }
                    });
        }
    }

    /**
     * Sum of the header top limit, the title bar height and the header bar height, used as the
     * spacer height above the first row.
     */
    private int getHeaderOffset() {
        Resources resources = getResources();
        int headTopLimit = resources.getDimensionPixelSize(R.dimen.album_detail_head_top_limit);
        int titleHeight = resources.getDimensionPixelSize(R.dimen.common_title_bar_height);
        int barHeight = resources.getDimensionPixelSize(R.dimen.common_bar_header_bg_height);
        return headTopLimit + titleHeight + barHeight;
    }

    /**
     * Inflates the spacer layout, sets its height and adds it as a list header view; it does
     * nothing before recyclerView is assigned.
     */
    private void setListTopSpace(int height) {
        if (recyclerView != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.list_space_header_view, null);
            View spaceView = view.findViewById(R.id.space_view);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) spaceView.getLayoutParams();
            layoutParams.height = height;
            spaceView.setLayoutParams(layoutParams);
            recyclerView.addHeaderView(view);
        }
    }

    /**
     * Sets enabled state, alpha and press feedback together so a disabled button neither reacts
     * nor shows a press.
     */
    private void setButtonState(boolean isEnable, SkinBasicTransIconBtn button, float alpha) {
        button.setEnabled(isEnable);
        button.setAlpha(alpha);
        button.setIsPressTrans(isEnable);
    }

    /**
     * Labels only get alpha and press feedback; they are not disabled.
     */
    private void setTextState(boolean isEnable, LayBtnTextView button, float alpha) {
        button.setAlpha(alpha);
        button.setIsPressTrans(isEnable);
    }

    /**
     * Edit mode swaps the header bar for the edit bar and hides the flag; the title area is made
     * unclickable so the device picker cannot open during selection.
     */
    private void setEditMode(boolean isEdit) {
        updateHeaderVisibility(isEdit ? false : true);
        if (isEdit) {
            barEditModeView.setVisibility(View.VISIBLE);
            barHeaderView.setVisibility(View.GONE);
            flagView.setVisibility( View.GONE);
            titleBarLayout.setClickable(false);
        } else {
            barEditModeView.setVisibility(View.GONE);
            barHeaderView.setVisibility( View.VISIBLE);
            flagView.setVisibility(View.VISIBLE);
            titleBarLayout.setClickable( true);
        }
    }

    /**
     * A tap on the current, playing song pauses it. Otherwise network checks apply only when no
     * local copy exists at the preferred quality and the song is not available offline. Metered
     * networks that need confirmation show a warning whose button calls playSong. Only the upper
     * bound of position is checked.
     */
    private void playSongAt(final int position) {
        if (position < songAdapter.getDataCount()) {
            final KGSong song = songAdapter.getItem(position);
            if (PlaybackServiceUtil.isCurrentSong(song) && PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            } else {
                if (song == null) {
                    return;
                }
                boolean hasMvOfSong = song.isOfflineAvailable();
                AudioQuality level = AudioPlaybackUtils.getPreferredQuality(getApplicationContext());
                if (LocalSongDao.checkQualityAvailable(song, level) == -1 && !hasMvOfSong) {
                    if (!DisplayUtils.isNetworkAvailable(getContext())) {
                        showToast(R.string.no_network);
                        return;
                    } else if (!LoginManager.isNetworkAllowed()) {
                        DisplayUtils.showOfflineDialog(getContext());
                        return;
                    } else {
                        if (DisplayUtils.needsTrafficConfirm(getActivity())) {
                            DisplayUtils.showMobileWarning(getActivity(), "继续播放", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playSong(position, song);
                                }
                            });
                            return;
                        }
                        playSong(position, song);
                    }
                } else {
                    playSong(position, song);
                }
            }
        }
    }

    /**
     * Records the position, then toggles pause or play when the song is already current. For
     * another song it captures the play queue, runs the fly animation from the row (position plus
     * the header count, since the spacer header comes first) and starts playback from that
     * position once the animation ends.
     */
    private void playSong(final int position, final KGSong song) {
        if (song == null ) {
            return;
        }
        playingIndex = position;
        if (PlaybackServiceUtil.isCurrentSong(song)) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            } else {
                PlaybackServiceUtil.play();
            }
        } else {  // 开始动画，播完之后开始播放
            final KGSong[] queue = songAdapter.getSelectedSongs();
            View view = recyclerView.getLinearLayoutManager().findViewByPosition(recyclerView.getHeaderViewsCount()+position);
            FlyAnimationUtil.flyFromLeftEdge(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
                @Override
                public void onAnimationFinished() {
                    if (queue != null && queue.length > 0) {
                        // Only the started song's hash and source type build the key given to
                        // setCurrentPath; the whole queue is handed to playAll.
                        KGSong[] songs = new KGSong[]{queue[position]};
                        String currentKey = PlayKeyCache.buildKey(songs[0].getHash(), "", songs[0].getSourceType());
                        BackgroundServiceUtil.setCurrentPath(currentKey);
                        PlaybackServiceUtil.playAll(getContext(), queue, position, -3L, getPagePath(), getContext().getMusicFeesDelegate());
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the list is empty, so edit mode never opens on zero rows.
     */
    @Override
    public void turnToEditMode() {
        if (songAdapter != null && songAdapter.getDataCount() > 0) {
            setEditMode(true);
            getRecyclerEditModeDelegate().setListType(17);
            getRecyclerEditModeDelegate().setSourceName(getSourcePath());
            getRecyclerEditModeDelegate().enterEditMode(songAdapter, recyclerView);
            refreshListView(true);
        }
    }

    /**
     * Queues the song on an io thread after the fly animation; the item is read by the captured
     * position when the job runs.
     */
    private void addToPlayLater(final int position) {
        preloadSubscription = rx.Observable.just(position).subscribeOn(Schedulers.io())
                .map(new Func1<Integer, Object>() {

                    @Override
                    public Object call(Integer pos) {
                        PlaybackServiceUtil.addSong(getApplicationContext(),
                                (KGSong) songAdapter.getItem(position), false, getPagePath(), getContext().getMusicFeesDelegate());
                        return null;
                    }
                }).subscribe();
    }

    /**
     * Dispatches a row menu action for the given adapter position. Ordinary download, fee download
     * and single purchase use the same directory; only single purchase passes true. Sharing needs
     * a reachable and allowed network, and play-later animates the row into the playlist before
     * queueing.
     */
    private void onItemMenuClick(final MenuItem item, final int position) {
        switch (item.getItemId()) {
            case R.id.pop_rightmenu_accom:
                goRecord(position);
                break;
            case R.id.pop_rightmenu_addto:
                KGSong songAdd = songAdapter.getItem(position);
                KGSystemUtil.addToPlayList(getContext(), songAdd, -1, "PCDefaultListFragment");
                PCListTracer.sendPlaylistTrace(5);
                break;
            case R.id.pop_rightmenu_comment:
                KGSong songComment = songAdapter.getItem(position);
                CommentMenuHelper.openComments(this, songComment.getHash(), songComment.getDisplayName(), 3,
                        null, "播放展开栏", songComment);
                break;
            case R.id.pop_rightmenu_delete:
                KGSong songDel = songAdapter.getItem(position);
                if (songDel != null) {
                    // The single song goes through the same confirmation and presenter call as
                    // edit-mode deletion.
                    ArrayList<PCListPresenter.SongItem> list = new ArrayList<>();
                    PCListPresenter.SongItem songItem = new PCListPresenter.SongItem();
                    songItem.musicKey = songDel.getMusicKey();
                    songItem.songId = songDel.getSongId();
                    list.add(songItem);
                    confirmDelete(list);
                    PCListTracer.sendPlaylistTrace(12);
                }
                break;
            case R.id.pop_rightmenu_download:
            case R.id.pop_rightmenu_download_fee: {
                KGSong song = songAdapter.getItem(position);
                if (song != null) {
                    downloadMusicWithSelector(song, SDcardManager.resolvePath("/viper/down_c/default/"), false);
                }
                PCListTracer.sendPlaylistTrace(6);
                break;
            }
            case R.id.pop_rightmenu_single_buy: {
                KGSong song = songAdapter.getItem(position);
                if (song != null) {
                    downloadMusicWithSelector(song, SDcardManager.resolvePath("/viper/down_c/default/"), true);
                }
                PCListTracer.sendPlaylistTrace(6);
                break;
            }
            case R.id.pop_rightmenu_info:
                ConfirmDialogHelper.showScannedMusicConfirmDialog(songAdapter.getItem(position).toMusic(), this);
                break;
            case R.id.pop_rightmenu_mv: {
                MvPlaybackHelper playHelper = new MvPlaybackHelper(this);
                playHelper.playSongs(songAdapter.getDatas(), getSourcePath(), position, 2);
                break;
            }
            case R.id.pop_rightmenu_playlater: {
                PCListTracer.sendPlaylistTrace(7);
                View view = recyclerView.getLinearLayoutManager().findViewByPosition(recyclerView.getHeaderViewsCount()+position);
                FlyAnimationUtil.flyInToPlaylist(getApplicationContext(), view, new FlyAnimationUtil.AnimationCallback() {
                    @Override
                    public void onAnimationFinished() {
                        addToPlayLater(position);
                    }
                });
                break;
            }
            case R.id.pop_rightmenu_setring:
                setRingtone(position);
                break;
            case R.id.pop_rightmenu_shareto:
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToast(R.string.no_network);
                    return;
                }

                if (!LoginManager.isNetworkAllowed()) {
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }

                KGSong shareSong = songAdapter.getItem(position);
                if (shareSong != null) {
                    ShareSong song = ShareSong.fromKGSong(shareSong);
                    // Statistics fields are set on the share object before it is handed to
                    // ShareHelper.
                    song.statSource = "14";
                    song.statExtra = "1";
                    ShareHelper.shareSongTo(getContext(), song, null);
                }
                break;
        }
    }

    /**
     * Sets the song as a ringtone through RingtoneSetter with the fee delegate of the hosting
     * context.
     */
    private void setRingtone(int position) {
        KGSong song = songAdapter.getItem(position);
        new RingtoneSetter<>(this, getContext().getMusicFeesDelegate(), song).setRingtoneForOnline();
    }

    /**
     * Needs a reachable and allowed network, then opens recording with the song's name, singer and
     * hash.
     */
    private void goRecord(int position) {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
            return;
        }

        if (!LoginManager.isNetworkAllowed()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }
        KGSong song = songAdapter.getItem(position);
        if (song != null) {
            InterviewLauncher.startKtvRecord(song.getSongName(), song.getSingerName(),
                    song.getHash(), getActivity(), "ktv_ting_isonglist_gorecord", "");
        }
    }

    /**
     * The footer holds the total-count label that onSongsLoaded and onPlaylistsLoaded fill;
     * updateCountText does not update it.
     */
    private void addFooter() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        footerView = inflater.inflate(R.layout.list_footer_count_text, null);
        countView = (TextView) footerView.findViewById(R.id.count_view);
        recyclerView.addFooterView(footerView);
    }

    /**
     * The adapter gets the delegate's menu listener and the full song menu; its song action adds
     * the chosen song to the play queue without starting it.
     */
    private void initAdapter() {
        songAdapter = new PCDefaultListSongAdapter(getContext(), getRecyclerViewDelegate().getMenuItemActionListener(),
                QuickMenuHelper.createFullSongMenu(this), null, this);

        songAdapter.setSongActionListener(new PCDefaultListSongAdapter.SongActionListener() {
            @Override
            public void onSongSelected(KGSong song) {
                PlaybackServiceUtil.addSong(getContext(), song, false, getSourcePath(), getContext().getMusicFeesDelegate());
                PCListTracer.sendPlaylistTrace(7);
            }
        });

        getRecyclerViewDelegate().setAdapter(songAdapter);
    }

    /**
     * Handles the header actions, refresh button, title area and edit icon. Download and store
     * ignore fast double taps; the download trace is sent before that check, so every tap is
     * counted.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bill_detail_layout_down:
                PCListTracer.sendPlaylistTrace(11);
                if (FeeChecker.isFastDoubleClick()) {
                    return;
                }
                if (songAdapter == null || songAdapter.getDataCount() == 0 ) {
                    ToastUtils.showResToast(getContext(), R.string.no_song);
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.showResToast(getContext(), R.string.no_network);
                    return;
                }
                if (songAdapter != null && songAdapter.getDataCount() > 0) {
                    String downLoadDir = SDcardManager.resolvePath("/viper/down_c/default/");
                    // Downloads every song the adapter returns from getSelectedSongs into the
                    // default download directory.
                    KGSong[] songs = songAdapter.getSelectedSongs();
                    downloadMusicWithSelector(songs, downLoadDir);
                }
                break;
            case R.id.bill_detail_layout_play:
                // Play-all starts at 0, except in random mode where it starts at playingIndex when
                // that is still valid; for example playingIndex 7 in a 10-song list starts at 7,
                // while -1 falls back to 0.
                int playPosition = 0;
                if (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM) {
                    playPosition = CommonUtils.isValidIndex(songAdapter.getDatas(), playingIndex) ? playingIndex : 0;
                }
                playWithAnim(playPosition, v, true);
                PCListTracer.sendPlaylistTrace(10);
                break;
            case R.id.bill_detail_layout_store: {
                if (FeeChecker.isFastDoubleClick()) {
                    return;
                }

                // Without a logged-in user the store tap does nothing at all.
                if (!UserVipHelper.hasLoginUser()) {
                    return;
                }

                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.showResToast(getContext(), R.string.no_network);
                    return;
                }

                if (!LoginManager.isNetworkAllowed()) {
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }
                // Collecting shares this PC list by device vmid, user id and nickname, then tracks
                // the collect event.
                ShareHelper.sharePcdList(getContext(), selectedDeviceId, userId, UserVipHelper.getNickname());
                EasyTraceTask task = new EasyTraceTask(getContext(), EasyTraceIds.COLLECT_PC_LIST);
                task.setFo("收藏/歌单/PC列表");
                BackgroundServiceUtil.trackTask(task);
                break;

            } case R.id.btn_refresh:
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    // Without a usable network the refresh view stays up and a reason is shown.
                    onEditStart();
                    ToastUtils.showResToast(getContext(), R.string.no_network);
                    return;
                }

                if (!LoginManager.isNetworkAllowed()) {
                    onEditStart();
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }

                showLoadingState();
                // Until the picker has been shown once the stored first-entry flag is still set,
                // so a refresh fetches devices; afterwards it reloads the current device's list.
                if (AudioSettingsPreferences.getInstance().isFirstTimeEnterPcDefaultList(userId)) {
                    presenter.loadDevices();
                } else {
                    presenter.loadPlaylist(selectedMid, true);
                }
                break;

            case R.id.common_floater_view_bar_all_favorite:  // 添加到云盘
                if (songAdapter != null && songAdapter.getDataCount() > 0) {
                    addToCloud(songAdapter.getDatas());
                }
                break;

            // Tapping the title reopens the device picker; setEditMode turns this off while
            // editing.
            case R.id.common_title_lly:
                onDeviceHeaderClick();
                break;
            case R.id.list_common_bar_header_editmode:
                turnToEditMode();
                PCListTracer.sendPlaylistTrace(1);
                break;
        }
    }

    /**
     * Uses the same network and traffic gate as playSongAt, but the warning's button re-enters
     * this method so the checks run again. Playback starts only after the fly animation from the
     * tapped view, and playingIndex is updated then.
     */
    private void playWithAnim(final int playPosition, final View view, final boolean isPlayAll) {
        KGSong futureSong = songAdapter.getSelectedSongs()[playPosition];
        boolean hasMv = futureSong.isOfflineAvailable();
        AudioQuality level = AudioPlaybackUtils.getPreferredQuality(getApplicationContext());

        if (LocalSongDao.checkQualityAvailable(futureSong, level) == -1 && !hasMv) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToast(R.string.no_network);
                return;
            } else if (!LoginManager.isNetworkAllowed()) {
                DisplayUtils.showOfflineDialog(getContext());
                return;
            } else {
                if (DisplayUtils.needsTrafficConfirm(getActivity())) {
                    DisplayUtils.showMobileWarning(getActivity(), "继续播放", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playWithAnim(playPosition, view, isPlayAll);
                        }
                    });
                    return;
                }
            }
        }

        FlyAnimationUtil.flyFromViewPosition(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                playSongsFrom(playPosition, isPlayAll);
                playingIndex =playPosition;
            }
        });
    }

    /**
     * Path tagged onto every loaded song and passed to the play-mode binding, edit mode and queue
     * actions; the fallback is used when the title delegate is missing.
     */
    @Override
    public String getSourcePath() {
        if (getTitleDelegate() != null) {
            return "/" + getResources().getString(R.string.kg_navigation_my_fav_renamed) + "/歌单/PC列表";
        } else {
            return "未知来源";
        }
    }

    /**
     * Hands the whole array and the start index to playAll, passing isPlayAll through; an empty or
     * null array starts nothing.
     */
    private void playSongsFrom(int position, boolean isPlayAll) {
        KGSong[] songs = songAdapter.getSelectedSongs();
        if (songs != null && songs.length > 0) {
            KGSong[] kgSongs = new KGSong[]{songs[position]};
            String currentKey = PlayKeyCache.buildKey(kgSongs[0].getHash(), "", kgSongs[0].getSourceType());
            BackgroundServiceUtil.setCurrentPath(currentKey);
            PlaybackServiceUtil.playAll(getContext(), songs, position, -3L, getPagePath(), getContext().getMusicFeesDelegate(), isPlayAll);
        }
    }

    /**
     * Opens the add-to-playlist dialog for the given songs. The mode is Single for one song, ALl
     * when the count equals the adapter's row count and Mutil otherwise, checked in that order, so
     * one song in a one-row list is Single. The source tag set here is what PCChangeReceiver
     * matches to show the success tip.
     */
    private void addToCloud(ArrayList<KGSong> allSongs) {
        if (allSongs != null && allSongs.size() > 0) {

            ArrayList<KGSong> dataList = allSongs;
            boolean isAllSelected = false;
            if (songAdapter.getDatas().size() == dataList.size()) {
                isAllSelected = true;
            }
            // 添加到云端
            CloudMusicModel model = new CloudMusicModel(true, true, null,
                    "PCDefaultListFragment", false);
            if (dataList.size() == 1) {
                model.setSelectionMode(MusicActionTask.SelectionMode.Single);
            } else if (isAllSelected) {
                model.setSelectionMode(MusicActionTask.SelectionMode.ALl);
            } else {
                model.setSelectionMode(MusicActionTask.SelectionMode.Mutil);
            }

            CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(
                    getContext(),
                    KGMusic.fromSongs(dataList),
                    -1,
                    new CloudDialogCallback() {
                        @Override
                        public void onComplete() {

                        }

                    }, model);
        }
    }

    /**
     * Preselects the row whose deviceId matches selectedMid. If none matches, selectedDeviceIndex
     * keeps its previous value, which may be -1, and the picker opens with that selection.
     */
    private void onDeviceHeaderClick() {
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (!TextUtils.isEmpty(deviceList.get(i).deviceId) && deviceList.get(i).deviceId.equals(selectedMid)) {
                    selectedDeviceIndex = i;
                    break;
                }
            }
            onDevicesLoaded(selectedDeviceIndex, deviceList);
            PCListTracer.sendPlaylistTrace(9);
        }
    }

    /**
     * Shows the list state: list, scroll header and header bar visible, every placeholder view
     * hidden, buttons enabled and edit mode off. It then starts preloading the rows visible at the
     * top.
     */
    @Override
    public void onRefresh() {
        onRefreshingChanged(true);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.scrollToPosition(0);
        onSelectModeChanged(true);

        singleDeviceTipView.setVisibility(View.GONE);

        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        dismissProgressDialog();
        onNetworkChanged(true);
        setEditMode(false);
        preloadVisibleRange(recyclerView);
    }

    /**
     * Replaces the list with the loaded songs: each non-null song gets this page's source path, a
     * fee-data query runs over them and songList is refilled. Both count labels are set, loading
     * is cleared and the refresh with flag true triggers preloading for the visible rows. A null
     * argument shows an empty list.
     */
    @Override
    public void onSongsLoaded(ArrayList<KGSong> datalist) {
        songList.clear();
        if (datalist != null && datalist.size() > 0) {
            for (int i = 0; i < datalist.size(); i++) {
                if (datalist.get(i) != null) {
                    datalist.get(i).setSourcePath(getSourcePath());
                }
            }
        }

        if (datalist != null) {
            FeesDataUpdater.newTaskFactory().queryTask(datalist).execute(false);
            songList.addAll(datalist);
        }

        songAdapter.setData(songList);
        String str = "共" + songList.size() + "首歌曲";
        countView.setText(str);
        updateCountText();

        if (songAdapter != null) {
            songAdapter.setLoading(false);
        }

        refreshListView(true);
    }

    /**
     * Uses the adapter's count, which can differ from songList while a refill is under way, and
     * updates only the intro label.
     */
    private void updateCountText() {
        String str = "共" + songAdapter.getDataCount() + "首歌曲";
        introView.setText(str);
    }

    /**
     * A device title is shown only when both the mid and the name are known; otherwise the default
     * title is shown, with the device name and flag hidden and the nickname label not clickable.
     */
    @Override
    public void onEmpty() {
        if (!TextUtils.isEmpty(selectedMid) && !TextUtils.isEmpty(selectedName)) {
            usernameLabel.setClickable(true);
            usernameLabel.setVisibility(View.VISIBLE);
            usernameLabel.setText(String.format("来自 %s", UserVipHelper.getNickname()));
            flagView.setVisibility(View.VISIBLE);
            deviceNameView.setVisibility(View.VISIBLE);
            setTitleTexts(selectedTitle, selectedName);
        } else {
            usernameLabel.setClickable(false);
            deviceNameView.setVisibility( View.GONE);
            flagView.setVisibility( View.GONE);
            setTitleTexts(defaultTitle, "");
        }
        updateCountText();
    }

    /**
     * Hides the list and resets the header buttons. The empty view is shown only when
     * isTurnToEmpty is true and no device mid is known; in every other case the single-device tip
     * is shown under the scroll header, which is scrolled back to the top.
     */
    @Override
    public void onLoadingChanged(boolean isTurnToEmpty) {
        recyclerView.setVisibility(View.GONE);
        onSelectModeChanged(false);

        loadingView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        dismissProgressDialog();
        onNetworkChanged(false);

        if (isTurnToEmpty && TextUtils.isEmpty(selectedMid)) {
            emptyView.setVisibility(View.VISIBLE);
            // The scroll header is hidden before alignBelow runs, so the empty view is anchored
            // under the title bar instead of the hidden header.
            onRefreshingChanged(false);
            alignBelow(emptyView, scrollRelateLayout);

            singleDeviceTipView.setVisibility(View.GONE);
            addEmptyHint();

            isTitleTranslucent = true;
            getTitleDelegate().restoreTitleBackground();
        } else {
            isTitleTranslucent = false;
            getTitleDelegate().setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);

            onRefreshingChanged(true);
            emptyView.setVisibility(View.GONE);
            singleDeviceTipView.setVisibility(View.VISIBLE);

            if (scrollRelateLayout != null) {
                scrollRelateLayout.scrollTo(0, 0);
            }
        }
    }

    /**
     * True enables play, download and store with full icon alpha and 0.6 label alpha; false makes
     * them unclickable at 0.3 alpha.
     */
    @Override
    public void onNetworkChanged(boolean isNetworkActived) {
        playLayout.setClickable(isNetworkActived);
        downLayout.setClickable(isNetworkActived);
        storeLayout.setClickable(isNetworkActived);

        setButtonState(isNetworkActived, playButton, isNetworkActived ? 1.0f : 0.3f);
        setButtonState(isNetworkActived, downButton, isNetworkActived ? 1.0f : 0.3f);
        setButtonState(isNetworkActived, storeButton, isNetworkActived ? 1.0f : 0.3f);

        setTextState(isNetworkActived, playText, isNetworkActived ? 0.6f : 0.3f);
        setTextState(isNetworkActived, downText, isNetworkActived ? 0.6f : 0.3f);
        setTextState(isNetworkActived, storeText, isNetworkActived ? 0.6f : 0.3f);
    }

    @Override
    public void onRefreshingChanged(boolean isRefreshing) {
        // Shows or hides the whole scroll header; alignBelow reads this visibility to choose its
        // anchor.
        if (scrollRelateLayout != null) {
            scrollRelateLayout.setVisibility(isRefreshing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates a centered single-line hint and adds it to the empty view, which must be a
     * LinearLayout; the reference is kept so onSkinAllChanged can recolor it.
     */
    private void addEmptyHint() {
        emptyHintView = new TextView(getContext());
        emptyHintView.setText("在PC端登录后可在此查看默认列表");
        emptyHintView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        emptyHintView.setVisibility(View.VISIBLE);
        emptyHintView.setGravity(Gravity.CENTER);
        emptyHintView.setSingleLine(true);
        emptyHintView.setTextSize(12.0f);
        emptyHintView.setPadding(0, 10, 0, 0);
        emptyHintView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        emptyHintView.setLayoutParams(layoutParams);
        ((LinearLayout) emptyView).removeView(emptyHintView);
        ((LinearLayout) emptyView).addView(emptyHintView);
    }

    /**
     * After a skin change it recolors the hint, restores the translucent title background if
     * needed and reapplies the title alpha on a 0 to 255 scale (0.5 becomes 127). It then rebuilds
     * the header background for the new skin.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (emptyHintView != null) {
            emptyHintView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        }

        if (isTitleTranslucent) {
            getTitleDelegate().restoreTitleBackground();
            headerLayout.updateBackgroundAtCutup();
        }
        getTitleDelegate().setTitleBarAlphaReset((int)(255 * titleAlphaHelper.getAlpha()));

        loadHeaderBackground();
    }

    /**
     * Shows the refresh view under the header and hides the list, tips, loading and empty views;
     * callers use it when there is no usable network.
     */
    @Override
    public void onEditStart() {
        recyclerView.setVisibility(View.GONE);
        onSelectModeChanged(false);

        singleDeviceTipView.setVisibility(View.GONE);

        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        alignBelow(refreshView, scrollRelateLayout);
        dismissProgressDialog();
        onNetworkChanged(false);
    }

    /**
     * Anchors the view below the scroll header when that header is visible, else below the title
     * bar; the new BELOW rule replaces any earlier one. A null view is ignored.
     */
    private void alignBelow(View sourceView, View referView) {
        if (sourceView == null || referView == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sourceView.getLayoutParams();
        if (referView.getVisibility() == View.VISIBLE) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_scroll_header);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.common_title_bar);
        }
        sourceView.setLayoutParams(layoutParams);
    }

    /**
     * Shows only the loading view, anchored below the scroll header when visible, and disables the
     * header actions until data arrives.
     */
    public void showLoadingState() {
        recyclerView.setVisibility(View.GONE);
        onSelectModeChanged(false);

        singleDeviceTipView.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        alignBelow(loadingView, scrollRelateLayout);
        onNetworkChanged(false);
    }

    @Override
    public void onError() {
        // Defers to the base class's waitForFragmentFirstStart.
        super.waitForFragmentFirstStart();
    }

    @Override
    public boolean hasPlayingBar() {
        return true;
    }

    /**
     * Releases the presenter and stops the receiver and any running background jobs here, so no
     * callback or broadcast touches views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastUtils.unregisterReceiver(changeReceiver);
        if (presenter != null) {
            presenter.release();
        }
        if (songAdapter != null) {
            songAdapter.clearDownloadStates();
        }
        if (preloadSubscription != null && !preloadSubscription.isUnsubscribed()) {
            preloadSubscription.unsubscribe();
        }
        if (headerLayout != null) {
            headerLayout.resetBackground();
        }
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    /**
     * Redraws without touching the header or preload window; an empty list is left alone.
     */
    private void refreshList() {
        if (songAdapter != null && songAdapter.getDataCount() > 0) {
            refreshListView(false);
        }
    }

    private void showMessage(String message) {
        ToastUtils.showText(getContext(), message);
    }

    /**
     * Marks the list for a redraw once idle and asks the presenter for the songs' states. With
     * doRefresh the download-state map is cleared first, and the request is sent only when the
     * adapter has rows.
     */
    private void preloadSongs(boolean doRefresh, ArrayList<KGSong> list) {
        needReloadList = true;
        if (doRefresh) {
            if (songAdapter != null && songAdapter.getDataCount() > 0) {
                songAdapter.clearDownloadStates();
                ArrayList<KGSong> songList = new ArrayList<>();
                songList.addAll(list);
                presenter.updateSongStates(list);
            }
        } else {
            presenter.updateSongStates(list);
        }
    }

    /**
     * Requests states for a window 15 rows above and below the visible range, clamped to the row
     * count. The first call requests the whole window. Later calls grow it upward, else downward,
     * by at most 15 rows each, so a long jump is covered over several scroll events. Example:
     * first 40, visible 10 requests 25 to 65; scrolling up then requests 10 to 25.
     */
    private void preloadAround(int first, int visible) {
        if (songAdapter != null && songAdapter.getDataCount() > 0) {
            long time = System.currentTimeMillis();
            int loadFirst = first - 15;
            int loadLast = first + visible + 15;
            if (loadFirst < 0) {
                loadFirst = 0;
            }
            if (loadLast >= songAdapter.getDataCount()) {
                loadLast = songAdapter.getDataCount();
            }

            if (firstLoadIndex == -1 && lastLoadIndex == -1) {
                ArrayList<KGSong> list = new ArrayList<>();
                for (int i = loadFirst; i < loadLast; i++) {
                    KGSong song = songAdapter.getItem(i);
                    if (song != null) {
                        list.add(song);
                    }
                }
                // The window indices move only when at least one non-null song was requested.
                if (list.size() > 0) {
                    firstLoadIndex = loadFirst;
                    lastLoadIndex = loadLast;
                    preloadSongs(false, list);
                }
                if (DebugLog.isDebug) {
                    DebugLog.logE("preload_scan", "frist preloadIndex = " + firstLoadIndex + ", lastLoadIndex = " + lastLoadIndex
                            + ", time = " + (System.currentTimeMillis() - time));
                }
            } else if (loadFirst < firstLoadIndex) {
                ArrayList<KGSong> list = new ArrayList<>();
                int preloadIndex = firstLoadIndex - 15;
                if (preloadIndex < 0) {
                    preloadIndex = 0;
                }
                for (int i = preloadIndex; i < firstLoadIndex; i++) {
                    KGSong song = songAdapter.getItem(i);
                    if (song != null) {
                        list.add(song);
                    }
                }
                if (list.size() > 0) {
                    firstLoadIndex = preloadIndex;
                    preloadSongs(false, list);
                }
                if (DebugLog.isDebug) {
                    DebugLog.logE("preload_scan", "向上  preloadIndex = " + firstLoadIndex + ", lastLoadIndex = " + lastLoadIndex +
                            ", time = " + (System.currentTimeMillis() - time));
                }
            } else if (loadLast > lastLoadIndex) {
                ArrayList<KGSong> list = new ArrayList<>();
                int preloadIndex = lastLoadIndex + 15;
                if (preloadIndex > songAdapter.getDataCount()) {
                    preloadIndex = songAdapter.getDataCount();
                }
                for (int i = lastLoadIndex; i < preloadIndex; i++) {
                    KGSong song = songAdapter.getItem(i);
                    if (song != null) {
                        list.add(song);
                    }
                }
                if (list.size() > 0) {
                    lastLoadIndex = preloadIndex;
                    preloadSongs(false, list);
                }
                if (DebugLog.isDebug) {
                    DebugLog.logE("preload_scan", "向下  preloadIndex = " + firstLoadIndex + ", lastLoadIndex = " + lastLoadIndex +
                            ", time = " + (System.currentTimeMillis() - time));
                }
            }
        }
    }

    /**
     * findFirstVisibleItemPosition and findLastVisibleItemPosition return -1 when nothing is laid
     * out; clamping gives a one-row window at 0.
     */
    private void preloadVisibleRange(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = ((KGRecyclerView)recyclerView).getLinearLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first < 0) {
            first = 0;
        }
        if (last < 0) {
            last = 0;
        }
        int visible = last - first + 1;
        preloadAround(first, visible);
    }

    private void updateHeaderVisibility(boolean isVisible) {

    }

    /**
     * Keeps the fragment only through a WeakReference and checks isAlive before each use, so a
     * pending scroll callback neither keeps it in memory nor acts on it after it is gone.
     */
    private static class PCScrollListener extends KGScrollHeadListener {

        private WeakReference<PCDefaultListSongFragment> fragmentRef;

        public PCScrollListener(PCDefaultListSongFragment fragment, KGScrollRelateLayout layout) {
            super(layout);
            fragmentRef =new WeakReference<>(fragment);
            // The threshold is computed here from the fragment's resources and written straight
            // into the fragment.
            fragment.scrollThreshold = computeHeaderOffset();
        }

        /**
         * Title bar height plus header bottom bar height, plus the status bar on API 19 and above;
         * 0 if the fragment is already gone.
         */
        private int computeHeaderOffset() {
            PCDefaultListSongFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Resources resources = fragment.getResources();
                int titleHeight = resources.getDimensionPixelSize(R.dimen.common_title_bar_height);
                int barHeight = resources.getDimensionPixelSize(R.dimen.bills_detail_slideheader_bottombar_content_height);
                int topHeight = titleHeight + barHeight;
                if (DisplayUtils.getSdkVersion() >= 19) {
                    topHeight += DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
                }
                return topHeight;
            }
            return 0;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            PCDefaultListSongFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                super.onScrollStateChanged(recyclerView, newState);
                // Coming to rest marks the list idle and performs the one redraw that preloadSongs
                // deferred while scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (DebugLog.isDebug) {
                        DebugLog.logD(TAG, "列表静止");
                    }
                    fragment.isListIdle = true;
                    if (fragment.needReloadList) {
                        fragment.needReloadList = false;
                        fragment.refreshListView(false);
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.logD(TAG, "列表滑动中");
                    }
                    fragment.isListIdle = false;
                }
            }
        }

        /**
         * On every scroll it extends the preload window, fades the header image and switches title
         * translucency at scrollThreshold. Past it the title alpha helper gets scrollY minus
         * titleColorLimit; example: threshold 200, limit 40 and scrollY 260 pass 220. The header
         * bar gets its background once scrollY reaches the layout's limit height.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int i1) {
            PCDefaultListSongFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                super.onScrolled(recyclerView, i, i1);
                fragment.preloadVisibleRange(recyclerView);
                // scrollLayout is the inherited scroll header layout passed to the constructor;
                // its scroll offset, not the list's, drives the effects.
                int scrollY = scrollLayout.getScrollY();
                fragment.headerAlphaHelper.onScrollChanged(scrollY);
                if (scrollY > fragment.scrollThreshold) {
                    fragment.isTitleTranslucent = true;
                    fragment.titleAlphaHelper.onScrollChanged(scrollY - fragment.titleColorLimit);
                } else {
                    fragment.isTitleTranslucent = false;
                    fragment.titleAlphaHelper.setAlpha(0.0f);
                }
                if (scrollY >= scrollLayout.getLimmitHeight()) {
                    fragment.headerLayout.updateBackgroundAtCutup();
                } else {
                    fragment.headerLayout.clearBackground();
                }
            }
        }
    }

    /**
     * Receives the broadcasts registered in registerReceiver; BroadcastReceiverUtils hands over
     * the fragment it references.
     */
    private static class PCChangeReceiver extends BroadcastReceiverUtils<PCDefaultListSongFragment> {

        public PCChangeReceiver(PCDefaultListSongFragment reference) {
            super(reference);
        }

        @Override
        public void handleReceive(Context context, Intent intent, PCDefaultListSongFragment fragment) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                fragment.refreshList();
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                fragment.preloadSongs(true, fragment.songList);
            } else if ("com.zaltatro.viper.action.cache_complete".equals(action)) {
                fragment.preloadSongs(true, fragment.songList);
            } else if ("com.zaltatro.viper.clear_song_cache".equals(action)) {
                fragment.preloadSongs(true, fragment.songList);
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                fragment.finish();
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                // The tip is shown only for a successful add whose source tag matches the one set
                // in addToCloud, with result code 1, the tip not hidden and non-empty tip text.
                CloudMusicModel musicModel = intent.getParcelableExtra("android.intent.action.cloudmusic.success.model");
                boolean success = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", false);
                if (musicModel != null) {
                    String cloudAredFromTag = musicModel.getSource();
                    int result = intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0);
                    if (success && "PCDefaultListFragment".equals(cloudAredFromTag) && 1 == result
                            && !musicModel.isHideTip()) {
                        String tips = musicModel.getTipText();
                        if (!TextUtils.isEmpty(tips)) {
                            fragment.showMessage(tips);
                        }
                    }
                }
            }
        }
    }
}
