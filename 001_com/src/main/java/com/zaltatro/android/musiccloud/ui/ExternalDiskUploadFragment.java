/*
 * Shows the progress of a one-click transfer of a chosen set of songs, held in the static
 * uploadMusicMap, and hands the outcome to ExternalDiskUploadResultFragment. refreshUploadList
 * builds the visible list on an io thread from two sources. The first is cloud upload-queue
 * entries whose URL is a map key. The second is songs from MusicCloudFileDao whose title is a map
 * key, turned into records with endOffset -100 that go through the download engine rather than the
 * upload manager. Event-bus events and download-listener callbacks trigger refreshes or adapter
 * redraws, while ItemState events sort map songs into success and fail lists. The map must be set
 * before the view is created; once successCount + failCount + deleteCount reaches its size, the
 * lists are passed on and this fragment is replaced.
 */
package com.zaltatro.android.musiccloud.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudRefreshEvent;
import com.zaltatro.android.musiccloud.MusicCloudStateEvent;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.bean.ItemState;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.bean.SongItem2;
import com.zaltatro.android.musiccloud.bean.UploadFileChangedEvent;
import com.zaltatro.android.musiccloud.bean.UploadListChangedEvent;
import com.zaltatro.android.musiccloud.util.LocalMusicDeleter;
import com.zaltatro.android.musiccloud.ui.presenter.CloudCapacityHelper;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.android.mymusic.localmusic.PermissionCallback;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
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
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.musiccloud.MusicCloudFileDao;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Besides the finish button, onClick handles the delete, item and state row ids, reading each
 * view's tag as a position in uploadFiles.
 */
public class ExternalDiskUploadFragment extends DelegateFragment implements View.OnClickListener{

    private KGRecyclerView recyclerView;
    private MusicCloudUploadingAdapter uploadAdapter;
    private TextView uploadCountText;
    private View      emptyLayout;
    private KGCommonButton finishButton;
    /**
     * Replaced as a whole on the main thread by each refresh, and read from click handlers and
     * from onDownloadProgress. Volatile so those readers see the latest list. It stays null until
     * the first refresh delivers a result.
     */
    private volatile ArrayList<MusicCloudUploadFile> uploadFiles;
    private MessageDialog confirmDialog;
    /**
     * Holds the SongItem2 values from uploadMusicMap whose ItemState was enabled. It is passed to
     * the result fragment together with failItems.
     */
    private List<SongItem2> successItems = new ArrayList<>();
    /**
     * A song leaves this list when a later ItemState for it is enabled, or when its row is deleted
     * through the confirm dialog. In both cases failCount is decremented, so the song is counted
     * only once.
     */
    private List<SongItem2> failItems = new ArrayList<>();

    /**
     * These three counters are summed and compared with uploadMusicMap.size() to decide when the
     * transfer is complete.
     */
    private int successCount;
    private int failCount;
    /**
     * Incremented once per confirmed dialog, whether that dialog removed one file or cleared the
     * whole queue.
     */
    private int deleteCount;

    /**
     * Static, so it outlives fragment instances and can be filled by setUploadMusicMap before this
     * fragment is shown. Keys are matched against upload-file URLs and against song titles from
     * MusicCloudFileDao.
     */
    private static Map<String, SongItem2> uploadMusicMap = new ArrayMap<>();

    /**
     * Tracks the refresh in flight. It is cancelled before a new one starts, so only the newest
     * result reaches the views.
     */
    private Subscription loadSubscription;

    /**
     * Created lazily by handler message 4 and unregistered from DownloadFacade in onDestroyView.
     */
    private DownloadErrorCallback downloadErrorCallback;

    /**
     * Handler message 4 registers the download listeners only while this is true. Otherwise it
     * reposts itself every 1000 ms.
     */
    private boolean pollStarted = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment for events so the onEventMainThread methods below receive them.
        EventBusKeys.register(getActivity().getClassLoader(), ExternalDiskUploadFragment.class.getName(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.external_disk_upload_fragment, container, false);
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        initViews();
        initRecyclerView();
        // Runs after initViews and initRecyclerView, because the refresh subscriber writes to
        // uploadCountText, emptyLayout, recyclerView and uploadAdapter. Passing false makes
        // getUploadFilesSync receive true.
        refreshUploadList(false);
        // pollStarted is reset in onDestroyView, so download listeners are registered once per
        // view.
        if(pollStarted){
            return;
        }
        pollStarted = true;
        // Removing any pending message 4 before sending keeps a single registration message in the
        // queue.
        progressHandler.removeMessages(4);
        progressHandler.sendEmptyMessage(4);
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("一键转存");
        getTitleDelegate().setSearchVisible(false);
    }

