/*
 * Static facade that passes download, file-record, holder and listener requests to a background
 * service and returns its answers. Most methods follow one shape: call ensureServiceBound()
 * inherited from BackgroundServiceUtil, test the inherited service field for null, make one remote
 * call, then print and swallow any exception. When the service cannot be reached or the call
 * fails, the caller gets a fallback value instead of an error. Depending on the method, that value
 * is false, null, -1, 0, an empty string or an empty array. A false or null result can therefore
 * mean either a real "no" or "unreachable". A few methods add local logic: resolveFilePath falls
 * back to the given path, getFilesById starts from a KGFileDao lookup and indexes the results by
 * file id, and four methods send the current process id only when running in the foreground
 * process.
 */
package com.zaltatro.framework.service.util;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.DownloadListener2;
import com.zaltatro.common.filemanager.FileEventListener;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.SubDownloadListener;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ProcessInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责将客户端的请求提交给后台服务并返回结果
 */
public class FileManagerClient extends BackgroundServiceUtil {

	
    /**
     * Forwards fileId and type to the service's setJobPriority and returns its boolean. The result
     * is false when the service is unreachable or the remote call throws RemoteException.
     */
    public static boolean hasDownloadTask(long fileId, int type){
        
        boolean ret = false;

        // Both checks must pass: ensureServiceBound() has to report success and the inherited
        // service field has to be non-null before it is dereferenced.
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.setJobPriority(fileId, type);
            } catch (RemoteException ex) {
                // The exception is printed and swallowed and ret stays false, so a caller cannot
                // tell a failed call from a genuine false answer.
                ex.printStackTrace();
            }
        }
        
        return ret;
    }
       
    /**
     * Returns service.isDownloading(fileId). False also covers an unbound service or a
     * RemoteException.
     */
    public static boolean isTaskRunning(long fileId) {
        
        boolean ret = false;

        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.isDownloading(fileId);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        
        return ret;
    }
    
    /**
     * Hands the holder to the service's clearHolder. Nothing is reported back, so a call skipped
     * because the service is unavailable goes unnoticed.
     */
    public static void releaseHolder(FileHolder holder) {
        
        if (ensureServiceBound() && (service != null)) {
            try {
                service.clearHolder(holder);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Fetches one job's downloading info by jobId. Returns null when the service sends nothing
     * back, is unavailable, or the call fails.
     */
    public static KGDownloadingInfo getDownloadingInfo(long jobId) {
        
        KGDownloadingInfo downloadingInfo = null;

        if (ensureServiceBound() && (service != null)) {
            
            try {
                downloadingInfo = service.getDownloadingInfo(jobId);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } 
        
        return downloadingInfo;
    }
    
    /**
     * Returns the service's downloading-info list for this holder. On failure it returns null
     * rather than an empty list, so callers must null-check.
     */
    public static List<KGDownloadingInfo> getDownloadingInfos(FileHolder holder) {

        List<KGDownloadingInfo> downloadingInfos = null;

        if (ensureServiceBound() && (service != null)) {
            
            try {
                downloadingInfos = service.getDownloadingInfos(holder);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } 
        
        return downloadingInfos;
    }
    
    /**
     * Works like getDownloadingInfos but without a holder filter, through getAllDownloadingInfos.
     * Returns null on any failure.
     */
    public static List<KGDownloadingInfo> getAllDownloadingInfos() {
        
        List<KGDownloadingInfo> downloadingInfos = null;

        if (ensureServiceBound() && (service != null)) {
            
            try {
                downloadingInfos = service.getAllDownloadingInfos();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } 
        
        return downloadingInfos;
    }
    
    // =============================================================
    // =========== 下载操作 =========================================
    // =============================================================
    
    public static KGDownloadJob startDownload(KGFile kgFile, FileHolder holder, boolean autoResume) {   
        
        // Uses priority 0 as the default, so startDownload(f, h, true) behaves exactly like
        // startDownloadWithPriority(f, h, true, 0).
        return startDownloadWithPriority(kgFile, holder, autoResume, 0);
    }
    
    /**
     * Submits the file through addDownloadJob with the caller's priority and returns the job the
     * service hands back. Returns null when the service is unavailable or throws RemoteException.
     */
    public static KGDownloadJob startDownloadWithPriority(KGFile kgFile, FileHolder holder, boolean autoResume, int priority) {   
        
        KGDownloadJob job = null;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                job = service.addDownloadJob(kgFile, holder, autoResume, priority);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        } 

        return job;
    }
    
    /**
     * Uses addDownloadJobWithCache, which takes the force flag instead of a priority. The job is
     * null when the service is unavailable or the call throws.
     */
    public static KGDownloadJob startDownloadJob(KGFile kgFile, FileHolder holder, boolean autoResume, boolean force) {
        
        KGDownloadJob job = null;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                job = service.addDownloadJobWithCache(kgFile, holder, autoResume, force);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        
        return job;
    }
    
    /**
     * Adds many files in one remote batch through addDownloadFilesBatch and returns the ids the
     * service reports.
     */
    public static long[] addFiles(KGFile[] kgFiles, FileHolder fileHolder, boolean autoResume) {
        
        // Starts as a zero-length array, so an unreachable service or a failed call yields an
        // empty array, not null. A null sent back by the service is returned as is.
        long[] taskIds = new long[0];
        
        if (ensureServiceBound() && (service != null)) {
            try {
                taskIds = service.addDownloadFilesBatch(kgFiles, fileHolder, autoResume);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
        return taskIds;
    }

    /**
     * Links a holder to an existing task through service.attachHolder. No result is returned.
     */
    public static void attachHolder(long taskId,FileHolder holder){
        if (ensureServiceBound() && (service != null)) {
            try {
                service.attachHolder(taskId, holder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Finds a file record by path and state through service.findFile. Returns null when none is
     * found or the service is unavailable.
     */
    public static KGFile getFileByPath(String filePath, int state) {
        
        KGFile file = null;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                file = service.findFile(filePath, state);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return file;
    }    

    /**
     * Passes the url as the key to findFilesByKey and returns the list, or null on failure.
     */
    public static List<KGFile> getFilesByUrl(String url) {
        
        List<KGFile> files = null;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                files = service.findFilesByKey(url);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return files;
    }
    
    /**
     * Narrows the lookup by both key and kid through findFilesByKeyAndId. Returns null on failure.
     */
    public static List<KGFile> getFilesByKey(String key, long kid) {
        
        List<KGFile> files = null;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                files = service.findFilesByKeyAndId(key, kid);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return files;
    }
    
    /**
     * Fetches download infos for one file type through getDownloadInfosByType. Returns null when
     * the service is unavailable.
     */
    public static List<KGFileDownloadInfo> getFileDownloadInfos(int fileType) {
            
        List<KGFileDownloadInfo> list = null;
        if (ensureServiceBound() && (service != null)) {
                
            try {
                list = service.getDownloadInfosByType(fileType);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
            
        return list;
    }
        
    /**
     * Looks up one download info with savePath as the key through getDownloadInfoByKey. Returns
     * null on failure.
     */
    public static KGFileDownloadInfo getFileDownloadInfo(String savePath) {
            
        KGFileDownloadInfo info = null;
        if (ensureServiceBound() && (service != null)) {
                
            try {
                info = service.getDownloadInfoByKey(savePath);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
            
        return info;
    }

    /**
     * Forwards kid, filter and holder to getQualityInfosById and returns the array it gives.
     * Returns null when the service is unavailable or throws.
     */
    public static KGFileDownloadInfo[] getFileDownloadInfoArray(long kid, String filter , FileHolder fileHolder){

        KGFileDownloadInfo[] infos = null;
        if (ensureServiceBound() && (service != null)) {

            try {
                infos = service.getQualityInfosById(kid,filter,fileHolder);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        return infos;
    }
    /**
     * Passes the holder type, listener and added flag to registerCallbackByType and returns its
     * boolean. Returns false when the service is unreachable.
     */
    public static boolean registerCallback(int holderType, DownloadListener2 listener, boolean added) {
        // The holderType is logged only when DebugLog.isDebug is set, so the message string is not
        // built otherwise.
        if(DebugLog.isDebug){
            DebugLog.log("registerCallback ", "registerCallback holderType: " + holderType);
        }
        boolean ret = false;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.registerCallbackByType(holderType, listener, added);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Passes the listener to addQueueListener. Nothing is returned, so a skipped registration is
     * not reported to the caller.
     */
    public static void addListener(FileEventListener listener) {
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                service.addQueueListener(listener);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
    }
    
    /**
     * Counterpart of addListener; passes the listener to removeQueueListener and only prints
     * failures.
     */
    public static void removeListener(FileEventListener listener) {
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                service.removeQueueListener(listener);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
    }
    
    /**
     * Looks the file up with the hash as the key through findFileByKey. Returns null when it is
     * absent or the service is unavailable.
     */
    public static KGFile getFileByHash(String hash) {
        
        KGFile file = null;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                file = service.findFileByKey(hash);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return file;
    }
    
    /**
     * Sets the directory of a file holder type (the first argument is a FileHolderType value);
     * updateTaskUrl and updateTaskPath set its cache and extra directories.
     */
    public static void updateTaskName(int taskId, String name) {
        
        // Sends taskId and name to the service's addTmpPathRecord. A RemoteException is only
        // printed.
        if (ensureServiceBound() && (service != null)) {
            try {
                service.addTmpPathRecord(taskId, name);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Sends taskId and url to the service's updateTmpPath. Nothing is returned.
     */
    public static void updateTaskUrl(int taskId, String url) {
    
        if (ensureServiceBound() && (service != null)) {
            try {
                service.updateTmpPath(taskId, url);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Sends taskId and path to the service's removeTmpPathByType. Nothing is returned.
     */
    public static void updateTaskPath(int taskId, String path) {
    
        if (ensureServiceBound() && (service != null)) {
            try {
                service.removeTmpPathByType(taskId, path);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
    
        }
    }
    
    /**
     * Marked deprecated. Returns service.isFileDownloading for the file and holder, or false on
     * failure.
     */
    @Deprecated
    public static boolean checkFileHolder(KGFile kgFile, FileHolder holder) {
        
        boolean ret = false;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.isFileDownloading(kgFile, holder);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }

    /**
     * Calls removeHolderOfFile for the task and holder and returns its boolean. Returns false when
     * the service is unavailable.
     */
    public static boolean unbindTask(long taskId, FileHolder holder) {
    
        boolean ret = false;  
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.removeHolderOfFile(taskId, holder);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Returns hasHolderForFile for the task and holder. False covers both a negative answer and an
     * unavailable service.
     */
    public static boolean isTaskBound(long taskId, FileHolder holder) {
        
        boolean ret = false;  
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.hasHolderForFile(taskId, holder);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }

    /**
     * Sends the path, the holder and, in the foreground process only, this process's id to
     * updateFilePath, then returns its result.
     */
    public static boolean bindFileHolder(String path,FileHolder holder){
        if (ensureServiceBound() && (service != null)) {
            try {
                // Stays null outside the foreground process, so the service receives null in place
                // of a process id there.
                String processId = null;
                if (KGCommonApplication.isForeProcess()) {
                    processId = ProcessInfo.getInstance().getProcessId();
                }
                return service.updateFilePath(path, holder, processId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Forwards jobId, holder and state to removeFile and returns its boolean. Returns false on
     * failure.
     */
    public static boolean setTaskHolderState(long jobId, FileHolder fileHolder, boolean state) {

        boolean ret = false;    
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.removeFile(jobId, fileHolder, state);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Sends all job ids with one holder in a single removeFileHolders call, so one boolean comes
     * back for the whole batch.
     */
    public static boolean deleteTasks(long[] jobIds, FileHolder holder) {
        
        boolean ret = false;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.removeFileHolders(jobIds, holder);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Returns the boolean from removeHolderByType for the holder and file state. Returns false
     * when the service is unavailable.
     */
    public static boolean hasHolderTask(FileHolder fileHolder, int fileState) {
        
        boolean ret = false;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.removeHolderByType(fileHolder, fileState);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Returns the boolean from removeByType for the given type and state. Returns false when the
     * service cannot be reached.
     */
    public static boolean isTypeEnabled(int type, int state) {
        
        boolean ret = false;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.removeByType(type, state);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Calls deleteFileByKey with the path, the holder type and, only in the foreground process,
     * the process id. Returns false on failure.
     */
    public static boolean isFileAvailable(String path, int holderType) {
        
        boolean ret = false;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                String processId=null;
                if (KGCommonApplication.isForeProcess()) {
                    processId = ProcessInfo.getInstance().getProcessId();
                }
                ret = service.deleteFileByKey(path, holderType, processId);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Forwards the task id, status, operation flag, foreground process id and securityToken to
     * deleteFileById and returns its boolean.
     */
    public static boolean updateTaskStatus(long taskId, int status, boolean operation,String securityToken) {
    	
    	boolean ret = false;
    	
    	// The null test on service sits inside the try, after the process id is read, so the
    	// process-id lookup runs even when service is null.
    	if (ensureServiceBound()) {
			try {
				String processId = null;
				if (KGCommonApplication.isForeProcess()) {
					processId = ProcessInfo.getInstance().getProcessId();
				}
				if (service != null) {
					ret = service.deleteFileById(taskId, status, operation, processId, securityToken);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
    	
    	return ret;
    }
    
    /**
     * Returns the int from deleteFilesById for the batch of task ids. -1 signals an unavailable
     * service or a failed call, which is distinct from a real count of 0.
     */
    public static int countTasksByStatus(long[] taskIds, int status, boolean operation) {
        
        int count = -1;
        
        if (ensureServiceBound()) {
            // Declared before the try and left null unless this is the foreground process.
            String processId = null;
            try {
                if (KGCommonApplication.isForeProcess()) {
                    processId = ProcessInfo.getInstance().getProcessId();
                }
                if (service != null) {
                    count = service.deleteFilesById(taskIds, status, operation, processId);
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
        return count;
    }
    
    /**
     * Passes the path to deleteFilesByKey. No result is returned, and failures are only printed.
     */
    public static void removeFileByPath(String filePath) {
        if (ensureServiceBound() && (service != null)) {
            try {
                service.deleteFilesByKey(filePath);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
    }
    
    /**
     * Returns service.hasHolderJobs for the holder. Returns false when the service is unavailable.
     */
    public static boolean isHolderActive(FileHolder fileHolder) {
        
        boolean ret = false;
        
        if (ensureServiceBound() && (service != null)) {

            try {
                ret = service.hasHolderJobs(fileHolder);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Returns service.isJobFinished for the task id. An unreachable service reads as "not
     * finished".
     */
    public static boolean isTaskFinished(long taskId) {
        
        boolean ret = false;
        
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.isJobFinished(taskId);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        
        return ret;
    }
    
    /**
     * Passes the hash and meta string to replaceJobKey and returns its boolean.
     */
    public static boolean setFileMeta(String fileHash, String fileMeta) {
        boolean ret = false;
        
        if (ensureServiceBound() && (service != null)) {
            try {
                ret = service.replaceJobKey(fileHash, fileMeta);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        
        return ret;
    }
    
    /**
     * Passes the path and the available flag to the service's setFileFlag. Returns false on
     * failure.
     */
    public static boolean setFileFlag(String filePath, boolean available) {
        
        boolean ret = false;

        if (ensureServiceBound() && (service != null)) {

            try {
                ret = service.setFileFlag(filePath, available);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }
    
    /**
     * Fetches one file record by id through findFileById. Returns null when it is absent or the
     * call fails.
     */
    public static KGFile getFileById(long fileId) {
        
        KGFile ret = null;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.findFileById(fileId);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        
        return ret;
    }
    
    /**
     * Passes the status type and holder to addHolderToJob. Nothing is returned.
     */
    public static void setTaskStatusType(int statusType, FileHolder fileHolder) {
        
        if (ensureServiceBound() && (service != null)) {
            try {
                service.addHolderToJob(statusType, fileHolder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Passes the task id and extra string to addJobFile. Nothing is returned.
     */
    public static void updateTaskExtra(int taskId, String extra) {
    
        if (ensureServiceBound() && (service != null)) {
            try {
                service.addJobFile(taskId, extra);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Sets one task's status through setJobStatus. The call is skipped silently when the service
     * is unavailable.
     */
    public static void setTaskStatus(long taskId, int taskStatus) {
        
        if (ensureServiceBound() && (service != null)) {
            try {
                service.setJobStatus(taskId, taskStatus);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * A single remote pauseAll call covers every task, with no per-task result.
     */
    public static void pauseAllTasks() {
    	
    	if (ensureServiceBound() && (service != null)) {
            try {
            	service.pauseAll();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Cancels by queue tag through cancelQueue. Failures are only printed.
     */
    public static void cancelQueue(String queueTag) {
        if (ensureServiceBound() && (service != null)) {
            try {
                service.cancelQueue(queueTag);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Cancels by file hash through the service's cancelFile.
     */
    public static void cancelFile(String fileHash) {
        if (ensureServiceBound() && (service != null)) {
            try {
                service.cancelFile(fileHash);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
    }
    
    /**
     * Sends the file to the service's updateFile. Nothing is returned.
     */
    public static void addFile(KGFile file) {
    
        if (ensureServiceBound() && (service != null)) {
            try {
                service.updateFile(file);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
    }
    
    /**
     * Returns the holders for a path and state from findHoldersByKey, or null on failure.
     */
    public static List<FileHolder> getHoldersByPath(String filePath, int fileState) {
        
        List<FileHolder> ret = null;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.findHoldersByKey(filePath, fileState);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Returns the holders for one file id from getHoldersByFile, or null on failure.
     */
    public static List<FileHolder> getHoldersById(long fileId) {
        
        List<FileHolder> ret = null;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                ret = service.getHoldersByFile(fileId);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Returns queryDownloadProgress for the key and kid array. -1 means the service was
     * unavailable or the call failed.
     */
    public static int countFilesByKey(String key, long[] kids) {

        int ret = -1;

        if (ensureServiceBound() && (service != null)) {

            try {
                ret = service.queryDownloadProgress(key, kids);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }

        return ret;
    }
    
    /**
     * Passes the flag to initDownloadConfig. Catches Exception, so runtime errors from the call
     * are swallowed too.
     */
    public static void setNetworkEnabled(boolean enabled) {
        
        if (ensureServiceBound() && (service != null)) {
            try {
                service.initDownloadConfig(enabled);
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
    }
    
    /**
     * Calls startDownloadQueue. Like the methods after it up to writeFileBytes, it catches any
     * Exception instead of only RemoteException.
     */
    public static void resumeAllTasks() {
        
        if (ensureServiceBound() && (service != null)) {
            try {
                service.startDownloadQueue();
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
    }
    
    /**
     * Passes the id and type to setJobMode. Nothing is returned.
     */
    public static void updateFileType(String fileId, int fileType) {
        
        if (ensureServiceBound() && (service != null)) {
            try {
                service.setJobMode(fileId, fileType);
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
    }
    
    /**
     * Returns the service's getFileExtra for the id.
     */
    public static String getFileExtra(String fileId) {
        
        // Defaults to an empty string, so an unavailable service gives "". A null from the service
        // passes through as null.
        String extra = "";
        
        if (ensureServiceBound() && (service != null)) {
            try {
                extra = service.getFileExtra(fileId);
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
        
        return extra;
    }
    
    /**
     * Inverts isDownloadEngineRunning: a running engine gives false and a stopped one gives true.
     * Because the default is false, an unreachable service reports "not idle".
     */
    public static boolean isServiceIdle() {
        
        boolean idle = false;
        
        if (ensureServiceBound() && (service != null)) {
            try {
                idle = !service.isDownloadEngineRunning();
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
        
        return idle;
    }
    
    /**
     * Sends the task id to cancelEngineTask.
     */
    public static void removeTask(long taskId) {
        
        if (ensureServiceBound() && (service != null)) {
            try {
                service.cancelEngineTask(taskId);
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
    }
    
    /**
     * Passes the id and size to setEngineTaskSize.
     */
    public static void setFileSize(String fileId, long fileSize) {
        
        if (ensureServiceBound() && (service != null)) {
            try {
                service.setEngineTaskSize(fileId, fileSize);
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
    }    
    
    /**
     * Passes the lastModified value for this id to setEngineTaskOffset.
     */
    public static void setFileTime(String fileId, long lastModified) {
        
        if (ensureServiceBound() && (service != null)) {
            try {
                service.setEngineTaskOffset(fileId, lastModified);
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
    }

    /**
     * Returns the long array from getEngineTaskRanges, or null on failure.
     */
    public static long[] getFileIds(String fileHash, String userId) {
        
        long[] fileIds = null;
        
        if (ensureServiceBound() && (service != null)) {
            try {
                // The service receives userId first and fileHash second, the reverse of this
                // method's parameter order.
                fileIds = service.getEngineTaskRanges(userId, fileHash);
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
        
        return  fileIds;
    }

    /**
     * Returns getJobState for the path. Returns -1 when the service is unavailable or the call
     * fails.
     */
    public static int getFileState(String filePath) {
        
        int fileState = -1;
        
        if (ensureServiceBound() && (service != null)) {
            try {
                fileState = service.getJobState(filePath);
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
        
        return fileState;
    }
    
    /**
     * Returns getFilePathById for the id. Returns null when the service is unavailable.
     */
    public static String getFilePath(long fileId) {
        
        String filePath = null;
        
        if (ensureServiceBound() && (service != null)) {
            try {
                filePath = service.getFilePathById(fileId);
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
        
        return filePath;
    }
    
    /**
     * Asks queryEngineTask to resolve path, name and extension. When that call succeeds, its
     * answer is returned directly, even if it is null.
     */
    public static String resolveFilePath(String path, String name, String extension) {
        
        if (ensureServiceBound() && (service != null)) {
            try {
                return service.queryEngineTask(path, name, extension);
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
        
        // 服务不可用时直接使用传入的路径
        if (!TextUtils.isEmpty(path) && !path.endsWith(CommonConstants.INVALID_PATH_SUFFIX)) {
            // This fallback also runs after the remote call throws, not only when the service is
            // unbound or null.
            return path;
        }
        
        // A null or empty path, or one ending in CommonConstants.INVALID_PATH_SUFFIX, gives null
        // here.
        return null;
    }
    
    /**
     * Sends the path and bytes to writeEngineData and returns its int. Returns -1 when the service
     * is unavailable or any exception occurs.
     */
    public static int writeFileBytes(String filePath, byte[] bytes) {
        
        int ret = -1;
        
        if (ensureServiceBound() && (service != null)) {
            try {
                ret = service.writeEngineData(filePath, bytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Sends the path and buffer to the service's readEngineData and returns its int. Returns -1 on
     * failure.
     */
    public static int appendFileBytes(String filePath, byte[] bytes) {
        
        int ret = -1;
        
        if (ensureServiceBound() && (service != null)) {
            try {
                ret = service.readEngineData(filePath, bytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Passes the record to deleteFileRecord and returns its boolean. Returns false on failure.
     */
    public static boolean deleteFileEntry(KGFile kgFile) {
        
        boolean ret = false;
        
        if (ensureServiceBound() && (service != null)) {
            try {
                ret = service.deleteFileRecord(kgFile);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return ret;
    }
    
    /**
     * Returns a map from file id to record for the requested ids; it never returns null.
     */
    public static Map<Long, KGFile> getFilesById(long[] fileIds) {

        // 服务不可用时使用本地查询结果
        KGFile[] kgFiles = KGFileDao.findByIdsArray(fileIds);

        // The KGFileDao array read above is kept only when the service is unavailable or throws. A
        // successful remote call replaces it, and if the service returns null the result is an
        // empty map. The local lookup runs on every call.
        if (ensureServiceBound() && (service != null)) {
            try {
                kgFiles = service.findFilesArray(fileIds);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        Map<Long, KGFile> kgFileMap = new HashMap<Long, KGFile>();

        if (kgFiles != null) {
            for (int i = 0; i < kgFiles.length; i++) {
                // Null entries are skipped, and when two records share an id the later one wins.
                // For example, records with ids [5, null, 5] leave only the second record under
                // key 5.
                if (kgFiles[i] != null) {
                    // Keys come from each record's own getFileId, not from the position in the
                    // fileIds argument.
                    kgFileMap.put(kgFiles[i].getFileId(), kgFiles[i]);
                }
            }
        }

        return kgFileMap;
    }
    
    /**
     * Uses findFileByKey with the name as the key, the same service call that getFileByHash makes.
     */
    public static KGFile getFileByName(String fileName) {
        
        KGFile kgFile = null;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                kgFile = service.findFileByKey(fileName);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return kgFile;
    }
    
    /**
     * Returns the raw, untyped Map from getJobMap, or null on failure.
     */
    public static Map getTaskMap() {
        
        Map map = null;
        
        if (ensureServiceBound() && (service != null)) {
            
            try {
                map = service.getJobMap();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } 
        }
        
        return map;
    }
    
    //下载信息 传一个type过去
    public static List<KGDownloadingInfo> getDownloadingInfosByType(int type) {
        // Returns getDownloadingInfosByType for the type, or null when the service is unavailable.
        List<KGDownloadingInfo> downloadingInfos = null;

        if (ensureServiceBound() && (service != null)) {

            try {
                downloadingInfos = service.getDownloadingInfosByType(type);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        return downloadingInfos;
    }    

    /**
     * Installs the SubDownloadListener through setSubDownloadListener and returns its boolean.
     * Returns false when the service is unavailable.
     */
    public static boolean submitFilter(SubDownloadListener filter){
    	
    	boolean ret = false;
    	
        if (ensureServiceBound()  && (service != null)) {

            try {
                ret = service.setSubDownloadListener(filter);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        
    	
    	return ret;
    }

    /**
     * Drops the listener submitFilter set. False when the service is unavailable or the call fails.
     */
    public static boolean removeSubDownloadListener() {
        boolean ret = false;
        if (ensureServiceBound() && (service != null)) {
            try {
                ret = service.removeSubDownloadListener();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns isAllDownloaded. False also comes back when the service is unavailable, so it cannot
     * confirm completion while unbound.
     */
    public static boolean isAllDownloaded() {

        boolean ret = false;
        if (ensureServiceBound() && (service != null)) {

            try {
                ret = service.isAllDownloaded();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }
    
    /**
     * Registers the listener keyed by path through registerKeyedListener. Nothing is returned.
     */
    public static void setCallbackForPath(String path, DownloadListener2 listener){
        if (ensureServiceBound() && (service != null)) {
            try {
                service.registerKeyedListener(path, listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Empties the queue with one clearDownloadQueue call.
     */
    public static void clearAllTasks() {
        if (ensureServiceBound() && (service != null)) {
            try {
                service.clearDownloadQueue();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
     }
    
    
    /**
     * Calls resetDownloadEngine on the service. Failures are only printed.
     */
    public static void resetService() {
        if (ensureServiceBound() && (service != null)) {
            try {
                service.resetDownloadEngine();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Sends the tracker info to reportTracker. Nothing is returned.
     */
    public static void reportResourceTrack(ResourceTrackerInfo trackerInfo){
    	 if (ensureServiceBound() && (service != null)) {
             try {
                 service.reportTracker(trackerInfo);
             } catch (RemoteException e) {
                 e.printStackTrace();
             }
         }
    }
    
    /**
     * Returns the string from the service's getTmpDir, or null when the service is unavailable.
     */
    public static String getCurrentSessionId(){
        String returnString=null;
        if (ensureServiceBound() && (service != null)) {
            try {
                returnString = service.getTmpDir();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return returnString;
    
    }
        
    /**
     * Returns hasDownloadingTask for the path and holder, or false on failure.
     */
    public static boolean bindPathHolder(String path, FileHolder holder) {

        boolean ret = false;
        if (ensureServiceBound() && (service != null)) {

            try {
                ret = service.hasDownloadingTask(path, holder);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Passes the hash and new name to the service's renameFile. Returns false on failure.
     */
    public static boolean renameFile(String fileHash, String newName){

        boolean ret = false;

        if (ensureServiceBound() && (service != null)) {

            try {
                ret = service.renameFile(fileHash, newName);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }
    /**
     * Forwards path, name and status to recordTraffic. This method and the four after it are
     * guarded by ensureServiceBound() alone, without the separate null test on service used above.
     */
    public static void updateFileEntry(String path,String name,int status)
    {
        if (ensureServiceBound()){
            try {
                service.recordTraffic(path, name, status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Passes the hash to removeTmpPath. Nothing is returned.
     */
    public static void clearFileCache(String fileHash)
    {
        if (ensureServiceBound()){
            try {
                service.removeTmpPath(fileHash);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Passes the file id and holder to the service's removeHolderFromFile.
     */
    public static void removeHolderFromFile(long fileId, FileHolder holder) {
        if (ensureServiceBound()) {
            try {
                service.removeHolderFromFile(fileId, holder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the service's moveFile answer directly. Returns false when the service is unbound or
     * the call throws.
     */
    public static boolean moveFile(String oldPath,String newPath)
    {
        if (ensureServiceBound()){
            try {
                return service.moveFile(oldPath, newPath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * The fallback here is 0, not -1 as in countTasksByStatus, so an unreachable service looks
     * like a zero count.
     */
    public static int getRemoteCount(){
         int count=0;
         if (ensureServiceBound()){
             try {
               count = service.getRemoteCount();
             } catch (RemoteException e) {
                 e.printStackTrace();
             }
         }
        return count;
    }

    /**
     * Pauses one job by path by calling setJobPaused with true; resumeFile sends false.
     */
    public static void pauseFile(String path){
        if (ensureServiceBound() && service !=null){
            try {
                service.setJobPaused(path, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void resumeFile(String path){
        if (ensureServiceBound() && service !=null){
            try {
                service.setJobPaused(path, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns isDownloadEngineReady. Returns false when the service is unavailable or the call
     * throws.
     */
    public static boolean isServiceReady() {

        boolean ret = false;

        if (ensureServiceBound() && (service != null)) {

            try {
                ret = service.isDownloadEngineReady();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }
    
    private static boolean connected = false;

    public static Object lock = new Object();
}
