/*
 * Shows a queue of songs being uploaded to a cloud disk and lets the user start, pause, retry or
 * delete them. The queue merges online upload entries with rows from the cloud file table that
 * still have a local download task. loadUploadList builds this list on an IO thread and publishes
 * it on the main thread, where the adapter, counter and head button are refreshed. Download
 * listeners, registered through the handler, call back into updateDownloadProgress and
 * updateDownloadState, which patch or silently reload the list. The external-disk button either
 * opens the disk list page or starts an OAuth flow; a later StringHolder event is exchanged for a
 * token that is stored in settings.
 */
package com.zaltatro.android.musiccloud.ui.uploading;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.api.CloudApi;
import com.zaltatro.android.musiccloud.api.CloudApiImpl;
import com.zaltatro.android.musiccloud.bean.CloudSyncInfo;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.bean.SongItem2;
import com.zaltatro.android.musiccloud.bean.StringHolder;
import com.zaltatro.android.musiccloud.util.LocalMusicDeleter;
import com.zaltatro.android.musiccloud.ui.ExternalDiskListFragment;
import com.zaltatro.android.musiccloud.ui.MusicCloudUploadingAdapter;
import com.zaltatro.android.musiccloud.ui.dialog.MusicCloudHintDialog;
import com.zaltatro.android.mymusic.localmusic.LocalMusicCloudManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.android.mymusic.localmusic.PermissionCallback;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.FileEventListener;
import com.zaltatro.common.filemanager.SubDownloadListener;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.util.FxToast;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.musiccloud.MusicCloudFileDao;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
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
 * 将音乐上传到百度
 */
