package com.zaltatro.android.netmusic.discovery.video.media;

/** A tag a published video can carry, as VideoTagRequester reads it. */
public class VideoTag {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
