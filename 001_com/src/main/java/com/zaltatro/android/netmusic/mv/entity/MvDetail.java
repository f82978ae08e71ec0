package com.zaltatro.android.netmusic.mv.entity;

import java.util.ArrayList;

/**
 * An MV list (a "V list") with its MVs: status 1 when the server answered it, else the error.
 */
public class MvDetail {
    private int status;
    private String error;
    private int errorCode;
    private long timestamp;
    private String category;
    private int vid;
    private String mobileBanner;
    private String mvBanner;
    private int hotNum;
    private String title;
    private String description;
    private String publishTime;
    private ArrayList<MvItem> mvList;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public ArrayList<MvItem> getMvList() {
        return mvList;
    }

    public void setMvList(ArrayList<MvItem> mvList) {
        this.mvList = mvList;
    }
}
