/*
 * Holds the details of one song play as a mutable bean with identity, file, timing, quality, retry
 * and reporting fields, each reached through plain getters and setters. Most fields start at Java
 * defaults. The exceptions are playMode, which starts at RANDOM, queueIndex at -1, repeatMode at 1
 * and retryState at -2, so a caller reading a field that was never set gets those values. Only
 * getSource adds behavior beyond storage, and only setCreatedAt returns the record for chaining.
 */
package com.zaltatro.framework.statistics.easytrace.entity;

import android.text.TextUtils;

import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.utils.DebugLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 播放记录
 */
public class PlaybackRecord {
    private String sourceId;
    private String songName;
    private int index;
    private long duration;
    private long endTime;
    private int errorCode;
    /**
     * Defaults to RANDOM, so a record whose mode was never set reports random play rather than
     * null.
     */
    private PlayMode playMode = PlayMode.RANDOM;
    private int playCount;
    private long lastPlayed;
    private boolean local;
    private String source;
    private String coverUrl;

    //播放列表里的索引
    private int queueIndex = -1;
    //文件大小
    private long fileSize;
    //文件hash
    private String fileHash;
    private int sampleRate;
    /**
     * Stays false until a caller sets it; nothing in this class changes it on its own.
     */
    private boolean prepared;
    //歌曲ID
    private String trackId;
    //播放循环模式，缺省值1
    private int repeatMode = 1;
    //暂停时间
    private long pauseTime;
    //拖动时间
    private long seekTime;
    //缓冲时间
    private long bufferTime;
    //是否下载完成
    private boolean downloaded;

    //加载完毕时间
    private long loadTime;

    //播放的歌曲url
    private String playUrl;


    private String extension;

    private long createdAt;
    private long updatedAt;
    private long startTime;
    private int mediaType;

    /**
     * Starts at -2 rather than 0, so a record whose retry state was never set can be told apart
     * from one explicitly set to 0.
     */
    private int retryState = -2;

    /**
     * Kept separate from fileHash; the two have their own setters and are never copied into each
     * other here.
     */
    private String hashKey;

    private boolean fromCache;

    private boolean isRepeat;

    /**
     * Defaults to 0, and whatever int a caller passes is kept as it is.
     */
    private int quality;

    private String albumTag;

    private int retryCount;

    /**
     * Stored alongside playUrl; this class never fills one from the other, so the caller must set
     * both.
     */
    private String originalUrl;

    private boolean isSkipped;

    //是否自动播放
    private boolean autoPlay;
    /** Whether the user started this play (not the queue moving on). */
    private boolean activePlay;
    /** The reporting flag in effect when the record was made. */
    private boolean enabled;
    /** The song's display name. */
    private String displayName;
    /** Where the file came from (-1 library, -2 local encrypted, otherwise the song's own origin type or the EQ preset for source type 8). */
    private int originType;
    /** When the record was made, in milliseconds. */
    private long timestamp;
    /** How long the song played, in seconds; never negative. */
    private long seconds;
    /** Where playback started, in milliseconds. */
    private int startPosition;
    /** The tag of the page or list the play came from. */
    private String sourceTag;
    /** The song's extra info flags. */
    private int extraInfo;


    /**
     * Defaults to false and is separate from activePlay, which has its own setter, so the two
     * flags can be set independently.
     */
    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    /**
     * index is separate from queueIndex and starts at 0 rather than -1.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns RANDOM unless a caller has set another mode; passing null to setPlayMode makes this
     * return null.
     */
    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * When debug logging is on and the source is non-empty, every read writes the value to the log
     * at error level; a null or empty source is returned without logging.
     */
    public String getSource() {
        if(!TextUtils.isEmpty(source)) {
            if(DebugLog.enabled){
                DebugLog.error("PlaybackRecord", "getSoruce --> " + source);
            }
        }
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Returns -1 until setQueueIndex is called, so -1 means no position was recorded and 0 is a
     * real first slot.
     */
    public int getQueueIndex() {
        return queueIndex;
    }

    public void setQueueIndex(int queueIndex) {
        this.queueIndex = queueIndex;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setTrackId(String id) {
        trackId = id;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public long getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public long getBufferTime() {
        return bufferTime;
    }

    public void setBufferTime(long bufferTime) {
        this.bufferTime = bufferTime;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Unlike every other setter here, this returns the record itself, allowing new
     * PlaybackRecord().setCreatedAt(t).setUpdatedAt(t); the chain ends there because setUpdatedAt
     * returns void.
     */
    public PlaybackRecord setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * startTime and endTime are stored independently, and nothing here derives a play length from
     * them, so the caller must keep them consistent.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getRetryState() {
        return retryState;
    }

    public void setRetryState(int state) {
        this.retryState = state;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }


    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    /**
     * Returns the field written by setRepeat; because the getter and the field are both named
     * isRepeat, the bean property is "repeat".
     */
    public boolean isRepeat() {
        return isRepeat;
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getAlbumTag() {
        return albumTag;
    }

    public void setAlbumTag(String albumTag) {
        this.albumTag = albumTag;
    }

    /**
     * With source retention the annotation itself is dropped at compile time, while its two int
     * constants, 0 and 1, stay compile-time constants that callers read as
     * PlaybackRecord.dataSourceFrom.dataDefault and PlaybackRecord.dataSourceFrom.dataFromKPI.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface dataSourceFrom {
        int dataDefault = 0;

        int dataFromKPI = 1;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    /**
     * Follows the same naming as isRepeat: setSkipped writes the isSkipped field, so the bean
     * property is "skipped".
     */
    public boolean isSkipped() {
        return isSkipped;
    }

    public void setSkipped(boolean skipped) {
        isSkipped = skipped;
    }
    public void setActivePlay(boolean activePlay) {
        this.activePlay = activePlay;
    }

    /**
     * The flag is a primitive copy, so later changes to any outside reporting flag do not reach
     * this record unless setEnabled is called again.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setOriginType(int originType) {
        this.originType = originType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Independent of createdAt, startTime and endTime; setting one does not update the others.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setExtraInfo(int extraInfo) {
        this.extraInfo = extraInfo;
    }
}
