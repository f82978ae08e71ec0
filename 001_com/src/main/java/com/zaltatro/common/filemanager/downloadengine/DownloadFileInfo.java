package com.zaltatro.common.filemanager.downloadengine;

import android.text.TextUtils;

/**
 * One file as the download engine gets it from its job: the key (the file id), the tmp path it is
 * written to, its urls, hashes, sizes in bytes and quality, and the request details the job adds.
 */
public class DownloadFileInfo {
    private String key;
    private String filePath;
    private String[] urls;
    private String targetPath;
    private String p2pHash;
    private String hash;
    private long hashSize;
    private long fileSize;
    private long originalSize;
    private int quality;
    private int netLevel;
    private int netLevelNew;
    private int hashSample;
    private int hashFlag;
    private DownloadResult result;
    private long downloadTime;
    private int bitrate;
    private int fileLevel;
    private int networkType;
    private int fileVersion;
    private String extra;
    private String extraParams;
    private boolean carrierFlag;
    private boolean prefetch;
    private String transformCachePath;
    private String transformTag;
    private boolean transformEnabled;
    private int transformMode;

    public DownloadFileInfo(String key, String filePath, String[] urls, String targetPath,
                            String p2pHash, String hash, long hashSize, long fileSize, long originalSize,
                            int quality, int netLevel, int netLevelNew, int hashSample, int hashFlag,
                            DownloadResult result, long downloadTime, int bitrate, int fileLevel,
                            int networkType, int fileVersion, String extra, String extraParams) {
        this.key = key;
        this.filePath = filePath;
        this.urls = urls;
        this.targetPath = targetPath;
        this.p2pHash = p2pHash;
        this.hash = hash;
        this.hashSize = hashSize;
        this.fileSize = fileSize;
        this.originalSize = originalSize;
        this.quality = quality;
        this.netLevel = netLevel;
        this.netLevelNew = netLevelNew;
        this.hashSample = hashSample;
        this.hashFlag = hashFlag;
        this.result = result;
        this.downloadTime = downloadTime;
        this.bitrate = bitrate;
        this.fileLevel = fileLevel;
        this.networkType = networkType;
        this.fileVersion = fileVersion;
        this.extra = extra;
        this.extraParams = extraParams;
    }

    public String getKey() {
        return key;
    }

    public String getFilePath() {
        return filePath;
    }

    public String[] getUrls() {
        return urls;
    }

    /** A file can be fetched once it has a key, a path to write to and at least one url. */
    public boolean isValid() {
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(filePath)
                && urls != null && urls.length > 0 && !TextUtils.isEmpty(urls[0]);
    }

    /** The expected size in bytes; 0 while unknown. */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setCarrierFlag(boolean carrierFlag) {
        this.carrierFlag = carrierFlag;
    }

    /** The source details the job hands in with the file. */
    public String getExtra() {
        return extra;
    }

    public String getExtraParams() {
        return extraParams;
    }

    /** True when the tmp file is already complete, so the engine only has to move it. */
    public boolean isPrefetch() {
        return prefetch;
    }

    public void setPrefetch(boolean prefetch) {
        this.prefetch = prefetch;
    }

    public void setStatsInfo(String transformCachePath, String transformTag, boolean transformEnabled,
                             int transformMode) {
        this.transformCachePath = transformCachePath;
        this.transformTag = transformTag;
        this.transformEnabled = transformEnabled;
        this.transformMode = transformMode;
    }
}
