/*
 * Describes one downloadable resource of a numeric type owned by a queue key, and runs its
 * download synchronously. downloadFiles builds a KGFile, starts a job through DownloadFacade, and
 * then blocks the calling thread on a JobResult stored in a static map by file key. The relay in
 * KeyedDownloadManager calls onState, and when the state is failed, succeeded or stopped,
 * onJobFinished fills that JobResult and wakes the waiter. canDownload gates downloads on an empty
 * task queue, the permission checker, no system proxy, and a known holder type.
 */
package com.zaltatro.common.filemanager.download;

import android.net.Proxy;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ResourceDownloadTask {
    public static final String TAG = "b";
    /**
     * Shared by all tasks. The downloading thread creates an entry, and onJobFinished removes and
     * fills it, so any instance that receives the final state can release the waiter.
     */
    private static HashMap<String, JobResult> resultWaiters = new HashMap<>();
    /**
     * Stays empty until downloadFiles runs. While it is empty, setWifiOnly defers its work,
     * deleteDownload returns false, and onProgress and onState ignore every event.
     */
    private String fileKey = null;
    /**
     * Set when setWifiOnly runs before a file key exists. After a job is created, downloadFiles
     * replays it as setWifiOnly(true).
     */
    private boolean startAfterCreate = false;
    private PermissionChecker permissionChecker = null;
    private int resourceType;
    private String resourceId;
    private String ownerKey;
    private FileHolderType holderType;

    public interface PermissionChecker {
        boolean canDownload();
    }

    /**
     * Only types 17 and 18 get a holder type. Any other type leaves holderType null, which makes
     * canDownload false, and buildFileHolder needs it to be non-null.
     */
    private ResourceDownloadTask(int resourceType, String resourceId, String ownerKey) {
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.ownerKey = ownerKey;
        switch (this.resourceType) {
            case 17:
            case 18:
                this.holderType = FileHolderType.FILE_HOLDER_TYPE_RESOURCE;
                break;
        }
        if (this.holderType == null || this.holderType == FileHolderType.FILE_HOLDER_TYPE_NONE) {
        }
    }

    public static ResourceDownloadTask create(String resourceId, String ownerKey) {
        return new ResourceDownloadTask(17, resourceId, ownerKey);
    }

    public void setPermissionChecker(PermissionChecker permissionChecker) {
        this.permissionChecker = permissionChecker;
    }

    public boolean canDownload() {
        // When KeyedDownloadManager is the checker, its canDownload repeats the queue-emptiness
        // check.
        if (!DownloadFacade.isTaskQueueEmpty() || (this.permissionChecker != null && !this.permissionChecker.canDownload())) {
            return false;
        }
        // No download while a system proxy is configured
        if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
            return false;
        }
        if (this.holderType != null) {
            return true;
        }
        return false;
    }

    public FileHolder buildFileHolder() {
        return new FileHolder(this.holderType.getValue(), buildResourceKey());
    }

    public void setWifiOnly(boolean wifiOnly) {
        if (!StringUtils.isEmpty(this.fileKey)) {
            DownloadFacade.setFileSaved(this.fileKey, wifiOnly);
        } else {
            this.startAfterCreate = true;
        }
    }

    public void cancelTask() {
        // Passes the owner queue key, not the file key.
        DownloadFacade.deleteTaskByPath(this.ownerKey);
    }

    public boolean deleteDownload() {
        if (!StringUtils.isEmpty(this.fileKey)) {
            if (DebugLog.isDebug) {
                DebugLog.error(TAG, "Delete download by filekey = " + this.fileKey);
            }
            // Both calls take the file key and owner key, and the result of moveFile is returned.
            DownloadFacade.checkFilePair(this.fileKey, this.ownerKey);
            return DownloadFacade.moveFile(this.fileKey, this.ownerKey);
        }
        return false;
    }

    public int download(String url, String fileName, boolean forceDownload, String filePath, String extension) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        return downloadFiles(new String[]{url}, fileName, forceDownload, filePath, extension);
    }

    /**
     * Returns -1 for missing input, a null or negative job id, or an inactive job. Returns 0 at
     * once for job id 0. Otherwise it blocks and returns the error code from the final state. Only
     * urls[0] becomes the download and source URL; the other URLs are only searched for an
     * extension.
     */
    public int downloadFiles(String[] urls, String fileName, boolean forceDownload, String filePath, String extension) {
        if (urls == null || urls.length == 0 || TextUtils.isEmpty(filePath)) {
            return -1;
        }
        if (TextUtils.isEmpty(extension)) {
            extension = extractFileExtension(urls);
        }
        KGFile kgFile = buildKGFile(urls, fileName, filePath);
        kgFile.setExtension(extension);
        kgFile.setForceDownload(forceDownload);
        kgFile.setQueueKey(this.ownerKey);
        // Set before the job starts so that state callbacks can be matched against this task's
        // file key.
        this.fileKey = kgFile.getFileKey();
        KGDownloadJob job = DownloadFacade.startDownload(kgFile, buildFileHolder(), false);
        if (job == null || job.getJobId() < 0) {
            return -1;
        }
        if (job.getJobId() == 0) {
            return 0;
        }
        long jobId = job.getJobId();
        if (DebugLog.isDebug) {
            DebugLog.error(TAG, "Created job = " + jobId + " for userKey = " + kgFile.getFileKey());
        }
        if (this.startAfterCreate) {
            setWifiOnly(true);
        }
        // An existing waiter for the same file key is reused, so concurrent downloads of one file
        // all wake on the same result.
        JobResult resultWaiter = getResultWaiter(kgFile.getFileKey());
        if (!job.isActive()) {
            if (DebugLog.isDebug) {
                DebugLog.error(TAG, "Can't start job = " + jobId + " for userKey = " + kgFile.getFileKey());
            }
            return -1;
        }
        // Block until the download reaches a final state
        synchronized (resultWaiter) {
            // The loop re-checks after every wake-up, and an interrupt is swallowed, so only a
            // filled result ends the wait.
            while (resultWaiter.result == null) {
                try {
                    if (DebugLog.isDebug) {
                        DebugLog.debug(TAG, "result object " + resultWaiter);
                    }
                    resultWaiter.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "down over:" + kgFile.getFileKey() + ", error:" + resultWaiter.errorCode + ", state:" + resultWaiter.result.getState());
        }
        return resultWaiter.errorCode;
    }

    private KGFile buildKGFile(String[] urls, String fileName, String filePath) {
        KGFile kGFile = new KGFile();
        kGFile.setDownloadUrl(urls[0]);
        kGFile.setSourceUrl(urls[0]);
        kGFile.setResourceType(this.resourceType);
        kGFile.setDownloadType(2);
        kGFile.setResourceId(this.resourceId);
        // For type 17 the tag is "t17".
        kGFile.setSourceTag("t" + String.valueOf(this.resourceType));
        kGFile.setFilePath(filePath);
        if (!TextUtils.isEmpty(fileName)) {
            kGFile.setFileName(fileName);
        }
        return kGFile;
    }

    /**
     * For example, type 17 with resourceId "42" gives "material:42". Unknown types get "resource:"
     * with no id appended.
     */
    private String buildResourceKey() {
        switch (this.resourceType) {
            case 17:
                return "material:" + this.resourceId;
            case 18:
                return "plugin:" + this.resourceId;
            default:
                return "resource:";
        }
    }

    public void onProgress(long j, KGDownloadingInfo kGDownloadingInfo) throws RemoteException {
        if (!StringUtils.isEmpty(this.fileKey) && this.fileKey.equals(kGDownloadingInfo.getFileKey())) {
            if (DebugLog.isDebug) {
                // The speed is shown in KB with one decimal, truncated by integer division. For
                // example, 1536 becomes 15360/1024 = 15, then 1.5.
                DebugLog.debug(TAG, "file:" + kGDownloadingInfo.getFileKey() + ", speed:" + kGDownloadingInfo.getSpeed() * 10L / 1024L / 10.0);
                return;
            }
            return;
        }
    }

    public void onState(long j, KGDownloadingInfo kGDownloadingInfo, int errorCode) throws RemoteException {
        if (!StringUtils.isEmpty(this.fileKey) && this.fileKey.equals(kGDownloadingInfo.getFileKey())) {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "file:" + kGDownloadingInfo.getFileKey() + ", state:" + kGDownloadingInfo.getState() + ", error:" + errorCode + ", avgSpeed:" + kGDownloadingInfo.getAverageSpeed() * 10L / 1024L / 10.0);
            }
            // Only these three states count as final and release the waiter. Any other state is
            // only logged.
            switch (kGDownloadingInfo.getState()) {
                case FILE_DOWNLOAD_STATE_FAILED:
                case FILE_DOWNLOAD_STATE_SUCCEEDED:
                case FILE_DOWNLOAD_STATE_STOP:
                    onJobFinished(errorCode, kGDownloadingInfo);
                    break;
                default:
                    break;
            }
        }
    }

    private JobResult getResultWaiter(String fileKey) {
        synchronized (resultWaiters) {
            if (resultWaiters.containsKey(fileKey)) {
                return resultWaiters.get(fileKey);
            }
            JobResult jobResult = new JobResult();
            resultWaiters.put(fileKey, jobResult);
            return jobResult;
        }
    }

    /**
     * Removing the entry means a later download of the same file key gets a fresh waiter. The
     * fields are set under the waiter's monitor before notifyAll, so woken threads see both
     * values.
     */
    private void onJobFinished(int errorCode, KGDownloadingInfo kGDownloadingInfo) {
        JobResult jobResult;
        if (kGDownloadingInfo == null || TextUtils.isEmpty(kGDownloadingInfo.getFileKey())) {
            return;
        }
        synchronized (resultWaiters) {
            jobResult = resultWaiters.containsKey(kGDownloadingInfo.getFileKey()) ? resultWaiters.remove(kGDownloadingInfo.getFileKey()) : null;
        }
        if (jobResult == null) {
            return;
        }
        synchronized (jobResult) {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "result callback " + jobResult);
            }
            jobResult.errorCode = errorCode;
            jobResult.result = kGDownloadingInfo;
            jobResult.notifyAll();
        }
    }

    private static String extractFileExtension(String[] urls) {
        String substring;
        if (urls == null || urls.length == 0) {
            return "";
        }
        for (String url : urls) {
            try {
                String path = new URL(url).getPath();
                if (!TextUtils.isEmpty(path)) {
                    int lastIndexOf = path.lastIndexOf(46);
                    if (lastIndexOf >= 0 && (substring = path.substring(lastIndexOf + 1)) != null && !TextUtils.isEmpty(substring)) {
                        if (substring.matches("^[a-zA-Z0-9]+$")) {
                            return substring;
                        }
                    }
                }
            } catch (MalformedURLException e) {
                if (DebugLog.isDebug) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * A null result means the job has not finished. Both fields are written while holding the
     * object's monitor.
     */
    private static class JobResult {
        int errorCode;
        KGDownloadingInfo result;
    }
}
