package com.zaltatro.framework.netmusic.search.channel;

/**
 * What ThirdUrlSearcher.search returns: whether the server answered with status 1, and the title
 * and url of the third-party page it offers for the keyword (either may stay null).
 */
public class ThirdUrlResult {

    private boolean success;
    private String title;
    private String url;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
