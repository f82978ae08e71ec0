package com.zaltatro.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import android.os.Bundle;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.android.kuqun.player.KuqunInfo;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback2;
import com.zaltatro.android.kuqun.player.KuqunPlayerListener;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.android.kuqun.player.KuqunQuality;
import com.zaltatro.android.ugc.UgcCallback;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.player.manager.IKGPlayerSessionListener;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.IFeesDataInsertCallback;
import com.zaltatro.framework.service.c.PlayStatusCallback;
import com.zaltatro.framework.service.entity.KGMaplocation;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.LocationListener2;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.entity.PlayOptions;
import com.zaltatro.framework.service.entity.USBConnectionInfo;

import java.util.List;

/**
 * Binder interface of KugouPlaybackService (implemented by its PlaybackStub, used through
 * PlaybackServiceUtil). The service runs in the app's own process, so the binder handed to
 * onServiceConnected is the stub itself and asInterface answers that local object.
 */
public interface IKugouPlaybackService extends IInterface {

    boolean isReady() throws RemoteException;

    boolean isTransferring() throws RemoteException;

    HashOffset getHashOffset() throws RemoteException;

    void setPlaylist(KGMusicWrapper[] tracks) throws RemoteException;

    void setSize(long albumId) throws RemoteException;

    void setKeyPair(String hash, String albumId) throws RemoteException;

    void setFeesListener(IFeesDataInsertCallback callback) throws RemoteException;

    void applyOffset() throws RemoteException;

    void setSecureMode(boolean lock) throws RemoteException;

    void resetOffset() throws RemoteException;

    MusicTransParamEnenty getTransferParams() throws RemoteException;

    void flush() throws RemoteException;

    void release() throws RemoteException;

    void finish() throws RemoteException;

    void cancel() throws RemoteException;

    void pause() throws RemoteException;

    String getName() throws RemoteException;

    String getDisplayName() throws RemoteException;

    long getUptime() throws RemoteException;

    String getDetails() throws RemoteException;

    String getMessage() throws RemoteException;

    long getOffsetMs() throws RemoteException;

    KGMusicWrapper[] getSelectedTracks() throws RemoteException;

    void startTransfer(String path, int startTime, boolean isSeeking, MusicTransParamEnenty paramEnenty) throws RemoteException;

    void setQueueWithShuffle(KGMusicWrapper[] wrappers, boolean startPlay) throws RemoteException;

    void setQueue(KGMusicWrapper[] wrappers) throws RemoteException;

    void addQueue(KGMusicWrapper[] pendingTracks) throws RemoteException;

    void onRestart() throws RemoteException;

    void onDestroyed() throws RemoteException;

    boolean isInitialized() throws RemoteException;

    void addQueueWithShuffle(KGMusicWrapper[] wrappers, boolean startPlay) throws RemoteException;

    void setQueueWithOptionsEx(KGMusicWrapper[] wrappers, boolean isTemp, int playTarget, boolean p3, boolean isSwitch) throws RemoteException;

    void setQueueFlags(KGMusicWrapper[] songs, boolean isTemp, boolean isSwitch) throws RemoteException;

    void setQueueWithOptions(KGMusicWrapper[] wrappers, boolean p1, int targetIndex, boolean p3) throws RemoteException;

    void addQueueFlags(KGMusicWrapper[] wrappers, boolean p1, boolean p2) throws RemoteException;

    KGMusicWrapper[] getQueueRange(int start, int end) throws RemoteException;

    boolean checkPathOffset(String path, int offset) throws RemoteException;

    KGMusicWrapper[] getQueueSlice(int start, int end) throws RemoteException;

    void setIndex(int audioId) throws RemoteException;

    void setFlag(int audioId, boolean noCheck) throws RemoteException;

    void load() throws RemoteException;

    void open() throws RemoteException;

    void setEnabled(boolean flag) throws RemoteException;

    void setVolumeBoost(int boost) throws RemoteException;

    int getErrorCode() throws RemoteException;

    void setRect(int fixSize, int forceSize) throws RemoteException;

    String getSongName() throws RemoteException;

    long getPosition() throws RemoteException;

    long getDuration() throws RemoteException;

    boolean checkPlayerState(IKGPlayerSessionListener iplaystateCallback, int minimumNumberOfErrors) throws RemoteException;

    long getTotal() throws RemoteException;

    long getLastModified() throws RemoteException;

    long getNow() throws RemoteException;

    boolean trySeekTo(int position) throws RemoteException;

    int compareIndex(int i_comparable_0, int i_comparable_1) throws RemoteException;

    void setCompleted(boolean isCompleted) throws RemoteException;

    int compareRange(long l_comparable_0, long l_comparable_1) throws RemoteException;

    int getPlayMode() throws RemoteException;

    String getSubtitle() throws RemoteException;

    String getTag() throws RemoteException;

    boolean isSleepMode() throws RemoteException;

    boolean isPreparing() throws RemoteException;

    long getBufferedPosition() throws RemoteException;

    boolean isBuffering() throws RemoteException;

    String getAlbumArtUrl() throws RemoteException;

    String getLyricsText() throws RemoteException;

    long getFileSize() throws RemoteException;

    void setScale(int iDisplayWidth) throws RemoteException;

    int getBitrate() throws RemoteException;

