/*
 * Performs one break-in device model sync with the server, run through SyncTask.run after
 * BreakInSyncManager submits it to SyncDispatcher. execute checks the login, service flag and
 * network, then takes one path. A full sync compares stored and server versions and merges the
 * server list into the local database. syncType 3 sends the supplied models through
 * DeleteBreakInProtocol, syncType 2 marks the supplied model as in use within the server list and
 * uploads it, and any other type reconciles the locally in-use model. The result (1, 0, or -1 from
 * the local path) goes to listeners when asyncCall is set, and status 144 is the only reply status
 * treated as success.
 */
package com.zaltatro.hw.app.breakin.sync;

import android.content.Context;
import android.os.SystemClock;

import com.zaltatro.common.apm.auto.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.breakin.BreakInDeviceDao;
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity.Model;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.app.breakin.protocol.BreakInDataResult;
import com.zaltatro.hw.app.breakin.protocol.BreakInResult;
import com.zaltatro.hw.app.breakin.protocol.BreakInUploader;
import com.zaltatro.hw.app.breakin.protocol.DeleteBreakInProtocol;
import com.zaltatro.hw.app.breakin.protocol.GetBreakInDataProtocol;
import com.zaltatro.hw.app.breakin.protocol.GetBreakInListProtocol;
import com.zaltatro.hw.app.breakin.protocol.GetBreakInVersionProtocol;
import com.zaltatro.hw.app.util.BreakInUtils;

import java.util.ArrayList;
import java.util.List;

public class BreakInSyncThread extends SyncTask {
    boolean debug = false;
    private Context context;
    private boolean asyncCall;
    private boolean fullSync;
    private int syncType;
    ArrayList<Model> models;
    /**
     * A static flag shared by all instances; execute skips its work while it is set, and its
     * finally block clears it.
     */
    public static boolean running = false;
    /**
     * Created on each run; its startTime is set only when the five-minute window has passed.
     */
    TrackedSyncTask apmTask = null;

    /**
     * Elapsed realtime of the last sync that started outside the five-minute window; it starts at
     * 0.
     */
    private static long lastSyncTime;
    static int lastSyncMode;

    public BreakInSyncThread(boolean asyncCall, boolean fullSync, int syncType,
            ArrayList<Model> models) {
        this.context = KGCommonApplication.getContext();
        this.asyncCall = asyncCall;
        this.fullSync = fullSync;
        this.syncType = syncType;
        this.models = models;
        // Captures the login user at creation, so SyncTask.run and execute both skip the work if
        // the login has changed by run time.
        this.userId = UserVipHelper.getLoginUserId();
    }

