/*
 * Turns download-engine callbacks into statistics reports. Each callback first ORs its holder-type
 * array into one bit mask and derives music, MV, download and offline flags from it. It then
 * dispatches counter tasks through StatisticsDispatcher, easy-trace tasks through
 * CommonServiceUtil2, P2P or non-P2P transfer tasks, and an APM record through
 * DownloadApmRecorder. onDownloadProgress records APM with a false success flag and the given
 * error code, onDownloadChunk with true, and onDownloadStatus with task type 4. A statistical
 * download table, reached by reflection on a TaskExecutor thread, links the row that onFileEvent
 * inserts to the finish reports sent later, and onBatchResult deletes rows in bulk.
 */
package com.zaltatro.common.event.statistics;

import android.content.Context;

import com.zaltatro.common.apm.performance.PerformanceApm;
import com.zaltatro.common.event.DownloadListener2;
import com.zaltatro.common.event.statistics.apm.DownloadApmRecorder;
import com.zaltatro.common.filemanager.downloadengine.DownloadMode;
import com.zaltatro.common.filemanager.downloadengine.NetworkTypeMapper;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.downloadengine.entity.P2PStatistics;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.easytrace.task.DownloadFinishTask;
import com.zaltatro.common.statistics.easytrace.task.DownloadStatTask;
import com.zaltatro.common.statistics.task.DeviceStatTask;
import com.zaltatro.common.statistics.task.DownloadCountTask;
import com.zaltatro.common.statistics.task.DownloadSpeedTask;
import com.zaltatro.common.statistics.task.NonP2PDownTask;
import com.zaltatro.common.statistics.task.P2PDownTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.SongDao;

public class DownloadStatisticsListener implements DownloadListener2 {
    /**
     * Context handed to every dispatched task; set once by the constructor.
     */
    Context context;

    public DownloadStatisticsListener(Context c) {
        this.context = c;
    }