public class MusicCloudUploadingExternalFragment extends MusicCloudUploadingBaseFragment
        implements View.OnClickListener,
        KGRecyclerView.OnItemClickListener {
    /**
     * Kept in a field so onDestroyView can unregister the same instance. It is created lazily the
     * first time the register message is handled and reused after that.
     */
    private DownloadFailureListener fileListener;
    private View loadingBarView;
    private View emptyLayout;
    private View stateView;
    private ImageView stateImage;
    private TextView stateText;
    private KGRecyclerView recyclerView;
    private View clearView;
    private View headLayout;
    private TextView countView;
    private MusicCloudUploadingAdapter adapter;
    /**
     * Replaced as a whole by each finished load rather than rebuilt in place. Volatile makes the
     * new reference visible to code that reads it off the main thread, such as the download
     * listener callbacks.
     */
    private volatile ArrayList<MusicCloudUploadFile> uploadFiles;
    private MessageDialog clearDialog;
    /**
     * The load in flight. Starting a new load unsubscribes it, so only the latest result reaches
     * the views.
     */
    private Subscription loadSubscription;
    /**
     * Instance-level flag. It survives view recreation, so the one-time block in onViewCreated
     * runs once per fragment instance. The register handler also checks it before attaching
     * listeners.
     */
    private boolean initialized = false;
    /**
     * Set once the partial-upload dialog has been shown, so the dialog appears at most once per
     * instance.
     */
    private boolean partlyHintShown;
    /**
     * Set the first time a non-empty hint is handled, even when the toast itself is suppressed.
     */
    private boolean addToListHintShown;
    /**
     * Toast text from the "key_add_to_list_hint" argument. Null or empty means no toast is shown.
     */
    private String addToListHint;
    /**
     * When true, showAddToListHint skips its toast and showPartlyHint shows its dialog instead.
     */
    private boolean hasFilterUpload;
    private View onekeyStartLayout;
    private TextView oneKeyStartButton;
    private KGCommonButton uploadExternalDiskButton;
    /**
     * Used by openExternalDiskAfterSync to exchange the stored path for a token.
     */
    private CloudApi uploadApi;
    private View dataLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.music_cloud_uploading_external_fragment, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is dereferenced directly, so this throws if the fragment was created
        // without an arguments bundle.
        addToListHint = getArguments().getString("key_add_to_list_hint");
        hasFilterUpload = getArguments().getBoolean("key_has_filter_upload_music");
        uploadApi = new CloudApiImpl();
        bindViews(view);
        initAdapter();
        // The loading bar stays visible until the first load publishes a result. After that,
        // showListState or showEmptyState hides it.
        showLoadingState();
        // First load with useCache false, which passes true to getUploadFilesSync.
        loadUploadList(false);
        // onViewCreated runs again whenever the view is recreated. This block therefore limits
        // listener registration and the caller-supplied toast and dialog to the first view of this
        // instance.
        if (!initialized) {
            initialized = true;
            // Removing any queued register message first keeps at most one pending.
            handler.removeMessages(MESSAGE_REGISTER_LISTENER);
            handler.sendEmptyMessage(MESSAGE_REGISTER_LISTENER);
            // Optional one-shot texts from the arguments; each is shown only when non-empty.
            String toast = getArguments().getString("key_show_toast");
            String alert = getArguments().getString("key_show_dialog");
            if (!TextUtils.isEmpty(toast)) {
                showToast(toast);
            }
            if (!TextUtils.isEmpty(alert)) {
                new MusicCloudHintDialog(getContext(), alert).show();
            }
        }
    }

    /**
     * Synchronized so two callers cannot interleave the unsubscribe and the assignment of
     * loadSubscription. The inverse of useCache goes to getUploadFilesSync: the first load passes
     * true, and later reloads from reloadFiles, updateDownloadState and startDownloadTask pass
     * false.
     */
    private synchronized void loadUploadList(final boolean useCache) {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        // just("") only triggers the map once on the IO scheduler; the emitted value is ignored.
        loadSubscription = Observable.just("")
                .map(new Func1<Object, ArrayList<MusicCloudUploadFile>>() {
                    @Override
                    public ArrayList<MusicCloudUploadFile> call(Object s) {
                        ArrayList<MusicCloudUploadFile> uploadList = new ArrayList<>();
                        List<MusicCloudUploadFile> musicCloudUploadFiles =
                                MusicCloudManager.getInstance().getUploadFilesSync(!useCache);
                        // Online entries with size zero or below are dropped before the local rows
                        // are merged in.
                        for (MusicCloudUploadFile onlineFile :musicCloudUploadFiles) {
                            if (onlineFile.getSize() > 0) {
                                uploadList.add(onlineFile);
                            }
                        }
                        // Each table row becomes an entry only while a download task exists under
                        // its title. Rows with no task are deleted from the table, so they stop
                        // appearing in later loads.
                        ArrayList<SongItem2> allFiles = MusicCloudFileDao.getAllFiles();
                        if (allFiles != null && allFiles.size() > 0) {
                            for (SongItem2 file : allFiles) {
                                DownloadTask taskItem = DownloadTaskDao.queryTaskByKey(file.getTitle());
                                // Queried once per row; used only to find live progress for the
                                // row's task.
                                List<KGDownloadingInfo> infos = DownloadFacade.getAllDownloadingInfos();
                                if (taskItem != null) {
                                    MusicCloudUploadFile uploadFile = new MusicCloudUploadFile();
                                    // Table fields are copied across as they stand: update time
                                    // into disk fsid, title into song name, artist into singer
                                    // name and add time into size.
                                    uploadFile.setDiskFsid(file.getUpdateTime());
                                    uploadFile.setSongName(file.getTitle());
                                    // An end offset of -100 marks entries backed by a local
                                    // download task. deleteUploads, onItemTapped and
                                    // updateDownloadProgress branch on this marker.
                                    uploadFile.setEndOffset(-100);
                                    // Task state is mapped to block count. States 1 and 6 give 0,
                                    // state 5 gives 4, and any other state gives 0, except state
                                    // 2. State 2 gives 4 when the last head toggle left
                                    // uploadingState at 5, and 1 otherwise. For example, a state-2
                                    // task shows block count 4 right after
                                    // switchAllUploading(true).
                                    if (taskItem.getState() == 1 || taskItem.getState() == 6) {
                                        uploadFile.setBlockCount(0);
                                    } else if (taskItem.getState() == 2) {
                                        if (uploadingState == 5) {
                                            uploadFile.setBlockCount(4);
                                        } else {
                                            uploadFile.setBlockCount(1);
                                        }
                                    } else {
                                        if (taskItem.getState() == 5) {
                                            uploadFile.setBlockCount(4);
                                        } else {
                                            uploadFile.setBlockCount(0);
                                        }
                                    }

                                    uploadFile.setSingerName(file.getArtist());
                                    uploadFile.setSize(file.getAddTime());
                                    KGDownloadingInfo info = null;
                                    if (infos != null) {
                                        for (KGDownloadingInfo kgDownloadingInfo : infos) {
                                            if (kgDownloadingInfo.getDownloadId() == taskItem.getDownloadId()) {
                                                info = kgDownloadingInfo;
                                                break;
                                            }
                                        }
                                    }
                                    // Live progress from the download engine takes priority over
                                    // the offset stored in the task row.
                                    if (info != null) {
                                        uploadFile.setStartOffset(info.getProgress());
                                    } else {
                                        uploadFile.setStartOffset(taskItem.getOffset());
                                    }
                                    uploadList.add(uploadFile);
                                } else {
                                    MusicCloudFileDao.deleteByDlink(file.getTitle());
                                }
                            }
                        }
                        // Entries with block count 3 are removed after the merge, whichever source
                        // they came from.
                        Iterator<MusicCloudUploadFile> iterator = uploadList.listIterator();
                        while (iterator.hasNext()) {
                            MusicCloudUploadFile musicCloudUploadFile = iterator.next();
                            if (musicCloudUploadFile.getBlockCount() == 3) {
                                iterator.remove();
                            }
                        }
                        return uploadList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<MusicCloudUploadFile>>() {
                    @Override
                    public void call(ArrayList<MusicCloudUploadFile> musicCloudUploadFiles) {
                        // Runs on the main thread. The new list replaces the previous one even
                        // when it is empty.
                        uploadFiles = musicCloudUploadFiles;
                        if (uploadFiles == null || uploadFiles.isEmpty()) {
                            // showEmptyOnEmpty is false after updateDownloadState. In that case an
                            // empty silent reload leaves the current views as they are, and only
                            // the overlay is hidden.
                            if (showEmptyOnEmpty) {
                                showEmptyState();
                            }
                        } else {
                            showListState();
                            adapter.setUploadFiles(uploadFiles);
                            adapter.notifyDataSetChanged();
                            updateCount();
                            // updateDownloadState clears autoCheckHead, so reloads triggered by
                            // progress callbacks keep the head button as it is. reloadFiles and
                            // onItemTapped set it back to true.
                            if (autoCheckHead) {
                                updateHeadState();
                            }
                            // Both hint helpers guard themselves with their shown flags, so
                            // calling them on every non-empty load shows each hint at most once.
                            showAddToListHint();
                            showPartlyHint();
                        }
                        // Hides the overlay that the head toggle and startAllUpload show, whether
                        // the result is empty or not.
                        hideLoading();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error only the stack trace is printed. The loading bar, overlay and
                        // list keep their current state.
                        throwable.printStackTrace();
                    }
                });
    }

    private void updateCount() {
        // Shows the entry count, or 0 before the first load has published a list.
        countView.setText(new StringBuilder().append("").append((uploadFiles == null ? 0 : uploadFiles.size())).append("").toString());
    }

    /**
     * canStart stays true only if every entry qualifies. An entry qualifies with block count 2 or
     * 4, or with block count 0 when uploadingState is 5, or when uploadingState is -1 and its task
     * is missing or in state 5. The first entry that fails ends the loop with STATE_PAUSE.
     * Example: counts [4, 0] with uploadingState 5 give STATE_START, while [4, 1] gives
     * STATE_PAUSE. An empty list gives STATE_START.
     */
    private void updateHeadState() {
        DebugLog.log("checkHeadState===开始");

        boolean canStart = true;
        // Iterates a shallow copy, so a concurrent change to the list's structure does not disturb
        // the loop.
        for (MusicCloudUploadFile uploadFile : (ArrayList<MusicCloudUploadFile>) uploadFiles.clone()) {
            if (uploadFile.getBlockCount() == 0) {
                if (uploadingState == -1) {
                    // With no recorded head toggle, the task state decides whether a block-count-0
                    // entry counts as stopped.
                    DownloadTask task = DownloadTaskDao.queryTaskByKey(uploadFile.getUrl());
                    if (task == null) {
                        continue;
                    }
                    DebugLog.log("checkHeadState===" + task.getState() + "," + task.getDownloadId());
                    if (task.getState() == 5) {
                        continue;
                    }
                    canStart = false;
                    break;
                }
                if (uploadingState == 5) {
                    continue;
                }
                canStart = false;
                break;
            } else if (uploadFile.getBlockCount() == 2 || uploadFile.getBlockCount() == 4) {
                continue;
            } else {
                canStart = false;
                break;
            }
        }
        if (canStart) {
            setHeadState(STATE_START);
        } else {
            setHeadState(STATE_PAUSE);
        }
    }

    /**
     * Small overlay used while a start-all or pause-all runs; loadUploadList hides it once the
     * next result arrives.
     */
    private void showLoading(){
        dataLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        dataLoadingView.setVisibility(View.GONE);
    }

    /**
     * Only the loading bar is visible: empty layout, list and head bar are hidden.
     */
    private void showLoadingState() {
        loadingBarView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);
    }

    /**
     * List and head bar are visible; loading bar and empty layout are hidden.
     */
    private void showListState() {
        loadingBarView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        headLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also clears the uploading-tips preference and hides the one-key banner. Because bindViews
     * and updateOneKeyStart read that preference, the banner stays hidden in later views too.
     */
    private void showEmptyState() {
        loadingBarView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);
        SettingPreferences.getInstance().setMusiccloudUploadingTips(false);
        onekeyStartLayout.setVisibility(View.GONE);
    }

    private void initAdapter() {
        // The adapter gets this fragment, which presumably routes row clicks to onClick through
        // view ids and position tags.
        adapter = new MusicCloudUploadingAdapter(this, getContext());
        adapter.onAttachedToRecyclerView(recyclerView);
        // Edit mode is on from the start for this list.
        adapter.setEditMode(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The item click callback registered here has an empty body; row actions go through
        // onClick instead.
        recyclerView.setOnItemClickListener(this);
    }

    private void bindViews(View rootView) {
        loadingBarView = findChildView(rootView, R.id.loading_bar);
        dataLoadingView =  findChildView(rootView, R.id.data_loading_view);
        emptyLayout = findChildView(rootView, R.id.kg_musiccloud_uploading_empty_layout);
        uploadExternalDiskButton = (KGCommonButton) findChildView(rootView, R.id.upload_external_disk_btn);
        uploadExternalDiskButton.setOnClickListener(this);
        recyclerView = (KGRecyclerView) findChildView(rootView, R.id.kg_musiccloud_uploading_recycle_view);
        headLayout = (View) findChildView(rootView, R.id.music_cloud_uploading_head_layout);
        stateImage = (ImageView) findChildView(rootView, R.id.music_cloud_uploading_state_img);
        stateText = (TextView) findChildView(rootView, R.id.music_cloud_uploading_state_text);
        stateView = (View) findChildView(rootView, R.id.music_cloud_uploading_state_view);
        stateView.setOnClickListener(this);
        clearView = findChildView(rootView, R.id.kg_music_cloud_uploading_clear_view);
        countView = (TextView) findChildView(rootView, R.id.kg_music_cloud_uploading_count_view);
        clearView.setOnClickListener(this);

        onekeyStartLayout = (View) rootView.findViewById(R.id.kg_upload_onekey_start_layout);
        // Banner visibility follows the persisted tips flag; updateOneKeyStart reapplies the same
        // rule.
        onekeyStartLayout.setVisibility(SettingPreferences.getInstance().isMusiccloudUploadingTips() ? View.VISIBLE : View.GONE);
        oneKeyStartButton = (TextView) rootView.findViewById(R.id.kg_button_one_key_start);
        oneKeyStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the banner for this view only; the tips preference is left unchanged here.
                startAllUpload();
                onekeyStartLayout.setVisibility(View.GONE);
            }
        });
        View jumpToCloudListView = emptyLayout.findViewById(R.id.jump_to_cloud_list_page);
        jumpToCloudListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private View findChildView(View rootView, int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * Current mode of the head button. onClick reads it to decide whether a tap pauses all or
     * starts all.
     */
    private int headState = 0;
    static final int STATE_START = 0;
    static final int STATE_PAUSE = 1;

    /**
     * The drawable is the opposite of the text: STATE_START shows the start-all text with the
     * pause drawable, and STATE_PAUSE shows the pause-all text with the start drawable. Any other
     * value hides the head view.
     */
    private void setHeadState(int state) {
        headState = state;
        switch (headState) {
            case STATE_START:
                stateText.setText(getResources().getString(R.string.kg_musiccloud_uploading_all_start));
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.kg_musiccloud_upload_all_pause));
                break;
            case STATE_PAUSE:
                stateText.setText(getResources().getString(R.string.kg_musiccloud_uploading_all_pause));
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.kg_musiccloud_upload_all_start));
                break;
            default:
                // 没有这个状态,隐藏
                stateView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * -1 means no recent head toggle. switchAllUploading sets it to 5 (pause) or 2 (start) once it
     * finds at least one task, and onItemTapped resets it. loadUploadList and updateHeadState read
     * it.
     */
    int uploadingState = -1;
    /**
     * When false, published loads leave the head button as it is.
     */
    boolean autoCheckHead = true;
    long lastUpdateTime = 0;

    /**
     * Both callers run this on a ThreadUtil2 worker. For each table row with a task, the in-memory
     * state is set to 0 first. With isCancel true, status is set to 5, false goes to
     * updatePauseByKey and the download is paused by path. Otherwise status is set to 2, true goes
     * to updatePauseByKey and the download restarts through PlaybackServiceUtil with its live
     * info, or null when none is found. uploadingState stays -1 if no row has a task.
     */
    private void switchAllUploading(boolean isCancel) {
        ArrayList<SongItem2> allFiles = MusicCloudFileDao.getAllFiles();
        uploadingState = -1;
        if (allFiles != null && allFiles.size() > 0) {
            // Live infos are fetched once and shared by every row in the loop.
            List<KGDownloadingInfo> infos = DownloadFacade.getAllDownloadingInfos();
            for (SongItem2 file : allFiles) {
                DownloadTask taskItem = DownloadTaskDao.queryTaskByKey(file.getTitle());
                if (taskItem != null) {
                    KGDownloadingInfo downloadingInfo = null;
                    taskItem.setState(0);
                    for (KGDownloadingInfo info : infos) {
                        if (info.getDownloadId() == taskItem.getDownloadId()) {
                            downloadingInfo = info;
                            break;
                        }
                    }
                    if (isCancel) {
                        uploadingState = 5;
                        taskItem.setStatus(5);
                        DownloadTaskDao.updatePauseByKey(false, taskItem.getKey());
                        DownloadFacade.pauseByPath(file.getTitle(), FileHolders.downloadHolder);
                    } else {
                        uploadingState = 2;
                        taskItem.setStatus(2);
                        DownloadTaskDao.updatePauseByKey(true, taskItem.getKey());
                        PlaybackServiceUtil.doDownload(taskItem, downloadingInfo, getContext().getMusicFeesDelegate());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Row views from the adapter carry their list position in the view tag. The head, clear
        // and external-disk views are bound in bindViews.
        switch (view.getId()) {
            case R.id.kg_music_cloud_uploading_clear_view: {
                showClearOrDeleteDialog(MODE_CLEAR_ALL, null);
                break;
            }
            case R.id.music_cloud_uploading_state_view: {
                // STATE_PAUSE means the button currently offers pausing. A tap flips it to
                // STATE_START at once and pauses every task plus the upload manager on a worker
                // thread. Otherwise storage permission is requested, and startAllUpload runs only
                // when it is granted.
                if (headState == STATE_PAUSE) {
                    //暂停
                    setHeadState(STATE_START);
                    // Stays visible until the next published load calls hideLoading.
                    showLoading();
                    ThreadUtil2.execute(new Runnable() {
                        @Override
                        public void run() {
                            switchAllUploading(true);
                            // The manager pause runs after the local tasks are paused, on the same
                            // worker thread.
                            MusicCloudUploadManager.getInstance().pauseUpload(true, true);
                        }
                    });
                } else {
                    LocalMusicUtils.requestStoragePermission(getActivity(), new PermissionCallback() {
                        @Override
                        public void onDenied() {
                            // A permanently denied storage permission gets the settings dialog;
                            // other denials only get a toast.
                            if (KGPermission.hasAlwaysDeniedPermission(getContext(), CameraUtils.STORAGE_PERMISSIONS)) {
                                PermissionHandler.showCameraPermissionDialog(getContext(),
                                        getContext().getResources().getString(R.string.permission_storage_deny_for_disk_music));
                            } else {
                                FxToast.showToast(getContext(), "");
                            }
                        }

                        @Override
                        public void onCanceled() {
                        }

                        @Override
                        public void onGranted() {
                            startAllUpload();
                        }
                    }, true);
                }
                break;
            }
            case R.id.kg_musiccloud_uploading_item:
            case R.id.kg_musiccloud_uploading_state: {
                // Positions outside the current list are ignored, for example when the list was
                // replaced after the row was bound.
                final int index = (int) view.getTag();
                if (index >= uploadFiles.size() || index <= -1) {
                    return;
                }
                // Tapping a row or its state icon needs storage permission before onItemTapped can
                // run.
                LocalMusicUtils.requestStoragePermission(getActivity(), new PermissionCallback() {
                    @Override
                    public void onDenied() {
                        if (KGPermission.hasAlwaysDeniedPermission(getActivity(), CameraUtils.STORAGE_PERMISSIONS)) {
                            PermissionHandler.showCameraPermissionDialog(getActivity(),
                                    getActivity().getResources().getString(R.string.permission_storage_deny_for_disk_music));
                        } else {
                            ToastUtils.show(getActivity(), "");
                        }
                    }

                    @Override
                    public void onCanceled() {
                        ToastUtils.show(getActivity(), "");
                    }

                    @Override
                    public void onGranted() {
                        //如果在扫描，提示
                        if (ScanUtil.getInstance(getApplicationContext()).isScanActive()) {
                            showToast(getString(R.string.scaning_local_music_cancel_tips));
                        } else {
                            onItemTapped(index);
                        }
                    }
                }, true);
                break;
            }

            case R.id.kg_musiccloud_uploading_delete: {
                int position = (int) view.getTag();
                // The same bounds check as for item taps; a valid position opens the single-delete
                // confirmation.
                if (position >= uploadFiles.size() || position <= -1) {
                    return;
                }
                showClearOrDeleteDialog(MODE_DELETE_SINGLE, uploadFiles.get(position));
                break;
            }

            case R.id.upload_external_disk_btn:
                // 上传到baidu网盘
                if (LocalMusicDeleter.hasCloudUrl()) {
                    // 已经授权,直接跳转
                    replaceFragment(ExternalDiskListFragment.class, new Bundle());
                } else {
                    // 没有授权，走授权流程
                    showBaiduAuthDialog();
                }
                break;

            default:
                break;
        }
    }

    private MessageDialog confirmDialog;

    private void showBaiduAuthDialog() {
        // Any previous confirmation dialog is dismissed and replaced, so only one is on screen.
        // Only the positive button does anything.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        confirmDialog = new MessageDialog(getContext());
        confirmDialog.setButtonMode(2);
        confirmDialog.setTitleVisible(false);
        confirmDialog.setPositiveText("");
        confirmDialog.setNegativeText("");
        confirmDialog.releaseBlur().setGravity(Gravity.CENTER);
        confirmDialog.getMessageView().setGravity(Gravity.CENTER);
        confirmDialog.setMessage("");
        confirmDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                openBaiduAuth();
            }

            @Override
            public void onNegativeClick() {
                // do nothing
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        confirmDialog.show();
    }

    /**
     * The logged-in user id is passed as the state parameter of the authorize request opened in
     * the in-app web fragment.
     */
    private void openBaiduAuth() {
        // 打开百度授权
        KugouWebUtils.openWebFragment("", "http://openapi.baidu.com/oauth/2.0/authorize?" +
                "response_type=code&client_id=YOUR_CLIENT_ID&" +
                "redirect_uri=http://oauth.example/baidu/oauth/login_success&state=" + UserVipHelper.getLoginUserId() + "&scope=basic,netdisk&" +
                "device_id=YOUR_DEVICE_ID&display=mobile");
    }

    /**
     * Handled as a no-op; only the register message has an effect.
     */
    private static final int MESSAGE_UPDATE_PROGRESS = 1;
    private static final int MESSAGE_REGISTER_LISTENER = 4;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment. Listener registration goes through it as a message.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            DebugLog.log("", "progress handler : " + msg.what);
            switch (msg.what) {
                case MESSAGE_UPDATE_PROGRESS:
                    break;
                case MESSAGE_REGISTER_LISTENER: {
                    // Until initialized is true, the message re-posts itself one second later; the
                    // old copy is removed first so only one waits.
                    if (initialized) {
                        if (fileListener == null) {
                            // The failure listener is reused so that onDestroyView unregisters the
                            // same object. A new progress listener is created on each registration
                            // and removed by unregisterTaskListener without an argument.
                            fileListener = new DownloadFailureListener(MusicCloudUploadingExternalFragment.this);
                        }
                        DownloadFacade.registerListener(fileListener);
                        DownloadFacade.registerTaskListener(new DownloadProgressListener(MusicCloudUploadingExternalFragment.this));
                    } else {
                        handler.removeMessages(MESSAGE_REGISTER_LISTENER);
                        handler.sendEmptyMessageDelayed(MESSAGE_REGISTER_LISTENER, 1000L);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
        DownloadFacade.unregisterTaskListener();
        if (fileListener != null) {
            DownloadFacade.unregisterListener(fileListener);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // The skin change can arrive before initAdapter has run, hence the null check.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static final int MODE_CLEAR_ALL = 1;
    private static final int MODE_DELETE_SINGLE = 2;
    /**
     * Reached through deleteUpload when a block-count-2 entry exceeds the cloud limit. The mode is
     * also passed on to deleteLocalMusicWithMode.
     */
    private static final int MODE_FORCE_DELETE = 3;

    /**
     * A single dialog instance is reused and dismissed first if it is showing; its text depends on
     * the mode. On confirm, the manager removal runs on the UI thread, and the DAO and file work
     * then runs in deleteUploads on TaskExecutor.
     */
    private void showClearOrDeleteDialog(final int type, final MusicCloudUploadFile file) {
        if (clearDialog == null) {
            clearDialog = new MessageDialog(getContext());
        }
        if (clearDialog.isShowing()) {
            clearDialog.dismiss();
        }
        String message = "";
        String confirmText = "";
        if (type == MODE_CLEAR_ALL) {
            message = "确定清空上传队列中所有的歌曲？";
            confirmText = "";
        } else if (type == MODE_DELETE_SINGLE){
            message = "";
            confirmText = "";
        } else {
            message = "百度网盘歌曲上传失败。是否删除？";
            confirmText = "";
        }
        clearDialog.releaseBlur().setGravity(Gravity.CENTER);
        clearDialog.releaseBlur().setHorizontalGravity(Gravity.CENTER);
        clearDialog.setTitleVisible(false);
        clearDialog.setMessage(message);
        clearDialog.setNegativeText("");
        clearDialog.setPositiveText(confirmText);
        clearDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Collected at click time so the background delete works on the entries as they
                // were, even if a later load replaces uploadFiles.
                final List<MusicCloudUploadFile> executeDelete = new ArrayList<>();
                if (type == MODE_CLEAR_ALL) {
                    // Clear-all hands the manager the whole current list, then copies it for the
                    // background delete.
                    MusicCloudUploadManager.getInstance().removeUploadFiles(uploadFiles, true);
                    executeDelete.addAll(uploadFiles);
                } else {
                    MusicCloudUploadManager.getInstance().deleteUploadFile(file);
                    executeDelete.add(file);
                }
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        deleteUploads(executeDelete, type);
                    }
                });
            }

            @Override
            public void onNegativeClick() {
                // nothing to do
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        clearDialog.show();

    }

    /**
     * Local-task entries (end offset -100) have their task row deleted by URL and their download
     * paused by path. Other entries have their task and file removed by id. Every file id then
     * goes to removeTasks, and the matching local music rows go to deleteLocalMusicWithMode with
     * the dialog mode. Example: local A with id 7 and online B with id 9 give deleteKeyList [A's
     * URL] and arr {7, 9}.
     */
    private void deleteUploads(List<MusicCloudUploadFile> executeDelete, int type) {
        List<Long> ids = new ArrayList<>();
        ArrayList<String> deleteKeyList = new ArrayList<>();
        for (MusicCloudUploadFile f : executeDelete) {
            if (f.getEndOffset() == -100) {
                ids.add(f.getFileId());
                deleteKeyList.add(f.getUrl());
                DownloadTaskDao.deleteByKey(f.getUrl());
                DownloadFacade.pauseByPath(f.getUrl(), FileHolders.downloadHolder);
            } else {
                ids.add(f.getFileId());
                long fileId = f.getFileId();
                DownloadFacade.removeTaskAndFile(fileId, FileHolders.downloadHolder, true);
            }
        }
        // The batch delete by keys runs only when at least one local-task entry was present.
        if (deleteKeyList.size() > 0) {
            DownloadTaskDao.deleteByKeys(deleteKeyList);
        }
        if (ids.size() > 0) {
            long[] arr = new long[ids.size()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = ids.get(i);
            }
            DownloadFacade.removeTasks(arr, FileHolders.downloadHolder);
            // One slot per id, filled in the same order as arr.
            LocalMusic[] localMusicKey = new LocalMusic[ids.size()];
            for (int i = 0; i < arr.length; i++) {
                localMusicKey[i] = LocalMusicDao.getLocalMusicByFileId(ids.get(i));
            }
            LocalMusicDeleter.deleteLocalMusicWithMode(localMusicKey,type);

        }
    }

    /**
     * Runs on TaskExecutor, synchronized on the task object. It first tries to pause and then to
     * resume. If neither succeeds and isIpForbidden returns true, it checks login, then network,
     * then mobile network before restarting. Otherwise it shows the forbidden tip and returns
     * without a reload.
     */
    private void startDownloadTask(final DownloadTask task) {
        if (task == null)
            return;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (task) {
                    // 暂停或继续成功时，把任务记为暂停
                    if (DownloadFacade.pauseTask(task.getDownloadId(), FileHolders.downloadHolder)
                            || DownloadFacade.resumeTask(task.getDownloadId(), FileHolders.downloadHolder)) {
                        KGDownloadingInfo downloadingInfo = null;
                        // Live infos are scanned for this task's download id.
                        List<KGDownloadingInfo> infos = DownloadFacade.getAllDownloadingInfos();
                        for (KGDownloadingInfo info : infos) {
                            if (info.getDownloadId() == task.getDownloadId()) {
                                downloadingInfo = info;
                                break;
                            }
                        }
                        KGDownloadingInfo current = downloadingInfo;
                        if (current != null) {
                            DownloadFacade.getDownloadInfo(downloadingInfo.getPath());
                        }

                        // The task is recorded as status 5, false goes to updatePauseByKey and the
                        // download is paused by path.
                        task.setStatus(5);
                        DownloadTaskDao.updatePauseByKey(false, task.getKey());
                        DownloadFacade.pauseByPath(task.getKey(), FileHolders.downloadHolder);
                    } else if (IpCheckHelper.isIpForbidden()) {
                        // A logged-out user only sees the login dialog; nothing is started and no
                        // reload follows.
                        if (!LoginManager.isLoggedIn()) {
                            runOnUITread(new Runnable() {
                                @Override
                                public void run() {
                                    DisplayUtils.showLoginDialog(getContext());
                                }

                            });
                            return;
                        } else if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                            runOnUITread(new Runnable() {
                                @Override
                                public void run() {
                                    BroadcastUtils.send(new Intent("com.zaltatro.viper.no_network_toast.action"));
                                }
                            });
                            return;
                        } else {
                            // 移动网络，弹出提示
                            if (DisplayUtils.isMobileNetwork(getActivity())) {
                                runOnUITread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both buttons restart the download, set the pause flag to
                                        // true and track the confirmation event. The second one
                                        // passes an extra true to doDownload. This path returns
                                        // before the reload at the end, so only later callbacks
                                        // refresh the list.
                                        DisplayUtils.showMobileWarning(getActivity(), "",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        KGDownloadingInfo downloadingInfo0 = null;
                                                        List<KGDownloadingInfo> infos0 = DownloadFacade.getAllDownloadingInfos();
                                                        for (KGDownloadingInfo info : infos0) {
                                                            if (info.getDownloadId() == task.getDownloadId()) {
                                                                downloadingInfo0 = info;
                                                                break;
                                                            }
                                                        }
                                                        PlaybackServiceUtil.doDownload(task, downloadingInfo0, getContext().getMusicFeesDelegate());
                                                        DownloadTaskDao.updatePauseByKey(true, task.getKey());
                                                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MOBILE_NETWORK_DOWNLOAD_CONFIRM));
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        KGDownloadingInfo downloadingInfo0 = null;
                                                        List<KGDownloadingInfo> infos0 = DownloadFacade.getAllDownloadingInfos();
                                                        for (KGDownloadingInfo info : infos0) {
                                                            if (info.getDownloadId() == task.getDownloadId()) {
                                                                downloadingInfo0 = info;
                                                                break;
                                                            }
                                                        }
                                                        PlaybackServiceUtil.doDownload(task, downloadingInfo0, getContext().getMusicFeesDelegate(), true);
                                                        DownloadTaskDao.updatePauseByKey(true, task.getKey());
                                                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MOBILE_NETWORK_DOWNLOAD_CONFIRM));
                                                    }
                                                });
                                    }
                                });
                                return;
                            } else {
                                KGDownloadingInfo downloadingInfo = null;
                                List<KGDownloadingInfo> infos = DownloadFacade.getAllDownloadingInfos();
                                // File types 22 and 23 reset the task state to 0 before the
                                // download is restarted.
                                KGFile file = DownloadFacade.getFileById(task.getDownloadId());
                                if (file != null) {
                                    if (file.getType() == 22) {
                                        task.setState(0);
                                    }
                                }
                                if (file != null) {
                                    if (file.getType() == 23) {
                                        task.setState(0);
                                    }
                                }
                                for (KGDownloadingInfo info : infos) {
                                    if (info.getDownloadId() == task.getDownloadId()) {
                                        downloadingInfo = info;
                                        break;
                                    }
                                }
                                PlaybackServiceUtil.doDownload(task, downloadingInfo, getContext().getMusicFeesDelegate());
                                DownloadTaskDao.updatePauseByKey(true, task.getKey());
                            }
                        }
                    } else {
                        IpCheckHelper.showForbiddenTip(1002);
                        return;
                    }
                    // Reached after a successful pause or resume, or after a direct restart on a
                    // non-mobile network. The list is reloaded with useCache true.
                    runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            loadUploadList(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * uploadingState and autoCheckHead are reset so the next loads derive the head button from
     * task states again. Local-task entries go to startDownloadTask. Other entries with block
     * count 2 or 4 resume through uploadFile, and any other count goes to uploadSingleFile.
     * Example: count 2 whose uploaded blocks exceed the cloud limit opens the force-delete dialog,
     * and neither upload call runs.
     */
    private void onItemTapped(final int index) {
        uploadingState = -1;
        autoCheckHead = true;
        // Guards against the list shrinking between the click check and the permission callback.
        if (index > (uploadFiles.size() - 1)) {
            return;
        }
        MusicCloudUploadFile file = uploadFiles.get(index);
        if (file.getEndOffset() == -100) {
            DownloadTask task = DownloadTaskDao.queryTaskByKey(file.getUrl());
            // No task under the entry URL means there is nothing to start, so the tap is ignored.
            if (task == null) {
                return;
            }
            startDownloadTask(task);
        } else {
            int blockCount = file.getBlockCount();
            boolean allowGoOn = false;
            // Only block count 2 is checked against the cloud limit; count 4 always resumes.
            if (blockCount == 2 || blockCount == 4) {
                long usedSpace = file.getUploadedBlocks();
                if (blockCount == 2 && LocalMusicDeleter.exceedsCloudLimit(usedSpace)) {
                    deleteUpload(file);
                } else {
                    allowGoOn = true;
                }
            }
            if (allowGoOn) {
                MusicCloudUploadManager.getInstance().uploadFile(file, true);
            } else if (blockCount != 2 && blockCount != 4) {
                MusicCloudUploadManager.getInstance().uploadSingleFile(file, true, true);
            }
        }
    }

    private void deleteUpload(final MusicCloudUploadFile file) {
        // Goes through the shared dialog in MODE_FORCE_DELETE, so deletion happens only if the
        // user confirms.
        showClearOrDeleteDialog(MODE_FORCE_DELETE, file);
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * The shown flag is set even when hasFilterUpload suppresses the toast, so the toast cannot
     * appear on a later load either.
     */
    private void showAddToListHint() {
        if (!TextUtils.isEmpty(addToListHint)) {
            if (!addToListHintShown) {
                addToListHintShown = true;
                if (!hasFilterUpload) {
                    showToast(addToListHint);
                }
            }
        }
    }

    /**
     * Shown only when hasFilterUpload is true; the flag stops repeats on later loads.
     */
    private void showPartlyHint() {
        if (!partlyHintShown) {
            if (hasFilterUpload) {
                partlyHintShown = true;
                LocalMusicCloudManager.getInstance().showMessageDialog(getContext(), getContext().getString(R.string.kg_music_cloud_partly_can_not_upload_hint));
            }
        }
    }

    /**
     * Holds the fragment weakly so that a listener still registered with the download engine does
     * not keep the fragment alive. Of its callbacks, only the progress callback does anything: it
     * logs the error code when debug logging is enabled. The reference is not read.
     */
    public static class DownloadFailureListener extends FileEventListener.Stub {
        private WeakReference<MusicCloudUploadingExternalFragment> fragmentRef;

        public DownloadFailureListener(MusicCloudUploadingExternalFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDownloadStateChanged(String key, KGFile file,
                                           int status, int[] neworks, int errorCode, DownloadStatistics statistics)
                throws RemoteException {

        }

        @Override
        public void onDownloadProgress(String key, KGFile file,
                                       int status, int[] neworks, int errorCode, int progress, DownloadStatistics statistics)
                throws RemoteException {
            if (DebugLog.enabled) {
                DebugLog.logError("", "download failed -- errorCode :" + errorCode);
            }
        }

        @Override
        public void onFileStateChanged(String key, KGFile file, int type, int[] states) throws RemoteException {
        }

        @Override
        public void onBatchResult(int type, String[] keys, String[] sourcePaths) throws RemoteException {

        }

        @Override
        public void onDownloadFinished(String key, KGFile file, int[] networks, int result, boolean ipForbidden, DownloadStatistics statistics) throws RemoteException {
        }

    }


    /**
     * Start events are forwarded to updateDownloadProgress and progress events to
     * updateDownloadState. Nothing is forwarded once the fragment has been collected.
     */
    public static class DownloadProgressListener extends SubDownloadListener.Stub {

        private WeakReference<MusicCloudUploadingExternalFragment> fragmentRef;

        public DownloadProgressListener(MusicCloudUploadingExternalFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);

        }

        @Override
        public void onSubDownloadStart(long id, KGDownloadingInfo info) throws RemoteException {
            if (fragmentRef != null) {
                MusicCloudUploadingExternalFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    if (DebugLog.enabled) {
                        DebugLog.log("zhpu_download_size", " process : " + info.getProgress());
                    }
                    fragment.updateDownloadProgress(info);
                }
            }
        }

        @Override
        public void onSubDownloadProgress(long id, KGDownloadingInfo info, int errorCode)
                throws RemoteException {
            if (fragmentRef != null) {
                MusicCloudUploadingExternalFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.updateDownloadState(info, errorCode);
                }
            }
        }

    }


    /**
     * External reload trigger: the head button is rechecked, and showEmpty decides whether an
     * empty result shows the empty page.
     */
    @Override
    public void reloadFiles(boolean showEmpty) {
        autoCheckHead = true;
        showEmptyOnEmpty = showEmpty;
        loadUploadList(true);
    }

    @Override
    public void refreshAdapter() {
        // Redraws the rows from the adapter's current data without reloading.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateOneKeyStart() {
        onekeyStartLayout.setVisibility(SettingPreferences.getInstance().isMusiccloudUploadingTips() ? View.VISIBLE : View.GONE);
    }

    /**
     * Cleared by updateDownloadState and set by reloadFiles. It controls whether an empty result
     * switches to the empty page.
     */
    boolean showEmptyOnEmpty = true;

    /**
     * Requires a network and then isServiceFlag; otherwise only a toast or the login dialog is
     * shown. The head flip and overlay are posted to the UI thread. Switching every task to start
     * and restarting the manager run on a ThreadUtil2 worker.
     */
    private void startAllUpload() {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            return;
        }
        if (UserVipHelper.isServiceFlag()) {
            runOnUITread(new Runnable() {
                @Override
                public void run() {
                    setHeadState(STATE_PAUSE);
                    showLoading();
                }
            });
            ThreadUtil2.execute(new Runnable() {
                @Override
                public void run() {
                    switchAllUploading(false);
                    MusicCloudUploadManager.getInstance().restartUpload();
                }
            });
        } else {
            DisplayUtils.showLoginDialog(getContext());
        }
    }

    @Override
    public void onItemClick(KGRecyclerView kgRecyclerView, View view, int i, long l) {

    }

    /*静默更新当前的状态*/
    private void updateDownloadState(KGDownloadingInfo info, int errorCode) {
        if (info == null)
            return;
        // Progress for downloads that have no task row is ignored.
        DownloadTask taskItem = DownloadTaskDao.queryTaskByFileId(info.getDownloadId());
        if (taskItem == null) {
            return;
        }
        switch (info.getState()) {
            case FILE_DOWNLOAD_STATE_STOP:
                DownloadTaskDao.updateDownloadState(info, taskItem.getSongId(), taskItem.getQuality(), taskItem.getFileType(), errorCode);
                break;
            case FILE_DOWNLOAD_STATE_WAITING:
                DownloadTaskDao.updateDownloadState(info, taskItem.getSongId(), taskItem.getQuality(), taskItem.getFileType(), errorCode);
                break;
            case FILE_DOWNLOAD_STATE_FAILED:
                DownloadTaskDao.updateDownloadState(info, taskItem.getSongId(), taskItem.getQuality(), taskItem.getFileType(), errorCode);
                break;
            default:
                break;
        }
        autoCheckHead = false;
        showEmptyOnEmpty = false;
        loadUploadList(true);
    }

    /**
     * Patches the first local-task entry whose URL equals the task key: its start offset becomes
     * the progress and its block count becomes 1. The adapter refresh is posted to the UI thread.
     */
    private void updateDownloadProgress(KGDownloadingInfo info) {
        if (info == null)
            return;
        DownloadTask taskItem = DownloadTaskDao.queryTaskByFileId(info.getDownloadId());
        if (taskItem != null) {
            for (MusicCloudUploadFile key : uploadFiles) {
                // Only entries marked -100 can match, since only they are backed by task rows.
                if (key.getEndOffset() == -100 && key.getUrl().equals(taskItem.getKey())) {
                    key.setStartOffset(info.getProgress());
                    key.setBlockCount(1);
                    break;
                }
            }
            runOnUITread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Handled on the main thread through the EventBus method-name convention. A null or empty
     * value is ignored; otherwise the value is stored as the path and the token exchange starts.
     */
    public void onEventMainThread(StringHolder result) {
        if (result == null || StringUtils.isEmpty(result.getValue()))
            return;
        LocalMusicDeleter.setPath(result.getValue());
        openExternalDiskAfterSync();
    }

    /**
     * getToken runs on TaskExecutor. A non-null token is saved and the disk list page is opened on
     * the UI thread. The trace event records "1" for a token and "0" for none.
     */
    private void openExternalDiskAfterSync() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CloudSyncInfo token = uploadApi.getToken(LocalMusicDeleter.getPath());
                String resultCode = "0";
                if(token != null){
                    resultCode = "1";
                    // save token
                    saveAccountInfo(token);
                    runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            // go to external disk list page
                            Bundle bundle = new Bundle();
                            replaceFragment(ExternalDiskListFragment.class, bundle);
                        }
                    });
                }

                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_520272).setFs(resultCode));
            }
        });
    }


    /**
     * Token fields are stored as they stand: track id as the expiry, path as the access token and
     * name as the refresh token. A null token stores nothing.
     */
    private void saveAccountInfo(CloudSyncInfo token) {
        if (token != null) {
            CommonSettingPrefs.getInstance().setBaiduAccessTokenExpires(token.getTrackId());
            CommonSettingPrefs.getInstance().setBaiduAccessToken(token.getPath());
            CommonSettingPrefs.getInstance().setBaiduRefreshAccessToken(token.getName());
        }

    }
}
