/*
 * Holds process-wide upload state: a pending model list and an uploading flag guarded by the class
 * lock. setPendingModels fills the song cache with the models' hashes and turns caching and auto
 * sync on. startUpload then either finishes at once when nothing is pending or runs an UploadTask
 * on the shared executor and writes timing and outcome to an APM record. In the callback, the
 * cache is switched off and cleared and a finish time is stored only on success, while the flag is
 * reset and the pending list emptied on every result.
 */
package com.zaltatro.android.app.personalfm.upload;

import android.content.Context;

import com.zaltatro.android.app.personalfm.model.newmodel.NewUploadDataModel;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.android.mymusic.personalfm.PersonalFmSongCache;
import com.zaltatro.common.apm.auto.ApmRecorder;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadManager2 {

    private static UploadManager2 instance;
    private boolean uploading = false;
    private List<NewUploadDataModel> pendingModels;
    private Context context;
    private UploadTask uploadTask;
    private String tag = "";

    public UploadManager2(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation under the class lock; only the context of the first call is kept,
     * and later contexts are ignored.
     */
    public static UploadManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadManager2.class) {
                if (instance == null) {
                    instance = new UploadManager2(context);
                }
            }
        }
        return instance;
    }

    public void startUpload() {
        if (isUploading()) {
            return;
        }
        // With no pending models the upload counts as done: the finish time is stored, and the
        // caching and auto sync that setPendingModels enabled are switched off.
        if (this.pendingModels == null || this.pendingModels.size() == 0) {
            onUploadFinished();
            PersonalFmSongCache.getInstance().setEnabled(false);
            BackgroundServiceUtil.setAutoSync(false);
            PersonalFmSongCache.getInstance().clearCache();
            BackgroundServiceUtil.cleanupStaleData();
            return;
        }
        // The key is captured by the callback below, which writes state, elapsed time and failure
        // details under it before completing the record.
        String apmKey = ApmRecorder.create().lookup("40214");
        final long uploadStartTime = System.currentTimeMillis();
        // Claims the flag under the lock; if another thread set it after the isUploading check,
        // this call returns without starting a second task.
        if (!setUploading(true)) {
            return;
        }
        uploadTask = new UploadTask(context, pendingModels, 0, tag);
        uploadTask.setCallback(new UploadTask.UploadCallback() {
            @Override
            public void onResult(boolean result, NetTaskInfo apmInfo) {
                ApmRecorder.create().store(apmKey, "state", result ? "1" : "0");
                ApmRecorder.create().store(apmKey, "datetime", (System.currentTimeMillis() - uploadStartTime) + "");
                // Failure details come from apmInfo when it is present; without it, fixed fs and
                // te values are stored instead.
                if (apmInfo != null) {
                    if (!result) {
                        ApmRecorder.create().store(apmKey, "te", apmInfo.getCode());
                        ApmRecorder.create().store(apmKey, "fs", apmInfo.getDetail());
                        ApmRecorder.create().store(apmKey, "para", apmInfo.getCategory() == null ? "" : apmInfo.getCategory());
                    }
                } else if (!result) {
                    ApmRecorder.create().store(apmKey, "fs", "200");
                    ApmRecorder.create().store(apmKey, "te", "E2");
                }
                ApmRecorder.create().complete(apmKey);
                if (result) {
                    PersonalFmSongCache.getInstance().setEnabled(false);
                    BackgroundServiceUtil.setAutoSync(false);
                    PersonalFmSongCache.getInstance().clearCache();
                    BackgroundServiceUtil.cleanupStaleData();
                    onUploadFinished();
                }
                // Runs on every result, so the pending list is emptied through setUploading even
                // after a failed upload.
                setUploading(false);
            }
        });
        TaskExecutor.getInstance().execute(uploadTask);
    }

    private void onUploadFinished() {
        // Stores the current time under a key made of the upload prefix plus the logged-in user
        // id, or the channel id when no user is logged in.
        FileHelper2 fileHelper2 = new FileHelper2(KGCommonApplication.getContext().getFilesDir(), PersonalFmConstants.fmTag);
        String key = PersonalFmConstants.uploadUserIdKey
                + (UserVipHelper.hasLoginUser() ? UserVipHelper.getLoginUserId() : PersonalFmConstants.fmChannelId);
        CacheManager.get(fileHelper2).put(key, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Replaces the pending list and rebuilds the song cache from scratch: each model's hash goes
     * into the cache and into the blocked host list, then caching and auto sync are turned on.
     */
    public void setPendingModels(List<NewUploadDataModel> pendingModels) {
        this.pendingModels = pendingModels;
        PersonalFmSongCache songCache = PersonalFmSongCache.getInstance();
        songCache.clearCache();
        BackgroundServiceUtil.cleanupStaleData();

        ArrayList<String> hosts = new ArrayList<>();
        for (NewUploadDataModel model : pendingModels) {
            songCache.addSong(model.getHash());
            hosts.add(model.getHash());
        }
        BackgroundServiceUtil.setBlockedHosts(hosts);
        songCache.setEnabled(true);
        BackgroundServiceUtil.setAutoSync(true);
    }

    public boolean isUploading() {
        synchronized (UploadManager2.class) {
            return uploading;
        }
    }

    /**
     * Does not create the singleton; returns false before getInstance has run.
     */
    public static boolean isUploadingNow() {
        if (instance != null) {
            return instance.isUploading();
        }
        return false;
    }

    /**
     * Changes the flag only when it differs from the current value and reports whether it did; for
     * example, setUploading(true) while it is already true returns false.
     */
    public boolean setUploading(boolean uploading) {
        synchronized (UploadManager2.class) {
            if (this.uploading == !uploading) {
                this.uploading = uploading;
                if (!uploading) {
                    pendingModels.clear();
                }
                return true;
            }
            return false;
        }
    }
}
