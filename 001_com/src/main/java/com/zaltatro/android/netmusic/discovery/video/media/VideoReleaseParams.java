package com.zaltatro.android.netmusic.discovery.video.media;

import com.zaltatro.android.netmusic.discovery.video.VideoItem;

import java.io.File;

/**
 * What the release page publishes: title, text, tag and singer ids (comma separated), the video
 * file with its size and duration in seconds, and its cover saved from the chosen frame.
 */
public class VideoReleaseParams {

    private String title;
    private String content;
    private long userId;
    private String videoPath;
    private String singerTags;
    private String videoTags;
    private int width;
    private int height;
    private int duration;
    private VideoItem video;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /** The video file's name: the name the file store gave it once uploaded, else the local one. */
    public String getFileName() {
        if (video != null && video.getUploadFileName() != null) {
            return video.getUploadFileName();
        }
        return videoPath == null ? null : new File(videoPath).getName();
    }

    public String getSingerTags() {
        return singerTags;
    }

    public void setSingerTags(String singerTags) {
        this.singerTags = singerTags;
    }

    public String getVideoTags() {
        return videoTags;
    }

    public void setVideoTags(String videoTags) {
        this.videoTags = videoTags;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVideo(VideoItem video) {
        this.video = video;
    }

    public VideoItem getVideo() {
        return video;
    }

    /** The cover frame saved for the video. */
    public String getCover() {
        return video == null ? null : video.getCoverPath();
    }
}
