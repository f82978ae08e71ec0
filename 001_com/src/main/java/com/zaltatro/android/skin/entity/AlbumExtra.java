/*
 * Serializable holder for a theme's extra: an album id, a type, a title and a link.
 * ThemeJsonParser fills it from a theme's "extra" object when the theme's privilege is 3.
 */
package com.zaltatro.android.skin.entity;

import java.io.Serializable;

public class AlbumExtra implements Serializable {
    private int albumId;
    /**
     * Starts at -1; ThemeJsonParser never sets it.
     */
    private int extraType = -1;
    /**
     * Empty rather than null, so a missing or empty "title" in the parsed JSON still leaves a
     * non-null title.
     */
    private String title = "";
    private String url;

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getExtraType() {
        return extraType;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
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
