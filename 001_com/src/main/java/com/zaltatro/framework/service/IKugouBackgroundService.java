package com.zaltatro.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.broadcast.IBroadcast;
import com.zaltatro.common.callback.ICallback;
import com.zaltatro.common.environment.GlobalVariable;
import com.zaltatro.common.filemanager.DownloadListener2;
import com.zaltatro.common.filemanager.FileEventListener;
import com.zaltatro.common.filemanager.FileInteractiveEventListener;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.SubDownloadListener;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.entity.TrackerResult;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.msgcenter.entity.MsgCallback;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.network.netgate.AckUpdateStatEntity;
import com.zaltatro.common.network.netgate.NetgateEntity;
import com.zaltatro.common.network.retry.RetryConfigInfo;
import com.zaltatro.common.network.retrystatics.RetryStaticsEntity;
import com.zaltatro.common.notification.NotificationService;
import com.zaltatro.common.preferences.provider.IPreferenceProvider;
import com.zaltatro.common.push.IMessageListener;
import com.zaltatro.common.push.ITagOperationCallBack2;
import com.zaltatro.common.service.ForeCommon;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.framework.statistics.kpi.entity.SearchValidity;
import java.util.List;
import java.util.Map;

/**
 * Binder interface of KugouBackgroundService, implemented by its binder class. The service runs in the app's own
 * process, so asInterface answers the local binder object itself.
 */
public interface IKugouBackgroundService extends IInterface {

    ICallback getSupportCallback() throws RemoteException;

    void setSupportCallback(ICallback supportCallback) throws RemoteException;

    IBroadcast getBroadcastService() throws RemoteException;

    void setBroadcastService(IBroadcast service) throws RemoteException;

    GlobalVariable getGlobalVariable() throws RemoteException;

    void setGlobalVariable(GlobalVariable service) throws RemoteException;

    void reloadConfig() throws RemoteException;

    IPreferenceProvider getPreferenceService() throws RemoteException;

    void setPreferenceService(IPreferenceProvider preferenceService) throws RemoteException;

    void pushOwner(int owner) throws RemoteException;

    void popOwner(int owner) throws RemoteException;

    void notifyOwnerMembers(int owner) throws RemoteException;

    int getOwner() throws RemoteException;

    NotificationService getNotificationService() throws RemoteException;

    boolean isPluginModuleLoaded(String modName) throws RemoteException;

    boolean isSmallBundleLoaded(String modName) throws RemoteException;

    void startScreenHelper() throws RemoteException;

    void setPlayKeyCacheEnabled(boolean enabled) throws RemoteException;

    boolean isPlayKeyCacheEnabled() throws RemoteException;

    long getPlayDuration(String hash, String name, int type) throws RemoteException;

    void makeCrash(boolean isNdk) throws RemoteException;

    void queueOperations(List<KGContentProviderOperation> list, String batchKey) throws RemoteException;

    long[] applyOperations(String authority, String batchKey) throws RemoteException;

    void addPendingTrace(String trace) throws RemoteException;

    void setScreenHelperEnabled(boolean enabled) throws RemoteException;

    boolean isScreenHelperEnabled() throws RemoteException;

    boolean isPcTransferConnected() throws RemoteException;

    void connectPcTransfer() throws RemoteException;

    void connectPcTransferTo(String host, int port) throws RemoteException;

    void setPcTransferClosing(boolean closing) throws RemoteException;

    void setPcTransferOption(int option, boolean enabled) throws RemoteException;

    int getPcTransferConnectionState() throws RemoteException;

    String getPcTransferDeviceName() throws RemoteException;

    String getPcTransferDeviceIp() throws RemoteException;

    int getPcTransferTransferredCount() throws RemoteException;

    int getPcTransferTotalCount() throws RemoteException;

    int getPcTransferState() throws RemoteException;

    PcMusic[] getPcMusics() throws RemoteException;

    List<PackRingtone> getPackRingtones() throws RemoteException;

    void startPcTransferListening() throws RemoteException;

    void createPcTransfer() throws RemoteException;

    void setPlaybackTaskEnabled(boolean enabled) throws RemoteException;

    void updateNetworkStatus() throws RemoteException;

    String getTraceId() throws RemoteException;

    void loadNewAddSongIds() throws RemoteException;

    void saveNewAddSongIds() throws RemoteException;

