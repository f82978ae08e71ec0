package com.zaltatro.common.filemanager.entity;

import android.text.TextUtils;

/**
 * The file that one FileDownloadJob fetches, as FileDownloadJob.create builds it: its id, the tmp
 * path the bytes are written to, its size in bytes, urls,
 * hashes, quality and type, and the P2P and mastertape-transform settings the job hands the engine.
 */
public class FileEntity {
    private final long fileId;
    private String tmpPath;
    private long fileSize;
    private final long originalSize;
    private String[] downloadUrls;
    private final int hashSource;
    private final String p2pHash;
    private String hash;
    private final int quality;
    private String extension;
    private final boolean mediaStore;
    private int fileType;
    private final String sourceInfo;
    private final boolean childDownload;
    private final String moduleId;
    private final long mixSongId;
    private final boolean forceP2P;
    private final boolean p2pEnabled;
    private final int netLevel;
    private final long downloadTime;
    private boolean transform;
    private boolean keepFile;
    private final int fileVersion;
    private final boolean external;
    private int bitrate;
    private boolean fileValid = true;
    private boolean usable;
    private String optionPath;
    private boolean optionFlag;
    private String transformCachePath;
    private String transformTag;
    private boolean transformEnabled;

    public FileEntity(long fileId, String tmpPath, long fileSize, String[] downloadUrls, int hashSource,
                      String p2pHash, String hash, int quality, String extension, boolean mediaStore,
                      int fileType, String sourceInfo, boolean childDownload, String moduleId,
                      long mixSongId, boolean forceP2P, boolean p2pEnabled, int netLevel, long downloadTime,
                      boolean transform, boolean keepFile, int fileVersion, boolean external) {
        this.fileId = fileId;
        this.tmpPath = tmpPath;
        this.fileSize = fileSize;
        this.originalSize = fileSize;
        this.downloadUrls = downloadUrls;
        this.hashSource = hashSource;
        this.p2pHash = p2pHash;
        this.hash = hash;
        this.quality = quality;
        this.extension = extension;
        this.mediaStore = mediaStore;
        this.fileType = fileType;
        this.sourceInfo = sourceInfo;
        this.childDownload = childDownload;
        this.moduleId = moduleId;
        this.mixSongId = mixSongId;
        this.forceP2P = forceP2P;
        this.p2pEnabled = p2pEnabled;
        this.netLevel = netLevel;
        this.downloadTime = downloadTime;
        this.transform = transform;
        this.keepFile = keepFile;
        this.fileVersion = fileVersion;
        this.external = external;
    }

    public long getFileId() {
        return fileId;
    }

    public String getTmpPath() {
        return tmpPath;
    }

    public void setTmpPath(String tmpPath) {
        this.tmpPath = tmpPath;
    }

    /** The file's given path (set through setFileOption), which wins over the resolved target; null when none. */
    public String getCachePath() {
        return optionPath;
    }

    /** Gives the file its path; flag is the option the engine gets as its decrypt switch. */
    public void setFileOption(String filePath, boolean flag) {
        this.optionPath = filePath;
        this.optionFlag = flag;
    }

    public boolean getOptionFlag() {
        return optionFlag;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /** The size the job was created with, before the engine or the tracker reported one. */
    public long getOriginalSize() {
        return originalSize;
    }

    /** A stopped or failed download goes on from its tmp file when its size is known. */
    public boolean canResume() {
        return fileSize > 0 && !TextUtils.isEmpty(tmpPath);
    }

    public String[] getDownloadUrls() {
        return downloadUrls;
    }

    public void setDownloadUrls(String[] downloadUrls) {
        this.downloadUrls = downloadUrls;
    }

    /** The hash's source type (HashSource), which the engine gets as the hash flag. */
    public int getHashFlag() {
        return hashSource;
    }

    public String getP2PHash() {
        return p2pHash;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getQuality() {
        return quality;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public boolean isMediaStore() {
        return mediaStore;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /** The source info the file was requested with; the engine option carries it as its extra. */
    public String getDownloadExtra() {
        return sourceInfo;
    }

    public boolean isForceP2P() {
        return forceP2P;
    }

    public boolean canUseP2PDownload() {
        return p2pEnabled;
    }

    public int getNetLevel() {
        return netLevel;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /** Whether a holder keeps the file once it is done (a download rather than a play cache). */
    public void setFileFlag(boolean keepFile) {
        this.keepFile = keepFile;
    }

    public void setFileValid(boolean fileValid) {
        this.fileValid = fileValid;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public boolean isTransformed() {
        return transform;
    }

    public void setTransform(boolean transform) {
        this.transform = transform;
    }

    /** The mastertape transform: the path the transformed file goes to, its marker, and whether it runs. */
    public void setTransformArgs(String cachePath, String tag, boolean enabled) {
        this.transformCachePath = cachePath;
        this.transformTag = tag;
        this.transformEnabled = enabled;
    }

    public String getTransformCachePath() {
        return transformCachePath;
    }

    public void setTransformCachePath(String transformCachePath) {
        this.transformCachePath = transformCachePath;
    }

    public String getTransformTag() {
        return transformTag;
    }

    public boolean isTransformEnabled() {
        return transformEnabled;
    }
}