    void setTimeout(int timeout) throws RemoteException;

    boolean isPaused() throws RemoteException;

    boolean isStopped() throws RemoteException;

    void setMode(boolean bool) throws RemoteException;

    int getSampleRate() throws RemoteException;

    void setPriority(int nPriority) throws RemoteException;

    boolean isLoading() throws RemoteException;

    int getQueueSize() throws RemoteException;

    void setMax(int max_size) throws RemoteException;

    AudioInfo getAudioInfoByPath(String url) throws RemoteException;

    AudioInfo getAudioInfo() throws RemoteException;

    void setIndices(int[] list) throws RemoteException;

    String getArtistName() throws RemoteException;

    boolean isFavorite() throws RemoteException;

    boolean isOnline() throws RemoteException;

    boolean isAvailable() throws RemoteException;

    void setItemName(long itemId, String librarySettingFileName) throws RemoteException;

    void next() throws RemoteException;

    void setConnections(MusicConInfo[] connections) throws RemoteException;

    MusicConInfo getConnectionInfo2(String keywords) throws RemoteException;

    MusicConInfo[] getConnections() throws RemoteException;

    boolean checkConnections(MusicConInfo[] connections) throws RemoteException;

    boolean isPrivate() throws RemoteException;

    long getTimestamp() throws RemoteException;

    int deleteIds(long[] ids) throws RemoteException;

    int addPaths(String[] urls) throws RemoteException;

    void setUrl(String url) throws RemoteException;

    void previous() throws RemoteException;

    void resumePlayback() throws RemoteException;

    void startScan() throws RemoteException;

    void stopScan() throws RemoteException;

    void updateNotification() throws RemoteException;

    long getCreatedAt() throws RemoteException;

    void setHidden(boolean hidden) throws RemoteException;

    String getUrlBase() throws RemoteException;

    void skipAd() throws RemoteException;

    void reloadAll() throws RemoteException;

    boolean isLocked() throws RemoteException;

    void setSilent(boolean silent) throws RemoteException;

    boolean isRecording() throws RemoteException;

    int getRepeatCount() throws RemoteException;

    void toggleRepeat() throws RemoteException;

    void setBufferedSize(int mini_bufsize) throws RemoteException;

    int getPriority() throws RemoteException;

    /** The play mode saved before a temporary repeat-all; PlayQueue.INVALID_INDEX when none is saved. */
    int getLastPlayMode() throws RemoteException;

    void setIndexAt(int iIndex) throws RemoteException;

    void setLimit(int iselection) throws RemoteException;

    void setTag(String name) throws RemoteException;

    String getLanguage() throws RemoteException;

    void setRepeatFlag(boolean autoresume) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    int getStatus() throws RemoteException;

    String getPath2() throws RemoteException;

    KGMusicWrapper getCurrentTrack() throws RemoteException;

    void setRangeLong(long l_windowSettingIndex, long index) throws RemoteException;

    void clearErrors() throws RemoteException;

    /** Marks the app as exiting: songs fetched after this no longer go into the queue. */
    void setExitPending(boolean pending) throws RemoteException;

    void clearCache() throws RemoteException;

    void reset() throws RemoteException;

    boolean isSeekable() throws RemoteException;

    void saveState() throws RemoteException;

    void restoreState() throws RemoteException;

    void attachListener(PlayStateListener callback) throws RemoteException;

    void detachListener(PlayStateListener callback) throws RemoteException;

    void setSourceRange(String paramString, int paramInt1, int paramInt2) throws RemoteException;

    void playMusic(KGMusic paramKGMusic) throws RemoteException;

    void setComment(String paramString) throws RemoteException;

    boolean isFinished() throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean isPending() throws RemoteException;

    int getTimeoutSeconds() throws RemoteException;

    long getCount() throws RemoteException;

    int getMaxRetries() throws RemoteException;

    int getRetryCount() throws RemoteException;

    void onPause() throws RemoteException;

    void onStop() throws RemoteException;

    void onStart() throws RemoteException;

    void addFile(KGFile file) throws RemoteException;

    void setGravity(int position) throws RemoteException;

    boolean isKuqunMode() throws RemoteException;

    void setClickable(boolean paramBoolean) throws RemoteException;

    void setSummary(String paramString) throws RemoteException;

    void setMargin(int paramInt) throws RemoteException;

    void setPadding(int paramInt) throws RemoteException;

    void setOffset(int index, int tag) throws RemoteException;

    void setAuthor(String paramString) throws RemoteException;

    void unblock() throws RemoteException;

    void setTitleText(String paramString) throws RemoteException;

    void addListener(PlayStatusCallback paramPlayStatusCallback) throws RemoteException;

    boolean isBlocked() throws RemoteException;

    void resetCounters() throws RemoteException;

    void syncNow() throws RemoteException;

    void setLastModified(String paramString, long paramLong) throws RemoteException;

    void setVerbose(boolean paramBoolean) throws RemoteException;

    void resetRunnerSongCount() throws RemoteException;

    void commit() throws RemoteException;

    void cancelPending() throws RemoteException;

    boolean isSynced() throws RemoteException;

    void setEditable(boolean paramBoolean) throws RemoteException;

    boolean isQueueSaved() throws RemoteException;

    void setChecked(boolean paramBoolean) throws RemoteException;

