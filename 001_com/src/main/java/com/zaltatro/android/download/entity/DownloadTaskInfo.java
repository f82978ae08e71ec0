package com.zaltatro.android.download.entity;

import java.io.Serializable;

/**
 * The record of a video download that ShortVideoUtils.downloadMv keeps in the app's cache under
 * the video's hash: its source type and category, quality, video id, duration, file name and size,
 * and when it was asked for.
 */
public class DownloadTaskInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sourceType;
    private String quality;
    private int videoId;
    private String category;
    private String duration;
    private long time;
    private String fileName;
    private String fileSize;
    private String hash;

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