    @Override
    public void onDownloadProgress(KGFile file, String fileKey, int downloadCount, int[] holderTypes, int errorCode, int statusCode, DownloadStatistics downloadStatistics) {
        // allMusic covers the download, listen and offline holders, and allMv covers the MV
        // download and MV play holders.
        int downloadFile = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue();
        int downloadMv = FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue();
        int allMusic = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue() | FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue() | FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue();
        int offline = FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue();
        int allMv = FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue() | FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getValue();
        // A null or empty array leaves the mask at 0, so every holder flag below is false and only
        // the platform-2 P2P branch can still report.
        int holderMask = 0;
        if (holderTypes != null && holderTypes.length > 0) {
            for (int holderType : holderTypes) {
                holderMask |= holderType;
            }
        }
        // A flag is true when any bit overlaps; e.g. holder types {DOWNLOAD} set isDownloadMusic
        // and isMusic but not isMv.
        boolean isDownloadMusic = (downloadFile & holderMask) > 0;
        boolean isDownloadMv = (downloadMv & holderMask) > 0;
        boolean isMusic = (allMusic & holderMask) > 0;
        boolean isMv = (allMv & holderMask) > 0;
        boolean isOnlineMv = isMv && file != null && file.getFileType() != 8;
        // True only when statistics exist and report platform 2.
        boolean isP2pPlatform = downloadStatistics != null && downloadStatistics.getPlatform() == 2;
        // downloadCount is a local copy, so the increment only changes the values passed to the
        // reports below.
        if (isMusic) {
            downloadCount++;
        }
        boolean shouldReport;
        // These codes suppress the finish report and, unless the platform is 2, the P2P report;
        // the first group also clears the resume-wifi storage flag, which the success and status
        // callbacks set back to true.
        switch (errorCode) {
            case 7:
            case 17:
            case 104:
            case 105:
            case 115:
            case 131:
            case 133:
            case 134:
                CommonSettingPrefs.getInstance().setResumeWifiDownloadStorageRight(false);
                shouldReport = false;
                break;
            case 109:
                shouldReport = false;
                break;
            default:
                shouldReport = true;
                break;
        }
        if (isDownloadMusic) {
            // The finish report is sent only when the service state is 1.
            if (shouldReport && CommonServiceUtil2.getServiceState() == 1) {
                if (file != null) {
                    isFileKeyValid(file.getFileKey());
                }
                CommonServiceUtil2.submitEasyTraceWithContext(new DownloadFinishTask(this.context,
                        DownloadFinishTask.createDownloadData(file, errorCode, 1,
                        downloadStatistics != null ? downloadStatistics.getDownloadedSize() : 0L)), this.context);
                // Runs asynchronously; if onFileEvent stored a row for this key, a second finish
                // report with the stored source is sent and the row is deleted.
                reportExistingRecord(fileKey, file, downloadStatistics, errorCode);
            }
        } else if ((offline & holderMask) > 0 && file != null) {
            isFileKeyValid(file.getFileKey());
        }
        // Platform 2 reports regardless of shouldReport; other platforms report only for music or
        // MV items that pass the error filter and were downloaded in P2P mode.
        if (isP2pPlatform || ((isMusic || isMv) && shouldReport && downloadStatistics != null
                && downloadStatistics.getDownloadMode() == DownloadMode.DOWNLOAD_MODE_P2P)) {
            P2PStatistics p2pStatistics = null;
            long fileSize;
            String downloadUrl;
            // Without statistics the URL falls back to an empty string and the size to 0.
            if (downloadStatistics != null) {
                p2pStatistics = downloadStatistics.getP2PStatistics();
                fileSize = downloadStatistics.getFileSize();
                downloadUrl = downloadStatistics.getDownloadUrl();
            } else {
                downloadUrl = "";
                fileSize = 0L;
            }
            if (isP2pPlatform && p2pStatistics == null) {
                if (downloadStatistics != null) {
                    // Builds fallback P2P statistics from the platform, the download time narrowed
                    // to int, and the source and CDN info.
                    p2pStatistics = P2PStatistics.create(downloadStatistics.getPlatform(), (int) downloadStatistics.getDownloadTime(), downloadStatistics.getSourceInfo(), downloadStatistics.getCdnInfo());
                } else {
                    p2pStatistics = new P2PStatistics();
                    p2pStatistics.setP2pPlatform(isP2pPlatform ? 2 : 1);
                }
            }
            // Sent with success false and the original error code; missing file fields become 0 or
            // empty strings.
            reportP2PStatistics(false, p2pStatistics, fileSize, downloadCount, downloadUrl, isMv, isOnlineMv, file != null ? NetworkTypeMapper.toNetworkType(file.getFileType()) : 0, file != null ? file.getFileKey() : "", file != null ? file.getFileName() : "", errorCode, downloadStatistics != null ? downloadStatistics.getExtraInfo() : "");
        }
        // APM is recorded only for download-holder music or MV when a file is present.
        if (file != null && (isDownloadMusic || isDownloadMv)) {
            if (DebugLog.isDebug) {
                DebugLog.d("downloadApm", "isDownloadMusic:" + isDownloadMusic + ",isMusic:" + isMusic + ",errorCode：" + errorCode);
            }
            if (isDownloadMusic) {
                // Error 36 on a music download skips the APM record; the statistics reports above
                // have already been sent by then.
                if (errorCode == 36) {
                    return;
                }
            }
            // taskType comes from the partial and preload state, while resolveTaskType comes from
            // the media kind.
            int taskType = getTaskType(downloadStatistics);
            int resolveTaskType = resolveTaskType(isMusic, isMv);
            long downloadedSize = 0L;
            int subErrorCode = 0;
            long lastSize = 0L;
            // Without statistics the sizes and the sub-error code stay 0.
            if (downloadStatistics != null) {
                downloadedSize = downloadStatistics.getDownloadedSize();
                subErrorCode = downloadStatistics.getSubErrorCode();
                lastSize = downloadStatistics.getLastSize();
            }
            DownloadApmRecorder.create().reportDownload(resolveTaskType, taskType, false, errorCode, statusCode, subErrorCode, downloadedSize, lastSize, file, downloadStatistics);
            if (DebugLog.isDebug) {
                DebugLog.d("DownloadEvent", "onDownNetMusicFail-------taskType = " + taskType + " " + file.getFileName());
            }
        }
    }