    boolean isDownloadEngineRunning() throws RemoteException;

    boolean isDownloading(long jobId) throws RemoteException;

    boolean setJobPriority(long jobId, int priority) throws RemoteException;

    boolean isJobFinished(long jobId) throws RemoteException;

    boolean hasDownloadingTask(String key, FileHolder fileHolder) throws RemoteException;

    boolean replaceJobKey(String oldKey, String newKey) throws RemoteException;

    boolean cancelByHolder(String key, FileHolder fileHolder, boolean deleteFile) throws RemoteException;

    void clearHolder(FileHolder fileHolder) throws RemoteException;

    void removeByHolder(FileHolder fileHolder) throws RemoteException;

    KGDownloadingInfo getDownloadingInfo(long jobId) throws RemoteException;

    List<KGDownloadingInfo> getDownloadingInfos(FileHolder fileHolder) throws RemoteException;

    List<KGDownloadingInfo> getAllDownloadingInfos() throws RemoteException;

    KGDownloadJob addDownloadJob(KGFile file, FileHolder fileHolder, boolean force) throws RemoteException;

    KGDownloadJob addDownloadJob(KGFile file, FileHolder fileHolder, boolean force, int mode) throws RemoteException;

    KGFile findFile(String key, int quality) throws RemoteException;

    List<KGFile> findFilesByKey(String key) throws RemoteException;

    List<KGFile> findFilesByKeyAndId(String key, long fileId) throws RemoteException;

    boolean registerCallbackByType(int type, DownloadListener2 downloadListener, boolean replace) throws RemoteException;

    void removeCallbackType(int type) throws RemoteException;

    void addQueueListener(FileEventListener fileEventListener) throws RemoteException;

    void removeQueueListener(FileEventListener fileEventListener) throws RemoteException;

    void addProgressListener(FileInteractiveEventListener fileInteractiveEventListener) throws RemoteException;

    void startDownloadQueue() throws RemoteException;

    KGFile findFileByKey(String key) throws RemoteException;

    int getJobCountByHolder(FileHolder fileHolder) throws RemoteException;

    void addTmpPathRecord(int type, String path) throws RemoteException;

    void removeTmpPath(String path) throws RemoteException;

    String getTmpDir() throws RemoteException;

    void updateTmpPath(int type, String path) throws RemoteException;

    void removeTmpPathByType(int type, String path) throws RemoteException;

    boolean isFileDownloading(KGFile file, FileHolder fileHolder) throws RemoteException;

    int countStartedDownloads(KGFile[] files, FileHolder fileHolder, boolean force) throws RemoteException;

    long[] addDownloadFilesBatch(KGFile[] files, FileHolder fileHolder, boolean force) throws RemoteException;

    boolean updateFilePath(String key, FileHolder fileHolder, String path) throws RemoteException;

    boolean removeHolderByType(FileHolder fileHolder, int type) throws RemoteException;

    boolean removeByType(int holderType, int type) throws RemoteException;

    int deleteFilesByNames(FileHolder fileHolder, String[] names) throws RemoteException;

    boolean deleteFileByKey(String key, int type, String path) throws RemoteException;

    boolean hasHolderJobs(FileHolder fileHolder) throws RemoteException;

    boolean cancelJobById(long jobId) throws RemoteException;

    boolean hasSameFile(String key, String path) throws RemoteException;

    boolean setJobPaused(String key, boolean paused) throws RemoteException;

    KGFile findFileById(long fileId) throws RemoteException;

    List<KGFileDownloadInfo> getDownloadInfosByType(int type) throws RemoteException;

    boolean updateTmpPathForJob(long jobId, String path) throws RemoteException;

    boolean hasHolderForFile(long fileId, FileHolder fileHolder) throws RemoteException;

    boolean removeHolderOfFile(long fileId, FileHolder fileHolder) throws RemoteException;

    KGDownloadJob addDownloadJobWithCache(KGFile file, FileHolder fileHolder, boolean force, boolean useCache) throws RemoteException;

    void addHolderToJob(int jobId, FileHolder fileHolder) throws RemoteException;

    void addJobFile(int jobId, String path) throws RemoteException;

    void setJobStatus(long jobId, int status) throws RemoteException;

    void clearDownloadQueue() throws RemoteException;

    void removeJobByKey(String key) throws RemoteException;

    List<KGFile> findFilesByIds(long[] fileIds) throws RemoteException;