    int getRunnerSongCount() throws RemoteException;

    void stopRunnerVoice() throws RemoteException;

    void setFlagWithCount(int paramInt1, boolean paramBoolean, int paramInt2) throws RemoteException;

    void setFlagAt(int paramInt, boolean paramBoolean) throws RemoteException;

    void stopRunnerVoiceLoop() throws RemoteException;

    void setName(String paramString) throws RemoteException;

    void playRunnerVoice(String[] paramArrayOfString) throws RemoteException;

    void addIndices(int[] paramArrayOfInt) throws RemoteException;

    long getElapsedTime() throws RemoteException;

    double getRunSpeed() throws RemoteException;

    int getSlot(int paramInt) throws RemoteException;

    int getRunnerCadence() throws RemoteException;

    int getRunnerDetectedSteps() throws RemoteException;

    void setOpaque(boolean paramBoolean) throws RemoteException;

    void enableDebug() throws RemoteException;

    int[] getSelectedIds() throws RemoteException;

    void setSelected(boolean paramBoolean) throws RemoteException;

    boolean isNetworkAvailable() throws RemoteException;

    void onError() throws RemoteException;

    void setRequired(boolean offline) throws RemoteException;

    void setKuqunVolume(int volume) throws RemoteException;

    boolean isOffline() throws RemoteException;

    void joinKuqunById(int kuqunId, KuqunPlayerCallback callback, String capitalId) throws RemoteException;

    /** Registers the kuqun player and joins the room by id, as PlaybackServiceUtil.startKuqunPlay asks. */
    void startKuqunPlay(int scene, KuqunPlayerManager player, String id) throws RemoteException;

    void joinKuqun(KuqunInfo roomInfo, KuqunPlayerCallback callback, String mCapitalId) throws RemoteException;

    void setQuality(KuqunQuality quality) throws RemoteException;

    void dismissAll() throws RemoteException;

    void addKuqunCallback(KuqunPlayerCallback callback) throws RemoteException;

    void removeKuqunCallback(KuqunPlayerCallback callback) throws RemoteException;

    void seekTo(int pos) throws RemoteException;

    int getPendingCount() throws RemoteException;

    void setSecondPlayerVolume(float volume) throws RemoteException;

    void registerNamedListener(int kuqunId, String capitalId, KuqunPlayerCallback callback) throws RemoteException;

    boolean checkKeyTimed(String key, String timeStr, long timeout) throws RemoteException;

    void setDescription(String str) throws RemoteException;

    void registerListener(int type, KuqunPlayerCallback callback) throws RemoteException;

    boolean isFlagSet(int flag) throws RemoteException;

    void setFocusable(boolean flag) throws RemoteException;

    boolean canJoinKuqun(KuqunInfo kuqunInfo) throws RemoteException;

    void setTimeoutMs(int timeoutMs) throws RemoteException;

    void setKey(String key) throws RemoteException;

    void setIcon(String icon) throws RemoteException;

    void setLevel(int level) throws RemoteException;

    void setNickname(String nickname) throws RemoteException;

    String getTitle() throws RemoteException;

    String getArtist() throws RemoteException;

    KGMusic getMusic() throws RemoteException;

    KGMusicFavWrapper getFavorite() throws RemoteException;

    KGMusicFavWrapper getFavoriteByName(String name) throws RemoteException;

    int getFavoriteCount() throws RemoteException;

    boolean isFavoriteSaved() throws RemoteException;

    boolean isFavoriteSynced() throws RemoteException;

    void setAutoClose(boolean autoClose) throws RemoteException;

    KGMusicWrapper[] getTrackList() throws RemoteException;

    KGMusicFavWrapper[] getFavoriteList() throws RemoteException;

    int getSize() throws RemoteException;

    int getIndex() throws RemoteException;

    void onChange() throws RemoteException;

    void onReset() throws RemoteException;

    void setAngle(int angle) throws RemoteException;

    boolean isIndexValid(int index) throws RemoteException;

    void setKuqunCallbackByName(String name, KuqunPlayerListener callback) throws RemoteException;

    void onComplete() throws RemoteException;

    void playMusicWith(KGMusic music, KuqunPlayerListener callback) throws RemoteException;

    void playFileWith(KGFile file, KuqunPlayerListener callback) throws RemoteException;

    void onLoad() throws RemoteException;

    void setRepeatMode(int repeatMode) throws RemoteException;

    void onUnload() throws RemoteException;

    boolean hasSubtitle(String name) throws RemoteException;

    boolean containsId(long id) throws RemoteException;

    boolean isFavouriteOnly() throws RemoteException;

    boolean isMarked() throws RemoteException;

    boolean isVipTrack() throws RemoteException;

    boolean isFreeTrial() throws RemoteException;

    boolean isDownloadable() throws RemoteException;

    String getTrackTitle() throws RemoteException;

    KGMusicWrapper getNextTrack() throws RemoteException;

    void setKuqunCallback(KuqunPlayerListener callback) throws RemoteException;

    void removeCallback(KuqunPlayerListener callback) throws RemoteException;

    void setKeyTime(String keys, long timeMillis) throws RemoteException;

    void setCallbackKuqun(KuqunPlayerListener callback) throws RemoteException;

    void setKuqunListener(KuqunPlayerListener callback) throws RemoteException;

