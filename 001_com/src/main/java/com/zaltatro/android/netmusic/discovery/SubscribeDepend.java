package com.zaltatro.android.netmusic.discovery;

/**
 * One subscribed discovery entry as the subscribe table stores it: what it depends on (id, type,
 * extension id), its title and image.
 */
public class SubscribeDepend {
    private int dependId;
    private int dependType;
    private int dependExtendId;
    private String title;
    private String imageUrl;

    public void setDependId(int dependId) {
        this.dependId = dependId;
    }

    public void setDependType(int dependType) {
        this.dependType = dependType;
    }

    public void setDependExtendId(int dependExtendId) {
        this.dependExtendId = dependExtendId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