    void log(String message) {
        if (DebugLog.isDebug && debug) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("BreakInSyncThread-->log,");
            stringBuilder.append(message);
            DebugLog.log("BreakInSyncManager", stringBuilder.toString());
        }
    }

    /**
     * Returns silently while another sync runs or the user changed. If a precondition fails, an
     * async caller gets onSyncDone(0, false) so that it is not left waiting.
     */
    public void execute() {
        if (!running && !BreakInSyncManager.getInstance().isOtherUser(userId)) {
            log("realRun--asyncCall=" + asyncCall);
            if (!UserVipHelper.isServiceFlag()
                    || !DisplayUtils.isNetworkAvailable(context)
                    || (UserVipHelper.getLoginUserId() <= 0L)) {
                if (asyncCall) {
                    BreakInSyncManager.notifySyncDone(0, false);
                }
                return;
            }

            running = true;
            try {
            if (asyncCall) {
                BreakInSyncManager.notifySyncStart();
            }

            // The window uses elapsed milliseconds, and 300000 ms is five minutes. With
            // lastSyncTime 1,000,000 and now 1,200,000, the gap of 200,000 is inside, so neither
            // lastSyncTime nor the APM start time changes; a negative gap counts as outside. The
            // window never skips the sync itself.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long timeSinceLastSync = elapsedRealtime - lastSyncTime;
            boolean timeInterval = timeSinceLastSync >= 0
                    && timeSinceLastSync < 300000;
            boolean changed = false;
            int result = 1;

            apmTask = new TrackedSyncTask();
            if (!timeInterval) {
                lastSyncTime = elapsedRealtime;
                apmTask.startTime = System.currentTimeMillis();
            }

            if (fullSync) {
                BreakInResult versionResult = fetchVersionInfo();
                // A full sync needs a successful version reply; otherwise the result is 0.
                if ((versionResult != null && versionResult.getStatus() == 144)) {

                    long breakInVersion = CommonSettingPrefs.getInstance()
                            .getBreakinVer();
                    long currentVersion = versionResult.getVersion();

                    log("breakInVersion===" + breakInVersion + "," + currentVersion);

                    // Equal non-zero versions mean nothing changed: stored 7 and server 7 yields 1
                    // without fetching the list. A server version of 0 always forces
                    // syncFromServer, and any such fetch reports changed as true.
                    if ((currentVersion != 0L)
                            && (breakInVersion == currentVersion)) {
                        result = 1;
                    } else {
                        result = syncFromServer();
                        changed = true;
                    }
                } else {
                    result = 0;
                }
            } else if (syncType == 3) {
                result = uploadLocalModels();
            } else if (syncType == 2) {
                result = mergeServerModels();
            } else {
                result = syncFromLocal();
            }

            // changed is true only after a full sync that fetched the list, so the done callback's
            // isFullSync argument reflects that and not the fullSync field.
            if (asyncCall) {
                BreakInSyncManager.notifySyncDone(result, changed);
            }

            } finally {
                // This is cleared even when a step throws, so later tasks are not blocked.
                running = false;
            }
        }
    }

    /**
     * An APM record whose source is fixed to "2"; fillExtras adds nothing.
     */
    private class TrackedSyncTask extends ApmRecord {
        private String source;

        private TrackedSyncTask() {
            source = "2";
        }

        @Override
        protected void fillExtras(String paramString) {
        }
    }

    /**
     * Reconciles the model the local database marks as in use with its server copy. It returns 0
     * when there is no such model, the request fails or the reply is empty, and -1 when the server
     * copy has isDelete 1. Otherwise the later break-in time wins: local 500 against server 300
     * uploads the local model alone without storing a version, while an equal or newer server time
     * returns 1.
     */
    private int syncFromLocal() {
        Model localModel = BreakInDeviceDao.queryUsingModel();
        if (localModel == null) {
            return 0;
        }

        BreakInDataResult breakInResult = fetchModelInfo(localModel);
        int result = 0;
        if ((breakInResult != null) && (breakInResult.getStatus() == 144) && (breakInResult.getModels() != null) && (breakInResult.getModels().size() > 0)) {
            Model serverModel = (Model) breakInResult.getModels().get(0);
            if (serverModel == null) {
                return 0;
            }

            log("\u670d\u52a1\u7aef\u5df2\u7172\uff1a" + serverModel.getModelName() + ","
                    + BreakInUtils.formatHourMinute(serverModel.getBreakInTime()));
            log("\u672c\u5730\u5df2\u7172\uff1a" + localModel.getModelName() + ","
                    + BreakInUtils.formatHourMinute(localModel.getBreakInTime()));
            if (serverModel.isDelete == 1) {
                return -1;
            }

            if (localModel.getBreakInTime() > serverModel.getBreakInTime()) {
                List<Model> models = new ArrayList<Model>();
                models.add(localModel);
                boolean uploadResult = uploadModels(false, models);
                return uploadResult ? 1 : 0;
            }

            result = 1;
        }
        return result;
    }

    /**
     * An empty server list with version 0 uploads all local models and stores the upload's
     * version, or returns 1 when there are none. An empty list with a non-zero version clears
     * local models and stores that version. A non-empty list is merged: if any local data won, the
     * whole merged table is uploaded and the upload's version is stored; otherwise the server
     * version is stored. A failed fetch or null list returns 0.
     */
    private int syncFromServer() {
        BreakInDataResult result = fetchServerModels();
        if ((result != null) && (result.getStatus() == 144)) {
            ArrayList<Model> models = result.getModels();
            if (models != null) {
                if (models.size() == 0) {
                    if (result.getVersion() == 0L) {
                        List<Model> list = BreakInDeviceDao.queryAllModels();
                        if ((list != null) && (list.size() != 0)) {
                            boolean uploadResult = uploadModels(true, list);
                            return uploadResult ? 1 : 0;
                        }
                        return 1;
                    }
                    BreakInDeviceDao.deleteAllModels();
                    CommonSettingPrefs.getInstance().setBreakinVer(result.getVersion());
                    return 1;
                }

                if (mergeModels(models)) {
                    List<Model> list = BreakInDeviceDao.queryAllModels();
                    boolean uploadResult = uploadModels(true, list);
                    return uploadResult ? 1 : 0;
                }

                CommonSettingPrefs.getInstance().setBreakinVer(result.getVersion());
                return 1;

            }
        }
        return 0;
    }

    private BreakInResult fetchVersionInfo() { return new GetBreakInVersionProtocol().fetch(); }

    private BreakInDataResult fetchServerModels() { return new GetBreakInListProtocol().fetchAll(); }

    private BreakInDataResult fetchModelInfo(Model model)
    {
        return new GetBreakInDataProtocol(model).fetch();
    }

    /**
     * Rebuilds the local table from the server list. For each server model, a local copy with a
     * later break-in time replaces it; otherwise the server model is kept, with the local
     * device-using value copied in. Local models absent from the server list are not reinserted.
     * It returns whether any local data won, which makes syncFromServer upload.
     */
    private boolean mergeModels(List<Model> serverModels) {
        int localSaveBreakInModelId = -1;
        boolean changed = false;
        ArrayList<Model> mergedList = new ArrayList<Model>();
        for (Model model : serverModels) {
            if (model == null) {
                // The loop stops at the first null entry, and later entries are not merged.
                break;
            }

            int modelId = model.getModelId();
            // Tracks the smallest negative id, starting from -1: ids 4, -3, -8 leave -8, and ids
            // that are all -1 or above leave -1.
            if (modelId < 0 && modelId < localSaveBreakInModelId) {
                localSaveBreakInModelId = modelId;
            }

            Model local = BreakInDeviceDao.queryModel(model);

            log("\u670d\u52a1\u7aef\u5df2\u7172\uff1a" + model.getModelName() + ","
                            + BreakInUtils.formatHourMinute(model.getBreakInTime()));
            if (local != null) {
                log("\u5ba2\u6237\u7aef\u5df2\u7172\uff1a" + local.getModelName() + ","
                                + BreakInUtils.formatHourMinute(local.getBreakInTime()));
                if (local.getBreakInTime() > model.getBreakInTime()) {
                    mergedList.add(local);
                    changed = true;
                } else {
                    if (local.getDeviceUsing() != model.getDeviceUsing()) {
                        model.setDeviceUsing(local.getDeviceUsing());
                        changed = true;
                    }

                    mergedList.add(model);
                }
            } else {
                mergedList.add(model);
            }
        }
        // Delete then bulk insert, so the table is replaced by mergedList.
        BreakInDeviceDao.deleteAllModels();
        BreakInDeviceDao.bulkInsertModels(mergedList);
        log("localSaveBreakInModelId:" + localSaveBreakInModelId);
        SettingPreferences.getInstance().setHifiLocalSaveBreakInModelId(localSaveBreakInModelId);
        return changed;
    }

    /**
     * Returns false without a request for a null or empty list. replace stores the version from
     * the upload reply, so that the next full-sync version check matches.
     */
    private boolean uploadModels(boolean replace, List<Model> modelList)
    {
        if ((modelList != null) && (modelList.size() > 0)) {
            BreakInUploader uploader = new BreakInUploader(
                    userId, modelList);
            BreakInResult uploadResult = uploader.upload();
            if ((uploadResult != null) && (uploadResult.getStatus() == 144)) {
                if (replace) {
                    CommonSettingPrefs.getInstance().setBreakinVer(
                            uploadResult.getVersion());
                }
                return true;
            }
        }

        return false;
    }

    /**
     * The syncType 3 path sends the models given to requestSync through DeleteBreakInProtocol. It
     * returns 1 only on status 144, and 0 when there are no models or the call fails.
     */
    private int uploadLocalModels() {
        if ((models != null) && (models.size() > 0)) {
            DeleteBreakInProtocol protocol = new DeleteBreakInProtocol(
                    userId, models);
            BreakInResult localResult = protocol.execute();
            if ((localResult != null) && (localResult.getStatus() == 144)) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * The syncType 2 path treats the first supplied model as the one in use. Server models with
     * the same model id and brand id get deviceUsing 1 and the rest get 0; if none matched, the
     * supplied model is appended. The list is uploaded without storing a version. An empty server
     * list uploads the supplied model alone, and a failed fetch or a missing supplied model
     * returns 0.
     */
    private int mergeServerModels()
    {
        BreakInDataResult serverResult = fetchServerModels();
        if (serverResult == null || serverResult.getStatus() != 144) {
            return 0;
        }

        ArrayList<Model> serverCachedModels = serverResult.getModels();
        if ((models == null) || (models.size() == 0)) {
            return 0;
        }

        Model localModel = models.get(0);
        if (localModel == null) {
            return 0;
        }

        if (serverCachedModels != null && serverCachedModels.size() > 0) {
            boolean serverModelLast = false;
            for (Model model : serverCachedModels) {
                if (model == null) {
                    // Stopping at a null entry leaves later server models with their flags
                    // unchanged, but they are still uploaded.
                    break;
                }
                if ((model.getModelId() == localModel.getModelId())
                        && (model.getBrand().getBrandId() == localModel
                                .getBrand().getBrandId())) {
                    model.setDeviceUsing(1);
                    serverModelLast = true;
                } else {
                    model.setDeviceUsing(0);
                }
            }

            if (!serverModelLast) {
                serverCachedModels.add(localModel);
            }
            boolean uploadResult = uploadModels(false,
                    serverCachedModels);

            return uploadResult ? 1 : 0;
        }

        List<Model> list = new ArrayList<Model>();
        list.add(localModel);
        boolean uploadResult = uploadModels(false, list);
        return uploadResult ? 1 : 0;
    }
}