    void setVolumeLevel(int level) throws RemoteException;

    boolean isLiked() throws RemoteException;

    boolean isExplicit() throws RemoteException;

    boolean isRemixed() throws RemoteException;

    boolean isInstrumental() throws RemoteException;

    boolean isMono() throws RemoteException;

    boolean isStereo() throws RemoteException;

    void setModeWithDelay(boolean enabled, int delay) throws RemoteException;

    void setBounds(int type, int volume) throws RemoteException;

    void setPosRange(int startPos, int endPos) throws RemoteException;

    void clearTrackState() throws RemoteException;

    void resetPlayhead() throws RemoteException;

    void flushCache() throws RemoteException;

    void rebuildIndex() throws RemoteException;

    void setSticky(boolean sticky) throws RemoteException;

    void setTagValue(int id, int keysValue, String obj) throws RemoteException;

    int insertItem(int first, int second, int third, String text) throws RemoteException;

    String formatItem(int type, String text) throws RemoteException;

    int findIndex(int type, String text) throws RemoteException;

    void addMusicWith(KGMusic music, KuqunPlayerListener conn) throws RemoteException;

    void addFileWith(KGFile file, KuqunPlayerListener conn) throws RemoteException;

    void setFlagForIndex(int poolIndex, boolean flag) throws RemoteException;

    boolean isSaved() throws RemoteException;

    boolean isCached() throws RemoteException;

    boolean isOpen() throws RemoteException;

    void setTransparent(boolean transparent) throws RemoteException;

    boolean isClosed() throws RemoteException;

    void setHasFocus(boolean hasFocus) throws RemoteException;

    boolean hasValue(String value) throws RemoteException;

    boolean isLocal() throws RemoteException;

    void setAutoPlay(boolean playOnPrepared) throws RemoteException;

    void setTagInfo(String audioPath, String title, int songId) throws RemoteException;

    void setRange(int howMany, int offset, int sampleRate) throws RemoteException;

    void writeChunk(int x, int y, byte[] fftData) throws RemoteException;

    void setEqualizerBands(int bandIndex, int gainLevel, float[] boost, float[] cut) throws RemoteException;

    void checkForUpdate() throws RemoteException;

    boolean isUpdateAvailable() throws RemoteException;

    void setShuffleEnabled(boolean enabled) throws RemoteException;

    /** The flag setShuffleEnabled sets (play was asked for while the queue was empty). */
    boolean isShuffleEnabled() throws RemoteException;

    /** Whether the queue plays in random order (play mode RANDOM). */
    boolean isQueueShuffled() throws RemoteException;

    /** Whether position is an index of the play queue. */
    boolean isPositionValid(int position) throws RemoteException;

    void setPlayModeValue(int enabled) throws RemoteException;

    void seekToIndex(int index) throws RemoteException;

    boolean isUpToDate() throws RemoteException;

    void setLooping(boolean looping) throws RemoteException;

    boolean isAutoPlay() throws RemoteException;

    void setActive(boolean active) throws RemoteException;

    boolean isHeadset() throws RemoteException;

    boolean isWifi() throws RemoteException;

    String getRegion() throws RemoteException;

    boolean isRadioPaused() throws RemoteException;

    void openDialog() throws RemoteException;

    void closeDialog() throws RemoteException;

    void showMessage() throws RemoteException;

    void onSeekComplete() throws RemoteException;

    void onBufferStart() throws RemoteException;

    void onBufferEnd() throws RemoteException;

    void setMuted(boolean visibility) throws RemoteException;

    void removeAt(int pos) throws RemoteException;

    void setTracksWithFlag(KGMusicWrapper[] wrappers, boolean auto) throws RemoteException;

    void enqueueItems(int mode, KGMusicWrapper[] wrappers, boolean auto) throws RemoteException;

    void setPlaylistWithFlag(KGMusicWrapper[] tracks, boolean flag) throws RemoteException;

    String encodeQueue(KGMusicWrapper[] wrappers, int pos, boolean flag, boolean flag1) throws RemoteException;

    String getEncoding() throws RemoteException;

    int[] getPlayOrder() throws RemoteException;

    void setWifiOnly(boolean isOnly) throws RemoteException;

    void clearPlayOrder() throws RemoteException;

    void addTask(UgcTask task) throws RemoteException;

    void setLongValue(long taskId) throws RemoteException;

    void setSeekTo(long taskId) throws RemoteException;

    void addIds(long[] taskIds) throws RemoteException;

    List<UgcTask> getTasksForPage(int type) throws RemoteException;

    void destroy() throws RemoteException;

    void setEntry(UgcCallback callback) throws RemoteException;

    void removeEntry(UgcCallback callback) throws RemoteException;

    void initialize() throws RemoteException;

    int getMode() throws RemoteException;

    KGMusicWrapper[] getTrackRange(int start, int end) throws RemoteException;

    boolean isTrackPlayable(KGMusicWrapper wrapper) throws RemoteException;

    boolean isShuffled() throws RemoteException;

    void setRetainQueue(boolean visible) throws RemoteException;

    boolean isRepeatOne() throws RemoteException;

    void setLocation(KGMaplocation maplocation) throws RemoteException;

    KGMaplocation getLocation() throws RemoteException;

