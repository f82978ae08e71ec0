package com.zaltatro.common.filemanager.entity;

/**
 * A temp or cache file that the player session can read directly: valid when the file is on
 * disk, and the address the session opens.
 */
public class CacheFileInfo {

    private final String url;

    private final boolean valid;

    public CacheFileInfo(String url, boolean valid) {
        this.url = url;
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public String getUrl() {
        return url;
    }
}
