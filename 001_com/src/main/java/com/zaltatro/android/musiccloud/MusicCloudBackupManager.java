/*
 * Decides when local songs are backed up to the cloud and which songs qualify, then passes them to
 * MusicCloudUploadManager. The single instance registers a broadcast receiver and an event-bus
 * subscriber when it is built, so folder changes, finished downloads, logout and UploadSelection
 * events all reach it. A backup pass checks the network, the service flag, the cloud mode and the
 * cloud setting on the calling thread. It then collects candidates on an io thread and uploads
 * them on the main thread. Collection shares the setting, remaining space and a persisted
 * no-upload record with MusicCloudManager.
 */
package com.zaltatro.android.musiccloud;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.musiccloud.bean.CountHolder;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.scan.FileTypeUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 云同步
 */
public class MusicCloudBackupManager {
    /**
     * The holder class is initialised on the first call, so the instance and its registrations are
     * created lazily, once per class loader.
     */
    public static MusicCloudBackupManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static MusicCloudBackupManager instance = new MusicCloudBackupManager();
    }

    /**
     * Registration happens here, so nothing is received until getInstance has been called at least
     * once.
     */
    private MusicCloudBackupManager() {
        registerEventBus();
    }

    public void syncAll() {
        syncLocalMusic();
    }

    /**
     * The mode does not change which songs are collected; backupMusic only forwards it to the
     * posted CountHolder.
     */
    public void syncWithMode(int mode) {
        backupMusic(mode);
    }

    public void syncLocalMusic() {
        backupMusic(BACKUP_MODE_LOCAL);
    }

    /**
     * Cloud modes 1 and 2 block every automatic backup; any other mode still depends on
     * MusicCloudUtils.isCloudSupported.
     */
    private boolean isCloudSyncAllowed() {
        int cloudMode = MusicCloudManager.getCloudMode();
        if (cloudMode == 2 || cloudMode == 1)
            return false;
        else
            return MusicCloudUtils.isCloudSupported();
    }

    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (EVENT_LOCAL_AUDIO_CHANGE.equals(action)) {
                // A broadcast without the extra counts as a folder change and triggers a sync; any
                // other operation type is ignored.
                int inType = intent.getIntExtra(INTENT_EXTRA_OPERATION_TYPE,
                        CHANGE_TYPE_FOLDER);
                if (inType == CHANGE_TYPE_FOLDER) {
                    syncLocalMusic();
                }
            } else if (EVENT_DOWNLOAD_COMPLETE.equals(action)) {
                // A missing id arrives as -1 and a missing hash as null; both are passed on
                // unchanged as lookup keys.
                long mixId = intent.getLongExtra(
                        KEY_DOWNLOAD_MIX_ID, -1);
                String hashValue = intent.getStringExtra(
                        KEY_DOWNLOAD_HASH_VALUE);
                backupDownloadedMusic(mixId, hashValue);
            } else if (EVENT_USER_LOGOUT.equals(action)) {
                onUserLogout();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(EVENT_LOCAL_AUDIO_CHANGE);
        filter.addAction(EVENT_DOWNLOAD_COMPLETE);
        filter.addAction(EVENT_USER_LOGOUT);
        BroadcastUtils.registerLocal(changeReceiver, filter);
    }

    public boolean isNetworkAvailable() {
        Context appContext = KGCommonApplication.getContext();
        if (!DisplayUtils.isNetworkAvailable(appContext))
            return false;
        else if (!UserVipHelper.isServiceFlag())
            return false;

        return true;
    }

    /**
     * 备份音乐
     */
    public void backupMusic(final int type) {
        // The gates run in this order on the caller's thread and return silently as soon as one
        // fails, so no event is posted.
        if (!isNetworkAvailable())
            return;
        if (!isCloudSyncAllowed())
            return;
        if (!MusicCloudManager.getInstance().isSettingEnabled())
            return;

        // The empty-string emission only moves the collection onto the io scheduler; the result is
        // delivered on the main thread, where the uploader is called.
        rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object s) {
                        List<LocalMusic> list = collectUnbackedMusic();
                        return list;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                List<LocalMusic> localMusicList = (List<LocalMusic>) o;
                // An empty result posts no event, so listeners only hear of passes that actually
                // upload something.
                if (localMusicList == null || localMusicList.isEmpty()) {
                    return;
                }
                postSyncEvent(type);
                MusicCloudUploadManager.getInstance().uploadLocalMusic(localMusicList);
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object throwable) {

            }
        });
    }

    /**
     * Returns songs that are in the cloud setting, not already in the cloud, accepted by
     * canBackupLocal, uploadable, not yet in the no-upload record and distinct by id. Collection
     * stops when the remaining-space budget runs out.
     */
    private List<LocalMusic> collectUnbackedMusic() {
        List<LocalMusic> localMusicList = new ArrayList<LocalMusic>();
        // The shared lists are copied first, so later changes to LocalMusicManager's lists do not
        // affect this pass.
        List<SongEntity> fileList = new ArrayList<SongEntity>(LocalMusicManager.folderEntries);
        Set<String> hashValuesAll = new HashSet<String>();
        Set<Long> mixIdAdded = new HashSet<Long>();
        // Folder entries are matched to the setting by display name, and each song below is looked
        // up by that same display name.
        for (SongEntity entry : fileList) {
            String hashValue = entry.getDisplayName();
            if (MusicCloudManager.getInstance().settingContains(hashValue)) {
                hashValuesAll.add(hashValue);
            }
        }

        // Keeps the first hash seen for each positive mix id; later entries with the same id, and
        // entries with id 0 or less, are skipped.
        Map<Long, String> mixId_hash = new HashMap();
        for (SongEntity entry : LocalMusicManager.songList.getList()) {
            if (entry.getMixId() > 0 && !mixId_hash.containsKey(entry.getMixId())) {
                mixId_hash.put(entry.getMixId(), entry.getHashValue());
            }
        }
        List<LocalMusic> localMusics = new ArrayList<LocalMusic>(LocalMusicManager.localMusicList.getList());
        boolean changed = false;
        // The budget is checked only before a song is considered, so the last song may exceed it.
        // With 5,000 left and a 20,000 file, the file is still queued, the budget becomes -15,000
        // and the loop ends at the next song. A budget of 0 or less at the start queues nothing.
        long timeTotalLeft = MusicCloudManager.getInstance().getRemainingSpace();
        for (LocalMusic music : localMusics) {
            if (music == null) {
                continue;
            }
            if (timeTotalLeft <= 0) {
                break;
            }
            String hashValue = LocalMusicUtils.getDisplayName(music);
            long mixId = LocalMusicUtils.getLocalMusicId(music);
            // The cast requires every entry to be a KGMusic; if either check finds the song in the
            // cloud, the song is excluded.
            boolean isUploaded = MusicCloudManager.getInstance().isCloudMusicEntity((KGMusic) music)
                    || MusicCloudManager.getInstance().checkLocalMusicInCloud(music, true);
            boolean isInSettings = hashValuesAll.contains(hashValue);
            // mixIdAdded keeps only the first song with a given id, even when several local files
            // share that id.
            if (isInSettings && !isUploaded && canBackupLocal(music) && !mixIdAdded.contains(mixId)
                    && music.isUploadable()) {
                long addTime = LocalMusicUtils.getAddTime(music);
                String name = LocalMusicUtils.getFileName(music);
                if (!MusicCloudManager.getInstance().isNoUpload(addTime, name)) {
                    String filePath = music.getLocalFile().getFilePath();
                    // An empty path or a missing file counts as size 0 and takes nothing from the
                    // budget.
                    long fileSize = 0;
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            fileSize = file.length();
                        }
                    }
                    if (mixId_hash.containsKey(music.getMixId())) {
                        music.setHashValue(mixId_hash.get(music.getMixId()));
                    }
                    timeTotalLeft -= fileSize;
                    changed = true;
                    // Recording the song as no-upload now stops a later pass from queueing it
                    // again.
                    MusicCloudManager.getInstance().addNoUpload(addTime, name);
                    localMusicList.add(music);
                    mixIdAdded.add(mixId);
                }
            }
        }
        // The no-upload record is saved once per pass, and only if a song was added.
        if (changed) {
             MusicCloudManager.getInstance().saveLocalNoUpload();
        }
        return localMusicList;
    }

    /**
     * True only when shouldUploadLocal accepts the song and isUploadedLocal does not; the debug
     * log shows both values.
     */
    public boolean canBackupLocal(LocalMusic localMusic) {
        boolean isUnBackup = MusicCloudManager.getInstance().shouldUploadLocal(localMusic);
        boolean isUploading = MusicCloudManager.getInstance().isUploadedLocal(localMusic);

        if (DebugLog.isDebug)
            DebugLog.e("MusicCloudBackupManager", "canBackupLocal name: " + localMusic.getSongName() + " isUnBackup: " + isUnBackup + " isUploading: " + isUploading);
        if (!isUnBackup)
            return false;
        else if (isUploading)
            return false;

        return true;
    }

    /**
     * The event's ids, names and flags are not read. It only starts a pass in selected-files mode,
     * which collects the same candidates as local mode.
     */
    public void onEventMainThread(UploadSelection uploadSelection) {
        syncWithMode(MusicCloudBackupManager.BACKUP_MODE_SELECTED_FILES);
    }


    public void registerEventBus() {
        registerReceiver();

        EventBusKeys.register(
                getClass().getClassLoader(), getClass().getName(), this);
    }

    public static final String EVENT_LOCAL_AUDIO_CHANGE = "com.zaltatro.viper.action.local_audio_change";
    public static final String EVENT_DOWNLOAD_COMPLETE = "com.zaltatro.viper.action.download_complete";
    private static final String EVENT_USER_LOGOUT = "com.zaltatro.viper.user_logout";
    public static final int CHANGE_TYPE_FOLDER = 0;
    public static final String INTENT_EXTRA_OPERATION_TYPE = "change_tab";
    public static final String KEY_DOWNLOAD_MIX_ID = "key_download_mix_id";
    public static final String KEY_DOWNLOAD_HASH_VALUE = "key_download_hash_value";
    public static final int BACKUP_MODE_LOCAL = 1;
    public static final int BACKUP_MODE_SELECTED_FILES = 2;

    private void postSyncEvent(int mode) {
        CountHolder countHolder = new CountHolder();
        countHolder.count = mode;
        EventBus.getDefault().post(countHolder);
    }

    /**
     * The local database is searched by file id or hash only for songs that already have a cloud
     * record for the mix id, or that MusicCloudManager marked as skipped. Otherwise null is passed
     * on.
     */
    private void backupDownloadedMusic(final long mixId, final String hashValue) {
        // subscribeOn comes after map but applies to the whole chain, so the lookup still runs on
        // the io scheduler.
        rx.Observable.just("").map(new rx.functions.Func1() {
            @Override
            public Object call(Object s) {
                boolean needAddToCloud = MusicCloudUtils.findCloudMusic(mixId) != null
                        || MusicCloudManager.getInstance().isSkipped(mixId, hashValue);
                return needAddToCloud ? LocalMusicDao.getByFileIdOrHash(mixId, hashValue) : null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                LocalMusic localMusic = (LocalMusic) o;
                // A found song is uploaded on its own unless its name has an encrypted audio
                // extension, it is not uploadable, or it is already a cloud entity.
                if (localMusic != null && !FileTypeUtils.hasEncryptedAudioExtension(localMusic.getFileName()) && localMusic.isUploadable() &&
                        !MusicCloudManager.getInstance().isCloudMusicEntity((KGMusic) localMusic)) {
                    List<LocalMusic> localMusicList = new ArrayList<LocalMusic>();
                    localMusicList.add(localMusic);
                    MusicCloudUploadManager.getInstance().uploadLocalMusic(localMusicList);
                }

                // The skipped mark is removed for every delivered result, whether or not a song
                // was uploaded.
                MusicCloudManager.getInstance().removeSkipped(mixId, hashValue);
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object throwable) {

            }
        });
    }

    /**
     * 用户退出
     */
    private void onUserLogout() {
        rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object s) {
                        MusicCloudManager.getInstance().clearCaches();
                    }
                });
    }
}