    KGMaplocation getHomeLocation() throws RemoteException;

    List<KGMaplocation> getLocations() throws RemoteException;

    float getVolumeFloat() throws RemoteException;

    float getSpeed() throws RemoteException;

    void onPrepared() throws RemoteException;

    void onSeeked() throws RemoteException;

    void onRelease() throws RemoteException;

    void setNotificationEnabled(boolean auto) throws RemoteException;

    void setEnabledState(boolean isEnabled) throws RemoteException;

    void addListener(LocationListener2 listener) throws RemoteException;

    void removeListener(LocationListener2 listener) throws RemoteException;

    KGMusicWrapper[] getPlayedTracks() throws RemoteException;

    void addMusic(KGMusic music) throws RemoteException;

    void removeMusic(KGMusic music) throws RemoteException;

    void setLabel(int position, String name) throws RemoteException;

    void setTracks(KGMusicWrapper[] tracks) throws RemoteException;

    void setTrack(KGMusicWrapper track) throws RemoteException;

    boolean containsTrack(KGMusicWrapper track) throws RemoteException;

    long getCachedSize(String name, boolean visiable) throws RemoteException;

    void setQueuePosition(int pos) throws RemoteException;

    void setIds(int[] pqIds) throws RemoteException;

    PlayOptions getPlayOptions() throws RemoteException;

    void pausePlayback() throws RemoteException;

    void stopPlayback() throws RemoteException;

    boolean isPathValid(String path) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isSeeking() throws RemoteException;

    boolean isMeasuring() throws RemoteException;

    USBConnectionInfo getUsbConnection() throws RemoteException;

    /** Whether the sound goes out through a USB sound card (its connection is open). */
    boolean isUsbOutput() throws RemoteException;

    /** The id of the track playing now; -1 when none. */
    long getTrackId() throws RemoteException;

    /** How long the current song has played, pauses left out (ms). */
    long getPlayedTime() throws RemoteException;

    /** The current song's album id; -1 when nothing is current. */
    long getAlbumId() throws RemoteException;

    /** The bytes of the current file that are buffered: its size times the buffered share. */
    long getBufferedSize() throws RemoteException;

    /** The current song's name; "" when nothing is current. */
    String getPlayingTitle() throws RemoteException;

    long getStartTime() throws RemoteException;

    long getEndTime() throws RemoteException;

    int getRepeatMode() throws RemoteException;

    void setCacheSize(int size) throws RemoteException;

    void lockScreen() throws RemoteException;

    boolean isDlnaMode() throws RemoteException;

    boolean isDlnaConnected() throws RemoteException;

    void setDlnaMode(boolean enabled) throws RemoteException;

    boolean connectDlnaDevice(String deviceId) throws RemoteException;

    boolean switchDlnaPlayback(boolean enabled) throws RemoteException;

    boolean isDlnaPlaying() throws RemoteException;

    String getDlnaDeviceId() throws RemoteException;

    void setMusicVolume(float volume) throws RemoteException;

    void setDlnaVolume(int volume) throws RemoteException;

    boolean isDlnaAvailable() throws RemoteException;

    void seekDlna(int position) throws RemoteException;

    int getDlnaVolume() throws RemoteException;

    void setDlnaPlayMode(int mode) throws RemoteException;

    String getDlnaDeviceName() throws RemoteException;

    String getDlnaDeviceType() throws RemoteException;

    SSDPSearchInfo getDlnaSearchInfo() throws RemoteException;

    String sendDlnaRequest(String first, String second, String third) throws RemoteException;

    boolean disconnectDlnaDevice(String deviceId) throws RemoteException;

    boolean isFileServiceReady() throws RemoteException;

    boolean isPlayerEngineReady() throws RemoteException;

    void resetPlayback() throws RemoteException;

    void executePendingTask() throws RemoteException;

    void setChannel(Channel channel) throws RemoteException;

    boolean isChannelEnabled() throws RemoteException;

    void setChannelEnabled(boolean enabled) throws RemoteException;

    void refreshChannel() throws RemoteException;

    Channel getChannel() throws RemoteException;

    void setChannelMode(int mode) throws RemoteException;

    void startExtension() throws RemoteException;

    void stopExtension() throws RemoteException;

    void startRadio() throws RemoteException;

    void pauseRadio() throws RemoteException;

    void resumeRadio() throws RemoteException;

    void stopRadio() throws RemoteException;

    boolean isRadioPlaying() throws RemoteException;

    /** Whether the app shows its lock screen (the setting the service follows). */
    boolean isLockScreenEnabled() throws RemoteException;

    boolean isRadioBuffering() throws RemoteException;

    /** The radio player holds a prepared stream, playing or paused. */
    boolean isRadioPrepared() throws RemoteException;

    /** Moves the radio queue to its next or previous entry by play mode and plays it. */
    void playNextRadio() throws RemoteException;

    void playPreviousRadio() throws RemoteException;

    void setRadioMute(boolean mute) throws RemoteException;

    long getRadioPosition() throws RemoteException;

    long getRadioDuration() throws RemoteException;

    void seekRadio(long position) throws RemoteException;

    void setRadioVolume(float volume) throws RemoteException;

    void addRadioListener(PlayStateListener listener) throws RemoteException;

    void addMusicListener(PlayStateListener listener) throws RemoteException;

