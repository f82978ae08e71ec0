/*
 * Copies the fields an upload needs out of a song once, at construction, while getPayload still
 * returns the song itself. The type picks the reader: 1 reads a LocalMusic, 2 reads a KGMusic, and
 * any other type leaves the fields at their defaults, including quality and syncTime of -1.
 * MusicCloudDataManager.createTask and UploadTask.bindTaskInfo read these values back, and
 * buildUploadKey turns lossless and the upload token into an auto-backup JSON string.
 */
package com.zaltatro.android.musiccloud.upload;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.utils.FileUtils;

public class MusicCloudTaskInfo {
    private Object payload;
    private String coverUrl;
    private String hash;
    private long fileSize;
    private int bitrate;
    private long duration;
    private String fileExt;
    private long sampleRate;
    private long createTime;
    private String hashValue;
    private long musicId;
    private String localPath;
    private long totalBytes;
    /**
     * A LocalMusic without a local file keeps -1; online songs always get the high-quality code.
     */
    private int quality = -1;
    private String mime;
    private String extra;
    private boolean lossless;
    private long offset;
    private String uploadToken;
    private String url;
    /**
     * 1 for a LocalMusic payload, 2 for a KGMusic payload.
     */
    public int type;
    /**
     * Not set in this class; createTask starts a type 1 task at uploadStatus 3 when this is 5.
     */
    public int code;
    /** Blocks already sent, for an upload that resumes (a MusicCloudUploadFile payload). */
    private int uploadedBlocks;
    /** The payload's cloud sync time; -1 when it has none. */
    private long syncTime = -1;

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getOffset() {
        return this.offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * The payload must fit the type or initFromSource throws: ClassCastException for the wrong
     * class, NullPointerException for null with type 1 or 2.
     */
    public MusicCloudTaskInfo(int type, Object payload) {
        this.type = type;
        this.payload = payload;
        initFromSource();
    }

    /**
     * The inverse of what createTaskInfo reads: uploadToken becomes playListId and lossless
     * becomes autoBackup.
     */
    public String buildUploadKey() {
        MusicCloudUploadFile.AutoBackupConfig config = new MusicCloudUploadFile.AutoBackupConfig();
        config.playListId = this.uploadToken;
        config.autoBackup = this.lossless;
        return MusicCloudUploadFile.toJson(config);
    }

    private void initFromSource() {
        if (this.type == 1) {
            LocalMusic music = (LocalMusic) this.payload;
            fillFromLocalMusic(music);
        } else if (this.type == 2) {
            KGMusic music = (KGMusic) this.payload;
            fillFromOnlineMusic(music);
        }
    }

    /**
     * Online songs always get mime mp3 and the high-quality code whatever the file, and coverUrl
     * repeats the hash value. Cloud files supply totalBytes from their size plus a sync time, and
     * upload files also supply their sent blocks; other songs use getTotalBytes and keep syncTime
     * -1. Duration and localPath stay unset.
     */
    private void fillFromOnlineMusic(KGMusic music) {
        this.hash = music.getHash();
        this.fileSize = music.getFileSize();
        this.bitrate = music.getBitrate();
        this.fileExt = music.getFileName();
        this.quality = AudioQuality.QUALITY_HIGH.getCode();
        this.musicId = music.getMusicId();
        this.sampleRate = music.getSampleRate();
        this.hashValue = music.getHashValue();
        this.coverUrl = music.getHashValue();
        if (music instanceof MusicCloudFile) {
            this.totalBytes = ((MusicCloudFile) music).getSize();
            this.syncTime = ((MusicCloudFile) music).getSyncTime();
            if (music instanceof MusicCloudUploadFile) {
                this.uploadedBlocks = ((MusicCloudUploadFile) music).getUploadedBlocks();
            }
        } else {
            this.totalBytes = music.getTotalBytes();
        }
        this.createTime = music.getCreateTime();
        this.mime = "mp3";
        this.extra = music.getExtra();
    }

    /**
     * The mime is the path's extension and stays null for an empty path. Quality and coverUrl (the
     * local file's hash) are filled only when a local file is attached.
     */
    private void fillFromLocalMusic(LocalMusic music) {
        this.localPath = music.getFilePath();
        if (!TextUtils.isEmpty(this.localPath)) {
            this.mime = FileUtils.getExtension(this.localPath);
        }
        this.totalBytes = music.getTotalBytes();
        this.hash = music.getHash();
        this.fileSize = music.getFileSize();
        this.bitrate = music.getBitrate();
        this.fileExt = music.getFileName();
        this.duration = music.getDuration();
        if (music.getLocalFile() != null) {
            this.quality = music.getLocalFile().getQuality();
        }
        this.sampleRate = music.getSampleRate();
        this.createTime = music.getCreateTime();
        if (music.getLocalFile() != null) {
            this.coverUrl = music.getLocalFile().getFileHash();
        }
        this.musicId = music.getMusicId();
        this.extra = music.getExtra();
        this.syncTime = music.getSyncTime();
    }

    public int getUploadedBlocks() {
        return uploadedBlocks;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public int getType() {
        return this.type;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getHash() {
        return this.hash;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public String getFileExt() {
        return this.fileExt;
    }

    public int getQuality() {
        return this.quality;
    }

    public long getSampleRate() {
        return this.sampleRate;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public Object getPayload() {
        return this.payload;
    }

    public String getHashValue() {
        return this.hashValue;
    }

    public long getMusicId() {
        return this.musicId;
    }

    public void setLossless(boolean lossless) {
        this.lossless = lossless;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getMime() {
        return this.mime;
    }

    public String getExtra() {
        return this.extra;
    }
}
