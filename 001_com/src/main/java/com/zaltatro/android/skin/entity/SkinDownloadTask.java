package com.zaltatro.android.skin.entity;

public class SkinDownloadTask {
    private String url;
    private String path;
    /** Set for an update of a skin already on disk: the load then skips the skin cache. */
    private boolean update;
    /** Set when listeners hear the download's progress, success and errors (the skin is applied). */
    private boolean notifyListeners;
    /** Written to infoFilePath once the package has landed. */
    private String infoJson;
    private String infoFilePath;
    /** Tried when url fails. */
    private String backupUrl;
    /** applyDownloadedSkin builds the package path from it. */
    private int themeId; // 下载的皮肤主题编号

    public String getBackupUrl() {
        return backupUrl;
    }

    public void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public String getInfoJson() {
        return infoJson;
    }

    public void setInfoJson(String infoJson) {
        this.infoJson = infoJson;
    }

    public boolean isNotifyListeners() {
        return notifyListeners;
    }

    public void setNotifyListeners(boolean notifyListeners) {
        this.notifyListeners = notifyListeners;
    }

    public String getInfoFilePath() {
        return infoFilePath;
    }

    public void setInfoFilePath(String infoFilePath) {
        this.infoFilePath = infoFilePath;
    }

    /**
     * The temp file sits next to the target: path "a/12.ks" gives "a/12.ks.tmp".
     */
    public String getTempPath() {
        return getPath() + ".tmp";
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeId() {
        return themeId;
    }
}