    void removeMusicListener(PlayStateListener listener) throws RemoteException;

    void removeRadioListener(PlayStateListener listener) throws RemoteException;

    long getCurrentRadioId() throws RemoteException;

    void setRadioPlayMode(int mode) throws RemoteException;

    void setRadioQuality(int quality) throws RemoteException;

    int getRadioPlayMode() throws RemoteException;

    void playRadioList(RadioEntry[] entrys, int index) throws RemoteException;

    RadioEntry getCurrentRadio() throws RemoteException;

    /** The name of the radio the FM player holds; "" when none. */
    String getRadioName() throws RemoteException;

    RadioEntry[] getRadioList() throws RemoteException;

    void clearRadioList() throws RemoteException;

    void applyRadioExtras(Bundle bundle) throws RemoteException;

    void playRadioById(String radioId, int index) throws RemoteException;

    boolean isSettingEnabled() throws RemoteException;

    boolean isDlnaSearching() throws RemoteException;

    boolean isDlnaReady() throws RemoteException;

    void startDlnaSearch(boolean waitForResult) throws RemoteException;

    boolean switchToLocalPlayer() throws RemoteException;

    int getQueueMode() throws RemoteException;

    void setQueueMode(int mode) throws RemoteException;

    /** The way a list was opened into the queue (playAll, a channel); not the play mode. */
    void setOpenType(int openType) throws RemoteException;

    void enterChannelMode() throws RemoteException;

    void exitChannelMode() throws RemoteException;

    void clearQueue() throws RemoteException;

    void stopDlnaSearch() throws RemoteException;

    void playRingtone(SimpleRingtone ringtone) throws RemoteException;

    void pauseRingtone() throws RemoteException;

    void resumeRingtone() throws RemoteException;

    void stopRingtone() throws RemoteException;

    void setRingtoneVolume(float volume) throws RemoteException;

    int getRingtonePosition() throws RemoteException;

    String getRingtonePath() throws RemoteException;

    void startRingtone() throws RemoteException;

    void releaseRingtone() throws RemoteException;

    boolean isCurrentRingtone(SimpleRingtone ringtone) throws RemoteException;

    boolean isRingtonePlaying() throws RemoteException;

    void addRingtoneListener(PlayStateListener listener) throws RemoteException;

    void removeRingtoneListener(PlayStateListener listener) throws RemoteException;

    void setKeepPlaying(boolean enabled) throws RemoteException;

    void updateSongInfo(long songId, String first, String second) throws RemoteException;

    void updateSongInfo(String first, String second) throws RemoteException;

    void updateSongInfo(String first, String second, int value) throws RemoteException;

    void updateSongFile(KGFile file) throws RemoteException;

    int getPlayState(boolean enabled) throws RemoteException;

    int getPlayState() throws RemoteException;

    void setSilentMode(boolean enabled) throws RemoteException;

    String resolveSongPath(String path) throws RemoteException;

    void startRunnerRadioService(boolean enabled, int mode) throws RemoteException;

    void stopRunnerRadioService() throws RemoteException;

    boolean isRunnerRunning() throws RemoteException;

    boolean isRunnerActive() throws RemoteException;

    /** Whether the user paused the run (setOpaque's pause). */
    boolean isRunnerPausedByUser() throws RemoteException;

    void resetQueue() throws RemoteException;

    void swapItems(int from, int to) throws RemoteException;

    /** Saves the whole play queue, which restoreQueue reloads. */
    void saveQueue() throws RemoteException;

    void restoreQueue() throws RemoteException;

    boolean hasError() throws RemoteException;

    boolean isPlayCompleted() throws RemoteException;

    void replaceQueueChunk(KGMusicWrapper[] wrappers, boolean last, boolean autoPlay) throws RemoteException;

    void stopRecord() throws RemoteException;

    void startShakeListening() throws RemoteException;

    void stopShakeListening() throws RemoteException;

    boolean isLoadingRadioMode() throws RemoteException;

    void startLoadingRadio() throws RemoteException;

    void stopLoadingRadio() throws RemoteException;

    /** Viper sound effect switches, one per EQ selection (0 3D, -1 bass boost, -8, -9 HiFi). */
    void setViper3dEnabled(boolean enabled) throws RemoteException;

    void setBassBoostEnabled(boolean enabled) throws RemoteException;

    boolean isBassBoostEnabled() throws RemoteException;

    void setEqualizerEnabled(boolean enabled) throws RemoteException;

    boolean isEqualizerEnabled() throws RemoteException;

    void setHiFiEnabled(boolean enabled) throws RemoteException;

    /** The EQ's bass boost, surround and channel balance (50 is the centre). */
    void setBassBoostLevel(int level) throws RemoteException;

    void setSurroundLevel(int level) throws RemoteException;

    void setChannelBalance(int balance) throws RemoteException;

    /** Pauses the music player through KGPlayerManager.pauseWithFlag. */
    void pauseSilently() throws RemoteException;

    /** Releases the music player; the disconnect path calls it after flush. */
    void releaseAll() throws RemoteException;

    /** The group player's listener that the service keeps; unregister drops it if it is the one kept. */
    void registerKuqunPlayer(KuqunPlayerManager player) throws RemoteException;

    void unregisterKuqunPlayer(KuqunPlayerManager player) throws RemoteException;

