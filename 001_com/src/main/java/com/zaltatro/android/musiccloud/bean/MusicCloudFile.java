package com.zaltatro.android.musiccloud.bean;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;

/**
 * Cloud drive track entry. sourceType is 1 only when built from a LocalMusic, otherwise 0.
 */
public class MusicCloudFile extends KGMusicForUI {

    private String localPath;
    private String hash;
    private String remark;

    private String cloudPath;
    private String fileName;

    /** The disk folder and file key of the disk upload record the file is uploaded from. */
    private String cloudDir;
    private String fileKey;

    public void setCloudDir(String cloudDir) {
        this.cloudDir = cloudDir;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    private long retryTime = -1;

    private boolean cloud;

    private long size;
    private long uploadedBytes;
    /**
     * Stays -1 until setSyncTime is called.
     */
    private long syncTime = -1;

    public long getPublishTime() {
        return publishTime;
    }

    /**
     * Zero or negative values are ignored, so publishTime keeps its previous value (0 on a fresh
     * object).
     */
    public void setPublishTime(long publishTime) {
        if (publishTime > 0)
            this.publishTime = publishTime;
    }

    private long publishTime;

    public int getSourceType() {
        return sourceType;
    }

    private int sourceType = 0; // 0-其他  1-由LocalMusic构造

    private int quality;
    private long duration;
    private String album;

    public MusicCloudFile(LocalMusic music, boolean cloud) {
        this(music, cloud, null);
    }

    /**
     * A file read from the cloud list or the database is in the cloud.
     */
    public MusicCloudFile() {
        super();
        setCloud(true);
    }

    public MusicCloudFile(LocalMusic music) {
        this(music, true, null);
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    @Override
    public void setDuration(long dura) {
        this.duration = dura;
    }

    @Override
    public String getAlbumName() {
        return this.album;
    }

    @Override
    public void setAlbumName(String album) {
        this.album = album;
    }

    /**
     * Copies fields from the local track. A null or empty parent (the source path) falls back to
     * the cloud page's path "/音乐云盘". cloud tells a file in the cloud from a local one not yet
     * uploaded.
     * Cloud info is built only when the track has a KGFile.
     */
    public MusicCloudFile(LocalMusic music, boolean cloud, String parent) {
        super(music);

        sourceType = 1;

        setCloud(cloud);
        setFilePath(music.getFilePath());

        // A missing file gives size 0 rather than an error.
        File file = new File(music.getFilePath());
        long size = file.exists() ? file.length() : 0L;

        setSize(size);
        super.setSize(size);

        setTrackName(music.getTrackName());
        setSingerName(music.getSingerName());

        String fileName = FileUtils.getFileName(music.getFilePath());
        setDisplayName(fileName);
        setFileName(fileName);

        setAudioId(music.getAudioId());
        setMixId(music.getMixId());

        // setPublishTime drops the track's publish time when it is not positive.
        setPublishTime(music.getPublishTime());

        setBitrate(music.getBitrate());
        setAlbumId(music.getAlbumId());
        setDuration(music.getDuration());

        // 默认分组
        if (TextUtils.isEmpty(parent)) {
            setSourcePath("/音乐云盘");
        } else {
            setSourcePath(parent);
        }

        // Without a KGFile, cloudPath, hash and quality stay unset.
        KGFile kgFile = music.getKGFile();
        if (kgFile != null) {
            setQuality(kgFile.getQuality());
            setCloudPath(kgFile.getHash());
            // Hash takes the same kgFile.getHash() value as the cloud path.
            setHash(kgFile.getHash());
            setSingerSearchText(kgFile.getSingerPinyinName());
            setSingerShortSearchText(kgFile.getSingerPinyinNameSimple());
            setNameSearchText(kgFile.getSongPinyinName());
            setNameShortSearchText(kgFile.getSongPinyinNameSimple());
            setFileId(kgFile.getFileId());

            // Must run last so that buildCloudInfo sees the cloudPath, size, quality and fileName
            // set above.
            setMusicCloudInfo(MusicCloudManager.getInstance().buildCloudInfo(getMixId(), getAudioId(), getCloudPath(), getSize(),
                    getQuality(), getFileName(), MusicCloudUtils.buildTitle(getTrackName(), getSingerName(), fileName)));
        }
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isCloud() {
        return cloud;
    }

    public void setCloud(boolean cloud) {
        this.cloud = cloud;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public long getSize() {
        return size;
    }

    /**
     * Keeps this size field and the superclass value in step through super.setSize(size). Change size only
     * through this method.
     */
    public void setSize(long size) {
        this.size = size;
        super.setSize(size);
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public void setCloudPath(String path) {
        this.cloudPath = path;
    }

    @Override
    public void setFilePath(String path) {
        this.localPath = path;
    }

    @Override
    public String getFilePath() {
        return this.localPath;
    }

    public long getUploadedBytes() {
        return this.uploadedBytes;
    }

    public void setUploadedBytes(long size) {
        this.uploadedBytes = size;
    }

    @Override
    public int getQuality() {
        return this.quality;
    }

    /**
     * Stored here for getQuality() and also passed to the superclass so that both hold the same quality.
     */
    @Override
    public void setQuality(int quality) {
        this.quality = quality;
        super.setQuality(quality);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * 转换为LocalMusic
     */
    public static LocalMusic toLocalMusic(MusicCloudFile cloudFile) {
        LocalMusic localMusic = new LocalMusic();

        localMusic.setSongId(cloudFile.getSongId());
        localMusic.setDisplayName(cloudFile.getDisplayName());
        localMusic.setTrackName(cloudFile.getTrackName());
        localMusic.setSingerName(cloudFile.getSingerName());
        localMusic.setSize(cloudFile.getSize());
        localMusic.setHashValue(cloudFile.getHashValue());
        localMusic.setFilePath(cloudFile.getFilePath());
        localMusic.setMusicId(cloudFile.getMusicId());
        localMusic.setMixId(cloudFile.getMixId());
        localMusic.setAudioId(cloudFile.getAudioId());
        localMusic.setFileId(cloudFile.getFileId());
        localMusic.setDuration(cloudFile.getDuration());
        localMusic.setDuration(cloudFile.getDuration());
        localMusic.setAlbumName(cloudFile.getAlbumName());

        KGFile kgFile = new KGFile();
        kgFile.setFilePath(cloudFile.getFilePath());
        kgFile.setHash(cloudFile.getCloudPath());
        kgFile.setQuality(cloudFile.getQuality());
        kgFile.setMixId(cloudFile.getMixId());
        kgFile.setTrackName(cloudFile.getTrackName());
        kgFile.setSingerName(cloudFile.getSingerName());
        kgFile.setFileId(cloudFile.getFileId());

        localMusic.setKGFile(kgFile);

        return localMusic;
    }

    /** The upload server and the file's key there, handed from the added remote file to its upload record. */
    private String server;
    private String remoteKey;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getRemoteKey() {
        return remoteKey;
    }

    public void setRemoteKey(String remoteKey) {
        this.remoteKey = remoteKey;
    }

    /** The row as a LocalMusic carrying the row's checked state. */
    public LocalMusic toLocalMusic(boolean checked) {
        LocalMusic localMusic = toLocalMusic(this);
        localMusic.setChecked(checked);
        return localMusic;
    }

    /** Before the file is queued again: its retry time goes back to unset (-1). */
    public void resetPlayState() {
        retryTime = -1;
    }

    private String url;

    /**
     * Never returns null; a null or empty url reads as "".
     */
    public String getUrl() {
        return TextUtils.isEmpty(url) ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // Columns of the music_cloud table that MusicCloudDao writes and reads back: the album cover,
    // the cloud file's extension, the external disk file id and link, the local file it came from,
    // the new mix id, and the pinyin and digit forms of the song and singer names for search.
    private String albumCover;
    private String cloudExtName;
    private long diskFsid;
    private String fileDlink;
    private String localFileHash;
    private long localFileId;
    private long newMixId;
    private String songPinyinName;
    private String songPinyinNameSimple;
    private String songDigitName;
    private String songDigitNameSimple;
    private String singerPinyinName;
    private String singerPinyinNameSimple;
    private String singerDigitName;
    private String singerDigitNameSimple;

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public String getCloudExtName() {
        return cloudExtName;
    }

    public void setCloudExtName(String cloudExtName) {
        this.cloudExtName = cloudExtName;
    }

    public long getDiskFsid() {
        return diskFsid;
    }

    public void setDiskFsid(long diskFsid) {
        this.diskFsid = diskFsid;
    }

    public String getFileDlink() {
        return fileDlink;
    }

    public void setFileDlink(String fileDlink) {
        this.fileDlink = fileDlink;
    }

    public String getLocalFileHash() {
        return localFileHash;
    }

    public void setLocalFileHash(String localFileHash) {
        this.localFileHash = localFileHash;
    }

    public long getLocalFileId() {
        return localFileId;
    }

    public void setLocalFileId(long localFileId) {
        this.localFileId = localFileId;
    }

    public long getNewMixId() {
        return newMixId;
    }

    public void setNewMixId(long newMixId) {
        this.newMixId = newMixId;
    }

    public String getSongPinyinName() {
        return songPinyinName;
    }

    public void setSongPinyinName(String songPinyinName) {
        this.songPinyinName = songPinyinName;
    }

    public String getSongPinyinNameSimple() {
        return songPinyinNameSimple;
    }

    public void setSongPinyinNameSimple(String songPinyinNameSimple) {
        this.songPinyinNameSimple = songPinyinNameSimple;
    }

    public String getSongDigitName() {
        return songDigitName;
    }

    public void setSongDigitName(String songDigitName) {
        this.songDigitName = songDigitName;
    }

    public String getSongDigitNameSimple() {
        return songDigitNameSimple;
    }

    public void setSongDigitNameSimple(String songDigitNameSimple) {
        this.songDigitNameSimple = songDigitNameSimple;
    }

    public String getSingerPinyinName() {
        return singerPinyinName;
    }

    public void setSingerPinyinName(String singerPinyinName) {
        this.singerPinyinName = singerPinyinName;
    }

    public String getSingerPinyinNameSimple() {
        return singerPinyinNameSimple;
    }

    public void setSingerPinyinNameSimple(String singerPinyinNameSimple) {
        this.singerPinyinNameSimple = singerPinyinNameSimple;
    }

    public String getSingerDigitName() {
        return singerDigitName;
    }

    public void setSingerDigitName(String singerDigitName) {
        this.singerDigitName = singerDigitName;
    }

    public String getSingerDigitNameSimple() {
        return singerDigitNameSimple;
    }

    public void setSingerDigitNameSimple(String singerDigitNameSimple) {
        this.singerDigitNameSimple = singerDigitNameSimple;
    }

    // Filled from the cloud's file lists and upload replies: the standard-quality hash, the file's
    // tracker name and the KMR album audio id.
    private String stdHash;
    private String trackerName;
    private long kmrAlbumAudioId;

    public String getStdHash() {
        return stdHash;
    }

    public void setStdHash(String stdHash) {
        this.stdHash = stdHash;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }

    public long getKmrAlbumAudioId() {
        return kmrAlbumAudioId;
    }

    public void setKmrAlbumAudioId(long kmrAlbumAudioId) {
        this.kmrAlbumAudioId = kmrAlbumAudioId;
    }
}
