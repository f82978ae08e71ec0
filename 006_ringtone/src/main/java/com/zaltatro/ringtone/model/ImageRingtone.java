package com.zaltatro.ringtone.model;

import com.zaltatro.common.module.ringtone.model.Ringtone;

import java.io.Serializable;

/**
 * A ringtone as listed by the ringtone server: the ringtone itself plus what the lists show
 * around it (memo line, length, play count and the topic picture). Through a parcel it travels as
 * a plain Ringtone; the list fields stay in the list.
 */
public class ImageRingtone extends Ringtone {
    /** Second line of a list row, also the description of the ringtone. */
    private String memo;
    /** Length in seconds. */
    private int duration;
    private long playCount;
    private Topic topic;

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    /** The topic (singer or theme) the ringtone belongs to, or null. */
    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    /**
     * Topic of a ringtone: its name, the small picture of the list row, and the banner of the
     * topic page, with the cover as fallback when the topic has no banner.
     */
    public static class Topic implements Serializable {
        private String name;
        private String imageUrl;
        private String bannerUrl;
        private String coverUrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }
    }
}