    KGFileDownloadInfo getDownloadInfoByKey(String key) throws RemoteException;

    long addFileRecord(String key, String hash, int type, int quality, long size, String name, String path, String ext, String mime, long duration, String source, String extra, String owner) throws RemoteException;

    void updateFile(KGFile file) throws RemoteException;

    List<FileHolder> findHoldersByKey(String key, int type) throws RemoteException;

    boolean isNetworkAvailable() throws RemoteException;

    void initDownloadConfig(boolean enabled) throws RemoteException;

    void applyProxyConfig() throws RemoteException;

    void setJobMode(String key, int mode) throws RemoteException;

    String getDownloadTaskJson(String key) throws RemoteException;

    boolean isDownloadEngineReady() throws RemoteException;

    String getEngineCachePath(String key, String url, long size, String ext) throws RemoteException;

    void cancelEngineTask(long taskId) throws RemoteException;

    void setEngineTaskSize(String key, long size) throws RemoteException;

    void setEngineTaskOffset(String key, long offset) throws RemoteException;

    long[] getEngineTaskRanges(String key, String path) throws RemoteException;

    String getEngineTaskInfo(String key, String path) throws RemoteException;

    int getJobState(String key) throws RemoteException;

    String getFilePathById(long fileId) throws RemoteException;

    String queryEngineTask(String key, String name, String value) throws RemoteException;

    int writeEngineData(String key, byte[] data) throws RemoteException;

    int readEngineData(String key, byte[] buffer) throws RemoteException;

    void removeHolderFromFile(long fileId, FileHolder fileHolder) throws RemoteException;

    void attachHolder(long fileId, FileHolder fileHolder) throws RemoteException;

    boolean deleteFileById(long fileId, int type, boolean deleteFile, String key, String path) throws RemoteException;

    int deleteFilesById(long[] fileIds, int type, boolean deleteFile, String key) throws RemoteException;

    void deleteFilesByKey(String key) throws RemoteException;

    boolean removeFile(long fileId, FileHolder fileHolder, boolean deleteFile) throws RemoteException;

    boolean removeFileHolders(long[] fileIds, FileHolder fileHolder) throws RemoteException;

    void pauseAll() throws RemoteException;

    KGFileDownloadInfo[] getQualityInfos(String key, FileHolder fileHolder) throws RemoteException;

    KGFileDownloadInfo[] getQualityInfosById(long fileId, String key, FileHolder fileHolder) throws RemoteException;

    boolean deleteFileRecord(KGFile file) throws RemoteException;

    KGFile[] findFilesArray(long[] fileIds) throws RemoteException;

    KGFile findFileByPath(String path) throws RemoteException;

    Map getJobMap() throws RemoteException;

    List<KGDownloadingInfo> getDownloadingInfosByType(int type) throws RemoteException;

    List<FileHolder> getHoldersByFile(long fileId) throws RemoteException;

    int queryDownloadProgress(String key, long[] progress) throws RemoteException;

    void resetDownloadEngine() throws RemoteException;

    void saveAndRelease() throws RemoteException;

    void prepareForExit() throws RemoteException;

    void setForeCommon(ForeCommon foreCommon) throws RemoteException;

    boolean setSubDownloadListener(SubDownloadListener subDownloadListener) throws RemoteException;

    boolean removeSubDownloadListener() throws RemoteException;

    void registerKeyedListener(String key, DownloadListener2 downloadListener) throws RemoteException;

    void reportTracker(ResourceTrackerInfo resourceTrackerInfo) throws RemoteException;

    TrackerResult getTrackerResult(String key) throws RemoteException;

    void updateJobState(long jobId, int state, String message) throws RemoteException;

    void recordTraffic(String key, String value, int type) throws RemoteException;

    void removeTrafficRecord(String key) throws RemoteException;

    void updateTrafficRecord(String key, String value) throws RemoteException;

    int getTrafficRecordCount() throws RemoteException;

    void addEngineTicket(String ticket) throws RemoteException;

    void removeEngineTicket(String ticket) throws RemoteException;

    boolean isPendingIdsEmpty() throws RemoteException;

    void addPendingId(long id) throws RemoteException;

    void removePendingId(long id) throws RemoteException;

    void removePendingIds(long[] ids) throws RemoteException;

    void clearPendingIds() throws RemoteException;

