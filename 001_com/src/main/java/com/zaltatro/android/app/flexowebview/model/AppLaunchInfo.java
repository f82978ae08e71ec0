/*
 * Mutable holder for one URL, read and written through its getter and setter.
 */
package com.zaltatro.android.app.flexowebview.model;

public class AppLaunchInfo {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