    private void initViews() {
        emptyLayout = findViewById(R.id.external_disk_uploading_empty_layout);
        uploadCountText = (TextView) findViewById(R.id.upload_music_num_text);

        // Shows the size of the whole selection until the first refresh replaces it with the size
        // of the filtered list.
        uploadCountText.setText(String.format(getString(R.string.external_disk_music_upload_num), uploadMusicMap.size()));

        finishButton = (KGCommonButton) findViewById(R.id.finish_btn);
        finishButton.setOnClickListener(this);

        recyclerView = (KGRecyclerView) findViewById(R.id.kg_musiccloud_uploading_recycle_view);
    }

    private void initRecyclerView() {
        // The adapter receives this fragment as well as the context, and disk mode is switched on
        // before it is attached.
        uploadAdapter = new MusicCloudUploadingAdapter(this, getContext());
        uploadAdapter.setDiskMode(true);
        uploadAdapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(uploadAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }


    /**
     * Synchronized because it is called both from the main thread and from download-listener
     * callbacks. The flag reaches getUploadFilesSync negated. Event-bus handlers pass true; the
     * initial load, resumeDownloadTask and download state changes pass false.
     */
    private synchronized void refreshUploadList(final boolean b) {
        if(loadSubscription != null && !loadSubscription.isUnsubscribed()){
            loadSubscription.unsubscribe();
        }
        // The single empty value only triggers the map step, which does all of its work on
        // Schedulers.io().
        loadSubscription = Observable.just("")
                .map(new Func1<Object, ArrayList<MusicCloudUploadFile>>() {

                    @Override
                    public ArrayList<MusicCloudUploadFile> call(Object Object) {
                        ArrayList<MusicCloudUploadFile> list = new ArrayList();
                        List<MusicCloudUploadFile> temp = MusicCloudManager.getInstance().getUploadFilesSync(!b);
                        for (MusicCloudUploadFile mcf : temp) {
                            // Keeps only queue entries with a positive size whose URL is one of
                            // the selected map keys. Entries of other songs are ignored.
                            if (mcf.getFileSize() > 0 && uploadMusicMap.containsKey(mcf.getUrl())) {
                                list.add(mcf);
                            }
                        }

                        // Songs from the cloud-file table are matched to the selection by title.
                        // The title then serves as the DownloadTaskDao key and as the record's
                        // URL.
                        ArrayList<SongItem2> allSong = MusicCloudFileDao.getAllFiles();
                        if (allSong != null && allSong.size() > 0){
                            for(SongItem2 it : allSong){
                                if(uploadMusicMap.containsKey(it.getTitle())){
                                    DownloadTask task = DownloadTaskDao.queryTaskByKey(it.getTitle());
                                    // The list of active downloads is fetched again for each
                                    // matching song, inside the loop.
                                    List<KGDownloadingInfo> infoLst = DownloadFacade.getAllDownloadingInfos();
                                    if(task != null){
                                        MusicCloudUploadFile mcf = new MusicCloudUploadFile();
                                        mcf.setDiskFsid(it.getUpdateTime());
                                        mcf.setSongName(it.getTitle());
                                        mcf.setUrl(it.getTitle());
                                        // An endOffset of -100 marks a record built here from the
                                        // download side. onItemClicked, deleteUploadFiles and
                                        // onDownloadProgress test for it to tell these records
                                        // from upload-queue entries.
                                        mcf.setEndOffset(-100L);
                                        // Maps task status to blockCount: statuses 1 and 6 give 0,
                                        // status 2 gives 1, status 5 gives 4, and any other status
                                        // gives 0. For example, a task with status 5 produces
                                        // blockCount 4. Since only 0, 1 and 4 come out of this
                                        // mapping, these records always pass the filter below.
                                        if (task.getStatus() == 1 || task.getStatus() == 6) {
                                            mcf.setBlockCount(0);
                                        } else if (task.getStatus() == 2) {
                                            mcf.setBlockCount(1);
                                        } else if (task.getStatus() == 5) {
                                            mcf.setBlockCount(4);
                                        } else {
                                            mcf.setBlockCount(0);
                                        }
                                        mcf.setSingerName(it.getArtist());
                                        mcf.setAddTime(it.getAddTime());
                                        KGDownloadingInfo info = null;
                                        // Looks for the live download with the same task id. If
                                        // found, its progress becomes the start offset; otherwise
                                        // the task's stored start offset is used.
                                        for(KGDownloadingInfo src : infoLst){
                                            if(src.getTaskId() == task.getTaskId()){
                                                info = src;
                                                break;
                                            }
                                        }
                                        if(info != null){
                                            mcf.setStartOffset(info.getProgress());
                                        }else{
                                            mcf.setStartOffset(task.getStartOffset());
                                        }
                                        list.add(mcf);
                                    }else{
                                        // A selected song with no download task still gets a row,
                                        // with blockCount 0 and no start offset set.
                                        MusicCloudUploadFile m = new MusicCloudUploadFile();
                                        m.setDiskFsid(it.getUpdateTime());
                                        m.setSongName(it.getTitle());
                                        m.setUrl(it.getTitle());
                                        m.setEndOffset(-100L);
                                        m.setBlockCount(0);
                                        m.setSingerName(it.getArtist());
                                        m.setAddTime(it.getAddTime());
                                        list.add(m);
                                    }
                                }
                            }
                        }
                        // Removes entries whose blockCount is 2, 3 or 5. Only upload-queue entries
                        // can carry these values, because the synthesized records use 0, 1 or 4.
                        Iterator<MusicCloudUploadFile> iterator = list.listIterator();
                        while (iterator.hasNext()) {
                            MusicCloudUploadFile musicCloudUploadFile = iterator.next();
                            if (musicCloudUploadFile.getBlockCount() == 2
                                    || musicCloudUploadFile.getBlockCount() == 3
                                    || musicCloudUploadFile.getBlockCount() == 5) {
                                iterator.remove();
                            }
                        }
                        return list;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<MusicCloudUploadFile>>() {
                    @Override
                    public void call(ArrayList<MusicCloudUploadFile> list) {
                        // Assigned on the main thread after observeOn, so the adapter and
                        // uploadFiles change together.
                        uploadFiles = list;
                        // An empty result resets the count, clears the adapter and shows the empty
                        // view.
                        if (uploadFiles == null || uploadFiles.isEmpty()) {
                            uploadCountText.setText(String.format(getString(R.string.external_disk_music_upload_num), 0));
                            uploadAdapter.setUploadFiles(uploadFiles);
                            uploadAdapter.notifyDataSetChanged();
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            return;
                        }
                        showUploadList();
                        uploadCountText.setText(String.format(getString(R.string.external_disk_music_upload_num), uploadFiles.size()));
                        uploadAdapter.setUploadFiles(uploadFiles);
                        uploadAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the stack trace is printed and the previous list and views
                        // stay as they were.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 显示上传列表
     */
    private void showUploadList() {
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown cancels the running refresh, removes both download listeners and drops every
        // queued handler message. This includes a pending delayed message 4, so no listener is
        // registered after the view is gone.
        EventBus.getDefault().unregister(this);
        // Clearing the flag lets the next onViewCreated register the download listeners again.
        pollStarted = false;
        if(loadSubscription!=null && !loadSubscription.isUnsubscribed()){
            loadSubscription.unsubscribe();
        }
        DownloadFacade.unregisterTaskListener();

        if(downloadErrorCallback != null){
            DownloadFacade.unregisterListener(downloadErrorCallback);
        }

        if (null != progressHandler){
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on TaskExecutor and locks on the task object, so overlapping calls with the same
     * instance run one after another. Every path that ends in a return below skips the final list
     * refresh.
     */
    private void resumeDownloadTask(final DownloadTask task) {
        if (task == null){
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (task){
                    KGDownloadingInfo taskInfo = null;
                    // Because of short-circuiting, resumeTask is tried only when pauseTask returns
                    // false. If either succeeds, the task is set to state 5, its pause flag is
                    // stored as false and it is paused by its hash.
                    if(DownloadFacade.pauseTask(task.getTaskId(), FileHolders.downloadHolder)
                            || DownloadFacade.resumeTask(task.getTaskId(), FileHolders.downloadHolder)){
                        for (KGDownloadingInfo info : DownloadFacade.getAllDownloadingInfos()) {
                            if (info.getTaskId() == task.getTaskId()) {
                                taskInfo = info;
                                break;
                            }
                        }
                        if (taskInfo != null) {
                            DownloadFacade.isDownloaded(taskInfo.getDownloadId());
                        }
                        task.setState(5);
                        DownloadTaskDao.updatePauseByKey(false, task.getHash());
                        DownloadFacade.pauseByPath(task.getHash(), FileHolders.downloadHolder);
                    }else{
                        // These checks run in order, and each stops the method early. The IP check
                        // shows tip 1002; the login check opens the login dialog; the network
                        // check broadcasts the no-network toast action. These calls are posted to
                        // the UI thread because this code runs on the executor.
                        if (!IpCheckHelper.isIpForbidden()) {
                            IpCheckHelper.showForbiddenTip(1002);
                            return;
                        }
                        if (!LoginManager.isLoggedIn()) {
                            runOnUITread(new Runnable() {
                                @Override
                                public void run() {
                                    DisplayUtils.showLoginDialog(getContext());
                                }
                            });
                            return;
                        }
                        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                            runOnUITread(new Runnable() {
                                @Override
                                public void run() {
                                    BroadcastUtils.send(new Intent("com.zaltatro.viper.no_network_toast.action"));
                                }
                            });
                            return;
                        }
                        // On a mobile network a warning dialog offers two listeners. The first
                        // starts the task with doDownload; the second calls startDownload with
                        // true. Both look up the live download info, store the pause flag as true
                        // and track an EZ trace task.
                        if (DisplayUtils.isMobileNetwork(getActivity())) {
                            runOnUITread(new Runnable() {
                                @Override
                                public void run() {
                                    DisplayUtils.showMobileWarning(getActivity(), "继续下载", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            KGDownloadingInfo info = null;
                                            for (KGDownloadingInfo kgDownloadingInfo : DownloadFacade.getAllDownloadingInfos()) {
                                                if (kgDownloadingInfo.getTaskId() == task.getTaskId()) {
                                                    info = kgDownloadingInfo;
                                                    break;
                                                }
                                            }
                                            PlaybackServiceUtil.doDownload(task, info, getContext().getMusicFeesDelegate());
                                            DownloadTaskDao.updatePauseByKey(true, task.getHash());
                                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.EZ));
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            KGDownloadingInfo info = null;
                                            for (KGDownloadingInfo kgDownloadingInfo : DownloadFacade.getAllDownloadingInfos()) {
                                                if (kgDownloadingInfo.getTaskId() == task.getTaskId()) {
                                                    info = kgDownloadingInfo;
                                                    break;
                                                }
                                            }
                                            PlaybackServiceUtil.startDownload(task, info, getContext().getMusicFeesDelegate(), true);
                                            DownloadTaskDao.updatePauseByKey(true, task.getHash());
                                            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.EZ));
                                        }
                                    });
                                }
                            });
                            // Returns before the refresh below. The list updates later, when
                            // download-listener callbacks arrive for the task.
                            return;
                        }else{
                            // Tasks whose file has type 22 or 23 get their status reset to 0
                            // before the download is started.
                            KGFile kgfile = DownloadFacade.getFileById(task.getTaskId());
                            if (kgfile != null && kgfile.getFileType() == 22) {
                                task.setStatus(0);
                            }
                            if (kgfile != null && kgfile.getFileType() == 23) {
                                task.setStatus(0);
                            }
                            KGDownloadingInfo info = null;
                            for (KGDownloadingInfo kgDownloadingInfo : DownloadFacade.getAllDownloadingInfos()) {
                                if (kgDownloadingInfo.getTaskId() == task.getTaskId()) {
                                    info = kgDownloadingInfo;
                                    break;
                                }
                            }
                            // The live download info may be null here if no active download
                            // matches the task id.
                            PlaybackServiceUtil.doDownload(task, info, getContext().getMusicFeesDelegate());
                            DownloadTaskDao.updatePauseByKey(true, task.getHash());
                        }
                    }
                    // Reached after the pause/resume branch or a direct download. The refresh is
                    // posted to the UI thread, and refreshUploadList itself still loads on an io
                    // thread.
                    runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            refreshUploadList(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Routes a click by record type. Records with endOffset -100 are resumed through their
     * download task, found by URL. Other records with blockCount 2 or 4 are passed to uploadFile.
     * Any other blockCount goes to uploadSingleFile.
     */
    private void onItemClicked(int position) {
        // Rechecks the position, because the permission callback that calls this runs later and a
        // refresh may have shrunk the list in between.
        if (position > uploadFiles.size() - 1)
            return;
        MusicCloudUploadFile selectedMusic = uploadFiles.get(position);
        int number = selectedMusic.getBlockCount();

        if(selectedMusic.getEndOffset() == -100){
            DownloadTask task = DownloadTaskDao.queryTaskByKey(selectedMusic.getUrl());
            if(task == null){
                return;
            }
            resumeDownloadTask(task);
        }else{
            // With blockCount 2, an uploadedBlocks value of -9 or -5 opens the invalid-file dialog
            // instead of uploading. For example, blockCount 2 with uploadedBlocks -5 asks to
            // delete, while blockCount 2 with uploadedBlocks 0 uploads again.
            if (number == 2 || number == 4) {
                boolean isUpload = true;
                if (number == 2) {
                    int code = selectedMusic.getUploadedBlocks();
                    if (code == -9 || code == -5) {
                        isUpload = false;
                        confirmDeleteFile(selectedMusic);
                    }
                }
                if (isUpload) {
                    MusicCloudUploadManager.getInstance().uploadFile(selectedMusic, true);
                }
            } else {
                MusicCloudUploadManager.getInstance().uploadSingleFile(selectedMusic, true, true);
            }
        }
    }

    /**
     * 确认删除无效文件
     * @param music
     */
    private void confirmDeleteFile(MusicCloudUploadFile music) {
        showConfirmDialog(3, music);
    }

    /**
     * 显示确认弹窗
     * @param code 1 清空上传队列 2 删除该上传歌曲 3 删除无效文件
     * @param music
     */
    private void showConfirmDialog(final int code, final MusicCloudUploadFile music) {
        // A single dialog is reused. It is dismissed if it is showing and then reconfigured for
        // the new code and file.
        if (confirmDialog == null)
            confirmDialog = new MessageDialog(getContext());
        if (confirmDialog.isShowing())
            confirmDialog.dismiss();
        String message, yesText;
        // Any code other than 1 or 2 falls through to the invalid-file message.
        if (code == 1) {
            message = "确定清空上传队列中所有的歌曲？";
            yesText = "清空";
        } else if (code == 2) {
            message = "确定删除该上传歌曲？";
            yesText = "删除";
        } else {
            message = "VIP歌曲和文件不存在的歌曲暂不支持上传云盘。是否删除？";
            yesText = "删除";
        }
        confirmDialog.releaseBlur().setGravity(Gravity.CENTER);
        confirmDialog.releaseBlur().setHorizontalGravity(Gravity.CENTER);
        confirmDialog.setTitleVisible(false);
        confirmDialog.setMessage(message);
        confirmDialog.setNegativeText("取消");
        confirmDialog.setPositiveText(yesText);
        confirmDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // With code 1 the whole current list is removed from the upload manager. Otherwise
                // only the given file is removed, and if its song was counted as failed it moves
                // out of the fail tally. For example, with 3 songs, 1 success and 1 failure,
                // deleting the failed song gives 1 + 0 + 1 = 2. That is not 3, so the fragment
                // stays.
                deleteCount++;
                List<MusicCloudUploadFile> toDeleteData = new ArrayList<MusicCloudUploadFile>();
                if (code == 1) {
                    MusicCloudUploadManager.getInstance().removeUploadFiles(uploadFiles, false);
                    toDeleteData.addAll(uploadFiles);
                }else {
                    MusicCloudUploadManager.getInstance().deleteUploadFile(music);
                    toDeleteData.add(music);
                    if (failItems.remove(uploadMusicMap.get(music.getUrl()))) {
                        failCount--;
                    }
                }
                deleteUploadFiles(toDeleteData);

                // The result lists are handed over through static setters before the fragment is
                // replaced, so the result fragment can read them without arguments in its Bundle.
                if ((successCount + failCount + deleteCount) == uploadMusicMap.size()) {
                    ExternalDiskUploadResultFragment.setSuccessList(successItems);
                    ExternalDiskUploadResultFragment.setFailList(failItems);
                    replaceFragment(ExternalDiskUploadResultFragment.class, new Bundle());
                }
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        confirmDialog.show();
    }

    /**
     * 删除数据库记录，清除本地缓存
     *
     * @param toDeleteData
     */
    private void deleteUploadFiles(List<MusicCloudUploadFile> toDeleteData) {
        List<SongItem2> result = new ArrayList<>();
        List<Long> iterator = new ArrayList<>();
        ArrayList<String> iterator1 = new ArrayList<>();
        for(MusicCloudUploadFile mucUp : toDeleteData){
            if(mucUp.getEndOffset() == -100){
                iterator.add(mucUp.getFileId());
                iterator1.add(mucUp.getUrl());
                DownloadTaskDao.deleteByKey(mucUp.getUrl());
                DownloadFacade.pauseByPath(mucUp.getUrl(), FileHolders.downloadHolder);
            }else{
                iterator.add(mucUp.getFileId());
                DownloadFacade.removeTaskAndFile(mucUp.getFileId(), FileHolders.downloadHolder, true);
            }
        }
        if(iterator1 != null && iterator1.size() > 0){
            DownloadTaskDao.deleteByKeys(iterator1);
        }
        if(iterator != null && iterator.size() > 0){
            int size = iterator.size();
            // removeTasks takes a primitive array, so the boxed ids are copied into one of the
            // same length.
            long[] tasks = new long[size];
            for(int i = 0; i < size; i++){
                tasks[i] = iterator.get(i).longValue();
            }
            DownloadFacade.removeTasks(tasks, FileHolders.downloadHolder);

            // localMusics is indexed like the id list, one lookup per file id in the same order.
            LocalMusic[] localMusics = new LocalMusic[iterator.size()];
            for(int k = 0; k < size; k++){
                LocalMusic localMusic = LocalMusicDao.getSortedLocalMusicByFileId(iterator.get(k).longValue());
                localMusics[k] = localMusic;
            }
            LocalMusicDeleter.deleteLocalMusic(localMusics);
        }
    }

    @Override
    public void onClick(View v){
        // The finish button closes the fragment. The delete and row views carry their list
        // position as an Integer tag, which is range-checked before use.
        switch (v.getId()) {
            case R.id.finish_btn:
                finish();
                break;
            case R.id.kg_musiccloud_uploading_delete:
                int index = (Integer)v.getTag();
                if (index < uploadFiles.size() && index > -1)
                    showConfirmDialog(2, uploadFiles.get(index));
                break;
            case R.id.kg_musiccloud_uploading_item:
            case R.id.kg_musiccloud_uploading_state:
                final int position = (Integer)v.getTag();
                if (position < uploadFiles.size() && position > -1) {
                    // The position is captured in a final local, because the permission result
                    // arrives later through the callback.
                    LocalMusicUtils.requestStoragePermission(getActivity(), new PermissionCallback() {
                        @Override
                        public void onCanceled() {
                            ToastUtils.showToast(getActivity(), "无存储权限");
                        }

                        @Override
                        public void onDenied() {
                            // A permanent denial shows a permission dialog with the storage-denied
                            // text for disk music. A denial that can still be asked again only
                            // shows a toast.
                            if (KGPermission.hasAlwaysDeniedPermission(getActivity(), CameraUtils.STORAGE_PERMISSIONS)) {
                                PermissionHandler.showCameraPermissionDialog(getActivity(), getActivity().getResources().getString(R.string.permission_storage_deny_for_disk_music));
                            } else {
                                ToastUtils.showToast(getActivity(), "无存储权限");
                            }
                        }

                        @Override
                        public void onGranted() {
                            // While a local music scan is active, a granted click only shows a
                            // toast and does not start any transfer.
                            if (ScanUtil.getInstance(getApplicationContext()).isScanActive()) {
                                showToast(getString(R.string.scaning_local_music_cancel_tips));
                            } else {
                                onItemClicked(position);
                            }
                        }
                    }, true);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Replaces the shared reference. It must be called before this fragment's view is created,
     * because initViews reads the map's size and every refresh filters against its keys.
     */
    public static void setUploadMusicMap(Map<String, SongItem2> map) {
        uploadMusicMap = map;
    }

    /**
     * Any non-null page info triggers a refresh. When total is 2 and index is -3, a logged-in user
     * without valid VIP status also has uploads paused and sees capacity tip 2.
     */
    public void onEventMainThread(PageInfo2 pageInfo) {
        if (pageInfo != null) {
            if (pageInfo.total == 2 && pageInfo.index == -3) {
                if (UserVipHelper.hasLoginUser() && !UserVipHelper.isVipValid()) {
                    MusicCloudUploadManager.getInstance().pauseUpload(true, true);
                    CloudCapacityHelper.getInstance().showCapacityTip(this, 2);
                }
            }
            refreshUploadList(true);
        }
    }

    public void onEventMainThread(UploadListChangedEvent event) {
        refreshUploadList(true);
    }

    public void onEventMainThread(UploadFileChangedEvent event) {
        if (event != null) {
            refreshUploadList(true);
        }
    }

    public void onEventMainThread(MusicCloudRefreshEvent musicCloudRefreshEvent) {
        if (musicCloudRefreshEvent != null) {
            // Redraws the rows from the current uploadFiles without loading them again.
            uploadAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(MusicCloudStateEvent event) {

    }

    /**
     * Looks the song up by the event's name. An enabled state counts it as a success, moving it
     * out of failItems if it was there. A disabled state adds it to failItems once. The event's
     * count is stored as the song's status in both cases.
     */
    public void onEventMainThread(ItemState itemState) {
        if(itemState != null){
            if (uploadMusicMap == null || TextUtils.isEmpty(itemState.getName())) {
                return;
            }
            if (uploadMusicMap.containsKey(itemState.getName())) {
                int state = itemState.getCount();
                SongItem2 songItem = uploadMusicMap.get(itemState.getName());
                if (itemState.isEnabled()) {
                    if (!successItems.contains(songItem)) {
                        if (failItems.remove(songItem)) {
                            failCount--;
                        }
                        successCount++;
                        songItem.setStatus(state);
                        successItems.add(songItem);
                    }
                } else {
                    if (!failItems.contains(songItem)) {
                        failCount++;
                        songItem.setStatus(state);
                        failItems.add(songItem);
                    }
                }

                DebugLog.logDebug("UpdateDiskUploadEvent===sucCount:" + successCount + ",failCount:"
                        + failCount + ",delCount:" + deleteCount);
                // Also finishes when the loaded list is non-null and empty. For example, with two
                // selected songs, one enabled and one disabled event give 1 + 1 + 0 = 2, which
                // opens the result fragment.
                if ((successCount + failCount + deleteCount) == uploadMusicMap.size() || (uploadFiles != null && uploadFiles.size() == 0)) {
                    ExternalDiskUploadResultFragment.setSuccessList(successItems);
                    ExternalDiskUploadResultFragment.setFailList(failItems);
                    replaceFragment(ExternalDiskUploadResultFragment.class, new Bundle());
                }
            }
        }
    }


    /**
     * Holds the fragment through a WeakReference, so the download service's reference to this
     * listener does not keep it alive. Callbacks that arrive after the fragment is collected are
     * dropped.
     */
    public static class DownloadProgressListener extends SubDownloadListener.Stub {

        private WeakReference<ExternalDiskUploadFragment> fragmentRef;

        public DownloadProgressListener(ExternalDiskUploadFragment refer) {
            fragmentRef = new WeakReference<>(refer);
        }

        @Override
        public void onSubDownloadStart(long fileId, KGDownloadingInfo info) throws RemoteException {
            if (fragmentRef != null) {
                ExternalDiskUploadFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    if (DebugLog.enabled) {
                        DebugLog.logDebug("zhpu_download_size", " process : " + info.getProgress());
                    }
                    fragment.onDownloadProgress(info);
                }
            }
        }

        @Override
        public void onSubDownloadProgress(long fileId, KGDownloadingInfo dlInfo, int errorCode) throws RemoteException {
            if (fragmentRef != null) {
                ExternalDiskUploadFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.onDownloadStateChanged(dlInfo, errorCode);
                }
            }

        }

    }

    /**
     * Finds the stored task by the download's task id. For the stop, waiting and failed states it
     * writes the new state together with the task's song id, download type, error code and this
     * result code. Any found task then triggers a refresh, whatever its state.
     */
    private void onDownloadStateChanged(KGDownloadingInfo dlInfo, int resultCode) {
        if (dlInfo == null) {
            return;
        }

        DownloadTask task = DownloadTaskDao.queryTaskByFileId(dlInfo.getTaskId());
        if (task == null) {
            return;
        }
        switch (dlInfo.getState()) {
            case FILE_DOWNLOAD_STATE_STOP: {
                DownloadTaskDao.updateDownloadState(dlInfo, task.getSongId(), task.getDownloadType(), task.getErrorCode(), resultCode);
            }
            break;
            case FILE_DOWNLOAD_STATE_WAITING: {
                DownloadTaskDao.updateDownloadState(dlInfo, task.getSongId(), task.getDownloadType(), task.getErrorCode(), resultCode);
                break;
            }
            case FILE_DOWNLOAD_STATE_FAILED: {
                DownloadTaskDao.updateDownloadState(dlInfo, task.getSongId(), task.getDownloadType(), task.getErrorCode(), resultCode);
            }
            break;
            default:
                break;
        }
        refreshUploadList(false);
    }

    /**
     * Updates in place, without a reload: the first -100 record whose URL equals the task hash
     * gets the download progress as its start offset and blockCount 1. The redraw is posted to the
     * UI thread, and nothing happens if no record matches.
     */
    private void onDownloadProgress(KGDownloadingInfo info) {
        if (info == null) {
            return;
        }
        DownloadTask task = DownloadTaskDao.queryTaskByFileId(info.getTaskId());
        if (task != null && uploadFiles != null) {
            int pos = -1;
            for(int i = 0; i < uploadFiles.size(); i++){
                MusicCloudUploadFile mcf = uploadFiles.get(i);
                if(mcf.getEndOffset() == -100){
                    if(mcf.getUrl().equals(task.getHash())){
                        mcf.setStartOffset(info.getProgress());
                        mcf.setBlockCount(1);
                        pos = i;
                        break;
                    }
                }
            }
            if(pos == -1){
                return;
            }
            runOnUITread(new Runnable() {
                @Override
                public void run() {
                    uploadAdapter.notifyDataSetChanged();
                }
            });
        } else {
            return;
        }

    }

    // 1: refresh the list, 4: register the download listeners once polling has started
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.logDebug("zhpu_del", "progress handler : " + msg.what);
            switch (msg.what) {
                case 1:
                    uploadAdapter.setUploadFiles(uploadFiles);
                    uploadAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    // While pollStarted is false, this message is requeued after 1000 ms. Once it
                    // is true, the error callback is reused or created, and a new progress
                    // listener is registered on each pass.
                    if (pollStarted) {
                        if (downloadErrorCallback == null) {
                            downloadErrorCallback = new DownloadErrorCallback(ExternalDiskUploadFragment.this);
                        }
                        DownloadFacade.registerListener(downloadErrorCallback);
                        DownloadFacade.registerTaskListener(new DownloadProgressListener(ExternalDiskUploadFragment.this));
                    } else {
                        progressHandler.removeMessages(4);
                        progressHandler.sendEmptyMessageDelayed(4, 1000);

                    }
                    break;
            }
        }
    };

    /**
     * Held weakly like the progress listener. Of its callbacks, only onDownloadProgress does
     * anything: it logs the error code when debug logging is enabled.
     */
    public static class DownloadErrorCallback extends FileEventListener.Stub {

        private WeakReference<ExternalDiskUploadFragment> fragmentRef;

        public DownloadErrorCallback(ExternalDiskUploadFragment refer) {
            fragmentRef = new WeakReference<>(refer);
        }

        @Override
        public void onFileStateChanged(String logicPath, KGFile file, int resultCode, int[] params) throws RemoteException {

        }

        @Override
        public void onDownloadStateChanged(String logicPath, KGFile file, int resultCode, int[] params, int errorCode, DownloadStatistics statistics) throws RemoteException {

        }

        @Override
        public void onDownloadFinished(String logicPath, KGFile file, int[] params, int resultCode, boolean isSucess, DownloadStatistics statistics) throws RemoteException {

        }

        @Override
        public void onBatchResult(int command, String[] params, String[] results) throws RemoteException {

        }

        @Override
        public void onDownloadProgress(String path, KGFile file, int status, int[] params, int code, int progress, DownloadStatistics statistics) throws RemoteException {
            if (DebugLog.enabled) {
                DebugLog.logWarn("wwhLog", "download failed -- errorCode :" + code);
            }
        }
    }

}