    boolean containsPendingId(long id) throws RemoteException;

    int getPendingIdCount() throws RemoteException;

    void setSearchValidity(SearchValidity searchValidity) throws RemoteException;

    SearchValidity getSearchValidity() throws RemoteException;

    void setSongs(KGSong[] songs) throws RemoteException;

    KGSong[] getSongs() throws RemoteException;

    int getAfterTimingAction() throws RemoteException;

    void setAfterTimingAction(int afterTimingAction) throws RemoteException;

    boolean isStopAfterPlayed() throws RemoteException;

    void setStopAfterPlayed(boolean stopAfterPlayed) throws RemoteException;

    void setSwitchChanged(boolean switchChanged) throws RemoteException;

    void resetAlarmDialogShown() throws RemoteException;

    boolean isAlarmDialogShown() throws RemoteException;

    long getMilliLeft() throws RemoteException;

    long getRemainTime() throws RemoteException;

    boolean isCountdownRunning() throws RemoteException;

    void startCountdown(long remainTime) throws RemoteException;

    void stopVolumeTimer() throws RemoteException;

    String getArtistName(String fileName) throws RemoteException;

    String getSongName(String fileName) throws RemoteException;

    String[] parseArtistAndSong(String fileName) throws RemoteException;

    String[] parseWithHint(String fileName, String hint) throws RemoteException;

    void disableDbLookup() throws RemoteException;

    void enableDbLookup() throws RemoteException;

    String matchArtist(String name) throws RemoteException;

    String checkArtist(String name) throws RemoteException;

    void registerPushCallbackByName(String name, IMessageListener messageListener) throws RemoteException;

    void unregisterPushCallbackByName(String name) throws RemoteException;

    void startRealtimeConnection(int mode, boolean force, long delay) throws RemoteException;

    int getRealtimeStatus() throws RemoteException;

    int getRealtimeMode() throws RemoteException;

    void registerRemoteCallback(String tag, ITagOperationCallBack2 tagOperationCallBack2) throws RemoteException;

    void unregisterRemoteCallback(String tag, ITagOperationCallBack2 tagOperationCallBack2) throws RemoteException;

    void subscribeRemote(String tag, ITagOperationCallBack2 tagOperationCallBack2) throws RemoteException;

    void unsubscribeRemote(String tag, ITagOperationCallBack2 tagOperationCallBack2) throws RemoteException;

    String getRealtimeSessionId() throws RemoteException;

    void setPullInterval(int interval) throws RemoteException;

    String getDeviceId() throws RemoteException;

    void registerMsgPushCallback(String tag, MsgCallback msgCallback) throws RemoteException;

    void unregisterMsgPushCallback(String tag, MsgCallback msgCallback) throws RemoteException;

    MsgListEntity getMsgList(long userId, String tag, long msgId, int count, boolean older) throws RemoteException;

    MsgListEntity getLatestMsgs(long userId, String tag) throws RemoteException;

    boolean markMsgRead(long userId, String tag, long msgId) throws RemoteException;

    boolean markAllMsgRead(long userId) throws RemoteException;

    int countUnreadMsgs(long userId, String[] tags, boolean includeMuted, boolean includeSystem) throws RemoteException;

    List<MsgEntity> getUnreadMsgs(long userId) throws RemoteException;

    List<MsgExtra> getMsgExtras(long userId, String tag) throws RemoteException;

    void sendGfmMsg(long userId, int type, String text, long targetId, int[] flags) throws RemoteException;

    void sendMsg(long msgId, long userId, String text, boolean resend, long toUserId, int type) throws RemoteException;

    boolean updateMsgInDb(long userId, String tag, long msgId) throws RemoteException;

    boolean deleteMsgInDb(long userId, String tag, long msgId) throws RemoteException;

    boolean deleteMsgsInDb(long userId, String tag) throws RemoteException;

    void saveMsgNewlySend(MsgEntity msgEntity) throws RemoteException;

    boolean deleteMsgs(String tag, long userId, boolean notify) throws RemoteException;

    long resetMsgId(String tag, long msgId) throws RemoteException;

    long getMaxMsgId(String tag) throws RemoteException;

    int getUnreadNotificationCount() throws RemoteException;

    void refreshMsgs() throws RemoteException;

    void resendLastPush() throws RemoteException;

    void startRealTimePush() throws RemoteException;