    /**
     * Classifies the download for APM. It returns 1 with no statistics, or when the last size is 0
     * or equals the file size and the download is not a preload. A non-zero last size that differs
     * from the file size gives 2, and any preload gives 3. For example, lastSize 500 and fileSize
     * 1000 give 2, or 3 if preloading; lastSize 0 with preload gives 3.
     */
    private int getTaskType(DownloadStatistics downloadStatistics) {
        int taskType = 1;
        if (downloadStatistics == null) {
            return 1;
        }
        int partialType = 2;
        if (downloadStatistics.getLastSize() != 0L && downloadStatistics.getLastSize() != downloadStatistics.getFileSize()) {
            if (downloadStatistics.isPreload()) {
                partialType = 3;
            }
            taskType = partialType;
        } else if (downloadStatistics.isPreload()) {
            taskType = 3;
        }
        if (DebugLog.isDebug) {
            DebugLog.d("zlx_down", "getTaskType: " + taskType + " fs: " + downloadStatistics.getFileSize() + " ls: " + downloadStatistics.getLastSize());
        }
        return taskType;
    }

    /**
     * Reports the success path, shaped like onDownloadProgress but with no error-code filter or
     * service-state check. Finish reports use error code -1, and the download and device counters
     * set their first slot, where onDownloadStatus sets the second.
     */
    @Override
    public void onDownloadChunk(KGFile file, String fileKey, int downloadCount, int[] holderTypes, int statusCode, DownloadStatistics downloadStatistics) {
        int allMusic = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue() | FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue() | FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue();
        int download = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue();
        int downloadMv = FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue();
        int offline = FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue();
        int listen = FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue();
        int allMv = FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue() | FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getValue();
        // Same mask and flag derivation as onDownloadProgress, so a null or empty array again
        // leaves only the platform-2 branch live.
        int holderMask = 0;
        if (holderTypes != null && holderTypes.length > 0) {
            for (int holderType : holderTypes) {
                holderMask |= holderType;
            }
        }
        boolean isDownloadMusic = (download & holderMask) > 0;
        boolean isDownloadMv = (downloadMv & holderMask) > 0;
        boolean isMusic = (allMusic & holderMask) > 0;
        boolean isMv = (allMv & holderMask) > 0;
        boolean isOnlineMv = isMv && file != null && file.getFileType() != 8;
        boolean isP2pPlatform = downloadStatistics != null && downloadStatistics.getPlatform() == 2;
        if (isMusic) {
            downloadCount++;
        }
        // Download-holder music bumps the download counter, sends the finish report and resolves
        // any stored record; otherwise an offline holder bumps the device counter.
        if (isDownloadMusic) {
            StatisticsDispatcher.dispatch(new DownloadCountTask(this.context, 1, 0));
            CommonServiceUtil2.submitEasyTraceWithContext(new DownloadFinishTask(this.context, DownloadFinishTask.createDownloadData(file, -1, 1, downloadStatistics != null ? downloadStatistics.getDownloadedSize() : 0L)), this.context);
            reportExistingRecord(fileKey, file, downloadStatistics, -1);
        } else if ((offline & holderMask) > 0) {
            StatisticsDispatcher.dispatch(new DeviceStatTask(this.context, 1, 0, 0, 0));
        }
        // Platform 2 reports even when no music or MV holder is present.
        if (isMusic || isMv || isP2pPlatform) {
            P2PStatistics p2pStatistics = null;
            long fileSize;
            if (downloadStatistics != null) {
                p2pStatistics = downloadStatistics.getP2PStatistics();
                downloadStatistics.getDownloadTime();
                downloadStatistics.getWaitTime();
                fileSize = downloadStatistics.getFileSize();
                // Speed is reported only off platform 2; the time is divided by 1000 with integer
                // division before Math.round, so 2500 becomes 2.
                if (!isP2pPlatform) {
                    reportDownloadSpeed(Math.round(downloadStatistics.getDownloadTime() / 1000L), downloadCount, fileSize, isMv, isOnlineMv);
                }
            } else {
                fileSize = 0L;
            }
            if (!isMv && !isP2pPlatform && !isDownloadMusic && (offline & holderMask) <= 0) {
                int listenMask = listen & holderMask;
            }
            // Without P2P statistics and off platform 2, a non-P2P task is sent, but only when
            // statistics exist. flowType is 1 for the download holder of the item's kind, 2 for
            // its other holders and 0 for neither; e.g. an MV play item gives 2.
            if (p2pStatistics == null && !isP2pPlatform) {
                if (downloadStatistics != null) {
                    int flowType = isMv ? (isDownloadMv ? 1 : 2) : isMusic ? (isDownloadMusic ? 1 : 2) : 0;
                    StatisticsDispatcher.dispatch(new NonP2PDownTask(this.context, Math.round(downloadStatistics.getDownloadTime() / 1000L), downloadCount, fileSize, isMv, isOnlineMv, flowType));
                }
            } else {
                // Otherwise a P2P task is sent with success true and error 0, building fallback
                // statistics the same way as onDownloadProgress.
                if (p2pStatistics == null) {
                    if (downloadStatistics != null) {
                        p2pStatistics = P2PStatistics.create(downloadStatistics.getPlatform(), (int) downloadStatistics.getDownloadTime(), downloadStatistics.getSourceInfo(), downloadStatistics.getCdnInfo());
                    } else {
                        p2pStatistics = new P2PStatistics();
                        p2pStatistics.setP2pPlatform(isP2pPlatform ? 2 : 1);
                    }
                }
                int networkType = file != null ? NetworkTypeMapper.toNetworkType(file.getFileType()) : 0;
                String fileKeyValue = file != null ? file.getFileKey() : "";
                String fileName = file != null ? file.getFileName() : "";
                String extraInfo = downloadStatistics != null ? downloadStatistics.getExtraInfo() : "";
                reportP2PStatistics(true, p2pStatistics, fileSize, downloadCount, downloadStatistics != null ? downloadStatistics.getDownloadUrl() : "", isMv, isOnlineMv, networkType, fileKeyValue, fileName, 0, extraInfo);
            }
        }
        // Unlike onDownloadProgress, success APM also needs statistics, and it re-enables the
        // resume-wifi storage flag after recording.
        if (downloadStatistics != null && file != null && (isDownloadMusic || isDownloadMv)) {
            int taskType = getTaskType(downloadStatistics);
            int resolveTaskType = resolveTaskType(isMusic, isMv);
            long lastSize = downloadStatistics.getLastSize();
            DownloadApmRecorder.create().reportDownload(resolveTaskType, taskType, true, 0, statusCode, 0, downloadStatistics.getDownloadedSize(), lastSize, file, downloadStatistics);
            CommonSettingPrefs.getInstance().setResumeWifiDownloadStorageRight(true);
            if (DebugLog.isDebug) {
                DebugLog.d("DownloadEvent", "onDownNetMusic-------taskType = " + taskType + " " + file.getFileName());
            }
        }
    }

