package com.zaltatro.android.app.flexowebview.scheme;

/**
 * An app that a web page's jump url opens: its package, its name, the url to start it with and
 * whether it is one of the company's own apps.
 */
public class SchemeLaunchInfo {
    private final String packageName;
    private final String appName;
    private final String url;
    private boolean internalApp;

    public SchemeLaunchInfo(String packageName, String appName, String url) {
        this.packageName = packageName;
        this.appName = appName;
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setInternalApp(boolean internalApp) {
        this.internalApp = internalApp;
    }
}
