/*
 * Holds one parsed answer of the version-check request. UpdateResponseParser in UpdateRequester
 * fills it through the setters. UpdateManager2 then reads success, status, version and url to
 * decide whether to store the server version and notify listeners. The object starts as
 * unsuccessful, with empty error, content, url and partner strings, so a request that yields no
 * reply body leaves a result that UpdateManager2 rejects.
 */
package com.zaltatro.android.update;

public class UpdateInfo {

    /**
     * Stays false unless the parser reaches the JSON status field. The parser sets it true both
     * for status 1 and for error replies, so callers must also check status.
     */
    private boolean success = false;

    /**
     * The parser sets 1 when data is present, 2 when status is 1 but data is null, and 0 for an
     * error status or a parse exception. UpdateManager2 acts only on 1.
     */
    private int status;
    private int errcode;
    private String error = "";
    //是否强制
    private int forceUpdate;// 0:选更新 1:必须更新
    //更新的版本
    private int version;
    //升级公告
    private String content = "";
    //apk下载地址
    private String url = "";
    private String partner = "";
    //是否灰度升级
    private boolean isGray;
    private int alertMode;
    //升级弹窗的标题
    private String title;
    private boolean downloaded;
    public boolean closeDialog;
    private long cacheTime;
    private boolean isUpdate;
    //开启增量更新
    private boolean patchUpdate;
    //apk的hash值
    private String apkHash;
    //补丁的hash值
    private String patchHash;
    //补丁的下载地址
    private String patchUrl;
    private String toastTitle;

    /**
     * The parser defaults this to 0 when the server omits pop_page_id.
     */
    private int popPageId;
    /**
     * The parser defaults this to 1 when pop_interval_mode is missing.
     */
    private int popIntervalMode;
    /**
     * The parser sets -1 when alert_day is missing.
     */
    private int alertDay;

    /**
     * Filled from the optional interval field of data, with 0 when the server omits it.
     */
    private int interval;

    public String getToastTitle() {
        return toastTitle;
    }

    public void setToastTitle(String toastTitle) {
        this.toastTitle = toastTitle;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setError(String error) {
        this.error = error;
    }

    //是否进行强制升级
    public boolean isForceUpdate() {
        // Any nonzero value counts as forced, so a server value of 2 also returns true. Only 0
        // means optional.
        if (forceUpdate == 0)
            return false;
        else
            return true;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isGray() {
        return isGray;
    }

    public void setGray(boolean isGray) {
        this.isGray = isGray;
    }


    public int getAlertMode() {
        return alertMode;
    }

    public void setAlertMode(int alertMode) {
        this.alertMode = alertMode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApkHash() {
        return apkHash;
    }

    public void setApkHash(String apkHash) {
        this.apkHash = apkHash;
    }

    public boolean isPatchUpdate() {
        return patchUpdate;
    }

    public String getPatchHash() {
        return patchHash;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public int getPopPageId() {
        return popPageId;
    }

    public void setPopPageId(int pop_page_id) {
        this.popPageId = pop_page_id;
    }

    public void setPopIntervalMode(int pop_interval_mode) {
        this.popIntervalMode = pop_interval_mode;
    }

    public void setAlertDay(int alertDay) {
        this.alertDay = alertDay;
    }
    public int getInterval() {
        return interval;
    }
    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        // Some labels differ from the field names (isgray, isDownLoaded, isCloseDialog).
        // toastTitle, alertDay and interval are left out, so logs of this string never show those
        // three values.
        return "MiracleUpdateResponse{" +
                "isSuccess=" + success +
                ", status=" + status +
                ", errcode=" + errcode +
                ", error='" + error + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", version=" + version +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", partner='" + partner + '\'' +
                ", isgray=" + isGray +
                ", alertMode=" + alertMode +
                ", title='" + title + '\'' +
                ", isDownLoaded=" + downloaded +
                ", isCloseDialog=" + closeDialog +
                ", cacheTime=" + cacheTime +
                ", isUpdate=" + isUpdate +
                ", patchUpdate=" + patchUpdate +
                ", apkHash='" + apkHash + '\'' +
                ", patchHash='" + patchHash + '\'' +
                ", patchUrl='" + patchUrl + '\'' +
                ", popPageId=" + popPageId +
                ", popIntervalMode=" + popIntervalMode +
                '}';
    }
}
