package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;

/**
 * Entity that holds and hands back its fields.
 */
public class DownloadTask implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private int state;
    private int status;
    private int moduleType;
    private int fileType;
    private int quality;
    private String downloadKey;
    private int taskType;
    private boolean canceled;
    private long mvId;
    private long fileId;
    private int downloadType;
    private int sourceType;
    private String downloadSourceDetail;
    private String musicHash;
    private String downloadSongType;
    private int feeState;
    private String downloadSource;
    private long songEntityId;
    private String fileName;
    private long downloadSize;
    private long fileSize;
    private int downloadState;
    private int downloadMode;
    private long addTime;
    private long songId;
    private boolean cover;
    private String module;
    private int statusCode;
    private String feeAlbumId;
    private String sourceHash;
    private int errorCode;
    private String trackName;
    private String artistName;
    private String displayName;
    private String mvHash;
    private String sourceId;
    private String extName;
    private String hash;
    private long totalSize;
    private long downloadedSize;
    private String storagePath;
    private String mimeType;
    private int speed;
    private long musicId;
    private int source;
    private long taskId;
    private long downloadId;
    private MusicTransParamUtils.MusicTransParamHolder transInfo;
    private String downloadTag;
    private String extraParams;
    private KGMusic music;
    private int qualityInfo;
    private int hashValue;
    private String songName;
    private String singerName;
    private MusicTransParamUtils.MusicTransParamHolder extraInfo;
    private long downloadedBytes;
    private int virtualProgress;
    private String url;
    private String taskKey;
    private boolean locked;
    private int feeType;
    private long kgFileId;
    private long mixId;
    private String trackKey;
    private long downloadTime;
    private int startOffset;
    private int offset;
    private String content;
    private int authType;
    private int feeFlag;
    private String category;
    private int id;

    public long getFileId() {
        return fileId;
    }

    public int getQuality() {
        return quality;
    }

    public long getSongId() {
        return songId;
    }

    public int getStatus() {
        return status;
    }

    /** The task's key: its download key, the one column that the task table finds it by. */
    public String getKey() {
        return downloadKey;
    }

    /** The song's row id (songid), under each of its names. */
    public long getMusicId() {
        return songId;
    }

    public int getFeeState() {
        return feeState;
    }

    /** The task's type (downloadmode; the fee tasks' 1 to 9), under each of its names. */
    public int getTaskType() {
        return downloadMode;
    }

    public int getSource() {
        return source;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getHash() {
        return hash;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public int getState() {
        return state;
    }

    public long getMvId() {
        return mvId;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public MusicTransParamUtils.MusicTransParamHolder getTransInfo() {
        return transInfo;
    }

    public String getDownloadTag() {
        return downloadTag;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public KGMusic getMusic() {
        return music;
    }

    public String getDownloadSource() {
        return downloadSource;
    }

    public int getQualityInfo() {
        return qualityInfo;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getHashValue() {
        return hashValue;
    }

    /** The song's name: the DAO fills it as the track name. */
    public String getSongName() {
        return trackName;
    }

    /** The singer's name: the DAO fills it as the artist name. */
    public String getSingerName() {
        return artistName;
    }

    /** The file key of a download task is its download key. */
    public String getFileKey() {
        return downloadKey;
    }

    public MusicTransParamUtils.MusicTransParamHolder getExtraInfo() {
        return extraInfo;
    }

    public int getSpeed() {
        return speed;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public int getVirtualProgress() {
        return virtualProgress;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getFileType() {
        return fileType;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int value) {
        this.feeType = value;
    }

    public long getKgFileId() {
        return kgFileId;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public boolean isCover() {
        return cover;
    }

    public String getModule() {
        return module;
    }

    public String getFeeAlbumId() {
        return feeAlbumId;
    }

    public String getSourceHash() {
        return sourceHash;
    }

    public long getMixId() {
        return mixId;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getSongEntityId() {
        return songId;
    }

    public String getTrackKey() {
        return trackKey;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getOffset() {
        return offset;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadSongType() {
        return downloadSongType;
    }

    public int getAuthType() {
        return authType;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFeeFlag() {
        return feeFlag;
    }

    public String getCategory() {
        return category;
    }

    public int getId() {
        return id;
    }

    public void setState(int value) {
        this.state = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setModuleType(int value) {
        this.moduleType = value;
    }

    public void setFileType(int value) {
        this.fileType = value;
    }

    public void setQuality(int value) {
        this.quality = value;
    }

    public void setDownloadKey(String value) {
        this.downloadKey = value;
    }

    public void setTaskType(int value) {
        this.downloadMode = value;
    }

    public void setCanceled(boolean value) {
        this.canceled = value;
    }

    public void setMvId(long value) {
        this.mvId = value;
    }

    public void setFileId(long value) {
        this.fileId = value;
    }

    public void setDownloadType(int value) {
        this.downloadType = value;
    }

    public void setSourceType(int value) {
        this.sourceType = value;
    }

    public void setDownloadSourceDetail(String value) {
        this.downloadSourceDetail = value;
    }

    public void setMusicHash(String value) {
        this.musicHash = value;
    }

    public void setDownloadSongType(String value) {
        this.downloadSongType = value;
    }

    public void setFeeState(int value) {
        this.feeState = value;
    }

    public void setDownloadSource(String value) {
        this.downloadSource = value;
    }

    public void setSongEntityId(long value) {
        this.songId = value;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public void setDownloadSize(long value) {
        this.downloadSize = value;
    }

    public void setFileSize(long value) {
        this.fileSize = value;
    }

    public void setExtraParams(String value) {
        this.extraParams = value;
    }

    public void setMixId(long value) {
        this.mixId = value;
    }

    public void setDownloadState(int value) {
        this.downloadState = value;
    }

    public void setDownloadMode(int value) {
        this.downloadMode = value;
    }

    public void setAddTime(long value) {
        this.addTime = value;
    }

    public void setSongId(long value) {
        this.songId = value;
    }

    public void setCover(boolean value) {
        this.cover = value;
    }

    public void setModule(String value) {
        this.module = value;
    }

    public void setStatusCode(int value) {
        this.statusCode = value;
    }

    public void setFeeAlbumId(String value) {
        this.feeAlbumId = value;
    }

    public void setSourceHash(String value) {
        this.sourceHash = value;
    }

    public void setErrorCode(int value) {
        this.errorCode = value;
    }

    public void setTrackName(String value) {
        this.trackName = value;
    }

    public void setArtistName(String value) {
        this.artistName = value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setMvHash(String value) {
        this.mvHash = value;
    }

    public void setSourceId(String value) {
        this.sourceId = value;
    }

    public void setFileKey(String value) {
        this.downloadKey = value;
    }

    public void setExtName(String value) {
        this.extName = value;
    }

    public void setHash(String value) {
        this.hash = value;
    }

    public void setTotalSize(long value) {
        this.totalSize = value;
    }

    public void setDownloadedSize(long value) {
        this.downloadedSize = value;
    }

    public void setStoragePath(String value) {
        this.storagePath = value;
    }

    public void setMimeType(String value) {
        this.mimeType = value;
    }

    public void setSpeed(int value) {
        this.speed = value;
    }

    public DownloadTask() {
    }

    protected DownloadTask(Parcel in) {
        state = in.readInt();
        status = in.readInt();
        moduleType = in.readInt();
        fileType = in.readInt();
        quality = in.readInt();
        downloadKey = in.readString();
        taskType = in.readInt();
        canceled = in.readInt() != 0;
        mvId = in.readLong();
        fileId = in.readLong();
        downloadType = in.readInt();
        sourceType = in.readInt();
        downloadSourceDetail = in.readString();
        musicHash = in.readString();
        downloadSongType = in.readString();
        feeState = in.readInt();
        downloadSource = in.readString();
        songEntityId = in.readLong();
        fileName = in.readString();
        downloadSize = in.readLong();
        fileSize = in.readLong();
        downloadState = in.readInt();
        downloadMode = in.readInt();
        addTime = in.readLong();
        songId = in.readLong();
        cover = in.readInt() != 0;
        module = in.readString();
        statusCode = in.readInt();
        feeAlbumId = in.readString();
        sourceHash = in.readString();
        errorCode = in.readInt();
        trackName = in.readString();
        artistName = in.readString();
        displayName = in.readString();
        mvHash = in.readString();
        sourceId = in.readString();
        extName = in.readString();
        hash = in.readString();
        totalSize = in.readLong();
        downloadedSize = in.readLong();
        storagePath = in.readString();
        mimeType = in.readString();
        speed = in.readInt();
        musicId = in.readLong();
        source = in.readInt();
        taskId = in.readLong();
        downloadId = in.readLong();
        transInfo = (MusicTransParamUtils.MusicTransParamHolder) in.readValue(DownloadTask.class.getClassLoader());
        downloadTag = in.readString();
        extraParams = in.readString();
        music = (KGMusic) in.readValue(DownloadTask.class.getClassLoader());
        qualityInfo = in.readInt();
        hashValue = in.readInt();
        songName = in.readString();
        singerName = in.readString();
        extraInfo = (MusicTransParamUtils.MusicTransParamHolder) in.readValue(DownloadTask.class.getClassLoader());
        downloadedBytes = in.readLong();
        virtualProgress = in.readInt();
        url = in.readString();
        taskKey = in.readString();
        locked = in.readInt() != 0;
        feeType = in.readInt();
        kgFileId = in.readLong();
        mixId = in.readLong();
        trackKey = in.readString();
        downloadTime = in.readLong();
        startOffset = in.readInt();
        offset = in.readInt();
        content = in.readString();
        authType = in.readInt();
        feeFlag = in.readInt();
        category = in.readString();
        id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeInt(status);
        dest.writeInt(moduleType);
        dest.writeInt(fileType);
        dest.writeInt(quality);
        dest.writeString(downloadKey);
        dest.writeInt(taskType);
        dest.writeInt(canceled ? 1 : 0);
        dest.writeLong(mvId);
        dest.writeLong(fileId);
        dest.writeInt(downloadType);
        dest.writeInt(sourceType);
        dest.writeString(downloadSourceDetail);
        dest.writeString(musicHash);
        dest.writeString(downloadSongType);
        dest.writeInt(feeState);
        dest.writeString(downloadSource);
        dest.writeLong(songEntityId);
        dest.writeString(fileName);
        dest.writeLong(downloadSize);
        dest.writeLong(fileSize);
        dest.writeInt(downloadState);
        dest.writeInt(downloadMode);
        dest.writeLong(addTime);
        dest.writeLong(songId);
        dest.writeInt(cover ? 1 : 0);
        dest.writeString(module);
        dest.writeInt(statusCode);
        dest.writeString(feeAlbumId);
        dest.writeString(sourceHash);
        dest.writeInt(errorCode);
        dest.writeString(trackName);
        dest.writeString(artistName);
        dest.writeString(displayName);
        dest.writeString(mvHash);
        dest.writeString(sourceId);
        dest.writeString(extName);
        dest.writeString(hash);
        dest.writeLong(totalSize);
        dest.writeLong(downloadedSize);
        dest.writeString(storagePath);
        dest.writeString(mimeType);
        dest.writeInt(speed);
        dest.writeLong(musicId);
        dest.writeInt(source);
        dest.writeLong(taskId);
        dest.writeLong(downloadId);
        dest.writeValue(transInfo);
        dest.writeString(downloadTag);
        dest.writeString(extraParams);
        dest.writeValue(music);
        dest.writeInt(qualityInfo);
        dest.writeInt(hashValue);
        dest.writeString(songName);
        dest.writeString(singerName);
        dest.writeValue(extraInfo);
        dest.writeLong(downloadedBytes);
        dest.writeInt(virtualProgress);
        dest.writeString(url);
        dest.writeString(taskKey);
        dest.writeInt(locked ? 1 : 0);
        dest.writeInt(feeType);
        dest.writeLong(kgFileId);
        dest.writeLong(mixId);
        dest.writeString(trackKey);
        dest.writeLong(downloadTime);
        dest.writeInt(startOffset);
        dest.writeInt(offset);
        dest.writeString(content);
        dest.writeInt(authType);
        dest.writeInt(feeFlag);
        dest.writeString(category);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
}
