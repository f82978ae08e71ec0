/*
 * Wraps a single URL string fixed at construction and read through getUrl.
 */
package com.zaltatro.android.app.flexowebview.payload;

public class WebUrlHolder {
    String url;

    public WebUrlHolder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