    /**
     * Flattens the P2P statistics into one P2PDownTask; a null argument becomes a fresh default
     * instance, so the report still goes out with that instance's default values.
     */
    private void reportP2PStatistics(boolean isSuccess, P2PStatistics p2pStatistics, long fileSize, int downloadCount, String downloadUrl, boolean isMv, boolean isOnlineMv, int networkType, String fileKey, String fileName, int errorCode, String extraInfo) {
        if (p2pStatistics == null) {
            p2pStatistics = new P2PStatistics();
        }
        StatisticsDispatcher.dispatch(new P2PDownTask(this.context, p2pStatistics.getP2pPlatform(), networkType, p2pStatistics.getPeerCount(), p2pStatistics.getConnectedPeerCount(), p2pStatistics.getP2pDownloadSize(), p2pStatistics.getCdnDownloadSize(), p2pStatistics.getUploadSize(), p2pStatistics.getP2pSpeed(), p2pStatistics.getCdnSpeed(), p2pStatistics.getP2pTime(), p2pStatistics.getCdnTime(), fileSize, downloadCount, downloadUrl, p2pStatistics.getNatType(), p2pStatistics.getTrackerTime(), p2pStatistics.getFirstPeerTime(), p2pStatistics.getSeedCount(), p2pStatistics.getFailPeerCount(), p2pStatistics.getCacheHitSize(), isMv, isOnlineMv, p2pStatistics.getStartTime(), p2pStatistics.getEndTime(), p2pStatistics.getSourceCount(), p2pStatistics.getRetryCount(), p2pStatistics.getVersion(), isSuccess, fileKey, fileName, errorCode, extraInfo));
    }

