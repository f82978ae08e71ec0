package com.zaltatro.android.netmusic.accompaniment;

/** A cached accompaniment URL and the time it was fetched (ms), which ages the entry out. */
public class UrlCacheEntry {
    private String url;
    private long time;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