    /** The music player's audio session, 0 while it has none. */
    int getAudioSessionId() throws RemoteException;

    /** The playlist id the current song was queued from ("0" without one). */
    String getPlayListId() throws RemoteException;

    /** FM mode: the radio (owner 1) takes playback, or gives it back. */
    void setFmMode(boolean isOpen) throws RemoteException;

    /** The WYF sound effect switch, kept in the audio settings. */
    void setWyfEffectEnable(boolean enable) throws RemoteException;

    boolean isWyfEffectOn() throws RemoteException;

    /** The message of the last play error (the playerror broadcast's). */
    String getPlayErrorMessage() throws RemoteException;

    /** The current song's play type (its wrapper's playType). */
    void setCurSongPlayType(int playType) throws RemoteException;

    /** The current song's singer id, the one PlaybackServiceUtil.getSingerId reads. */
    void setSingerId(int singerId) throws RemoteException;

    /** The output track's audio format (NativeAudioTrack). */
    void setAudioFormat(int format) throws RemoteException;

    /** Whether the queue repeats as a whole (repeat mode REPEAT_ALL). */
    boolean isQueueLooped() throws RemoteException;

    /** The system's airplane mode switch. */
    boolean isAirplaneMode() throws RemoteException;

    /** The id of the kuqun the service joins (KuqunPrefs), "" without one. */
    String getKuqunId() throws RemoteException;

    /** Whether the current song plays in a high quality (HIGH or above, not the standard one). */
    boolean isHighQualityMode() throws RemoteException;

    void setNeedToStop(boolean needToStop) throws RemoteException;

    /** The list's play order set before a list opens, and the channel position in channel mode. */
    void setListIndex(int index) throws RemoteException;

    void setChannelIndex(int index) throws RemoteException;

    void setPauseState(boolean isPause) throws RemoteException;

    boolean hasPushQueue() throws RemoteException;

    long getPushQueuePosition() throws RemoteException;

    String getStatusText() throws RemoteException;

    void refreshState() throws RemoteException;

    /** Sets the EQ's stored effects on the engine again. */
    void resetEffects() throws RemoteException;

    void setOutputFormat(int mime) throws RemoteException;

    void setDecodeFormat(int mime) throws RemoteException;

    /** Whether an output format is fixed (setOutputFormat set one); the song info then keeps the file's own format. */
    boolean isFormatLocked() throws RemoteException;

    void startStatistics() throws RemoteException;

    void stopStatistics() throws RemoteException;

    void reportProgress(long seconds, long progress) throws RemoteException;

    void startVisualizer() throws RemoteException;

    void stopVisualizer() throws RemoteException;

    boolean isVisualizerRunning() throws RemoteException;

    void startRecognizer() throws RemoteException;

    void stopRecognizer() throws RemoteException;

    boolean isRecognizerRunning() throws RemoteException;

    void setFrontCamera(boolean isFrontCamera) throws RemoteException;

    /** Whether a local or listen-cache file of the song with this hash is on disk. */
    boolean isCached(String hash) throws RemoteException;

    boolean setDriverMode(boolean driverMode) throws RemoteException;

    void setSurroundEnabled(boolean enabled) throws RemoteException;

    boolean isSurroundEnabled() throws RemoteException;

    void setAutoStart(boolean startup) throws RemoteException;

    void setFloatViewVisible(boolean show) throws RemoteException;

    /** Sends the queued statistics now. */
    void flushStat() throws RemoteException;

    void setAccompanyEnabled(boolean enable) throws RemoteException;

    void setPitch(int pitch) throws RemoteException;

    void setChorusEnabled(boolean enable) throws RemoteException;

    boolean isGridSupported() throws RemoteException;

    /** 1 while the sound goes to a DLNA device, else 0. */
    int getDlnaState() throws RemoteException;

    void reportDuration(long beginTime, String durationTime, String endTime) throws RemoteException;

    void reportSongSwitch(String lastSongName, String currentSongName) throws RemoteException;

    void reportVersion(String version, String versionId, int status) throws RemoteException;

    boolean isInterrupted() throws RemoteException;

    void startLyricBatchDownload(boolean isForegroundThread) throws RemoteException;

    void setLyricDownloadPaused(boolean pause) throws RemoteException;

    void setPreloadPaused(boolean pause) throws RemoteException;

    void fetchBluetoothMac() throws RemoteException;

    void pushLatestSongToWearable() throws RemoteException;

    boolean isWearSyncEnabled() throws RemoteException;

    void setUsbFloatShare(boolean show) throws RemoteException;

    void performAction(int action) throws RemoteException;

    /** Resets the recorder that setLastModified (putLong) starts. */
    void clearValues() throws RemoteException;

    /** Whether the recorder's recording is finished. */
    boolean hasValues() throws RemoteException;

    void closeKuqunModule() throws RemoteException;

    void restartApp() throws RemoteException;

    void stopInterrupt() throws RemoteException;

    int getSpdifState() throws RemoteException;

    int getKuqunState() throws RemoteException;

    void reportKuqunCost(int costTime, KuqunPlayerManager player) throws RemoteException;

    void setKuqunProtect(int protect) throws RemoteException;

    void setEchoFilter(String owner) throws RemoteException;

    void setRepeatFilter(String repeat) throws RemoteException;

