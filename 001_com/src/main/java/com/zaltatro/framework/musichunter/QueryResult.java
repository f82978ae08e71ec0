/*
 * Mutable result object filled through setters, holding a data string, channel id, area code, app
 * version and error code. Only the area code and error code can be read back, and AreaCodeTask
 * uses exactly these two.
 */
package com.zaltatro.framework.musichunter;

class QueryResult {
    private String mData;
    private int channelId;
    private String areaCode;
    private String appVersion;
    private int errorCode;

    QueryResult() {
    }

    public void setMData(String str) {
        this.mData = str;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAreaCode() {
        return this.areaCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setAreaCode(String str) {
        this.areaCode = str;
    }

    public void setAppVersion(String str) {
        this.appVersion = str;
    }
}