    /**
     * Counters set their second slot, and the stat and finish easy-trace tasks use type 2 with
     * size 0. The counter branch tests holderType alone, while the music and MV flags combine it
     * with the array. APM records task type 4 as a success with zero sizes and re-enables the
     * resume-wifi storage flag.
     */
    @Override
    public void onDownloadStatus(KGFile file, int[] holderTypes, int holderType, DownloadStatistics downloadStatistics) {
        boolean isMv = false;
        if ((holderType & FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()) > 0) {
            StatisticsDispatcher.dispatch(new DownloadCountTask(this.context, 0, 1));
            CommonServiceUtil2.submitEasyTraceWithContext(new DownloadStatTask(this.context, DownloadStatTask.buildStatData(file, 2)), this.context);
            CommonServiceUtil2.submitEasyTraceWithContext(new DownloadFinishTask(this.context, DownloadFinishTask.createDownloadData(file, -1, 2, 0L)), this.context);
        } else if ((holderType & FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue()) > 0) {
            StatisticsDispatcher.dispatch(new DeviceStatTask(this.context, 0, 1, 0, 0));
        }
        int allMusic = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue() | FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue() | FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue();
        int allMv = FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue() | FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getValue();
        int holderMask = 0;
        if (holderTypes != null && holderTypes.length > 0) {
            for (int type : holderTypes) {
                holderMask |= type;
            }
        }
        int combinedMask = holderMask | holderType;
        boolean isMusic = (allMusic & combinedMask) > 0;
        if ((combinedMask & allMv) > 0) {
            isMv = true;
        }
        if (file != null) {
            int resolveTaskType = resolveTaskType(isMusic, isMv);
            DownloadApmRecorder.create().reportDownload(resolveTaskType, 4, true, 0, 0, 0, 0L, 0L, file, downloadStatistics);
            CommonSettingPrefs.getInstance().setResumeWifiDownloadStorageRight(true);
            DebugLog.d("zlx_down", "getTaskType: " + resolveTaskType);
            if (DebugLog.isDebug) {
                DebugLog.d("DownloadEvent", "onDownCacheMusic-------taskType = 4 " + file.getFileName());
            }
        }
    }

    /**
     * An offline batch reports the number of offline keys (0 when null) to the device counter. A
     * download batch deletes each key's statistical row with one background task per key. Offline
     * takes precedence when both bits are set.
     */
    @Override
    public void onBatchResult(final int holderType, final String[] fileKeys, final String[] offlineKeys) {
        if ((FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue() & holderType) > 0) {
            int offlineCount = 0;
            if (offlineKeys != null) {
                offlineCount = offlineKeys.length;
            }
            StatisticsDispatcher.dispatch(new DeviceStatTask(this.context, 0, 0, offlineCount, 0));
        } else if ((holderType & FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()) > 0) {
            for (int index = 0; index < fileKeys.length; index++) {
                removeDownloadRecord(fileKeys[index]);
            }
        }
    }

