package com.zaltatro.android.netmusic.mv.entity;

/**
 * One MV list (a "V list") of the MV list page: its title, banners, description and counts.
 */
public class MvListItem {
    private String description;
    private String publishTime;
    private String title;
    private int mvCount;
    private int vid;
    private String mobileBanner;
    private String mvBanner;
    private int hotNum;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMvCount(int mvCount) {
        this.mvCount = mvCount;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public void setMobileBanner(String mobileBanner) {
        this.mobileBanner = mobileBanner;
    }

    public void setMvBanner(String mvBanner) {
        this.mvBanner = mvBanner;
    }

    public void setHotNum(int hotNum) {
        this.hotNum = hotNum;
    }
}
