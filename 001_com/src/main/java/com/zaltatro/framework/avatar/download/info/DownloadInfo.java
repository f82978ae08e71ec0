/*
 * Carries the parameters of one avatar download: the request id, key, url and md5 set by the
 * constructor, plus mutable options such as priority, save path, retry count, etag, and the HD and
 * engine flags. AbstractAvatarDownloader reads the url, md5, resume flag and the two flags that
 * choose its engine path.
 */
package com.zaltatro.framework.avatar.download.info;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;

public class DownloadInfo {

    private int priority;
    private String key;
    private String md5;
    private String thumbUrl;
    /**
     * 请求的url
     */
    private String url;
    private int requestId;
    /**
     * 下载的图片保存路径
     */
    private String savePath;
    private CoverTypeHelper.CoverType callback;

    private int retryCount;

    /**
     * Zero until set, which getFileKey treats as no album.
     */
    private int avatarId;
    private String avatarName;

    private String etag;

    private boolean allowResume = false;
    private boolean hdAvailable;

    /**
     * The engine path needs both this and hdAvailable to be true; by default neither is set, so
     * downloads go over HTTP.
     */
    private boolean p2pEnabled = false;

    /**
     * Fields not passed here keep their defaults: zero for ints, null for strings and false for
     * flags.
     */
    public DownloadInfo(int requestId, String key, String url, String md5) {
        this.requestId = requestId;
        this.url = url;
        this.key = key;
        this.md5 = md5;
    }

    /** The album (avatar) the picture belongs to, when it is an album's. */
    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    /**
     * The key the picture's file is known by: the album id with the picture's url when an album
     * is set, else the info's key.
     */
    public String getFileKey() {
        // For example, avatarId 7 and url "a.jpg" give "7:a.jpg"; an avatarId of 0 or below falls
        // back to key, which is null if the constructor got null.
        return avatarId > 0 ? avatarId + ":" + url : key;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getKey() {
        return key;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public CoverTypeHelper.CoverType getCallback() {
        return callback;
    }

    public boolean isHdAvailable() {
        return hdAvailable;
    }

    public void setHdAvailable(boolean hdAvailable) {
        this.hdAvailable = hdAvailable;
    }

    public void setCallback(CoverTypeHelper.CoverType callback) {
        this.callback = callback;
    }

    public boolean isAllowResume() {
        return allowResume;
    }

    public boolean isP2pEnabled() {
        return p2pEnabled;
    }

    public void setP2pEnabled(boolean p2pEnabled) {
        this.p2pEnabled = p2pEnabled;
    }
}
