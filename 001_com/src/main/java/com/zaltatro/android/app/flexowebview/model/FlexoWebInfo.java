package com.zaltatro.android.app.flexowebview.model;

/**
 * The app's own info that a web page asks for: its status and version.
 */
public class FlexoWebInfo {

    private int status;
    private String versionCode;
    private String versionName;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The version code, as the page reads it under "version". */
    public String getVersion() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