    int getKuqunRole() throws RemoteException;

    boolean isKuqunLive() throws RemoteException;

    void startKuqunRecord() throws RemoteException;

    void stopKuqunRecord() throws RemoteException;

    boolean isKuqunSongType(int songType) throws RemoteException;

    void playKuqunExpand(String expand, KuqunPlayerCallback2 callback) throws RemoteException;

    void stopKuqunExpand() throws RemoteException;

    void pauseKuqunMusic() throws RemoteException;

    void resumeKuqunMusic() throws RemoteException;

    boolean isKuqunMicOn() throws RemoteException;

    boolean isKuqunSpeakerOn() throws RemoteException;

    boolean isKuqunMuted() throws RemoteException;

    boolean isKuqunConnected() throws RemoteException;

    String getKuqunStreamUrl() throws RemoteException;

    boolean isKuqunQueueReady() throws RemoteException;

    /** The queue lock that lockPosition sets; a locked queue is not editable. */
    boolean isQueueLocked() throws RemoteException;

    boolean isQueueEditable() throws RemoteException;

    /** Whether syncQueueState has saved the queue. */
    boolean isQueueSynced() throws RemoteException;

    void lockPosition(boolean lock, int position) throws RemoteException;

    void syncQueueState() throws RemoteException;

    void updateDuration(int position, String duration) throws RemoteException;

    long startShakeSearch(String source, boolean isShake) throws RemoteException;

    boolean isUsbSupported() throws RemoteException;

    void setUsbOk(boolean ok) throws RemoteException;

    void setUsbPositions(int[] positions) throws RemoteException;

    /** The kuqun room's favourite-list state (the plug-in's). */
    boolean isFavLocked() throws RemoteException;

    boolean isFavEnabled() throws RemoteException;

    boolean isFavSupported() throws RemoteException;

    boolean isFavAt(int index) throws RemoteException;

    void resetFavList() throws RemoteException;

    void clearFavList() throws RemoteException;

    /** The run's distance in metres (RunnerManager). */
    double getRunDistance() throws RemoteException;

    /** The kuqun room's cover image URL; "" while no room is joined. */
    String getKuqunImageUrl() throws RemoteException;

    /** How the kuqun room was entered (the radio page's entry type); 0 while no room is joined. */
    int getKuqunEntryType() throws RemoteException;

    boolean isKuqunLoading() throws RemoteException;

    /** The kuqun room that plays now; null while no room is joined. */
    KuqunInfo getCurKuqunInfo() throws RemoteException;

    void startKuqun() throws RemoteException;

    void prepareKuqun() throws RemoteException;

    void refreshKuqunUi() throws RemoteException;

    void clearKuqun() throws RemoteException;

    /** Pauses (true) or resumes the kuqun room's sound for the given reason code. */
    void setSortOrder(boolean pause, int reason) throws RemoteException;

    /** Kuqun room calls addressed by the room id (getEqPreset) with an action code. */
    void moveQueueItem(int kuqunId, int action) throws RemoteException;

    void setQueueItem(int kuqunId, int action) throws RemoteException;

    void setKuqunPlayerIndex(int kuqunId, KuqunPlayerManager player) throws RemoteException;

    /** The kuqun room's record state (5 slows the room's playback instead of lowering it). */
    int getRecordTime() throws RemoteException;

    /** Whether the kuqun room forbids this listener to start play. */
    boolean isPlayDisabled() throws RemoteException;

    /** Kuqun room state around a recording (RecordManager): its main player plays. */
    boolean isMainPlayerActive() throws RemoteException;

    /** The room's queue is to be taken up again once the recording ends. */
    boolean needRestoreQueueAfterRecord() throws RemoteException;

    /** The room's volume was lowered for the recording. */
    boolean isVolumePausedByRecord() throws RemoteException;

    /** The room keeps playing while the recording runs. */
    boolean isKeepPlayingDuringRecord() throws RemoteException;

    /** Whether previous/next are refused (while kuqun plays). */
    boolean isSwitchSongDisabled() throws RemoteException;

    /** Running radio: true for a manual BPM, false for the automatic one. */
    void setRunnerRadioMode(boolean manual) throws RemoteException;

    /** Personal FM's 30-second (climax) mode is on or off for the queue it plays. */
    void setClimaxMode(boolean on) throws RemoteException;

    /** The FM channel id the queue now playing was started from. */
    void setPlayFrom(long channelId) throws RemoteException;

    /** Drops the FM play state: 30-second mode off, no channel id, no control infos. */
    void resetPlayState() throws RemoteException;

    /** A VIP sound effect (viper modes -3 and -8) is the one switched on. */
    void setVipEffect(boolean vip) throws RemoteException;

    /** Stops the running sound effect: the parameters handed to the engine are dropped. */
    void stopAudioEffect() throws RemoteException;

    /** The 3D rotate effect's speed. */
    void setEffectStrength(int strength) throws RemoteException;

    abstract class Stub extends Binder implements IKugouPlaybackService {
        private static final String DESCRIPTOR = "com.zaltatro.framework.service.IKugouPlaybackService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the stub behind the binder, or null for a null binder or one that belongs to
         * another process.
         */
        public static IKugouPlaybackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IKugouPlaybackService) {
                return (IKugouPlaybackService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