    /**
     * Records APM scene 6 for a download-music holder and scene 7 for an MV-download holder,
     * testing only the holderTypes array. For music it also inserts the statistical row that
     * reportExistingRecord later consumes.
     */
    @Override
    public void onFileEvent(final String fileKey, final KGFile file, int holderType, int[] holderTypes) {
        boolean isDownloadMusic = false;
        int downloadFile = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue();
        int holderMask = 0;
        if (holderTypes != null && holderTypes.length > 0) {
            for (int type : holderTypes) {
                holderMask |= type;
            }
        }
        if ((downloadFile & holderMask) > 0) {
            isDownloadMusic = true;
        }
        if (isDownloadMusic) {
            PerformanceApm.getInstance().recordScene(6);
            insertDownloadRecord(file, fileKey, 1);
        } else if ((FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue() & holderMask) > 0) {
            PerformanceApm.getInstance().recordScene(7);
        }
    }

    /**
     * An Error thrown while building or dispatching the task is printed instead of propagated;
     * exceptions still propagate.
     */
    private void reportDownloadSpeed(int downloadSeconds, int downloadCount, long fileSize, boolean isMv, boolean isOnlineMv) {
        try {
            StatisticsDispatcher.dispatch(new DownloadSpeedTask(this.context, downloadSeconds, downloadCount, fileSize, isMv, isOnlineMv));
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * On the executor thread, checks for a row stored by onFileEvent. If one exists, it copies the
     * stored source onto the file, sends a finish report carrying it, and deletes the row, so each
     * insert yields one such report. The DAO is called through static methods by reflection, and
     * any exception ends the task without reporting.
     */
    private void reportExistingRecord(final String fileKey, final KGFile file, final DownloadStatistics downloadStatistics, final int errorCode) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // KGStatisticalDownloadDao is reached by reflection
                    Class<?> daoClass = Class.forName("com.zaltatro.framework.database.KGStatisticalDownloadDao");
                    if ((Boolean) daoClass.getMethod("checkExistByFilekey", String.class).invoke(null, fileKey)) {
                        String source = (String) daoClass.getMethod("getSourceIfExist", String.class).invoke(null, fileKey);
                        file.setSource(source);
                        CommonServiceUtil2.submitEasyTraceWithContext(new DownloadFinishTask(DownloadStatisticsListener.this.context,
                                DownloadFinishTask.createDownloadData(file, errorCode, 1, downloadStatistics != null ? downloadStatistics.getDownloadedSize() : 0L)),
                                DownloadStatisticsListener.this.context);
                        daoClass.getMethod("deleteRecordByFileKey", String.class).invoke(null, fileKey);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Inserts the key and the file's source only when no row exists yet, sending a type 1 stat
     * report at the same time, so repeated events for one key give one row and one report.
     */
    private void insertDownloadRecord(final KGFile file, final String fileKey, final int recordType) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> daoClass = Class.forName("com.zaltatro.framework.database.KGStatisticalDownloadDao");
                    if (!(Boolean) daoClass.getMethod("checkExistByFilekey", String.class).invoke(null, fileKey)) {
                        CommonServiceUtil2.submitEasyTraceWithContext(new DownloadStatTask(DownloadStatisticsListener.this.context,
                                DownloadStatTask.buildStatData(file, 1)), DownloadStatisticsListener.this.context);
                        daoClass.getMethod("insertDownloadRecord", String.class, String.class).invoke(null, fileKey, file.getSource());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Deletes the row if present; it runs on the executor, so the caller does not wait on the
     * database.
     */
    private void removeDownloadRecord(final String fileKey) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> daoClass = Class.forName("com.zaltatro.framework.database.KGStatisticalDownloadDao");
                    if ((Boolean) daoClass.getMethod("checkExistByFilekey", String.class).invoke(null, fileKey)) {
                        daoClass.getMethod("deleteRecordByFileKey", String.class).invoke(null, fileKey);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private boolean isFileKeyValid(String fileKey) {
        return SongDao.isChargeFree(fileKey);
    }

    /**
     * Media kind for APM: music wins over MV, so an item with both listen and MV-play holders
     * gives 1, and neither kind gives 3.
     */
    private int resolveTaskType(boolean isMusic, boolean isMv) {
        if (isMusic) {
            return 1;
        }
        return isMv ? 2 : 3;
    }
}