    void startDelayRealTimePush(long delay) throws RemoteException;

    void stopRealTimePush() throws RemoteException;

    void setRealTimePushDelay(long realTimePushDelay) throws RemoteException;

    List<FriendEntity> getFriendList(long userId) throws RemoteException;

    boolean removeMsgs(long userId, long targetId, int type) throws RemoteException;

    void onTrafficRequestStart(int typeIndex) throws RemoteException;

    void onTrafficRequestEnd(int typeIndex, long bytes) throws RemoteException;

    List<NetgateEntity> getNetgates(String key) throws RemoteException;

    boolean updateNetgate(String key, boolean success) throws RemoteException;

    void ackNetgateUpdate(long time) throws RemoteException;

    List<String> getDnsIps(String host) throws RemoteException;

    boolean updateDnsIp(String host, String ip, boolean success) throws RemoteException;

    List<String> getRoutes() throws RemoteException;

    boolean updateRoute(String route, boolean success) throws RemoteException;

    AckUpdateStatEntity getAckUpdateStat() throws RemoteException;

    int[] getAckCounts(String key) throws RemoteException;

    void addRetryStatics(RetryStaticsEntity retryStaticsEntity) throws RemoteException;

    boolean isRetryStaticsSampled() throws RemoteException;

    void updateRetryConfig(String key, String value, int retryCount, int mode) throws RemoteException;

    RetryConfigInfo getRetryConfig(String key) throws RemoteException;

    String getUnicomStatusText() throws RemoteException;

    boolean isUnicomProxyOn() throws RemoteException;

    String getUnicomProxyHost() throws RemoteException;

    long getUnicomExpireTime() throws RemoteException;

    long getUnicomUsedTraffic() throws RemoteException;

    void setUnicomProxyOn(boolean proxyOn) throws RemoteException;

    boolean isUnicomAvailable() throws RemoteException;

    void setUnicomAvailable(boolean available) throws RemoteException;

    String getUnicomUserId() throws RemoteException;

    void clearUnicomUserInfo() throws RemoteException;

    void setUnicomExpireTime(long expireTime) throws RemoteException;

    void setUnicomAutoProxy(boolean autoProxy) throws RemoteException;

    void refreshUnicom() throws RemoteException;

    boolean isUnicomAutoProxy() throws RemoteException;

    void setUnicomUsedTraffic(long usedTraffic) throws RemoteException;

    long getUnicomLastCheckTime() throws RemoteException;

    void refreshAvatars() throws RemoteException;

    void setPersonalFmCacheEnabled(boolean enabled) throws RemoteException;

    void addPersonalFmSongs(List<String> list) throws RemoteException;

    void clearPersonalFmCache() throws RemoteException;

    String getCurrentTitle() throws RemoteException;

    void unbind() throws RemoteException;

    void setPaused(boolean background) throws RemoteException;

    void setNetworkRetry(boolean networkRetry) throws RemoteException;

    long getUserId() throws RemoteException;

    String getUserToken() throws RemoteException;

    void setSilentMode(boolean silent) throws RemoteException;

    void setDebugLogging(boolean enable) throws RemoteException;

    void setLastPlayPosition(long position) throws RemoteException;

    boolean isAllDownloaded() throws RemoteException;

    int getRemoteCount() throws RemoteException;

    void stop() throws RemoteException;

    String getArtistName() throws RemoteException;

    boolean deleteMessage(long msgId) throws RemoteException;

    void clearMessageHistory() throws RemoteException;

    long getTimestamp() throws RemoteException;

    long getLastSyncTime() throws RemoteException;

    void clearAllCache() throws RemoteException;

    boolean setFileFlag(String key, boolean wifiOnly) throws RemoteException;

    void cancelFile(String key) throws RemoteException;

    void cancelQueue(String queueTag) throws RemoteException;

    String getFileExtra(String path) throws RemoteException;

    boolean renameFile(String fileHash, String newName) throws RemoteException;

    boolean moveFile(String oldPath, String newPath) throws RemoteException;

    abstract class Stub extends Binder implements IKugouBackgroundService {
        private static final String DESCRIPTOR = "com.zaltatro.framework.service.IKugouBackgroundService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the stub behind the binder, or null for a null binder or one that belongs to
         * another process.
         */
        public static IKugouBackgroundService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IKugouBackgroundService) {
                return (IKugouBackgroundService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
