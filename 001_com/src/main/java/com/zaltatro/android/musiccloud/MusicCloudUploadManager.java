/*
 * Uploads music files to a cloud store through two looper threads that are created on demand: a
 * dispatch thread takes whole batches and splits them into one task per file, and an upload thread
 * starts each task. Public entry points gather file records on an RxJava io thread, turn them into
 * an UploadBatch of task infos, write the records back through MusicCloudManager, and then post
 * the batch to the dispatch handler. Both handlers and the autoStarted flag are guarded by one
 * lock, and each thread quits itself ten seconds after its queue goes idle; the check methods
 * rebuild a thread on its next use. The paused and stopped flags are cleared by most entry points
 * and halt the splitting loop partway through a batch. List changes are announced by posting a
 * PageInfo2 on EventBus, with a code in its total field that isRefreshState reads.
 */
package com.zaltatro.android.musiccloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.upload.MusicCloudDataManager;
import com.zaltatro.android.musiccloud.upload.MusicCloudTaskInfo;
import com.zaltatro.android.musiccloud.upload.SongSelection;
import com.zaltatro.android.musiccloud.upload.UploadLooperThread;
import com.zaltatro.android.musiccloud.upload.UploadTask;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;
import com.zaltatro.framework.database.musiccloud.MusicCloudFileDao;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicCloudUploadManager {

    /**
     * Runs on the "DispatchUpload" thread. MSG_UPLOAD_MUSIC carries an UploadBatch, and
     * MSG_DESTROY_THREAD is the delayed message queued by that thread's idle handler.
     */
    class DispatchHandler extends Handler {
        public DispatchHandler(Looper l) {
            super(l);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_MUSIC: {
                    UploadBatch batch = (UploadBatch) msg.obj;
                    // The batch is split here on the dispatch thread, so the thread that posted it
                    // does not wait while each task is created.
                    dispatchBatch(batch);
                    break;
                }
                case MSG_DESTROY_THREAD: {
                    if (DebugLog.enabled) {
                        DebugLog.error(TAG, "MSG_DESTROY_THREAD_DISPATCH");
                    }
                    // quitDispatchThread clears dispatchHandler under the lock, so the next
                    // checkDispatchThread starts a fresh thread instead of posting to a dead
                    // looper.
                    quitDispatchThread();
                    break;
                }
            }
        }
    }

    /**
     * Runs on the "MusicUpload" thread. Each MSG_UPLOAD_MUSIC carries one UploadTask built by
     * sendUploadMessages.
     */
    class UploadHandler extends Handler {
        public UploadHandler(Looper l) {
            super(l);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_MUSIC: {
                    UploadTask task = (UploadTask) msg.obj;
                    // The stored record is looked up by the task's offset only when the task runs.
                    // A file removed after the batch was split gives an empty result and is
                    // skipped with a log line.
                    ArrayList<MusicCloudUploadFile> files = MusicCloudDao.queryUploadFiles(task.getTaskInfo().getOffset());
                    if (files != null && files.size() > 0) {
                        taskBuilder.dispatchTask(task);
                        // The listener is whatever callback the latest
                        // uploadLocalMusicWithCallback stored, so it can be null or belong to an
                        // earlier caller.
                        task.setProgressListener(callback);
                        task.initReporter();
                    } else {
                        DebugLog.info("MSG_UPLOAD_MUSIC===", "已删除");
                    }
                    break;
                }
                case MSG_DESTROY_THREAD: {
                    if (DebugLog.enabled) {
                        DebugLog.error(TAG, "MSG_DESTROY_THREAD_UPLOAD");
                    }
                    quitUploadThread();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Holds the manager only through a weak reference and calls get() again at each use. The null
     * check below returns early once the manager is gone.
     */
    private static class UserStateReceiver extends BroadcastReceiver {
        private WeakReference<MusicCloudUploadManager> managerRef;

        public UserStateReceiver(MusicCloudUploadManager manager) {
            managerRef = new WeakReference<MusicCloudUploadManager>(manager);
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (managerRef.get() == null) {
                return;
            }
            if ("com.zaltatro.viper.user_logout".equals(action)) {
                // On logout the pause runs with reset set to true, so after the records are saved
                // on the io thread, resetUploadTime clears the caches and reads the login user id
                // again.
                managerRef.get().pauseUploadWithReset(false, false, true, managerRef.get().lastResetTime);
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                // Threads are stopped and caches reset only when the key_login_type extra is false
                // or absent. A login that carries true leaves the upload state as it is.
                if (!intent.getBooleanExtra("key_login_type", false)) {
                    managerRef.get().stopThreads();
                    managerRef.get().resetUploadTime();
                }
            }
        }
    }

    /**
     * uploadLocalMusicWithCallback calls onError(0) for a null or empty list. Otherwise the
     * callback is handed to each task through setProgressListener.
     */
    public interface UploadCallback {
        void onFinish();

        void onError(int status);

        void onProgress(long position);
    }

    /**
     * Carries task infos from the collect step, through buildUploadFiles, to the dispatch thread
     * as the object of a message.
     */
    private class UploadBatch {
        List<MusicCloudTaskInfo> tasks;
    }

    private static final String TAG = "MusicCloudUploadManager";
    private static final int MSG_DESTROY_THREAD = 1;
    private static final int MSG_UPLOAD_MUSIC = 2;

    /**
     * Guards autoStartUpload against running twice. Either thread quitting clears it, so a later
     * call can start again.
     */
    private boolean autoStarted;
    /**
     * paused is set by the pause methods and stopped by onLogout. resetFlags clears both, and
     * either one ends the loop in sendUploadMessages.
     */
    private boolean paused;
    private boolean stopped;
    /**
     * Holds the value of UserVipHelper.getLoginUserId() taken at construction and at each
     * resetUploadTime. It is passed as the time argument when a logout pauses uploads.
     */
    private long lastResetTime;

    /**
     * A zero-length array used only as a monitor. Every read or write of the two handlers goes
     * through it, since these are reached from the main, io, dispatch and upload threads.
     */
    private final byte[] lock = new byte[0];

    private UploadHandler uploadHandler;
    private DispatchHandler dispatchHandler;
    private UploadCallback callback;
    private MusicCloudDataManager taskBuilder;
    private UserStateReceiver receiver;

    /**
     * The instance is built on the first getInstance call, and JVM class initialisation makes that
     * happen once.
     */
    private static class InstanceHolder {
        public static MusicCloudUploadManager INSTANCE = new MusicCloudUploadManager();
    }

    private MusicCloudUploadManager() {
        resetFlags();
        // The receiver is registered in the constructor, so broadcasts are handled from the first
        // getInstance call onward.
        registerReceiver();

        lastResetTime = UserVipHelper.getLoginUserId();
        taskBuilder = new MusicCloudDataManager();
    }

    public static MusicCloudUploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void resetFlags() {
        stopped = false;
        paused = false;
    }

    private void registerReceiver() {
        receiver = new UserStateReceiver(this);
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.zaltatro.viper.user_logout");
        intent.addAction("com.zaltatro.viper.user_login_success");
        intent.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastUtils.registerLocal(receiver, intent);
    }

    private boolean isStopped() {
        return paused || stopped;
    }

    /**
     * Sends the single file down the same path as uploadFiles, with auto backup off and the tip
     * shown.
     */
    public void uploadFile(MusicCloudUploadFile file, boolean isAutoBackup) {
        final List<MusicCloudUploadFile> files = new ArrayList<MusicCloudUploadFile>();
        files.add(file);
        resetFlags();
        if (checkDispatchThread() && checkUploadThread()) {
            uploadFiles(files, false, true);
        }
    }

    public void pauseUpload(boolean isAutoBackup, boolean refresh) {
        paused = true;
        // Threads are stopped at once. pauseUploadDefault then saves the records later on an io
        // thread and calls stopThreads a second time.
        stopThreads();
        pauseUploadDefault(isAutoBackup, refresh);
    }

    /**
     * Threads are not stopped here. paused halts any batch being split right now, and
     * pauseUploadTasks stops the threads only after the records are saved.
     */
    public void pauseUploadWithReset(boolean isAutoBackup, boolean refresh, boolean reset, long time) {
        paused = true;
        pauseUploadTasks(isAutoBackup, refresh, reset, time);
    }

    /**
     * clearUploadManager does its work on an io thread. Until it finishes, stopped keeps
     * sendUploadMessages from posting more tasks.
     */
    public void onLogout() {
        stopped = true;
        clearUploadManager();
    }

    /**
     * Entries with cloud file id -100 are left out of the delete list. When delete is true, every
     * row in MusicCloudFileDao is removed first. The posted code 5 is one that isRefreshState
     * accepts.
     */
    public void removeUploadFiles(final List<MusicCloudUploadFile> files, final boolean delete) {
        Observable.just("").map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                List<MusicCloudUploadFile> fs = new ArrayList<MusicCloudUploadFile>();
                for (MusicCloudUploadFile file : files) {
                    if (file.getCloudFileId() != -100L) {
                        fs.add(file);
                    }
                }
                if (delete) {
                    MusicCloudFileDao.deleteAll();
                }
                MusicCloudManager.getInstance().deleteUploadFiles(fs);
                PageInfo2 pageInfo2 = new PageInfo2();
                pageInfo2.total = 5;
                EventBus.getDefault().post(pageInfo2);
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        });
    }

    /**
     * stopThreads drops anything still queued on the old threads, and the checks then build new
     * ones. resumeUploadTask queues every record from getUploadFilesSync(false) again.
     */
    public void restartUpload() {
        resetFlags();
        stopThreads();
        if (checkDispatchThread() && checkUploadThread()) {
            resumeUploadTask();
        }
    }

    /**
     * Runs once per thread lifetime. For example, a second call right after the first returns at
     * once. Once a thread has sat idle for ten seconds and quit, autoStarted is false again, so
     * the next call runs.
     */
    public void autoStartUpload() {
        if (autoStarted) {
            return;
        }
        autoStarted = true;
        resetFlags();
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "autoStartAllUpload");
        }
        stopThreads();
        if (checkDispatchThread() && checkUploadThread()) {
            startRetryUpload();
        }
    }

    private void quitUploadThread() {
        synchronized (lock) {
            if (uploadHandler != null) {
                // Looper.quit discards messages still in the queue, so any tasks not yet handled
                // are dropped.
                uploadHandler.getLooper().quit();
                uploadHandler = null;
                autoStarted = false;
            }
        }
    }

    private void quitDispatchThread() {
        synchronized (lock) {
            if (dispatchHandler != null) {
                dispatchHandler.getLooper().quit();
                dispatchHandler = null;
                autoStarted = false;
            }
        }
    }

    /**
     * Returns at once when a handler exists. The idle handler returns true, so it stays registered
     * and queues another destroy message ten seconds out each time the queue empties. Senders
     * remove pending destroy messages before posting work. For example, if the queue goes idle at
     * 0s and a task is posted at 4s, the destroy message due at 10s is removed, and a new one is
     * queued once that task is done.
     */
    private boolean checkUploadThread() {
        synchronized (lock) {
            if (uploadHandler != null) {
                return true;
            }
            UploadLooperThread thread = new UploadLooperThread("MusicUpload");
            // Quit the upload thread once its queue has been idle for a while
            thread.addIdleHandler(new MessageQueue.IdleHandler() {
                public boolean queueIdle() {
                    if (uploadHandler != null) {
                        uploadHandler.sendEmptyMessageDelayed(MSG_DESTROY_THREAD, 10 * 1000);
                    }
                    return true;
                }
            });
            thread.start();
            Looper loop = thread.getLooper();
            // False when the thread gives no looper. Every caller then skips its work. Both checks
            // take the lock, as they are called from several threads.
            if (loop != null) {
                uploadHandler = new UploadHandler(loop);
                return true;
            }
            return false;
        }
    }

    /**
     * Same lifecycle as checkUploadThread, for the dispatch thread and dispatchHandler.
     */
    private boolean checkDispatchThread() {
        synchronized (lock) {
            if (dispatchHandler != null) {
                return true;
            }
            UploadLooperThread thread = new UploadLooperThread("DispatchUpload");
            // Quit the dispatch thread once its queue has been idle for a while
            thread.addIdleHandler(new MessageQueue.IdleHandler() {
                public boolean queueIdle() {
                    if (dispatchHandler != null) {
                        dispatchHandler.sendEmptyMessageDelayed(MSG_DESTROY_THREAD, 10 * 1000);
                    }
                    return true;
                }
            });
            thread.start();
            Looper loop = thread.getLooper();
            if (loop != null) {
                dispatchHandler = new DispatchHandler(loop);
                return true;
            }
            return false;
        }
    }

    /**
     * Builds one MusicCloudUploadFile from each task info. The stopped parameter hides the field
     * and picks the mode: false is the new-upload path from addUploadTask, which saves by remove
     * then add, and true writes through uploadFiles(files, false).
     */
    private void buildUploadFiles(UploadBatch batch, boolean stopped) {
        MusicCloudManager.getInstance().getUploadFilesSync(true);
        List<MusicCloudTaskInfo> infos = batch.tasks;
        ArrayList<MusicCloudUploadFile> files = new ArrayList<MusicCloudUploadFile>();
        Map<Long, MusicCloudUploadFile> result = new HashMap<Long, MusicCloudUploadFile>();
        for (int i = 0; i < infos.size(); i++) {
            MusicCloudTaskInfo info = infos.get(i);
            if (info != null) {
                long id = info.getMusicId();
                // On the new-upload path, a music id already seen is skipped, except for -1, which
                // is never collapsed. For example, ids [7, 7, -1, -1] give three files with
                // stopped false and four with stopped true. Null infos are always skipped.
                if (stopped || !result.containsKey(id) || id == -1L) {
                    MusicCloudUploadFile file = new MusicCloudUploadFile();
                    String fileName;
                    // The last part of the local path is used as the file name. With no path, the
                    // extension string is used in its place.
                    if (!TextUtils.isEmpty(info.getLocalPath())) {
                        fileName = FileUtils.getFileName(info.getLocalPath());
                    } else {
                        fileName = info.getFileExt();
                    }
                    // Only type 2 infos copy the hash value and uploaded block count. For other
                    // types these fields keep the new object's defaults.
                    if (info.getType() == 2) {
                        file.setHashValue(info.getHashValue());
                        file.setUploadedBlocks(info.getUploadedBlocks());
                    }
                    file.setExtraJson(info.buildUploadKey());
                    file.setHash(info.getHash());
                    file.setBitrate(info.getBitrate());
                    file.setSyncTime(info.getSyncTime());
                    file.setFilePath(info.getLocalPath());
                    file.setSize(info.getTotalBytes());
                    file.setFileName(fileName);
                    file.setCloudExtName(info.getFileExt());
                    file.setQuality(info.getQuality());
                    // The sample rate is narrowed to int by a cast.
                    file.setSampleRate((int) info.getSampleRate());
                    file.setCreateTime(info.getCreateTime());
                    file.setMusicId(id);
                    file.setExtParams(info.getExtra());
                    file.setDuration(info.getDuration());
                    file.setUrl(info.getUrl());
                    file.setUploadOffset(info.getOffset());
                    files.add(file);
                    // Only the new-upload path clears the block counters and error code and
                    // records the id. With stopped true the map stays empty, so the duplicate
                    // check never matches.
                    if (!stopped) {
                        file.setBlockCount(0);
                        file.setUploadedBlocks(-1);
                        file.setErrorCode(-1);
                        result.put(id, file);
                    }
                }

            }

        }
        if (!stopped) {
            //保存数据库
            MusicCloudManager.getInstance().removeUploadFiles(files);
            MusicCloudManager.getInstance().addUploadFiles(files);
        } else {
            MusicCloudManager.getInstance().uploadFiles(files, false);
        }
    }

    /**
     * Called on the io thread by uploadLocalMusicWithCallback. Records are saved in every case,
     * but the batch is posted only when showMusicUploadTip is true. With false, the files are
     * stored and no upload message is sent.
     */
    private void addUploadTask(UploadBatch batch, boolean showMusicUploadTip) {
        buildUploadFiles(batch, false);
        if (checkDispatchThread() && checkUploadThread() && showMusicUploadTip) {
            if (DebugLog.enabled) {
                DebugLog.info(TAG, "addUploadTask checkDispatchThread() && checkUploadThread()");
            }
            synchronized (lock) {
                if (dispatchHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = MSG_UPLOAD_MUSIC;
                    msg.obj = batch;
                    // Removing a pending destroy message keeps the looper from quitting before the
                    // batch is handled, since a quit would discard it.
                    dispatchHandler.removeMessages(MSG_DESTROY_THREAD);
                    dispatchHandler.sendMessage(msg);
                    // Clears the paused-tips setting and posts UploadSettingEvent once the batch
                    // is queued.
                    setUploadPausedSetting(false);
                }
            }
        }
    }

    /**
     * Called on the main thread from uploadFiles, and on io threads from resumeUploadTask and
     * startRetryUpload. The thread checks are repeated because a thread may have quit since the
     * caller checked.
     */
    private void dispatchUploadTask(UploadBatch batch) {
        buildUploadFiles(batch, true);
        if (checkDispatchThread() && checkUploadThread()) {
            Message msg = Message.obtain();
            msg.what = MSG_UPLOAD_MUSIC;
            msg.obj = batch;
            synchronized (lock) {
                if (dispatchHandler != null) {
                    dispatchHandler.removeMessages(MSG_DESTROY_THREAD);
                    dispatchHandler.sendMessage(msg);
                    setUploadPausedSetting(false);
                }
            }
        }
    }

    private void dispatchBatch(UploadBatch batch) {
        sendUploadMessages(batch);
    }

    /**
     * isStopped is read before each task, so a pause partway through leaves the rest of the batch
     * unsent. Tasks already in the upload queue stay there until that thread quits.
     */
    private void sendUploadMessages(UploadBatch batch) {
        for (int index = 0; index < batch.tasks.size() && !isStopped(); index++) {
            MusicCloudTaskInfo taskInfo = batch.tasks.get(index);
            UploadTask task = taskBuilder.createTask(taskInfo);
            Message msg = Message.obtain();
            msg.what = MSG_UPLOAD_MUSIC;
            msg.obj = task;
            synchronized (lock) {
                // checkUploadThread can rebuild the upload thread if it quit during the loop. Its
                // own synchronized block on the same lock is allowed because Java monitors are
                // reentrant.
                if (checkUploadThread() && uploadHandler != null) {
                    uploadHandler.removeMessages(MSG_DESTROY_THREAD);
                    uploadHandler.sendMessage(msg);
                }
            }
        }
    }

    private void stopThreads() {
        quitUploadThread();
        quitDispatchThread();
    }


    /**
     * Clears MusicCloudManager's caches and stores the current login user id in lastResetTime.
     */
    private void resetUploadTime() {
        MusicCloudManager.getInstance().clearCaches();
        lastResetTime = UserVipHelper.getLoginUserId();
    }

    /**
     * Each requested file is compared with every stored record, and each match adds one info. So a
     * file with no match adds nothing, and a file that matches two records adds two. The info is
     * created before resetUploadState, so it keeps the file's earlier block state.
     */
    private UploadBatch collectUploadBatch(List<MusicCloudUploadFile> fileList, boolean isAutoBackup, boolean showTip) {
        UploadBatch batch = new UploadBatch();
        batch.tasks = new ArrayList<MusicCloudTaskInfo>();
        List<MusicCloudUploadFile> uploadFiles = MusicCloudManager.getInstance().getUploadFilesSync(false);
        for (MusicCloudUploadFile uploadFile : fileList) {
            for (MusicCloudUploadFile file : uploadFiles) {
                if (MusicCloudManager.getInstance().isSameUploadFile(uploadFile, file)) {
                    MusicCloudTaskInfo info = taskBuilder.createTaskInfo(uploadFile);
                    resetUploadState(uploadFile);
                    uploadFile.setAutoBackup(isAutoBackup);
                    batch.tasks.add(info);
                }
            }
        }
        // The stored list, not fileList, is written back, with showTip passed through.
        MusicCloudManager.getInstance().uploadFiles(uploadFiles, showTip);
        PageInfo2 pageInfo2 = new PageInfo2();
        EventBus.getDefault().post(pageInfo2);
        return batch;
    }

    /**
     * Every stored record becomes a task with auto backup cleared. The posted code 7 is not one
     * that isRefreshState accepts.
     */
    private UploadBatch collectPendingBatch() {
        UploadBatch batch = new UploadBatch();
        batch.tasks = new ArrayList<MusicCloudTaskInfo>();
        List<MusicCloudUploadFile> pendingFiles = MusicCloudManager.getInstance().getUploadFilesSync(false);
        for (MusicCloudUploadFile file : pendingFiles) {
            MusicCloudTaskInfo info = taskBuilder.createTaskInfo(file);
            batch.tasks.add(info);
            resetUploadState(file);
            file.setAutoBackup(false);
        }
        MusicCloudManager.getInstance().uploadFiles(pendingFiles, true);
        PageInfo2 pageInfo2 = new PageInfo2();
        pageInfo2.total = 7;
        EventBus.getDefault().post(pageInfo2);
        return batch;
    }

    /**
     * Uses loadUploadFiles(true, true) instead of the stored list. Unlike collectPendingBatch, it
     * leaves each file's auto backup flag as it is.
     */
    private UploadBatch collectRetryBatch() {
        UploadBatch batch = new UploadBatch();
        batch.tasks = new ArrayList<MusicCloudTaskInfo>();
        List<MusicCloudUploadFile> unfinishedFiles = MusicCloudManager.getInstance().loadUploadFiles(true, true);
        for (MusicCloudUploadFile file : unfinishedFiles) {
            MusicCloudTaskInfo info = taskBuilder.createTaskInfo(file);
            batch.tasks.add(info);
            resetUploadState(file);
        }
        MusicCloudManager.getInstance().uploadFiles(unfinishedFiles, false);
        PageInfo2 pageInfo2 = new PageInfo2();
        pageInfo2.total = 7;
        EventBus.getDefault().post(pageInfo2);
        return batch;
    }

    /**
     * Collecting and building run on an io thread, and dispatchUploadTask then runs on the main
     * thread. Threads are checked first so that nothing is collected when no looper can be
     * started.
     */
    public void uploadFiles(final List<MusicCloudUploadFile> fileList, final boolean isAutoBackup, final boolean showTip) {
        resetFlags();
        if (checkDispatchThread() && checkUploadThread()) {
            Observable.just(fileList).map(new Func1<List<MusicCloudUploadFile>, UploadBatch>() {
                @Override
                public UploadBatch call(List<MusicCloudUploadFile> fl) {
                    return collectUploadBatch(fl, isAutoBackup, showTip);
                }
            }).map(new Func1<UploadBatch, UploadBatch>() {
                @Override
                public UploadBatch call(UploadBatch uploadBatch) {
                    buildUploadFiles(uploadBatch, true);
                    return uploadBatch;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UploadBatch>() {
                @Override
                public void call(UploadBatch uploadBatch) {
                    dispatchUploadTask(uploadBatch);
                }
            });
        }
    }

    /**
     * A null or empty list reports onError(0) and returns without replacing the stored callback.
     * Any other call replaces it, even with null.
     */
    public void uploadLocalMusicWithCallback(final List<LocalMusic> fileList, final SongSelection sceneInfo, UploadCallback uploadCallback) {
        if (fileList == null || fileList.isEmpty()) {
            if (uploadCallback != null) {
                uploadCallback.onError(0);
            }
            return;
        }
        callback = uploadCallback;
        resetFlags();
        if (checkDispatchThread() && checkUploadThread()) {
            Observable.just(fileList).map(new Func1<List<LocalMusic>, UploadBatch>() {
                @Override
                public UploadBatch call(List<LocalMusic> fl) {
                    return collect(fl);
                }

                private UploadBatch collect(List<LocalMusic> localMusics) {
                    // The selection is reported on its own io subscription, which this chain does
                    // not wait for.
                    saveLocalMusicList(sceneInfo, localMusics);
                    UploadBatch batch = new UploadBatch();
                    List<MusicCloudTaskInfo> infoList = new ArrayList<MusicCloudTaskInfo>();
                    for (LocalMusic file : localMusics) {
                        MusicCloudTaskInfo info = taskBuilder.createTaskInfoFromSelection(file, 1, sceneInfo);
                        info.setUrl(file.getUrl());
                        info.setDuration(file.getDuration());
                        info.setUploadToken(file.getUploadToken());
                        info.code = sceneInfo.type;
                        // In young mode, a file for which hasValidTransParam(file, true) holds is
                        // left out of the batch. Its info was still built, and it was still part
                        // of the reported selection.
                        if (YoungModeManager.isYoungModeActive()) {
                            if (MusicCloudUtils.hasValidTransParam(file, true)) {
                                DebugLog.debug("music uploadForLocal checkIsGrayMusic true " + file.getDisplayName() + " isAutoBackup " + sceneInfo.loading);
                                continue;
                            }
                        }
                        infoList.add(info);
                    }
                    batch.tasks = infoList;
                    return batch;
                }
            }).map(new Func1<UploadBatch, Object>() {
                @Override
                public Object call(UploadBatch batch) {
                    // sceneInfo.showing decides whether addUploadTask posts the batch or only
                    // saves the records.
                    addUploadTask(batch, sceneInfo.showing);
                    return null;
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                }
            });
        }
    }

    /**
     * Posts no message to the upload threads. It updates the first stored match with uploaded
     * blocks 0 and block count 4, saves it with showTip, and posts code 4.
     */
    public void uploadSingleFile(final MusicCloudUploadFile file, final boolean isAutoBackup, final boolean showTip) {
        if (file == null) {
            return;
        }
        resetFlags();
        if (checkDispatchThread() && checkUploadThread()) {
            Observable.just(file).map(new Func1<MusicCloudUploadFile, Object>() {
                @Override
                public Object call(MusicCloudUploadFile uploadFile) {
                    List<MusicCloudUploadFile> uploadFiles = MusicCloudManager.getInstance().getUploadFilesSync(false);
                    // The loop variable hides the outer parameter, so the updates go to
                    // uploadFile, the object passed into the chain.
                    for (MusicCloudUploadFile file : uploadFiles) {
                        if (MusicCloudManager.getInstance().isSameUploadFile(uploadFile, file)) {
                            uploadFile.setUploadedBlocks(0);
                            uploadFile.setBlockCount(4);
                            uploadFile.setAutoBackup(isAutoBackup);
                            MusicCloudManager.getInstance().updateUploadFile(uploadFile, showTip);
                            PageInfo2 pageInfo2 = new PageInfo2();
                            pageInfo2.total = 4;
                            EventBus.getDefault().post(pageInfo2);
                            break;
                        }
                    }
                    return null;
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                }
            });
        }
    }

    /**
     * When the cloud file id is not -100, the file is passed to addUploadFile only if a stored
     * record matches it. When the id is -100, the DAO rows with its URL are deleted. Both branches
     * post code 5.
     */
    public void deleteUploadFile(final MusicCloudUploadFile file) {
        if (file == null) {
            return;
        }
        resetFlags();
        if (checkDispatchThread() && checkUploadThread()) {
            Observable.just(file).map(new Func1<MusicCloudUploadFile, Object>() {
                @Override
                public Object call(MusicCloudUploadFile uploadFile) {
                    if (uploadFile.getCloudFileId() != -100L) {
                        List<MusicCloudUploadFile> uploadFiles = MusicCloudManager.getInstance().getUploadFilesSync(false);
                        for (MusicCloudUploadFile f : uploadFiles) {
                            if (MusicCloudManager.getInstance().isSameUploadFile(uploadFile, f)) {
                                MusicCloudManager.getInstance().addUploadFile(uploadFile);
                                PageInfo2 pageInfo2 = new PageInfo2();
                                pageInfo2.total = 5;
                                EventBus.getDefault().post(pageInfo2);
                                break;
                            }
                        }
                    } else {
                        MusicCloudFileDao.deleteByDlink(uploadFile.getUrl());
                        PageInfo2 pageInfo2 = new PageInfo2();
                        pageInfo2.total = 5;
                        EventBus.getDefault().post(pageInfo2);
                    }
                    return null;
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                }
            });
        }
    }

    /**
     * Resets the cloud data and posts code 6 before stopping the threads, all on one io thread.
     */
    private void clearUploadManager() {
        Observable.just("").map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                MusicCloudManager.getInstance().resetCloudData();
                PageInfo2 pageInfo2 = new PageInfo2();
                pageInfo2.total = 6;
                EventBus.getDefault().post(pageInfo2);
                stopThreads();
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

            }
        });
    }

    /**
     * Collecting and dispatching both run on the same io thread. The checks in dispatchUploadTask
     * rebuild any thread that quit in between.
     */
    private void resumeUploadTask() {
        Observable.just("").map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                UploadBatch batch = collectPendingBatch();
                dispatchUploadTask(batch);
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

            }
        });
    }

    /**
     * The only chain here with an error action. A failure while collecting or dispatching is
     * printed and goes no further.
     */
    private void startRetryUpload() {
        Observable.just("").map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                UploadBatch batch = collectRetryBatch();
                dispatchUploadTask(batch);
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Uses the current login user id as the time, with no cache reset.
     */
    private void pauseUploadDefault(boolean isAutoBackup, boolean refresh) {
        pauseUploadTasks(isAutoBackup, refresh, false, UserVipHelper.getLoginUserId());
    }

    /**
     * Records whose status is neither 2 nor 3 get block count 4, and every record gets the auto
     * backup flag. For example, statuses [0, 2, 1, 3] change the first and third. Threads are
     * stopped only after uploadFilesForUser has saved the records.
     */
    private void pauseUploadTasks(final boolean isAutoBackup, final boolean refresh, final boolean reset, final long time) {
        Observable.just("").map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                List<MusicCloudUploadFile> uploadedFile = MusicCloudManager.getInstance().getUploadFilesSync(false);
                for (MusicCloudUploadFile uploadingFile : uploadedFile) {
                    if (uploadingFile.getStatus() != 2
                            && uploadingFile.getStatus() != 3) {
                        uploadingFile.setBlockCount(4);
                    }
                    uploadingFile.setAutoBackup(isAutoBackup);
                }
                MusicCloudManager.getInstance().uploadFilesForUser(uploadedFile, refresh, time);
                PageInfo2 pageInfo2 = new PageInfo2();
                pageInfo2.total = 8;
                EventBus.getDefault().post(pageInfo2);
                stopThreads();
                if (reset) {
                    resetUploadTime();
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

            }
        });
    }

    /**
     * Sets the same values that buildUploadFiles writes on its new-upload path: block count 0,
     * uploaded blocks -1 and error code -1.
     */
    private void resetUploadState(MusicCloudUploadFile file) {
        file.setBlockCount(0);
        file.setUploadedBlocks(-1);
        file.setErrorCode(-1);
    }

    /**
     * Writes the flag to preferences and posts UploadSettingEvent so that listeners read the new
     * value.
     */
    private void setUploadPausedSetting(boolean paused) {
        SettingPreferences.getInstance().setMusiccloudUploadingTips(paused);
        EventBus.getDefault().post(new UploadSettingEvent());
    }

    /**
     * Reads the stored list on the calling thread. For example, statuses [2, 1, 0] show the toast
     * at the second record and stop the scan there.
     */
    public void onNetworkSwitch() {
        ArrayList<MusicCloudUploadFile> list = MusicCloudManager.getInstance().getUploadFilesSync(false);
        if (list.size() > 0) {
            for (MusicCloudUploadFile file : list) {
                // A toast shows at most once, and the pause below runs whether or not one shows.
                final int status = file.getStatus();
                if (status == 0 || status == 1) {
                    ToastUtils.show(KGCommonApplication.getContext(), "由于网络切换\n云盘上传已暂停");
                    setUploadPausedSetting(true);
                    break;
                }
            }
        }
        pauseUpload(false, false);
    }

    /**
     * Returns true only for codes 0, 3, 5 and 6, and false for null. Of the codes this class
     * posts, 5 and 6 give true, while 4, 7 and 8 give false.
     */
    public boolean isRefreshState(PageInfo2 info2) {
        if (info2 == null) {
            return false;
        }
        final int total = info2.total;
        return total == 3
                || total == 0
                || total == 6
                || total == 5;
    }

    /**
     * A null sceneInfo skips the report. The copy into ArrayList<KGMusic> compiles only because
     * LocalMusic is a subtype of KGMusic.
     */
    private void saveLocalMusicList(final SongSelection sceneInfo, final List<LocalMusic> musics) {
        if (sceneInfo == null) {
            return;
        }
        Observable.just("").subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                List<LocalMusic> allMusics = new ArrayList<LocalMusic>();
                allMusics.addAll(musics);
                taskBuilder.reportSelection(sceneInfo, new ArrayList<KGMusic>(allMusics));
            }
        });
    }

    /**
     * Passes a null callback, so a null or empty list returns with no report, and the stored
     * callback is cleared.
     */
    public void uploadLocalMusic(List<LocalMusic> fileList) {
        SongSelection sceneInfo = new SongSelection();
        sceneInfo.loading = true;
        uploadLocalMusicWithCallback(fileList, sceneInfo, null);
    }
}
