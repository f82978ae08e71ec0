package com.zaltatro.framework.netmusic.search.channel;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.util.ArrayList;

/**
 * What BannerFetcher.fetch returns: the server status (0 with errorCode and error on a server
 * error), the banners, and whether the request or the parsing failed.
 */
public class BannerResult {

    private int status;
    private int errorCode;
    private String error;
    private ArrayList<BannerItem> banners;
    private boolean requestFailed;
    private boolean parseFailed;
    private NetTaskInfo netRecord;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setBanners(ArrayList<BannerItem> banners) {
        this.banners = banners;
    }

    public void setRequestFailed(boolean requestFailed) {
        this.requestFailed = requestFailed;
    }

    public boolean isParseFailed() {
        return parseFailed;
    }

    public void setParseFailed(boolean parseFailed) {
        this.parseFailed = parseFailed;
    }

    public NetTaskInfo getNetRecord() {
        return netRecord;
    }

    public void setNetRecord(NetTaskInfo netRecord) {
        this.netRecord = netRecord;
    }
}
